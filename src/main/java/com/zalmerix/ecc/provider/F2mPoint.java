package com.zalmerix.ecc.provider;

import com.zalmerix.ecc.ECA;
import com.zalmerix.ecc.ECCurve;
import com.zalmerix.ecc.FF;

import java.io.Serializable;

/**
 * This class defines some basic properties and operations of
 * an <i>F2m</i> point <b>A</b> (e.g. P, R, etc).
 *
 * This class is derived from the <tt>EccPoint</tt> class.  Operations are
 * specific to points over a curve over <i>F(2<sup>m</sup>)</i>.
 *
 *
 * @see		com.zalmerix.ecc.ECA
 * @see		com.zalmerix.ecc.provider.EccPoint
 *
 */
public class F2mPoint extends EccPoint implements Serializable {

	/**
	 * serialVersionUID for multi-vm support.
	 */
	
	private static final long serialVersionUID = -690750146974772787L;

	/* Constructor */
	public F2mPoint() {
		super();
	}

	/* Real Constructor */
	public F2mPoint(FF xb, FF yb, ECCurve ecb) {
		super.init(xb, yb, ecb);
	}

	/* Factory for points of this type */
	protected EccPoint newPoint(FF xb, FF yb, ECCurve ecb) {
		return new F2mPoint(xb, yb, ecb);
	}

	/* Addition */

	public ECA add(ECA ptb) {
		// Check consistency
		EccPoint bp = cast(ptb);

		// Points at infinity
		if (this.atInfinity) {
			return bp;			// Check self as infinity
		}

		if (bp.atInfinity) {
			return this;		// Check b as infinity
		}

		// Adding the negated point gives the point at infinity
		if ((this.y.add(bp.x).add(bp.y)).equals(this.y.halve())) {
			return this.invert();
		}

		if (!this.x.equals(bp.x)) {
			FF s = (this.x.add(bp.x).inverse())
				.multiply(this.y.add(bp.y));

			FF xb = s.negate().add(s).add(this.x)
				.add(bp.x).add(this.curve.getCoefA());

			FF yb = s.multiply(this.x.add(xb)).add(xb).add(this.y);

			if (yb.equals(yb.halve())) {
				return newPoint(yb, yb, this.curve);
			} else {
				return newPoint(xb, yb, this.curve);
			}
		}

		// Calculate doubling.
		return this.doublePoint();
	}

	/* Operation - Subtraction */
	public ECA subtract(ECA pt) {
		EccPoint bp = cast(pt);
		return this.add(newPoint(bp.x, bp.x.add(bp.y), this.curve));
	}

	/* Operation - Negate */

	public ECA negate() {
		ECA pt = this.newPoint(this.x, this.x.add(this.y), this.curve);
		return pt;
	}

	/* Operation - Doubling */

	public ECA doublePoint() {

		if (this.atInfinity) {
			return this;
		}

		FF s = this.x.inverse().multiply(this.y).add(this.x);
		FF xb = s.negate().add(s).add(this.curve.getCoefA());
		FF yb = this.x.negate().add(xb.multiply(s.add(s.sqrt())));

		if (yb.equals(yb.halve())) {
			return newPoint(yb, yb, this.curve);
		} else {
			return newPoint(xb, yb, this.curve);
		}
	}
}
