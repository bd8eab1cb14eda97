/*
 * Generates DSA key pairs through a key-generation transform obtained from CryptoManager.
 * Parameters come either from a caller's DSAParameterSpec or from one of three built-in sets
 * chosen by key size. initialize turns p, q and g into byte arrays and arms the transform in
 * GENKEY mode. generateKeyPair falls back to the default random source and the 1024-bit set when
 * nothing was initialized, runs the transform once, and turns the two returned byte arrays into
 * provider keys through a KeyFactory.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.util.Conversion;
import com.zalmerix.ecc.util.ConversionException;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;

public final class DSAKPGenSpi extends KeyPairGeneratorSpi
{
	/**
	 * Built-in parameter sets; the byte tables are read with signum 1, so a set high bit never
	 * gives a negative value.
	 */
	private static final DSAParameterSpec params512 = new DSAParameterSpec
	(
			new BigInteger(1, DHDefaultParams.DEFAULT_P512), 
			new BigInteger(1, DHDefaultParams.DEFAULT_Q512),
			new BigInteger(1, DHDefaultParams.DEFAULT_G512)
	);
	
	private static final DSAParameterSpec params768 = new DSAParameterSpec
	(
			new BigInteger(1, DHDefaultParams.DEFAULT_P768), 
			new BigInteger(1, DHDefaultParams.DEFAULT_Q768),
			new BigInteger(1, DHDefaultParams.DEFAULT_G768)
	);
	
	private static final DSAParameterSpec params1024 = new DSAParameterSpec
	(
			new BigInteger(1, DHDefaultParams.DEFAULT_P1024), 
			new BigInteger(1, DHDefaultParams.DEFAULT_Q1024),
			new BigInteger(1, DHDefaultParams.DEFAULT_G1024)
	);
	
	private SecureRandom random;
	private DSAParameterSpec params;
	CryptoTransform transform;
	KeyFactory keyFactory;
	
	/**
	 * Both lookups must succeed or construction fails; any exception is reduced to an
	 * InstantiationException that keeps only its message.
	 */
	public DSAKPGenSpi() throws InstantiationException
	{
		try
		{
			keyFactory = KeyFactory.getInstance("DSA", "Zalmerix");
			transform = (CryptoTransform)CryptoManager.
										getInstance(CryptoTransform.TYPE, "DSAKEYGEN");
		}
		catch(Exception e)
		{
			throw new InstantiationException(e.getMessage());
		}
	}
	
	public KeyPair generateKeyPair()
	{
		// Defaults are applied here so generation works without a prior initialize call; without
		// the params default the specs below would have no p, q and g.
		if(random == null)
			random = RNGSpi.getDefaultRandom();
		
		if(params == null)
			params = DSAKPGenSpi.params1024;
		
		// transform not initialized yet: initialize it with the current parameters
		if(transform.getMode() == CryptoTransform.UNINIT)
		{
			try
			{
				// params is always a DSAParameterSpec at this point, so the type check in
				// initialize cannot throw here.
				initialize(params, random);
			}
			catch(InvalidAlgorithmParameterException e){ }
		}
		
		// Element 0 of the returned array is taken as the private value x and element 1 as the
		// public value y, both read as unsigned big-endian bytes.
		Object[] keys = (Object[])transform.transformToObject(null, 0, 0, true);
		
		PrivateKey privKey = null;		
		DSAPrivateKeySpec spec1 = new DSAPrivateKeySpec(new BigInteger(1, (byte[])keys[0]), 
			params.getP(), params.getQ(), params.getG());
		
		DSAPublicKeySpec spec2 = new DSAPublicKeySpec(new BigInteger(1, (byte[])keys[1]), 
				params.getP(), params.getQ(), params.getG());
		
		try
		{
			privKey = keyFactory.generatePrivate(spec1);
			PublicKey pubKey = keyFactory.generatePublic(spec2);
			
			return new KeyPair(pubKey, privKey);
		}
		catch(InvalidKeySpecException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public void initialize(AlgorithmParameterSpec algParams, SecureRandom random)
													throws InvalidAlgorithmParameterException
	{
		if(!(algParams instanceof DSAParameterSpec))
			throw new InvalidAlgorithmParameterException("wrong params");
		
		// Stored before conversion so generateKeyPair later builds its key specs from the same p,
		// q and g the transform was armed with.
		params = (DSAParameterSpec)algParams;
		this.random = random;
		
		byte[] bytes1;
		byte[] bytes2;
		byte[] bytes3;
		
		try
		{
			// If I2OSP fails, each value falls back to BigInteger.toByteArray, which is two's
			// complement and can begin with an extra zero byte.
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
		
		transform.init(CryptoTransform.GENKEY, new Object[]{bytes1, bytes2, bytes3}, this.random);
	}

	/**
	 * {@inheritDoc}
	 */
	public void initialize(int keySize, SecureRandom random)
	{
		try
		{
			// Only the three sizes with built-in sets are accepted; for example 2048 throws
			// IllegalArgumentException. A checked parameter exception from the inner call is also
			// rethrown as IllegalArgumentException.
			if(keySize == 512)
				initialize(DSAKPGenSpi.params512, random);
			else if(keySize == 768)
				initialize(DSAKPGenSpi.params768, random);
			else if(keySize == 1024)
				initialize(DSAKPGenSpi.params1024, random);
			else
				throw new IllegalArgumentException("no default parameters size: " + keySize);
		}
		catch(InvalidAlgorithmParameterException e)
		{
			throw new IllegalArgumentException(e.getMessage());
		}
	}

}
