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
		ProjMontPoint qb = pb.doublePoint();
		lLen--;
		while (--lLen >= 0) {
			if (scalar.testBit(lLen)) {
				pb = pb.add(qb);
				qb = qb.doublePoint();
			} else {
				qb = qb.add(pb);
				pb = pb.doublePoint();
			}
		}

		// qb at infinity: the result is the negated point
		if (ProjMontPoint.projX(qb)
				.equals(ProjMontPoint.projX(qb).halve())) {
			return new F2mMontPoint(this.x, this.x.add(this.y), this.curve);
		}

		// Recover the affine coordinates of the result
		FF a = this.x.multiply(ProjMontPoint.projZ(qb));
		FF b = (ProjMontPoint.projZ(pb).multiply(a)).inverse();
		FF t = ProjMontPoint.projX(pb).multiply(b.multiply(a));
		FF yb = this.x.add(t);
		FF xb = ProjMontPoint.projX(qb).multiply(yb).add(ProjMontPoint
				.projZ(qb).multiply(this.y)).multiply(b.multiply(ProjMontPoint
				.projZ(pb)))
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

		private final F2mMontPoint owner;	// owning point
		private FF projX;				// first projective coordinate
		private FF projZ;				// second projective coordinate

		/* Default constructor */
		public ProjMontPoint() {
			owner = F2mMontPoint.this;
		}

		/* Constructor */
		public ProjMontPoint(FF projX, FF projZ) {
			owner = F2mMontPoint.this;
			this.projX = projX;
			this.projZ = projZ;
		}

		/* Addition Operation */
		public ProjMontPoint add(ProjMontPoint aec) {

			ProjMontPoint projPt = owner.new ProjMontPoint();
			FF xCord = this.projX.multiply(
					aec.projZ);
			FF yCord = this.projZ.multiply(
					aec.projX);

			projPt.projX = xCord.add(yCord);
			if (!projPt.projX.equals(projPt.projX.halve())) {
				projPt.projZ = projPt.projX.negate();
				projPt.projX = owner.x
				.multiply(projPt.projZ).add(
						xCord.multiply(
								yCord));

			} else {
				projPt.projZ = projPt.projX;
			}

			return projPt;
		}

		/* Duplication Operation */
		public ProjMontPoint doublePoint() {

			ProjMontPoint projPt = owner.new ProjMontPoint();
			FF a = this.projX.negate();
			FF b = this.projZ.negate();
			projPt.projZ = a.multiply(b);
			projPt.projX = (a.negate()).add(
					owner.curve.getCoefB()
							.multiply(b.negate()));
			return projPt;
		}

		/* Writer - Helper method to store object internal references */
		private void writeObject(ObjectOutputStream out)
				throws IOException {
			out.writeObject(this.projX);
			out.writeObject(this.projZ);
		}

		/* Reader - Helper method to restore object internal refs. */
		private void readObject(ObjectInputStream in)
				throws IOException, ClassNotFoundException {
			this.projX = (FF) in.readObject();
			this.projZ = (FF) in.readObject();
		}
		
		/* Helper method - first projective coordinate */
		static FF projX(ProjMontPoint projP) {
			return projP.projX;
		}

		/* Helper method - second projective coordinate */
		static FF projZ(ProjMontPoint projP) {
			return projP.projZ;
		}
	}
}
