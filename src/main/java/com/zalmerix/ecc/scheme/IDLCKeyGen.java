package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.util.Conversion;
import com.zalmerix.ecc.util.ConversionException;
import com.zalmerix.ecc.util.RandomValue;
import com.zalmerix.ecc.util.DebugPrinter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Random;

/**
 * Generates a discrete logarithm key pair from a modulus, an optional order
 * and a base.
 * <p>
 * The instance must be initialized in mode 5 with 3 byte[] parameters:
 * <ol>
 * <li>modulus</li>
 * <li>order (can be null, the modulus is then used as the range)</li>
 * <li>base</li>
 * </ol>
 * All values are unsigned big-endian byte arrays.
 * <p>
 * <code>transformToObject()</code> returns an Object[] holding the private
 * value and the public value, both as byte[].
 */
public class IDLCKeyGen extends CryptoTransform implements Serializable {

    private static final long serialVersionUID = 5310141577962920771L;

    /**
     * modulus as a BigInteger
     */
    protected BigInteger modulus;
    /**
     * order of the group -- could be null
     */
    protected BigInteger order;
    /**
     * base of the group
     */
    protected BigInteger base;

    // can't rely on modulus or order, use orderLength instead
    private int orderLength = 0;
    private int modulusLength = 0;

    public IDLCKeyGen() {
        super("IDLCKeyGen");
    }

    /**
     * Resets this IDLCKeyGen instance and removes all internal state, if any, 
     * acquired since the last call to init().
     */
    public void reset() {
        super.reset();
        modulus = null;
        order = null;
        base = null;
        orderLength = 0;
    }

    /**
     * Initialize this IDLCKeyGen instance for key generation.
     *
     * @param mode int value must be 5
     *
     * @param params Object[] array has to have 3 byte[]:
     * 1. modulus
     * 2. order   (can be null)
     * 3. base
     *
     * @param random the random source used to pick the private value; must
     * not be null
     *
     * @throws IllegalArgumentException if the mode, the random source or the
     * parameters are invalid
     */
    public void init(int mode, Object[] params, Random random)
            throws IllegalArgumentException {
        reset();
        super.init(mode, params, random);
        if (mode != GENKEY || random == null || params == null
                || params.length != 3) {
            reset();
            throw new IllegalArgumentException("wrong params");
        }

        // load the keys off the bits
        byte[] mod = (byte[]) params[0];
        byte[] ord = (byte[]) params[1];
        byte[] baseBytes = (byte[]) params[2];
        loadParameters(mod, ord, baseBytes);
    }

    public int outputSize(int inLength, boolean withPadding) {
        return 0;
    }

    /**
     * Produces no output; use transformToObject instead.
     */
    public int transform(byte[] in, int offset, int length, byte[] result,
            int offsetToResult, boolean endProcess)
            throws IllegalArgumentException, IllegalStateException {
        return 0;
    }

    /**
     * Generates a new key pair. The input arguments are not used.
     *
     * @return Object[] holding the private value and the public value, both
     *                   as byte[]
     *
     * @throws IllegalStateException if no random source or parameters are set
     */
    public Object transformToObject(byte[] in, int offset, int length,
            boolean finish) throws IllegalArgumentException,
            IllegalStateException {

        if (random == null || base == null)
            throw new IllegalStateException("no random object or parameters");

        // create the keys
        /*
         * if there's an order, use it, otherwise use the modulus
         */
        BigInteger pvr = RandomValue.inRange(random,
                order == null ? modulus : order, true);
        byte[] wPrivateValue;
        try {
            wPrivateValue = Conversion.I2OSP(pvr, -1);
        } catch (ConversionException ce) {
            wPrivateValue = pvr.toByteArray();
        }
        if (wPrivateValue.length > orderLength) {
            // keep only the low-order bytes
            byte[] newwPV = new byte[orderLength];
            System.arraycopy(wPrivateValue,
                    wPrivateValue.length - orderLength, newwPV, 0, orderLength);
            wPrivateValue = newwPV;
        }

        // create the pubkey
        BigInteger pv = base.modPow(pvr, modulus);
        byte[] wPublicValue;
        try {
            wPublicValue = Conversion.I2OSP(pv, -1);
        } catch (ConversionException ce) {
            wPublicValue = pv.toByteArray();
        }
        if (wPublicValue.length > modulusLength) {
            // strip leading bytes
            byte[] newwPV = new byte[modulusLength];
            System.arraycopy(wPublicValue, wPublicValue.length-modulusLength,
                newwPV, 0, modulusLength);
            wPublicValue = newwPV;
        }
        return new Object[] { wPrivateValue, wPublicValue };
    }

    private void loadParameters(byte[] mod, byte[] ord, byte[] baseBytes) {
        try {
            modulus = new BigInteger(1, mod); // sign magnitude encoding.
            if (ord == null) {
                order = null;
                orderLength = mod.length;
            } else {
                order = new BigInteger(1, ord);
                orderLength = ord.length;
            }
            base = new BigInteger(1, baseBytes);
            modulusLength = mod.length;
        } catch (Exception e) {
            throw new IllegalArgumentException("invalid parameters.");
        }
    }

    protected boolean conditionalTestObject(byte[] in, int offset, int length,
            boolean endProcessing, Object precompute) {
        if (base == null)
            return false;

        if (modulus == null)
            return false;

        BigInteger pvr = new BigInteger(1, 
                (byte[]) ((Object[]) precompute)[0]);
        BigInteger pv = new BigInteger(1, (byte[])
                ((Object[]) precompute)[1]);
        BigInteger calculatedPV = base.modPow(pvr, modulus);
        if (pv.equals(calculatedPV)) {
            return true;
        } else {
            return false;
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(modulus);
        out.writeObject(order);
        out.writeObject(base);
        out.writeInt(orderLength);
        out.writeInt(modulusLength);
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        modulus = (BigInteger) in.readObject();
        order = (BigInteger) in.readObject();
        base = (BigInteger) in.readObject();
        orderLength = in.readInt();
        modulusLength = in.readInt();
    }

    /**
     * Key pair generation for Diffie-Hellman. Generated pairs are checked by
     * agreeing on a shared secret with a cached key pair.
     */
    public static class DHKeyGen extends IDLCKeyGen {
        private static Hashtable paramCache = new Hashtable();
        private Object[] getCachedPair() {
            Object[] cached =
                (Object[])paramCache.get(modulus);
             if (cached == null) {
                 cached =(Object[])transformToObject(null, 0, 0, true);
                 paramCache.put(modulus, cached);
             }
            return cached;
        }
        protected boolean conditionalTestObject(byte[] in, int offset,
                int length, boolean endProcessing, Object precompute) {
            if (super.conditionalTestObject(in, offset, length, endProcessing,
                    precompute)) {
                byte[] privValue = (byte[])
                    ((Object[])precompute)[0];
                byte[] pubValue = (byte[])
                    ((Object[])precompute)[1];
                // compute the shared secret with the cached pair both ways:
                // 1. new public value with the cached private value
                // 2. cached public value with the new private value
                // both results must match
                DH dh = new DH();
                byte[][] results = new byte[2][];
                Object[] cachedPair = getCachedPair();
                for (int i = 0; i < 2; i++) {
                    dh.init(RAW,
                            new Object[] { modulus.toByteArray(),
                                    i==0 ? pubValue : cachedPair[1],
                                    i==0 ? cachedPair[0] : privValue }, null);
                    results[i] = dh.transform(null, 0, 0, true);
                    // should be non-null and non-empty
                    if (results[i] == null || results[i].length == 0)
                        return false; // failure
                }
                return Arrays.equals(results[0], results[1]);
            } else
                return false;
        }
    }

    /**
     * Key pair generation for DSA. Generated pairs are checked by signing a
     * fixed message and verifying the signature.
     */
    public static class DSAKeyGen  extends IDLCKeyGen {

        protected boolean conditionalTestObject(byte[] in, int offset,
                int length, boolean endProcessing, Object precompute) {
            if (super.conditionalTestObject(in, offset, length, endProcessing,
                    precompute)) {
                // check that the generated pub value / priv value match
                if (modulus != null && order != null && base != null) {
                    byte[] privValue
                            = (byte[]) ((Object[]) precompute)[0];
                    byte[] pubValue
                            = (byte[]) ((Object[]) precompute)[1];
                    byte[] message = "Romanes eunt domus".getBytes();
                    DSA dsa = new DSA();
                    try {
                        // 1. sign message
                        dsa.init(SIGN, new Object[] { modulus.toByteArray(),
                            order.toByteArray(), base.toByteArray(),
                            privValue }, random);
                        byte[] signature = dsa.transform(
                                message, 0, message.length, true);
                        if (isVerifyFailed()) {
                            DebugPrinter.printOldHex("IDLC Keygen: modifying signature 5th byte", signature);
                            // introduce error
                            signature[4] = (byte)((signature[4] & 0xff) ^ 1);
                            DebugPrinter.printNewHex(signature);
                        }
                        // 2. verify signature
                        dsa.init(VERIFY, new Object[] { modulus.toByteArray(),
                             order.toByteArray(), base.toByteArray(),
                             pubValue }, null);
                        dsa.transform(message, 0, message.length, true);
                        if (!dsa.verify(signature, 0, signature.length)) {
                            return false; // failure
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
            return true; // success!!!
        }
    }
}
