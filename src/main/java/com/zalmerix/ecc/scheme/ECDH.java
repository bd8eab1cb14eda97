package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.ECA;
import com.zalmerix.ecc.ECFactory;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.ECPrivateKey;
import com.zalmerix.ecc.interfaces.ECPublicKey;
import com.zalmerix.ecc.spec.SharedInfoParameterSpec;
import com.zalmerix.ecc.system.SystemConfig;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Random;

/**
 * The EC Diffie-Hellman Key Agreement algorithm. Takes an ECPrivateKey of one
 * party and an ECPublicKey of the other party, multiplies the public point by
 * the private key (optionally times the cofactor), and keeps the x-coordinate
 * of the result as the shared secret.
 * <p>
 * The {@link #init init} method takes the following parameters:<br/>
 * init(int mode, Object[] params, Random rand):<br/>
 * <blockquote> mode must be 6 or 7.<br/>
 * params[0] must be the ECPrivateKey. This private key must be of the same
 * ECParams as the public key.<br/>
 * params[1] must be the ECPublicKey.<br/>
 * Further entries may be a {@link Boolean} that indicates whether to use the
 * cofactor or not, a {@link SharedInfoParameterSpec} with the shared info, or
 * a String naming the KDF.<br/>
 * rand is a source of randomness. rand is not necessary.
 * </blockquote>
 * <p>
 * When no Boolean is given, the cofactor is used if the conformance is 32.
 * <p>
 * The {@link #init init} method throws IllegalArgumentException when the mode
 * or the parameters are wrong, or when the resulting point is invalid.
 */
public final class ECDH extends KeyAgreement implements Serializable
{
   private static final long serialVersionUID = 3158760549997981589L;

   private Boolean useCofactor = null;
   
   /**
    * Constructor for ECDH.
    */
   public ECDH ()
   {
      super("ECDH");
   }

   /**
    * Initialize KE with public and private keys.
    * 
    */
   public void init (int mode, Object[] params, Random rand) 
         throws IllegalArgumentException
   {
      if ((mode != RAW
            && mode != KDF) || params == null
            || params.length < 2)
      {
         throw new IllegalArgumentException("wrong params");
      }
   
      ECPrivateKey privateKey;
      ECPublicKey publicKey;
   
      int l = params.length;

      privateKey = (ECPrivateKey) params[0];
      publicKey = (ECPublicKey) params[1];
      
      if (l > 2)
      {
         for (int i = 2; i < l; i ++)
         {
            if (params[i] instanceof Boolean)
            {
               this.useCofactor = new Boolean(((Boolean) params[i]).booleanValue());
            }
            else if (params[i] instanceof SharedInfoParameterSpec)
            {
               this.otherInfo = ((SharedInfoParameterSpec) params[i]).getSharedInfo(0);
            }
            else if (params[i] instanceof String)
            {
               this.kdfName = (String) params[i];
            }
         }
      }
      super.init(mode, params, rand);
   
      ECParams ecParams = privateKey.getECParams();

      try
      {
         ECA pub = multiplyPoint(ECFactory.fromParams(ecParams).fromPoint(publicKey.getX(), 
                     publicKey.getY()), privateKey.getExp(), ecParams);
   
         // return shared secret
         if (pub.equals(pub.invert()))
         {
            reset();
            throw new IllegalArgumentException("keys are invalid.");
         }
   
         this.secret = pub.getX().toBytes();
      }
      catch (Exception e)
      {
         reset();
   
         throw new IllegalArgumentException(e.getMessage());
      }
   }

   private ECA multiplyPoint(ECA public2, byte[] privk, ECParams ep)
   {
      BigInteger privateKey = new BigInteger(1, privk);

      ECA result;
      if( (this.useCofactor == null && this.conformance == SystemConfig.ANSI)
            || Boolean.TRUE.equals(this.useCofactor))
      {
         BigInteger order = new BigInteger(1, ep.getPointOrder());

         // n = (d mod order) * cofactor
         BigInteger n = privateKey.mod(order);
         n = n.multiply(BigInteger.valueOf(ep.getCofactor()));

         result = public2.multiply(n);
      }
      else
      {
         BigInteger order = new BigInteger(1, ep.getPointOrder());
         
         BigInteger n = privateKey.mod(order);
   
         result = public2.multiply(n);
      }

      return result;
   }

   private void writeObject(ObjectOutputStream out) throws IOException
   {
      out.writeObject(this.useCofactor);
   }

   private void readObject(ObjectInputStream in) throws IOException,
         ClassNotFoundException
   {
      this.useCofactor = (Boolean) in.readObject();
   }
}
