package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.ECA;
import com.zalmerix.ecc.ECException;
import com.zalmerix.ecc.ECFactory;
import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.ECPublicKey;
import com.zalmerix.ecc.spec.ECPrivateKeySpec;
import com.zalmerix.ecc.spec.ECPublicKeySpec;
import com.zalmerix.ecc.spec.PointSpec;
import com.zalmerix.ecc.util.RandomValue;
import com.zalmerix.ecc.util.DebugPrinter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Random;

/**
 * Key generation transformer.
 */
public class ECKeyGen 
    extends ECTransform 
    implements Serializable {
    private static final long serialVersionUID = 5209870863303854858L;
    private ECParams params = null;
    private int keySize;
    private ECFactory factory = null; // speed up
  
    public ECKeyGen() {
        super("ECKeyGen");
        reset();
    }

    public void reset() {
        super.reset();
        params = null;
        keySize = 0;
        factory = null;
    }

    /**
     * This method is used for initializing the transformer.
     * The only parameter is the curve parameters.
     * @param mode     The mode has to be the key generation mode (5)
     * @param params   params[0] has to be <code>ECParams</code>
     * @param rand     The random value being used to generate the keys.
     */
    public void init(int mode, Object[] params, Random rand) 
        throws IllegalArgumentException {
        boolean success=false;
        reset();
        super.init(mode, params, rand);
        try {  // finally should reset () if this method has exception
            if (mode != GENKEY) {
                throw new IllegalArgumentException("mode!=GENKEY");
            }
            if (params == null) {
                throw new IllegalArgumentException("params==null");
            }
            if (params.length != 1) {
                throw new IllegalArgumentException("params.length != 1");
            }
            if (!(params[0] instanceof ECParams)) {
                throw new IllegalArgumentException(
                    "params[0] is not ECParams");
            }
            this.params = (ECParams)params[0];
            this.keySize = this.params.getSize();
            initFactory();
            success=true;
        } finally {
            if (!success) {
                reset();
            }
        }
    }

    /**
     * @return always 0 because this scheme does not generate byte stream.
     *         Use {@link #transformToObject(byte[], int, int, boolean)}
     *         instead.
     */
    public int outputSize(int inputSize, boolean isFinal) {
        // input size not needed for this transform and always new keys
        return 0;
    }
    /**
     * This method is not implemented for this transformer
     * (always return 0).
     * {@link #transformToObject(byte[], int, int, boolean)} is 
     * the corresponding method used for key-pair generation.
     * @return 0
     */
    public int transform(byte[] input, int inputOffset, int inputLen,
                         byte[] output, int outputOffset, boolean isFinal) 
        throws IllegalArgumentException, IllegalStateException {
        return 0;
    }

    /**
       This method will generate the actual key pair based on curve,
       these are instances of ECPrivateKey and ECPublicKey.
       The private value is drawn from the random source given at init.
    */
    public Object transformToObject(byte[] input, int inputOffset, 
                                    int inputLen, boolean isFinal) 
        throws IllegalArgumentException, IllegalStateException {
        ECKey[] keys;
        if (random == null || params == null) {
            throw new IllegalStateException("no rnd or no curve");
        }
        // Generate random k below the point order
        BigInteger k=new BigInteger(1, RandomValue.inRange(
            random, params.getPointOrder(), true));
        // Derive the public point from k
        ECA pub = factory.newCurve().multiply(k);
      
        keys = new ECKey[]{ 
            new ECPrivateKeySpec(
                getFormat(),
                k,
                params),
            new ECPublicKeySpec(
                getFormat(),
                getPtCompression(),
                new PointSpec(
                   pub.getX().toBytes(),
                   pub.getY().toBytes(),
                   params),
                params) };

        return keys;
    }

    // create a factory from params
    private void initFactory() {
        try {
            factory = ECFactory.fromParams(params);
        } catch (ECException e) {
            throw new IllegalStateException(
                "cannot do cryptography.");

        }
    }

    /**
     * Verify key pair: generate public key and verify with the transformed
     * object.
     */
    protected boolean conditionalTestObject(byte[] buf, int inputOffset, 
                                            int inputLen, boolean isFinal,
                                            Object outObject) {
        ECPrivateKeySpec pri=(ECPrivateKeySpec)((Object[])outObject)[0];
        ECPublicKeySpec pub=(ECPublicKeySpec)((Object[])outObject)[1]; 
        CryptoTransform deriver=new ECKeyDerive();
        deriver.init(GENKEY, new Object[]{pri}, null);
        ECPublicKey newPub=(ECPublicKey)
                    deriver.transformToObject(null, 0, 0, true);
        byte[] x=newPub.getX();
        byte[] y=newPub.getY(); 
        if (Arrays.equals(x, pub.getX()) &&
            Arrays.equals(y, pub.getY())) {
            return true;
        }
        return false;
    }

    private static Hashtable cachedKeysForDh=new Hashtable();
    private static Hashtable cachedKeysForMqv=new Hashtable();
  
    // use keys from cache for schemes 
    protected ECKey[] getCachedKeys(boolean forDh, ECParams params) {
        if (null==params) {
            return null;
        }
        Hashtable table=forDh?cachedKeysForDh:cachedKeysForMqv;
        ECKey[] ret=(ECKey[])table.get(params);
            
        if (ret==null) {
            ECKeyGen kg= new ECKeyGen();
            kg.init(GENKEY, new Object[]{params}, random);
            ret=(ECKey[])transformToObject(null, 0, 0 /* not used */, true);
            table.put(params, ret);
        }
        return ret;
    }

    /**
       This test creates a key pair and valdates DH shared secret 
       if it is calculated correctly in both sides (on different 
       parameters and different keys).
    */
    public static class ECDHKeyGen extends ECKeyGen {

        protected boolean conditionalTestObject(byte[] buf, int inputOffset, 
                                                int inputLen, boolean isFinal,
                                                Object outObject) {

            // call base implementation (public/private key validation)
            if (!super.conditionalTestObject(
                buf, inputOffset, inputLen, isFinal, outObject)) {
                return false;
            }

            ECKey[] keys=(ECKey[])outObject;
            ECKey myKey1=(ECKey)keys[0];
            ECKey yourKey1=(ECKey)keys[1];
            // extract shared secret and compare with other side
            // using same DH protocol from this jar.
            ECKey[] keys2=getCachedKeys(true, yourKey1.getECParams());
            if (null==keys2) {
                return false;
            }
            ECDH key=new ECDH();
            byte[][] secrets=new byte[2][];
            for (int i=0; i<2;++i) { 
                key.init(
                    RAW, 
                    new Object[]{
                        i==0?myKey1:keys2[0], 
                        i==0?keys2[1]:yourKey1, 
                        Boolean.FALSE},
                    null);
                secrets[i]=key.transform(null, 0, 0, true);
            }

            for (int i=0; i<2;++i) {
                if (secrets[i]==null||secrets[i].length<1) { 
                    return false;
                }
            }
            return Arrays.equals(secrets[0], secrets[1]);
        }
    }
    
    /**
       This test shows that shared secret can be extracted in both sides
       of MQV protocol (e.g., with different keys and params).
    */
    public static class ECMQVKeyGen extends ECKeyGen {

        protected boolean conditionalTestObject(byte[] buf, int inputOffset, 
                                                int inputLen, boolean isFinal,
                                                Object outObject) {

            // call base implementation (public/private key validation)
            if (!super.conditionalTestObject(
                buf, inputOffset, inputLen, isFinal, outObject)) {
                return false;
            }

            ECKey[] keys=(ECKey[])outObject;
            ECKey myKey1=(ECKey)keys[0];
            ECKey yourKey1=(ECKey)keys[1];
            // extract shared secret and compare with other side
            // using same MQV protocol from this jar.
            ECKey[] keys2=getCachedKeys(false, yourKey1.getECParams());
            if (null==keys2) {
                return false;
            }
            ECMQV key=new ECMQV();
            byte[][] secrets=new byte[2][];
            for (int i=0; i<2;++i) { 
                key.init(
                    RAW, 
                    new Object[]{
                        i==0?myKey1:keys2[0], 
                        i==0?yourKey1:keys2[1], 
                        i==0?myKey1:keys2[0], 
                        i==0?yourKey1:keys2[1], 
                        i==0?keys2[1]:yourKey1, 
                        i==0?keys2[1]:yourKey1},
                    random);
                secrets[i]=key.transform(null, 0, 0, true);
            }

            for (int i=0; i<2;++i) {
                if (secrets[i]==null||secrets[i].length<1) { 
                    return false;
                }
            }
            return Arrays.equals(secrets[0], secrets[1]);
        }
    }
    
    /**
       This test shows that signature is OK while verifying with other key
       (other side of protocol).
    */
    public static class ECDSAKeyGen extends ECKeyGen {
        
        protected boolean conditionalTestObject(byte[] buf, int inputOffset, 
                                                int inputLen, boolean isFinal,
                                                Object outObject) {
            // call base implementation (public/private key validation)
            if (!super.conditionalTestObject(
                buf, inputOffset, inputLen, isFinal, outObject)) {
                return false;
            }

            ECKey[] keys=(ECKey[])outObject;
            ECKey myKey1=(ECKey)keys[0];
            ECKey yourKey1=(ECKey)keys[1];
            // transform string into bytes
            byte[] input="Romanes eunt domus".getBytes();
            ECDSA signer=new ECDSA();
            try {
                // sign this transformation   
                signer.init(SIGN, new Object[]{myKey1}, random);
                byte[] signature=(byte[])
                    signer.transform(input, 0, input.length, true);

                if (isVerifyFailed()) {                    
                    DebugPrinter.printOldHex(
                        "EC Keygen: modifying signature 5th byte",
                        signature);
                    // invert lower bit of 5 byte
                    signature[4]^=1;
                    DebugPrinter.printNewHex(signature);
                }
                // check this signature by yourKey1
                signer.init(VERIFY, new Object[]{yourKey1}, null);
                signer.transform(input, 0, input.length, true);
                if   (signer.verify(signature, 0, signature.length)) {
                    return true;
                }
            } catch (Exception e) {
                // any failure means the test failed
            }
            return false;
        }
    }

    private void writeObject(java.io.ObjectOutputStream stream)
        throws IOException {
      
        stream.writeObject(this.params);
        stream.writeInt(this.keySize);
        stream.writeObject(this.factory);
    }

    private void readObject(java.io.ObjectInputStream stream) 
        throws IOException, ClassNotFoundException {
        this.params = (ECParams)stream.readObject();
        this.keySize = stream.readInt();
        this.factory = (ECFactory)stream.readObject();
    }
}
