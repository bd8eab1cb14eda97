/*
 * Base for elliptic curve key agreement engines that compute the shared secret through a named
 * CryptoTransform obtained from CryptoManager. Subclasses fill the params array with keys and
 * options during init and doPhase, and report through isReady when every required slot is set. The
 * generate methods then init the transform with mode and params, run it once with no input and
 * reset it. mode and outputLength are protected so subclasses can choose the mode and how many
 * bytes the mode 7 path requests.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

abstract class ECKA extends KeyAgreementSpi
{
    /**
     * Shared by every secret computation of this object; it is reset after each one so the next
     * call starts again from init.
     */
    protected CryptoTransform transform;
    protected Object[] params;
    /**
     * Used both as the mode passed to transform.init and, in engineGenerateSecret, to decide
     * whether outputLength is requested.
     */
    protected int mode = CryptoTransform.KDF;
    /**
     * Read only when mode is 7; subclasses overwrite it to match their digest size.
     */
    protected int outputLength = 20; // number of transform bytes

    protected ECKA(String transformName)
    {
        // Looked up once per object by name; the cast assumes the manager returns a
        // CryptoTransform for CryptoTransform.TYPE.
        transform = (CryptoTransform)CryptoManager.getInstance
            (CryptoTransform.TYPE, transformName);
    }

    /**
     * Return true if the key agreement object is ready to calculate secret.
     */
    protected abstract boolean isReady();

    /**
     * Calculate shared secret for the key agreement.
     *
     * @exception IllegalStateException if init() and doPhase() on all parties
     *    were not called or this object has not been reset since last call to
     *    this method.
     */
    protected byte[] engineGenerateSecret()
        throws IllegalStateException
    {
        // Stops the transform from being initialized while required params slots are still empty.
        if (! isReady())  throw new IllegalStateException();

        transform.init(mode, params, null);
        byte[] result;
        // With mode 7 the transform is asked for outputLength bytes, for example 20 with the
        // default. Any other mode passes 0 and takes whatever length the transform produces.
        if (mode == CryptoTransform.KDF)
        {
            result = transform.transform
                (null, 0, outputLength, true);
        } else
        {
            result = transform.transform(null, 0, 0, true);
        }
        // Resetting after each computation leaves the transform ready for a fresh init. params are
        // not cleared here, so isReady stays true and another call recomputes from the same keys.
        transform.reset();
        return result;
    }

    /**
     * Calculate shared secret for the key agreement.
     *
     * @param sharedSecret the buffer for the shared secret
     * @param offset the offset in <code>sharedSecret</code> where the
     *   shared secret will be stored
     * @return the number of bytes placed into <code>sharedSecret</code>
     * @exception IllegalStateException if init() and doPhase() on all parties
     *    were not called or this object has not been reset since last call to
     *    this method.
     * @exception ShortBufferException if the given output buffer is too small
     *    to hold the result
     */
    protected int engineGenerateSecret(byte[] sharedSecret, int offset)
        throws IllegalStateException, ShortBufferException
    {
        // The same bytes as the array-returning variant (outputLength of them in mode 7), copied
        // into sharedSecret starting at offset.
        byte[] result = engineGenerateSecret();
        if (sharedSecret.length - offset < result.length)
            throw new ShortBufferException();
        System.arraycopy(result, 0, sharedSecret, offset, result.length);
        return result.length;
    }

    /**
     * Returns the resulting key.
     *
     * @param algorithm the requested key algorithm
     * @exception IllegalStateException if the KeyAgreement object
     *   has no result state
     * @exception NoSuchAlgorithmException if the specified secret key algorithm
     *   is not available
     * @exception InvalidKeyException if the resulting shared secret is
     *   not allowed.
     * @return the resulting key
     */
    protected  SecretKey engineGenerateSecret(String algorithm)
        throws IllegalStateException, NoSuchAlgorithmException,
        InvalidKeyException
    {
        // Wraps the bytes from the no-argument variant, so the same readiness check and mode
        // handling apply; algorithm is only the label on the resulting key.
        return new SecretKeySpec(engineGenerateSecret(), algorithm);
    }

}
