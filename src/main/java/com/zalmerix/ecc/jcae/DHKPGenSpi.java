/*
 * Generates Diffie-Hellman key pairs for the JCA key pair generator API by driving a
 * CryptoTransform obtained under the name "DHKEYGEN". initialize turns a DSA or DH parameter spec
 * into unsigned byte arrays {p, q or null, g} and hands them, with the random source, to the
 * transform. generateKeyPair runs the transform once and wraps the returned private and public
 * values into key specs. A DH KeyFactory from the same provider turns those specs into key
 * objects. paramSpec and random persist between calls, so each later pair reuses the last accepted
 * choice.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.spec.X942ParameterSpec;
import com.zalmerix.ecc.spec.X942PrivateKeySpec;
import com.zalmerix.ecc.spec.X942PublicKeySpec;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.util.Conversion;
import com.zalmerix.ecc.util.ConversionException;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

public final class DHKPGenSpi extends KeyPairGeneratorSpi {
    /**
     * Built-in parameter sets used by initialize(int) for sizes 512, 768 and 1024. Each BigInteger
     * is built with signum 1, so the byte arrays are read as unsigned magnitudes even when the top
     * bit is set. A DSAParameterSpec is used so q travels along with p and g.
     */
    private static final AlgorithmParameterSpec spec512 = 
        new DSAParameterSpec(
            new BigInteger(1, DHDefaultParams.DEFAULT_P512),
            new BigInteger(1, DHDefaultParams.DEFAULT_Q512),
            new BigInteger(1, DHDefaultParams.DEFAULT_G512)
        );

    private static final AlgorithmParameterSpec spec768 = 
        new DSAParameterSpec(
            new BigInteger(1, DHDefaultParams.DEFAULT_P768),
            new BigInteger(1, DHDefaultParams.DEFAULT_Q768),
            new BigInteger(1, DHDefaultParams.DEFAULT_G768)
        );

    private static final AlgorithmParameterSpec spec1024 = 
        new DSAParameterSpec(
            new BigInteger(1, DHDefaultParams.DEFAULT_P1024),
            new BigInteger(1, DHDefaultParams.DEFAULT_Q1024),
            new BigInteger(1, DHDefaultParams.DEFAULT_G1024)
        );

    /**
     * Random source handed to the transform; it stays null until initialize runs or
     * generateKeyPair fills in the default.
     */
    private SecureRandom random;
    /**
     * Last accepted parameters; generateKeyPair reads p and g from it, plus the X9.42 extras when
     * present, so it must match what the transform was initialised with.
     */
    private AlgorithmParameterSpec paramSpec;
    /**
     * Key generation engine; its mode tells generateKeyPair whether an initialize call has already
     * set it up.
     */
    CryptoTransform transform;
    KeyFactory keyFactory;
    
        /**
         * Both lookups happen here, so a missing factory or transform surfaces at construction as
         * InstantiationException; only the cause's message is kept.
         */
        public DHKPGenSpi() 
        throws InstantiationException {
            try {
                keyFactory  
                    = KeyFactory.getInstance("DH", "Zalmerix");
                transform  
                    = (CryptoTransform)CryptoManager.getInstance(
                        CryptoTransform.TYPE, "DHKEYGEN"
                      );
            } catch (Exception e) {
                throw new InstantiationException(e.getMessage());
            }
        }
    
    /**
     * Without an earlier initialize call, the first call picks the default random and spec1024 and
     * sets up the transform itself; otherwise the stored parameters are used unchanged. It returns
     * null when the key factory rejects a generated spec.
     */
    public KeyPair generateKeyPair() {
        if (random == null) {
            random = RNGSpi.getDefaultRandom();
        }
        if (paramSpec == null) {
            paramSpec = spec1024;
        }
        // mode 0: the transform has not been set up yet
        if (transform.getMode() == CryptoTransform.UNINIT) {
            try {
                initialize(paramSpec, random);
            } catch (InvalidAlgorithmParameterException e) {
                // should never happen
            }
        }
        // Run with no input, the transform yields an array whose element 0 is the private value
        // and element 1 the public value, both as byte arrays. They are read with signum 1, so a
        // leading byte of 0x80 or more still gives a positive number.
        Object[] agreeKeys  
            = (Object[])transform.transformToObject(null, 0, 0, true);
        BigInteger 
            p, g;
        // initialize only stores a DSAParameterSpec or a DHParameterSpec, and the default is a DSA
        // spec, so the cast in the else branch holds.
        if (paramSpec instanceof DSAParameterSpec) {
            p = ((DSAParameterSpec)paramSpec).getP();
            g = ((DSAParameterSpec)paramSpec).getG();
        } else {
            p = ((DHParameterSpec)paramSpec).getP();
            g = ((DHParameterSpec)paramSpec).getG();
        }
        PrivateKey prv;
        PublicKey pblc;
        DHPrivateKeySpec prvk;
        DHPublicKeySpec pblck;
        // X942PrivateKeySpec is assignable to DHPrivateKeySpec, so an X9.42 parameter set can pass
        // q, j, seed and counter on to the keys. Any other spec yields plain DH specs with p and g
        // only.
        if (paramSpec instanceof X942ParameterSpec) {
            prvk = new X942PrivateKeySpec(new BigInteger(1, (byte[])agreeKeys[0]), p,
                    g, ((X942ParameterSpec)paramSpec).getQ(),
                    ((X942ParameterSpec)paramSpec).getJ(),
                    ((X942ParameterSpec)paramSpec).getSeed(),
                    ((X942ParameterSpec)paramSpec).getCounter());
            pblck = new X942PublicKeySpec(new BigInteger(1, (byte[])agreeKeys[1]), p,
                    g, ((X942ParameterSpec)paramSpec).getQ(),
                    ((X942ParameterSpec)paramSpec).getJ(),
                    ((X942ParameterSpec)paramSpec).getSeed(),
                    ((X942ParameterSpec)paramSpec).getCounter());
        } else {
            prvk = new DHPrivateKeySpec(new BigInteger(1, (byte[])agreeKeys[0]), p, g);
            pblck = new DHPublicKeySpec(new BigInteger(1, (byte[])agreeKeys[1]), p, g);
        }
        // The factory builds the private key first, but the KeyPair constructor takes the public
        // key first.
        try { 
            prv = keyFactory.generatePrivate(prvk);
            pblc = keyFactory.generatePublic(pblck);
            return new KeyPair(pblc, prv);
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Each integer goes through I2OSP with length -1. If that conversion fails, the
     * two's-complement toByteArray form is used instead, which can carry an extra leading zero
     * byte. Any other spec type, including null, leaves p null and ends in
     * InvalidAlgorithmParameterException before any field is touched.
     */
    public void initialize(
        AlgorithmParameterSpec params,
        SecureRandom random) 
    throws InvalidAlgorithmParameterException {
        Object[] p = null;
        if (params instanceof DSAParameterSpec) {
            DSAParameterSpec dsaParams = (DSAParameterSpec)params;
            byte[] tmpP, tmpQ, tmpG;
            try {
                tmpP = Conversion.I2OSP(dsaParams.getP(), -1);
            } catch (ConversionException e) {
                tmpP = dsaParams.getP().toByteArray();
            }
            try {
                tmpQ = Conversion.I2OSP(dsaParams.getQ(), -1);
            } catch (ConversionException e) {
                tmpQ = dsaParams.getQ().toByteArray();
            }
            try {
                tmpG = Conversion.I2OSP(dsaParams.getG(), -1);
            } catch (ConversionException e) {
                tmpG = dsaParams.getG().toByteArray();
            }
            p = new Object[] {
                tmpP,
                tmpQ,
                tmpG
            };
        } else if (params instanceof DHParameterSpec) {
            DHParameterSpec dhParams = (DHParameterSpec)params;
            byte[] tmpP, tmpG;
            try {
                tmpP = Conversion.I2OSP(dhParams.getP(), -1);
            } catch (ConversionException e) {
                tmpP = dhParams.getP().toByteArray();
            }
            if (dhParams.getL() >= 0 && dhParams.getL() <= dhParams.getP().bitLength()) {
                ; // the exponent length is not passed on
            }
            try {
                tmpG = Conversion.I2OSP(dhParams.getG(), -1);
            } catch (ConversionException e) {
                tmpG = dhParams.getG().toByteArray();
            }
            // A DH spec has no q, so the middle slot the transform receives is null.
            p = new Object[] {
                tmpP,
                null,
                tmpG
            };
        }
        if (p == null) {
            throw new InvalidAlgorithmParameterException("wrong params.");
        }
        // Stored only after the spec type has been accepted; random may be null here and is passed
        // to the transform as given.
        this.paramSpec = params;
        this.random = random;
        // mode 5: key generation setup
        transform.init(CryptoTransform.GENKEY, p, this.random);
    }
    
    /**
     * Maps a size to a built-in set: only 512, 768 and 1024 are accepted, and 2048, for example,
     * throws IllegalArgumentException. A checked parameter exception from the inner call is
     * rethrown unchecked, keeping its message.
     */
    public void initialize(int param, SecureRandom random) {
        try {
            if (param == 512) {
                initialize(spec512, random);
            } else if (param == 768) {
                initialize(spec768, random);
            } else if (param == 1024) {
                initialize(spec1024, random);
            } else {
                throw new IllegalArgumentException("no default parameters size: "
                                    + param);
            }
        } catch (InvalidAlgorithmParameterException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }
}
