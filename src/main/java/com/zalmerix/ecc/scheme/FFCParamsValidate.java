package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.util.Conversion;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Random;

public class FFCParamsValidate extends CryptoTransform implements Serializable {

	private static final long serialVersionUID = -664529786179614752L;

	private Integer validityType;                     //Type of validation

    private BigInteger prime;                         // modulus
    private BigInteger subgroupOrder;                 // subgroup order;
    private BigInteger publicValue;                   // value checked against the subgroup

    public static final Integer INVALID = new Integer(0);
    public static final Integer INVALID_SIZE = new Integer(1);
    public static final Integer PARTIALLY_VALID = new Integer(2);

    public static final Integer VALIDITY_OF_G = new Integer(0);

    private static final BigInteger TWO = new BigInteger(new byte[]{2});

    // Custom serialization
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(validityType);
        out.writeObject(prime);
        out.writeObject(subgroupOrder);
        out.writeObject(publicValue);
    }

    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        validityType = (Integer)in.readObject();
        prime = (BigInteger)in.readObject();
        subgroupOrder = (BigInteger)in.readObject();
        publicValue = (BigInteger)in.readObject();
    }

    public FFCParamsValidate() {
        super("DHParamValidate");
    }

    /**
     * <C>params[0]:</C> An Integer representing the type of validation, which
     * must be <C>FFCParamsValidate.VALIDITY_OF_G</C>.
     * <C>params[1...3]:</C> prime, subgroup order and value, each one of:
     * <ul>
     * <li/>BigInteger
     * <li/>byte[]
     * <li/>String
     * <li/>Number
     * </ul>
     * @param mode mode
     * @param params params
     * @param rand rand
     * @exception IllegalArgumentException
     *                if the mode is not VERIFY,
     *                if the first parameter is not an Integer,
     *                if the first parameter is not a valid type,
     *                if any other parameter cannot be converted to a BigInteger
     */
    public void init(int mode, Object[] params, Random rand)
            throws IllegalArgumentException {

        boolean doInit = false;
        try {
            if (mode != VERIFY) {
                throw new IllegalArgumentException("mode!=VERIFY");
            } else if ((params == null) || (params.length < 1)) {
                throw new IllegalArgumentException("empty params");
            } else if (!(params[0] instanceof Integer)) {
                throw new IllegalArgumentException("params[0] is not Integer");
            } else {
                validityType = (Integer)params[0];
            }

            if (VALIDITY_OF_G.equals(validityType)) {
                if (params.length == 4) {
                    prime = toBigInteger(params[1]);
                    subgroupOrder = toBigInteger(params[2]);
                    publicValue = toBigInteger(params[3]);
                    doInit = true;
                } else {
                    throw new IllegalArgumentException("params wrong length");
                }
            } else {
                throw new IllegalArgumentException("Invalid type: "+
                        validityType);
            }
        } finally {
            if (doInit) {
                super.init(mode, params, rand);
            } else {
                reset();
            }

        }
    }

    private BigInteger toBigInteger(Object param) {

        if (param instanceof BigInteger)
            return (BigInteger)param;

        if (param instanceof String)
            param = Conversion.HexString2OS(String.valueOf(param));

        if (param instanceof byte[])
            return new BigInteger(1, (byte[])param);

        if (param instanceof Number)
            return new BigInteger(param.toString());

        throw new IllegalArgumentException("Could not convert "+ param+
        " to BigInteger");
    }

    public int outputSize(int len, boolean peek) {
        return 0;
    }

    public int transform(byte[] buf, int offset, int len, byte[] out,
                         int outOffset, boolean peek)
                         throws IllegalArgumentException, IllegalStateException {
        return 0;
    }

    /**
     * Returns the validity of the parameters given at the last initialization
     * of the <C>FFCParamsValidate</C> object.
     * @return
     *      <p>one of:
     * <ul>
     * <li/><C>PARTIALLY_VALID</C>
     * <li/><C>INVALID_SIZE</C>
     * <li/><C>INVALID</C>
     * </ul>
     * @see FFCParamsValidate#init(int, Object[], Random)
     * @throws IllegalStateException if the object is not properly initialized
     */
    public Object transformToObject(byte[] in, int inOffset, int inLen, boolean peek)
                         throws IllegalStateException {

        try {
            if (VALIDITY_OF_G.equals(validityType)) {
                int lengthOfPrime = prime.bitLength();
                int keyBitLength = subgroupOrder.bitLength();

                if ((lengthOfPrime == 1024 && keyBitLength == 160) ||
                   (lengthOfPrime == 2048 && keyBitLength == 224) ||
                   (lengthOfPrime == 2048 && keyBitLength == 256) ||
                   (lengthOfPrime == 3072 && keyBitLength == 256) ) {

                        BigInteger temp = prime.subtract(BigInteger.ONE);

                        if ((TWO.compareTo(publicValue) <= 0) &&
                        (publicValue.compareTo(temp) <= 0)) {

                            if (publicValue.modPow(subgroupOrder, prime).equals(
                                    BigInteger.ONE))

                                return PARTIALLY_VALID;
                            else
                                return INVALID;
                        } else {
                            return INVALID;
                        }
                } else {
                    return INVALID_SIZE;
                }
            } else {
                throw new IllegalStateException("Not correctly initialized");
            }
        } finally {
            reset();
        }

    }

    public void reset() {
        super.reset();

        validityType = null;
        publicValue = null;
        subgroupOrder = null;
        prime = null;
    }
}
