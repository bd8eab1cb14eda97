package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.util.Conversion;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Random;

/**
 * An object that performs the Diffie-Hellman key agreement operation. It takes
 * a prime p, a base g and a private exponent e, computes the shared secret
 * z = g^e mod p during {@link #init init}, and returns it as an octet string
 * of the same length as p.
 * <p>
 * The {@link #init init} method of the DH object takes the following
 * parameters:<br/>
 * init(int mode, Object[] params, Random rand):<br/>
 * <blockquote> mode must be 6.<br/>
 * params[0] = p, the prime, as byte[];<br/>
 * params[1] = g, the base, as byte[];<br/>
 * params[2] = e, the private exponent, as byte[]; and<br/>
 * rand is a source of randomness. It is not necessary.
 * </blockquote>
 * <p/>
 * The {@link #outputSize outputSize} method returns the length of the shared
 * secret. It throws IllegalStateException when the mode is not 6.
 * <p>
 * The {@link #transform transform} method ignores its input and copies the
 * shared secret into the out buffer. It can fail for the following reasons:
 * <ul>
 * <li>IllegalArgumentException, when the out buffer is null or too small,
 * or</li>
 * <li>IllegalStateException, when the mode is not 6.</li>
 * </ul>
 */
public final class DH extends CryptoTransform implements Serializable
{
   private static final long serialVersionUID = -5702942822368597221L;

   private byte[] sharedSecret;

   /** Create a new DH key agreement operator. */
   public DH()
   {
      super("DH");
   }

   /** {@inheritDoc} */
   public void reset()
   {
      super.reset();
      if (this.sharedSecret != null)
      {
         for (int i = 0; i < this.sharedSecret.length; i++)
         {
            this.sharedSecret[i] = 0;
         }
      }
      this.sharedSecret = null;
   }

   /**
    * Initializes the DH object and computes the shared secret. params[0] = p,
    * the prime; params[1] = g, the base; and params[2] = e, the private
    * exponent; all as byte[].
    * 
    * @param mode
    *           must be 6.
    */
   public void init(int mode, Object[] params, Random rand)
         throws IllegalArgumentException
   {
      if (mode != RAW
            || params == null
            || params.length < 3)
      {
         throw new IllegalArgumentException("wrong params");
      }

      super.init(mode, params, rand);

      try
      {
         BigInteger p, g, z;

         p = new BigInteger(1, (byte[]) params[0]);
         g = new BigInteger(1, (byte[]) params[1]);
         z = new BigInteger(1, (byte[]) params[2]);

         z = g.modPow(z, p);
         byte[] zz = Conversion.I2OSP(z, -1);

         int ll = ((byte[]) params[0]).length;

         this.sharedSecret = new byte[ll];

         if (ll + 1 == zz.length)
         {
            // after I2OSP, the result is ll + 1
            System.arraycopy(zz, 1, this.sharedSecret, 0, ll);
         }
         else if (ll > zz.length)
         {
            System.arraycopy(zz, 0, this.sharedSecret, ll - zz.length,
                  zz.length);
         }
         else if (ll == zz.length)
         {
            this.sharedSecret = zz;
         }
      }
      catch (Exception e)
      {
         reset();
         e.printStackTrace();
         throw new IllegalArgumentException(e.getMessage());
      }
   }

   /** {@inheritDoc} */
   public int outputSize(int inputLength, boolean done)
         throws IllegalStateException
   {
      if (mode == RAW)
      {
         return this.sharedSecret.length;
      }
      else
      {
         throw new IllegalStateException("wrong mode");
      }
   }

   /** {@inheritDoc} */
   public int transform(byte[] in, int inOffset, int inLength, byte[] out,
         int outOffset, boolean done) throws IllegalArgumentException,
         IllegalStateException
   {
      if (mode != RAW)
      {
         throw new IllegalStateException("wrong mode");
      }

      if (out == null || out.length - outOffset < this.sharedSecret.length)
      {
         throw new IllegalArgumentException("out buf error");
      }

      System.arraycopy(this.sharedSecret, 0, out, outOffset,
            this.sharedSecret.length);

      return this.sharedSecret.length;
   }

   private void writeObject(ObjectOutputStream out) throws IOException
   {
      out.writeObject(this.sharedSecret);
   }

   private void readObject(ObjectInputStream in) throws IOException,
         ClassNotFoundException
   {
      this.sharedSecret = (byte[]) in.readObject();
   }
}
