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
	protected static Vector<ECCurve> b = new Vector<ECCurve>();

	/* Data Members */
	protected FF c = null;			// x coordinate
	protected FF d = null;			// y coordinate
	protected ECCurve e = null;		// curve of the point
	protected boolean f = false;	// point at infinity
	protected ECA g = null;			// point set up by initialization

	/* Constructor */
	protected EccPoint() {
	}

	/* Factory for points of the concrete type */
	protected EccPoint a(FF x, FF y, ECCurve curve) {
		return null;
	}

	/* Protected Initializer */
	protected void b(FF x, FF y, ECCurve curve) {
		this.c = x;
		this.d = y;
		this.e = curve;

		/* Check to see if we are @ infinity */
		if (y.equals(y.d())) {
			this.f = true;
		}

		if (!b.contains(curve)) {
			b.addElement(curve);
		} else {
			ECCurve cachedCurve = (ECCurve) b.elementAt(
				b.indexOf(curve));
		}
	}

	/* Initializer */
	public void a(byte[] x, byte[] y, byte[] a, byte[] b,
			byte[] cofactor, byte[][] extensions, String variant)
			throws ECException {
		/* Initialize delegate and field */
		super.a(x, y, a, b, cofactor, extensions, variant);
		this.e = new ECCurve(
				this.a.a(a), this.a.a(b), null);

		/* Initialize result as the resulting point */
		this.g = this.a(this.a.a(x),
				this.a.a(y), this.e);
	}

	/* Returns the point set up by initialization */
	public ECA a() {
		if (this.g == null) {
			throw new IllegalStateException("not initialized.");
		}

		return this.g;
	}

	/* Creates a point on this curve from encoded coordinates */
	public ECA a(byte[] x, byte[] y) {
		return this.a(this.a.a(x),
				this.a.a(y), this.e);
	}

	/* Scalar multiplication */
	public ECA a(BigInteger scalar) {
		return a(scalar, null, scalar);
	}

	/* Scalar multiplication, optionally adding a second point times a second scalar */
	public ECA a(BigInteger scalar1, ECA point, BigInteger scalar2) {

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
		p1set = c(source);

		if (multSum) { // Repeat applicable to a second point and scalar.
			scal2 = scalar2.multiply(BigInteger.valueOf(3));
			source = point;
			p2set = c(source);
		}

		// Recoding structure:  table index and remaining doublings.
		int[] recodingP1 = { -1, -1 };
		int[] recodingP2 = { -1, -1 };

		/* Start from the point at infinity */
		result = this.d();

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
				this.a(bit, scalar1, scal1, recodingP1);
			}

			if (multSum && (recodingP2[1] < 0)) {
				this.a(bit, scalar2, scal2, recodingP2);
			}

			result = result.c();

			if (recodingP1[1] == 0) {
				result = result.a(p1set[recodingP1[0]]);
			}

			if (multSum && (recodingP2[1] == 0)) {
				result = result.a(p2set[recodingP2[0]]);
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
	protected ECA[] c(ECA source) {

		ECA[] result = new ECA[10];
		ECA two = source.c();

		result[0] = source;
		result[1] = source.a(two);
		result[2] = result[1].a(two);
		result[3] = result[2].a(two);
		result[4] = result[3].a(two);

		result[5] = result[0].b();
		result[6] = result[1].b();
		result[7] = result[2].b();
		result[8] = result[3].b();
		result[9] = result[4].b();

		return result;
	}

	/* Protected Operation - Signed Recoding */
	protected void a(int bit, BigInteger scalar,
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
	public EccPoint a(Object obj) {
		if (obj instanceof EccPoint) {
			return (EccPoint) obj;
		}

		throw new ClassCastException();
	}

	/* Override 'Object' - equals() */
	public boolean equals(Object point) {
		try {
			EccPoint p = a(point);

			return (this.d.equals(p.d) && this.c.equals(p.c));
		} catch (ClassCastException cce) {
			return false;
		}
	}

	/* Point at infinity on this curve */
	public ECA d() {
		return this.a(this.c.d(),
				this.c.d(), this.e);
	}

	/* Get x */
	public FF e() {
		return this.c;
	}

	/* Get y */
	public FF f() {
		return this.d;
	}

	/* Override 'Object' Interface - toString() */
	public String toString() {
		return (new StringBuffer("[ atX: ").append(this.c.toString())
				.append(" atY: ").append(this.d.toString()).append(" Curve: ")
				.append(this.e.toString()).append(" ]").toString());
	}

	/* Helper free the object internal references for serialization */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(b);
		out.writeObject(this.c);
		out.writeObject(this.d);
		out.writeObject(this.e);
		out.writeObject(new Boolean(this.f));
		out.writeObject(this.g);
	}

	/* Helper restore the object internal references after serialization */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		b = (Vector) in.readObject();
		this.c = (FF) in.readObject();
		this.d = (FF) in.readObject();
		this.e = (ECCurve) in.readObject();
		this.f = ((Boolean) in.readObject()).booleanValue();
		this.g = (ECA) in.readObject();
	}
}
