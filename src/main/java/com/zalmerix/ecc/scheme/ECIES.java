package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.ECPrivateKey;
import com.zalmerix.ecc.interfaces.ECPublicKey;
import com.zalmerix.ecc.spec.ECPublicKeySpec;
import com.zalmerix.ecc.spec.SharedInfoParameterSpec;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Random;

/**
 * <p>
 * ECIES implementation. The MAC is HMAC/SHA-1 and the message is
 * encrypted by XOR with the derived key stream.
 * </p>
 */

public class ECIES
    extends ECTransform
        implements Serializable {
    /**
     * Added for serialization
     */
    private static final long serialVersionUID=220462448837071717L;

    // Shared info values: the first goes into the KDF, the second into the MAC.
    private byte[] sharedInfo1 = null;
    private byte[] sharedInfo2 = null;

    private byte[] ephemeralPoint = null;

    private int macLength;

    private int ephemeralLength;

    private ECPrivateKey privateKey;

    private ECPublicKey publicKey;

    private ECParams params;

    private CryptoTransform kdf;
    private CryptoTransform mac;
    private ECKey[] keyPair;

    private boolean macFirst;

    public ECIES() {
        super("ECIES");
        this.kdf = (CryptoTransform)CryptoManager.getInstance(TYPE, "KDF");
        this.mac =
            (CryptoTransform)CryptoManager.getInstance(TYPE, "HMAC");
        this.mac.init(GENKEY,
                      new Object[]{"SHA-1", new byte[]{0x01}},
                      null);
        this.macLength = mac.outputSize(0, true);
    }

    public void reset() {
        sharedInfo1 = null;
        sharedInfo2 = null;
        ephemeralPoint = null;
        kdf.reset();
        privateKey = null;
        publicKey = null;
        params = null;
        keyPair = null;
        ephemeralLength = 0;
        macFirst = false;
    }

    /**
     * @param mode
     *            3 to encrypt or 4 to decrypt
     * @param info
     *            [0] - ECKey: the public key to encrypt, the private key
     *            to decrypt
     *            [1..] - optional SharedInfoParameterSpec holding up to two
     *            shared info values, optional Boolean whether to MAC first;
     *            null entries are skipped
     * @param random
     *            random source
     */
    public void init(int mode,
                     Object []info,
                     Random random)
        throws IllegalArgumentException {

        int i = 0;
        byte[][] authorizationArray = null;

        if(mode == ENCRYPT || mode ==
            DECRYPT);
        else throw new IllegalArgumentException("wrong mode");

        if(null == info) throw new IllegalArgumentException("wrong params");

        reset();
        super.init(mode,info,random);

        for (i = 1; i < info.length; i++) {
            if (info[i] instanceof SharedInfoParameterSpec) {
                authorizationArray =
                    ((SharedInfoParameterSpec) info[i]).getSharedInfo();
                if (null != authorizationArray) {
                    if (authorizationArray.length > 2) {
                        throw new IllegalArgumentException(
                            "only up to two shared infos are expecting");
                    } else {
                        this.sharedInfo1 = authorizationArray[0];
                        if (authorizationArray.length > 1) {
                            this.sharedInfo2 = authorizationArray[1];
                        }
                    }
                }
            } else if (info[i] instanceof Boolean) {
                macFirst = ((Boolean) info[i]).booleanValue();
            } else if (info[i] != null) {
                throw new IllegalArgumentException(
                    "Unexpected argument " + info[ i ]);
            }
        }
        if (mode == ENCRYPT) {
            publicKey = (ECPublicKey) info[0];
            newEphemeralKey();

        } else {
            privateKey = (ECPrivateKey) info[0];
            params = privateKey.getECParams();
        }

    }

    /**
     * @param in
     *            input buffer
     * @param inOfs
     *            offset of the input
     * @param inLen
     *            length of the input
     * @param out
     *            output buffer, distinct from the input buffer
     * @param outOfs
     *            offset of the output
     * @param bFinish
     *            not used; every call is a complete operation
     * @return In encrypt mode the length of the written
     *         EPHEMERAL_POINT || C || MAC; in decrypt mode the length of
     *         the plaintext
     */
    public int transform(byte[] in,
                         int inOfs,
                         int inLen,
                         byte[] out,
                         int outOfs,
                         boolean bFinish)
        throws IllegalArgumentException,
               IllegalStateException {

        if (in == null || inOfs < 0 || inLen < 0
            || inLen > in.length - inOfs)
            throw new IllegalArgumentException("wrong input");

        if (out == null || out == in)
            throw new IllegalArgumentException("wrong output");

        CryptoTransform trans;
        byte[] secret;
        int comparisonOffset;
        if (this.mode == ENCRYPT) {
            int pointLen = inLen;
            int ephLen = ephemeralPoint.length;

            System.arraycopy(
                ephemeralPoint, 0, out, outOfs, ephemeralPoint.length);
            outOfs += ephemeralPoint.length;

            trans = (CryptoTransform)CryptoManager.getInstance(TYPE, "ECDH");
            trans.setConformance(getConformance());
            trans.init(RAW, new Object[] {keyPair[0],
                                                publicKey}, random);

            secret = trans.transform(null, 0, 0, true);
            // each encryption uses its own ephemeral key pair
            newEphemeralKey();
            
            kdf.init(GENKEY, new Object[] {
                secret, sharedInfo1, null,
                new Boolean(true)}, random);

            byte[] macKey = kdf.transform(null, inOfs, pointLen + macLength, true);

            byte[] ek = new byte[pointLen];
            byte[] km = new byte[macLength];


            if (macFirst) {
                System.arraycopy(macKey, 0, ek, 0, pointLen);
                System.arraycopy(macKey, pointLen, km,  0, macLength);
            } else {
                System.arraycopy(macKey, 0, km, 0, macLength);
                System.arraycopy(macKey, macLength, ek, 0, pointLen);
            }
            // encryption key and mac key are ready
            // message and MAC will be placed within the output buffer.
            // compute key stream - encrypting the message
            comparisonOffset = outOfs;
            for (int i=0; i<pointLen; i++,outOfs++, inOfs++)
                out[outOfs] = (byte)(ek[i] ^ in[inOfs]);

            computeMac (out, comparisonOffset, outOfs - comparisonOffset, 
                       km, false);

            if (macLength > out.length - outOfs)
                throw new IllegalStateException("output buffer is too short");

            byte[] tagOut;

            if (sharedInfo2 != null) {
                tagOut = computeMac(sharedInfo2, 0, sharedInfo2.length,
                                null, true);
            } else {
                tagOut = computeMac(null, 0, 0, null, true);
            }

            System.arraycopy(tagOut, 0, out, outOfs, macLength);

            return ephLen + pointLen + macLength;

        } else if (this.mode == DECRYPT) {

            if (inLen < 1)
                throw new IllegalArgumentException("wrong input");

            int compression;
            if ((in[inOfs] == 0x2) || (in[inOfs] == 0x3)) {
                compression = SystemConfig.COMPRESSED;
            } else if (in[inOfs] == 0x04) {
                compression = SystemConfig.UNCOMPRESSED;
            } else if ((in[inOfs] == 0x6) || (in[inOfs] == 0x7)) {
                compression = SystemConfig.HYBRID;
            } else {
                throw new IllegalStateException(
                    "Invalid compression cipher mode");
            }
            ephemeralLength = this.params.getPoint().getEncoded(compression).length;
            if (inLen < ephemeralLength + macLength)
                throw new IllegalArgumentException("wrong input");
            ephemeralPoint = new byte[ephemeralLength]; // compression|X||Y

            //peel out the ephemeral point
            System.arraycopy(in, inOfs, ephemeralPoint, 0, ephemeralLength);
            int pointLen = inLen - ephemeralLength - macLength;
            byte[] c = new byte[pointLen];
            System.arraycopy(in, inOfs + ephemeralLength, c, 0, pointLen);
            byte[] m = new byte[macLength];
            System.arraycopy(in, inOfs + ephemeralLength + pointLen, m, 0, macLength);

            ECPublicKeySpec ephemeralPublicKey = new ECPublicKeySpec(
                SystemConfig.RAW, compression,
                this.params, ephemeralPoint, 0, this.ephemeralLength);

            trans = (CryptoTransform)CryptoManager.getInstance(TYPE, "ECDH");
            trans.setConformance(getConformance());
            trans.init(RAW,
                       new Object[]{this.privateKey, ephemeralPublicKey },
                       random);

            secret = trans.transform(null, 0, 0, true);
            kdf.init(GENKEY, new Object[] {
                secret, sharedInfo1, null, new Boolean(true)}, random);

            byte[] macKey = kdf.transform(null, 0, pointLen + macLength, true);
            byte[] ek = new byte[pointLen];
            byte[] km = new byte[macLength];

            if (macFirst) {
                System.arraycopy(macKey, 0, ek, 0, pointLen);
                System.arraycopy(macKey, pointLen, km, 0, macLength);
            } else {
                System.arraycopy(macKey, 0, km, 0, macLength);
                System.arraycopy(macKey, macLength, ek, 0, pointLen);
            }

            computeMac(c, 0, c.length, km, false);
            byte[] macVal = null;

            if (sharedInfo2!= null) {
                macVal = computeMac(sharedInfo2, 0 , sharedInfo2.length, null,
                                    true);
            } else {
                macVal = computeMac(null, 0, 0, null, true);
            }

            if (!macsEqual(macVal, m)) {
                throw new IllegalArgumentException("MAC is invalid");
            }

            if (outOfs < 0 || c.length > out.length - outOfs)
                throw new IllegalStateException("output buffer is too short");

            for (int i = 0; i < c.length; i++, outOfs++) {
                out[outOfs] = (byte) (c[i] ^ ek[i]);
            }

            return c.length;
        } else
            throw new IllegalArgumentException("wrong mode");
    }

    /**
     * Replaces the ephemeral key pair and its encoded public point.
     */
    private void newEphemeralKey() {
        CryptoTransform keyGen =
            (CryptoTransform)CryptoManager.getInstance(TYPE, "KEYGEN");
        keyGen.init(GENKEY, new Object[] {publicKey.getECParams()}, random);
        keyPair = (ECKey[]) keyGen.transformToObject(null, 0, 0, true);
        int fmt = SystemConfig.getConfig().getPtCompression();
        ephemeralPoint = ((ECPublicKey) keyPair[1]).getPoint().getEncoded(fmt);
        ephemeralLength = ephemeralPoint.length;
    }

    /**
     * Method to seperate out the MAC operation in the ECIES.
     * When <code>first</code> is false the MAC is keyed with
     * <code>macKey</code> and fed the input; when true the input is fed
     * and the MAC value is returned.
     * @param input data to MAC
     * @param inOfs offset of the data
     * @param inLen length of the data
     * @param macKey key for the MAC
     * @param first whether to finish the MAC
     * @return result of the MAC transform
     */
    private byte[] computeMac(byte[] input, int inOfs, int inLen, byte[] macKey,
                              boolean first) {

        if (!first) {
            this.mac.init(GENKEY, new Object[] {
                "SHA-1", macKey}, null);
        }

        return mac.transform(input, inOfs, inLen, first);
    }

    /**
     * Compute the required output size based on the input and operation
     * parameter. Throw an exception if the transform has not been setup with
     * sufficient initialization information.
     * 
     * @param inputLen number of input bytes
     * @param last not used
     * @return number of output bytes
     * @exception IllegalStateException if the mode is neither encrypt nor decrypt
     */
    public int outputSize(int inputLen,
                          boolean last)
        throws IllegalStateException {
        int outLen = 0;
        if (this.mode != ENCRYPT
            && this.mode != DECRYPT)

            throw new IllegalStateException("wrong mode");

        if (this.mode == ENCRYPT) {
            outLen = ephemeralLength + inputLen + macLength;
        } else {
            outLen = inputLen - macLength;
        }

        return outLen;
    }
    
    /**
     * to compare two given macs
     * 
     * @param mac1 first mac
     * @param mac2 second mac
     * @return true if macs are equal; otherwise false
     */
    private boolean macsEqual(byte[] mac1, byte[] mac2) {
        if (mac1 == null || mac2 == null)
            return false;
        if (mac1.length != mac2.length)
            return false;
        int diff = 0;
        for (int i=0; i<mac1.length; i++)
            diff |= mac1[i] ^ mac2[i];
        return diff == 0;
    }

    /**
     * Lets users know if full messages need be provided for each transform call
     * or if a few of the pre-final transform calls can be called in a
     * stateless, continuous processing fashion.
     * 
     * @return True if full messages need be forwarded in each processing
     *         update call.
     */
    public boolean isIncremental(){
        return false;
    }

    /**
     * Replace the default serialization.
     */
    private void writeObject(ObjectOutputStream out)
          throws IOException
    {
        out.writeObject(sharedInfo1);
        out.writeObject(sharedInfo2);
        out.writeObject(ephemeralPoint);
        out.writeObject(new Integer(macLength));
        out.writeObject(privateKey);
        out.writeObject(publicKey);
        out.writeObject(keyPair);
        out.writeObject(kdf);
        out.writeObject(mac);
        out.writeObject(params);
        out.writeObject(new Integer(ephemeralLength));
        out.writeObject(new Boolean(macFirst));
    }

    /**
     * Replace the default serialization.
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        sharedInfo1 = (byte[])in.readObject();
        sharedInfo2 = (byte[])in.readObject();
        ephemeralPoint = (byte[])in.readObject();
        macLength = ((Integer) in.readObject()).intValue();
        privateKey = (ECPrivateKey)in.readObject();
        publicKey = (ECPublicKey)in.readObject();
        keyPair = (ECKey[])in.readObject();
        kdf = (CryptoTransform) in.readObject();
        mac = (CryptoTransform) in.readObject();
        params = (ECParams) in.readObject();
        ephemeralLength = ((Integer)in.readObject()).intValue();
        macFirst = ((Boolean)in.readObject()).booleanValue();
    }

}
