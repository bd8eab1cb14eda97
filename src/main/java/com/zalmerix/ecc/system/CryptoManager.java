package com.zalmerix.ecc.system;

import com.zalmerix.ecc.fips.FIPSManager;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.scheme.CryptoTransformFIPS;
import com.zalmerix.ecc.scheme.MultiStreamCryptoTransform;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * This manager is used to plug crypto schemes and elliptic curve
 * providers into this security library.
 * A scheme is looked up by the name of the class it is requested as and
 * by its algorithm name.
 * <p>
 * A default EC provider is registered automatically. The default is: <br>
 * eccpresso.provider:<br>
 * FF.FP.GENERAL.1=com.zalmerix.ecc.provider.FpIntElement<br>
 * FF.FP.GENERAL.2=com.zalmerix.ecc.provider.FpElement<br>
 * FF.F2M.GENERAL.1=com.zalmerix.ecc.provider.F2mElement<br>
 * ECA.FP.GENERAL.1=com.zalmerix.ecc.provider.FpProjPoint<br>
 * ECA.F2M.GENERAL.1=com.zalmerix.ecc.provider.F2mMontPoint<br>
 * MOD.GENERAL.1=com.zalmerix.ecc.provider.GeneralMod<br>
 * <p>
 * Each class is created by name. Format of the name is
 * AlgType.Alg.NameOfElement, for example, ECA stands for Elliptic Curve Arithmetic,
 * FF stands for finite field arithmetic.
 */
final public class CryptoManager {

    private static Hashtable   schemes;     // "kind:algorithm" -> Scheme
    private static Vector      providers;   // Properties of each EC provider
    private static Properties  providerDefaults;
    private static Properties  schemeConfig;


    final static public class Scheme {

	public final String  alg;
	public final String  cl;
	public final String  impl;
	public final String  adapter;

	protected Scheme(String algorithm, String kind, 
			 String impl, String adapter) {
	    if (algorithm==null
		|| kind==null
		|| impl==null)
		throw new IllegalArgumentException("args cannot be null.");
	    this.alg = algorithm;
	    this.cl = kind;
	    this.impl = impl;
	    if (adapter==null || adapter.equals(impl)) 
		this.adapter = impl;
	    else
		this.adapter = adapter;
	}

	public final boolean equals(Object obj)
	{
	    if (obj instanceof Scheme) {
		Scheme other = (Scheme)obj;
		return (alg.equals(other.alg)
			&& cl.equals(other.cl));
	    }
	    return false;
	}
    }

    static {
	schemes = new Hashtable();
	providers = new Vector();	

	providerDefaults = new Properties();
	providerDefaults.put("eccpresso.provider", "Example Vendor");
	providerDefaults.put("FF.FP.GENERAL.1",
			     "com.zalmerix.ecc.provider.FpIntElement");
	providerDefaults.put("FF.FP.GENERAL.2",
			     "com.zalmerix.ecc.provider.FpElement");
	providerDefaults.put("FF.F2M.GENERAL.1",
			     "com.zalmerix.ecc.provider.F2mElement");
	providerDefaults.put("ECA.FP.GENERAL.1",
			     "com.zalmerix.ecc.provider.FpProjPoint");
	providerDefaults.put("ECA.F2M.GENERAL.1",
			     "com.zalmerix.ecc.provider.F2mMontPoint");
	providerDefaults.put("MOD.GENERAL.1",
			     "com.zalmerix.ecc.provider.GeneralMod");
	if (!providerDefaults.isEmpty())
	    addECProvider(providerDefaults);

	schemeConfig = new Properties();
	schemeConfig.put("Scheme.1.name", "SHA-1");
	schemeConfig.put("Scheme.1.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.1.implBy", "com.zalmerix.ecc.scheme.SHA1");
	schemeConfig.put("Scheme.2.name", "HMAC");
	schemeConfig.put("Scheme.2.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.2.implBy", "com.zalmerix.ecc.scheme.HMAC");
	schemeConfig.put("Scheme.3.name", "KDF");
	schemeConfig.put("Scheme.3.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.3.implBy", "com.zalmerix.ecc.scheme.KDF");
	schemeConfig.put("Scheme.4.name", "KEYGEN");
	schemeConfig.put("Scheme.4.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.4.implBy", 
			 "com.zalmerix.ecc.scheme.ECKeyGen");
	schemeConfig.put("Scheme.5.name", "KEYFAC");
	schemeConfig.put("Scheme.5.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.5.implBy", 
			 "com.zalmerix.ecc.scheme.ECKeyFactory");
	schemeConfig.put("Scheme.6.name", "ECDSA");
	schemeConfig.put("Scheme.6.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.6.implBy", 
			 "com.zalmerix.ecc.scheme.ECDSA");
	schemeConfig.put("Scheme.7.name", "ECDH");
	schemeConfig.put("Scheme.7.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.7.implBy", 
			 "com.zalmerix.ecc.scheme.ECDH");
	schemeConfig.put("Scheme.8.name", "ECMQV");
	schemeConfig.put("Scheme.8.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.8.implBy", 
			 "com.zalmerix.ecc.scheme.ECMQV");
	schemeConfig.put("Scheme.9.name", "EMSA-PKCS1-v1_5-Encode-NoHash");
	schemeConfig.put("Scheme.9.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.9.implBy", "com.zalmerix.ecc.rsa.EMSANoHash");
	schemeConfig.put("Scheme.10.name", "SHA-224");
	schemeConfig.put("Scheme.10.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.10.implBy", "com.zalmerix.ecc.scheme.SHA224");
	schemeConfig.put("Scheme.11.name", "ARC4");
	schemeConfig.put("Scheme.11.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.11.implBy", "com.zalmerix.ecc.scheme.ARC4");
	schemeConfig.put("Scheme.12.name", "MGF1");
	schemeConfig.put("Scheme.12.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.12.implBy", "com.zalmerix.ecc.rsa.MGF1");
	schemeConfig.put("Scheme.13.name", "EME-OAEP-Encode");
	schemeConfig.put("Scheme.13.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.13.implBy", "com.zalmerix.ecc.rsa.OAEPEnc");
	schemeConfig.put("Scheme.14.name", "EME-OAEP-Decode");
	schemeConfig.put("Scheme.14.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.14.implBy", "com.zalmerix.ecc.rsa.OAEPDec");
	schemeConfig.put("Scheme.15.name", "EMSA-PKCS1-v1_5-Encode");
	schemeConfig.put("Scheme.15.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.15.implBy", "com.zalmerix.ecc.rsa.EMSA");
	schemeConfig.put("Scheme.16.name", "EME-PKCS1-v1_5-Encode");
	schemeConfig.put("Scheme.16.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.16.implBy", "com.zalmerix.ecc.rsa.PKCS1_5Enc");
	schemeConfig.put("Scheme.17.name", "EME-PKCS1-v1_5-Decode");
	schemeConfig.put("Scheme.17.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.17.implBy", "com.zalmerix.ecc.rsa.PKCS1_5Dec");
	schemeConfig.put("Scheme.18.name", "RSA");
	schemeConfig.put("Scheme.18.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.18.implBy", "com.zalmerix.ecc.rsa.RSA");
	schemeConfig.put("Scheme.19.name", "RSAKEYGEN");
	schemeConfig.put("Scheme.19.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.19.implBy", "com.zalmerix.ecc.rsa.RSAKeyGen");
	schemeConfig.put("Scheme.20.name", "RSAKEYFAC");
	schemeConfig.put("Scheme.20.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.20.implBy", 
			 "com.zalmerix.ecc.rsa.RSAKeyFactory");
	schemeConfig.put("Scheme.21.name", "NOHASH");
	schemeConfig.put("Scheme.21.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.21.implBy", "com.zalmerix.ecc.rsa.NoHash");
	schemeConfig.put("Scheme.22.name", "RawRSA");
	schemeConfig.put("Scheme.22.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.22.implBy", "com.zalmerix.ecc.rsa.RawRSA");
	schemeConfig.put("Scheme.23.name", "ECPublicKey/Raw");
	schemeConfig.put("Scheme.23.impl", 
			 "com.zalmerix.ecc.codec.CryptoCodec");
	schemeConfig.put("Scheme.23.implBy", 
			 "com.zalmerix.ecc.codec.ECPubKeyRaw");
	schemeConfig.put("Scheme.24.name", "ECDSA/Raw");
	schemeConfig.put("Scheme.24.impl", 
			 "com.zalmerix.ecc.codec.CryptoCodec");
	schemeConfig.put("Scheme.24.implBy", 
			 "com.zalmerix.ecc.codec.ECSigRaw");
	schemeConfig.put("Scheme.25.name", "ECPrivateKey/Raw");
	schemeConfig.put("Scheme.25.impl", 
			 "com.zalmerix.ecc.codec.CryptoCodec");
	schemeConfig.put("Scheme.25.implBy", 
			 "com.zalmerix.ecc.codec.ECPrivKeyRaw");
	schemeConfig.put("Scheme.26.name", "ECPrivateKey/Asn1");
	schemeConfig.put("Scheme.26.impl", 
			 "com.zalmerix.ecc.codec.CryptoCodec");
	schemeConfig.put("Scheme.26.implBy", 
			 "com.zalmerix.ecc.asn1.PKCSPrivKeyCodec");
	schemeConfig.put("Scheme.27.name", "ECPublicKey/Asn1");
	schemeConfig.put("Scheme.27.impl", 
			 "com.zalmerix.ecc.codec.CryptoCodec");
	schemeConfig.put("Scheme.27.implBy", 
			 "com.zalmerix.ecc.asn1.ECPubKeyCodec");
	schemeConfig.put("Scheme.28.name", "ECDSA/Asn1");
	schemeConfig.put("Scheme.28.impl", 
			 "com.zalmerix.ecc.codec.CryptoCodec");
	schemeConfig.put("Scheme.28.implBy", 
			 "com.zalmerix.ecc.asn1.ECSigCodec");
	schemeConfig.put("Scheme.29.name", "ECParams/Asn1");
	schemeConfig.put("Scheme.29.impl", 
			 "com.zalmerix.ecc.codec.CryptoCodec");
	schemeConfig.put("Scheme.29.implBy", 
			 "com.zalmerix.ecc.asn1.ECParamCodec");
	schemeConfig.put("Scheme.30.name", "MD2");
	schemeConfig.put("Scheme.30.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.30.implBy", "com.zalmerix.ecc.scheme.MD2");
	schemeConfig.put("Scheme.31.name", "MD5");
	schemeConfig.put("Scheme.31.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.31.implBy", "com.zalmerix.ecc.scheme.MD5");
	schemeConfig.put("Scheme.32.name", "RC5");
	schemeConfig.put("Scheme.32.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.32.implBy", "com.zalmerix.ecc.scheme.RC5");
	schemeConfig.put("Scheme.33.name", "DESKEYGEN");
	schemeConfig.put("Scheme.33.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.33.implBy", "com.zalmerix.ecc.scheme.DESKeyGen");
	schemeConfig.put("Scheme.34.name", "DES");
	schemeConfig.put("Scheme.34.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.34.implBy", "com.zalmerix.ecc.scheme.DES");
	schemeConfig.put("Scheme.35.name", "DSAKEYGEN");
	schemeConfig.put("Scheme.35.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.35.implBy", "com.zalmerix.ecc.scheme.IDLCKeyGen$DSAKeyGen");
	schemeConfig.put("Scheme.36.name", "DSA");
	schemeConfig.put("Scheme.36.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.36.implBy", "com.zalmerix.ecc.scheme.DSA");
	schemeConfig.put("Scheme.37.name", "DSA/Raw");
	schemeConfig.put("Scheme.37.impl", 
			 "com.zalmerix.ecc.codec.CryptoCodec");
	schemeConfig.put("Scheme.37.implBy", 
			 "com.zalmerix.ecc.codec.DSASigRaw");
	schemeConfig.put("Scheme.38.name", "DSA/Asn1");
	schemeConfig.put("Scheme.38.impl", 
			 "com.zalmerix.ecc.codec.CryptoCodec");
	schemeConfig.put("Scheme.38.implBy", 
			 "com.zalmerix.ecc.asn1.DSASigCodec");
	schemeConfig.put("Scheme.39.name", "DHKEYGEN");
	schemeConfig.put("Scheme.39.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.39.implBy", "com.zalmerix.ecc.scheme.IDLCKeyGen$DHKeyGen");
	schemeConfig.put("Scheme.40.name", "DH");
	schemeConfig.put("Scheme.40.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.40.implBy", "com.zalmerix.ecc.scheme.DH");
	schemeConfig.put("Scheme.41.name", "AES");
	schemeConfig.put("Scheme.41.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.41.implBy", "com.zalmerix.ecc.scheme.AES");
	schemeConfig.put("Scheme.42.name", "ARC2");
	schemeConfig.put("Scheme.42.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.42.implBy", "com.zalmerix.ecc.scheme.ARC2");
	schemeConfig.put("Scheme.43.name", "SHA-256");
	schemeConfig.put("Scheme.43.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.43.implBy", "com.zalmerix.ecc.scheme.SHA256");
	schemeConfig.put("Scheme.44.name", "SHA-384");
	schemeConfig.put("Scheme.44.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.44.implBy", "com.zalmerix.ecc.scheme.SHA384");
	schemeConfig.put("Scheme.45.name", "SHA-512");
	schemeConfig.put("Scheme.45.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.45.implBy", "com.zalmerix.ecc.scheme.SHA512");
	schemeConfig.put("Scheme.46.name", "KDF1-SHA224");
	schemeConfig.put("Scheme.46.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.46.implBy", "com.zalmerix.ecc.scheme.KDF224");
	schemeConfig.put("Scheme.47.name", "KDF1-SHA256");
	schemeConfig.put("Scheme.47.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.47.implBy", "com.zalmerix.ecc.scheme.KDF256");
	schemeConfig.put("Scheme.48.name", "KDF1-SHA384");
	schemeConfig.put("Scheme.48.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.48.implBy", "com.zalmerix.ecc.scheme.KDF384");
	schemeConfig.put("Scheme.49.name", "KDF1-SHA512");
	schemeConfig.put("Scheme.49.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.49.implBy", "com.zalmerix.ecc.scheme.KDF512");
	schemeConfig.put("Scheme.50.name", "SHA224");
	schemeConfig.put("Scheme.50.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.50.implBy", "com.zalmerix.ecc.scheme.SHA224");
	schemeConfig.put("Scheme.51.name", "SHA256");
	schemeConfig.put("Scheme.51.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.51.implBy", "com.zalmerix.ecc.scheme.SHA256");
	schemeConfig.put("Scheme.52.name", "SHA384");
	schemeConfig.put("Scheme.52.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.52.implBy", "com.zalmerix.ecc.scheme.SHA384");
	schemeConfig.put("Scheme.53.name", "SHA512");
	schemeConfig.put("Scheme.53.impl", 
			 "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.53.implBy", "com.zalmerix.ecc.scheme.SHA512");
	schemeConfig.put("Scheme.54.name", "XCBC_MAC96");
	schemeConfig.put("Scheme.54.impl", "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.54.implBy", "com.zalmerix.ecc.scheme.XCBC_MAC96");
	schemeConfig.put("Scheme.55.name", "XCBC_MAC128");
	schemeConfig.put("Scheme.55.impl", "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.55.implBy", "com.zalmerix.ecc.scheme.XCBC_MAC128");
	schemeConfig.put("Scheme.56.name", "CCMSTAR");
	schemeConfig.put("Scheme.56.impl", "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.56.implBy", "com.zalmerix.ecc.scheme.CCMSTAR");
	schemeConfig.put("Scheme.57.name", "AESKeyWrap");
	schemeConfig.put("Scheme.57.impl", "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.57.implBy", "com.zalmerix.ecc.scheme.AESKeyWrap");
	schemeConfig.put("Scheme.58.name", "ECIES");
	schemeConfig.put("Scheme.58.impl", "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.58.implBy", "com.zalmerix.ecc.scheme.ECIES");
	schemeConfig.put("Scheme.59.name", "GCM");
	schemeConfig.put("Scheme.59.impl", "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.59.implBy", "com.zalmerix.ecc.scheme.GCM");
	schemeConfig.put("Scheme.60.name", "SHA1Random");
	schemeConfig.put("Scheme.60.impl", "com.zalmerix.ecc.util.DRBG");
	schemeConfig.put("Scheme.60.implBy", "com.zalmerix.ecc.util.HashRandom$SHA1Random");
	schemeConfig.put("Scheme.61.name", "SHA224Random");
	schemeConfig.put("Scheme.61.impl", "com.zalmerix.ecc.util.DRBG");
	schemeConfig.put("Scheme.61.implBy", "com.zalmerix.ecc.util.HashRandom$SHA224Random");
	schemeConfig.put("Scheme.62.name", "SHA256Random");
	schemeConfig.put("Scheme.62.impl", "com.zalmerix.ecc.util.DRBG");
	schemeConfig.put("Scheme.62.implBy", "com.zalmerix.ecc.util.HashRandom$SHA256Random");
        schemeConfig.put("Scheme.63.name", "SHA384Random");
        schemeConfig.put("Scheme.63.impl", "com.zalmerix.ecc.util.DRBG");
        schemeConfig.put("Scheme.63.implBy", "com.zalmerix.ecc.util.HashRandom$SHA384Random");
        schemeConfig.put("Scheme.64.name", "SHA512Random");
        schemeConfig.put("Scheme.64.impl", "com.zalmerix.ecc.util.DRBG");
        schemeConfig.put("Scheme.64.implBy", "com.zalmerix.ecc.util.HashRandom$SHA512Random");
        schemeConfig.put("Scheme.65.name", "HmacSHA1Random");
        schemeConfig.put("Scheme.65.impl", "com.zalmerix.ecc.util.DRBG");
        schemeConfig.put("Scheme.65.implBy", "com.zalmerix.ecc.util.HmacRandom$HmacSHA1Random");
        schemeConfig.put("Scheme.66.name", "HmacSHA224Random");
        schemeConfig.put("Scheme.66.impl", "com.zalmerix.ecc.util.DRBG");
        schemeConfig.put("Scheme.66.implBy", "com.zalmerix.ecc.util.HmacRandom$HmacSHA224Random");
        schemeConfig.put("Scheme.67.name", "HmacSHA256Random");
        schemeConfig.put("Scheme.67.impl", "com.zalmerix.ecc.util.DRBG");
        schemeConfig.put("Scheme.67.implBy", "com.zalmerix.ecc.util.HmacRandom$HmacSHA256Random");
        schemeConfig.put("Scheme.68.name", "HmacSHA384Random");
        schemeConfig.put("Scheme.68.impl", "com.zalmerix.ecc.util.DRBG");
        schemeConfig.put("Scheme.68.implBy", "com.zalmerix.ecc.util.HmacRandom$HmacSHA384Random");
        schemeConfig.put("Scheme.69.name", "HmacSHA512Random");
        schemeConfig.put("Scheme.69.impl", "com.zalmerix.ecc.util.DRBG");
        schemeConfig.put("Scheme.69.implBy", "com.zalmerix.ecc.util.HmacRandom$HmacSHA512Random");
        schemeConfig.put("Scheme.70.name", "CTRAES128Random");
        schemeConfig.put("Scheme.70.impl", "com.zalmerix.ecc.util.DRBG");
        schemeConfig.put("Scheme.70.implBy", "com.zalmerix.ecc.util.CtrRandom$CtrAES128Random");
        schemeConfig.put("Scheme.71.name", "CTRAES192Random");
        schemeConfig.put("Scheme.71.impl", "com.zalmerix.ecc.util.DRBG");
        schemeConfig.put("Scheme.71.implBy", "com.zalmerix.ecc.util.CtrRandom$CtrAES192Random");
        schemeConfig.put("Scheme.72.name", "CTRAES256Random");
        schemeConfig.put("Scheme.72.impl", "com.zalmerix.ecc.util.DRBG");
        schemeConfig.put("Scheme.72.implBy", "com.zalmerix.ecc.util.CtrRandom$CtrAES256Random");
	schemeConfig.put("Scheme.73.name", "DHPublicKeyValid");
	schemeConfig.put("Scheme.73.impl", "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.73.implBy", "com.zalmerix.ecc.scheme.DHPublicKeyValidate");
	schemeConfig.put("Scheme.74.name", "CMAC");
	schemeConfig.put("Scheme.74.impl", "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.74.implBy", "com.zalmerix.ecc.scheme.CMAC");
	schemeConfig.put("Scheme.75.name", "SHA1");
	schemeConfig.put("Scheme.75.impl", "com.zalmerix.ecc.scheme.CryptoTransform");
	schemeConfig.put("Scheme.75.implBy", "com.zalmerix.ecc.scheme.SHA1");
        schemeConfig.put("Scheme.76.name", "KDF-NIST-ALT1");
        schemeConfig.put("Scheme.76.impl", "com.zalmerix.ecc.scheme.CryptoTransform");
        schemeConfig.put("Scheme.76.implBy", "com.zalmerix.ecc.scheme.KDFNISTALT1");
        schemeConfig.put("Scheme.77.name", "KDF-NIST-ALT1-SHA1");
        schemeConfig.put("Scheme.77.impl", "com.zalmerix.ecc.scheme.CryptoTransform");
        schemeConfig.put("Scheme.77.implBy", "com.zalmerix.ecc.scheme.KDFNISTALT1");
        schemeConfig.put("Scheme.78.name", "KDF-NIST-ALT1-SHA224");
        schemeConfig.put("Scheme.78.impl", "com.zalmerix.ecc.scheme.CryptoTransform");
        schemeConfig.put("Scheme.78.implBy", "com.zalmerix.ecc.scheme.KDFNISTALT1$SHA224");
        schemeConfig.put("Scheme.79.name", "KDF-NIST-ALT1-SHA256");
        schemeConfig.put("Scheme.79.impl", "com.zalmerix.ecc.scheme.CryptoTransform");
        schemeConfig.put("Scheme.79.implBy", "com.zalmerix.ecc.scheme.KDFNISTALT1$SHA256");
        schemeConfig.put("Scheme.80.name", "KDF-NIST-ALT1-SHA384");
        schemeConfig.put("Scheme.80.impl", "com.zalmerix.ecc.scheme.CryptoTransform");
        schemeConfig.put("Scheme.80.implBy", "com.zalmerix.ecc.scheme.KDFNISTALT1$SHA384");
        schemeConfig.put("Scheme.81.name", "KDF-NIST-ALT1-SHA512");
        schemeConfig.put("Scheme.81.impl", "com.zalmerix.ecc.scheme.CryptoTransform");
        schemeConfig.put("Scheme.81.implBy", "com.zalmerix.ecc.scheme.KDFNISTALT1$SHA512");
        schemeConfig.put("Scheme.82.name", "KDF-NIST-ALT1-SHA-1");
        schemeConfig.put("Scheme.82.impl", "com.zalmerix.ecc.scheme.CryptoTransform");
        schemeConfig.put("Scheme.82.implBy", "com.zalmerix.ecc.scheme.KDFNISTALT1");
        schemeConfig.put("Scheme.83.name", "KDF-NIST-ALT1-SHA-224");
        schemeConfig.put("Scheme.83.impl", "com.zalmerix.ecc.scheme.CryptoTransform");
        schemeConfig.put("Scheme.83.implBy", "com.zalmerix.ecc.scheme.KDFNISTALT1$SHA224");
        schemeConfig.put("Scheme.84.name", "KDF-NIST-ALT1-SHA-256");
        schemeConfig.put("Scheme.84.impl", "com.zalmerix.ecc.scheme.CryptoTransform");
        schemeConfig.put("Scheme.84.implBy", "com.zalmerix.ecc.scheme.KDFNISTALT1$SHA256");
        schemeConfig.put("Scheme.85.name", "KDF-NIST-ALT1-SHA-384");
        schemeConfig.put("Scheme.85.impl", "com.zalmerix.ecc.scheme.CryptoTransform");
        schemeConfig.put("Scheme.85.implBy", "com.zalmerix.ecc.scheme.KDFNISTALT1$SHA384");
        schemeConfig.put("Scheme.86.name", "KDF-NIST-ALT1-SHA-512");
        schemeConfig.put("Scheme.86.impl", "com.zalmerix.ecc.scheme.CryptoTransform");
        schemeConfig.put("Scheme.86.implBy", "com.zalmerix.ecc.scheme.KDFNISTALT1$SHA512");
    	schemeConfig.put("Scheme.87.name", "ECPVS");
    	schemeConfig.put("Scheme.87.impl", "com.zalmerix.ecc.scheme.MultiStreamCryptoTransform");
    	schemeConfig.put("Scheme.87.implBy", "com.zalmerix.ecc.scheme.ECPVS");
    	schemeConfig.put("Scheme.88.name", "KDF1-SHA1");
        schemeConfig.put("Scheme.88.impl", "com.zalmerix.ecc.scheme.CryptoTransform");
        schemeConfig.put("Scheme.88.implBy", "com.zalmerix.ecc.scheme.KDF");
        schemeConfig.put("Scheme.89.name", "ECQV");
    	schemeConfig.put("Scheme.89.impl", "com.zalmerix.ecc.scheme.CryptoTransform");
    	schemeConfig.put("Scheme.89.implBy", "com.zalmerix.ecc.scheme.ECQV");
    	schemeConfig.put("Scheme.90.name", "MMO");
    	schemeConfig.put("Scheme.90.impl", "com.zalmerix.ecc.scheme.CryptoTransform");
    	schemeConfig.put("Scheme.90.implBy", "com.zalmerix.ecc.scheme.MMO");
        schemeConfig.put("Scheme.91.name", "KEYDERIVE");
        schemeConfig.put("Scheme.91.impl", 
                         "com.zalmerix.ecc.scheme.CryptoTransform");
        schemeConfig.put("Scheme.91.implBy", 
                         "com.zalmerix.ecc.scheme.ECKeyDerive");
        schemeConfig.put("Scheme.92.name", "MGF1-SHA1");
        schemeConfig.put("Scheme.92.impl", 
                         "com.zalmerix.ecc.scheme.CryptoTransform");
        schemeConfig.put("Scheme.92.implBy", "com.zalmerix.ecc.rsa.MGF1");
        schemeConfig.put("Scheme.93.name", "MGF1-SHA224");
        schemeConfig.put("Scheme.93.impl", 
                         "com.zalmerix.ecc.scheme.CryptoTransform");
        schemeConfig.put("Scheme.93.implBy", "com.zalmerix.ecc.rsa.MGF1$MGF1SHA224");
        schemeConfig.put("Scheme.94.name", "MGF1-SHA256");
        schemeConfig.put("Scheme.94.impl", 
                         "com.zalmerix.ecc.scheme.CryptoTransform");
        schemeConfig.put("Scheme.94.implBy", "com.zalmerix.ecc.rsa.MGF1$MGF1SHA256");
        schemeConfig.put("Scheme.95.name", "MGF1-SHA384");
        schemeConfig.put("Scheme.95.impl", 
                         "com.zalmerix.ecc.scheme.CryptoTransform");
        schemeConfig.put("Scheme.95.implBy", "com.zalmerix.ecc.rsa.MGF1$MGF1SHA384");
        schemeConfig.put("Scheme.96.name", "MGF1-SHA512");
        schemeConfig.put("Scheme.96.impl", 
                         "com.zalmerix.ecc.scheme.CryptoTransform");
        schemeConfig.put("Scheme.96.implBy", "com.zalmerix.ecc.rsa.MGF1$MGF1SHA512");
        schemeConfig.put("Scheme.97.name", "RSAPSS");
        schemeConfig.put("Scheme.97.impl",
                         "com.zalmerix.ecc.scheme.CryptoTransform");
        schemeConfig.put("Scheme.97.implBy", "com.zalmerix.ecc.rsa.RSAPSS");
        schemeConfig.put("Scheme.98.name", "RIPEMD-160");
        schemeConfig.put("Scheme.98.impl",
                         "com.zalmerix.ecc.scheme.CryptoTransform");
        schemeConfig.put("Scheme.98.implBy", "com.zalmerix.ecc.scheme.RIPEMD160");
        schemeConfig.put("Scheme.99.name", "RIPEMD");
        schemeConfig.put("Scheme.99.impl",
                         "com.zalmerix.ecc.scheme.CryptoTransform");
        schemeConfig.put("Scheme.99.implBy", "com.zalmerix.ecc.scheme.RIPEMD160");
        schemeConfig.put("Scheme.100.name", "ECRandom-NIST");
        schemeConfig.put("Scheme.100.impl", "com.zalmerix.ecc.util.DRBG");
        schemeConfig.put("Scheme.100.implBy", "com.zalmerix.ecc.util.DualECRandom$DualECRandomSHA256NIST");
        schemeConfig.put("Scheme.101.name", "ECRandom-SHA1-NIST");
        schemeConfig.put("Scheme.101.impl", "com.zalmerix.ecc.util.DRBG");
        schemeConfig.put("Scheme.101.implBy", "com.zalmerix.ecc.util.DualECRandom$DualECRandomSHA1NIST");
        schemeConfig.put("Scheme.102.name", "ECRandom-SHA224-NIST");
        schemeConfig.put("Scheme.102.impl", "com.zalmerix.ecc.util.DRBG");
        schemeConfig.put("Scheme.102.implBy", "com.zalmerix.ecc.util.DualECRandom$DualECRandomSHA224NIST");
        schemeConfig.put("Scheme.103.name", "ECRandom-SHA256-NIST");
        schemeConfig.put("Scheme.103.impl", "com.zalmerix.ecc.util.DRBG");
        schemeConfig.put("Scheme.103.implBy", "com.zalmerix.ecc.util.DualECRandom$DualECRandomSHA256NIST");
        schemeConfig.put("Scheme.104.name", "ECRandom-SHA384-NIST");
        schemeConfig.put("Scheme.104.impl", "com.zalmerix.ecc.util.DRBG");
        schemeConfig.put("Scheme.104.implBy", "com.zalmerix.ecc.util.DualECRandom$DualECRandomSHA384NIST");
        schemeConfig.put("Scheme.105.name", "ECRandom-SHA512-NIST");
        schemeConfig.put("Scheme.105.impl", "com.zalmerix.ecc.util.DRBG");
        schemeConfig.put("Scheme.105.implBy", "com.zalmerix.ecc.util.DualECRandom$DualECRandomSHA512NIST");
        schemeConfig.put("Scheme.106.name", "ECRandom-Zalmerix");
        schemeConfig.put("Scheme.106.impl", "com.zalmerix.ecc.util.DRBG");
        schemeConfig.put("Scheme.106.implBy", "com.zalmerix.ecc.util.DualECRandom$DualECRandomSHA256Zalmerix");
        schemeConfig.put("Scheme.107.name", "ECRandom-SHA1-Zalmerix");
        schemeConfig.put("Scheme.107.impl", "com.zalmerix.ecc.util.DRBG");
        schemeConfig.put("Scheme.107.implBy", "com.zalmerix.ecc.util.DualECRandom$DualECRandomSHA1Zalmerix");
        schemeConfig.put("Scheme.108.name", "ECRandom-SHA224-Zalmerix");
        schemeConfig.put("Scheme.108.impl", "com.zalmerix.ecc.util.DRBG");
        schemeConfig.put("Scheme.108.implBy", "com.zalmerix.ecc.util.DualECRandom$DualECRandomSHA224Zalmerix");
        schemeConfig.put("Scheme.109.name", "ECRandom-SHA256-Zalmerix");
        schemeConfig.put("Scheme.109.impl", "com.zalmerix.ecc.util.DRBG");
        schemeConfig.put("Scheme.109.implBy", "com.zalmerix.ecc.util.DualECRandom$DualECRandomSHA256Zalmerix");
        schemeConfig.put("Scheme.110.name", "ECRandom-SHA384-Zalmerix");
        schemeConfig.put("Scheme.110.impl", "com.zalmerix.ecc.util.DRBG");
        schemeConfig.put("Scheme.110.implBy", "com.zalmerix.ecc.util.DualECRandom$DualECRandomSHA384Zalmerix");
        schemeConfig.put("Scheme.111.name", "ECRandom-SHA512-Zalmerix");
        schemeConfig.put("Scheme.111.impl", "com.zalmerix.ecc.util.DRBG");
        schemeConfig.put("Scheme.111.implBy", "com.zalmerix.ecc.util.DualECRandom$DualECRandomSHA512Zalmerix");
        schemeConfig.put("Scheme.112.name", "FFCPARAMSVALIDATE");
        schemeConfig.put("Scheme.112.impl",
                         "com.zalmerix.ecc.scheme.CryptoTransform");
        schemeConfig.put("Scheme.112.implBy", "com.zalmerix.ecc.scheme.FFCParamsValidate");
        schemeConfig.put("Scheme.113.name", "ECDHKEYGEN");
        schemeConfig.put("Scheme.113.impl", 
                         "com.zalmerix.ecc.scheme.CryptoTransform");
        schemeConfig.put("Scheme.113.implBy", "com.zalmerix.ecc.scheme.ECKeyGen$ECDHKeyGen");
        schemeConfig.put("Scheme.114.name", "ECDSAKEYGEN");
        schemeConfig.put("Scheme.114.impl",
                         "com.zalmerix.ecc.scheme.CryptoTransform");
        schemeConfig.put("Scheme.114.implBy", "com.zalmerix.ecc.scheme.ECKeyGen$ECDSAKeyGen");
        schemeConfig.put("Scheme.115.name", "ECMQVKEYGEN");
        schemeConfig.put("Scheme.115.impl", 
                         "com.zalmerix.ecc.scheme.CryptoTransform");
        schemeConfig.put("Scheme.115.implBy", "com.zalmerix.ecc.scheme.ECKeyGen$ECMQVKeyGen");
        schemeConfig.put("Scheme.116.name", "FFCKEYGEN");
        schemeConfig.put("Scheme.116.impl",
                         "com.zalmerix.ecc.scheme.CryptoTransform");
        schemeConfig.put("Scheme.116.implBy", "com.zalmerix.ecc.scheme.IDLCKeyGen");
        if (!schemeConfig.isEmpty()) {
        	for (int x = 1; ; x++)
        	{
        		String algName = schemeConfig.getProperty("Scheme." + x + ".name");
        		String impl = schemeConfig.getProperty("Scheme." + x + ".impl");
        		String implBy = schemeConfig.getProperty("Scheme." + x + ".implBy");
        		String adaptTo = 
        		schemeConfig.getProperty("Scheme." + x + ".adaptTo");
        		if (algName != null && impl != null && implBy != null) {
        			addScheme(algName, impl, implBy, adaptTo);
        		} else {
        			break;
        		}
        	}
        }
     }

    private CryptoManager() {}
    

    /**
     * Take a type and algorithm name to get a specific crypto scheme.
     * In FIPS mode, a single-stream CryptoTransform is wrapped in a
     * CryptoTransformFIPS.
     * @param  type crypto type
     * @param  alg algorithm name
     * @exception IllegalArgumentException thrown if failed to get instance
     */
    public final static Object getInstance(Class type, String alg)
	throws IllegalArgumentException {
	Object inst = instantiate(type, alg);
	if (inst instanceof CryptoTransform
	    && !(inst instanceof MultiStreamCryptoTransform)
	    && FIPSManager.getInstance().isFIPSMode()){
	    CryptoTransform tran = (CryptoTransform) inst;
	    return new CryptoTransformFIPS(tran);
	}	
	return inst;
    }
    
    
    /**
     * Instantiate the scheme registered for the type and algorithm
     */
    private final static Object instantiate(Class type, String alg)
	throws IllegalArgumentException {
	final String key = type.getName() + ":" + alg;
	Scheme detail = (Scheme)schemes.get(key);

	if (detail==null)
	    throw new IllegalArgumentException(alg+" not found.");

	try {
	    Class clazz = Class.forName(detail.impl);
	    Object inst = clazz.newInstance();
	    if (detail.impl.equals(detail.adapter)) {
		if (!clazz.isAssignableFrom(inst.getClass()))
		    throw new IllegalArgumentException("not derived.");
		return inst;
	    }
	    Class adapterClass 
		= Class.forName(detail.adapter);
	    inst = CryptoManager.adaptInstance(adapterClass, inst);
	    if (!adapterClass.isAssignableFrom(inst.getClass()))
		throw new IllegalArgumentException("not derived.");
	    return inst;
	}
	catch (Exception e) {
	    e.printStackTrace();
	    throw new IllegalArgumentException(e.getMessage());
	}
    }

    static Class clazzClass;

    /**
     * Wrap an non-compliant instance with an adapter
     */
    public final static Object adaptInstance(final Class adapterClass,
					     Object inst)
	throws ClassCastException {

	if (adapterClass==null || inst==null)
	    throw new ClassCastException("args are null!");

	Object instance = null;
	Constructor[] constructors = adapterClass.getConstructors();
	Class instClass = inst.getClass();
	Class clazz = clazzClass;
	if (clazz == null) 
	    clazz = clazzClass = loadClass("java.lang.String");
	String algorithm = null;

	try {
	    Method mth = instClass.getMethod("getAlgorithm");
	    if (mth.getReturnType().equals(clazz)) {
		try {
		    algorithm = (String)mth.invoke(inst);

		} catch (Exception e) {
		}
	    }
	} catch (NoSuchMethodException e) {
	}

	for (int x = 0; x < constructors.length; x++) {
	    Class[] params = constructors[x].getParameterTypes();
	    try {
		if (params.length==1) {
		    if (params[0].isAssignableFrom(instClass)) {
			instance = constructors[x].newInstance(new Object[]{inst});
			return instance;
		    }
		} else if (params.length==2 && algorithm != null) {
		    int algIndex = -1;
		    if (params[0].equals(clazz)) {
			algIndex = 0;
		    } else if (params[1].equals(clazz)) {
			algIndex = 1;
		    }
		    if (algIndex > -1) {
			Class instParam = algIndex == 0 ? params[1] : params[0];
			if (instParam.isAssignableFrom(instClass)) {
			    Object[] args = (algIndex == 0) 
				? new Object[]{algorithm, inst}
				: new Object[]{inst, algorithm};
			    return constructors[x].newInstance(args);
			}
		    }
		}
	    }
	    catch (Exception e) {
		throw new ClassCastException(e.getMessage());
	    }
	}
	throw new ClassCastException("no compatible constructor found.");

    }

    /**
     * Add a crypto scheme into this security library
     * @param algorithm algorithm name
     * @param kind name of the class the scheme is requested as
     * @param impl name of the implementing class
     * @param adapter name of the adapter class, or null for none
     */
    public final static void addScheme(String algorithm, String kind,
				       String impl, String adapter) {
	final Scheme detail = new Scheme(algorithm, kind, impl, adapter);
	final String key = kind + ":" + algorithm;
	schemes.put(key, detail);
    }

    /**
     * Dump out all the algorithms added to this security library
     */
    public final static Scheme[] getSchemes() {
	Scheme[] crypto = new Scheme[schemes.size()];
	final Enumeration els = schemes.elements();
	int x = 0;
	while (els.hasMoreElements())
	    crypto[x++] = (Scheme)els.nextElement();
	return crypto;
    }


    /**
     * Add a EC provider into this security library
     */
    public final static void addECProvider(Properties info) {
	if (info==null) return;
	final String provider = info.getProperty("eccpresso.provider");
	if (provider==null
	    || providers.contains(info))
	    return;
	providers.addElement(info.clone());
    }

    /**
     * Dump out all the EC providers added to this security library
     */
    public final static Properties[] getProviders() {
	int size = providers.size();
	Properties[] prop = new Properties[size];
	final Enumeration els = providers.elements();
	int x = 0;
	while (els.hasMoreElements())
	    prop[x++] = (Properties)((Properties)els.nextElement()).clone();
	return prop;
    }

    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	}
	catch (ClassNotFoundException cnfe) {
	    throw new NoClassDefFoundError(cnfe.getMessage());
	}
    }

}
