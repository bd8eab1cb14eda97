package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.util.DRBG;
import com.zalmerix.ecc.util.Random;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.Security;
import java.util.Enumeration;

/**
 * A SecureRandom backed by an ExtendedSecureRandomSpi, adding reseeding,
 * initialization and additional input.
 */
public class ExtendedSecureRandom extends SecureRandom {

    private static final long serialVersionUID = -3031696795977596756L;
    
    private ExtendedSecureRandomSpi spi;
    private String algorithmName;
    private boolean haveNextGaussian;
    private double nextNextGaussian;
    
    /**
     * Reseed the SecureRandom without caller-supplied seed bytes.
     */
    public void reseed() {
        spi.reseed2(null);
    }
    
    /**
     * Reseed the SecureRandom. This will use the bytes provided to
     * reseed the SecureRandom
     */
    public void reseed(byte[] seed) {
        spi.reseed2(seed);
    }

    public void init(boolean usePR, DRBG.SeedingSource seedingSource,
                     byte[] personalizationString, byte[] iv) {
        spi.init2(usePR,seedingSource,personalizationString,iv);
    }
    
    
    public static ExtendedSecureRandom getExtendedInstance(String algorithm) 
    throws NoSuchAlgorithmException, NoSuchProviderException {
        // get the registered provider
        Provider provider = Security.getProvider("Zalmerix");
        if (provider == null) {
            throw new NoSuchProviderException("Zalmerix provider is not registered");
        }       
        // create Algo and make look up with provider case insensitive
        String canonicalName = "SecureRandom." + algorithm;
        canonicalName = canonicalName.toLowerCase();
        // find the matching entry in this provider
        String foundAlgo = null;
        String className = null;
        Enumeration e = provider.keys();
        while (e.hasMoreElements()) {
            String s = String.valueOf(e.nextElement());
            String sLower = s.toLowerCase();
            if (canonicalName.equals(sLower)) {
                // we have a match
                foundAlgo = s.substring(s.indexOf('.') + 1);
                className = (String) provider.get(s);
                break;
            }
        }
        // if foundAlgo is null, then no algo of that type is found 
        if (foundAlgo == null) {
            throw new NoSuchAlgorithmException("Could not find " + algorithm + " available as an ExtendedSecureRandom");
        }
        // load and instantiate the implementation class
        Class algoClass = null;
        ExtendedSecureRandomSpi algoSpi = null;
        try {
            algoClass = Class.forName(className);
        } catch (Throwable t) {
            throw new NoSuchAlgorithmException("Could not find " + foundAlgo + " " + t.getMessage());
        }
        try {
            algoSpi = (ExtendedSecureRandomSpi) algoClass.newInstance();
        } catch (Throwable t) {
            throw new NoSuchAlgorithmException("Could not find " + foundAlgo + " " + t.getMessage());
        }
        ExtendedSecureRandom es = new ExtendedSecureRandom(foundAlgo, algoSpi, provider);
        return es;
    }
        
    ExtendedSecureRandom(String algorithmName, ExtendedSecureRandomSpi spi, Provider provider) {
        super(spi, provider);
        this.spi = spi;
        this.algorithmName = algorithmName;
    }
    
    
    /**
     * Returns the specified number of seed bytes.
     * @param numBytes The number of seed bytes to generate.
     * @param ignored Not used.
     * @return The seed bytes.
     */
    public byte[] generateSeed(int numBytes, int ignored) {
        return Random.generateSeed(numBytes);
    }

    public String getAlgorithm() {
        return algorithmName;
    }

    /**
     * Returns a boolean made from one generated bit.
     */
    public boolean nextBoolean() {
        return (nextBits(1)!=0);
    }
    
    // returns the given number of random bits in the low end of an int
    int nextBits(int bits){
       int bytes = (bits+7)/8;
       byte b[] = new byte[bytes];
       int result = 0;
       nextBytes(b);
       for (int i=0; i<bytes; i++) {
          result = (result << 8) + (b[i]&0xff);
       }
       int shiftRight = 8*bytes - bits;
       result = result >>> shiftRight;
       return result;
    }

   /**
    * This method mirrors the corresponding SecureRandom
    * method, but adds additional input
    * @param bytes
    * @param additionalInput
    */
   public synchronized void nextBytes(byte[] bytes, byte[] additionalInput) {
       spi.nextBytes2(bytes, additionalInput);
   }
    
   
   /**
    * @return the next pseudorandom, uniformly distributed double value between
    *         0.0 and 1.0 from this random number generator's sequence.
    *         The general contract of nextDouble is that one double value,
    *         chosen (approximately) uniformly from the range 0.0d (inclusive)
    *         to 1.0d (exclusive), is pseudorandomly generated and returned.
    */    
   public double nextDouble() {
       // Use two ints to fill in double
       // Take 53 bits - top 26 and bottom 27
       // Make a double from top 26 * 2^27 + bottom 27 's 2^53.
       double result = (((long)(nextBits(26)) << 27) + nextBits(27)) / (double)(1L << 53);
       return result;
}


   public float nextFloat() {
       return nextBits(24) / ((float) (1<<24));
   }
      
   public synchronized double nextGaussian()
   {
       if (haveNextGaussian)
       {
         haveNextGaussian = false;
         return nextNextGaussian;
       }
       else
       {
         double v1, v2, s;
         do {
           v1 = 2 * nextDouble() - 1;   // between -1.0 and 1.0
           v2 = 2 * nextDouble() - 1;   // between -1.0 and 1.0
           s = v1 * v1 + v2 * v2;
         } while (s >= 1 || s == 0);
         double multiplier = Math.sqrt(-2 * Math.log(s)/s);
         nextNextGaussian = v2 * multiplier;
         haveNextGaussian = true;
         return v1 * multiplier;
      }
   }

   
   public int nextInt() {
       return nextBits(32);
   }

   public int nextInt(int n) {
      if (n <= 0)
        throw new IllegalArgumentException("n must be positive");

      if ((n & -n) == n)  // i.e., n is a power of 2
        return (int)((n * (long)next(31)) >> 31);

      int bits, val;
      do {
          bits = next(31);
          val = bits % n;
      } while(bits - val + (n-1) < 0);
      return val;
   }

   
   public long nextLong() {
       return ((long)(next(32)) << 32) + next(32);
   }

   
   private void writeObject(ObjectOutputStream out) throws IOException {
      out.writeObject(algorithmName);
      out.writeBoolean(haveNextGaussian);
      out.writeDouble(nextNextGaussian);
      out.writeObject(spi);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      algorithmName = (String) in.readObject();
      haveNextGaussian = in.readBoolean();
      nextNextGaussian = in.readDouble();
      spi = (ExtendedSecureRandomSpi) in.readObject();
   }

    
    public abstract static class ExtendedSecureRandomSpi 
    extends SecureRandomSpi implements Serializable {

        private static final long serialVersionUID = 2589343515205285901L;
    
        protected abstract void nextBytes2(byte[] bytes, byte[] additionalInput) throws IllegalStateException;
        protected abstract void reseed2(byte[] seed) throws IllegalStateException;
        protected abstract void init2(boolean useMinEntropy, DRBG.SeedingSource internalSource, 
                byte[] personalizationString, byte[] nonce)  throws IllegalStateException;
    }
  
}
