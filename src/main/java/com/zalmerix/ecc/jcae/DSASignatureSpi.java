/*
 * Adapts a DSA transform from CryptoManager to the SignatureSpi interface. The init methods turn
 * the key's p, q and g, plus x or y, into byte arrays and arm the transform for signing or
 * verification together with the hash name. Update calls feed message bytes to the transform, and
 * engineSign or engineVerify finishes the operation. The nested subclasses only choose the hash
 * name, and every constructor uses hash mode 2 unless a mode is passed in.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.util.Conversion;
import com.zalmerix.ecc.util.ConversionException;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;

public class DSASignatureSpi extends SignatureSpi
{
	private CryptoTransform transform;
	private String hashName;
	
	public DSASignatureSpi()
	{
		this(2, "SHA1");
	}
	
	protected DSASignatureSpi(int hashMode)
	{
		this(hashMode, "SHA1");
	}
	
	protected DSASignatureSpi(String hashName)
	{
		this(2, hashName);
	}
	
	/**
	 * The transform is fetched per instance, so each signature object keeps its own state;
	 * setHashMode is applied before any init call.
	 */
	protected DSASignatureSpi(int hashMode, String hashName)
	{
		transform = (CryptoTransform)CryptoManager
											.getInstance(CryptoTransform.TYPE, "DSA");
		transform.setHashMode(hashMode);
		this.hashName = hashName;
	}

	/**
	 * {@inheritDoc}
	 */
	protected Object engineGetParameter(String param)
	{
		// No parameters are exposed; every name yields null.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	protected void engineInitSign(PrivateKey privKey) throws InvalidKeyException
	{
		// Non-DSA keys are rejected before any transform state changes.
		if(!(privKey instanceof DSAPrivateKey))
			throw new InvalidKeyException("not DSA private key.");
			
		DSAPrivateKey pk = (DSAPrivateKey)privKey;
		DSAParams params = pk.getParams();
		
		byte[] bytes1;
		byte[] bytes2;
		byte[] bytes3;
		byte[] bytes4;
		
		try
		{
			// If I2OSP fails, each value falls back to two's-complement bytes from toByteArray,
			// which may begin with an extra zero byte.
			bytes1 = Conversion.I2OSP(params.getP(), -1);
		}
		catch(ConversionException e)
		{
			bytes1 = params.getP().toByteArray();
		}
		try
		{
			bytes2 = Conversion.I2OSP(params.getQ(), -1);
		}
		catch(ConversionException e)
		{
			bytes2 = params.getQ().toByteArray();
		}
		try
		{
			bytes3 = Conversion.I2OSP(params.getG(), -1);
		}
		catch(ConversionException e)
		{
			bytes3 = params.getG().toByteArray();
		}
		
		try
		{
			bytes4 = Conversion.I2OSP(pk.getX(), -1);
		}
		catch(ConversionException e)
		{
			bytes4 = pk.getX().toByteArray();
		}
		
		// mode 1: signing
		transform.init(CryptoTransform.SIGN, 
				new Object[]{bytes1, bytes2, bytes3, bytes4,
				this.hashName}, getRandom());
	}

	/**
	 * {@inheritDoc}
	 */
	protected void engineInitVerify(PublicKey pubKey) throws InvalidKeyException
	{
		if(!(pubKey instanceof DSAPublicKey))
			throw new InvalidKeyException("not DSA public key.");
			
		DSAPublicKey pk = (DSAPublicKey)pubKey;
		DSAParams params = pk.getParams();
		
		byte[] bytes1;
		byte[] bytes2;
		byte[] bytes3;
		byte[] bytes4;
		
		try
		{
			bytes1 = Conversion.I2OSP(params.getP(), -1);
		}
		catch(ConversionException e)
		{
			bytes1 = params.getP().toByteArray();
		}
		try
		{
			bytes2 = Conversion.I2OSP(params.getQ(), -1);
		}
		catch(ConversionException e)
		{
			bytes2 = params.getQ().toByteArray();
		}
		try
		{
			bytes3 = Conversion.I2OSP(params.getG(), -1);
		}
		catch(ConversionException e)
		{
			bytes3 = params.getG().toByteArray();
		}
		
		try
		{
			bytes4 = Conversion.I2OSP(pk.getY(), -1);
		}
		catch(ConversionException e)
		{
			bytes4 = pk.getY().toByteArray();
		}
		
		// mode 2: verification
		transform.init(CryptoTransform.VERIFY, new Object[]
	        {
				bytes1, bytes2, bytes3, (bytes4),
				this.hashName
	        }, null);
	}

	/**
	 * {@inheritDoc}
	 */
	protected void engineSetParameter(String param, Object value)
												throws InvalidParameterException
	{
		throw new InvalidParameterException("this method is not supported.");
	}

	/**
	 * {@inheritDoc}
	 */
	protected byte[] engineSign() throws SignatureException
	{
		// Finishes the signature over all bytes fed since init; the call with null input, zero
		// length and true ends the operation.
		return transform.transform(null, 0, 0, true);
	}

	/**
	 * {@inheritDoc}
	 */
	protected void engineUpdate(byte b) throws SignatureException
	{
		// Wraps the single byte in a one-element array and feeds it without finishing.
		transform.transform(new byte[]{b}, 0, 1, false);
	}

	/**
	 * {@inheritDoc}
	 */
	protected void engineUpdate(byte[] input, int offset, int length)
											throws SignatureException
	{
		transform.transform(input, offset, length, false);
	}

	/**
	 * {@inheritDoc}
	 */
	protected boolean engineVerify(byte[] signature) throws SignatureException
	{
		// The whole array is passed to the transform as the signature, and the transform decides
		// the result.
		return transform.verify(signature, 0, signature.length);
	}
	
	private SecureRandom getRandom()
	{
		// appRandom is the SignatureSpi field that is set when signing is initialized with a
		// SecureRandom. If it is missing, the provider default is stored there and reused on later
		// calls.
		if(appRandom == null)
			appRandom = RNGSpi.getDefaultRandom();
		
		return appRandom;
	}
	
	/**
	 * Each subclass only picks the hash name and keeps hash mode 2.
	 */
	public static class SHA512withDSA extends DSASignatureSpi
	{
		public SHA512withDSA()
		{
			super("SHA512");
		}
	}
	
	public static class SHA384withDSA extends DSASignatureSpi
	{
		public SHA384withDSA()
		{
			super("SHA384");
		}
	}
	
	public static class SHA256withDSA extends DSASignatureSpi
	{
		public SHA256withDSA()
		{
			super("SHA256");
		}
	}
	
	public static class SHA224withDSA extends DSASignatureSpi
	{
		public SHA224withDSA()
		{
			super("SHA224");
		}
	}
	
	public static class SHA1withDSA extends DSASignatureSpi
	{
		public SHA1withDSA()
		{
			super("SHA1");
		}
	}
}
