/*
 * Generates RSA key pairs by running the library's RSAKEYGEN transform. It then rebuilds the
 * returned private and public keys through an RSA KeyFactory from the named provider, so callers
 * receive that factory's key types. The key size defaults to 2048 bits. When initialize has
 * supplied no random source, RNGSpi.createRandom provides one.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.rsa.RSAPrivateKey;
import com.zalmerix.ecc.rsa.RSAPublicKey;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

public final class RSAKPGenSpi extends KeyPairGeneratorSpi {
	private int keySize=2048;
	private SecureRandom random;
	CryptoTransform transform;
	KeyFactory keyFactory;

	public RSAKPGenSpi() throws InstantiationException {
		super();
		try {
		keyFactory=KeyFactory.getInstance("RSA", "Zalmerix");
		transform=(CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "RSAKEYGEN");

		} catch(Exception e) {
			throw new InstantiationException(e.getMessage());
		}
	}

	public KeyPair generateKeyPair() {
		if (random==null) random=RNGSpi.createRandom();
		// The transform is re-initialized on every call, so each call yields a fresh pair; the
		// only parameter passed is the modulus size.
		transform.init(CryptoTransform.GENKEY, new Object[] { new Integer(keySize) }, random);
		// The result array holds the private key at index 0 and the public key at index 1.
		Object[] params=(Object[])transform.transformToObject(null, 0, 0, true);
		RSAPrivateKey privKey=(RSAPrivateKey)params[0];
		RSAPublicKey pubKey=(RSAPublicKey)params[1];
		// The CRT form carries p, q, the two CRT exponents and the coefficient, along with n, e
		// and d.
		KeySpec RSAPrivAttr= new RSAPrivateCrtKeySpec(privKey.n(),privKey.e(),privKey.d(),privKey.p(),privKey.q(),privKey.dP(),privKey.dQ(),privKey.qInv());
		KeySpec RSAPublAttr= new RSAPublicKeySpec(pubKey.n(),pubKey.e());
		try{
		PrivateKey RSAPrivate=keyFactory.generatePrivate(RSAPrivAttr);
		PublicKey RSAPublic=keyFactory.generatePublic(RSAPublAttr);
		return new KeyPair(RSAPublic, RSAPrivate);
		}catch (InvalidKeySpecException HAHA){HAHA.printStackTrace();}
		return null;
	} 


	public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
		// Spec-based initialization is always refused.
		throw new InvalidAlgorithmParameterException("invalid method");
	}

	public void initialize(int keysize, SecureRandom rand){
		// Sizes below 512 are rejected. The random source is replaced only when the size is
		// accepted, and a null rand falls back to createRandom at generation time.
		if (keysize>=512) {this.keySize=keysize; random=rand;}
		else throw new IllegalArgumentException("minimal size is 512");
	}
}
