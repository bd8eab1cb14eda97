/*
 * Adapts an RSA-PSS CryptoTransform to the JCA SignatureSpi contract. The init methods convert the
 * key through RSAKeyFactorySpi and build a fresh transform, update calls feed message bytes into
 * it, and sign or verify finishes it. A new transform is built right after each signature, so the
 * next message starts clean. A failure during sign or update sets needsInit. After that, sign and
 * verify throw IllegalStateException until an init method, or engineSetParameter with a key
 * present, rebuilds the transform. Nested subclasses fix the digest name and the hash flag.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.rsa.RSAPrivateKey;
import com.zalmerix.ecc.rsa.RSAPublicKey;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.util.HashRandom;

import java.lang.reflect.Method;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;

public class RSAPSSSignatureSpi extends SignatureSpi {

	private RSAPrivateKey signingKey;
	private Random        random;
	private RSAPublicKey  verifyKey;
	private String digestName = null;
	/**
	 * -1 means no salt length has been set; the transform then receives null in that slot.
	 */
	private int saltLength = -1;
	private CryptoTransform transform;
	/**
	 * When true, the transform receives Boolean.FALSE as its hash flag.
	 */
	private boolean noHash = false;
	private boolean needsInit = false;
	/**
	 * Holds the byte for single-byte updates and also serves as the input array for zero-length
	 * final transform calls.
	 */
	private byte[] singleByte = new byte[1];

	public RSAPSSSignatureSpi() // Usual constructor
	{
		this("SHA1", false);
	}

	public RSAPSSSignatureSpi(String digName, boolean noHashParam)
	{
		super();
		digestName = digName;
		noHash=noHashParam;
	}

	public RSAPSSSignatureSpi(String digName)
	{
		this(digName, false);
	}

	protected Object engineGetParameter(String digName) throws InvalidParameterException {
		throw new InvalidParameterException("Method is not supported");
	}

	protected void engineSetParameter(AlgorithmParameterSpec  algParams) throws InvalidAlgorithmParameterException
	{

		if (algParams==null) throw new IllegalArgumentException("null");

		// Any parameter object with a public getSaltLength() is accepted; the other getters are
		// read reflectively and may be absent.
		Method GetSaltLength=null;
		try {
			GetSaltLength = algParams.getClass().getMethod("getSaltLength");
		} catch (Throwable t) {}

		if (GetSaltLength == null) {
			throw new InvalidAlgorithmParameterException("Could not invoke getSaltLength()");
		}
		// verify it has the sepcific algorithm params

		try {
			Object DigAlg = invokeGetter(algParams, "getDigestAlgorithm");
			Object MGFAlg = invokeGetter(algParams, "getMGFAlgorithm");
			Object MGFParams = invokeGetter(algParams, "getMGFParameters");
			// If the MGF parameters are null or lack the getter, invokeGetter returns null and the
			// MGF digest falls back to digestName.
			Object MGFAlg2 = invokeGetter(MGFParams, "getDigestAlgorithm");

			String digAlgStr;
			String mgfAlgStr;
			String mgfAlg2Str;

			if (DigAlg==null) {
				digAlgStr =digestName;
			} else {
				digAlgStr=normalizeDigestName(DigAlg);
			}
			if (MGFAlg==null) {
				mgfAlgStr="MGF1";
			} else {
				mgfAlgStr=normalizeDigestName(MGFAlg);
			}
			if (MGFAlg2==null) {
				mgfAlg2Str=digestName;
			} else {
				mgfAlg2Str=normalizeDigestName(MGFAlg2);
			}
			

			// Example: on a SHA256 instance, a PSSParameterSpec with SHA-256, MGF1 and an MGF1
			// SHA-256 spec normalises to SHA256, MGF1 and SHA256, so all three checks pass; a
			// SHA-1 spec fails this first check.
			if (!digestName.equals(digAlgStr))
				throw new IllegalArgumentException("Already configured for "+digestName);
			if (!"MGF1".equals(mgfAlgStr))
				throw new IllegalArgumentException(mgfAlgStr+" not supported");
			if (!mgfAlg2Str.equals(digAlgStr))
				throw new IllegalArgumentException("Unsupported combination: "+digAlgStr+" "+mgfAlgStr+" "+mgfAlg2Str);
		} catch (Throwable t) { if (t instanceof IllegalArgumentException) throw (IllegalArgumentException)t; }

		// Only the IllegalArgumentExceptions above escape the digest checks; other throwables
		// there are ignored. A failure in this call or in the Integer cast is reported as
		// InvalidAlgorithmParameterException.
		try {
			saltLength= (Integer)GetSaltLength.invoke(algParams, (Object[])null);
		} catch (Throwable t) {
			throw new InvalidAlgorithmParameterException(t.getMessage());
		}	
		// initialize if necessary
		if (signingKey!=null || verifyKey!=null)
			initTransform();
	}

	/**
	 * Removes every hyphen so that names compare in one form: SHA-256 becomes SHA256 and SHA-1
	 * becomes SHA1.
	 */
	private String normalizeDigestName(Object digestName2) {
		if (digestName2==null) return null;
		String str=String.valueOf(digestName2);
		String retVal="";
		for(int i=0;i<str.length();i++) {
			char c=str.charAt(i);
			if (c!='-') retVal=retVal+c;
		}
		return retVal;
	}

	/**
	 * Returns null when obj is null, the method is missing, or the call throws.
	 */
	private Object invokeGetter(Object obj, String getterName) {
		try {
			Method getter = obj.getClass().getMethod(getterName);
			return getter.invoke(obj);
		} catch (Throwable t) {}
		return null;
	}

	protected void engineInitSign(PrivateKey privKey, SecureRandom appRandom)  throws InvalidKeyException
	{

		// Non-RSA keys throw InvalidKeyException. The cast holds because both private wrappers
		// extend this library's RSAPrivateKey. Clearing verifyKey selects sign mode in
		// initTransform.
		signingKey = (RSAPrivateKey)(RSAKeyFactorySpi.convertPrivateKey(privKey,true));
		verifyKey=null;

		// Without an application random, a SHA-512 based HashRandom supplies the randomness passed
		// to the transform.
		if(appRandom == null) {
			random = new HashRandom.SHA512Random();
		} else {
			random = appRandom;
		}
		initTransform();
	}

	protected void engineInitSign(PrivateKey privKey)  throws InvalidKeyException
	{
		engineInitSign(privKey, null);
	}

	protected void engineInitVerify(PublicKey pubKey)  throws InvalidKeyException
	{
		// Verify mode leaves random untouched, so initTransform passes whatever the last sign init
		// set, or null.
		verifyKey = (RSAPublicKey)(RSAKeyFactorySpi.convertPublicKey(pubKey,true));
		signingKey=null;
		initTransform();
	}

	protected void engineSetParameter(String str, Object value)
		throws InvalidParameterException {

		throw new InvalidParameterException("Not supported");
	}

	private void requireSigning() {
		 if (signingKey == null)
			 throw new IllegalStateException("Not initialised for sign");
	}
	
	private void requireVerifying() {
		 if (verifyKey == null)
			 throw new IllegalStateException("Not initialised for verify");
	}
	
	protected byte[] engineSign() throws SignatureException
	{	
		requireInitialized();
		requireSigning();

		// transok stays false if anything throws, so the finally marks the object as needing
		// re-init.
		boolean transok=false;
		try {
		// The buffer is sized by the transform's final output for zero further input, which is the
		// signature length.
		byte[] partial = new byte[transform.outputSize(0,true)];
		engineSign(partial,0,partial.length);
	    transok=true;
		return partial;
		} finally {
			if (!transok) needsInit=true;
		}
	}

	private void requireInitialized() {

		if (needsInit) throw new IllegalStateException("Initialization Required");
	}

	protected int engineSign(byte[] output, int offset, int len)
			throws SignatureException {

		requireInitialized();
		requireSigning();
		
		boolean transok=false;
		try { 
			// The caller's buffer must have room for the whole signature starting at offset.
			if (len<transform.outputSize(0,true)) 
				throw new IllegalArgumentException("len < "+transform.outputSize(0,true));

			// A zero-length final call writes the signature into output and returns the number of
			// bytes written.
			int retval=transform.transform(singleByte,0,0,output,offset,true);
			// Discarding and rebuilding the transform resets it for the next message, with the
			// same key and parameters.
			transform=null;
			initTransform();
			transok=true;
			return retval;
		} finally {
			if (!transok) needsInit=true;
		}			
	}

	protected void engineUpdate(byte b) throws SignatureException
	{
		singleByte[0]=b;
		engineUpdate(singleByte,0,1);
	}
	
	/**
	 * The mode follows whichever key is set. Each init method clears the other key, so at most one
	 * of them is non-null.
	 */
	private void initTransform() {
		if (signingKey==null && verifyKey==null)
			throw new IllegalStateException("Not initialized");

		// The transform class is loaded once and cached in the static transformClass.
		transform = (CryptoTransform)
			CryptoManager.getInstance(
						  (transformClass==null ? (transformClass =
						  loadClass("com.zalmerix.ecc.scheme.CryptoTransform")) : transformClass), "RSAPSS");
		// Parameter order: key, digest name, null, salt length or null, then the hash flag.
		transform.init(signingKey!=null ? CryptoTransform.SIGN :
					   CryptoTransform.VERIFY, 
					   new Object[] {  
						   (signingKey != null) ? signingKey : verifyKey,
						   digestName,
						   null,
						   saltLength!=-1 ? new Integer(saltLength) : null,
						   !noHash?Boolean.TRUE:Boolean.FALSE
					   }, 
					   random);
		// Clears any earlier failure state now that a fresh transform exists.
		needsInit=false;
	}

	protected void engineUpdate(byte[] msgbuf, int offset, int len)
		throws SignatureException 
	{
		boolean transok=false;
		try {

			if(transform == null)
				throw new IllegalStateException("Not initialised");

			// Non-final call: bytes are absorbed and no output array is given.
			transform.transform(msgbuf, offset, len, null, 0, false);
			transok=true;
		} finally {
			if (!transok) needsInit=true;
		}
	}
	
	protected boolean verifyData(byte[] data,int offset,int len) 
	throws SignatureException
	{	
		requireInitialized();
		requireVerifying();

		if (verifyKey == null) 
		{
			throw new IllegalStateException("Not initialised for verify");
		}

		// A zero-length final call closes the message before the signature is checked.
		transform.transform(singleByte,0,0,true); // finish
		boolean result = transform.verify(data,offset,len);
		// The transform is rebuilt so that a further verify starts from an empty message.
		transform =null;
		initTransform();
		return result;
	}

	protected boolean engineVerify(byte[] data) throws SignatureException
							  
	{		
		return verifyData(data,0,data.length);
	}

	static Class loadClass(String name) {
		try { return Class.forName(name); }
		catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	static Class transformClass;
	/**
	 * Variants with the hash flag passed as false; the subclasses below only change the digest
	 * name.
	 */
	public static class SHA1No extends RSAPSSSignatureSpi {
		public SHA1No() { super("SHA1",true); }
		// called from derived classes
		protected SHA1No(String digName) { super(digName,true); }
	} // end of RSAPSSSignatureSpi.SHA1No

	public static class SHA512No extends SHA1No {
		public SHA512No() { super("SHA512");}
	}
	public static class SHA384No extends SHA1No {
		public SHA384No() { super("SHA384");}
	}
	public static class SHA256No extends SHA1No {
		public SHA256No() { super("SHA256");}
	}
	public static class SHA224No extends SHA1No {
		public SHA224No() { super("SHA224");}
	}
	
	/**
	 * Variants with the hash flag on and a fixed digest name.
	 */
	public static class SHA512 extends RSAPSSSignatureSpi {
		public SHA512() { super("SHA512");}
	}
	public static class SHA384 extends RSAPSSSignatureSpi {
		public SHA384() { super("SHA384");}
	}
	public static class SHA256 extends RSAPSSSignatureSpi {
		public SHA256() { super("SHA256");}
	}
	public static class SHA224 extends RSAPSSSignatureSpi {
		public SHA224() { super("SHA224");}
	}

}
