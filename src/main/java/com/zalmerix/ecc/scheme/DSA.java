package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.codec.CryptoCodec;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Random;

/**
 * The DSA algorithm: generates and verifies digital signatures.
 * <p/>
 * The <code>init</code> method takes the following parameters:<br/>
 * init(int mode, Object[] params, Random rand):
 * <blockquote> mode must be 1 (signing) or 2 (verification).<br/>
 * params[0] = p;<br/>
 * params[1] = q;<br/>
 * params[2] = g;<br/>
 * params[3] = private key when signing, or public key when verifying;<br/>
 * params[4] = optional name of the message digest, used when the hash mode is
 * not 1. Available digest algorithms are "SHA-1", "SHA-224", "SHA-256",
 * "SHA-384", "SHA-512" (the "-" sign is optional in the name). The default is
 * SHA-1.<br/>
 * rand is a source of randomness. It must not be null when signing.
 * </blockquote>
 * <p/>
 * <code>init</code> may throw IllegalArgumentException.
 * <p/>
 * The <code>transform</code> method passes the input to the message digest
 * (or, in hash mode 1, takes it as the message hash) and, when done in signing
 * mode, writes the encoded signature (r, s) to the out buffer.
 * <p/>
 * The <code>transform</code> method may throw the following exceptions: <ul>
 * <li>IllegalArgumentException, when the out buffer is too small.
 * <li>IllegalStateException, when the mode is neither signing nor
 * verification. </ul>
 * <p/>
 * The <code>verify</code> method decodes a signature and checks it against the
 * message hash of the data passed to <code>transform</code>. It returns true
 * if they match or false otherwise, and throws IllegalStateException if the
 * mode is not verification.
 */
public final class DSA extends CryptoTransform implements Serializable
{
   private static final long serialVersionUID = 6481365093410072202L;

   private BigInteger prime;

   private BigInteger order;

   private CryptoTransform digest;

   private byte[] messageHash;

   private byte[][] params;

   private CryptoCodec codec;

   private int format;
   private int conformance2;

   private int componentLength;

   /** Create a new DSA signature transform. */
   public DSA()
   {
      super("DSA");
      this.params = new byte[4][];

      setHashMode(getHashMode());

      this.format = SystemConfig.getConfig().getFormat();
      this.conformance2 = SystemConfig.getConfig().getConformance();

      this.codec = CryptoCodec.getInstance("DSA", this.format);
   }

   /** {@inheritDoc} */
   public void reset()
   {
      super.reset();
      if (this.digest != null)
      {
         this.digest.reset();
      }
      if (this.messageHash != null)
      {
         for (int i = 0; i < this.messageHash.length; i++)
         {
            this.messageHash[i] = 0;
         }
         this.messageHash = null;
      }

      for (int i = 0; i < this.params.length; i++)
      {
         if (this.params[i] != null)
         {
            this.params[i] = null;
         }
      }

      this.prime = null;
      this.order = null;
   }

   /**
    * Initializes the DSA algorithm.<br/>
    * The <code>mode</code> must be 1 (signing) or 2 (verification).
    * <br/>
    * The default hashing algorithm for DSA is SHA1.
    * <p/>
    * The <code>params</code> must contain four (4) byte[] to specify p, q, g
    * and the key respectively.
    */
   public void init(int mode, Object[] args, Random rand)
         throws IllegalArgumentException
   {
      boolean ok = false;
      reset();

      super.init(mode, args, rand);

      if (args != null
            && ((mode == SIGN && rand != null) || mode == VERIFY))
      {
         ok = true;
      }

      if (!ok)
      {
         reset();
         throw new IllegalArgumentException("wrong params: wrong mode");
      }

      if (args[0] == null || args[1] == null || args[2] == null
            || args[3] == null)
      {
         reset();
         throw new IllegalArgumentException(
               "wrong params: p, g, q, and pub key cannot be null");
      }

      this.componentLength = ((byte[]) args[1]).length;

      // Field 0 is p, field 1 is q, field 2 is g,
      // field 3 is the key
      this.params[0] = (byte[]) args[0];
      this.params[1] = (byte[]) args[1];
      this.params[2] = (byte[]) args[2];
      this.params[3] = (byte[]) args[3];

      try
      {
         this.prime = new BigInteger(1, this.params[0]);
         this.order = new BigInteger(1, this.params[1]);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         throw new IllegalStateException("cannot calculate signature.");
      }

      // in hash mode 1 the input already is the message hash
      if (this.getHashMode() != HASH_NONE)
      {
         String hash;
         if (args.length >= 5 && args[4] != null)
         {
            String hash2 = (String) args[4];
            if (hash2.equals("SHA1") || hash2.equals("SHA-1"))
            {
               hash = "SHA-1";
            }
            else if (hash2.equals("SHA224") || hash2.equals("SHA-224"))
            {
               hash = "SHA-224";
            }
            else if (hash2.equals("SHA256") || hash2.equals("SHA-256"))
            {
               hash = "SHA-256";
            }
            else if (hash2.equals("SHA384") || hash2.equals("SHA-384"))
            {
               hash = "SHA-384";
            }
            else if (hash2.equals("SHA512") || hash2.equals("SHA-512"))
            {
               hash = "SHA-512";
            }
            else
            {
               throw new IllegalArgumentException("message digest algorithm "
                     + hash2 + " is not supported with DSA");
            }
         }
         else
         {
            hash = "SHA-1";
         }

         this.digest = (CryptoTransform) CryptoManager.getInstance(TYPE, hash);

         digest.init(GENKEY, null, rand);
      }
   }

   /** {@inheritDoc} */
   public boolean isVerifiable()
   {
      return true;
   }

   /** {@inheritDoc} */
   public int outputSize(int inputLength, boolean done)
         throws IllegalStateException
   {
      if (this.mode != SIGN
            && this.mode != VERIFY)
      {
         throw new IllegalStateException("wrong mode");
      }

      if (!done)
      {
         return 0;
      }

      if (done && this.mode == VERIFY)
      {
         return 0;
      }

      if (this.format == SystemConfig.RAW)
      {
         return 2 * this.componentLength;
      }
      else if (this.format == SystemConfig.ASN1)
      {
         return (2 * this.componentLength) + 9;
      }
      else
      {
         return 0;
      }
   }

   /** {@inheritDoc} */
   public int transform(byte[] in, int inOffset, int inLength, byte[] out,
         int outOffset, boolean done) throws IllegalArgumentException,
         IllegalStateException
   {
      if (mode != SIGN
            && mode != VERIFY)
      {
         throw new IllegalStateException("wrong mode");
      }
      
      if (in != null)
      {
         if (this.getHashMode() == HASH_NONE)
         {
            this.messageHash = new byte[inLength];
            System.arraycopy(in, inOffset, this.messageHash, 0, inLength);
         }
         else
         {
            this.digest.transform(in, inOffset, inLength, false);
         }
      }

      if (!done
            || (done && this.mode == VERIFY))
      {
         return 0;
      }

      BigInteger m = leftmostBits(getMessageDigest()).mod(this.order);

      CryptoTransform keygen = new IDLCKeyGen();

      keygen.init(GENKEY, new Object[] { this.params[0],
            this.params[1], this.params[2] }, this.random);

      Object[] Ks = (Object[]) keygen.transformToObject(null, 0, 0, true);

      BigInteger k0 = new BigInteger(1, (byte[]) Ks[0]).mod(this.order);
      BigInteger r = new BigInteger(1, (byte[]) Ks[1]).mod(this.prime)
            .mod(this.order);
      BigInteger p = new BigInteger(1, this.params[3]).mod(this.order);

      BigInteger s = k0.modInverse(this.order);
      s = s.multiply(p.multiply(r).add(m)).mod(this.order);

      byte[] rr, ss;
      byte[] r0;

      r0 = r.toByteArray();
      rr = new byte[this.componentLength];
      if (this.componentLength < r0.length)
      {
         System.arraycopy(r0, r0.length - this.componentLength, rr, 0,
               this.componentLength);
      }
      else if (this.componentLength > r0.length)
      {
         System.arraycopy(r0, 0, rr, this.componentLength - r0.length,
               r0.length);
      }
      else if (this.componentLength == r0.length)
      {
         rr = r0;
      }

      r0 = s.toByteArray();
      ss = new byte[this.componentLength];
      if (this.componentLength < r0.length)
      {
         System.arraycopy(r0, r0.length - this.componentLength, ss, 0,
               this.componentLength);
      }
      else if (this.componentLength > r0.length)
      {
         System.arraycopy(r0, 0, ss, this.componentLength - r0.length,
               r0.length);
      }
      else if (this.componentLength == r0.length)
      {
         ss = r0;
      }

      this.codec.init(CryptoCodec.ENCODE, null);

      this.codec.codecToObject(rr, 0, rr.length, false);
      Object[] objs = this.codec.codecToObject(ss, 0, ss.length, true);

      byte[] signature = (byte[]) objs[1];

      if (out.length - outOffset < signature.length)
      {
         throw new IllegalArgumentException("output buffer too short.");
      }

      System.arraycopy(signature, 0, out, outOffset, signature.length);

      return signature.length;
   }

   /**
    * Verify the encoded signature (r, s) against the message hash of the data
    * passed to <code>transform</code>.
    */
   public boolean verify(byte[] sign, int s_offset, int s_len)
   {
      if (this.mode != VERIFY)
      {
         throw new IllegalStateException("wrong mode.");
      }

      try
      {
         this.codec.init(CryptoCodec.DECODE, null);

         Object[] objs = this.codec.codecToObject(sign, s_offset, s_len,
               true);

         BigInteger m = leftmostBits(getMessageDigest()).mod(this.order);
         BigInteger r = new BigInteger(1, (byte[]) objs[1]);
         BigInteger w = new BigInteger(1, (byte[]) objs[2]);
         if (r.signum() <= 0 || r.compareTo(this.order) >= 0
               || w.signum() <= 0 || w.compareTo(this.order) >= 0)
         {
            return false;
         }

         w = w.modInverse(this.order);
         BigInteger u1 = m.multiply(w);
         BigInteger u2 = r.multiply(w);

         BigInteger y = new BigInteger(1, this.params[2]);
         y = y.mod(this.prime).modPow(u1, this.prime);

         BigInteger p = new BigInteger(1, this.params[3]);
         p = p.mod(this.prime).modPow(u2, this.prime);

         BigInteger v = y.multiply(p).mod(this.prime).mod(order);

         if (v.equals(r))
         {
            return true;
         }
         else
         {
            return false;
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
         return false;
      }
   }

   private byte[] getMessageDigest()
   {
      // get message hash
      if (this.getHashMode() == HASH_ALG)
      {
         this.messageHash = this.digest.transform(null, 0, 0, true);
      }

      return this.messageHash;
   }

   /** The hash as an integer of its leftmost bits, as many as q has (FIPS 186-3). */
   private BigInteger leftmostBits(byte[] hash)
   {
      BigInteger m = new BigInteger(1, hash);
      int excess = hash.length * 8 - this.order.bitLength();
      return excess > 0 ? m.shiftRight(excess) : m;
   }

   private void writeObject(ObjectOutputStream out) throws IOException
   {
      out.writeObject(this.prime);
      out.writeObject(this.order);
      out.writeObject(this.digest);
      out.writeObject(this.messageHash);
      out.writeObject(this.params);
      out.writeObject(this.codec);
      out.writeInt(this.format);
      out.writeInt(this.conformance2);
      out.writeInt(this.componentLength);
   }

   private void readObject(ObjectInputStream in) throws IOException,
         ClassNotFoundException
   {
      this.prime = (BigInteger) in.readObject();
      this.order = (BigInteger) in.readObject();
      this.digest = (CryptoTransform) in.readObject();
      this.messageHash = (byte[]) in.readObject();
      this.params = (byte[][]) in.readObject();
      this.codec = (CryptoCodec) in.readObject();
      this.format = in.readInt();
      this.conformance2 = in.readInt();
      this.componentLength = in.readInt();
   }
}
