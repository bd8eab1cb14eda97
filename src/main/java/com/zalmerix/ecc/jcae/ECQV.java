package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.util.JDKVersion;

import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.security.spec.ECParameterSpec;
import javax.security.spec.ECPrivateKeySpec;
import javax.security.spec.ECPublicKeySpec;

/**
 * <p>Implementation of the ECQV implicit certificate scheme.</p>
 * <p>The keys returned by this class are jdk1.5 keys.</p>
 * <p>This class is not thread safe.</p>
 */
public final class ECQV {

    private CryptoTransform transform;

    private String hashAlgorithm;
    private ECParameterSpec paramSpec;
    private KeyFactory keyFactory;
    
    private static final String[] supportedHashes = { "SHA1", "SHA224", "SHA256", "SHA384", "SHA512", "SHA-1" , "SHA-224" , "SHA-256" , "SHA-384" , "SHA-512", "MMO"};        
    
    
    public ECQV() throws NoSuchAlgorithmException, NoSuchProviderException, IllegalArgumentException {
        this("SHA1");
    }
    
    /**
     * @param hash the name of the hash algorithm to use
     * @throws NoSuchAlgorithmException if provided hash algorithm is not supported
     * @throws NoSuchProviderException if the provider is not installed correctly
     * @throws IllegalArgumentException if provided hash algorithm is null
     */
    public ECQV(String hash) throws NoSuchAlgorithmException, NoSuchProviderException, IllegalArgumentException {
        
        checkNotNull(hash, "hash");
        
        boolean foundMatch = false;
        for (int i=0; !foundMatch && i<supportedHashes.length; i++) {
            if (supportedHashes[i].equals(hash)) {
                foundMatch = true;
            }
        }        
        if (!foundMatch) {
            throw new NoSuchAlgorithmException(hash + " is not a supported hash");
        }
        
        transform = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "ECQV");   
        keyFactory = KeyFactory.getInstance("ECDSA", "Zalmerix");

        hashAlgorithm = hash;
    }

    /**
     * <p>Generates the public key reconstruction data for a client's public key reconstruction data request.</p>
     * @param serverPubKeyRequest The client's public key reconstruction data request
     * @param caEphemeralPubKey An ephemeral public key
     * @param spec The elliptic curve parameters
     * @param random A source of random bits
     * @return The public key reconstruction data
     * @throws NoSuchAlgorithmException if the provider is not installed correctly
     * @throws NoSuchProviderException if the provider is not installed correctly
     * @throws InvalidParameterSpecException if the wrong kind of parameter spec is provided
     * @throws IllegalArgumentException if any arguments to this method are null, or the parameter spec is not supported
     */
    public PublicKey caGeneratePublicKeyReconstructionData(PublicKey serverPubKeyRequest, PublicKey caEphemeralPubKey, AlgorithmParameterSpec spec, SecureRandom random) 
        throws NoSuchAlgorithmException, NoSuchProviderException, InvalidParameterSpecException, IllegalArgumentException {
        
        checkNotNull(serverPubKeyRequest, "serverPubKeyRequest");
        checkNotNull(caEphemeralPubKey, "caEphemeralPubKey");
        checkNotNull(spec, "paramSpec");
        checkNotNull(random, "random");
        
        ECParams params = toEcParams(spec);
        Object initKey[] = new Object[5];
        initKey[0] = params;        
        initKey[1] = hashAlgorithm;
        Class cls = (cachedPublicKeyClass != null) ? cachedPublicKeyClass : (cachedPublicKeyClass = loadClass("com.zalmerix.ecc.interfaces.ECPublicKey"));
        initKey[2] = cls;
        initKey[3] = translatePublicKey(serverPubKeyRequest);
        initKey[4] = translatePublicKey(caEphemeralPubKey);
                
        transform.init(CryptoTransform.ECQV_CA, initKey, random);
        
        return (PublicKey) getTransformResult();
    }
    
    /**
     * <p>Generates the CA's private keying material from its private key, its ephemeral private key and an implicit certificate.</p>
     * @param caPriKey The CA's private key
     * @param caEphemeralPriKey The CA's ephemeral private key
     * @param implicitCertificate The implicit certificate
     * @param spec The elliptic curve parameters
     * @param random A source of random bits
     * @return The private keying material
     * @throws NoSuchAlgorithmException if the provider is not installed correctly
     * @throws NoSuchProviderException if the provider is not installed correctly
     * @throws InvalidParameterSpecException if the wrong kind of parameter spec is provided
     * @throws IllegalArgumentException if caPriKey, caEphemeralPriKey or implicitCertificate is null, or the parameter spec is not supported
     */
    public PrivateKey caGeneratePrivateKeyReconstructionData(PrivateKey caPriKey, PrivateKey caEphemeralPriKey, byte[] implicitCertificate, AlgorithmParameterSpec spec, SecureRandom random) 
    throws NoSuchAlgorithmException, NoSuchProviderException, InvalidParameterSpecException, IllegalArgumentException {
        
        checkNotNull(caPriKey, "caPriKey");
        checkNotNull(caEphemeralPriKey, "caEphemeralPriKey");
        checkNotNull(implicitCertificate, "implicitCertificate");        
        
        ECParams params = toEcParams(spec);
        Object initKey[] = new Object[6];
        initKey[0] = params;
        initKey[1] = hashAlgorithm;
        Class cls = (cachedPrivateKeyClass != null) ? cachedPrivateKeyClass : (cachedPrivateKeyClass = loadClass("com.zalmerix.ecc.interfaces.ECPrivateKey"));
        initKey[2] = cls;
        initKey[3] = translatePrivateKey(caPriKey);
        initKey[4] = translatePrivateKey(caEphemeralPriKey);
        initKey[5] = implicitCertificate;
        transform.init(CryptoTransform.ECQV_CA, initKey, random);
        
        return (PrivateKey) getTransformResult();
    }
    
    /**
     * <p>Derives the client's private key from its private key reconstruction data, its implicit certificate
     * and the private key of its reconstruction data request.</p>
     * @param priKeyReconstruction The client's private key reconstruction data
     * @param implicitCertificate The client's implicit certificate
     * @param priKeyRequest The client's private key from the reconstruction data request
     * @param spec The elliptic curve parameters
     * @param random A source of random bits
     * @return The derived private key
     * @throws NoSuchAlgorithmException if the provider is not installed correctly
     * @throws NoSuchProviderException if the provider is not installed correctly
     * @throws InvalidParameterSpecException if the wrong kind of parameter spec is provided
     * @throws IllegalArgumentException if any arguments to this method are null, or the parameter spec is not supported
     */
    public PrivateKey serverDerivePrivateKey(PrivateKey priKeyReconstruction, byte[] implicitCertificate, PrivateKey priKeyRequest, AlgorithmParameterSpec spec, SecureRandom random) 
    throws NoSuchAlgorithmException, NoSuchProviderException, InvalidParameterSpecException, IllegalArgumentException {
        
        checkNotNull(priKeyReconstruction, "priKeyReconstruction");
        checkNotNull(implicitCertificate, "implicitCertificate");
        checkNotNull(priKeyRequest, "priKeyRequest");
        checkNotNull(spec, "paramSpec");
        checkNotNull(random, "random");
        
        ECParams params = toEcParams(spec);
        Object initKey[] = new Object[6];
        initKey[0] = params;
        initKey[1] = hashAlgorithm;
        Class cls = (cachedPrivateKeyClass != null) ? cachedPrivateKeyClass : (cachedPrivateKeyClass = loadClass("com.zalmerix.ecc.interfaces.ECPrivateKey"));
        initKey[2] = cls;
        initKey[3] = translatePrivateKey(priKeyReconstruction);
        initKey[4] = implicitCertificate;
        initKey[5] = translatePrivateKey(priKeyRequest);
        transform.init(CryptoTransform.ECQV_SERVER, initKey, random);
        
        return (PrivateKey) getTransformResult();
    }
    
    /**
     * <p>Verifies the client's private key reconstruction data against its implicit certificate,
     * its public key reconstruction data request and the CA's public keys.</p>
     * @param priKeyReconstruction The client's private key reconstruction data
     * @param implicitCertificate The client's implicit certificate
     * @param pubKeyRequest The client's public key from the reconstruction data request
     * @param caPublicKey The CA's public key
     * @param ephemeralPublicKey The public key reconstruction data (the CA's ephemeral public key added to the request's),
     *        as returned by caGeneratePublicKeyReconstructionData
     * @param spec The elliptic curve parameters
     * @param random A source of random bits
     * @return <code>true</code> if the verification succeeds, <code>false</code> otherwise
     * @throws NoSuchAlgorithmException if the provider is not installed correctly
     * @throws NoSuchProviderException if the provider is not installed correctly
     * @throws InvalidParameterSpecException if the wrong kind of parameter spec is provided
     * @throws IllegalArgumentException if priKeyReconstruction, implicitCertificate or pubKeyRequest is null, or the parameter spec is not supported
     */
    public boolean serverVerifyPrivateKeyAndImplicitCertificate(PrivateKey priKeyReconstruction, byte[] implicitCertificate, PublicKey pubKeyRequest, PublicKey caPublicKey, PublicKey ephemeralPublicKey, AlgorithmParameterSpec spec, SecureRandom random) 
    throws NoSuchAlgorithmException, NoSuchProviderException, InvalidParameterSpecException, IllegalArgumentException {
        
        checkNotNull(priKeyReconstruction, "priKeyReconstruction");
        checkNotNull(implicitCertificate, "implicitCertificate");
        checkNotNull(pubKeyRequest, "pubKeyRequest");
        
        ECParams params = toEcParams(spec);
        Object initKey[] = new Object[8];
        initKey[0] = params;
        initKey[1] = hashAlgorithm;
        Class cls = (cachedBooleanClass != null) ? cachedBooleanClass : (cachedBooleanClass = loadClass("java.lang.Boolean"));
        initKey[2] = cls;
        initKey[3] = translatePrivateKey(priKeyReconstruction);
        initKey[4] = implicitCertificate;
        initKey[5] = translatePublicKey(pubKeyRequest);        
        initKey[6] = translatePublicKey(ephemeralPublicKey);
        initKey[7] = translatePublicKey(caPublicKey);
        
        transform.init(CryptoTransform.ECQV_SERVER, initKey, random);
        
        return ((Boolean) getTransformResult()).booleanValue();
    }
    
    /**
     * <p>Generates a public key from its private key.</p>
     * @param derivedPrivateKey An ECPrivateKey for which a corresponding ECPublicKey is computed
     * @param spec The elliptic curve parameters
     * @param random A source of random bits
     * @return The public key
     * @throws NoSuchAlgorithmException if the provider is not installed correctly
     * @throws NoSuchProviderException if the provider is not installed correctly
     * @throws InvalidParameterSpecException if the wrong kind of parameter spec is provided
     * @throws IllegalArgumentException if any arguments to this method are null, or the parameter spec is not supported
     */
    public PublicKey serverComputePublicKey(PrivateKey derivedPrivateKey, AlgorithmParameterSpec spec, SecureRandom random) 
    throws NoSuchAlgorithmException, NoSuchProviderException, InvalidParameterSpecException, IllegalArgumentException {
    
        checkNotNull(derivedPrivateKey, "derivedPrivateKey");
        checkNotNull(spec, "paramSpec");
        checkNotNull(random, "random");
                
        ECParams params = toEcParams(spec);
        
        Object initKey[] = new Object[4];
        initKey[0] = params;
        initKey[1] = hashAlgorithm;
        Class cls = (cachedPublicKeyClass != null) ? cachedPublicKeyClass : (cachedPublicKeyClass = loadClass("com.zalmerix.ecc.interfaces.ECPublicKey"));
        initKey[2] = cls;
        initKey[3] = translatePrivateKey(derivedPrivateKey);
        
        transform.init(CryptoTransform.ECQV_SERVER, initKey, random);
        
        return (PublicKey) getTransformResult();
    }
    
    /**
     * <p>Derives the client's public key from its implicit certificate, the CA's public key and the public key reconstruction data.</p>
     * @param caPubKey The CA's public key
     * @param implicitCertificate The client's implicit certificate
     * @param publicKeyReconstruction The public key reconstruction data
     * @param spec The elliptic curve parameters
     * @param random A source of random bits
     * @return The public key
     * @throws NoSuchAlgorithmException if the provider is not installed correctly
     * @throws NoSuchProviderException if the provider is not installed correctly
     * @throws InvalidParameterSpecException if the wrong kind of parameter spec is provided
     * @throws IllegalArgumentException if any arguments to this method are null, or the parameter spec is not supported
     */
    public PublicKey userDerivePublicKey(PublicKey caPubKey, byte[] implicitCertificate, PublicKey publicKeyReconstruction, AlgorithmParameterSpec spec, java.security.SecureRandom random) 
    throws NoSuchAlgorithmException, NoSuchProviderException, InvalidParameterSpecException, IllegalArgumentException {
        
        checkNotNull(caPubKey, "caPubKey");
        checkNotNull(implicitCertificate, "implicitCertificate");
        checkNotNull(publicKeyReconstruction, "publicKeyReconstruction");
        checkNotNull(spec, "paramSpec");
        checkNotNull(random, "random");
                
        ECParams params = toEcParams(spec);
        
        Object initKey[] = new Object[5];
        initKey[0] = params;
        initKey[1] = hashAlgorithm;
        initKey[2] = translatePublicKey(caPubKey);
        initKey[3] = implicitCertificate;
        initKey[4] = translatePublicKey(publicKeyReconstruction);
        
        transform.init(CryptoTransform.ECQV_USER, initKey, random);

        return (PublicKey) getTransformResult();

    }
        
    private Object getTransformResult() {
        Object key = transform.transformToObject(null, 0, 0, true);
        transform.reset();
        if (key instanceof ECKey) {
            try {
                key = toJdkKey((ECKey)key);
            } catch (Exception e) {
                e.printStackTrace();
                throw new IllegalStateException("failed to convert a key");
            }
        }

        return key;
    }    
    
    private com.zalmerix.ecc.interfaces.ECPublicKey translatePublicKey(PublicKey key) {
        return (ECPublicKey) JDKVersion.getTranslator().translateECKey_1_5_to_1_3(key);
    }
    
    private com.zalmerix.ecc.interfaces.ECPrivateKey translatePrivateKey(PrivateKey key) {
        return (ECPrivateKey) JDKVersion.getTranslator().translateECKey_1_5_to_1_3(key);
    }

    private ECParams toEcParams(AlgorithmParameterSpec spec) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidParameterSpecException {
        AlgorithmParameters params = AlgorithmParameters.getInstance("ECDSA", "Zalmerix");
        params.init(spec);
        Class cls = (cachedParameterSpecClass != null) ? cachedParameterSpecClass : (cachedParameterSpecClass = loadClass("javax.security.spec.ECParameterSpec"));
        paramSpec = (ECParameterSpec) params.getParameterSpec(cls);
        if (spec instanceof ECParams) {   
            return (ECParams)spec;             
        }
        else if (spec instanceof javax.security.interfaces.ECParams) {             
            return com.zalmerix.ecc.scheme.CurveList.byOID(((javax.security.interfaces.ECParams)spec).getOID());
        }
        
        throw new IllegalArgumentException("parameter spec should be an instance of ECParams");         
    }
    
    private Key toJdkKey(ECKey key) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
        if (key instanceof com.zalmerix.ecc.interfaces.ECPublicKey) {
            com.zalmerix.ecc.interfaces.ECPublicKey pubKey = (com.zalmerix.ecc.interfaces.ECPublicKey)key;            
            ECPublicKeySpec spec = new ECPublicKeySpec(pubKey.getX(), pubKey.getY(), paramSpec);
            return keyFactory.generatePublic(spec);            
        } else if (key instanceof com.zalmerix.ecc.interfaces.ECPrivateKey) {
            com.zalmerix.ecc.interfaces.ECPrivateKey privKey = (com.zalmerix.ecc.interfaces.ECPrivateKey)key;            
            ECPrivateKeySpec spec = new ECPrivateKeySpec(privKey.getExp(), paramSpec);
            return keyFactory.generatePrivate(spec);            
        } else {
            throw new IllegalStateException("Incompatible key");
        }
    }
    
    private void checkNotNull(Object o, String name) throws IllegalArgumentException {
        if (o == null) {
            throw new IllegalArgumentException("Param " + name + " must not be null");
        }
    }
    
    static Class loadClass(String className) {
        Class cls = null;
        try {
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return cls;
    }
        
    static Class cachedPublicKeyClass = null;
    static Class cachedPrivateKeyClass = null;
    static Class cachedBooleanClass = null;
    static Class cachedParameterSpecClass = null;
}
