/*
 * Converts between DSA key specs, DER-encoded key bytes and the provider's own key classes, which
 * keep p, q and g in a zeroizable parameter object. The generate methods accept value specs or
 * encoded specs, engineGetKeySpec goes the other way, and engineTranslateKey copies other DSA keys
 * into the local classes. The nested key classes encode themselves as a key-info structure that
 * carries the DSA OID, p, q and g as CurveParams, and the key value as a DER INTEGER. Their byte
 * constructors parse that same structure. Encoding is refused when SystemConfig selects the RAW
 * format, and a key that is not already zeroized zeroizes its numbers when it is finalized.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerInteger;
import com.zalmerix.ecc.asn1.der.DerOutputStream;
import com.zalmerix.ecc.encoding.info.AlgorithmIdentifier;
import com.zalmerix.ecc.encoding.keys.CurveParams;
import com.zalmerix.ecc.asn1.pkcs.pkcs8.PrivateKeyInfo;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.system.SystemConfig;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public final class DSAKeyFactorySpi extends KeyFactorySpi
{
	/**
	 * The cache fields below have no initializer, so they are still null while these run during
	 * class initialization; each ternary therefore loads its class and stores it in the matching
	 * cache.
	 */
	private static final Class privateKeySpecClass =
		DSAKeyFactorySpi.privateKeySpecClassCache == null
			? (DSAKeyFactorySpi.privateKeySpecClassCache =
				loadClass("java.security.spec.DSAPrivateKeySpec"))
			: DSAKeyFactorySpi.privateKeySpecClassCache;
	private static final Class publicKeySpecClass =
		DSAKeyFactorySpi.publicKeySpecClassCache == null
			? (DSAKeyFactorySpi.publicKeySpecClassCache =
				loadClass("java.security.spec.DSAPublicKeySpec"))
			: DSAKeyFactorySpi.publicKeySpecClassCache;
	private static final Class x509KeySpecClass =
		DSAKeyFactorySpi.x509KeySpecClassCache == null
			? (DSAKeyFactorySpi.x509KeySpecClassCache =
				loadClass("java.security.spec.X509EncodedKeySpec"))
			: DSAKeyFactorySpi.x509KeySpecClassCache;
	private static final Class pkcs8KeySpecClass =
		DSAKeyFactorySpi.pkcs8KeySpecClassCache == null
			? (DSAKeyFactorySpi.pkcs8KeySpecClassCache =
				loadClass("java.security.spec.PKCS8EncodedKeySpec"))
			: DSAKeyFactorySpi.pkcs8KeySpecClassCache;
	
	/**
	 * Package-private holders for the four spec classes, filled in by the static initializers
	 * above.
	 */
	static Class privateKeySpecClassCache;
	static Class publicKeySpecClassCache;
	static Class x509KeySpecClassCache;
	static Class pkcs8KeySpecClassCache;

	/**
	 * {@inheritDoc}
	 */
	protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException
	{
		// Value specs are copied directly. PKCS#8 bytes are parsed by the byte[] constructor,
		// whose IllegalStateException on bad DER becomes an InvalidKeySpecException with the cause
		// kept. Any other spec type, such as an X509EncodedKeySpec, is rejected.
		if(keySpec instanceof DSAPrivateKeySpec)
			return new _DSAPrivateKey((DSAPrivateKeySpec)keySpec);
		else if(keySpec instanceof PKCS8EncodedKeySpec)
		{
			try
			{
				return new _DSAPrivateKey(((PKCS8EncodedKeySpec)keySpec).getEncoded());
			}
			catch(IllegalStateException e)
			{
				throw new InvalidKeySpecException(e.getMessage(), e);
			}
		}
		
		throw new InvalidKeySpecException("does not support " + keySpec.getClass().getName());
	}

	/**
	 * {@inheritDoc}
	 */
	protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException
	{
		// Mirrors engineGeneratePrivate: only a DSAPublicKeySpec or X.509 bytes are accepted, and
		// anything else throws.
		if(keySpec instanceof DSAPublicKeySpec)
			return new _DSAPublicKey((DSAPublicKeySpec)keySpec);
		else if(keySpec instanceof X509EncodedKeySpec)
		{
			try
			{
				return new _DSAPublicKey(((X509EncodedKeySpec)keySpec).getEncoded());
			}
			catch(IllegalStateException e)
			{
				throw new InvalidKeySpecException(e.getMessage(), e);
			}
		}
		
		throw new InvalidKeySpecException("does not support " + keySpec.getClass().getName());
	}

	/**
	 * {@inheritDoc}
	 */
	protected KeySpec engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException
	{
		DSAPublicKey dsaPub;
		DSAParams dsaPrivPrivate;
		
		// The requested class is matched with isAssignableFrom, so a request for a subclass is
		// also served. A public key can yield only a DSAPublicKeySpec or X509EncodedKeySpec, and a
		// private key only the two private forms. Any other pairing falls through to the exception
		// below, for example a public key asked for a PKCS8EncodedKeySpec.
		if(key instanceof DSAPublicKey)
		{
			dsaPub = (DSAPublicKey)key;
			dsaPrivPrivate = dsaPub.getParams();
			
			DSAPublicKeySpec dsaPubKeySpec = new DSAPublicKeySpec(dsaPub.getY(), dsaPrivPrivate.getP(), 
					dsaPrivPrivate.getQ(), dsaPrivPrivate.getG());
			if(publicKeySpecClass.isAssignableFrom(keySpec))
			{
				return dsaPubKeySpec;
			}
			else if(x509KeySpecClass.isAssignableFrom(keySpec))
			{
				// The key is rebuilt as a local key so the bytes come from this class's
				// getEncoded, which throws IllegalStateException in RAW mode.
				return new X509EncodedKeySpec((new _DSAPublicKey(dsaPubKeySpec)).getEncoded());
			}
		}
		else if(key instanceof DSAPrivateKey)
		{
			DSAPrivateKey dsaPriv = (DSAPrivateKey)key;
			dsaPrivPrivate = dsaPriv.getParams();
			
			DSAPrivateKeySpec dsaPrivKeySpec = new DSAPrivateKeySpec(dsaPriv.getX(), dsaPrivPrivate.getP(), 
					dsaPrivPrivate.getQ(), dsaPrivPrivate.getG());
			
			if(privateKeySpecClass.isAssignableFrom(keySpec))
			{
				return dsaPrivKeySpec;
			}
			else if(pkcs8KeySpecClass.isAssignableFrom(keySpec))
			{
				return new PKCS8EncodedKeySpec((new _DSAPrivateKey(dsaPrivKeySpec)).
															getEncoded());
			}
		}
		
		throw new InvalidKeySpecException("do not support " + key.getClass().getName());
	}

	/**
	 * {@inheritDoc}
	 */
	protected Key engineTranslateKey(Key key) throws InvalidKeyException
	{
	    // Local key instances are returned unchanged, other DSA keys are copied into the local
	    // classes, and non-DSA keys are rejected.
	    if(key instanceof _DSAPrivateKey) return key;
	    if(key instanceof _DSAPublicKey) return key;
	    if(key instanceof DSAPrivateKey) return new _DSAPrivateKey((DSAPrivateKey)key);
	    if(key instanceof DSAPublicKey) return new _DSAPublicKey((DSAPublicKey)key);
	    
	    throw new InvalidKeyException("invalid key" + key.getClass().getName());
	}
	
	/**
	 * Turns a missing class into NoClassDefFoundError, an Error, because the static initializers
	 * that call this cannot throw checked exceptions.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * Holds p, q and g for the key classes. Each key owns its own instance, and getParams hands
	 * out copies, so callers never receive the key's instance.
	 */
	static class _DSAParams implements Zeroizeable, Serializable, DSAParams
	{
		/**
         * @serial
         */
		private static final long serialVersionUID = 5507890414805705379L;
		
		/**
         * @serial
         */
		private BigInteger p;
		
		/**
         * @serial
         */
		private BigInteger q;
		
		/**
         * @serial
         */
		private BigInteger g;
		
		/**
         * @serial
         */
		private boolean zeroized;
		
		public _DSAParams()
		{
			zeroized = false;
		}
		
		protected _DSAParams(DSAParams params)
		{
			this.p = params.getP();
			this.q = params.getQ();
			this.g = params.getG();
		}
		
		protected _DSAParams(BigInteger p, BigInteger q, BigInteger g)
		{
			this.p = p;
			this.q = q;
			this.g = g;
		}

		/**
		 * {@inheritDoc}
		 */
		public BigInteger getP()
		{
			return p;
		}

		/**
		 * {@inheritDoc}
		 */
		public BigInteger getQ()
		{
			return q;
		}

		/**
		 * {@inheritDoc}
		 */
		public BigInteger getG()
		{
			return g;
		}
		
		public String toString()
		{
			return "[ P: " + p.toString(16) + " Q: " + 
				q.toString(16) + " G: " + g.toString(16) + " ]";
		}
		
		public boolean isZeroized()
		{
			return zeroized;
		}

		/**
		 * {@inheritDoc}
		 */
		public boolean testZeroizationState()
		{
			return zeroized;
		}

		/**
		 * {@inheritDoc}
		 */
		public boolean canReuse()
		{
			return false;
		}

		/**
		 * {@inheritDoc}
		 */
		public void zeroize() throws FIPSException
		{
			// BigInteger is immutable, so zeroizing only replaces the references; a copy handed
			// out earlier still holds the old values.
			p = BigInteger.ZERO;
			q = BigInteger.ZERO;
			g = BigInteger.ZERO;
			
			zeroized = true;
		}
		
		/**
		 * Writes p, q, g and then the flag; readObject must read them back in exactly this order.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException
		{
			out.writeObject(p);
			out.writeObject(q);
			out.writeObject(g);
			out.writeObject(new Boolean(zeroized));
		}
		
		private void readObject(ObjectInputStream in) throws IOException, 
						ClassNotFoundException
		{
			p = (BigInteger)in.readObject();
			q = (BigInteger)in.readObject();
			g = (BigInteger)in.readObject();
			zeroized = ((Boolean)in.readObject()).booleanValue();
		}
		
		/**
		 * Zeroizes at collection time unless zeroize was already called.
		 */
		protected void finalize() throws Throwable
		{
			super.finalize();
			if(!isZeroized())
				zeroize();
		}
	}
	
	/**
	 * Public DSA key that holds y and its own _DSAParams.
	 */
	static class _DSAPublicKey implements Zeroizeable, DSAPublicKey
	{
		/**
         * @serial
         */
		private BigInteger y;
		
		/**
         * @serial
         */
		private _DSAParams params;
		
		/**
         * @serial
         */
		private boolean zeroized;
		
		/**
		 * Leaves y and params null, which is why zeroize checks params for null.
		 */
		private _DSAPublicKey()
		{
			zeroized = false;
		}
		
		protected _DSAPublicKey(DSAPublicKey key)
		{
			this.y = key.getY();
			DSAParams params = key.getParams();
			// The parameters are copied into a fresh _DSAParams, so zeroizing this key never
			// touches the caller's parameter object.
			this.params = new _DSAParams(params.getP(), params.getQ(), params.getG());
		}
		
		protected _DSAPublicKey(DSAPublicKeySpec keySpec)
		{
			this.y = keySpec.getY();
			this.params = new _DSAParams(keySpec.getP(), keySpec.getQ(), keySpec.getG());
		}
		
		/**
		 * Parses the bytes with the same key-info and CurveParams types that getEncoded uses.
		 * Coefficient A, coefficient B and the cofactor are stored as p, q and g in that order,
		 * and the key field is read as a DER INTEGER and taken as an unsigned y. Any ASN.1 failure
		 * becomes an IllegalStateException, which engineGeneratePublic converts.
		 */
		protected _DSAPublicKey(byte[] x509Key)
		{
			try
			{
				com.zalmerix.ecc.encoding.info.PrivateKeyInfo pubKeyInfo = new com.zalmerix.ecc.encoding.info.PrivateKeyInfo();
				pubKeyInfo.decode(x509Key);
				
				CurveParams curveParams = new CurveParams();
				curveParams.decode(pubKeyInfo.getAlgorithm().getParameters().encode());
				
				this.params = new _DSAParams(curveParams.getCoefficientA(), 
						curveParams.getCoefficientB(), curveParams.getCofactor());
				
				DerInteger derInteger = new DerInteger();
				derInteger.decode(pubKeyInfo.getPrivateKey());
				this.y = new BigInteger(1, derInteger.getContents());
			}
			catch(ASN1Exception e)
			{
				throw new IllegalStateException("Could not decode public key", e);
			}
		}

		/**
		 * {@inheritDoc}
		 */
		public BigInteger getY()
		{
			return y;
		}

		/**
		 * {@inheritDoc}
		 */
		public DSAParams getParams()
		{
			// Returns a copy, so zeroizing the result leaves this key's parameters intact.
			return new _DSAParams(params);
		}

		/**
		 * {@inheritDoc}
		 */
		public String getFormat()
		{
			// The format name follows the global SystemConfig setting, the same check getEncoded
			// uses to refuse RAW mode.
			return SystemConfig.getConfig().getFormat() == SystemConfig.RAW ? "RAW" : "X.509";
		}

		/**
		 * {@inheritDoc}
		 */
		public String getAlgorithm()
		{
			return "DSA";
		}
		
		public String toString()
		{
			String toStr = params.toString();
			return "[ Public key: " + y.toString(16) + 
				" Parameters: " + toStr + " ]";
		}
		
		/**
		 * {@inheritDoc}
		 */
		public byte[] getEncoded()
		{
			// y is first DER-encoded as an INTEGER and then wrapped with the DSA algorithm
			// identifier, with p, q and g packed into CurveParams. Both ASN.1 failure types
			// surface as IllegalStateException without the cause.
			if(SystemConfig.getConfig().getFormat() == SystemConfig.RAW)
			{
				throw new IllegalStateException("Cannot encode in RAW mode.");
			}
			
			try
			{
				DerOutputStream derOut1 = new DerOutputStream();
				(new DerInteger(y)).encode(derOut1);
				byte[] privBytes = derOut1.toByteArray();
				
				com.zalmerix.ecc.encoding.info.PrivateKeyInfo privData = new com.zalmerix.ecc.encoding.info.PrivateKeyInfo(
						new AlgorithmIdentifier("1.2.840.10040.4.1", 
						new CurveParams(params.getP(), params.getQ(), params.getG())), privBytes);
				DerOutputStream derOut2 = new DerOutputStream();
				privData.encode(derOut2);
				
				return derOut2.toByteArray();
			}
			catch(ASN1EncodingException e)
			{
				throw new IllegalStateException("Could not encode public key");
			}
			catch(ASN1Exception e)
			{
				throw new IllegalStateException("Could not encode public key");
			}
		}
		
		public boolean isZeroized()
		{
			return zeroized;
		}

		/**
		 * {@inheritDoc}
		 */
		public boolean testZeroizationState()
		{
			return zeroized;
		}

		/**
		 * {@inheritDoc}
		 */
		public boolean canReuse()
		{
			return false;
		}

		/**
		 * {@inheritDoc}
		 */
		public void zeroize() throws FIPSException
		{
			// y is cleared and params is zeroized in place; params is null only after the no-arg
			// constructor.
			y = BigInteger.ZERO;
			
			if(params != null)
				params.zeroize();
			
			zeroized = true;
		}
		
		/**
		 * Fields are written as y, params, flag and must be read back in the same order by
		 * readObject.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException
		{
			out.writeObject(y);
			out.writeObject(params);
			out.writeObject(new Boolean(zeroized));
		}
		
		private void readObject(ObjectInputStream in) throws IOException, 
						ClassNotFoundException
		{
			y = (BigInteger)in.readObject();
			params = (_DSAParams)in.readObject();
			zeroized = ((Boolean)in.readObject()).booleanValue();
		}
		
		protected void finalize() throws Throwable
		{
			super.finalize();
			if(!isZeroized())
				zeroize();
		}
	}

	/**
	 * Private counterpart of _DSAPublicKey holding x. It is encoded with the imported PKCS#8
	 * PrivateKeyInfo, while the public key uses the info-package type of the same name.
	 */
	static class _DSAPrivateKey implements Zeroizeable, DSAPrivateKey
	{
		/**
         * @serial
         */
		private static final long serialVersionUID = -3123493096816443717L;

		/**
         * @serial
         */
		private BigInteger x;
		
		/**
         * @serial
         */
		private _DSAParams params;
		
		/**
         * @serial
         */
		private boolean zeroized;
		
		private _DSAPrivateKey()
		{
			zeroized = false;
		}
		
		protected _DSAPrivateKey(DSAPrivateKey key)
		{
			this.x = key.getX();
			DSAParams params = key.getParams();
			this.params = new _DSAParams(params.getP(), params.getQ(), params.getG());
		}
		
		protected _DSAPrivateKey(DSAPrivateKeySpec keySpec)
		{
			this.x = keySpec.getX();
			this.params = new _DSAParams(keySpec.getP(), keySpec.getQ(), keySpec.getG());
		}
		
		/**
		 * Parses PKCS#8 bytes. p, q and g come from the algorithm parameters' coefficient A,
		 * coefficient B and cofactor, and x comes from the DER INTEGER in the key field, read as
		 * unsigned.
		 */
		protected _DSAPrivateKey(byte[] privKey)
		{
			try
			{
				PrivateKeyInfo privKeyInfo = new PrivateKeyInfo();
				privKeyInfo.decode(privKey);
				
				CurveParams curveParams = new CurveParams();
				curveParams.decode(privKeyInfo.getAlgorithm().getParameters().encode());
				
				this.params = new _DSAParams(curveParams.getCoefficientA(), 
						curveParams.getCoefficientB(), curveParams.getCofactor());
				
				DerInteger derInteger = new DerInteger();
				derInteger.decode(privKeyInfo.getPrivateKey());
				this.x = new BigInteger(1, derInteger.getContents());
			}
			catch(ASN1Exception e)
			{
				throw new IllegalStateException("Could not decode private key", e);
			}
		}

		/**
		 * {@inheritDoc}
		 */
		public BigInteger getX()
		{
			return x;
		}

		/**
		 * {@inheritDoc}
		 */
		public DSAParams getParams()
		{
			// Returns a copy, so the key's own parameters are unaffected by anything done to the
			// result.
			return new _DSAParams(params);
		}

		/**
		 * {@inheritDoc}
		 */
		public String getFormat()
		{
			return SystemConfig.getConfig().getFormat() == SystemConfig.RAW ? "RAW" : "PKCS#8";
		}

		/**
		 * {@inheritDoc}
		 */
		public String getAlgorithm()
		{
			return "DSA";
		}
		
		/**
		 * x is never printed; only the parameters appear.
		 */
		public String toString()
		{
			String toStr = params.toString();
			return "[ Private key: <hidden>" + 
				" Parameters: " + toStr + " ]";
		}
		
		/**
		 * {@inheritDoc}
		 */
		public byte[] getEncoded()
		{
			// Uses the same layout as the public key's encoding, with x as the INTEGER and the
			// PKCS#8 PrivateKeyInfo as the wrapper.
			if(SystemConfig.getConfig().getFormat() == SystemConfig.RAW)
			{
				throw new IllegalStateException("Cannot encode in RAW mode.");
			}
			
			try
			{
				DerOutputStream derOut1 = new DerOutputStream();
				(new DerInteger(x)).encode(derOut1);
				byte[] privBytes = derOut1.toByteArray();
				
				PrivateKeyInfo privData = new PrivateKeyInfo(
						new AlgorithmIdentifier("1.2.840.10040.4.1", 
						new CurveParams(params.getP(), params.getQ(), params.getG())), privBytes);
				DerOutputStream derOut2 = new DerOutputStream();
				privData.encode(derOut2);
				
				return derOut2.toByteArray();
			}
			catch(ASN1EncodingException e)
			{
				throw new IllegalStateException("Could not encode private key");
			}
			catch(ASN1Exception e)
			{
				throw new IllegalStateException("Could not encode private key");
			}
		}
		
		public boolean isZeroized()
		{
			return zeroized;
		}

		/**
		 * {@inheritDoc}
		 */
		public boolean testZeroizationState()
		{
			return zeroized;
		}

		/**
		 * {@inheritDoc}
		 */
		public boolean canReuse()
		{
			return false;
		}

		/**
		 * {@inheritDoc}
		 */
		public void zeroize() throws FIPSException
		{
			// x is replaced with zero and the parameters are zeroized, so getX returns zero
			// afterwards.
			x = BigInteger.ZERO;
			
			if(params != null)
				params.zeroize();
			
			zeroized = true;
		}
		
		/**
		 * Fields are written as x, params, flag; readObject depends on this order.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException
		{
			out.writeObject(x);
			out.writeObject(params);
			out.writeObject(new Boolean(zeroized));
		}
		
		private void readObject(ObjectInputStream in) throws IOException, 
						ClassNotFoundException
		{
			x = (BigInteger)in.readObject();
			params = (_DSAParams)in.readObject();
			zeroized = ((Boolean)in.readObject()).booleanValue();
		}
		
		/**
		 * Finalization zeroizes unless zeroize already ran.
		 */
		protected void finalize() throws Throwable
		{
			super.finalize();
			if(!isZeroized())
				zeroize();
		}
	}
}
