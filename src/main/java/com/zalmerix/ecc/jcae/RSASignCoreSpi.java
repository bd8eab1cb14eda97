/*
 * Drives a PKCS#1 v1.5 or raw RSA CryptoTransform as a JCA SignatureSpi. The constructors fill
 * slots 1 and 2 of a shared params array with the encoding name and the hash description. Each
 * init method puts the converted key into slot 0 and re-initialises the same transform with the
 * whole array. Updates feed the transform, and sign or verify finishes it with a zero-length final
 * call.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;

class RSASignCoreSpi extends SignatureSpi
{
	private CryptoTransform transform;

	/**
	 * Slots: 0 holds the key, 1 the encoding name, 2 the hash description.
	 */
	private Object [] params = new Object[3];

	protected RSASignCoreSpi(boolean useHash, String hashType, int hashSize)
	{
		if( !useHash )
		{
			params[1] = "RawRSA"; // No hash used
		}
		else
		{
			params[1] = "EMSA-PKCS1-v1_5-Encode";
		}
		// Depending on the system config, the hash is named alone or wrapped as NOHASH together
		// with the hash name and its byte size.
		if( SystemConfig.getConfig().getHashType()
			== SystemConfig.HASH )
		{
			params[2] = new Object[] { hashType };
		}
		else
		{
			params[2] = new Object [] { "NOHASH",
						    new Object[] { hashType, new Integer(hashSize) } };
		}
		// Create the CryptoTransform versions
		transform = (CryptoTransform)
			CryptoManager.getInstance(CryptoTransform.TYPE, "RSA");
	}

	/**
	 * Used by the NoHash subclasses, which pass a digest name together with its size in bytes.
	 */
	protected RSASignCoreSpi(String hashType, int hashSize) {
	  params[1] = "EMSA-PKCS1-v1_5-Encode-NoHash";
		params[2] = new Object[] { hashType, new Integer(hashSize) };
		// Create the CryptoTransform versions
		transform = (CryptoTransform)
			CryptoManager.getInstance(CryptoTransform.TYPE, "RSA");
	}
	protected Object engineGetParameter(String arg0) {
		return null;
	}

	protected void engineInitSign(PrivateKey privKey)  throws InvalidKeyException
	{
		params[0] = RSAKeyFactorySpi.convertPrivateKey(privKey,true);
		transform.init(CryptoTransform.SIGN, params,  getRandom());
	}
	
	protected void engineInitVerify(PublicKey pubKey)  throws InvalidKeyException
	{
		params[0] = RSAKeyFactorySpi.convertPublicKey(pubKey,true);
		transform.init(CryptoTransform.VERIFY, params,  null);
	}
	
	protected void engineSetParameter(String arg0, Object arg1) 
		throws InvalidParameterException {
		 throw new InvalidParameterException("this method is not supported.");
	}
	
	protected byte[] engineSign() throws SignatureException	{
		return transform.transform(null,0,0,true);
	}

	protected void engineUpdate(byte b) throws SignatureException
	{
		transform.transform(new byte [] { b },0,1,false);
	}

	protected void engineUpdate(byte[] msgbuf, int offset, int len)
		throws SignatureException 
	{
		transform.transform(msgbuf, offset, len, false);
	}
	
	protected boolean engineVerify(byte[] data) throws SignatureException
	{		
		transform.transform(null,0,0,true);
		return transform.verify(data,0,data.length);
	}

	/**
	 * When no random was supplied, fills SignatureSpi's inherited appRandom with RNGSpi's default
	 * and keeps it for later sign inits.
	 */
	private SecureRandom getRandom() {
		if(appRandom == null)
			appRandom = RNGSpi.getDefaultRandom();
		return appRandom;
	}
}
