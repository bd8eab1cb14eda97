/*
 * Converts between Diffie-Hellman key specs and the provider's DH key classes for the JCA
 * KeyFactory API. generatePrivate and generatePublic accept DSA, X9.42, plain DH and encoded
 * (PKCS#8 or X.509) specs and build DHPrivateKeyImpl or DHPublicKeyImpl from them. getKeySpec goes
 * the other way, choosing the output from the key's type and the requested spec class.
 * translateKey rewraps foreign DSA or DH keys as the provider's own classes. The spec classes
 * compared in getKeySpec are resolved by name once, when the class is initialised, and kept in
 * static fields.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.spec.X942ParameterSpec;
import com.zalmerix.ecc.spec.X942PrivateKeySpec;
import com.zalmerix.ecc.spec.X942PublicKeySpec;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

public final class DHKeyFactorySpi extends KeyFactorySpi {
    /**
     * These cache fields start out null, so each constant below loads its class by name during
     * static initialisation and stores it in both the cache and the final field.
     */
    static Class dhPublicKeySpecCache;
    static Class dhPrivateKeySpecCache;
    static Class x942PublicKeySpecCache;
    static Class x942PrivateKeySpecCache;
    static Class x509EncodedKeySpecCache;
    static Class pkcs8EncodedKeySpecCache;
    
    private static final Class dhPublicKeySpecClass = 
        (dhPublicKeySpecCache == null)
            ? dhPublicKeySpecCache = loadClass("javax.crypto.spec.DHPublicKeySpec")
            : dhPublicKeySpecCache;
    private static final Class dhPrivateKeySpecClass = 
        (dhPrivateKeySpecCache == null)
            ? dhPrivateKeySpecCache = loadClass("javax.crypto.spec.DHPrivateKeySpec")
            : dhPrivateKeySpecCache;
    private static final Class x942PublicKeySpecClass = 
        (x942PublicKeySpecCache == null)
            ? x942PublicKeySpecCache = loadClass("com.zalmerix.ecc.spec.X942PublicKeySpec")
            : x942PublicKeySpecCache;
    private static final Class x942PrivateKeySpecClass = 
        (x942PrivateKeySpecCache == null)
            ? x942PrivateKeySpecCache = loadClass("com.zalmerix.ecc.spec.X942PrivateKeySpec")
            : x942PrivateKeySpecCache;
    private static final Class x509EncodedKeySpecClass = 
        (x509EncodedKeySpecCache == null)
            ? x509EncodedKeySpecCache = loadClass("java.security.spec.X509EncodedKeySpec")
            : x509EncodedKeySpecCache;
    private static final Class pkcs8EncodedKeySpecClass = 
        (pkcs8EncodedKeySpecCache == null)
            ? pkcs8EncodedKeySpecCache = loadClass("java.security.spec.PKCS8EncodedKeySpec")
            : pkcs8EncodedKeySpecCache;
    
    /**
     * X942PrivateKeySpec is assignable to DHPrivateKeySpec, so the X9.42 test must come before the
     * plain DH test for its extra fields to reach the key. For PKCS#8, any failure of the decoding
     * constructor becomes InvalidKeySpecException, keeping only the message.
     */
    protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
    throws InvalidKeySpecException {
        if (keySpec instanceof DSAPrivateKeySpec) {
            return new DHPrivateKeyImpl((DSAPrivateKeySpec)keySpec);
        } else if (keySpec instanceof X942PrivateKeySpec) {
            return new DHPrivateKeyImpl((X942PrivateKeySpec)keySpec);
        } else if (keySpec instanceof DHPrivateKeySpec) {
            return new DHPrivateKeyImpl((DHPrivateKeySpec)keySpec);
        } else if (keySpec instanceof PKCS8EncodedKeySpec) {
            try {
            	return new DHPrivateKeyImpl(((PKCS8EncodedKeySpec)keySpec).
            			getEncoded());
            } catch (Exception e) {
            	throw new InvalidKeySpecException(e.getMessage());
            }
        } else {
            throw new InvalidKeySpecException("does not support "
                                                + keySpec.getClass().getName());
        }
    }
    
    /**
     * Public specs are checked in the same order as private ones. For X.509 input, any failure of
     * the decoding constructor becomes InvalidKeySpecException.
     */
    protected PublicKey engineGeneratePublic(KeySpec keySpec)
    throws InvalidKeySpecException {
        if (keySpec instanceof DSAPublicKeySpec) {
            return new DHPublicKeyImpl((DSAPublicKeySpec)keySpec);
        } else if (keySpec instanceof X942PublicKeySpec) {
            return new DHPublicKeyImpl((X942PublicKeySpec)keySpec);
        } else if (keySpec instanceof DHPublicKeySpec) {
            return new DHPublicKeyImpl((DHPublicKeySpec)keySpec);
        } else if (keySpec instanceof X509EncodedKeySpec) {
            try {
            	return new DHPublicKeyImpl(((X509EncodedKeySpec)keySpec).
			getEncoded());
            } catch (Exception e) {
            	throw new InvalidKeySpecException(e.getMessage());
            }
        } else {
            throw new InvalidKeySpecException("does not support "
            					+ keySpec.getClass().getName());
        }
    }
    
    /**
     * isAssignableFrom(keySpec) accepts the named spec class or any subclass of it. The X9.42 spec
     * classes extend the DH ones, so the X9.42 branches come first: a request for
     * X942PublicKeySpec would also pass the DH test.
     */
    protected KeySpec engineGetKeySpec(Key key, Class keySpec)
    throws InvalidKeySpecException {
        // A DSA public key can only become a DH public spec; y, p and g carry over and q is not
        // included.
        if (key instanceof DSAPublicKey) {
            // first check DSA
            if (dhPublicKeySpecClass.isAssignableFrom(keySpec)) {
                DSAPublicKey dsa = (DSAPublicKey)key;
                DSAParams p = dsa.getParams();
                return new DHPublicKeySpec(
                                    dsa.getY(),
                                    p.getP(),
                                    p.getG()
                                );
            } else {
                throw new InvalidKeySpecException("Invalid DSAPublicKey Format");
            }
        } else if (key instanceof DHPublicKey) {
            // then check DH
            DHPublicKey dh = (DHPublicKey)key;
            DHParameterSpec par = dh.getParams();
            // An X9.42 spec can be produced only when the key's parameters are X9.42. Plain DH
            // parameters lack q, j, seed and counter, so such a request fails.
            if (x942PublicKeySpecClass.isAssignableFrom(keySpec)) {
                if (par instanceof X942ParameterSpec) {
                    X942ParameterSpec x942sp = (X942ParameterSpec) par;
                    return new X942PublicKeySpec(dh.getY(), x942sp.getP(), 
                            x942sp.getG(), x942sp.getQ(), x942sp.getJ(), 
                            x942sp.getSeed(), x942sp.getCounter());
                }
                throw new InvalidKeySpecException("Cannot produce " + keySpec + 
                        		" from " + dh.getClass());
            } else if (dhPublicKeySpecClass.isAssignableFrom(keySpec)) {
                par = dh.getParams();
                return new DHPublicKeySpec(
                                    dh.getY(),
                                    par.getP(),
                                    par.getG()
                                );
            } else if (x509EncodedKeySpecClass.isAssignableFrom(keySpec)
                                && key.getFormat().equals("X.509")) {
                // Reached only when the key reports its format as X.509; for any other format the
                // request falls through to the exception below.
                return new X509EncodedKeySpec(((DHPublicKey)key).getEncoded());
            } else {
                throw new InvalidKeySpecException("Invalid DHPublicKey Format");
            }
        } else if (key instanceof DSAPrivateKey) {
            // first check DSA
            if (dhPrivateKeySpecClass.isAssignableFrom(keySpec)) {
                // x, p and g carry over from the DSA key; q is not included.
                DSAPrivateKey dsa = (DSAPrivateKey)key;
                DSAParams p = dsa.getParams();
                return new DHPrivateKeySpec(
                                    dsa.getX(),
                                    p.getP(),
                                    p.getG()
                                );
            } else {
                throw new InvalidKeySpecException("Invalid DSAPrivateKey Format");
            }
        } else if (key instanceof DHPrivateKey) {
            // then check DH
            DHPrivateKey dh = (DHPrivateKey)key;
            DHParameterSpec par = dh.getParams();
            // The same X9.42 rule as for public keys: the key's parameters must already be X9.42.
            if (x942PrivateKeySpecClass.isAssignableFrom(keySpec)) {
                if (par instanceof X942ParameterSpec) {
                    X942ParameterSpec x942sp = (X942ParameterSpec) par;
                    return new X942PrivateKeySpec(dh.getX(), x942sp.getP(), 
                                    x942sp.getG(), x942sp.getQ(), x942sp.getJ(), 
                                    x942sp.getSeed(), x942sp.getCounter());
                }
                throw new InvalidKeySpecException("Cannot produce " + keySpec + 
                        		" from " + dh.getClass());
            } else if (dhPrivateKeySpecClass.isAssignableFrom(keySpec)) {
                return new DHPrivateKeySpec(
                                    dh.getX(),
                                    par.getP(),
                                    par.getG()
                                );
            } else if (pkcs8EncodedKeySpecClass.isAssignableFrom(keySpec)
                                && key.getFormat().equals("PKCS#8")) {
                // Reached only when the key reports its format as PKCS#8.
                return new PKCS8EncodedKeySpec(((DHPrivateKey)key).getEncoded());
            } else {
                throw new InvalidKeySpecException("Invalid DHPrivateKey Format");
            }
        } else {
            // Keys of any other type, such as an RSA key, are rejected with their class name in
            // the message.
            throw new InvalidKeySpecException("do not support "
                                            + key.getClass().getName());
        }
    }
    
    /**
     * The provider's own classes are checked first and returned as the same object. Other DSA or
     * DH keys become new provider objects through the matching constructor, with DSA tested before
     * DH.
     */
    protected Key engineTranslateKey(Key key)
    throws InvalidKeyException {
        if (key instanceof DHPrivateKeyImpl) {
            return (DHPrivateKeyImpl)key;
        } else if (key instanceof DHPublicKeyImpl) {
            return (DHPublicKeyImpl)key;
        } else if (key instanceof DSAPrivateKey) {
            return new DHPrivateKeyImpl((DSAPrivateKey)key);
        } else if (key instanceof DSAPublicKey) {
            return new DHPublicKeyImpl((DSAPublicKey)key);
        } else if (key instanceof DHPrivateKey) {
            return new DHPrivateKeyImpl((DHPrivateKey)key);
        } else if (key instanceof DHPublicKey) {
            return new DHPublicKeyImpl((DHPublicKey)key);
        } else {
            throw new InvalidKeyException("invalid key" 
		+ key.getClass().getName());
        }
    }
    
    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked Error, so the static field
     * initialisers above need no catch block.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
