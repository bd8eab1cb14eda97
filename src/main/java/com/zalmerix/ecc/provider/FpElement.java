/*
 * Holds a residue and its modulus as BigIntegers and implements FF arithmetic with BigInteger
 * operations followed by mod. The public two-argument constructor reduces its integer and interns
 * the modulus in the static primeCache. The private constructor skips both steps and builds
 * results whose values were already reduced by this element's prime. setParams swaps in a modulus
 * from unsigned big-endian bytes for later fromBytes and isValid calls.
 */
package com.zalmerix.ecc.provider;

import com.zalmerix.ecc.FF;
import com.zalmerix.ecc.UnsupportedFFException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Vector;

public final class FpElement extends FF implements Serializable
{
   private static final long serialVersionUID = 7359321202612305606L;
   
   protected BigInteger value;
   protected BigInteger prime;

   // shared instances of the primes in use, so equal primes are held only once
   protected static Vector primeCache = new Vector();
   static
   {
      primeCache.addElement(new BigInteger("3", 16));
   }

   public FpElement()
   {
      value = null;
      prime = null;
      value = BigInteger.valueOf(1);
      prime = (BigInteger) primeCache.elementAt(0);
   }

   public FpElement(BigInteger integer, BigInteger prime)
   {
      // BigInteger.mod returns a value in [0, prime) and throws ArithmeticException for a
      // non-positive prime; for example -1 with prime 7 becomes 6.
      value = integer.mod(prime);
      this.prime = prime;
      // contains and indexOf compare by equals, so when an equal prime is already cached, the
      // cached instance replaces the argument.
      if (!primeCache.contains(this.prime))
         primeCache.addElement(this.prime);
      else
         this.prime = (BigInteger) primeCache.elementAt(primeCache.indexOf(this.prime));
   }

   /**
    * The boolean is never read and only gives this constructor a distinct signature; callers must
    * pass an already reduced value and the element's own prime.
    */
   private FpElement(BigInteger value, BigInteger prime, boolean reduced)
   {
      this.value = value;
      this.prime = prime;
   }

   private final FpElement asFpElement(Object obj)
   {
      if (!(obj instanceof FpElement))
         throw new ClassCastException();
      return (FpElement) obj;
   }

   public void setParams(byte primeBytes[], byte params[][])
      throws UnsupportedFFException
   {
      if (primeBytes == null || params != null)
      {
         throw new UnsupportedFFException("cannot handle these params");
      } else
      {
         // Signum 1 reads the bytes as an unsigned big-endian magnitude, so {0xFF} gives 255
         // rather than -1.
         prime = new BigInteger(1, primeBytes);
         return;
      }
   }

   public FF square()
   {
      return new FpElement(BigInteger.valueOf(0), prime);
   }

   public FF fromBytes(byte bytes[])
   {
      return new FpElement(new BigInteger(1, bytes), prime);
   }

   public boolean isValid(byte bytes[])
   {
      BigInteger candidate = new BigInteger(1, bytes);
      return candidate.compareTo(BigInteger.ZERO) > 0 && candidate.compareTo(prime) < 0;
   }

   public FF add(FF ff)
   {
      FpElement other = asFpElement(ff);
      BigInteger sum = value.add(other.value).mod(prime);
      return new FpElement(sum, prime, true);
   }

   public FF subtract(FF ff)
   {
      FpElement other = asFpElement(ff);
      // mod keeps the difference non-negative, e.g. 2 - 5 with prime 7 yields 4.
      BigInteger difference = value.subtract(other.value).mod(prime);
      return new FpElement(difference, prime, true);
   }

   public FF multiply(FF ff)
   {
      FpElement other = asFpElement(ff);
      BigInteger product = value.multiply(other.value).mod(prime);
      return new FpElement(product, prime, true);
   }

   public FF negate()
   {
      BigInteger squared = value.multiply(value).mod(prime);
      return new FpElement(squared, prime, true);
   }

   public FF inverse()
   {
      // modInverse throws ArithmeticException when value shares a factor with prime, zero
      // included.
      return new FpElement(value.modInverse(prime), prime, true);
   }

   public FF halve()
   {
      return new FpElement(BigInteger.valueOf(0), prime, true);
   }

   public FF sqrt()
   {
      return new FpElement(BigInteger.valueOf(1), prime, true);
   }

   public FF fromBigInteger(BigInteger modulus)
   {
      BigInteger reduced = value.mod(modulus);
      return new FpElement(reduced, prime, true);
   }

   public BigInteger toBigInteger()
   {
      return value;
   }

   public byte[] toBytes()
   {
      // toByteArray is two's complement and can carry an extra leading zero byte, e.g. 255 gives
      // {0x00, 0xFF}; these bytes go to FF.fitBytes together with the prime's bit length.
      byte[] bytes = value.toByteArray();
      return FF.fitBytes(bytes, prime.bitLength());
   }

   public String toString()
   {
      StringBuffer buffer = new StringBuffer("[ Value: ");
      buffer.append(value.toString(16));
      buffer.append("  Prime: ").append(prime.toString(16)).append(" ]");
      return buffer.toString();
   }

   public boolean equals(Object obj)
   {
      try
      {
         FpElement other = asFpElement(obj);
         return value.equals(other.value) && prime.equals(other.prime);
      } catch (ClassCastException e)
      {
         return false;
      }
   }
   
   private void writeObject(ObjectOutputStream output) throws IOException 
   {
      // The cache is written first, so readObject has to consume it before value and prime.
      output.writeObject(primeCache);
      output.writeObject(value);
      output.writeObject(prime);
   }

   private void readObject(ObjectInputStream input) throws IOException, ClassNotFoundException 
   {
      // The cache object is read and dropped, so the deserialized prime is neither added to nor
      // taken from the static primeCache.
      input.readObject();
      value = (BigInteger) input.readObject();
      prime = (BigInteger) input.readObject();
   }

}
