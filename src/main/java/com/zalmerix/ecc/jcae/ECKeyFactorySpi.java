/*
 * Converts between elliptic curve key specifications and key objects for the JCA KeyFactory API.
 * It uses the library's own key classes internally and translates to and from JDK-version-specific
 * types at entry and exit. Private keys come from a raw exponent with curve parameters, or from
 * PKCS#8 bytes. Public keys come from a private key spec by deriving the public point, from x and
 * y coordinates, from an encoded point, or from X.509 bytes decoded with the ImplicitlyCA
 * parameters. engineGetKeySpec goes the other way, and engineTranslateKey maps
 * javax.security.interfaces key types onto the library's classes.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.PointParams;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;
import com.zalmerix.ecc.util.JDKVersion;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.security.spec.ECKeySpec;
import javax.security.spec.ECParameterSpec;
import javax.security.spec.ECPrivateKeySpec;
import javax.security.spec.ECPublicKeySpec;
import javax.security.spec.ECRawPublicKeySpec;

public final class ECKeyFactorySpi extends KeyFactorySpi
{
    /**
     * Parameters looked up by the name ImplicitlyCA and passed to the X.509 decoding transform
     * together with the expected key class.
     */
    private AlgorithmParameterSpec implicitParams;
    /**
     * A KEYFAC transform held for the life of the factory and reinitialized by each X.509 decode.
     */
    private CryptoTransform transform;
    private int format;
    private int ptCompression;

    public ECKeyFactorySpi()
    {
        SystemConfig sc = SystemConfig.getConfig();
        implicitParams = CurveList.byName("ImplicitlyCA");
        format = sc.getFormat();
        ptCompression = sc.getPtCompression();
        transform = (CryptoTransform)CryptoManager.getInstance
            (CryptoTransform.TYPE, "KEYFAC");
    }


    protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
        throws InvalidKeySpecException
    {
        ECPrivateKey privatekey;
        // Translation first maps JDK spec types to the javax.security.spec forms, so the
        // instanceof checks below can match them.
        keySpec = JDKVersion.getTranslator().translateECKeySpec_1_5_to_1_3(keySpec);
        if (keySpec instanceof ECPrivateKeySpec)
        {
            ECPrivateKeySpec ecSpec = (ECPrivateKeySpec)keySpec;
            // The curve spec is converted to ECParams, and the exponent bytes are kept with the
            // configured format.
            ECParams params = (ECParams)CurveList.convertParams
                (ecSpec.getParams());
            privatekey = new ECPrivateKey
                (format, ecSpec.getExp(), params);
        } else
        if (keySpec instanceof PKCS8EncodedKeySpec)
        {
            PKCS8EncodedKeySpec pkcs8Spec = (PKCS8EncodedKeySpec)keySpec;
            byte[] key = pkcs8Spec.getEncoded();
            try
            {
                com.zalmerix.ecc.spec.ECPrivateKeySpec encodedSpec =
                    new com.zalmerix.ecc.spec.ECPrivateKeySpec(SystemConfig.ASN1, null, key, 0, key.length);
                privatekey = new ECPrivateKey(SystemConfig.ASN1, encodedSpec);
            } catch (IllegalArgumentException | IllegalStateException e)
            {
                throw new InvalidKeySpecException(e.getMessage(), e);
            }
        } else
        {
            // Any other spec type reaching here is rejected; a null keySpec reaching here throws
            // NullPointerException from getClass instead.
            throw new InvalidKeySpecException("does not support "
                + keySpec.getClass().getName());
        }
        return (PrivateKey)JDKVersion.getTranslator().translateECKey_1_3_to_1_5(privatekey);
    }

    protected PublicKey engineGeneratePublic(KeySpec keySpec)
        throws InvalidKeySpecException
    {
        keySpec = JDKVersion.getTranslator().translateECKeySpec_1_5_to_1_3(keySpec);
        com.zalmerix.ecc.interfaces.ECPublicKey ecPublic;
        ECPublicKey publickey = null;
        PrivateKey privatekey = null;

        try
        {
            // A private key spec is tried first. Any failure, not only a wrong spec type, is
            // swallowed and leaves the spec to be handled as a public one below.
            privatekey = engineGeneratePrivate(keySpec);
        } catch (Throwable t)
        {
            // not a private key spec
        }
        if (privatekey != null)
        {
            // generate corresponding public key from private
            try
            {
                // The public key is derived by a KEYDERIVE transform initialized in mode 5 with
                // the library form of the private key. This path reads format and compression from
                // SystemConfig afresh rather than using the values captured at construction.
                CryptoTransform keyDerive = (CryptoTransform)
                    CryptoManager.getInstance(CryptoTransform.class, "KEYDERIVE");
                keyDerive.init(CryptoTransform.GENKEY, new Object[]{
                    JDKVersion.getTranslator().translateECKey_1_5_to_1_3(privatekey)}, null);
                ecPublic = (com.zalmerix.ecc.interfaces.ECPublicKey)
                    keyDerive.transformToObject(null, 0, 0, false);
                SystemConfig sc = SystemConfig.getConfig();
                publickey = new ECPublicKey
                    (sc.getFormat(), sc.getPtCompression(), ecPublic);
            } catch (Throwable t)
            {
                // bad key
t.printStackTrace();
                // Any derivation error is reported as InvalidKeySpecException carrying the
                // original message.
                throw new InvalidKeySpecException(t.getMessage());
            }
        }
        // publickey is still null here only when the spec did not produce a private key.
        if (publickey == null) {
            if (keySpec instanceof ECPublicKeySpec) {
                // generate pubkey from the x,y coordinates.
                ECPublicKeySpec keyspec = (ECPublicKeySpec)keySpec;
                ECParameterSpec param = keyspec.getParams();
                byte[] x = keyspec.getX();
                byte[] y = keyspec.getY();
                ECParams params = (ECParams)CurveList.convertParams(param);
                // keySize is a bit count, and (keySize + 7) >>> 3 rounds it up to bytes, so a
                // 163-bit curve gives (163 + 7) >>> 3 = 21. The check passes when x and y have
                // equal length or when x alone has that byte length.
                int keySize = params.getSize();
                //very lightweight validation: X's and Y's length
                if ((x.length == y.length) || (x.length == (keySize + 7) >>> 3)) { //correct
                    // Builds an uncompressed point: the prefix byte 4, then x, then y; two 21-byte
                    // coordinates give 1 + 21 + 21 = 43 bytes.
                    byte[] pointEncoding = new byte[1 + x.length + y.length];
                    pointEncoding[0] = 4; // uncompressed
                    System.arraycopy(x, 0, pointEncoding, 1, x.length);
                    System.arraycopy(y, 0, pointEncoding, 1 + x.length, y.length);
                    PointParams pointParams = params.getPoint();
                    try {
                        // The bytes are decoded through the curve's point parameters, and any
                        // decoding failure becomes a generic invalid public key error.
                        pointParams = pointParams.getDecoded(pointEncoding, 0, pointEncoding.length);
                    } catch (Exception ex) {
                        throw new InvalidKeySpecException("invalid public key");
                    }
                    publickey = new ECPublicKey(format, ptCompression, pointParams.getX(),
                            pointParams.getY(), params);
                } else {
                    throw new InvalidKeySpecException("invalid public key");
                }

            } else
            if (keySpec instanceof X509EncodedKeySpec)
            {
                // generate pubkey value from encoded value
                X509EncodedKeySpec x5Spec = (X509EncodedKeySpec)keySpec;
                byte[] key = x5Spec.getEncoded();
                // In mode 5, the decoder is told to produce the library's public key class and is
                // given the implicit parameters; all of the key bytes are consumed.
                transform.init(CryptoTransform.GENKEY,
                    new Object[]{publicKeyClass, implicitParams}, null);
                try {
                    ecPublic = (com.zalmerix.ecc.interfaces.ECPublicKey)
                        transform.transformToObject(key, 0, key.length, true);
                } catch (IllegalArgumentException | IllegalStateException e) {
                    throw new InvalidKeySpecException(e.getMessage(), e);
                }
                // prepare expected public key in 1.3 style
                publickey = new ECPublicKey(format, ptCompression, ecPublic);
            } else if(keySpec instanceof ECRawPublicKeySpec) {
                // generate pubkey value from encoded point

                ECRawPublicKeySpec ecPublicKeySpec =
                        (ECRawPublicKeySpec)keySpec;
                ECParameterSpec param = ecPublicKeySpec.getParams();
                byte[] pt = ecPublicKeySpec.getPt();
                ECParams params = (ECParams)CurveList.convertParams(param);
                PointParams pointParams = params.getPoint();
                try {
                    // The point encoding is passed to getDecoded unchanged, with no length check
                    // beforehand.
                    pointParams = pointParams.getDecoded(pt, 0, pt.length);
                } catch (Exception ex) {
                    throw new InvalidKeySpecException("invalid public key");
                }
                publickey = new ECPublicKey(format, ptCompression, pointParams.getX(),
                        pointParams.getY(), params);
            }else
            {
                throw new InvalidKeySpecException
                    ("does not support " + keySpec.getClass().getName());
            }
        }
        // Every path converts the library key to the JDK-facing type before returning.
        return (PublicKey)JDKVersion.getTranslator().translateECKey_1_3_to_1_5(publickey);
    }

    protected KeySpec engineGetKeySpec(Key key, Class keySpec)
        throws InvalidKeySpecException
    {
        KeySpec result = null;
        // convert parameters to be compatible with JCAE speced classes
        // if required
        key = JDKVersion.getTranslator().translateECKey_1_5_to_1_3(key);
        // Only keys that the translator turns into the library's ECKey are handled; others fail
        // here.
        if (!(key instanceof ECKey)) {
            throw new InvalidKeySpecException("do not support "+key.getClass().getName());
        }
        // Each branch leaves result null when the key cannot supply the requested form, for
        // example a private key asked for X.509, and the single check at the end reports that.
        if (x509SpecClass.isAssignableFrom(keySpec))
        {
            ECKey ecKey = (ECKey)key;
            // An X.509 spec is built only from a public key whose own format is already X.509,
            // using that key's encoding directly.
            if ((key instanceof com.zalmerix.ecc.interfaces.ECPublicKey) && key.getFormat().equals("X.509")) {
                result = new X509EncodedKeySpec(ecKey.getEncoded());
            }
        }
        else if(pkcs8SpecClass.isAssignableFrom(keySpec)){
            ECKey ecKey = (ECKey)key;
            if (key instanceof com.zalmerix.ecc.interfaces.ECPrivateKey) {
                // A private key already in PKCS#8 form returns its own encoding. Otherwise the
                // exponent is read as an unsigned integer and encoded again with 11 and the key's
                // curve parameters.
                if (key.getFormat().equals("PKCS#8")) {
                    result = new PKCS8EncodedKeySpec(ecKey.getEncoded());
                } else {
                    ECPrivateKey ecPrivate = (ECPrivateKey)key;
                    com.zalmerix.ecc.spec.ECPrivateKeySpec keyspec = ecPrivate;
                    ECParams params = keyspec.getECParams();
                    BigInteger d = new BigInteger(1, ecPrivate.getExp());
                    com.zalmerix.ecc.spec.ECPrivateKeySpec privateKeySpec =
                            new com.zalmerix.ecc.spec.ECPrivateKeySpec(SystemConfig.ASN1,
                            d, keyspec.getECParams());
                    result = new PKCS8EncodedKeySpec(privateKeySpec.getEncoded());
                }
            }
        }
        else if(rawPublicKeySpecClass.isAssignableFrom(keySpec)) {
            if (key instanceof com.zalmerix.ecc.interfaces.ECPublicKey) {
                com.zalmerix.ecc.interfaces.ECPublicKey ecKey = (com.zalmerix.ecc.interfaces.ECPublicKey)key;
                PointParams point = ecKey.getPoint();
                // The point is encoded with the factory's point compression setting, and the curve
                // is converted back to a javax ECParameterSpec.
                byte[] pt = point.getEncoded(ptCompression);
                ECParameterSpec params = (ECParameterSpec)CurveList.convertParams(ecKey.getECParams(), true);
                result = new ECRawPublicKeySpec(pt, params);
            }
        }
        else{
            ECKeySpec ecSpec;
            ECParameterSpec param = null;
            // For any other requested class, a javax ECPrivateKeySpec or ECPublicKeySpec is built
            // and, unless that is what was asked for, translated to the JDK form. It is kept only
            // if it is an instance of the requested class.
            param = (ECParameterSpec)CurveList.convertParams(((ECKey)key).getECParams(), true);

            if (key instanceof com.zalmerix.ecc.interfaces.ECPrivateKey) {
                byte[] privateKey = ((com.zalmerix.ecc.interfaces.ECPrivateKey)key).getExp();

                ecSpec = new ECPrivateKeySpec(privateKey, param);
            } else {
                com.zalmerix.ecc.interfaces.ECPublicKey ecKey = (com.zalmerix.ecc.interfaces.ECPublicKey)key;
                byte[] x = ecKey.getX();
                byte[] y = ecKey.getY();
                ecSpec = new ECPublicKeySpec(x, y, param);
            }
            result = keySpec.isInstance(ecSpec) ? ecSpec
                : (KeySpec)JDKVersion.getTranslator().translateECKeySpec_1_3_to_1_5(ecSpec);
            if(!keySpec.isInstance(result)){
                result = null;
            }
        }
        if (result == null)
        {
            throw new InvalidKeySpecException("does not support "
                + keySpec.getName());
        }
        return result;
    }

    protected Key engineTranslateKey(Key key)
        throws InvalidKeyException
    {
        try {
        // A key that implements java.security.interfaces.ECKey, from this provider or another, goes
        // through the translator into this provider's key. The interface is looked up by name, so on
        // a JDK without it this check is skipped.
        if((Class.forName("java.security.interfaces.ECKey")).isInstance(key))
            return JDKVersion.getTranslator().translateECKey_1_3_to_1_5(
                JDKVersion.getTranslator().translateECKey_1_5_to_1_3(key));
        } catch (ClassNotFoundException cnfe) {
           // ignore
        }
        // Keys of the library's own ECKey type also pass through unchanged.
        if (key instanceof ECKey)
        {
            return key;
        }
        if (key instanceof javax.security.interfaces.ECKey)
        {
            // Keys of the javax.security.interfaces types are rebuilt from their exponent or
            // coordinates with the factory's format and compression. Any key in this family that
            // is not a private key is treated as a public key.
            ECParams kParams = (ECParams)CurveList.convertParams
                (((javax.security.interfaces.ECKey)key).getParams());

            if (key instanceof javax.security.interfaces.ECPrivateKey)
            {
                byte[] privateKey = ((javax.security.interfaces.ECPrivateKey)key).getExp();
                return new ECPrivateKey(format, privateKey, kParams);
            } else
            {
                javax.security.interfaces.ECPublicKey ecKey =
                    (javax.security.interfaces.ECPublicKey)key;
                byte[] x = ecKey.getX();
                byte[] y = ecKey.getY();
                return new ECPublicKey
                    (format, ptCompression, x, y, kParams);
            }
        }
        throw new InvalidKeyException("invalid key"+key.getClass().getName());
    }

    private static final Class privateKeyClass = com.zalmerix.ecc.interfaces.ECPrivateKey.class;
    /**
     * Passed to the X.509 decoding transform as the class of key it must produce.
     */
    private static final Class publicKeyClass = com.zalmerix.ecc.interfaces.ECPublicKey.class;
    private static final Class x509SpecClass = X509EncodedKeySpec.class;
    private static final Class pkcs8SpecClass = PKCS8EncodedKeySpec.class;
    private static final Class rawPublicKeySpecClass = ECRawPublicKeySpec.class;
}
