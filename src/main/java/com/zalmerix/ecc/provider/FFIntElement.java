package com.zalmerix.ecc.provider;

import com.zalmerix.ecc.FF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;

/**
 * This class defines some basic properties and operations of
 * field elements that are stored as arrays of 32-bit words.
 *
 * This class partially implements the <tt>FF</tt> class and is designed to
 * be extended by concrete field element classes.
 *
 *
 * @see		com.zalmerix.ecc.FF
 *
 */
public abstract class FFIntElement extends FF implements Serializable {

	/**
	 * serialVersionUID for multi-vm support.
	 */
	
	private static final long serialVersionUID = 7826333886168063308L;

	protected int degree = 3;			// degree in bits
	protected int[] words = null;		// value words, least significant first
	protected int[] altWords = null;		// secondary word array

	// Constructor
	protected FFIntElement() {
	}

	// Constructor
	protected FFIntElement(int degree, byte[] value) {
		this.degree = degree;
		this.words = this.toWords(value);
	}

	// Constructor
	protected FFIntElement(int degree, int[] value) {
		this.degree = degree;
		int numWords = (degree + 31) / 32;
		this.words = new int[numWords];

		if (value.length > numWords) {
			throw new IllegalArgumentException();
		}

		System.arraycopy(value, 0, this.words, 0, value.length);
	}

	// Copy of the secondary word array
	protected int[] h() {
		int[] copy = new int[altWords.length];
		System.arraycopy(altWords, 0, copy, 0, copy.length);
		return copy;
	}

	// Copy of the value words
	protected int[] i() {
		int[] copy = new int[words.length];
		System.arraycopy(words, 0, copy, 0, copy.length);
		return copy;
	}

	// Helper method - converts a big-endian byte array to an int array
	protected int[] toWords(byte[] value) {

		// Integer array 'x' represents value
		int[] x;

		// Skip leading 0 bytes.
		int pos = 0;

		while ((pos < value.length) && (value[pos] == 0)) {
			pos++;
		}

		// Number of words needed for the significant bytes.  x[0] holds the
		// least significant word.
		int len = (value.length - pos + (4 - 1)) / 4;

		// Allocate enough words for the value or for the degree, whichever
		// is larger.
		if (len > ((this.degree + 31) / 32)) {
			x = new int[len];
		} else {
			x = new int[(this.degree + 31) / 32];
		}

		// Copy whole 4-byte groups from the end of the array.
		int index = 0;
		int hold = value.length;
		while ((hold >= 4) && (index < x.length)) {
			x[index++] = (int)((value[--hold] & 0xFF) ^
					((value[--hold] & 0xFF) << 8) ^
					((value[--hold] & 0xFF) << 16) ^
					((value[--hold] & 0xFF) << 24));
		}

		// Remaining 1 to 3 leading bytes
		if (index < x.length) {
			switch (hold) {
				case 3:
					x[index++] =
						(int)((value[--hold] & 0xFF) ^
						((value[--hold] & 0xFF) << 8) ^
						((value[--hold] & 0xFF) << 16));
					break;

				case 2:
					x[index++] =
						(int)((value[--hold] & 0xFF) ^
						((value[--hold] & 0xFF) << 8));
					break;

				case 1:
					x[index++] = (int)(value[--hold] & 0xFF);
					break;
			}
		}

		// x now contains the integer equivalent of value.
		return x;
	}

	/* Value as bytes */
	public byte[] toBytes() {

		byte[] value = new byte[this.words.length * 4];
		int index = value.length - 1;

		// Loop through the valued words
		for (int i = 0; i < this.words.length; i++) {

			// Loop through each word and divide it into bytes.
			int word = this.words[i];

			value[index--] = (byte)word;
			value[index--] = (byte)(word >>> 8);
			value[index--] = (byte)(word >>> 16);
			value[index--] = (byte)(word >>> 24);
		}

		return FF.fitBytes(value, this.degree);
	}

	/* Override 'Object' Interface - toString() */

	public String toString() {
		StringBuffer strx = new StringBuffer();
		BigInteger value = new BigInteger(1, toBytes());

		strx.append("[ value: ").append(value.toString(16)).append(" ]");

		return strx.toString();
	}

	/* Helper free the object internal references for serialization */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(new Integer(this.degree));
		out.writeObject(this.words);
		out.writeObject(this.altWords);
	}

	/* Helper restore the object internal references after serialization */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		this.degree = ((Integer) in.readObject()).intValue();
		this.words = (int[]) ((int[]) in.readObject());
		this.altWords = (int[]) ((int[]) in.readObject());
	}
}
