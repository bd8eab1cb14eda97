package com.zalmerix.ecc.scheme;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Random;

/**
 * An object for the algorithm that generates a DES key or multiple DES keys.
 * <p>
 * The {@link #init init} method takes the following parameters:<br/>
 * init(int mode, Object[] params, Random rand):<br/>
 * <blockquote> mode must be 5 (key generation).<br/>
 * params specify the algorithm (one of "DES", "DESX", and "TDES") and other
 * parameters that control the behavior of the key generation algorithm. rand
 * is a source of randomness.
 * </blockquote>
 * <p/>
 * The <code>params</code> should have the following length and order of
 * parameters:
 * <ul>
 * <li>The first String is the algorithm name, one of "DES", "DESX" or "TDES".</li>
 * <li>An array of boolean flags. Currently there are two valid variables to
 * set: oddParity and allowWeakKeys. The oddParity is used to specify whether
 * the keys are set to odd parity or not and the allowWeakKeys is used to
 * determine whether weak keys may be generated or not.</li>
 * </ul>
 * <p>
 * The {@link #init init} method throws IllegalArgumentException when the mode
 * is wrong or the algorithm name is unknown.
 * <p>
 * This algorithm is stateful. {@link CryptoTransform#reset reset} needs to be
 * called to reset the state.
 * <p>
 * The {@link #transformToObject transformToObject} method takes no input data,
 * and returns one of the following:
 * <ul>
 * <li>the generated DES key (byte[8]) for algorithm "DES"; or</li>
 * <li>an array of byte arrays {K1, K2, K3} for algorithms "DESX" and "TDES".</li>
 * </ul>
 * It throws IllegalStateException when weak keys are not allowed and no strong
 * key could be generated within 10 tries.
 */
public final class DESKeyGen extends CryptoTransform implements Serializable
{
   private static final long serialVersionUID = 265540491724622776L;

   // 1 = DES, 2 = DESX, 4 = TDES, 0 = not set
   int algorithm2;

   boolean oddParity;

   boolean allowWeakKeys;

   /** Create a new DES key generation transform. */
   public DESKeyGen()
   {
      super("DESKeyGen");
   }

   /**
    * Initializes this <code>Object</code> for generating DES keys.
    * <p>
    * The <code>mode</code> should be set to 5 (key generation).
    * <p>
    * The <code>params</code> should have the following length and order of
    * parameters:
    * <ul>
    * <li>the algorithm name, a String, one of "DES", "DESX" or "TDES".</li>
    * <li>an array of boolean flags: oddParity and allowWeakKeys. The oddParity
    * is used to specify whether the keys are set to odd parity or not and the
    * allowWeakKeys is used to determine whether weak keys may be generated or
    * not.</li>
    * </ul>
    * <p>
    * Sample code ("DES" part):
    * 
    * <pre>
    * DESKeyGen kg = new DESKeyGen();
    * 
    * // set oddParity to true and allow weak key to false
    * boolean [] flags = {true, false};
    * 
    * Object[] params = { &quot;DES&quot;, flags };
    * 
    * kg.init(5, params, rand);
    * byte[] key = (byte[]) kg.transformToObject(null, 0, 0, true);
    * 
    * kg.reset();
    * ... re-use kg ...
    * </pre>
    * </p>
    * 
    * @param mode
    *           must be 5 (key generation).
    * @param params
    *           the name of the DES algorithm ("DES", "DESX" or "TDES") and the
    *           boolean flags.
    * @param rand
    *           the source of randomness.
    * @throws IllegalArgumentException
    */
   public void init(int mode, Object[] params, Random rand)
         throws IllegalArgumentException
   {
      if (mode != GENKEY)
      {
         throw new IllegalArgumentException("wrong mode");
      }
      reset();
      super.init(mode, params, rand);
      String des2 = (String) params[0];
      if (des2.equals("DES"))
      {
         algorithm2 = 1;
      }
      else if (des2.equals("DESX"))
      {
         algorithm2 = 2;
      }
      else if (des2.equals("TDES"))
      {
         algorithm2 = 4;
      }
      else
      {
         reset();
         throw new IllegalArgumentException("Wrong DES algorithm:" + des2);
      }
      boolean[] flags = (boolean[]) params[1];
      this.oddParity = flags[0];
      this.allowWeakKeys = flags[1];
   }

   /** {@inheritDoc} */
   public int inputSize() throws IllegalStateException
   {
      return 0;
   }

   /** {@inheritDoc} */
   public int outputSize(int inputLength, boolean done)
   {
      return 0;
   }

   /** {@inheritDoc} */
   public int transform(byte[] in, int inOffset, int inLength, byte[] out,
         int outOffset, boolean done) throws IllegalArgumentException,
         IllegalStateException
   {
      return 0;
   }

   /** {@inheritDoc} */
   public Object transformToObject(byte[] in, int inOffset, int inLength,
         boolean done) throws IllegalArgumentException, IllegalStateException
   {
      if (this.mode != GENKEY)
      {
         throw new IllegalStateException("not initialized.");
      }
      if (!done)
      {
         throw new IllegalArgumentException("done must be true.");
      }

      byte[] k1 = new byte[8];
      if (!this.allowWeakKeys)
      {
         boolean strongKey = false;
         final int k1Retry = 10;
         for (int i = 0; i < k1Retry; i++)
         {
            random.nextBytes(k1);
            if (!DESUtil.isWeakKey(k1))
            {
               strongKey = true;
               break;
            }
         }
         if (!strongKey)
         {
            throw new IllegalStateException(
                  "Unable to generate strong key at this time.");
         }
      }
      else
      {
         random.nextBytes(k1);
      }
      if (this.oddParity)
      {
         DESUtil.setOddParity(k1);
      }
      if (this.algorithm2 == 1)
      {
         return k1;
      }
      else
      {
         byte[] k2 = new byte[8];
         byte[] k3 = new byte[8];
         // DESX keys K2 and K3 are not checked for weakness
         if (this.allowWeakKeys || this.algorithm2 == 2)
         {
            random.nextBytes(k2);
            random.nextBytes(k3);
         }
         else
         {
            boolean strongKey = false;
            final int k2Retry = 10;
            for (int i = 0; i < k2Retry; i++)
            {
               random.nextBytes(k2);
               if (!DESUtil.isWeakKey(k2))
               {
                  strongKey = true;
                  break;
               }
            }
            if (!strongKey)
            {
               throw new IllegalStateException(
                     "Unable to generate strong key at this time.");
            }
            strongKey = false;
            final int k3Retry = 10;
            for (int i = 0; i < k3Retry; i++)
            {
               random.nextBytes(k3);
               if (!DESUtil.isWeakKey(k3))
               {
                  strongKey = true;
                  break;
               }
            }
            if (!strongKey)
            {
               throw new IllegalStateException(
                     "Unable to generate strong key at this time.");
            }
         }
         if (this.oddParity)
         {
            DESUtil.setOddParity(k2);
            DESUtil.setOddParity(k3);
         }
         byte[][] keys = new byte[3][];
         keys[0] = k1;
         keys[1] = k2;
         keys[2] = k3;
         return keys;
      }
   }

   private void writeObject(ObjectOutputStream out) throws IOException
   {
      out.writeObject(new Integer(this.algorithm2));
      out.writeObject(new Boolean(this.oddParity));
      out.writeObject(new Boolean(this.allowWeakKeys));
   }

   private void readObject(ObjectInputStream in) throws IOException,
         ClassNotFoundException
   {
      this.algorithm2 = ((Integer) in.readObject()).intValue();
      this.oddParity = ((Boolean) in.readObject()).booleanValue();
      this.allowWeakKeys = ((Boolean) in.readObject()).booleanValue();
   }

   /** {@inheritDoc} */
   public void reset()
   {
      super.reset();
      this.algorithm2 = 0;
      this.oddParity = false;
      this.allowWeakKeys = false;
   }

}
