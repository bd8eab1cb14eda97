/*
 * Computes a keyed-hash MAC over a named digest. init derives inner and outer pads from the key.
 * transform streams the inner pad and then the message into the digest; on the final call it
 * hashes the outer pad followed by the inner result into output. Both this object and the digest
 * run only in mode 5. innerDone records whether the current message has been prefixed, so init
 * must come first, and each final call leaves the object ready for the next message.
 */
package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.system.CryptoManager;

import java.util.Random;

public final class HMAC extends CryptoTransform implements java.io.Serializable {

    private static final long serialVersionUID = -2269951767883552473L;

    /**
     * The digest being used for this instance of HMAC.
     */
    private CryptoTransform digest;
    /**
     * Both pads are digest.inputSize() bytes long: the padded key xored with 0x36 and with 0x5c.
     */
    private byte[] innerPad;
    private byte[] outerPad;
    /**
     * True once the inner pad has been fed for the current message.
     */
    private boolean innerDone;


    /**
     * The Constructor of the HMAC class.
     */
    public HMAC() {
        super("HMAC");
    }

    public void reset() {
        super.reset();
        digest = null;
	innerPad = null;
        outerPad = null;
        innerDone = false;
    }


    /**
     * Initializes this HMAC CryptoTransform.
     *
     * @param mode The current mode of the HMAC CryptoTransform.
     * @param params objects containing algorithm specific parameters.  In
     * this case, the name of the digest to use at index 0 and the key at
     * index 1.
     * @param rnd the source of randomness.
     * @exception IllegalArgumentException Thrown if any of the parameters are
     * not appropriately set.
     */
    public void init(int mode, Object [] params, Random rnd) throws IllegalArgumentException {
        reset();
        try {
            super.init(mode, params, rnd);
            digest = (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE,
                (String)params[0]);
            // The digest is opened in mode 5 with no parameters; its inputSize sets the pad
            // length.
            digest.init(GENKEY,null,rnd);
            int ksLen = digest.inputSize();

            byte[] key = (byte[])params[1];

            // A key longer than the pad is replaced by its digest, and the digest is reopened so
            // the key hash does not carry into the MAC.
            if (key.length > ksLen) {
                key = digest.transform(key, 0, key.length, true);
                digest.init(GENKEY,null,rnd);
            }

            // k starts zero-filled, so a shorter key is right-padded: a 20-byte key with inputSize
            // 64 gets 44 zeros.
            byte[] k = new byte[ksLen];
            System.arraycopy(key, 0, k, 0, key.length);
            innerPad=new byte[ksLen];
            outerPad=new byte[ksLen];

            for (int i=0; i < innerPad.length; i++) {
                innerPad[i] = (byte)(0x36 ^ k[i]);
                outerPad[i] = (byte)(0x5c ^ k[i]);
            }
        }
        catch (Exception e) {
            // Missing parameters, wrong types or digest failures all end here, leaving the object
            // reset.
            reset();
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Processes the data and produces the result.
     *
     * @param input the input data for HMAC calculation.
     * @param inOffset the starting offset in the input array.
     * @param inLen the number of bytes from input to use.
     * @param output the output array the resultant data must be placed.
     * @param outOffset the offset in the output array where the result must
     * begin.
     * @param isFinal whether it's the final transform operation.
     * @exception IllegalArgumentException Thrown if a problem with the input
     * data occurs.
     * @exception IllegalStateException Thrown if a problem with the system's
     * crypto state occurs.
     */
    public int transform(byte[] input, int inOffset, int inLen, byte[] output,
        int outOffset, boolean isFinal) throws
            IllegalArgumentException, IllegalStateException
    {
        final String V_ERROR = "wrong mode";
        if (mode != GENKEY) {
            throw new IllegalStateException(V_ERROR);
        }

        // The inner pad is fed lazily on the first call of each message.
        if (!innerDone) {
            digest.transform(innerPad, 0, innerPad.length, false);
            innerDone = true;
        }

        // A null input is allowed, so a final call can simply close the MAC.
        if (input != null)
        {
            digest.transform(input, inOffset, inLen, false);
        }

        if (isFinal) {
	    // Finishes the inner hash; the digest is reopened before the outer pass so none of its
	    // state carries over.
	    byte[] inner = digest.transform(null, 0, 0, true);
	    digest.init(GENKEY,null,random);
            digest.transform(outerPad, 0, outerPad.length, false);
            int ret = digest.transform(inner, 0, inner.length, output, outOffset, true);
	    // Leaves the digest fresh and innerDone false, so the next message starts with the inner
	    // pad again.
	    digest.reset();
	    digest.init(GENKEY,null,random);
            innerDone = false;
            return ret;
        } else
	    return 0;
    }

    /**
     * Returns the size of the output produced when processing the
     * input data of the specified input data size.
     *
     * @param inLen The size of the input data.
     * @param isFinal whether it's the final transform operation.
     * @return The number of bytes produced.
     * @exception IllegalStateException Thrown if this HMAC is not in sign mode.
     */
    public int outputSize(int inLen, boolean isFinal) throws IllegalStateException
    {
        final String V_ERROR = "wrong mode";

        if (mode != GENKEY)
            throw new IllegalStateException(V_ERROR);

        // The MAC is as long as the digest output, so the size is whatever the digest reports.
        return digest.outputSize(inLen, isFinal);
    }

    private void writeObject(java.io.ObjectOutputStream s)
        throws java.io.IOException {

        // Written in a fixed order that readObject must read back the same way.
        s.writeObject(digest);
        s.writeObject(innerPad);
        s.writeObject(outerPad);
	s.writeBoolean(innerDone);
    }

  private void readObject(java.io.ObjectInputStream s)
       throws java.io.IOException, ClassNotFoundException {

	digest = (CryptoTransform)s.readObject();
        innerPad = (byte[])s.readObject();
        outerPad = (byte[])s.readObject();
        innerDone = s.readBoolean();
  }
}
