package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.system.SystemConfig;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Random;

public abstract class ECTransform extends CryptoTransform implements Serializable {

    private static final long serialVersionUID = 3307246516458104502L;
    private int format;
    private int ptCompression; 
    protected ECTransform(String transformName) {
        super(transformName);
        SystemConfig config = SystemConfig.getConfig();
        format = config.getFormat();
        ptCompression = config.getPtCompression();
    }

    /**
     * Returns the key format taken from the system configuration.
     * 
     * @return the key format taken from the system configuration.
     * @see com.zalmerix.ecc.interfaces.ECKey
     */
    protected int getFormat() {
        return format;
    }

    /**
     * Returns the point compression method taken from the system
     * configuration.
     * 
     * @return the point compression method taken from the system
     *         configuration.
     * @see com.zalmerix.ecc.interfaces.ECKey
     */
    protected int getPtCompression() {
        return ptCompression;
    }

    /**
     * Sets the conformance level of the class.
     * 
     * @param level
     *            the conformance level.
     * @see #getConformance()
     */
    public void setConformance(int level) {
        conformance = level;
    }

    /**
     * Returns the current conformance level.
     * 
     * @return the conformance level.
     * @see #setConformance(int level)
     */
    public int getConformance() {
        return conformance;
    }

    /**
     * Get the ECParams from the first notnull occurence in the params array,
     * either in the ECKey or ECParams classes
     * 
     * @param mode mode
     * @param params params
     * @param rand rand
     * @exception IllegalArgumentException
     *                when the curve is not permitted by export.
     */
    public void init(int mode, Object[] params, Random rand)
            throws IllegalArgumentException {
        super.init(mode, params, rand);

        ECParams ecParams = null;
        for (int i=0; i<params.length; i++) {
            if (params[i] instanceof ECKey) {
                ecParams = ((ECKey)params[i]).getECParams();
            } else if (params[i] instanceof ECParams) {
                ecParams = (ECParams)params[i];
            }
            if (ecParams != null) {
                break;
            }
        }
        if (ecParams != null) {
            // In all cases, we need to check the modulus size...
            int size = ecParams.getSize();
            // ... and what about the base point order size.
            int ptOrderSize = bitLength(ecParams.getPointOrder());

            String algorithm = getAlgorithm();
            if (!ExportLevel.isExportAllowed(algorithm, size) ||
                    !ExportLevel.isExportAllowed(algorithm,
                            ptOrderSize)) {
                throw new IllegalArgumentException(
                        "Export restriction: curve too large.");
            }
        }
    }

    /**
     * Returns the number of bits needed to represent this big-endian value
     * as an unsigned integer.
     */
    private static int bitLength(byte[] value) {
        if (value == null) {
            throw new IllegalArgumentException("array is null");
        }
        int firstByte = 0;
        while ((firstByte < value.length) && (value[firstByte] == 0)) {
            firstByte ++;
        }
        if (firstByte == value.length) {
            return 0;
        }
        int bitLength = 8 * (value.length - firstByte - 1);

        boolean done = false;
        for (int pos = 7; pos >= 0 && !done; pos --) {
            if (((value[firstByte] >>> pos) & 1) == 1) {
                bitLength += pos + 1;
                done = true;
            }
        }
        return bitLength;
    }

    // Custom serialization
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(new Integer(format));
        out.writeObject(new Integer(ptCompression));
    }

    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        format = ((Integer)in.readObject()).intValue();
        ptCompression = ((Integer)in.readObject()).intValue();
    }
}
