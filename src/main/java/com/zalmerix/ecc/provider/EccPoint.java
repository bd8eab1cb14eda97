package com.zalmerix.ecc.provider;

import com.zalmerix.ecc.ECA;
import com.zalmerix.ecc.ECCurve;
import com.zalmerix.ecc.ECException;
import com.zalmerix.ecc.FF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Vector;

/**
 * This class defines some basic properties and operations of
 * an <i>EC</i> point <b>A</b>.
 *
 * This class is a partial implementation of the <tt>ECA</tt> class and is
 * designed to be extended by point classes such as <tt>F2mPoint</tt>, which
 * implement point operations (<em>e.g.</em>, addition, doubling).
 *
 *
 * @see		com.zalmerix.ecc.ECA
 * @see		com.zalmerix.ecc.FF
 *
 */
public abstract class EccPoint extends ECA implements Serializable {

	/**
	 * serialVersionUID for multi-vm support.
	 */
	
	private static final long serialVersionUID = -6940043726543478758L;

	/** Curves seen by points so far */
	protected static Vector<ECCurve> curves = new Vector<ECCurve>();

	/* Data Members */
	protected FF x = null;			// x coordinate
	protected FF y = null;			// y coordinate
	protected ECCurve curve = null;		// curve of the point
	protected boolean atInfinity = false;	// point at infinity
	protected ECA generator = null;			// point set up by initialization

	/* Constructor */
	protected EccPoint() {
	}

	/* Factory for points of the concrete type */
	protected EccPoint newPoint(FF x, FF y, ECCurve curve) {
		return null;
	}

	/* Protected Initializer */
	protected void init(FF x, FF y, ECCurve curve) {
		this.x = x;
		this.y = y;
		this.curve = curve;

		/* Check to see if we are @ infinity */
		if (y.equals(y.halve())) {
			this.atInfinity = true;
		}

		synchronized (curves) {
			if (!curves.contains(curve)) {
				curves.addElement(curve);
			} else {
				ECCurve cachedCurve = (ECCurve) curves.elementAt(
					curves.indexOf(curve));
			}
		}
	}

	/* Initializer */
	public void init(byte[] x, byte[] y, byte[] a, byte[] b,
			byte[] cofactor, byte[][] extensions, String variant)
			throws ECException {
		/* Initialize delegate and field */
		super.init(x, y, a, b, cofactor, extensions, variant);
		this.curve = new ECCurve(
				this.delegate.fromBytes(a), this.delegate.fromBytes(b), null);

		/* Initialize result as the resulting point */
		this.generator = this.newPoint(this.delegate.fromBytes(x),
				this.delegate.fromBytes(y), this.curve);
	}

	/* Returns the point set up by initialization */
	public ECA duplicate() {
		if (this.generator == null) {
			throw new IllegalStateException("not initialized.");
		}

		return this.generator;
	}

	/* Creates a point on this curve from encoded coordinates */
	public ECA fromPoint(byte[] x, byte[] y) {
		return this.newPoint(this.delegate.fromBytes(x),
				this.delegate.fromBytes(y), this.curve);
	}

	/* Scalar multiplication */
	public ECA multiply(BigInteger scalar) {
		return multiplyAdd(scalar, null, scalar);
	}

	/* Scalar multiplication, optionally adding a second point times a second scalar */
	public ECA multiplyAdd(BigInteger scalar1, ECA point, BigInteger scalar2) {

		boolean multSum = (point != null);

		/* Define temporary variables */
		ECA[] p1set;
		ECA[] p2set = null;
		ECA source;
		ECA result;
		BigInteger scal1;
		BigInteger scal2 = null;

		/* Triple-up the first scalar */
		scal1 = scalar1.multiply(BigInteger.valueOf(3));

		source = this;
		p1set = precomputeTable(source);

		if (multSum) { // Repeat applicable to a second point and scalar.
			scal2 = scalar2.multiply(BigInteger.valueOf(3));
			source = point;
			p2set = precomputeTable(source);
		}

		// Recoding structure:  table index and remaining doublings.
		int[] recodingP1 = { -1, -1 };
		int[] recodingP2 = { -1, -1 };

		/* Start from the point at infinity */
		result = this.invert();

		// Calculate bit length of current multiplier.
		int position;
		if (multSum) {
			position = Math.max(scal1.bitLength(), scal2.bitLength()) - 1;
		} else {
			position = scal1.bitLength() - 1;
		}

		// Process the multiplier using signed digit recoding.
		for (int bit = position; bit >= 1; bit--) {
			if (recodingP1[1] < 0) {
				this.recode(bit, scalar1, scal1, recodingP1);
			}

			if (multSum && (recodingP2[1] < 0)) {
				this.recode(bit, scalar2, scal2, recodingP2);
			}

			result = result.doublePoint();

			if (recodingP1[1] == 0) {
				result = result.add(p1set[recodingP1[0]]);
			}

			if (multSum && (recodingP2[1] == 0)) {
				result = result.add(p2set[recodingP2[0]]);
			}

			recodingP1[1] -= 1;
			recodingP2[1] -= 1;
		}

		return result;
	}

	/* Protected Operation - Pre-computation */
	// A helper function used by scalar and double scalar multiplication
	// operations to generate a table of the point's odd multiples
	// 1, 3, 5, 7, 9 followed by their negatives.
	protected ECA[] precomputeTable(ECA source) {

		ECA[] result = new ECA[10];
		ECA two = source.doublePoint();

		result[0] = source;
		result[1] = source.add(two);
		result[2] = result[1].add(two);
		result[3] = result[2].add(two);
		result[4] = result[3].add(two);

		result[5] = result[0].negate();
		result[6] = result[1].negate();
		result[7] = result[2].negate();
		result[8] = result[3].negate();
		result[9] = result[4].negate();

		return result;
	}

	/* Protected Operation - Signed Recoding */
	protected void recode(int bit, BigInteger scalar,
			BigInteger scalar3, int[] rec) {
		// scalar: original multiplier
		// scalar3: scalar * 3
		// rec: table index of the digit and the doublings left until it is added

		// Extract the bits at the current bit positon
		boolean scal3LoB = scalar3.testBit(bit);
		boolean scalLoB = scalar.testBit(bit);

		// Bits two positions lower
		boolean scal3Lm2 = (bit - 2 < 0) ? false : scalar3.testBit(bit - 2);
		boolean scalLm2 = (bit - 2 < 0) ? false : scalar.testBit(bit - 2);

		// Bits three positions lower
		boolean scal3Lm3 = (bit - 3 < 0) ? false : scalar3.testBit(bit - 3);
		boolean scalLm3 = (bit - 3 < 0) ? false : scalar.testBit(bit - 3);

		if (scal3LoB == true && scalLoB == false) {
			if (scal3Lm2 == true && scalLm2 == false) {
				rec[0] = 2;
				rec[1] = 2;
			} else if (scal3Lm2 == false && scalLm2 == true) {
				rec[0] = 1;
				rec[1] = 2;
			} else if (scal3Lm3 == true && scalLm3 == false) {
				rec[0] = 4;
				rec[1] = 3;
			} else if (scal3Lm3 == false && scalLm3 == true) {
				rec[0] = 3;
				rec[1] = 3;
			} else {
				rec[0] = 0;
				rec[1] = 0;
			}
		} else if (scal3LoB == false && scalLoB == true) {
			if (scal3Lm2 == false && scalLm2 == true) {
				rec[0] = 7;
				rec[1] = 2;
			} else if (scal3Lm2 == true && scalLm2 == false) {
				rec[0] = 6;
				rec[1] = 2;
			} else if (scal3Lm3 == false && scalLm3 == true) {
				rec[0] = 9;
				rec[1] = 3;
			} else if (scal3Lm3 == true && scalLm3 == false) {
				rec[0] = 8;
				rec[1] = 3;
			} else {
				rec[0] = 5;
				rec[1] = 0;
			}
		} else {
			rec[0] = -1;
			rec[1] = -1;
		}
	}

	/* Cast method - cast an object as an ecpoint object */
	public EccPoint cast(Object obj) {
		if (obj instanceof EccPoint) {
			return (EccPoint) obj;
		}

		throw new ClassCastException();
	}

	/* Override 'Object' - equals() */
	public boolean equals(Object point) {
		try {
			EccPoint p = cast(point);

			return (this.y.equals(p.y) && this.x.equals(p.x));
		} catch (ClassCastException cce) {
			return false;
		}
	}

	/* Point at infinity on this curve */
	public ECA invert() {
		return this.newPoint(this.x.halve(),
				this.x.halve(), this.curve);
	}

	/* Get x */
	public FF getX() {
		return this.x;
	}

	/* Get y */
	public FF getY() {
		return this.y;
	}

	/* Override 'Object' Interface - toString() */
	public String toString() {
		return (new StringBuffer("[ atX: ").append(this.x.toString())
				.append(" atY: ").append(this.y.toString()).append(" Curve: ")
				.append(this.curve.toString()).append(" ]").toString());
	}

	/* Helper free the object internal references for serialization */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(curves);
		out.writeObject(this.x);
		out.writeObject(this.y);
		out.writeObject(this.curve);
		out.writeObject(new Boolean(this.atInfinity));
		out.writeObject(this.generator);
	}

	/* Helper restore the object internal references after serialization */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		Vector saved = (Vector) in.readObject();
		synchronized (curves) {
			for (Object c : saved) {
				if (!curves.contains(c)) {
					curves.addElement((ECCurve) c);
				}
			}
		}
		this.x = (FF) in.readObject();
		this.y = (FF) in.readObject();
		this.curve = (ECCurve) in.readObject();
		this.atInfinity = ((Boolean) in.readObject()).booleanValue();
		this.generator = (ECA) in.readObject();
	}
}
