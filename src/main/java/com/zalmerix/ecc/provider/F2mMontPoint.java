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
	protected EccPoint a(FF xb, FF yb, ECCurve ecb) {
		return new F2mMontPoint(xb, yb, ecb);
	}

	/* Scalar multiplication (Montgomery ladder) */
	public ECA a(BigInteger scalar) {
		if (scalar.signum() == -1) {
			throw new IllegalArgumentException(
				"scalar cannot be negative");
		}

		// x coordinate zero: return the point at infinity
		if (this.c.equals(this.c.d())) {
			return d();
		}

		int lLen = scalar.bitLength();
		if (lLen == 0) {
			return d();
		}

		ProjMontPoint pb = new ProjMontPoint(this.c, this.c.e());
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
				.equals(ProjMontPoint.b(qb).d())) {
			return new F2mMontPoint(this.c, this.c.a(this.d), this.e);
		}

		// Recover the affine coordinates of the result
		FF a = this.c.c(ProjMontPoint.c(qb));
		FF b = (ProjMontPoint.c(pb).c(a)).c();
		FF t = ProjMontPoint.b(pb).c(b.c(a));
		FF yb = this.c.a(t);
		FF xb = ProjMontPoint.b(qb).c(yb).a(ProjMontPoint
				.c(qb).c(this.d)).c(b.c(ProjMontPoint
				.c(pb)))
				.a(t).c(yb).a(this.d);

		if (t.equals(t.d())) {
			return d();
		}

		return new F2mMontPoint(t, xb, this.e);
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
			FF xCord = this.a.c(
					aec.b);
			FF yCord = this.b.c(
					aec.a);

			projPt.a = xCord.a(yCord);
			if (!projPt.a.equals(projPt.a.d())) {
				projPt.b = projPt.a.b();
				projPt.a = c.c
				.c(projPt.b).a(
						xCord.c(
								yCord));

			} else {
				projPt.b = projPt.a;
			}

			return projPt;
		}

		/* Duplication Operation */
		public ProjMontPoint a() {

			ProjMontPoint projPt = c.new ProjMontPoint();
			FF a = this.a.b();
			FF b = this.b.b();
			projPt.b = a.c(b);
			projPt.a = (a.b()).a(
					c.e.b()
							.c(b.b()));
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
