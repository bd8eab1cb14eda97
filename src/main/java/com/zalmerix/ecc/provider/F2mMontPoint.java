package com.zalmerix.ecc.provider;

import com.zalmerix.ecc.ECA;
import com.zalmerix.ecc.ECCurve;
import com.zalmerix.ecc.FF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;

/**
 * This class defines a point over <i>F2m</i> whose scalar multiplication
 * uses the Montgomery ladder in projective coordinates.
 *
 * Apart from scalar multiplication it behaves as an <tt>F2mPoint</tt>.
 *
 *
 * @see		com.zalmerix.ecc.ECA
 *
 */

public class F2mMontPoint extends F2mPoint implements Serializable {

	/**
	 * serialVersionUID for multi-vm support.
	 */
	
	private static final long serialVersionUID = -732437298367066050L;

	/* Constructor */
	public F2mMontPoint() {
		super();
	}

	/* Real Constructor */
	public F2mMontPoint(FF xb, FF yb, ECCurve ecb) {
		super(xb, yb, ecb);
	}

	/* Factory for points of this type */
	protected EccPoint newPoint(FF xb, FF yb, ECCurve ecb) {
		return new F2mMontPoint(xb, yb, ecb);
	}

	/* Scalar multiplication (Montgomery ladder) */
	public ECA multiply(BigInteger scalar) {
		if (scalar.signum() == -1) {
			throw new IllegalArgumentException(
				"scalar cannot be negative");
		}

		// x coordinate zero: return the point at infinity
		if (this.x.equals(this.x.halve())) {
			return invert();
		}

		int lLen = scalar.bitLength();
		if (lLen == 0) {
			return invert();
		}

		ProjMontPoint pb = new ProjMontPoint(this.x, this.x.sqrt());
		ProjMontPoint qb = pb.a();
		lLen--;
		while (--lLen >= 0) {
			if (scalar.testBit(lLen)) {
				pb = pb.a(qb);
				qb = qb.a();
			} else {
				qb = qb.a(pb);
				pb = pb.a();
			}
		}

		// qb at infinity: the result is the negated point
		if (ProjMontPoint.b(qb)
				.equals(ProjMontPoint.b(qb).halve())) {
			return new F2mMontPoint(this.x, this.x.add(this.y), this.curve);
		}

		// Recover the affine coordinates of the result
		FF a = this.x.multiply(ProjMontPoint.c(qb));
		FF b = (ProjMontPoint.c(pb).multiply(a)).inverse();
		FF t = ProjMontPoint.b(pb).multiply(b.multiply(a));
		FF yb = this.x.add(t);
		FF xb = ProjMontPoint.b(qb).multiply(yb).add(ProjMontPoint
				.c(qb).multiply(this.y)).multiply(b.multiply(ProjMontPoint
				.c(pb)))
				.add(t).multiply(yb).add(this.y);

		if (t.equals(t.halve())) {
			return invert();
		}

		return new F2mMontPoint(t, xb, this.curve);
	}

	/* Class Extension -- projective Montgomery class */
	private class ProjMontPoint implements Serializable {

		/**
		 * serialVersionUID for multi-vm support.
		 */
		
		private static final long serialVersionUID =
			-414710914625422492L;

		private final F2mMontPoint c;	// owning point
		private FF a;					// first projective coordinate
		private FF b;					// second projective coordinate

		/* Default constructor */
		public ProjMontPoint() {
			c = F2mMontPoint.this;
		}

		/* Constructor */
		public ProjMontPoint(FF projX, FF projY) {
			c = F2mMontPoint.this;
			this.a = projX;
			this.b = projY;
		}

		/* Addition Operation */
		public ProjMontPoint a(ProjMontPoint aec) {

			ProjMontPoint projPt = c.new ProjMontPoint();
			FF xCord = this.a.multiply(
					aec.b);
			FF yCord = this.b.multiply(
					aec.a);

			projPt.a = xCord.add(yCord);
			if (!projPt.a.equals(projPt.a.halve())) {
				projPt.b = projPt.a.negate();
				projPt.a = c.x
				.multiply(projPt.b).add(
						xCord.multiply(
								yCord));

			} else {
				projPt.b = projPt.a;
			}

			return projPt;
		}

		/* Duplication Operation */
		public ProjMontPoint a() {

			ProjMontPoint projPt = c.new ProjMontPoint();
			FF a = this.a.negate();
			FF b = this.b.negate();
			projPt.b = a.multiply(b);
			projPt.a = (a.negate()).add(
					c.curve.getCoefB()
							.multiply(b.negate()));
			return projPt;
		}

		/* Writer - Helper method to store object internal references */
		private void writeObject(ObjectOutputStream out)
				throws IOException {
			out.writeObject(this.a);
			out.writeObject(this.b);
		}

		/* Reader - Helper method to restore object internal refs. */
		private void readObject(ObjectInputStream in)
				throws IOException, ClassNotFoundException {
			this.a = (FF) in.readObject();
			this.b = (FF) in.readObject();
		}
		
		/* Helper method - first projective coordinate */
		static FF b(ProjMontPoint projP) {
			return projP.a;
		}

		/* Helper method - second projective coordinate */
		static FF c(ProjMontPoint projP) {
			return projP.b;
		}
	}
}
