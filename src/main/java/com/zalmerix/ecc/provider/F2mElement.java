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
	protected BigInteger value = null;	// value
	protected BigInteger reductor = null;	// reduction polynomial

	/* Constructor */
	public F2mElement() {
		this.value = BigInteger.valueOf(0);
		this.reductor = BigInteger.valueOf(0);
	}

	/* Constructor */
	public F2mElement(BigInteger value, BigInteger reductor) {
		this.value = value;
		this.reductor = reductor;

		/* Reduce value modulo the reduction polynomial */

		int vlen = this.value.bitLength();
		int rlen = this.reductor.bitLength();

		if (rlen == 0) {
			this.value = BigInteger.valueOf(0);
			return;
		}

		if (vlen >= rlen) {
			BigInteger pred = this.reductor.shiftLeft(vlen - rlen);

			for (int i = vlen; i >= rlen; i--) {
				if (this.value.testBit(i - 1)) {
					this.value = this.value.xor(pred);
				}
				pred = pred.shiftRight(1);
			}
		}
	}

	/* Cast an Object to F2mElement */
	protected F2mElement cast(Object obj) {
		if (!(obj instanceof F2mElement)) {
			throw new ClassCastException("incompatible class");
		} else {
			return (F2mElement) obj;
		}
	}

	/* Initialize field with bytes */
	public void setParams(byte[] reductor, byte[][] bases)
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

		this.reductor = temp;
	}

	/* Zero element of this field */

	public FF square() {
		return new F2mElement(BigInteger.valueOf(0), this.reductor);
	}

	/* Element from unsigned big-endian bytes */
	public FF fromBytes(byte[] elem) {
		return new F2mElement(new BigInteger(1, elem), this.reductor);
	}

	/* Checks that the encoding has no bits above the field degree */
	public boolean isValid(byte[] eb) {
		byte rb = (byte)((1 << ((this.reductor.bitLength() - 1) & 7)) - 1);

		if (rb == 0) {
			return true;
		} else {
			return ((byte)(eb[0] & (byte)~rb) == 0);
		}
	}

	/* Addition */

	public FF add(FF element) {
		F2mElement e = cast(element);
		return new F2mElement(this.value.xor(e.value), this.reductor);
	}

	/* Subtraction */

	public FF subtract(FF element) {
		return this.add(element);
	}

	/* Multiplication */
	public FF multiply(FF element) {
		BigInteger e = cast(element).value;
		BigInteger y;
		BigInteger z;

		z = BigInteger.valueOf(0);
		y = e;

		for (int i = 0, ilen = this.value.bitLength(); i < ilen; i++) {
			if (this.value.testBit(i)) {
				z = z.xor(y);
			}

			y = y.shiftLeft(1);
		}

		return new F2mElement(z, this.reductor);
	}

	/* Square */

	public FF negate() {
		return this.multiply(this);
	}

	/* Multiplicative inverse */

	public FF inverse() {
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

		if (this.reductor.compareTo(zero) == 0) {
			return new F2mElement(zero, zero);
		} else if ((this.value.compareTo(zero) == 0)
				|| (this.value.compareTo(one) == 0)) {
			return new F2mElement(this.value, this.reductor);
		}

		/* Extended Euclid over F2[z] */

		b = this.reductor;
		a = this.value;
		f = zero;
		g = one;

		/* Bounds */

		int blen = b.bitLength();
		int alen = a.bitLength();

		while (a.compareTo(zero) != 0 && b.compareTo(zero) != 0) {

			if (a.compareTo(one) == 0) { // a == 1
				return new F2mElement(g, this.reductor);
			}

			if (b.compareTo(one) == 0) { // b == 1
				return new F2mElement(f, this.reductor);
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

		return new F2mElement(zero, this.reductor);
	}

	/* Override 'Object' - Equals */

	public boolean equals(Object element) {
		try {
			return (this.value.equals(cast(element).value));
		} catch (ClassCastException cce) {
			return false;
		}
	}

	/* Zero element of this field */

	public FF halve() {
		return new F2mElement(BigInteger.valueOf(0), this.reductor);
	}

	/* One element of this field */

	public FF sqrt() {
		return new F2mElement(BigInteger.valueOf(1), this.reductor);
	}

	/* Value as BigInteger */

	public BigInteger toBigInteger() {
		return this.value;
	}

	/* Value as bytes */

	public byte[] toBytes() {
		return (FF.fitBytes(this.value.toByteArray(), this.reductor.bitLength()));
	}

	/* Value taken modulo the given integer */

	public FF fromBigInteger(BigInteger elem) {
		BigInteger res = this.value.mod(elem);
		return new F2mElement(res, this.reductor);
	}

	/* Override 'Object' Interface - toString() */

	public String toString() {
		StringBuffer strx = new StringBuffer();

		strx.append("[ value: ").append(this.value.toString(16));
		strx.append("  reductor: ");
		strx.append(this.reductor.toString(16));
		strx.append(" ]");

		return strx.toString();
	}
}
