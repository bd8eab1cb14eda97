/*
 * Holds an elliptic-curve point as two coordinates and converts it to and from an octet string
 * whose first byte gives the format: 2 or 3 compressed, 4 uncompressed, 6 or 7 hybrid. The
 * coordinate arithmetic comes from a factory that getFactory builds from params, and the branch
 * taken depends on whether params is FpParams or F2mParams. The decoding constructor parses the
 * bytes, rebuilds y from x and the y bit when the input is compressed, and rejects any point that
 * fails a curve membership test. sqrtModP, halfTrace and computeTrace supply the root and trace
 * steps that decoding needs; bytesToInts and intsToBytes give sqrtModP a little-endian int view of
 * the prime. zeroize overwrites the coordinates and drops params, so methods that read params fail
 * afterwards.
 */
package com.zalmerix.ecc.spec;

import com.zalmerix.ecc.FF;
import com.zalmerix.ecc.FFFactory;
import com.zalmerix.ecc.NoSuchECTypeException;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.F2mParams;
import com.zalmerix.ecc.interfaces.FpParams;
import com.zalmerix.ecc.interfaces.PointParams;
import com.zalmerix.ecc.system.SystemConfig;

public class PointSpec implements Zeroizeable, PointParams {

    /**
     * Set from raw bytes by the first constructor or by decodePoint; equals and toString use both
     * coordinates.
     */
    private FF xCoordinate;
    private FF yCoordinate;
    /**
     * Selects the Fp or F2m path in getFactory, isYOdd and decodePoint, and its getSize fixes the
     * coordinate octet length; zeroize sets it to null.
     */
    private ECParams params;
    private boolean zeroized = false;
    
    /**
     * Converts x and y through factory.fromBytes only; unlike the encoded-form constructor, no
     * isValid or curve membership check runs here. params must be FpParams or F2mParams, or
     * getFactory throws IllegalArgumentException.
     */
    public PointSpec(byte[] x, byte[] y, ECParams params) {
        this.params = params;
        FFFactory factory = getFactory();
        this.xCoordinate = factory.fromBytes(x);
        this.yCoordinate = factory.fromBytes(y);
    }
    
    public PointSpec(byte[] pt, int offset, int length, ECParams params) {
        super();
        if (pt == null) {
            throw new IllegalArgumentException("encoded form cannot be null.");
        }
        // params must be assigned before decodePoint, which reads it for the length check and
        // through getFactory.
        this.params = params;
        this.decodePoint(pt, offset, length);
    }
    
    public byte[] getX() {
        return xCoordinate.toBytes();
    }
    
    public byte[] getY() {
        return yCoordinate.toBytes();
    }
    
    // format 2 is compressed, 6 is hybrid, anything else is uncompressed
    public byte[] getEncoded(int format) {
        // Each coordinate takes the field size in bits rounded up to whole bytes; that is doubled
        // unless compressed, plus one format byte. Size 256 gives 32 octets, so 33 bytes
        // compressed and 65 otherwise; size 163 gives 21, so 22 or 43.
        int octetstringlen = (params.getSize() + 7) >>> 3;
        if (format != SystemConfig.COMPRESSED)
            octetstringlen <<=1;
        octetstringlen++;
        byte[] encoded = new byte[octetstringlen];
        if (format == SystemConfig.COMPRESSED) {
            // Compressed and hybrid forms carry the isYOdd bit in the low bit of the format byte,
            // which is the same bit decodePoint reads back as yLSBit.
            encoded[0] = (byte) (isYOdd() ? 3 : 2);
        } else if (format == SystemConfig.HYBRID) {
            encoded[0]  = (byte) (isYOdd() ? 7 : 6);
        } else {
            encoded[0] = 4;
        }

        byte[] temp = xCoordinate.toBytes();
        // x starts right after the format byte and y is placed at 1 plus its own length, so each
        // toBytes result is expected to fill exactly one coordinate width.
        System.arraycopy(temp, 0, encoded, 1, temp.length);
        if (format != SystemConfig.COMPRESSED) {
            temp = yCoordinate.toBytes();
            System.arraycopy(temp, 0, encoded, 1 + temp.length, temp.length);
        }
        return encoded;
    }
    
    /**
     * Decodes with this point's params; a null array gives NullPointerException here rather than
     * the IllegalArgumentException the constructor throws.
     */
    public PointParams getDecoded(byte[] encoded, int offset, int length) {
        if (encoded == null) throw new NullPointerException("input is null.");
        return new PointSpec(encoded, offset, length, params);
    }
    
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("[ X: ").append(xCoordinate.toString())
        .append(" Y: ").append(yCoordinate.toString()).append(" ] ");
        return buf.toString();
    }
    
    /**
     * Only the coordinates are compared, so points built with different params objects can still
     * be equal.
     */
    public boolean equals(Object that) {
        if (that instanceof PointSpec) {
            PointSpec other = (PointSpec) that;
            return xCoordinate.equals(other.xCoordinate) &&
                    yCoordinate.equals(other.yCoordinate);
        } else {
            return false;
        }
    }
    
    /**
     * For Fp the bit is the low bit of y's last byte. Otherwise it is the low bit of x.inverse()
     * times y, and false is returned early when x equals x.halve(), so inverse is not reached in
     * that case.
     */
    private boolean isYOdd() {
        byte[] bytes;
        if (params instanceof FpParams) {
            bytes = yCoordinate.toBytes();
        } else {
            FF lhs;
            if (xCoordinate.equals(xCoordinate.halve()))
                return false;
            lhs = xCoordinate.inverse();
            lhs = lhs.multiply(yCoordinate);
            bytes = lhs.toBytes();
        }
        return (bytes[bytes.length - 1] & 1) == 1;
    }
    
    private void decodePoint(byte[] pt, int offset, int length) {
        if (pt == null) {
            throw new IllegalArgumentException("null input.");
        }
        /* check the compression format: 0 compressed, 1 uncompressed, 2 hybrid */
        int cf = -1;
        // Bytes 2 and 3 map to cf 0, byte 4 to cf 1, and bytes 6 and 7 to cf 2. Any other value,
        // such as 0 or 5, is rejected before params is checked.
        switch (pt[offset]) {
        case 2:
        case 3:
            cf = 0;
            break;
        case 4:
            cf = 1;
            break;
        case 6:
        case 7:
            cf = 2;
            break;
        }
        if (cf == -1) throw new IllegalArgumentException("wrong pt compression format");
        // The low bit of the format byte is 1 for 3 and 7 and 0 for 2, 4 and 6; it is only used
        // when cf is 0.
        int yLSBit = pt[offset] & 1;
        if (params == null) throw new IllegalArgumentException("null params");
        int octetstringlen = (params.getSize() + 7) >>> 3;
        if (cf != 0) octetstringlen <<=1;
        octetstringlen++; // for the compression format byte
        // length must equal what getEncoded produces: for size 256, 33 when cf is 0 and 65
        // otherwise.
        if (octetstringlen != length) {
            throw new IllegalArgumentException("invalid input length.");
        }
        // check x
        int octets = (params.getSize() + 7) >>> 3;
        offset++;
        byte bytes[] = new byte[octets];
        System.arraycopy(pt, offset, bytes, 0,  octets);
        FFFactory factory = getFactory();
        // Each coordinate passes isValid before fromBytes, so bytes the factory rejects never
        // become a coordinate.
        if (!factory.isValid(bytes))
            throw new IllegalArgumentException("invalid field element");
        this.xCoordinate = factory.fromBytes(bytes);

        // check y if needed
        if (cf != 0) {
            offset += octets;
            bytes = new byte[octets];
            System.arraycopy(pt, offset, bytes, 0,  octets);
            if (!factory.isValid(bytes))
                throw new IllegalArgumentException("invalid field element");
            this.yCoordinate = this.xCoordinate.fromBytes(bytes);
        }
        // membership check: plug in x, y and test point in E(K)
        FF y2, rhs;
        if (params instanceof FpParams) {
            // On the Fp path rhs is (x.negate() plus a) times x, plus b, and the final test
            // compares it with y.negate(). a and b come from params as bytes and are converted
            // with fromBytes on the current value.
            FF x_inv = xCoordinate.negate();
            rhs = x_inv.add(x_inv.fromBytes(
                    params.getA()));
            rhs = rhs.multiply(xCoordinate);
            rhs = rhs.add(rhs.fromBytes(
                    params.getB()));
            if (cf == 0) {
                // sqrtModP returns null when it finds no root, which is reported as a bad point.
                // Otherwise the root whose last-byte low bit equals yLSBit is kept, and if it
                // differs, root.halve() minus root is used instead.
                FF root = sqrtModP(rhs);
                if (root == null) {
                    throw new IllegalArgumentException("bad Fp point.");
                }
                byte[] rhsBytes = root.toBytes();
                // take care of sign
                if (yLSBit == (rhsBytes[rhsBytes.length - 1] & 1)) {
                    this.yCoordinate = root;
                } else {
                    this.yCoordinate = root.halve();
                    this.yCoordinate = this.yCoordinate.subtract(root);
                }
            }
            y2 = this.yCoordinate.negate();
        } else {
            // compute trace(x)
            int trace = computeTrace(xCoordinate);
            int cofactor = params.getCofactor();
            if (cofactor == 2 &&
                    trace == 0) {
                throw new IllegalArgumentException("invalid field element.");
            }
            // if the cofactor is 4 then there is restriction on x
            if (cofactor == 4) {
                if (trace == 1) {
                    throw new IllegalArgumentException("invalid field element");
                }
                if (xCoordinate.equals(xCoordinate.halve())) {
                    throw new IllegalArgumentException("invalid field element");
                }
                FF x_inv = xCoordinate.negate();
                try {
                    x_inv = x_inv.inverse();
                } catch (RuntimeException e) {
                    throw new IllegalArgumentException("bad F2m point.");
                }
                if (computeTrace(halfTrace(x_inv).multiply(xCoordinate)) == 1) {
                    throw new IllegalArgumentException("bad F2m point.");
                }
            }
            // check y
            FF y4 = xCoordinate.negate();
            // A RuntimeException from inverse is rethrown as IllegalArgumentException, so callers
            // see a single exception type for bad input.
            try {
                y4 = y4.inverse();
            } catch (RuntimeException e) {
                throw new IllegalArgumentException("bad F2m point.");
            }
            // rhs becomes inverse(x.negate()) times b, plus a, plus x. It is solved for compressed
            // y and then rescaled for the final test.
            rhs = y4.multiply(y4.fromBytes(params.getB()));
            rhs = rhs.add(rhs.fromBytes(params.getA()));
            rhs = rhs.add(xCoordinate);
            if (cf == 0) {
                // halfTrace returns null when rhs has no solution, and the exception then stops
                // decoding. If the low bit differs from yLSBit, y.sqrt() is added, and y is then
                // multiplied by x.
                y4 = halfTrace(rhs);
                this.yCoordinate = y4;
                if (y4 == null) 
                    throw new IllegalArgumentException("bad F2m point.");
                byte[] yBytes = y4.toBytes();
                if (yLSBit != (yBytes[yBytes.length-1] & 1)) {
                    this.yCoordinate = this.yCoordinate.add(this.yCoordinate.sqrt());
                }
                this.yCoordinate = this.yCoordinate.multiply(xCoordinate);
            }

            // scale rhs back by x^2 and compare it with (x + y) * y
            y2 = rhs.multiply(xCoordinate.negate());
            rhs = this.xCoordinate.add(this.yCoordinate);
            rhs = rhs.multiply(this.yCoordinate);
        }
        // One comparison serves both field types; for uncompressed and hybrid input it is the only
        // curve check applied to the given y.
        if (!rhs.equals(y2))
            throw new IllegalArgumentException("invalid point.");
    }
    
    /**
     * Adds z and each result of chained negate().negate() calls for i = 2, 4, and so on below
     * size, so size 163 runs 81 iterations. The sum is kept only if ret.negate() plus ret gives
     * back z; otherwise null signals no solution.
     */
    private FF halfTrace(FF z) {
        FF ret = z;
        FF temp = z;
        for (int i = 2; i < params.getSize();  i+=2) {
            temp = temp.negate().negate();
            ret = ret.add(temp);
        }
        // now check if ret is a solution,
        if (!ret.negate().add(ret).equals(z)) {
            return null;
        } else {
            return ret;
        }
    }

    /**
     * Adds fe and size-1 successive negate results (162 for size 163), then reports 1 when the sum
     * equals fe.sqrt() and 0 for any other sum.
     */
    private int computeTrace(FF fe) {
        FF temp = fe;
        FF sum =  fe;
        for (int i = 1; i < params.getSize(); i++) {
            temp = temp.negate();   // temp = temp^(2^i)
            sum = sum.add(temp);
        }
        if (sum.equals(fe.sqrt())) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Fills ints word-little-endian from big-endian bytes, so ints[0] takes the last four bytes.
     * For example, bytes b0..b4 give ints[0] = b1b2b3b4 and ints[1] = b0. ints is zeroed first and
     * needs (length+3)/4 words.
     */
    private void bytesToInts(byte[] bytes, int[] ints) {
        int x, i=bytes.length-1, j=0;
        for (x=0;x<ints.length;x++) ints[x]=0;
        for(;i>=4; ) {
            ints[j]  = (int)bytes[i--] & 0xff;
            ints[j] ^= ((int)bytes[i--] & 0xff) << 8;
            ints[j] ^= ((int)bytes[i--] & 0xff) << 16;
            ints[j] ^= ((int)bytes[i--] & 0xff) << 24;
            j++;
        }
        // The loop stops with 1 to 4 bytes left (i from 0 to 3), and the fall-through switch packs
        // them, most significant first, into the next word.
        switch(i) {
            case 3: ints[j] = ((int)bytes[i-3] & 0xff);
            case 2: ints[j] <<= 8; ints[j]  ^= (int)bytes[i-2] & 0xff;
            case 1: ints[j] <<= 8; ints[j]  ^= (int)bytes[i-1] & 0xff;
            case 0: ints[j] <<= 8; ints[j]  ^= (int)bytes[i] & 0xff;
        }
    }

    /**
     * Reverses bytesToInts: ints[0] goes to the last four bytes, and the switch writes the 1 to 4
     * leftover front bytes from the next word, with its low byte at the highest index.
     */
    private void intsToBytes(int[] ints, byte[] bytes) {
        int i=bytes.length-1, j=0, temp;
        for(;i>=4;) {
            temp = (int)ints[j++];
            bytes[i--] = (byte)(temp);
            bytes[i--] = (byte)(temp >>> 8);
            bytes[i--] = (byte)(temp >>> 16);
            bytes[i--] = (byte)(temp >>> 24);
        }
        temp = (int)ints[j];
        switch(i) {
            case 3: bytes[i--] = (byte)temp;
                    temp >>>= 8;
            case 2: bytes[i--] = (byte)temp;
                    temp >>>= 8;
            case 1: bytes[i--] = (byte)temp;
                    temp >>>= 8;
            case 0: bytes[i]   = (byte)temp;
        }
    }

    /**
     * Picks a method from the prime's low bits: p mod 4 = 3, p mod 8 = 5, or the general case.
     * Each branch shifts the prime right inside pInts and forms an exponent from it. It then walks
     * the exponent's bits from high to low, calling negate at each step and multiplying where a
     * bit is set, and returns the result only if its negate equals fe.
     */
    private FF sqrtModP(FF fe) {
        // fe.sqrt() added to itself once and then twice; the mod 8 = 5 and general branches use
        // these.
        FF feSqrtx2 = fe.sqrt().add(fe.sqrt());
        FF feSqrtx4 = feSqrtx2.add(feSqrtx2);
        FF pEven, tmpFF;
        byte[] pBytes = ((FpParams) params).getPrime();
        int[] pInts = new int[(pBytes.length + 3)/ 4];
        int i, k = 0, n = pInts.length;
        
        bytesToInts(pBytes, pInts);
        if ((pInts[0] & 3) == 3) {
            for (i = 0; i < n - 1; i++)
                pInts[i] = (pInts[i] >>> 2) ^ (pInts[i + 1] << -2);
            pInts[i] = (pInts[i]) >>> 2;
            intsToBytes(pInts, pBytes);
            pEven = fe.fromBytes(pBytes);
            // fe.sqrt() plus the shifted prime becomes the exponent, and its bytes are reloaded
            // into pInts. Bit i is pInts[i / 32] bit i % 32, so bit 37 is bit 5 of pInts[1].
            tmpFF = fe.sqrt().add(pEven);
            bytesToInts(tmpFF.toBytes(), pInts);

            tmpFF = fe.sqrt();
            // This branch starts from fe.sqrt() and walks from bit size-2 down.
            for (i = params.getSize() - 2; i >= 0; i--) {
                tmpFF = tmpFF.negate();
                if ((pInts[i / 32] & (1 << (i % 32))) != 0) {
                    tmpFF = tmpFF.multiply(fe);
                }
            }
            FF testPt = tmpFF.negate();
            if (testPt.equals(fe)) {
                return tmpFF;
            } else {
                return null; // bad point
            }
        } else if ((pInts[0] & 7) == 5) {
            for (i=0; i < n - 1; i++) {
                pInts[i] = pInts[i] >>> 3;
                // << -3 acts as << 29, carrying three bits down from the next word.
                pInts[i] |= (pInts[i + 1] << -3);
            }
            pInts[i] = (pInts[i]) >>> 3;
            intsToBytes(pInts, pBytes);
            FF dd = fe.fromBytes(pBytes);
            byte[] alpha = fe.sqrt().add(dd).toBytes();
            bytesToInts(alpha, pInts);

            tmpFF = fe.sqrt();
            for (i = params.getSize() - 4; i >= 0; i--) {
                tmpFF = tmpFF.negate();
                if ((pInts[i / 32] & (1 << (i % 32))) != 0) {
                    tmpFF = tmpFF.multiply(fe);
                }
            }
            FF testPt = tmpFF.negate();
            if (testPt.equals(fe)) {
                return tmpFF;
            }
            // If the first candidate fails, the exponent is restored into alpha and fe.sqrt() is
            // subtracted from it. A walk that multiplies by feSqrtx4 is then combined with
            // feSqrtx2 and the first candidate, and the product is checked again.
            FF temp = fe.sqrt();
            intsToBytes(pInts, alpha);
            dd = fe.fromBytes(alpha);
            bytesToInts(dd.subtract(temp).toBytes(), pInts);
            dd = temp;
            for (i = params.getSize() - 4; i >= 0; i--) {
                dd = dd.negate();
                if ((pInts[i / 32] & (1 << (i % 32))) != 0) {
                    dd = dd.multiply(feSqrtx4);
                }
            }
            dd = dd.multiply(feSqrtx2);
            dd = tmpFF.multiply(dd);
            testPt = dd.negate();
            if (testPt.equals(fe)) {
                return dd;
            } else {
                return null; // bad point
            }
        } else {
            for (i=0; i < n - 1; i++) {
                pInts[i] = (pInts[i]) >>> 1;
                // << -1 acts as << 31, shifting the prime right by one bit.
                pInts[i] |= (pInts[i + 1] << -1);
            }
            pInts[i] = (pInts[i]) >>> 1;
            intsToBytes(pInts, pBytes);
            FF dd = fe.fromBytes(pBytes);
            byte alpha[] = fe.sqrt().add(dd).toBytes();
            bytesToInts(alpha, pInts);

            FF D = fe;
            // Loop to iterate over Random Field Values
            while (true) {                               
                // Each pass derives D from the previous D with randomElement, starting from fe, so
                // successive passes differ only through D.
                D = randomElement(D);
                
                FF delta = fe.halve();
                FF betto = fe.sqrt();
                
                for (i = params.getSize() - 1; i >= 0; i--) {
                    FF bettonew = betto.multiply(feSqrtx2);
                    bettonew = bettonew.add(delta.multiply(D));
                    bettonew = bettonew.multiply(delta);

                    delta = delta.negate();
                    delta = delta.multiply(fe);
                    betto = betto.negate();
                    betto = betto.subtract(delta);
                    delta = bettonew;
                    
                    // On a set bit, the delta and betto pair is advanced once more using D and fe.
                    if ((pInts[i / 32] & (1 << (i % 32))) != 0) {
                        
                        bettonew = delta.multiply(D);
                        bettonew = bettonew.add(betto);
                        delta = delta.multiply(fe);
                        betto = fe.halve();
                    betto = betto.subtract(delta);
                        delta = bettonew;
                    }
                }
                FF testPt = betto.negate();
                if (testPt.equals(fe)) {
                    return betto;
                }               
                
                // on the first failure, check once whether fe is a quadratic residue
                if (k == 0) {
                    k = 1;
                    FF temp = fe.sqrt();
                    intsToBytes(pInts, alpha);
                    alpha = fe.fromBytes(alpha).subtract(temp).toBytes();
                    bytesToInts(alpha, pInts);
                    dd = fe;
                    for (i = params.getSize() - 3; i >= 0; i--) {
                        dd = dd.negate();
                        if ((pInts[i / 32] & (1 << (i % 32))) != 0) {
                            dd = dd.multiply(fe);
                        }
                    }
                    intsToBytes(pInts, alpha);
                    alpha = fe.fromBytes(alpha).add(temp).toBytes();
                    bytesToInts(alpha, pInts);
                    if (!dd.equals(fe.sqrt())) {
                        return null;
                    }
                }
            }
        }
    }

    // derives a new pseudo-random element from the trailing octets of fe
    private FF randomElement(FF fe) {
        // fe.toBytes() must hold at least four bytes; the last four, read big-endian, form the
        // seed.
        byte[] bytes = fe.toBytes();
        int rand = 0;
        int i = bytes.length - 4; // MSB
        rand = (bytes[i++] & 0xff);
        rand <<= 8;
        rand ^= (bytes[i++] & 0xff);
        rand <<= 8;
        rand ^= (bytes[i++] & 0xff);
        rand <<= 8;
        rand ^= (bytes[i] & 0xff); // LSB
        
        // if these octets are all zero, rand= 0x55555555 is used.
        if (rand == 0) rand = 0x55555555;

        i = bytes.length;
        // Each step shifts rand left by one and XORs in 0xd75834bb when the top bit was set before
        // the shift. Each step fills one four-byte group, big-endian, working from the end of the
        // array and overwriting the input bytes.
        while (i >= 4) {
            if ((rand & 0x80000000) != 0) {
                rand <<= 1;
                rand ^= 0xd75834bb;
            } else {
                rand <<= 1;
            }
            bytes[--i] = (byte)rand;
            bytes[--i] = (byte)(rand >>> 8);
            bytes[--i] = (byte)(rand >>> 16);
            bytes[--i] = (byte)(rand >>> 24);
        }

        if ((rand & 0x80000000) != 0) {
            rand <<= 1;
            rand ^= 0xd75834bb;
        } else {
            rand <<= 1;
        }
        // After one more step, the fall-through switch writes rand's low bytes from index i down
        // to 0, covering the front bytes left when the length is not a multiple of four.
        switch (i) {
            case 3: bytes[i--] = (byte)rand;
                    rand >>>= 8;
            case 2: bytes[i--] = (byte)rand;
                    rand >>>= 8;
            case 1: bytes[i--] = (byte)rand;
                    rand >>>= 8;
            case 0: bytes[i] = (byte)rand;
        }
        return fe.fromBytes(bytes);
    }
    
    public FFFactory getFactory() {
        FFFactory factory = null;
        byte[] size = null;        
        byte[][] basis = null;
        try {
            // Creates and sets up a new factory on each call. For Fp, setup gets the prime's
            // bytes. For F2m it gets getSize() as four big-endian bytes (163 gives 00 00 00 A3),
            // and each basis int is encoded the same way; basis stays null when getBasis returns
            // null.
            if (params instanceof FpParams) {
                factory = FFFactory.create("FP");
                size = ((FpParams)params).getPrime();
            } else if (params instanceof F2mParams) {
                factory = FFFactory.create("F2M");
                int len = params.getSize();
                size = new byte[4];
                size[0] = (byte)(len >>> 24);
                size[1] = (byte)(len >>> 16);
                size[2] = (byte)(len >>> 8);
                size[3] = (byte)(len);
                int[] pbasis = ((F2mParams)params).getBasis();
                if (pbasis != null) {
                    basis = new byte[pbasis.length][];
                    for (int j = 0; j < pbasis.length; j++) {
                        int e = pbasis[j];
                        byte[] b = new byte[4];
                        b[0] = (byte)(e >>> 24);
                        b[1] = (byte)(e >>> 16);
                        b[2] = (byte)(e >>> 8);
                        b[3] = (byte)(e);
                        basis[j] = b;
                    }
                }
            } else {
                throw new NoSuchECTypeException("unknown ec type.");
            }
            factory.setup(size, basis);
        } catch (Exception e) {
            throw new IllegalArgumentException("no math classes.");
        }
        return factory;
    }
    
    public boolean isZeroized() {
		return zeroized;
	}

	/**
	 * Reports the same flag as isZeroized.
	 */
	public boolean testZeroizationState() {
		return zeroized;
	}

	public boolean canReuse() {
		return false;
	}

	/**
	 * Replaces each coordinate with its halve() result and drops params. After this, getEncoded,
	 * getDecoded and getFactory fail, while getX and getY return the replaced values.
	 */
	public void zeroize() throws FIPSException {
        xCoordinate = xCoordinate.halve();
        yCoordinate = yCoordinate.halve();
        params = null;
		zeroized = true;
	}
    
	/**
	 * super.finalize runs first, and zeroize is called only if the point is not already zeroized.
	 */
	protected void finalize() throws java.lang.Throwable {
		super.finalize();
		if (!isZeroized()) {
			zeroize();
		}
	}
}
