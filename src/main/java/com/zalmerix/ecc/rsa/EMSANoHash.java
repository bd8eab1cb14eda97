/*
 * Builds the same padded block as the hashing variant, but the inner transform is fetched under
 * the name NOHASH rather than the requested hash. That transform receives the caller's full
 * params, while the prefix is chosen from hashName, taken from params[0]. init must succeed before
 * outputSize or transform, since both read hashName and the inner transform. Serialization keeps
 * the inner transform and hashName.
 */
package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Random;

public final class EMSANoHash extends CryptoTransform implements Serializable {

    private static final long serialVersionUID = -8688974947071781192L;

    private static final byte[] sha1Prefix = new byte[] { 0x30, 0x21, 0x30,
            0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04,
            0x14 };

    private static final byte[] md2Prefix = new byte[] { 0x30, 0x20, 0x30,
            0x0c, 0x06, 0x08, 0x2a, (byte) 0x86, 0x48, (byte) 0x86,
            (byte) 0xf7, 0x0d, 0x02, 0x02, 0x05, 0x00, 0x04, 0x10 };

    private static final byte[] md5Prefix = new byte[] { 0x30, 0x20, 0x30,
            0x0c, 0x06, 0x08, 0x2a, (byte) 0x86, 0x48, (byte) 0x86,
            (byte) 0xf7, 0x0d, 0x02, 0x05, 0x05, 0x00, 0x04, 0x10 };

    private static final byte[] sha224Prefix = new byte[] { 0x30, 0x2d, 0x30,
            0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04,
            0x02, 0x04, 0x05, 0x00, 0x04, 0x1c };

    private static final byte[] sha256Prefix = new byte[] { 0x30, 0x31, 0x30,
            0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04,
            0x02, 0x01, 0x05, 0x00, 0x04, 0x20 };

    private static final byte[] sha384Prefix = new byte[] { 0x30, 0x41, 0x30,
            0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04,
            0x02, 0x02, 0x05, 0x00, 0x04, 0x30 };

    private static final byte[] sha512Prefix = new byte[] { 0x30, 0x51, 0x30,
            0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04,
            0x02, 0x03, 0x05, 0x00, 0x04, 0x40 };

    /**
     * Inner transform from CryptoManager; it is replaced only when the name it reports differs
     * from hashName.
     */
    private CryptoTransform hash;

    /**
     * Name taken from params[0]; it selects the prefix independently of the inner transform.
     */
    private String hashName;

    public EMSANoHash() {
        super("EMSA-PKCS1-V1_5-Encode-NoHash");
    }

    public void reset() {
        super.reset();
        if (hash != null)
            hash.reset();
    }

    public void init(int mode, Object[] params, Random random)
            throws IllegalArgumentException {
        reset();
        super.init(mode, params, random);

        if (mode != GENKEY || params == null) {
            reset();
            throw new IllegalArgumentException("wrong params");
        }

        hashName = (String) params[0];

        if (hash == null || !hash.getAlgorithm().equals(hashName))
            hash = (CryptoTransform) CryptoManager.getInstance(
                    CryptoTransform.TYPE, "NOHASH");

        // Passes the caller's full params, so the inner transform sees the same name in params[0]
        // and whatever follows; the hashing variant forwards only params[1].
        hash.init(GENKEY, params, random);

        // The check runs after the inner init, so an unsupported name still initializes the inner
        // transform before the reset.
        if (getDigestInfo() == null) {
            reset();
            throw new IllegalArgumentException("cannot handle this hash");
        }
    }

    /**
     * Ignores inLen and add; the sum matches transform's minimum buffer size when the digest is as
     * long as the prefix's last byte.
     */
    public int outputSize(int inLen, boolean add) {
        if (mode != GENKEY)
            throw new IllegalStateException("wrong mode.");
        byte[] digestInfo = getDigestInfo();
        // prefix, digest length (last prefix byte) and padding overhead
        return digestInfo.length + digestInfo[digestInfo.length - 1] + 10;
    }

    public int transform(byte[] in, int inOff, int inLen, byte[] out,
            int outOff, boolean add) throws IllegalArgumentException,
            IllegalStateException {
        if (mode != GENKEY)
            throw new IllegalStateException("wrong mode");
        // A non-final call only passes input to the inner transform and returns 0.
        if (!add) {
            hash.transform(in, inOff, inLen, false);
            return 0;
        }

        byte[] digest = hash.transform(in, inOff, inLen, true);

        byte[] h = getDigestInfo();

        // out from outOff to its end becomes the block; it must exceed prefix plus digest by at
        // least ten bytes.
        int msgLength = out.length - outOff;
        if (msgLength < h.length + digest.length + 10)
            throw new IllegalArgumentException("intended enc. msg. too short.");

        out[outOff++] = 1;

        // For example, 64 bytes with a 15-byte prefix and a 20-byte digest gives 27 bytes of 0xff,
        // and 1 + 27 + 1 + 15 + 20 = 64.
        for (int i = msgLength - digest.length - h.length - 2; i > 0; --i)
            out[outOff++] = (byte) 0xff;

        out[outOff++] = 0;
        System.arraycopy(h, 0, out, outOff, h.length);
        System.arraycopy(digest, 0, out, outOff + h.length, digest.length);

        return msgLength;
    }

    /**
     * Uses hashName rather than the inner transform's name, and returns null for names outside the
     * seven listed.
     */
    private byte[] getDigestInfo() {
        byte[] h = null;
        if (hashName.equals("SHA-1"))
            h = sha1Prefix;
        else if (hashName.equals("MD2"))
            h = md2Prefix;
        else if (hashName.equals("MD5"))
            h = md5Prefix;
        else if (hashName.equals("SHA-224"))
            h = sha224Prefix;
        else if (hashName.equals("SHA-256"))
            h = sha256Prefix;
        else if (hashName.equals("SHA-384"))
            h = sha384Prefix;
        else if (hashName.equals("SHA-512"))
            h = sha512Prefix;
        return h;
    }

    /**
     * Writes the inner transform and then hashName; readObject reads them back in the same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(hash);
        out.writeObject(hashName);
    }

    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        hash = (CryptoTransform) in.readObject();
        hashName = (String) in.readObject();
    }

}
