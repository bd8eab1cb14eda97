package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Random;

/**
 * <code>KeyAgreement</code> transforms keypairs, public and private, into a key
 * or shared secret using an underlying mathematical agreement algorithm.  In
 * mode 7 a Key Derivation Function is used to produce an agreed upon secret
 * of an arbitrary length.
 */
public abstract class KeyAgreement extends ECTransform implements Serializable {

    private static final long serialVersionUID = -661137177088943943L;

    /**
     * The agreed upon secret.
     */
    protected byte[] secret;

    /**
     * The optional other info field.
     */
    protected byte[] otherInfo;
    protected String kdfName;

    protected CryptoTransform kdf;

    protected KeyAgreement (String name) {
        super(name);
    }
    
    /**
     * Resets this KeyAgreement instance and removes all internal state, if any, 
     * acquired since the last call to init(mode,params).
     */
    public void reset() {
        super.reset();
        secret = null;
        otherInfo = null;
        if (null != kdf) {
            kdf.reset();
        }
        kdf = null;
        kdfName = null;
    }

    /**
     * Initialize this KeyAgreement instance with parameters. The KDF is
     * chosen from the KDF name, then the remaining initialization is done by
     * the superclass.
     *
     * @param mode int value identifying the mode in which this
     *            KeyAgreement algorithm will be used.
     *
     * @param params Object[] parameters for the given mode.
     *
     * @param random a <code>Random</code> source, may be null if the mode
     *            does not need one.
     *
     * @throws IllegalArgumentException if the KDF name asks for a NIST KDF
     *         or the mode or parameters are invalid.
     */
    public void init (int mode, Object [] params, Random random)
        throws IllegalArgumentException {

        String upperName = kdfName == null ? null : kdfName.toUpperCase();

        if (kdfName == null) { // default KDF
            kdf = (CryptoTransform) 
                CryptoManager.getInstance(TYPE,"KDF");
        }
        else {
            if (upperName.indexOf("NIST") != -1) {
                throw new IllegalArgumentException(
                        "Please use the NIST KDF with a RAW secret");
            } else if (kdfName.indexOf("224") != -1) {
                kdf = (CryptoTransform)
                    CryptoManager.getInstance(TYPE,"KDF1-SHA224");
            } else if (kdfName.indexOf("256") != -1) {
                kdf = (CryptoTransform)
                    CryptoManager.getInstance(TYPE,"KDF1-SHA256");
            } else if (kdfName.indexOf("384") != -1) {
                kdf = (CryptoTransform)
                    CryptoManager.getInstance(TYPE,"KDF1-SHA384");
            } else if (kdfName.indexOf("512") != -1) {
                kdf = (CryptoTransform)
                    CryptoManager.getInstance(TYPE,"KDF1-SHA512");
            } else {
                kdf = (CryptoTransform)
                    CryptoManager.getInstance(TYPE,"KDF");
            }
        }
        
        super.init(mode,params,random);
    }

	public int outputSize(final int inLength, final boolean withPadding)
		throws IllegalStateException {
        if (mode == RAW)
            return secret.length;
        else if (mode == KDF)
            return inLength;
        else
            throw new IllegalStateException("wrong mode: "+mode);
    }

    public int transform(byte[] in, int inOffset, int inLength, byte[] result,
                               int offsetToResult, boolean endProcess)
        throws IllegalArgumentException, IllegalStateException {
    
        int res;
        if (mode == RAW) {
            System.arraycopy(secret,0,result,offsetToResult,secret.length);
            res = secret.length;
        } else if (mode == KDF) {
            // the KDF is initialized only once, later calls continue its output
            if (kdf.getMode() == UNINIT) {
                Object[] kdfParams;
                if (conformance == SystemConfig.SB) {
                    kdfParams = new Object[] {secret, otherInfo, null, new Boolean(false)};
                }
                else {
                    kdfParams = new Object[] {secret, otherInfo, null, new Boolean(true)}; 
                }
                kdf.init(GENKEY, kdfParams, random);
            }
            kdf.transform(null, 0, 0, result, offsetToResult, endProcess);
            res = result.length - offsetToResult;
        } else {
            throw new IllegalStateException("wrong mode: "+mode);
        }
        return res;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(secret);
        out.writeObject(otherInfo);
        out.writeObject(kdfName);
        out.writeObject(kdf);
        
    }

    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        secret = (byte[]) in.readObject();
        otherInfo = (byte[]) in.readObject();
        kdfName = (String) in.readObject();
        kdf = (CryptoTransform) in.readObject();
    }
}
