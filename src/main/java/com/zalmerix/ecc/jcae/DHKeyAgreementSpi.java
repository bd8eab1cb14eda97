/*
 * Performs a two-party Diffie-Hellman agreement for the JCA KeyAgreement API on top of a
 * CryptoTransform obtained under the name "DH". keyParts holds p, the peer's public value and the
 * own private value as byte arrays at indexes 0, 1 and 2. engineInit fills slots 0 and 2 from a DH
 * private key. engineDoPhase fills slot 1, runs the transform in RAW mode and keeps the result in
 * secret. The generateSecret methods succeed only after a doPhase with lastPhase true, and each
 * clears that flag, so a secret is handed out once per final phase. A per-thread setting, or else
 * a global static flag, decides whether leading zero bytes are removed from the secret.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.util.Conversion;
import com.zalmerix.ecc.util.ConversionException;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class DHKeyAgreementSpi extends KeyAgreementSpi {
    /**
     * Parameters of the private key from the last init, replaced by an explicit spec when one is
     * given; doPhase uses their p and g for the key it returns.
     */
    private DHParameterSpec 
        params      = null;
    /**
     * Result of the most recent doPhase; the no-argument generateSecret returns this same array.
     */
    private byte[] 
        secret      = null;
    /**
     * Shared by every phase; each doPhase re-initialises it in RAW mode and resets it afterwards.
     */
    private CryptoTransform 
        transform   
            = (CryptoTransform)CryptoManager.getInstance(
                CryptoTransform.TYPE, "DH"
              );
    /**
     * Three fixed slots: 0 is the prime p, 1 the peer's public value, 2 the own private value.
     * isReady needs all three to be non-null.
     */
    private Object[] 
        keyParts    = new Object[3];
    /**
     * Copied from the doPhase argument and cleared by init and by each generateSecret. While it is
     * true, any further doPhase throws IllegalStateException.
     */
    private boolean 
        lastPhase;

    protected byte[] engineGenerateSecret() throws IllegalStateException {
        if (!isReady()) {
            throw new IllegalStateException();
        }
        lastPhase = false;
        return secret;
    }
    
    /**
     * Copies the secret into the caller's buffer starting at off. For example, a 128-byte secret
     * at offset 16 needs a buffer of at least 144 bytes. A null or short buffer throws
     * ShortBufferException and leaves lastPhase set, so the caller can retry with a larger buffer.
     */
    protected int engineGenerateSecret(byte[] sharedSecret, int off) 
        throws IllegalStateException, ShortBufferException 
    {
        if (!isReady()) {
            throw new IllegalStateException();
        }
        if (sharedSecret != null 
                && secret.length + off <= sharedSecret.length) {
            System.arraycopy(
                secret, 0,
                sharedSecret, off, secret.length
            );
            lastPhase = false;
            return secret.length;
        } else {
            throw new ShortBufferException();
        }
    }
    
    protected SecretKey engineGenerateSecret(String algorithm)
    throws IllegalStateException {
        if (!isReady()) {
            throw new IllegalStateException();
        }
        lastPhase = false;
        return new SecretKeySpec(secret, algorithm);
    }
    
    /**
     * Order of checks: key type first, then the state, then the range of the peer value. The
     * stored state changes only after all three pass.
     */
    protected Key engineDoPhase(Key key, boolean lastPhase)
    throws InvalidKeyException, IllegalStateException {
        if (!(key instanceof DHPublicKey)) {
            throw new InvalidKeyException("incompatible public key.");
        }
        if (this.lastPhase) {
            throw new IllegalStateException();
        }
        BigInteger y = ((DHPublicKey)key).getY();
        // The range check applies only once init has stored p. The peer value must satisfy 1 < y <
        // p - 1, which rejects null, 0, 1, p - 1 and anything at or above p.
        if (keyParts[0] != null) {
            BigInteger prime = new BigInteger(1, (byte[])keyParts[0]);
            if (y == null
                    || y.compareTo(BigInteger.ONE) <= 0
                    || y.compareTo(prime.subtract(BigInteger.ONE)) >= 0) {
                throw new InvalidKeyException("invalid public value.");
            }
        }
        try {
            keyParts[1] = Conversion.I2OSP(((DHPublicKey)key).getY(), -1);
        } catch (ConversionException e) {
            keyParts[1] = ((DHPublicKey)key).getY().toByteArray();
        }
        // mode 6: shared secret computation
        transform.init(CryptoTransform.RAW, keyParts, null);
        // The transform takes the whole keyParts array and computes the raw shared value in a
        // single call with no input bytes.
        secret = transform.transform(null, 0, 0, true);

        // Example: a result of 00 00 1A 2B becomes 1A 2B, and an all-zero result becomes a single
        // zero byte rather than an empty array.
        if (DHKeyAgreementSpi.shouldStripLeadingZeros()) {
            int i = 0;
            while (i < secret.length && secret[i] == 0) {
                i++;
            }
    
            if (i == secret.length) {
                secret = new byte[1];
            } else if (i != 0) {
                byte[] tmp = new byte[secret.length - i];
                System.arraycopy(secret, i, tmp, 0, tmp.length);
                secret = tmp;
            }
        }

        // Resetting here lets the next doPhase start from a fresh init with the current keyParts.
        transform.reset();
        // Assigned only after the secret has been computed, so an exception from the transform
        // leaves the earlier flag in place.
        this.lastPhase = lastPhase;

        // The returned key carries the secret, read as unsigned, as its y value, together with the
        // stored p and g.
        DHPublicKeySpec pkspec = new DHPublicKeySpec(
                              new BigInteger(1, secret),
                              params.getP(),
                              params.getG()
                         );

        return new DHPublicKeyImpl(pkspec);
    }
    
    /**
     * The spec is only type-checked. The two-argument init first stores the key's own parameters,
     * and the given spec then replaces them.
     */
    protected void engineInit(Key key, AlgorithmParameterSpec params, SecureRandom random)
    throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (!(params instanceof DHParameterSpec)) {
            throw new InvalidAlgorithmParameterException(
                "incompatible algorithm parameters"
            );
        }
        engineInit(key, random);
        this.params = (DHParameterSpec)params;
    }
    
    /**
     * Takes p and x from a DH private key. keyParts[1] and secret keep whatever an earlier doPhase
     * left, but clearing lastPhase blocks any secret until the next final doPhase.
     */
    protected void engineInit(Key key, SecureRandom random)
    throws InvalidKeyException {
        if (!(key instanceof DHPrivateKey)) {
            throw new InvalidKeyException("incompatible private key");
        }
        try {
            keyParts[0] = Conversion.I2OSP(((DHPrivateKey)key).getParams().getP(), -1);
        } catch (ConversionException e) {
            keyParts[0] = ((DHPrivateKey)key).getParams().getP().toByteArray();
        }
        try {
            keyParts[2] = Conversion.I2OSP(((DHPrivateKey)key).getX(), -1);
        } catch (ConversionException e) {
            keyParts[2] = ((DHPrivateKey)key).getX().toByteArray();
        }
        params = ((DHPrivateKey)key).getParams();
        lastPhase = false;
    }
    
    /**
     * True only when init and a doPhase have both run and the last doPhase was marked final.
     */
    private boolean isReady() {
        return keyParts[0] != null
                && keyParts[1] != null
                && keyParts[2] != null
                && lastPhase;
    }
    
    /**
     * False by default, so leading zeros are kept unless a caller opts in.
     */
    static private boolean globalStripLeadingZeros = false;
    /**
     * Holds a Boolean per thread; an unset or null entry means the global flag applies.
     */
    static private ThreadLocal threadStripLeadingZeros = new ThreadLocal();
    
    /**
     * Sets the global state of stripping the leading zeros at the agreement 
     * phase
     */
    static public void setGlobalStripLeadingZeros(boolean b) {
    	globalStripLeadingZeros = b;
    }

    /**
     * Gets the global state of stripping the leading zeros at the agreement 
     * phase
     */
    static public boolean getGlobalStripLeadingZeros() {
    	return globalStripLeadingZeros;
    }

    /**
     * Sets the thread specific setting of stripping the leading zeros at the agreement 
     * phase
     * 
     * @param strip Boolean to indicate whether to strip the leading zeros, 
     * <code>null</code> to simply reset the state and subsequently use the global state
     */
    static public void setThreadStripLeadingZeros(Boolean strip) {
    	threadStripLeadingZeros.set(strip);
    }
    
    /**
     * Gets the thread specific setting of stripping the leading zeros at the agreement 
     * phase
     * 
     * @return the setting, or <code>null</code> if the global state is used instead
     */
    static public Boolean getThreadStripLeadingZeros() {
    	return (Boolean) threadStripLeadingZeros.get();
    }
    
    /**
     * The thread setting wins: with the global flag true and the thread set to FALSE, zeros are
     * kept on that thread.
     */
    private static boolean shouldStripLeadingZeros() {
    	Boolean tstate = (Boolean) threadStripLeadingZeros.get();
    	if (tstate == null) {
    		return globalStripLeadingZeros;
    	}
    	else {
    		return tstate.booleanValue();
    	}
    }
}
