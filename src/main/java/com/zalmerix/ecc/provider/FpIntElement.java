/*
 * Implements prime-field arithmetic on arrays of 32-bit words stored least significant first,
 * reading each int as unsigned by masking with 0xffffffffL. setParams must run first: it records
 * the prime's bit length in degree, its n words in altWords, and barrettConstant, a value
 * congruent to 2^(32(n+1)) modulo the prime. fromBytes reduces input into an element, and every
 * arithmetic result is built by the four-argument constructor, so results carry those same arrays.
 * add and subtract correct by one prime, multiply folds high words down with barrettConstant,
 * barrettReduce finishes by estimating quotients from the top words, and inverse runs a binary
 * extended Euclid.
 */
package com.zalmerix.ecc.provider;

import com.zalmerix.ecc.FF;
import com.zalmerix.ecc.UnsupportedFFException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;

public final class FpIntElement extends FFIntElement implements Serializable
{
   private static final long serialVersionUID = 239545844259644759L;
   /**
    * Set in setParams to ((2^(32(n+1)) - 1) mod p) + 1 for an n-word prime p, which is congruent
    * to 2^(32(n+1)). Because of that, a word w at index i can be cleared and w times this constant
    * added at index i - n - 1 without changing the residue.
    */
   private int barrettConstant[];

   /**
    * Leaves barrettConstant null, so setParams has to run before fromBytes, multiply or any
    * reduction.
    */
   public FpIntElement()
   {
      barrettConstant = null;
   }

   /**
    * altWords and barrettConstant are stored by reference, so all elements built from one
    * setParams share the same arrays; no method here writes to them.
    */
   public FpIntElement(int degree, int words[], int altWords[], int barrettConstant[])
   {
      super(degree, words);
      this.altWords = altWords;
      this.barrettConstant = barrettConstant;
   }

   protected FpIntElement asFpIntElement(Object object)
   {
      if (!(object instanceof FpIntElement))
      {
         throw new ClassCastException("incompatible class");
      } else
      {
         return (FpIntElement) object;
      }
   }

   /**
    * Skips leading zero bytes and counts bits from the first nonzero one; e.g. {0x00, 0x05} gives
    * 3 and {0x01, 0x00} gives 8 + 1 = 9, while an empty or all-zero array gives 0.
    */
   private static int bitLength(byte bytes[])
   {
      if (bytes == null)
      {
         throw new IllegalArgumentException("array is null");
      }
      int i;
      for (i = 0; i < bytes.length && bytes[i] == 0; i++)
      {
      }
      if (i == bytes.length)
         return 0;
      int j = (bytes.length - i - 1) * 8;
      int k = 7;
      do
      {
         if ((bytes[i] >>> k & 1) == 1)
            return j += k + 1;
      } while (--k >= 0);
      return j;
   }

   public void setParams(byte prime[], byte params[][])
      throws UnsupportedFFException
   {
      if (prime == null)
         throw new UnsupportedFFException("prime cannot be null.");
      if (params != null)
         throw new UnsupportedFFException("param must be null.");
      this.degree = bitLength(prime);
      altWords = toWords(prime);
      // allOnes is 2^(32(n+1)) - 1, one word wider than the prime; barrettReduce reads at most n +
      // 1 input words, and adding 1 after reducing gives the constant congruent to 2^(32(n+1)).
      int allOnes[] = new int[altWords.length + 1];
      for (int j = 0; j < allOnes.length; j++)
         allOnes[j] = -1;

      int constant[] = barrettReduce(allOnes);
      addInto(new int[] {
         1
      }, constant, constant);
      barrettConstant = constant;
   }

   public FF square()
   {
      return halve();
   }

   public FF fromBytes(byte bytes[])
   {
      int value[] = toWords(bytes);
      // reduceModPrime writes the reduced value into the low n words of the array in place, and
      // the copy below keeps just those n words when the input was longer.
      reduceModPrime(value);
      if (value.length > altWords.length)
      {
         int truncated[] = new int[altWords.length];
         System.arraycopy(value, 0, truncated, 0, truncated.length);
         value = truncated;
      }
      return new FpIntElement(degree, value, altWords, barrettConstant);
   }

   public boolean isValid(byte bytes[])
   {
      BigInteger candidate = new BigInteger(1, bytes);
      // intsToBytes turns the least-significant-first prime words into big-endian bytes, so both
      // sides compare as unsigned integers; only 1 through p - 1 pass.
      BigInteger primeValue = new BigInteger(1, intsToBytes(altWords));
      return candidate.compareTo(BigInteger.ZERO) > 0 && candidate.compareTo(primeValue) < 0;
   }

   public FF add(FF ff)
   {
      int x[] = words;
      int y[] = asFpIntElement(ff).words;
      if (x.length < y.length)
      {
         int tmp[] = x;
         x = y;
         y = tmp;
      }
      // One extra word catches the final carry, and the test below treats sum as an n-word value
      // plus that carry.
      int sum[] = new int[x.length + 1];
      long carry = 0L;
      int i;
      for (i = 0; i < y.length; i++)
      {
         long s = (x[i] & 0xffffffffL) + (y[i] & 0xffffffffL) + carry;
         sum[i] = (int) s;
         carry = s >>> 32;
      }

      for (; i < x.length; i++)
      {
         long s = (x[i] & 0xffffffffL) + carry;
         sum[i] = (int) s;
         carry = s >>> 32;
      }

      int j;
      // Scans down from the top word for the first position where sum and the prime differ; j < 0
      // means sum equals the prime exactly.
      for (j = altWords.length - 1; j >= 0 && (sum[j] & 0xffffffffL) == (altWords[j] & 0xffffffffL); j--)
      {
      }
      // subtract the prime once when the sum reached or passed it
      if (carry != 0L || j < 0 || (sum[j] & 0xffffffffL) > (altWords[j] & 0xffffffffL))
      {
         // For example, with a one-word prime 7, 5 + 4 = 9 is at least 7, so 7 is subtracted to
         // give 2; the signed shift carries a borrow as -1 into the next word.
         carry = 0L;
         for (int k = 0; k < altWords.length; k++)
         {
            long diff = (sum[k] & 0xffffffffL) - (altWords[k] & 0xffffffffL) + carry;
            sum[k] = (int) diff;
            carry = diff >> 32;
         }

      }
      // The result is cut to n words; when the sum had carried out, the borrow from subtracting
      // the prime cancels that carry.
      x = new int[altWords.length];
      System.arraycopy(sum, 0, x, 0, altWords.length);
      return new FpIntElement(degree, x, altWords, barrettConstant);
   }

   public FF subtract(FF ff)
   {
      int result[] = new int[altWords.length];
      int other[] = asFpIntElement(ff).words;
      int i;
      // Compares from the top word and indexes other with this element's length, so both must have
      // the same word count; equal values give zero at once.
      for (i = words.length - 1; i >= 0 && words[i] == other[i]; i--)
      {
      }
      if (i < 0)
      {
         return new FpIntElement(degree, result, altWords, barrettConstant);
      }
      int larger[];
      int smaller[];
      if ((words[i] & 0xffffffffL) < (other[i] & 0xffffffffL))
      {
         larger = other;
         smaller = words;
         // i = -1 marks a negative difference for the correction below; e.g. with prime 7, 2 - 5
         // first yields 5 - 2 = 3 and then 7 - 3 = 4.
         i = -1;
      } else
      {
         larger = words;
         smaller = other;
      }
      long borrow = 0L;
      for (int j = 0; j < larger.length; j++)
      {
         long diff = (larger[j] & 0xffffffffL) - (smaller[j] & 0xffffffffL) - borrow;
         result[j] = (int) diff;
         // A negative 64-bit difference has nonzero high bits, which is read as a borrow of one.
         borrow = (diff & 0xffffffff00000000L) == 0L ? 0 : 1;
      }

      // a negative difference is mapped back by taking prime minus its magnitude
      if (i < 0)
      {
         borrow = 0L;
         for (int k = 0; k < altWords.length; k++)
         {
            long diff = (altWords[k] & 0xffffffffL) - (result[k] & 0xffffffffL) - borrow;
            result[k] = (int) diff;
            borrow = (diff & 0xffffffff00000000L) == 0L ? 0 : 1;
         }
      }

      return new FpIntElement(degree, result, altWords, barrettConstant);
   }

   /**
    * Writes count + 1 words to dst starting at dstOffset: count product words and then the final
    * carry word.
    */
   private static void scalarMultiplyInto(int factor, int src[], int srcOffset, int count, int dst[], int dstOffset)
   {
      long carry = 0L;
      long multiplier = factor & 0xffffffffL;
      int n;
      for (n = 0; n < count; n++)
      {
         long product = multiplier * (src[srcOffset + n] & 0xffffffffL) + carry;
         dst[dstOffset + n] = (int) product;
         carry = product >>> 32;
      }

      dst[dstOffset + n] = (int) carry;
   }

   /**
    * Works like scalarMultiplyInto from index 0, but caps count at src.length; dst needs count + 1
    * words.
    */
   private static void scalarMultiplyPrefix(int factor, int src[], int count, int dst[])
   {
      long carry = 0L;
      long multiplier = factor & 0xffffffffL;
      int k;
      if (count > src.length)
         count = src.length;
      for (k = 0; k < count; k++)
      {
         long product = multiplier * (src[k] & 0xffffffffL) + carry;
         dst[k] = (int) product;
         carry = product >>> 32;
      }

      dst[k] = (int) carry;
   }

   // stores |x - y| in dst and returns true when y was the larger one
   private static boolean subtractInto(int x[], int y[], int dst[])
   {
      // x and y are expected to have equal length, since y is indexed with x's positions and the
      // loop below runs over larger.length for both.
      int i;
      for (i = x.length - 1; i >= 0 && x[i] == y[i]; i--)
      {
      }
      if (i < 0)
      {
         for (int j = 0; j < dst.length;)
         {
            dst[j++] = 0;
         }
         return false;
      }
      int larger[];
      int smaller[];
      if ((x[i] & 0xffffffffL) < (y[i] & 0xffffffffL))
      {
         larger = y;
         smaller = x;
         i = -1;
      } else
      {
         larger = x;
         smaller = y;
      }
      long carry = 0L;
      for (int k = 0; k < larger.length; k++)
      {
         long diff = (larger[k] & 0xffffffffL) - (smaller[k] & 0xffffffffL) + carry;
         dst[k] = (int) diff;
         // The signed shift turns a negative difference into a carry of -1, which takes the borrow
         // from the next word.
         carry = diff >> 32;
      }

      return i < 0;
   }

   /**
    * dst may alias either operand; the method throws when dst is shorter than the longer operand
    * and reports a carry out only when dst has exactly that length, returning false otherwise.
    */
   private static boolean addInto(int x[], int y[], int dst[])
   {
      int longer[];
      int shorter[];
      if (x.length < y.length)
      {
         longer = y;
         shorter = x;
      } else
      {
         longer = x;
         shorter = y;
      }
      boolean sameLength = false;
      long carry = 0L;
      long spare = 0L;
      if (dst.length < longer.length)
      {
         throw new IllegalArgumentException();
      }
      if (dst.length == longer.length)
      {
         sameLength = true;
      }
      int i;
      for (i = 0; i < shorter.length; i++)
      {
         long sum = (longer[i] & 0xffffffffL) + (shorter[i] & 0xffffffffL) + carry;
         dst[i] = (int) sum;
         carry = sum >>> 32;
      }

      for (; i < longer.length; i++)
      {
         long sum = (longer[i] & 0xffffffffL) + carry;
         if (i < dst.length)
         {
            dst[i] = (int) sum;
         }
         carry = sum >>> 32;
      }

      if (sameLength)
         return carry != 0L;
      else
         return false;
   }

   /**
    * Adds count words of x and y at their offsets into dst and returns whether a carry left the
    * top word; dst may alias x, as the folding callers rely on.
    */
   private static boolean addRange(int x[], int xOffset, int y[], int yOffset, int count, int dst[], int dstOffset)
   {
      long carry = 0L;
      long spare = 0L;
      for (int n = 0; n < count; n++)
      {
         long sum = (x[xOffset + n] & 0xffffffffL) + (y[yOffset + n] & 0xffffffffL) + carry;
         dst[dstOffset + n] = (int) sum;
         carry = sum >>> 32;
      }

      return carry != 0L;
   }

   /**
    * Reduces value in place below the prime, leaving the result in its low n words.
    */
   private void reduceModPrime(int value[])
   {
      int i;
      for (i = value.length - 1; i >= 0 && value[i] == 0; i--)
      {
      }
      if (i == -1)
         return;
      // With its top nonzero word below index n - 1, the value has fewer words than the prime and
      // is already smaller.
      if (i < altWords.length - 1)
         return;
      // Same word count as the prime: compares word by word from the top, returns when smaller,
      // and zeroes the array when equal.
      if (i == altWords.length - 1)
      {
         int k = altWords.length - 1;
         for (; k >= 0 && value[i] == altWords[k]; k--)
         {
            i--;
         }

         if (i == -1)
         {
            for (int l = 0; l < value.length;)
            {
               value[l++] = 0;
            }

            return;
         }
         if ((value[i] & 0xffffffffL) < (altWords[k] & 0xffffffffL))
         {
            return;
         }
      }
      // fold the words above the prime's length back in using the precomputed constant
      int buffer[] = new int[altWords.length + 1];
      // Each word w above index n is cleared and w times barrettConstant, n + 1 words, is added at
      // i - n - 1, since w·2^(32i) is congruent to w·C·2^(32(i-n-1)). A carry out of that window
      // is worth 2^(32i) again, so the constant, padded to n + 1 words, is added until no carry
      // remains.
      for (; i > altWords.length; i--)
      {
         scalarMultiplyPrefix(value[i], barrettConstant, barrettConstant.length, buffer);
         value[i] = 0;
         boolean overflow = addRange(value, i - buffer.length, buffer, 0, buffer.length, value, i - buffer.length);
         if (overflow)
         {
            int constant[] = barrettConstant;
            if (barrettConstant.length != altWords.length + 1)
            {
               constant = new int[altWords.length + 1];
               System.arraycopy(barrettConstant, 0, constant, 0, barrettConstant.length);
            }
            for (; overflow; overflow = addRange(value, i - buffer.length, constant, 0, constant.length, value, i - buffer.length))
            {
            }
         }
      }

      // Copies at most n + 1 low words, the most barrettReduce reads.
      if (value.length < buffer.length)
         System.arraycopy(value, 0, buffer, 0, value.length);
      else
         System.arraycopy(value, 0, buffer, 0, buffer.length);
      int reduced[] = barrettReduce(buffer);
      System.arraycopy(reduced, 0, value, 0, reduced.length);
   }

   // reduces a value of at most one word beyond the prime's length by subtracting estimated multiples of the prime
   private int[] barrettReduce(int input[])
   {
      // The two spare words let remainder hold the input's extra top word and let product hold a
      // quotient of up to two words times the prime.
      int remainder[] = new int[altWords.length + 2];
      int product[] = new int[altWords.length + 2];
      System.arraycopy(input, 0, remainder, 0, altWords.length);
      if (input.length > altWords.length)
         remainder[altWords.length] = input[altWords.length];
      // Dividing by the top prime word plus one underestimates the quotient, so the loop repeats
      // until the remainder is below the prime. Example with prime {7} and input {20}: the divisor
      // is 8, the quotient 2, the remainder 20 - 14 = 6, and 6 < 7 ends the loop with {6}.
      long divisor = (altWords[altWords.length - 1] & 0xffffffffL) + 1L;
      long low = remainder[altWords.length - 1] & 0xffffffffL;
      int i = altWords.length - 1;
      // Without an extra top word, the value is compared with the prime, and the loop is skipped
      // (i = -1) when it is already smaller.
      if (remainder[altWords.length] == 0)
      {
         for (i = altWords.length - 1; i >= 0 && remainder[i] == altWords[i]; i--)
         {
         }
         if (i >= 0 && (remainder[i] & 0xffffffffL) < (altWords[i] & 0xffffffffL))
         {
            i = -1;
         }
      }
      // While the extra top word is nonzero, the loop keeps going whatever i holds.
      for (; i >= 0; i = remainder[altWords.length] != 0 ? altWords.length - 1 : i)
      {
         // Joins the extra top word and the word below it into one unsigned 64-bit numerator for
         // the estimate.
         long top = low ^ (remainder[altWords.length] & 0xffffffffL) << 32;
         // A set top bit makes the long negative, so it is halved unsigned, divided and doubled,
         // which can only lower the estimate.
         long quotient = top >= 0L ? top / divisor : (top >>> 1) / divisor << 1;
         if (quotient == 0L)
         {
            // A zero estimate is raised to one, so each pass removes at least one prime.
            quotient = 1L;
         }
         // A quotient of 2^32 or more is split: its high word times the prime is shifted up one
         // word and added to its low word times the prime.
         if (quotient >>> 32 != 0L)
         {
            int high[] = new int[altWords.length + 2];
            scalarMultiplyPrefix((int) (quotient >>> 32), altWords, altWords.length, high);
            for (int k = high.length - 1; k > 0; k--)
            {
               high[k] = high[k - 1];
            }

            high[0] = 0;
            scalarMultiplyPrefix((int) quotient, altWords, altWords.length, product);
            addInto(high, product, product);
         } else
         {
            scalarMultiplyPrefix((int) quotient, altWords, altWords.length, product);
         }
         subtractInto(remainder, product, remainder);
         low = remainder[altWords.length - 1] & 0xffffffffL;
         if (remainder[altWords.length] == 0)
         {
            for (i = altWords.length - 1; i >= 0 && remainder[i] == altWords[i]; i--)
            {
            }
            if (i >= 0 && (remainder[i] & 0xffffffffL) < (altWords[i] & 0xffffffffL))
            {
               i = -1;
            }
         }
      }

      int result[] = new int[altWords.length];
      System.arraycopy(remainder, 0, result, 0, result.length);
      return result;
   }

   public FF multiply(FF ff)
   {
      int i = altWords.length << 1;
      int acc[] = new int[i];
      int x[] = words;
      int y[] = asFpIntElement(ff).words;
      int tmp[] = new int[altWords.length + 1];
      // Horner scheme over y from its most significant word: each step folds the top accumulator
      // word down with barrettConstant and adds x times the next lower word of y, moving the live
      // window one word lower.
      int j = y.length - 1;
      int k = i - 1;
      int l = (k - x.length) + 0;
      scalarMultiplyInto(y[j], x, 0, x.length, acc, l);
      j--;
      for (; j >= 0; j--)
      {
         // fold the top word back in, then add the next partial product
         scalarMultiplyInto(acc[k], barrettConstant, 0, barrettConstant.length, tmp, 0);
         acc[k] = 0;
         l--;
         k--;
         boolean carry = addRange(acc, l, tmp, 0, tmp.length, acc, l);
         // A carry out of the (n + 1)-word window at l is worth 2^(32(l+n+1)), which is congruent
         // to barrettConstant at l, so the constant is added. Its own carry goes into word l + n,
         // and only a wrap of that word adds the constant again.
         if (carry)
         {
            carry = addRange(acc, l, barrettConstant, 0, barrettConstant.length, acc, l);
         }
         for (; carry; carry = addRange(acc, l, barrettConstant, 0, barrettConstant.length, acc, l))
         {
            acc[l + barrettConstant.length]++;
            if (acc[l + barrettConstant.length] != 0)
            {
               carry = false;
               break;
            }
         }

         scalarMultiplyInto(y[j], x, 0, x.length, tmp, 0);
         carry = addRange(acc, l, tmp, 0, tmp.length, acc, l);
         if (carry)
         {
            carry = addRange(acc, l, barrettConstant, 0, barrettConstant.length, acc, l);
         }
         for (; carry; carry = addRange(acc, l, barrettConstant, 0, barrettConstant.length, acc, l))
         {
            acc[l + barrettConstant.length]++;
            if (acc[l + barrettConstant.length] != 0)
            {
               carry = false;
               break;
            }
         }

      }

      // After the last step the value sits in the low n + 1 words, which barrettReduce brings
      // below the prime.
      System.arraycopy(acc, 0, tmp, 0, tmp.length);
      tmp = barrettReduce(tmp);
      return new FpIntElement(degree, tmp, altWords, barrettConstant);
   }

   public FF negate()
   {
      return multiply(this);
   }

   public FF inverse()
   {
      int i;
      for (i = words.length - 1; i >= 0 && words[i] == 0; i--)
      {
      }
      // A zero element is refused because v could never reach 1.
      if (i < 0)
      {
         throw new IllegalArgumentException("Zero does not have an inverse");
      }
      // binary extended Euclid; each flag marks a coefficient that is held as its negative
      int u[] = new int[altWords.length + 1];
      // Starts with u = p, v = a, x1 = 0 and x2 = 1, and keeps x1·a ≡ u and x2·a ≡ v modulo p
      // through every halving and subtraction; each array has one spare word for sums with p.
      System.arraycopy(altWords, 0, u, 0, altWords.length);
      int p[] = new int[altWords.length + 1];
      System.arraycopy(altWords, 0, p, 0, altWords.length);
      int v[] = new int[words.length + 1];
      System.arraycopy(words, 0, v, 0, words.length);
      int x1[] = new int[altWords.length + 1];
      int x2[] = new int[altWords.length + 1];
      x2[0] = 1;
      boolean x1Negative = false;
      boolean x2Negative = false;
      while (true)
      {
         if ((u[0] & 1) == 0)
         {
            int shift;
            // Strips up to 31 trailing zero bits at a time; a zero low word shifts by 31, and the
            // outer loop comes back for more.
            for (shift = 0; (u[0] & 1) == 0 && shift < 31; shift++)
            {
               u[0] >>>= 1;
            }
            if (u.length > 1)
            {
               // Java takes shift counts modulo 32, so << -shift moves left by 32 - shift and
               // brings the next word's low bits into the top of this word; e.g. shift 3 fills the
               // top 3 bits.
               u[0] ^= u[1] << -shift;
            }
            for (int k = 1; k < u.length - 1; k++)
            {
               u[k] = u[k] >>> shift ^ u[k + 1] << -shift;
            }
            u[u.length - 1] >>>= shift;
            // halve x1 modulo the prime once per bit shifted out of u
            while (shift-- > 0)
            {
               // An odd x1 is first made even by adding or subtracting p in sign-magnitude form,
               // which keeps its residue, so the right shift halves it modulo p.
               if ((x1[0] & 1) != 0)
               {
                  if (x1Negative)
                  {
                     addInto(x1, p, x1);
                  } else
                  {
                     x1Negative = subtractInto(x1, p, x1);
                  }
               }
               for (int k = 0; k < x1.length - 1; k++)
               {
                  // << -1 is << 31, carrying the next word's low bit into this word's top bit.
                  x1[k] = x1[k] >>> 1 ^ x1[k + 1] << -1;
               }

               x1[x1.length - 1] >>>= 1;
            }
            continue;
         }
         while ((v[0] & 1) == 0)
         {
            int shift;
            for (shift = 0; (v[0] & 1) == 0 && shift < 31; shift++)
            {
               v[0] >>>= 1;
            }
            if (v.length > 1)
            {
               v[0] ^= v[1] << -shift;
            }
            for (int k = 1; k < v.length - 1; k++)
            {
               v[k] = v[k] >>> shift ^ v[k + 1] << -shift;
            }
            v[v.length - 1] >>>= shift;
            // halve x2 modulo the prime once per bit shifted out of v
            while (shift-- > 0)
            {
               if ((x2[0] & 1) != 0)
               {
                  if (x2Negative)
                  {
                     addInto(x2, p, x2);
                  } else
                  {
                     x2Negative = subtractInto(x2, p, x2);
                  }
               }
               for (int k = 0; k < x2.length - 1; k++)
               {
                  x2[k] = x2[k] >>> 1 ^ x2[k + 1] << -1;
               }

               x2[x2.length - 1] >>>= 1;
            }
         }
         int l;
         // Compares u and v from the top, and the smaller is subtracted from the larger. The
         // coefficients follow the same subtraction by sign: equal signs subtract magnitudes, and
         // differing signs add them.
         for (l = u.length - 1; l > 0 && u[l] == v[l]; l--)
         {
         }
         if ((u[l] & 0xffffffffL) < (v[l] & 0xffffffffL))
         {
            subtractInto(v, u, v);
            if (!x2Negative)
            {
               if (!x1Negative)
               {
                  x2Negative = subtractInto(x2, x1, x2);
               } else
               {
                  addInto(x2, x1, x2);
               }
            } else
            if (!x1Negative)
            {
               addInto(x2, x1, x2);
            } else
            {
               x2Negative = subtractInto(x1, x2, x2);
            }
         } else
         {
            subtractInto(u, v, u);
            if (!x1Negative)
            {
               if (!x2Negative)
               {
                  x1Negative = subtractInto(x1, x2, x1);
               } else
               {
                  addInto(x1, x2, x1);
               }
            } else
            if (!x2Negative)
            {
               addInto(x1, x2, x1);
            } else
            {
               x1Negative = subtractInto(x2, x1, x1);
            }
         }
         for (l = 0; l < u.length && u[l] == 0; l++)
         {
         }
         // u reaching zero ends the loop; v then holds the gcd, and only v = 1 yields an inverse,
         // read from x2.
         if (l == u.length)
         {
            for (l = v.length - 1; l >= 0 && v[l] == 0; l--)
            {
            }
            if (l == 0 && v[l] == 1)
            {
               // A negative x2 is replaced by p minus its magnitude, repeated while that is still
               // negative.
               for (; x2Negative; x2Negative = subtractInto(p, x2, x2))
               {
               }
               for (i = altWords.length - 1; i >= 0 && x2[i] == altWords[i]; i--)
               {
               }
               int result[];
               // Reduces only when x2 is at least p, which includes any nonzero spare top word.
               if (x2[altWords.length] != 0 || i < 0 || (x2[i] & 0xffffffffL) > (altWords[i] & 0xffffffffL))
                  result = barrettReduce(x2);
               else
               {
                  result = new int[altWords.length];
                  System.arraycopy(x2, 0, result, 0, result.length);
               }
               return new FpIntElement(degree, result, altWords, barrettConstant);
            }
            throw new IllegalArgumentException("element not invertible");
         }
      }
   }

   /**
    * Compares word arrays only, without consulting the prime, and arrays of different lengths are
    * unequal even if their values match.
    */
   public boolean equals(Object obj)
   {
      if (!(obj instanceof FpIntElement))
      {
         return false;
      }
      int other[] = ((FpIntElement) obj).words;
      if (words.length != other.length)
      {
         return false;
      }
      for (int i = words.length - 1; i >= 0; i--)
         if (words[i] != other[i])
         {
            return false;
         }

      return true;
   }

   public FF halve()
   {
      int value[] = new int[altWords.length];
      return new FpIntElement(degree, value, altWords, barrettConstant);
   }

   public FF sqrt()
   {
      int value[] = new int[altWords.length];
      value[0] = 1;
      return new FpIntElement(degree, value, altWords, barrettConstant);
   }

   public FF fromBigInteger(BigInteger modulus)
   {
      // Reduces this element's value modulo the argument through BigInteger and keeps this
      // element's prime parameters on the result.
      BigInteger reduced = (new BigInteger(1, toBytes())).mod(modulus);
      int value[] = toWords(reduced.toByteArray());
      return new FpIntElement(degree, value, altWords, barrettConstant);
   }

   public BigInteger toBigInteger()
   {
      // Reads toBytes as an unsigned big-endian magnitude, so a set top bit never makes the result
      // negative.
      return new BigInteger(1, toBytes());
   }

   /**
    * Emits the words from the most significant down, each in big-endian byte order; e.g. words {1,
    * 2} give 00 00 00 02 00 00 00 01.
    */
   private byte[] intsToBytes(int ints[])
   {
      byte bytes[] = new byte[ints.length * 4];
      int i = ints.length - 1;
      for (int j = 0; i >= 0; i--)
      {
         bytes[j++] = (byte) (ints[i] >>> 24);
         bytes[j++] = (byte) (ints[i] >>> 16);
         bytes[j++] = (byte) (ints[i] >>> 8);
         bytes[j++] = (byte) (ints[i] & 0xff);
      }

      return bytes;
   }

   private void writeObject(ObjectOutputStream output) throws IOException 
   {
      // Only barrettConstant is written here, so readObject must read exactly that one object
      // back.
      output.writeObject(barrettConstant);
   }

   private void readObject(ObjectInputStream input) throws IOException, ClassNotFoundException 
   {
      barrettConstant = (int[]) input.readObject();
   }
}
