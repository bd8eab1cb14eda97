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
		super.b(xb, yb, ecb);
	}

	/* Factory for points of this type */
	protected EccPoint a(FF xb, FF yb, ECCurve ecb) {
		return new F2mPoint(xb, yb, ecb);
	}

	/* Addition */

	public ECA a(ECA ptb) {
		// Check consistency
		EccPoint bp = a((Object) ptb);

		// Points at infinity
		if (this.f) {
			return bp;			// Check self as infinity
		}

		if (bp.f) {
			return this;		// Check b as infinity
		}

		// Adding the negated point gives the point at infinity
		if ((this.d.a(bp.c).a(bp.d)).equals(this.d.d())) {
			return this.d();
		}

		if (!this.c.equals(bp.c)) {
			FF s = (this.c.a(bp.c).c())
				.c(this.d.a(bp.d));

			FF xb = s.b().a(s).a(this.c)
				.a(bp.c).a(this.e.a());

			FF yb = s.c(this.c.a(xb)).a(xb).a(this.d);

			if (yb.equals(yb.d())) {
				return a(yb, yb, this.e);
			} else {
				return a(xb, yb, this.e);
			}
		}

		// Calculate doubling.
		return this.c();
	}

	/* Operation - Subtraction */
	public ECA b(ECA pt) {
		EccPoint bp = a((Object) pt);
		return this.a(a(bp.c, bp.c.a(bp.d), this.e));
	}

	/* Operation - Negate */

	public ECA b() {
		ECA pt = this.a(this.c, this.c.a(this.d), this.e);
		return pt;
	}

	/* Operation - Doubling */

	public ECA c() {

		if (this.f) {
			return this;
		}

		FF s = this.c.c().c(this.d).a(this.c);
		FF xb = s.b().a(s).a(this.e.a());
		FF yb = this.c.b().a(xb.c(s.a(s.e())));

		if (yb.equals(yb.e())) {
			return a(yb, yb, this.e);
		} else {
			return a(xb, yb, this.e);
		}
	}
}
