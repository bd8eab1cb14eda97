/*
 * Builds a table of JCA provider service entries and hands each key/value pair to a
 * caller-supplied Implementor. A caller constructs the object with an Implementor first and only
 * then calls register(), which pushes every entry through the private storeEntry helper in one
 * fixed sequence. Keys have two shapes. "Type.Name" maps a service type and standard algorithm
 * name to the fully qualified name of the SPI class that implements it. "Alg.Alias.Type.Alias"
 * maps another name to a standard name registered under the same type. The only state is the
 * Implementor reference, and register() checks nothing, so duplicates or repeated calls behave
 * however the Implementor's put behaves.
 */
package com.zalmerix.ecc.jcae;

/**
 * Infrastructure that allows run-time registration
 * of the cryptographic implementations of this package.
 * <p>Callers supply an {@link Implementor} and call <i>register()</i>
 * to register the services that this package implements.</p>
 */
class ZalmerixBase {

	/**
	 * Destination of every entry written by register(); set once in the constructor and not
	 * reassigned anywhere in this class. Its put has the same shape as
	 * java.security.Provider.put(Object, Object).
	 */
	private Implementor implementor;

	/**
	 * Use implementor to handle registration of the provider's 
	 * services.
	 * @param implementor Reference to the class capable of 
	 * registration.
	 */
	public ZalmerixBase(Implementor implementor) {
		// No null check: a null implementor is accepted here, and the failure only appears as a
		// NullPointerException from storeEntry on the first register() call.
		this.implementor = implementor;
	}
	
	/**
	 * Single funnel for all writes, so swapping the Implementor changes where every entry lands
	 * without touching register().
	 */
	private void storeEntry(Object key, Object value) {
		// The Object returned by put is discarded, so register() cannot tell a new key from one
		// that replaced an earlier value.
		this.implementor.put(key, value);
	}
	
	/**
	 * Register the provider's services.
	 */
	public void register() {
			// Register KeyPairGenerator for ECC
	    storeEntry("KeyPairGenerator.ECDSA", 
  			   "com.zalmerix.ecc.jcae.ECKPGenSpi");
	    // Aliases name the standard name "ECDSA", not a class: a KeyPairGenerator lookup for
	    // "ECDH" resolves to KeyPairGenerator.ECDSA and so to ECKPGenSpi, one generator class for
	    // ECDSA, ECDH and ECMQV.
	    storeEntry("Alg.Alias.KeyPairGenerator.ECDH", "ECDSA");
		storeEntry("Alg.Alias.KeyPairGenerator.ECMQV", "ECDSA");

	    // Register KeyPairGenerator for DSA
		storeEntry("KeyPairGenerator.DSA", 
			   "com.zalmerix.ecc.jcae.DSAKPGenSpi");
		// Alias names may contain a slash, as in SHA/DSA; the whole text after the type and its
		// dot is taken as the alias.
		storeEntry("Alg.Alias.KeyPairGenerator.DSAwithSHA1", "DSA");
		storeEntry("Alg.Alias.KeyPairGenerator.SHA/DSA", "DSA");
					
		// Here "DH" is the standard name and "DiffieHellman" only an alias, the same as under
		// KeyFactory, AlgorithmParameters and KeyAgreement but the reverse of
		// AlgorithmParameterGenerator.
		storeEntry("KeyPairGenerator.DH", 
			   "com.zalmerix.ecc.jcae.DHKPGenSpi");
		storeEntry("Alg.Alias.KeyPairGenerator.DiffieHellman", "DH");
						
		storeEntry("KeyPairGenerator.RSA", 
			   "com.zalmerix.ecc.jcae.RSAKPGenSpi");
		// RawRSA names the same key pair generator as RSA, while under Signature RawRSA is a
		// separate service with its own class.
		storeEntry("Alg.Alias.KeyPairGenerator.RawRSA", "RSA");

		// Key generators for ciphers and HMACs each map to their own SPI class; the size-suffixed
		// AES names are aliases, so "AES-256" yields the same AESKeyGenSpi as "AES", whereas under
		// Cipher each size has its own class.
		storeEntry("KeyGenerator.AES", 
			   "com.zalmerix.ecc.jcae.AESKeyGenSpi");
		storeEntry("Alg.Alias.KeyGenerator.AES-128", "AES");
		storeEntry("Alg.Alias.KeyGenerator.AES-192", "AES");
		storeEntry("Alg.Alias.KeyGenerator.AES-256", "AES");

		storeEntry("KeyGenerator.DES", 
			   "com.zalmerix.ecc.jcae.DESKeyGenSpi");

		storeEntry("KeyGenerator.DESede", 
			   "com.zalmerix.ecc.jcae.DESedeKeyGenSpi");

		// DESX has no aliases of its own.
		storeEntry("KeyGenerator.DESX", 
			   "com.zalmerix.ecc.jcae.DESXKeyGenSpi");
		// These three aliases target DESede, so a lookup for "TripleDES" reaches DESedeKeyGenSpi,
		// not the DESX generator registered just above.
		storeEntry("Alg.Alias.KeyGenerator.TDES", "DESede");
		storeEntry("Alg.Alias.KeyGenerator.TripleDES", "DESede");
		storeEntry("Alg.Alias.KeyGenerator.DES3", "DESede");

		// Each HMAC digest has its own generator class and no aliases; the matching Mac entries
		// further down spell their classes with "Sha" rather than "SHA", and class strings must
		// match case exactly.
		storeEntry("KeyGenerator.HmacMD5", 
			   "com.zalmerix.ecc.jcae.HmacMD5KeyGenSpi");

		storeEntry("KeyGenerator.HmacSHA1", 
			   "com.zalmerix.ecc.jcae.HmacSHA1KeyGenSpi");

		storeEntry("KeyGenerator.HmacSHA224", 
			   "com.zalmerix.ecc.jcae.HmacSHA224KeyGenSpi");

		storeEntry("KeyGenerator.HmacSHA256", 
			   "com.zalmerix.ecc.jcae.HmacSHA256KeyGenSpi");

		storeEntry("KeyGenerator.HmacSHA384", 
			   "com.zalmerix.ecc.jcae.HmacSHA384KeyGenSpi");

		storeEntry("KeyGenerator.HmacSHA512", 
			   "com.zalmerix.ecc.jcae.HmacSHA512KeyGenSpi");

		// Only the RC spellings are registered for key generators; the ARC spellings exist as
		// aliases only under Cipher and, for ARC2, AlgorithmParameters.
		storeEntry("KeyGenerator.RC2", 
			   "com.zalmerix.ecc.jcae.RC2KeyGenSpi");

		storeEntry("KeyGenerator.RC5", 
			   "com.zalmerix.ecc.jcae.RC5KeyGenSpi");

		storeEntry("KeyGenerator.RC4", 
			   "com.zalmerix.ecc.jcae.RC4KeyGenSpi");

		// Register KeyFactory classes
	    storeEntry("KeyFactory.ECDSA", 
  			   "com.zalmerix.ecc.jcae.ECKeyFactorySpi");
		// Same three-way EC sharing as for key pair generation: ECDH and ECMQV both resolve to
		// ECKeyFactorySpi through the ECDSA name.
		storeEntry("Alg.Alias.KeyFactory.ECDH", "ECDSA");
		storeEntry("Alg.Alias.KeyFactory.ECMQV", "ECDSA");
		storeEntry("KeyFactory.DSA", 
			   "com.zalmerix.ecc.jcae.DSAKeyFactorySpi");
		storeEntry("Alg.Alias.KeyFactory.SHA/DSA", "DSA");
		storeEntry("Alg.Alias.KeyFactory.DSAwithSHA1", "DSA");

		storeEntry("KeyFactory.DH", 
			   "com.zalmerix.ecc.jcae.DHKeyFactorySpi");
		storeEntry("Alg.Alias.KeyFactory.DiffieHellman", "DH");
						
		storeEntry("KeyFactory.RSA", 
			   "com.zalmerix.ecc.jcae.RSAKeyFactorySpi");
		// As with key pair generators, RawRSA keys use the RSA factory class.
		storeEntry("Alg.Alias.KeyFactory.RawRSA", "RSA");

		// AES key sizes are aliases of one factory here, so the size is not chosen by the service
		// name for secret key factories.
		storeEntry("SecretKeyFactory.AES", 
			   "com.zalmerix.ecc.jcae.AESSecretKeyFactorySpi");
		storeEntry("Alg.Alias.SecretKeyFactory.AES-128", "AES");
		storeEntry("Alg.Alias.SecretKeyFactory.AES-192", "AES");
		storeEntry("Alg.Alias.SecretKeyFactory.AES-256", "AES");
		
		storeEntry("SecretKeyFactory.DES", 
			   "com.zalmerix.ecc.jcae.DESSecretKeyFactorySpi");

		storeEntry("SecretKeyFactory.DESX", 
			   "com.zalmerix.ecc.jcae.DESXSecretKeyFactorySpi");

		storeEntry("SecretKeyFactory.DESede", 
			   "com.zalmerix.ecc.jcae.DESedeSecretKeyFactorySpi");
		// DES3 is the only DESede alias registered for secret key factories; TDES and TripleDES
		// are aliases under KeyGenerator, AlgorithmParameters and Cipher but not here.
		storeEntry("Alg.Alias.SecretKeyFactory.DES3", "DESede");

		// Password-based factory class names end in SecretKeyFactory, while the Cipher entries for
		// the same algorithm names use classes without that suffix, so the two lists are separate
		// strings kept in step by hand.
		storeEntry("SecretKeyFactory.PBEWithMD5AndDES", 
			   "com.zalmerix.ecc.jcae.PBEWithMD5AndDESSecretKeyFactory");

		storeEntry("SecretKeyFactory.PBEWithMD2AndDES", 
			   "com.zalmerix.ecc.jcae.PBEWithMD2AndDESSecretKeyFactory");

		storeEntry("SecretKeyFactory.PBEWithSHA1AndDES", 
			   "com.zalmerix.ecc.jcae.PBEWithSHA1AndDESSecretKeyFactory");

		storeEntry("SecretKeyFactory.PBEWithMD5AndRC2", 
			   "com.zalmerix.ecc.jcae.PBEWithMD5AndRC2SecretKeyFactory");

		storeEntry("SecretKeyFactory.PBEWithMD2AndRC2", 
			   "com.zalmerix.ecc.jcae.PBEWithMD2AndRC2SecretKeyFactory");

		storeEntry("SecretKeyFactory.PBEWithSHA1AndRC2", 
			   "com.zalmerix.ecc.jcae.PBEWithSHA1AndRC2SecretKeyFactory");

		storeEntry("SecretKeyFactory.PBEWithSHA256AndAES", 
			   "com.zalmerix.ecc.jcae.PBEWithSHA256AndAESSecretKeyFactory");

		storeEntry("SecretKeyFactory.PBEWithHmacSHA1AndAES", 
			   "com.zalmerix.ecc.jcae.PBEWithHmacSHA1AndAESSecretKeyFactory");

		// Each size-specific HmacSHA1 AES factory is its own class, while under
		// AlgorithmParameters all of these names alias to the single PBES2 service.
		storeEntry("SecretKeyFactory.PBEWithHmacSHA1AndAES-128", 
			   "com.zalmerix.ecc.jcae.PBEWithHmacSHA1AndAES128SecretKeyFactory");
		
		storeEntry("SecretKeyFactory.PBEWithHmacSHA1AndAES-192", 
			   "com.zalmerix.ecc.jcae.PBEWithHmacSHA1AndAES192SecretKeyFactory");
		
		storeEntry("SecretKeyFactory.PBEWithHmacSHA1AndAES-256", 
			   "com.zalmerix.ecc.jcae.PBEWithHmacSHA1AndAES256SecretKeyFactory");
		
		// The standard name here is the token PBFBlznPbjdJXC3JbiKW7, and the readable
		// PBEWithHmacSHA1AndARC4 is only an alias to it; the same token appears as a standard name
		// under Cipher and as an alias under AlgorithmParameters, so every use must stay spelled
		// alike.
		storeEntry("SecretKeyFactory.PBRQvbdSbgpVPT0DjpJD8", 
			   "com.zalmerix.ecc.jcae.PBEWithHmacSHA1AndARC4SecretKeyFactory");
		// The alias value must equal the token in the key above character for character, otherwise
		// the readable name resolves to nothing.
		storeEntry("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndARC4", "PBRQvbdSbgpVPT0DjpJD8");
		
		// Same token-as-standard-name pattern as the entry above, with the readable ARC2 name as
		// the alias.
		storeEntry("SecretKeyFactory.PBATaexPqopQOB2ZatCS1", 
			   "com.zalmerix.ecc.jcae.PBEWithHmacSHA1AndARC2SecretKeyFactory");
		storeEntry("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndARC2", "PBATaexPqopQOB2ZatCS1");
		
		// Same pattern again for the ARC5 variant.
		storeEntry("SecretKeyFactory.PBBPnisTvznBOZ2TmrJK4", 
			   "com.zalmerix.ecc.jcae.PBEWithHmacSHA1AndARC5SecretKeyFactory");
		storeEntry("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndARC5", "PBBPnisTvznBOZ2TmrJK4");
		
		storeEntry("SecretKeyFactory.PBEWithHmacSHA1AndDES", 
			   "com.zalmerix.ecc.jcae.PBEWithHmacSHA1AndDESSecretKeyFactory");

		storeEntry("SecretKeyFactory.PBEWithHmacSHA1AndDESX", 
			   "com.zalmerix.ecc.jcae.PBEWithHmacSHA1AndDESXSecretKeyFactory");

		// The standard name is DESede while the class name says TDES; the TDES and TripleDES
		// aliases below point to this DESede name, not to the class.
		storeEntry("SecretKeyFactory.PBEWithHmacSHA1AndDESede", 
			   "com.zalmerix.ecc.jcae.PBEWithHmacSHA1AndTDESSecretKeyFactory");
		storeEntry("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndTDES", "PBEWithHmacSHA1AndDESede");
		storeEntry("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndTripleDES", "PBEWithHmacSHA1AndDESede");
	    
	    // Register Parameters for ECC
	    storeEntry("AlgorithmParameters.ECDSA", 
  			   "com.zalmerix.ecc.jcae.ECAlgParamsSpi");
		// Four aliases, including ECPublicKey and ECPrivateKey, let parameter lookups by key type
		// reach ECAlgParamsSpi.
		storeEntry("Alg.Alias.AlgorithmParameters.ECDH", "ECDSA");
		storeEntry("Alg.Alias.AlgorithmParameters.ECMQV", "ECDSA");
		storeEntry("Alg.Alias.AlgorithmParameters.ECPublicKey", "ECDSA");
		storeEntry("Alg.Alias.AlgorithmParameters.ECPrivateKey", "ECDSA");
		// DES, DESX and DESede each get their own standard name, but all three are bound to the
		// same IVParamsSpi class.
		storeEntry("AlgorithmParameters.DES", 
			   "com.zalmerix.ecc.jcae.IVParamsSpi");
		storeEntry("AlgorithmParameters.DESX", 
			   "com.zalmerix.ecc.jcae.IVParamsSpi");
		storeEntry("AlgorithmParameters.DESede", 
			   "com.zalmerix.ecc.jcae.IVParamsSpi");
		storeEntry("Alg.Alias.AlgorithmParameters.TDES", "DESede");
		storeEntry("Alg.Alias.AlgorithmParameters.TripleDES", "DESede");
		storeEntry("Alg.Alias.AlgorithmParameters.DES3", "DESede");
		storeEntry("AlgorithmParameters.AES", 
			   "com.zalmerix.ecc.jcae.AESParamsSpi");
		// AES sizes are aliases here too, so AESParamsSpi serves every AES key size.
		storeEntry("Alg.Alias.AlgorithmParameters.AES-128", "AES");
		storeEntry("Alg.Alias.AlgorithmParameters.AES-192", "AES");
		storeEntry("Alg.Alias.AlgorithmParameters.AES-256", "AES");
			
		storeEntry("AlgorithmParameters.CCMSTAR", 
			   "com.zalmerix.ecc.jcae.CCMSTARParamsSpi");
		// "CCM" is only an alias, so both names reach CCMSTARParamsSpi.
		storeEntry("Alg.Alias.AlgorithmParameters.CCM", "CCMSTAR");

		storeEntry("AlgorithmParameters.RC2", 
			   "com.zalmerix.ecc.jcae.RC2ParamsSpi");
		storeEntry("Alg.Alias.AlgorithmParameters.ARC2", "RC2");

		storeEntry("AlgorithmParameters.DH", 
			   "com.zalmerix.ecc.jcae.DHAlgParamsSpi");
		storeEntry("Alg.Alias.AlgorithmParameters.DiffieHellman", "DH");

		storeEntry("AlgorithmParameters.DSA", 
			   "com.zalmerix.ecc.jcae.DSAAlgParamsSpi");

		// Two password-based parameter services exist: PBE (alias PBES1) and PBES2. Each
		// password-based cipher name below is aliased to one of them so
		// AlgorithmParameters.getInstance can be called with the cipher's own name.
		storeEntry("AlgorithmParameters.PBE", 
			   "com.zalmerix.ecc.jcae.PBEParamsSpi");	
		storeEntry("Alg.Alias.AlgorithmParameters.PBES1", "PBE");

		storeEntry("AlgorithmParameters.PBES2", 
			   "com.zalmerix.ecc.jcae.PBES2ParamsSpi");	

		// The MD5, MD2 and SHA1 with DES or RC2 names go to PBE; these aliases spell "and" in
		// lower case, as the Cipher keys for the SHA1 variants do.
		storeEntry("Alg.Alias.AlgorithmParameters.PBEWithMD5andDES", "PBE");

		storeEntry("Alg.Alias.AlgorithmParameters.PBEWithMD2andDES", "PBE");

		storeEntry("Alg.Alias.AlgorithmParameters.PBEWithSHA1andDES", "PBE");

		storeEntry("Alg.Alias.AlgorithmParameters.PBEWithMD5andRC2", "PBE");

		storeEntry("Alg.Alias.AlgorithmParameters.PBEWithMD2andRC2", "PBE");

		storeEntry("Alg.Alias.AlgorithmParameters.PBEWithSHA1andRC2", "PBE");
		
		// Every HmacSHA1-based name, whatever its cipher or key size, aliases to PBES2, so
		// PBES2ParamsSpi must handle all of them.
		storeEntry("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA1AndAES", "PBES2");

		storeEntry("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA1AndAES-128", "PBES2");

		storeEntry("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA1AndAES-192", "PBES2");

		storeEntry("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA1AndAES-256", "PBES2");

		// Here both the token and the readable name alias straight to PBES2, unlike
		// SecretKeyFactory and Cipher where the readable name aliases to the token.
		storeEntry("Alg.Alias.AlgorithmParameters.PBRQvbdSbgpVPT0DjpJD8", "PBES2");
		storeEntry("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA1AndARC4", "PBES2");

		storeEntry("Alg.Alias.AlgorithmParameters.PBATaexPqopQOB2ZatCS1", "PBES2");
		storeEntry("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA1AndARC2", "PBES2");

		storeEntry("Alg.Alias.AlgorithmParameters.PBBPnisTvznBOZ2TmrJK4", "PBES2");
		storeEntry("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA1AndARC5", "PBES2");

		storeEntry("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA1AndDES", "PBES2");

		storeEntry("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA1AndDESX", "PBES2");

		storeEntry("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA1AndDESede", "PBES2");
		storeEntry("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA1AndTDES", "PBES2");
		storeEntry("Alg.Alias.AlgorithmParameters.PBEWithHmacSHA1AndTripleDES", "PBES2");

		// Register Parameter Generators
	    storeEntry("AlgorithmParameterGenerator.ECDSA", 
  			   "com.zalmerix.ecc.jcae.ECAlgGenSpi");
		// Same EC alias set as under AlgorithmParameters, so ECAlgGenSpi answers for ECDH, ECMQV
		// and the key-type names.
		storeEntry("Alg.Alias.AlgorithmParameterGenerator.ECDH", "ECDSA");
		storeEntry("Alg.Alias.AlgorithmParameterGenerator.ECMQV", "ECDSA");
		storeEntry("Alg.Alias.AlgorithmParameterGenerator.ECPublicKey", "ECDSA");
		storeEntry("Alg.Alias.AlgorithmParameterGenerator.ECPrivateKey", "ECDSA");

		// For parameter generation "DiffieHellman" is the standard name and "DH" the alias; an
		// alias must target the standard name of its own type, so this one points at
		// DiffieHellman.
		storeEntry("AlgorithmParameterGenerator.DiffieHellman", 
			   "com.zalmerix.ecc.jcae.DHAlgGenSpi");
		storeEntry("Alg.Alias.AlgorithmParameterGenerator.DH", "DiffieHellman");

		storeEntry("AlgorithmParameterGenerator.DSA", 
			   "com.zalmerix.ecc.jcae.DSAAlgGenSpi");

		// Register Signature classes
		storeEntry("Signature.ECDSA", 
  			   "com.zalmerix.ecc.jcae.ECDSASignatureSpi");
		// SHA1withECDSA is an alias of ECDSA, so plain "ECDSA" and its SHA-1 name reach
		// ECDSASignatureSpi.
		storeEntry("Alg.Alias.Signature.SHA1withECDSA", "ECDSA");
		storeEntry("Signature.RawECDSA", 
			   "com.zalmerix.ecc.jcae.RawECDSASignatureSpi");
		// The NoHash names resolve to RawECDSA, a separate class from the hashing ECDSA service.
		storeEntry("Alg.Alias.Signature.ECDSANoHash", "RawECDSA");
		storeEntry("Alg.Alias.Signature.SHA1withECDSANoHash", "RawECDSA");

		storeEntry("Signature.DSA", 
			   "com.zalmerix.ecc.jcae.DSASignatureSpi");

		storeEntry("Signature.RawDSA", 
			   "com.zalmerix.ecc.jcae.RawDSASignatureSpi");
		// The NoHash aliases go to RawDSA, while the SHA1 and OIW aliases that follow go to the
		// hashing DSA service.
		storeEntry("Alg.Alias.Signature.DSANoHash", "RawDSA");
		storeEntry("Alg.Alias.Signature.SHA1withDSANoHash", "RawDSA");
		storeEntry("Alg.Alias.Signature.SHA1withDSA", "DSA");
		storeEntry("Alg.Alias.Signature.SHA1withDSA-OIW", "DSA");
		storeEntry("Alg.Alias.Signature.DSAwithSHA1", "DSA");
		storeEntry("Alg.Alias.Signature.SHA/DSA", "DSA");
		storeEntry("Alg.Alias.Signature.DSA-OIW", "DSA");

		// Plain "RSA" as a signature is bound to the SHA-1 class, and seven aliases, including
		// SHA1withRSA, point to it.
		storeEntry("Signature.RSA", 
			   "com.zalmerix.ecc.jcae.RSASignSHA1Spi");
		storeEntry("Alg.Alias.Signature.SHA1withRSA", "RSA");
		storeEntry("Alg.Alias.Signature.SHA1withRSA-OIW", "RSA");
		storeEntry("Alg.Alias.Signature.RSA-OIW", "RSA");
		storeEntry("Alg.Alias.Signature.RSAwithSHA1", "RSA");
		storeEntry("Alg.Alias.Signature.SHA/RSA", "RSA");
		storeEntry("Alg.Alias.Signature.SHA1/RSA", "RSA");
		storeEntry("Alg.Alias.Signature.SHA-1/RSA", "RSA");

		storeEntry("Signature.SHA1WithRSANoHash",
			   "com.zalmerix.ecc.jcae.RSASignSHA1NoHashSpi");	
		// Standard NoHash names mix case, as in SHA1WithRSANoHash, and the aliases use upper-case
		// RSANOHASH; aliases name the standard name exactly.
		storeEntry("Alg.Alias.Signature.SHA-1/RSANOHASH", "SHA1WithRSANoHash");
		storeEntry("Alg.Alias.Signature.SHA1/RSANOHASH", "SHA1WithRSANoHash");
		storeEntry("Alg.Alias.Signature.SHA/RSANOHASH", "SHA1WithRSANoHash");

		storeEntry("Signature.MD5withRSA",
			   "com.zalmerix.ecc.jcae.RSASignMD5Spi");
		// MD5withRSA is itself the standard name here, not an alias of RSA.
		storeEntry("Alg.Alias.Signature.MD5/RSA", "MD5withRSA");
		storeEntry("Alg.Alias.Signature.RSAwithMD5", "MD5withRSA");

		storeEntry("Signature.MD5WithRSANoHash",
			   "com.zalmerix.ecc.jcae.RSASignMD5NoHashSpi");
		storeEntry("Alg.Alias.Signature.MD5/RSANOHASH", "MD5WithRSANoHash");
		 
		storeEntry("Signature.MD2withRSA",
			   "com.zalmerix.ecc.jcae.RSASignMD2Spi");
		storeEntry("Alg.Alias.Signature.MD2/RSA", "MD2withRSA");
		storeEntry("Alg.Alias.Signature.RSAwithMD2", "MD2withRSA");

		storeEntry("Signature.MD2WithRSANoHash",
			   "com.zalmerix.ecc.jcae.RSASignMD2NoHashSpi");
		storeEntry("Alg.Alias.Signature.MD2/RSANOHASH", "MD2WithRSANoHash");

		// RawRSA is bound to the SHA-1 raw class, mirroring how plain RSA maps to the SHA-1
		// signature.
		storeEntry("Signature.RawRSA",
			   "com.zalmerix.ecc.jcae.RawRSASignSHA1Spi");	
		storeEntry("Alg.Alias.Signature.RawRSAwithSHA1", "RawRSA");
		storeEntry("Alg.Alias.Signature.SHA/RawRSA", "RawRSA");
		storeEntry("Alg.Alias.Signature.SHA1/RawRSA", "RawRSA");
		storeEntry("Alg.Alias.Signature.SHA-1/RawRSA", "RawRSA");

		storeEntry("Signature.RawRSAwithMD5",
			   "com.zalmerix.ecc.jcae.RawRSASignMD5Spi");
		storeEntry("Alg.Alias.Signature.MD5/RawRSA", "RawRSAwithMD5");
		   
		storeEntry("Signature.RawRSAwithMD2",
			   "com.zalmerix.ecc.jcae.RawRSASignMD2Spi");
		storeEntry("Alg.Alias.Signature.MD2/RawRSA", "RawRSAwithMD2");

		// From SHA-224 up the standard name takes the form SHA224/RSA; "SHA256withRSA", for
		// example, is an alias resolving to SHA256/RSA and so to RSASignSHA256Spi.
		storeEntry("Signature.SHA224/RSA", 
			   "com.zalmerix.ecc.jcae.RSASignSHA224Spi");
		storeEntry("Alg.Alias.Signature.SHA-224/RSA", "SHA224/RSA");
		storeEntry("Alg.Alias.Signature.RSAwithSHA224", "SHA224/RSA");
		storeEntry("Alg.Alias.Signature.SHA224withRSA", "SHA224/RSA");

		// Each SHA-2 digest also has a NoHash variant with its own class, reached through the
		// hyphenated and unhyphenated RSANOHASH aliases.
		storeEntry("Signature.SHA224WithRSANoHash",
			   "com.zalmerix.ecc.jcae.RSASignSHA224NoHashSpi");	
		storeEntry("Alg.Alias.Signature.SHA-224/RSANOHASH", "SHA224WithRSANoHash");
		storeEntry("Alg.Alias.Signature.SHA224/RSANOHASH", "SHA224WithRSANoHash");

		storeEntry("Signature.SHA256/RSA", 
			   "com.zalmerix.ecc.jcae.RSASignSHA256Spi");
		storeEntry("Alg.Alias.Signature.SHA-256/RSA", "SHA256/RSA");
		storeEntry("Alg.Alias.Signature.RSAwithSHA256", "SHA256/RSA");
		storeEntry("Alg.Alias.Signature.SHA256withRSA", "SHA256/RSA");

		storeEntry("Signature.SHA256WithRSANoHash",
			   "com.zalmerix.ecc.jcae.RSASignSHA256NoHashSpi");
		storeEntry("Alg.Alias.Signature.SHA-256/RSANOHASH", "SHA256WithRSANoHash");
		storeEntry("Alg.Alias.Signature.SHA256/RSANOHASH", "SHA256WithRSANoHash");

		storeEntry("Signature.SHA384/RSA", 
			   "com.zalmerix.ecc.jcae.RSASignSHA384Spi");
		storeEntry("Alg.Alias.Signature.SHA-384/RSA", "SHA384/RSA");
		storeEntry("Alg.Alias.Signature.RSAwithSHA384", "SHA384/RSA");
		storeEntry("Alg.Alias.Signature.SHA384withRSA", "SHA384/RSA");

		storeEntry("Signature.SHA384WithRSANoHash",
			   "com.zalmerix.ecc.jcae.RSASignSHA384NoHashSpi");
		storeEntry("Alg.Alias.Signature.SHA-384/RSANOHASH", "SHA384WithRSANoHash");
		storeEntry("Alg.Alias.Signature.SHA384/RSANOHASH", "SHA384WithRSANoHash");

		storeEntry("Signature.SHA512/RSA", 
			   "com.zalmerix.ecc.jcae.RSASignSHA512Spi");
		storeEntry("Alg.Alias.Signature.SHA-512/RSA", "SHA512/RSA");
		storeEntry("Alg.Alias.Signature.RSAwithSHA512", "SHA512/RSA");
		storeEntry("Alg.Alias.Signature.SHA512withRSA", "SHA512/RSA");

		storeEntry("Signature.SHA512WithRSANoHash",
			   "com.zalmerix.ecc.jcae.RSASignSHA512NoHashSpi");
		storeEntry("Alg.Alias.Signature.SHA-512/RSANOHASH", "SHA512WithRSANoHash");
		storeEntry("Alg.Alias.Signature.SHA512/RSANOHASH", "SHA512WithRSANoHash");

		
		// Raw SHA-2 variants follow the same naming, with standard names like SHA224/RawRSA and
		// RawRSAwithSHA224 as the alias.
		storeEntry("Signature.SHA224/RawRSA", 
			   "com.zalmerix.ecc.jcae.RawRSASignSHA224Spi");
		storeEntry("Alg.Alias.Signature.SHA-224/RawRSA", "SHA224/RawRSA");
		storeEntry("Alg.Alias.Signature.RawRSAwithSHA224", "SHA224/RawRSA");

		storeEntry("Signature.SHA256/RawRSA", 
			   "com.zalmerix.ecc.jcae.RawRSASignSHA256Spi");
		storeEntry("Alg.Alias.Signature.SHA-256/RawRSA", "SHA256/RawRSA");
		storeEntry("Alg.Alias.Signature.RawRSAwithSHA256", "SHA256/RawRSA");

		storeEntry("Signature.SHA384/RawRSA", 
			   "com.zalmerix.ecc.jcae.RawRSASignSHA384Spi");
		storeEntry("Alg.Alias.Signature.SHA-384/RawRSA", "SHA384/RawRSA");
		storeEntry("Alg.Alias.Signature.RawRSAwithSHA384", "SHA384/RawRSA");

		storeEntry("Signature.SHA512/RawRSA", 
			   "com.zalmerix.ecc.jcae.RawRSASignSHA512Spi");
		storeEntry("Alg.Alias.Signature.SHA-512/RawRSA", "SHA512/RawRSA");
		storeEntry("Alg.Alias.Signature.RawRSAwithSHA512", "SHA512/RawRSA");

		// Register Key Agreement classes
		storeEntry("KeyAgreement.DH", 
			   "com.zalmerix.ecc.jcae.DHKeyAgreementSpi");	
		// Only DH has an alias among key agreements.
		storeEntry("Alg.Alias.KeyAgreement.DiffieHellman", "DH");

		// The six EC agreement names, with and without Raw and withCF, each map directly to their
		// own class, with no aliases.
		storeEntry("KeyAgreement.ECDH", 
			   "com.zalmerix.ecc.jcae.ECDHSpi");	
		storeEntry("KeyAgreement.ECDHwithCF",
			   "com.zalmerix.ecc.jcae.ECDHwithCFSpi");
		storeEntry("KeyAgreement.RawECDH", 
			   "com.zalmerix.ecc.jcae.RawECDHSpi");	
		storeEntry("KeyAgreement.RawECDHwithCF",
			   "com.zalmerix.ecc.jcae.RawECDHwithCFSpi");
		storeEntry("KeyAgreement.ECMQV", 
			   "com.zalmerix.ecc.jcae.ECMQVSpi");	
		storeEntry("KeyAgreement.RawECMQV",
			   "com.zalmerix.ecc.jcae.RawECMQVSpi");

		// Register Cipher classes
		storeEntry("Cipher.AES", "com.zalmerix.ecc.jcae.AESCipherSpi");
		// Each AES key size is a separate Cipher service with its own class rather than an alias
		// of AES, unlike under KeyGenerator, SecretKeyFactory and AlgorithmParameters.
		storeEntry("Cipher.AES-128", "com.zalmerix.ecc.jcae.AES128CipherSpi");
		storeEntry("Cipher.AES-192", "com.zalmerix.ecc.jcae.AES192CipherSpi");
		storeEntry("Cipher.AES-256", "com.zalmerix.ecc.jcae.AES256CipherSpi");

		// The standard name is RC4 while the class is ARC4Spi; ARC4 is accepted as an alias.
		storeEntry("Cipher.RC4", "com.zalmerix.ecc.jcae.ARC4Spi");
		storeEntry("Alg.Alias.Cipher.ARC4", "RC4");

		storeEntry("Cipher.RC2", "com.zalmerix.ecc.jcae.ARC2CipherSpi");
		storeEntry("Alg.Alias.Cipher.ARC2", "RC2");

		storeEntry("Cipher.RC5", "com.zalmerix.ecc.jcae.RC5CipherSpi");
		storeEntry("Alg.Alias.Cipher.ARC5", "RC5");

		storeEntry("Cipher.DES", "com.zalmerix.ecc.jcae.DESCipherSpi");

		storeEntry("Cipher.DESX", "com.zalmerix.ecc.jcae.DESXCipherSpi");

		// DESede is served by TDESCipherSpi, and TDES, TripleDES and DES3 all alias to DESede.
		storeEntry("Cipher.DESede", "com.zalmerix.ecc.jcae.TDESCipherSpi");
		storeEntry("Alg.Alias.Cipher.TDES", "DESede");
		storeEntry("Alg.Alias.Cipher.TripleDES", "DESede");
		storeEntry("Alg.Alias.Cipher.DES3", "DESede");
		
		storeEntry("Cipher.RSA",
			   "com.zalmerix.ecc.jcae.RSACipherSpi");

		
		storeEntry("Cipher.PBEWithMD5AndDES",
			   "com.zalmerix.ecc.jcae.PBEWithMD5AndDES");
		
		storeEntry("Cipher.PBEWithMD2AndDES",
			   "com.zalmerix.ecc.jcae.PBEWithMD2AndDES");
		
		// This key spells "and" in lower case, matching the AlgorithmParameters aliases rather
		// than the SecretKeyFactory key for the same algorithm.
		storeEntry("Cipher.PBEWithSHA1andDES",
			   "com.zalmerix.ecc.jcae.PBEWithSHA1AndDES");
		
		storeEntry("Cipher.PBEWithMD5AndRC2",
			   "com.zalmerix.ecc.jcae.PBEWithMD5AndRC2");
		
		storeEntry("Cipher.PBEWithMD2AndRC2",
			   "com.zalmerix.ecc.jcae.PBEWithMD2AndRC2");
		
		storeEntry("Cipher.PBEWithSHA1andRC2",
			   "com.zalmerix.ecc.jcae.PBEWithSHA1AndRC2");

		// PBECipher is a generic alias that lands on PBEWithMD5AndDES.
		storeEntry("Alg.Alias.Cipher.PBECipher", "PBEWithMD5AndDES");
		
		// HmacSHA1-based ciphers: AES and its three sizes are standard names, each with its own
		// class.
		storeEntry("Cipher.PBEWithHmacSHA1AndAES",
			   "com.zalmerix.ecc.jcae.PBEWithHmacSHA1AndAES");

		storeEntry("Cipher.PBEWithHmacSHA1AndAES-128",
			   "com.zalmerix.ecc.jcae.PBEWithHmacSHA1AndAES128");

		storeEntry("Cipher.PBEWithHmacSHA1AndAES-192",
			   "com.zalmerix.ecc.jcae.PBEWithHmacSHA1AndAES192");

		storeEntry("Cipher.PBEWithHmacSHA1AndAES-256",
			   "com.zalmerix.ecc.jcae.PBEWithHmacSHA1AndAES256");

		// As under SecretKeyFactory, the token is the standard name and the readable ARC4 name
		// aliases to it.
		storeEntry("Cipher.PBRQvbdSbgpVPT0DjpJD8",
			   "com.zalmerix.ecc.jcae.PBEWithHmacSHA1AndARC4");
		storeEntry("Alg.Alias.Cipher.PBEWithHmacSHA1AndARC4", "PBRQvbdSbgpVPT0DjpJD8");

		// Same arrangement for ARC2.
		storeEntry("Cipher.PBATaexPqopQOB2ZatCS1",
			   "com.zalmerix.ecc.jcae.PBEWithHmacSHA1AndARC2");	
		storeEntry("Alg.Alias.Cipher.PBEWithHmacSHA1AndARC2", "PBATaexPqopQOB2ZatCS1");	

		// Same arrangement for ARC5.
		storeEntry("Cipher.PBBPnisTvznBOZ2TmrJK4",
			   "com.zalmerix.ecc.jcae.PBEWithHmacSHA1AndARC5");
		storeEntry("Alg.Alias.Cipher.PBEWithHmacSHA1AndARC5", "PBBPnisTvznBOZ2TmrJK4");		

		storeEntry("Cipher.PBEWithHmacSHA1AndDES",
			   "com.zalmerix.ecc.jcae.PBEWithHmacSHA1AndDES");

		storeEntry("Cipher.PBEWithHmacSHA1AndDESX",
			   "com.zalmerix.ecc.jcae.PBEWithHmacSHA1AndDESX");

		// Standard name DESede, class named TDES; the two aliases below point at the DESede name.
		storeEntry("Cipher.PBEWithHmacSHA1AndDESede",
			   "com.zalmerix.ecc.jcae.PBEWithHmacSHA1AndTDES");
		storeEntry("Alg.Alias.Cipher.PBEWithHmacSHA1AndTDES", "PBEWithHmacSHA1AndDESede");
		storeEntry("Alg.Alias.Cipher.PBEWithHmacSHA1AndTripleDES", "PBEWithHmacSHA1AndDESede");

		// Register Secure Random class
		storeEntry("SecureRandom.SHA1PRNG", 
			"com.zalmerix.ecc.jcae.RNGSpi");
		// The single alias resolves to SHA1PRNG, so either name returns RNGSpi.
		storeEntry("Alg.Alias.SecureRandom.ECCPRESSO", "SHA1PRNG");

		// Register Message Digest classes
		storeEntry("MessageDigest.SHA", 
	  		"com.zalmerix.ecc.jcae.SHA1Spi");
		// For SHA-1 the standard name is "SHA", with SHA-1 and SHA1 as aliases.
		storeEntry("Alg.Alias.MessageDigest.SHA-1", "SHA");
		storeEntry("Alg.Alias.MessageDigest.SHA1", "SHA");
		storeEntry("MessageDigest.SHA-224", 
			   "com.zalmerix.ecc.jcae.SHA224Spi");
		// For the SHA-2 family the hyphenated name is standard and the unhyphenated one the alias.
		storeEntry("Alg.Alias.MessageDigest.SHA224", "SHA-224");
		storeEntry("MessageDigest.SHA-256", 
			   "com.zalmerix.ecc.jcae.SHA256Spi");
		storeEntry("Alg.Alias.MessageDigest.SHA256", "SHA-256");
		storeEntry("MessageDigest.SHA-384", 
			   "com.zalmerix.ecc.jcae.SHA384Spi");
		storeEntry("Alg.Alias.MessageDigest.SHA384", "SHA-384");
		storeEntry("MessageDigest.SHA-512", 
			   "com.zalmerix.ecc.jcae.SHA512Spi");
		storeEntry("Alg.Alias.MessageDigest.SHA512", "SHA-512");
		// MD2 and MD5 have no aliases.
		storeEntry("MessageDigest.MD2",
			   "com.zalmerix.ecc.jcae.MD2Spi");
		storeEntry("MessageDigest.MD5",
			   "com.zalmerix.ecc.jcae.MD5Spi");	

		// Register MAC classes
		storeEntry("Mac.HmacMD5",
			   "com.zalmerix.ecc.jcae.HmacMD5Spi");

		// Mac class names use "Sha" where the KeyGenerator classes for the same algorithms use
		// "SHA".
		storeEntry("Mac.HmacSHA1",
			   "com.zalmerix.ecc.jcae.HmacSha1Spi");

		storeEntry("Mac.HmacSHA224",
			   "com.zalmerix.ecc.jcae.HmacSha224Spi");

		storeEntry("Mac.HmacSHA256",
			   "com.zalmerix.ecc.jcae.HmacSha256Spi");

		storeEntry("Mac.HmacSHA384",
			   "com.zalmerix.ecc.jcae.HmacSha384Spi");

		storeEntry("Mac.HmacSHA512",
			   "com.zalmerix.ecc.jcae.HmacSha512Spi");

		// The 96- and 128-bit AES-XCBC MACs are separate classes.
		storeEntry("Mac.AES-XCBC-MAC-96",
			   "com.zalmerix.ecc.jcae.AES_XCBC_Mac96Spi");
		storeEntry("Mac.AES-XCBC-MAC-128",
			   "com.zalmerix.ecc.jcae.AES_XCBC_Mac128Spi");
		// The PRF-128 name reuses the 128-bit MAC class.
		storeEntry("Alg.Alias.Mac.AES-XCBC-PRF-128", "AES-XCBC-MAC-128");
	}

	/**
	 * Provide access to a class's interface that can register the 
	 * services of this package.
	 */
	public interface Implementor
	{
		/**
		 * storeEntry calls this once per entry with a String key and value and ignores the Object
		 * it returns.
		 */
		Object put(Object key, Object value);
	}
}
