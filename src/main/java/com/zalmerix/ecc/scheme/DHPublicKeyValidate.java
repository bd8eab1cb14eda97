package com.zalmerix.ecc.scheme;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Random;

/**
 * An algorithm that validates a Diffie-Hellman public key, a number y with
 * respect to the prime p and the order q: y is valid when 2 <= y <= p - 2 and
 * y^q mod p == 1.
 */
public final class DHPublicKeyValidate extends CryptoTransform implements
      Serializable
{
   private static final long serialVersionUID = 8328188657781466902L;

   /** prime p. */
   private BigInteger prime;

   /** order. */
   private BigInteger order;

   /** Create a new DH public key validation transform. */
   public DHPublicKeyValidate()
   {
      super("DHPublicKeyValidation");
   }

   /**
    * init the algorithm: set prime, and order.
    * 
    * @param mode
    *           it should be 5.
    * @param params
    *           params[0] is the prime p and params[1] the order q, both
    *           BigInteger or both byte[].
    */
   public void init(int mode, Object[] params, Random rand)
         throws IllegalArgumentException
   {
      if (mode != GENKEY || params == null
            || params.length < 2)
      {
         throw new IllegalArgumentException("wrong params");
      }
      super.init(mode, params, rand);
      if ((params[0] instanceof BigInteger && params[1] instanceof BigInteger))
      {
         this.prime = (BigInteger) params[0];
         this.order = (BigInteger) params[1];
      }
      else if ((params[0] instanceof byte[] && params[1] instanceof byte[]))
      {
         this.prime = new BigInteger(1, (byte[]) params[0]);
         this.order = new BigInteger(1, (byte[]) params[1]);
      }
      else
      {
         throw new IllegalArgumentException("wrong parameters");
      }

   }

   public Object transformToObject(byte[] in, int inOffset, int inLength,
         boolean done) throws IllegalArgumentException, IllegalStateException
   {
      if (in == null || inOffset + inLength > in.length)
      {
         throw new IllegalStateException("wrong input parameter");
      }

      boolean valid = false;
      BigInteger y = null;

      if (inOffset == 0 && inLength == in.length)
      {
         y = new BigInteger(1, in);
      }
      else
      {
         byte[] yy = new byte[inLength];
         System.arraycopy(in, inOffset, yy, 0, inLength);

         y = new BigInteger(1, yy);
      }

      final BigInteger BF_1 = BigInteger.ONE;
      final BigInteger BF_2 = BF_1.add(BF_1);

      if (valid = (y.compareTo(BF_2) >= 0))
      {
         if (valid = (y.compareTo(this.prime.subtract(BF_2)) <= 0))
         {
            valid = (y.modPow(this.order, this.prime).compareTo(BF_1) == 0);
         }
      }

      return new Boolean(valid);
   }

   /** {@inheritDoc} */
   public int outputSize(int inputLength, boolean done)
   {
      return inputLength;
   }

   /** {@inheritDoc} */
   public int transform(byte[] in, int inOffset, int inLength, byte[] out,
         int outOffset, boolean done) throws IllegalArgumentException,
         IllegalStateException
   {
      return 0;
   }

   private void writeObject(ObjectOutputStream out) throws IOException
   {
      out.writeObject(this.prime);
      out.writeObject(this.order);
   }

   private void readObject(ObjectInputStream in) throws IOException,
         ClassNotFoundException
   {
      this.prime = (BigInteger) in.readObject();
      this.order = (BigInteger) in.readObject();
   }

}
