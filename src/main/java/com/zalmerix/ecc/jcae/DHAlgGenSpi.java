/*
 * Generates Diffie-Hellman domain parameters in the X9.42 style. engineGenerateParameters picks a
 * seed, either random or the seed and counter from a validation spec. From that seed,
 * generatePrimeParams uses SHA-1 based hashing to derive a subgroup prime q, a prime p with q
 * dividing p-1, the cofactor j and a generator. The result is packaged as an X942ParameterSpec
 * inside DiffieHellman AlgorithmParameters. Sizes default to a 1024-bit p and a 160-bit q until an
 * init changes them.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.spec.X942GenParameterSpec;
import com.zalmerix.ecc.spec.X942ParameterSpec;
import com.zalmerix.ecc.spec.X942ValidationParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.DHGenParameterSpec;

public class DHAlgGenSpi
  extends AlgorithmParameterGeneratorSpi
{
  private static final BigInteger zero = BigInteger.valueOf(0L);
  private static final BigInteger one = BigInteger.valueOf(1L);
  DHGenParameterSpec genSpec;
  private int exponentSize = 0;
  private int subgroupSize = 160;
  private int primeSize = 1024;
  private SecureRandom random;
  
  /**
   * Returns null whenever the seed fails, so callers can retry; on success the array is {p, q, g,
   * j, seed, counter}. With subgroupSize 160 and primeSize 1024, qBlocks is 1, pBlocks is 7 and
   * counterScale is 1, so an unbounded search tries up to 4096 candidates for p.
   */
  private BigInteger[] generatePrimeParams(BigInteger seed, int counter)
  {
    BigInteger cofactor = null;
    BigInteger base = null;
    BigInteger prime = null;
    int qBlocks = (subgroupSize + 159) / 160;
    int pBlocks = (primeSize + 159) / 160;
    int counterScale = (primeSize + 1023) / 1024;
    BigInteger bigU = BigInteger.valueOf(0L);
    BigInteger bigA = BigInteger.valueOf(qBlocks);
    BigInteger bigB = BigInteger.valueOf(pBlocks);
    BigInteger mask1 = one.shiftLeft(160).subtract(one);
    BigInteger mask2 = one.shiftLeft(primeSize).subtract(one);
    BigInteger min = one.shiftLeft(primeSize - 1);
    for (int i = 0; i < qBlocks; i++)
    {
      BigInteger V = seed.add(BigInteger.valueOf(i));
      // Each q block XORs the hash of seed+i with the hash of seed+i+qBlocks reduced mod 2^160,
      // and is placed 160 bits above the previous block.
      BigInteger hashV = sha1Hash(V).xor(sha1Hash(V.add(bigA).and(mask1)));
      bigU = bigU.add(hashV.shiftLeft(160 * i));
    }
    BigInteger mask3 = one.shiftLeft(subgroupSize).subtract(one);
    // Setting the low and top bits makes q odd and exactly subgroupSize bits long; if it is not
    // probably prime, the whole seed is abandoned.
    BigInteger q = bigU.and(mask3).setBit(0).setBit(subgroupSize - 1);
    if (!q.isProbablePrime(80)) {
      return null;
    }
    BigInteger N = q.shiftLeft(1);
    // Hash inputs for p start at seed+2·qBlocks, past those used for q, and each failed try moves
    // W on by pBlocks.
    BigInteger W = seed.add(bigA).add(bigA);
    
    // A negative counter means search freely. A given counter c allows tries 0 to c, so a
    // validation seed finds p at or before its recorded counter.
    int num = counter < 0 ? 4096 * counterScale : counter + 1;
    int num2;
    for (num2 = 0; num2 < num; num2++)
    {
      BigInteger X = zero;
      for (int i = 0; i < pBlocks; i++)
      {
        BigInteger hashV = sha1Hash(W.add(BigInteger.valueOf(i)));
        X = X.add(hashV.shiftLeft(160 * i));
      }
      X = X.and(mask2);
      prime = X.setBit(primeSize - 1);
      // Subtracting X mod 2q and adding one makes p ≡ 1 mod 2q, so q divides p-1; for example,
      // X=100 and 2q=14 give 100-2+1=99.
      prime = prime.subtract(prime.mod(N)).add(one);
      // The step above can push p below 2^(primeSize-1), so such candidates are skipped along with
      // composites.
      if ((prime.compareTo(min) > 0) && (prime.isProbablePrime(80))) {
        break;
      }
      W = W.add(bigB);
    }
    if (num2 >= num) {
      return null;
    }
    BigInteger cofactorParam = prime.subtract(one).divide(q);
    BigInteger primeMinusOne = prime.subtract(one);
    // Tries h = 2, 3, … and keeps the first h^j mod p that is not 1; since q is prime, that value
    // has order q.
    for (BigInteger g = BigInteger.valueOf(2L); g.compareTo(primeMinusOne) < 0; g = g.add(one))
    {
      base = g.modPow(cofactorParam, prime);
      if (base.compareTo(one) != 0) {
        break;
      }
    }
    // The counter returned is the try index at which p was found.
    return new BigInteger[] { prime, q, base, cofactorParam, seed, BigInteger.valueOf(num2) };
  }
  
  /**
   * Digests the two's-complement bytes of V and reads the digest as a non-negative integer.
   */
  private BigInteger sha1Hash(BigInteger V)
  {
    SHA1Spi hash = new SHA1Spi();
    byte[] temp = V.toByteArray();
    byte[] temp1 = new byte[temp.length];
    hash.engineUpdate(temp, 0, temp1.length);
    temp = hash.engineDigest();
    return new BigInteger(1, temp);
  }
  
  /**
   * Resets the q size and exponent size to their defaults but leaves genSpec unchanged, so a spec
   * from an earlier init still selects the branch in engineGenerateParameters.
   */
  protected void engineInit(int size, SecureRandom r)
  {
    primeSize = size;
    subgroupSize = 160;
    exponentSize = 0;
    random = r;
  }
  
  /**
   * Requires a DHGenParameterSpec with a prime size of at least 160. An X942GenParameterSpec also
   * supplies m, which must be at least 160. The exponent size must lie between 0 and the prime
   * size.
   */
  protected void engineInit(AlgorithmParameterSpec genSpec, SecureRandom r)
    throws InvalidAlgorithmParameterException
  {
    if (!(genSpec instanceof DHGenParameterSpec)) {
      throw new InvalidAlgorithmParameterException("Security_InvalidAlgorithmParameter");
    }
    this.genSpec = ((DHGenParameterSpec)genSpec);
    primeSize = this.genSpec.getPrimeSize();
    if (primeSize < 160) {
      throw new InvalidAlgorithmParameterException("Security_Invalid_DH_L");
    }
    if ((genSpec instanceof X942GenParameterSpec))
    {
      subgroupSize = ((X942GenParameterSpec)genSpec).getM();
      if (subgroupSize < 160) {
        throw new InvalidAlgorithmParameterException("Security_Invalid_DH_MTooSmall");
      }
    }
    else
    {
      subgroupSize = 160;
    }
    exponentSize = this.genSpec.getExponentSize();
    if (exponentSize < 0) {
      throw new InvalidAlgorithmParameterException("Security_Invalid_DH_Exponent");
    }
    if (exponentSize > primeSize) {
      throw new InvalidAlgorithmParameterException("Security_Invalid_DH_ExponentL");
    }
    random = r;
  }
  
  protected AlgorithmParameters engineGenerateParameters()
  {
    AlgorithmParameters params = null;
    BigInteger[] bigIntegers;
    if (random == null) {
      random = RNGSpi.getDefaultRandom();
    }
    if ((genSpec instanceof X942ValidationParameterSpec))
    {
      X942ValidationParameterSpec x942param = (X942ValidationParameterSpec)genSpec;
      bigIntegers = generatePrimeParams(x942param.getSeed(), x942param.getCounter());
      if (bigIntegers == null) {
        return null;
      }
    }
    else
    {
      // The seed has ceil(m/8) bytes, for example 20 for m=160; failed seeds are replaced with
      // fresh random bytes with no retry limit.
      byte[] b = new byte[subgroupSize + 7 >> 3];
      random.nextBytes(b);
      int num = 0;
      bigIntegers = null;
      while ((bigIntegers = generatePrimeParams(new BigInteger(1, b), -1)) == null) {
        random.nextBytes(b);
      }
    }
    try
    {
      params = AlgorithmParameters.getInstance("DiffieHellman", "Zalmerix");
      // The array order {p, q, g, j, seed, counter} is rearranged into the spec's order (p, g, q,
      // j, seed, counter, exponent size). Any failure prints the trace and returns null.
      params.init(new X942ParameterSpec(bigIntegers[0], bigIntegers[2], bigIntegers[1], bigIntegers[3], bigIntegers[4], bigIntegers[5].intValue(), exponentSize));
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
    return params;
  }
}
