/*
 * Derives the EC public key that belongs to a private key. init accepts only GENKEY and a single
 * ECPrivateKey, which it stores. transformToObject multiplies the point returned by newCurve by
 * the private scalar and wraps the result in an ECPublicKeySpec, then clears the stored key, so
 * each init allows one derivation. conditionalTestObject checks the derived spec with
 * validatePublicKey. transform and outputSize produce no bytes.
 */
package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.ECA;
import com.zalmerix.ecc.ECFactory;
import com.zalmerix.ecc.interfaces.ECPrivateKey;
import com.zalmerix.ecc.provider.EccPoint;
import com.zalmerix.ecc.spec.ECPublicKeySpec;
import com.zalmerix.ecc.spec.PointSpec;
import com.zalmerix.ecc.system.SystemConfig;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Random;

public class ECKeyDerive
    extends CryptoTransform
        implements Serializable {
    /**
     * Added for serialization
     */
    private static final long serialVersionUID=1427362633185714629L;

    /**
     * Set by init and cleared in the finally of transformToObject, so deriving a second time
     * without a new init throws "Not initialized".
     */
    private ECPrivateKey privateKey;

    public ECKeyDerive() {
        super("KEYDERIVE");
    }

    public boolean isIncremental() {
        return false;
    }

    public boolean isVerifiable(){
        return false;
    }

    public void init(int mode,
                     Object[] info,
                     Random random)
        throws IllegalArgumentException {
        
        if (mode != GENKEY) {
            throw new IllegalArgumentException("Only supports GENKEY");
        }

        // Exactly one element is accepted; any extra entry, even a null one, is rejected.
        if (info == null || info.length != 1 || !(info[0] instanceof ECPrivateKey)) {
            throw new IllegalArgumentException("Need ECPrivateKey");
        }
        
        this.privateKey = (ECPrivateKey) info[0];
        return;
    }

    public int outputSize(int inputLen,
                          boolean last) {
        return 0;
    }

    public int transform(byte[] in,
                         int inOfs,
                         int inLen,
                         byte[] out,
                         int outOfs,
                         boolean bFinish) {
        // Writes nothing and returns 0. The derived key comes only from transformToObject, and
        // outputSize returns 0 to match.
        return 0;
    }

    public Object transformToObject(byte[] in,
                                    int inOfs,
                                    int inLen,
                                    boolean bFinish)
        throws IllegalArgumentException,
               IllegalStateException {
        try {
            if (privateKey == null) {
                throw new IllegalStateException("Not initialized");
            }
            // Signum 1 reads the exponent as an unsigned big-endian magnitude, so a set high bit
            // does not make the scalar negative.
            BigInteger s = new BigInteger(1, privateKey.getExp());
            ECA W = ECFactory.fromParams(privateKey.getECParams()).newCurve();
            EccPoint p = (EccPoint) W.multiply(s);

            // Format and compression come from the global SystemConfig at call time, not from the
            // private key.
            int format = SystemConfig.getConfig().getFormat();
            int compression = SystemConfig.getConfig().getPtCompression();
            ECPublicKeySpec key = new ECPublicKeySpec(
                format, compression,
                new PointSpec(p.getX().toBytes(), p.getY().toBytes(), privateKey.getECParams()),
                privateKey.getECParams());
            return key;
        } catch(IllegalStateException ex) {
            throw ex;
        } catch(Throwable t) {
            // Any other failure, errors included, becomes an IllegalStateException that keeps only
            // the message.
            throw new IllegalStateException(t.getMessage());
        } finally {
            // Runs on success and on failure, so every call uses up the stored key.
            privateKey = null;
        }
    }

    protected boolean conditionalTestObject(byte[] in,
                                            int inOfs,
                                            int inLen,
                                            boolean bFinish,
                                            Object obj) {
        // Objects of other types pass unchecked. A spec that makes validatePublicKey throw yields
        // false.
        if (obj instanceof ECPublicKeySpec) {
            try {
                ECKeyFactory.validatePublicKey((ECPublicKeySpec) obj);
            } catch(Throwable t) {
                return false;
            }
        }
        return true;
    }

    /**
     * Replace the default serialization.
     */
    private void writeObject(ObjectOutputStream out)
        throws IOException {
        out.writeObject(privateKey);
    }

    /**
     * Replace the default serialization.
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        privateKey = (ECPrivateKey) in.readObject();
    }
}
