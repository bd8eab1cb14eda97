package com.zalmerix.ecc.provider;

import com.zalmerix.ecc.FF;
import com.zalmerix.ecc.UnsupportedFFException;

import java.math.BigInteger;

/**
 * This class defines some basic properties and operations of
 * elements in <i>F2m</i>.  An element is a polynomial over F2 held in a
 * <tt>BigInteger</tt> and reduced by the field's reduction polynomial.
 *
 *
 * @see		com.zalmerix.ecc.FF
 *
 */
public class F2mElement extends FF {

	/* Data members */
	protected BigInteger a = null;	// value
	protected BigInteger b = null;	// reduction polynomial

	/* Constructor */
	public F2mElement() {
		this.a = BigInteger.valueOf(0);
		this.b = BigInteger.valueOf(0);
	}

	/* Constructor */
	public F2mElement(BigInteger value, BigInteger reductor) {
		this.a = value;
		this.b = reductor;

		/* Reduce value modulo the reduction polynomial */

		int vlen = this.a.bitLength();
		int rlen = this.b.bitLength();

		if (rlen == 0) {
			this.a = BigInteger.valueOf(0);
			return;
		}

		if (vlen >= rlen) {
			BigInteger pred = this.b.shiftLeft(vlen - rlen);

			for (int i = vlen; i >= rlen; i--) {
				if (this.a.testBit(i - 1)) {
					this.a = this.a.xor(pred);
				}
				pred = pred.shiftRight(1);
			}
		}
	}

	/* Cast an Object to F2mElement */
	protected F2mElement a(Object obj) {
		if (!(obj instanceof F2mElement)) {
			throw new ClassCastException("incompatible class");
		} else {
			return (F2mElement) obj;
		}
	}

	/* Initialize field with bytes */
	public void a(byte[] reductor, byte[][] bases)
			throws UnsupportedFFException {

		BigInteger[] r = null;
		BigInteger totalLen = null;

		if (reductor == null) {
			throw new NullPointerException("size cannot be null.");
		}

		totalLen = new BigInteger(1, reductor);

		if (bases != null) {
			r = new BigInteger[bases.length];
			for (int i = 0; i < bases.length; i++) {
				r[i] = new BigInteger(1, bases[i]);
			}
		}

		/*	No basis exponents given */
		if (r == null) {
			throw new UnsupportedFFException(
				"Gaussian basis not supported.");
		}

		/*	Reduction polynomial: z^totalLen + z^r[0] + ... + z^r[n] + 1 */

		BigInteger temp = BigInteger.valueOf(1);
		temp = temp.shiftLeft(totalLen.intValue());
		temp = temp.setBit(0);

		for (int j = 0; j < r.length; j++) {
			temp = temp.setBit(r[j].intValue());
		}

		this.b = temp;
	}

	/* Zero element of this field */

	public FF a() {
		return new F2mElement(BigInteger.valueOf(0), this.b);
	}

	/* Element from unsigned big-endian bytes */
	public FF a(byte[] elem) {
		return new F2mElement(new BigInteger(1, elem), this.b);
	}

	/* Checks that the encoding has no bits above the field degree */
	public boolean b(byte[] eb) {
		byte rb = (byte)((1 << ((this.b.bitLength() - 1) & 7)) - 1);

		if (rb == 0) {
			return true;
		} else {
			return ((byte)(eb[0] & (byte)~rb) == 0);
		}
	}

	/* Addition */

	public FF a(FF element) {
		F2mElement e = a((Object) element);
		return new F2mElement(this.a.xor(e.a), this.b);
	}

	/* Subtraction */

	public FF b(FF element) {
		return this.a(element);
	}

	/* Multiplication */
	public FF c(FF element) {
		BigInteger e = a((Object) element).a;
		BigInteger y;
		BigInteger z;

		z = BigInteger.valueOf(0);
		y = e;

		for (int i = 0, ilen = this.a.bitLength(); i < ilen; i++) {
			if (this.a.testBit(i)) {
				z = z.xor(y);
			}

			y = y.shiftLeft(1);
		}

		return new F2mElement(z, this.b);
	}

	/* Square */

	public FF b() {
		return this.c(this);
	}

	/* Multiplicative inverse */

	public FF c() {
		BigInteger zero = BigInteger.valueOf(0);
		BigInteger one = BigInteger.valueOf(1);
		BigInteger b;
		BigInteger a;
		BigInteger f;
		BigInteger g;

		/* *
		 * Check corner cases.
		 *
		 * (a): if reductor has a 0 then return 0
		 *
		 * (b): if a value has a 0 then return itself -- 0
		 *
		 * (c): if a value has a 1 then return itself -- 1
		 */

		if (this.b.compareTo(zero) == 0) {
			return new F2mElement(zero, zero);
		} else if ((this.a.compareTo(zero) == 0)
				|| (this.a.compareTo(one) == 0)) {
			return new F2mElement(this.a, this.b);
		}

		/* Extended Euclid over F2[z] */

		b = this.b;
		a = this.a;
		f = zero;
		g = one;

		/* Bounds */

		int blen = b.bitLength();
		int alen = a.bitLength();

		while (a.compareTo(zero) != 0 && b.compareTo(zero) != 0) {

			if (a.compareTo(one) == 0) { // a == 1
				return new F2mElement(g, this.b);
			}

			if (b.compareTo(one) == 0) { // b == 1
				return new F2mElement(f, this.b);
			}

			if (blen >= alen) { // b size >= a size
				b = b.xor(a.shiftLeft(blen - alen));
				f = f.xor(g.shiftLeft(blen - alen));
				blen = b.bitLength();
			} else {
				a = a.xor(b.shiftLeft(alen - blen));
				g = g.xor(f.shiftLeft(alen - blen));
				alen = a.bitLength();
			}
		}

		return new F2mElement(zero, this.b);
	}

	/* Override 'Object' - Equals */

	public boolean equals(Object element) {
		try {
			return (this.a.equals(a(element).a));
		} catch (ClassCastException cce) {
			return false;
		}
	}

	/* Zero element of this field */

	public FF d() {
		return new F2mElement(BigInteger.valueOf(0), this.b);
	}

	/* One element of this field */

	public FF e() {
		return new F2mElement(BigInteger.valueOf(1), this.b);
	}

	/* Value as BigInteger */

	public BigInteger g() {
		return this.a;
	}

	/* Value as bytes */

	public byte[] f() {
		return (FF.a(this.a.toByteArray(), this.b.bitLength()));
	}

	/* Value taken modulo the given integer */

	public FF a(BigInteger elem) {
		BigInteger res = this.a.mod(elem);
		return new F2mElement(res, this.b);
	}

	/* Override 'Object' Interface - toString() */

	public String toString() {
		StringBuffer strx = new StringBuffer();

		strx.append("[ value: ").append(this.a.toString(16));
		strx.append("  reductor: ");
		strx.append(this.b.toString(16));
		strx.append(" ]");

		return strx.toString();
	}
}
