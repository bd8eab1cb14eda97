package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.DerInteger;
import com.zalmerix.ecc.asn1.der.DerObject;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerObjectIdentifier;
import com.zalmerix.ecc.encoding.info.AlgorithmIdentifier;
import com.zalmerix.ecc.encoding.info.EcDomainParams;
import com.zalmerix.ecc.encoding.info.FieldInfo;
import com.zalmerix.ecc.encoding.info.PrivateKeyInfo;
import com.zalmerix.ecc.encoding.keys.CurveParamsWithCofactor;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.spec.X942ParameterSpec;
import com.zalmerix.ecc.spec.X942PublicKeySpec;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

public class DHPublicKeyImpl implements Zeroizeable, DHPublicKey {

    private static final long serialVersionUID = 3573164197839170895L;

    private BigInteger publicValue;
    protected DHKeyParams params;
    private boolean zeroized = false;

    /**
     * Null constructor.
     */
    public DHPublicKeyImpl() {
    }

    /**
     * Conversion constructor (for conversion from DSA).
     */
    public DHPublicKeyImpl(final DSAPublicKey that) {
        this.publicValue = that.getY();

        // Use the params to compute the Dh stuff.
        final DSAParams thateParams = that.getParams();

        this.params = new DHKeyParams(thateParams.getP(), thateParams.getG(),
                thateParams.getQ().bitLength());
    }

    /**
     * Constructor from key specs.
     */
    public DHPublicKeyImpl(final DSAPublicKeySpec spec) {
        this.publicValue = spec.getY();

        // Just a normal DH key.
        this.params = new DHKeyParams(spec.getP(), spec.getG(), spec.getQ()
                .bitLength());
    }

    /**
     * Constructor for arbitrary keys.
     */
    public DHPublicKeyImpl(final DHPublicKey that) {
        this.publicValue = that.getY();

        final DHParameterSpec thateParams = that.getParams();

        this.params = new DHKeyParams(thateParams.getP(), thateParams.getG(),
                thateParams.getL());
    }

    /**
     * Constructor from key specs.
     */
    public DHPublicKeyImpl(final DHPublicKeySpec spec) {
        this.publicValue = spec.getY();
        
        // Create a simple DHKeyParams class.
        this.params = new DHKeyParams(spec.getP(), spec.getG());
    }

    /**
     * Constructor from X942 key specs.
     */
    public DHPublicKeyImpl(final X942PublicKeySpec spec) {
        this.publicValue = spec.getY();

        // Create a simple X942KeyParams class.
        this.params = new X942KeyParams(
                spec.getP(),    // P
                spec.getG(),    // G
                spec.getQ(),    // Q
                spec.getJ(),    // J
                spec.getSeed(), // VERIFIABLE SEED
                spec.getCounter()    
        );
    }

    /**
     * Conversion constructor.
     * 
     * @param bytes The encoded DH public key.
     * @throws IOException
     *             If there is a problem parsing the ASN.1 encoded key.
     * @throws ASN1Exception
     *             If there is an error parsing the parameters.
     */
    public DHPublicKeyImpl(final byte[] bytes) throws IOException, ASN1Exception {

        // Decode the key info.
        final PrivateKeyInfo pkInfo = new PrivateKeyInfo();
        pkInfo.decode(bytes);
      
        // Get the algID.
        final AlgorithmIdentifier algID = pkInfo.getAlgorithm();

        // Get its OID.
        final DerObjectIdentifier algOID = algID.getOid();

        // Get the DH parameters.
        final DerObject params;

        // Check the types.
        if (algOID.toString().equals("1.2.840.113549.1.3.1")) {
            
            // Plain DH parameters.
            params = algID.getParameters();
            
            this.params = new DHKeyParams(((CurveParamsWithCofactor)params).getCoefficientA(),
                                          ((CurveParamsWithCofactor)params).getCoefficientB(),
                                          ((CurveParamsWithCofactor)params).getCofactor());
 
        } else if (algOID.toString().equals("1.2.840.10046.2.1")) {
            
            // X9.42 DH parameters.
            params = algID.getParameters();
            final FieldInfo fi = ((EcDomainParams)params).getFieldInfo(); // optional
            this.params = new X942KeyParams(
                    ((EcDomainParams)params).getCoefficientA(),          // P
                    ((EcDomainParams)params).getCoefficientB(),          // G
                    ((EcDomainParams)params).getOrder(),                 // Q
                    ((EcDomainParams)params).getCofactor(),              // J
                    (fi == null ? null : fi.getFieldValue()), // verifiable seed
                    (fi == null ? -1 : fi.getFieldSize())     // counter
            );
 
        } else { // Invalid.
            throw new IOException("Security_InvalidAlgorithmIdentifier");
        }

        // Decode the public value.
        final DerInteger yString = new DerInteger();
        yString.decode(pkInfo.getPrivateKey());

        // Get the corresponding y value.
        this.publicValue = new BigInteger(1, yString.getContents());

    }

    /**
     * Gets the public key value.
     * 
     * @return The public key value.
     */
    public BigInteger getY() {
        return this.publicValue;
    }
    
    /**
     * Gets the key parameters.
     * 
     * @return The key parameters.
     */
    public DHParameterSpec getParams() {
        
        if (this.params instanceof X942KeyParams)  {
            
            final X942KeyParams p = (X942KeyParams)this.params;

            return new X942ParameterSpec(p.getP(),
                                      p.getG(),
                                      p.getQ(),
                                      p.getJ(),
                                      p.getSeed(),
                                      p.getCounter(),
                                      p.getL()
            );
            
        } else {

            return new DHParameterSpec(this.params.getP(), this.params.getG(),
                    this.params.getL());
        }
        
    }

    /**
     * Gets the encoding format.
     * 
     * @return RAW in raw mode, X.509 otherwise.
     */
    public String getFormat() {
        return ( (SystemConfig.getConfig().getFormat() == SystemConfig.RAW) ? "RAW" : "X.509" );
    }

    /**
     * Gets the name of the algorithm.
     * 
     * @return The name of the algorithm (DH)
     */
    public String getAlgorithm() {
        return "DH";
    }

    /**
     * Returns a string version of the key in hex format.
     * 
     * @return The hex formatted public key.
     */
    public String toString() {
      return "[ Public key: " + this.publicValue.toString(16) + " Parameters: " + this.params.toString() + " ]";
    }

    /**
     * Gets the ASN.1 encoding of the key.
     * 
     * @return A byte stream containing the ASN.1 encoded key.
     * @throws IllegalStateException
     *             in raw mode or if the key cannot be encoded.
     */
    public byte[] getEncoded() {
        
      if (SystemConfig.getConfig().getFormat() == SystemConfig.RAW)
        throw new IllegalStateException("Cannot encode in RAW mode.");
      
      final byte[] encoding;

      try {
            
          // Encode the public value.
          final com.zalmerix.ecc.asn1.der.DerOutputStream encodedPrivateKey = 
                new com.zalmerix.ecc.asn1.der.DerOutputStream();
          new DerInteger(this.publicValue).encode(encodedPrivateKey); 
          final byte[] octetString = encodedPrivateKey.toByteArray();

          final PrivateKeyInfo keyInfo;
            
          // Check if X942 or not.
          if (this.params instanceof X942KeyParams) {
              
              // Encode our paramenters.
              final FieldInfo fieldInfo = ((X942KeyParams)this.params).getSeed() == null ? null : new FieldInfo(((X942KeyParams)this.params).getSeed(), 
                                                ((X942KeyParams)this.params).getCounter());
              // Create the key.
              keyInfo = new PrivateKeyInfo(
                      new AlgorithmIdentifier("1.2.840.10046.2.1",     // ID
                            new EcDomainParams(                       // Params 
                                ((X942KeyParams)this.params).getP(),           // P
                                ((X942KeyParams)this.params).getG(),           // G
                                ((X942KeyParams)this.params).getQ(),           // Q
                                ((X942KeyParams)this.params).getJ(),           // J
                                fieldInfo                       // Field info                
                      )),
                      octetString                               // Public key.
              );
                
          } else {
              
              // Plain DH parameters.
              keyInfo = new PrivateKeyInfo( 
                      new AlgorithmIdentifier("1.2.840.113549.1.3.1",  // ID
                              new CurveParamsWithCofactor(               // Params
                                      this.params.getP(),  // P
                                      this.params.getG(),  // G
                                      this.params.getL()   // L
                      )),                              // Public key params.
                      octetString                       // public key.
                            
              );
          }

          final com.zalmerix.ecc.asn1.der.DerOutputStream bytes = 
                              new com.zalmerix.ecc.asn1.der.DerOutputStream();
          keyInfo.encode(bytes);
          encoding = bytes.toByteArray();

      } catch (ASN1EncodingException e) {
          // Cannot be encoded.
          throw new IllegalStateException("Could not encode public key");
      } catch (ASN1Exception e) {
          throw new IllegalStateException("Could not encode public key");
      }
          
      return encoding;
    }
    
    /**
     * Returns true if this object has been zeroized.
     * 
     * @return true if this object has been zeroized, false otherwise.
     */
    public boolean isZeroized() {
        return this.zeroized;
    }
    

    /**
     * Tests the zeroization state of the engine. To be used to test if all
     * relevant data has been overwritten with a security value.
     * 
     * @return True if the wiping operation (i.e., zeroize() ) was successful.
     *         False if the wiping operation has not occurred (yet). or if the
     *         entire set of relevant data has not been wiped.
     */
    public boolean testZeroizationState() {
        return this.zeroized;
    }

    /**
     * Specifies whether or not decryption objects may be reused.
     * 
     * @return true if decryption objects may be reused, false otherwise
     */
    public boolean canReuse() {
        return false;
    }

    /**
     * Cleans up all the key data and wipes any associated memory.
     * 
     * @throws FIPSException
     *             if anything goes wrong during zeroization.
     */
    public void zeroize() throws FIPSException {
        this.publicValue = BigInteger.ZERO;
        if (this.params != null) this.params.zeroize();
        this.zeroized = true;
    }
    
    /**
     * At GC time, zeroize if not zeroized.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        if (!isZeroized())  zeroize();
    }


    /**
     * Public key validation.
     */
    public boolean validate(final byte[] pkToValidate) {
        return validate(new BigInteger(1, pkToValidate));
    }
   
    /**
     * Public key validation.
     */
    public boolean validate(final BigInteger pkToValidate) {
        
        // Grab a scheme object.
        final CryptoTransform cry = (CryptoTransform)CryptoManager.getInstance(
                CryptoTransform.TYPE, "DHPublicKeyValid");

        cry.init(CryptoTransform.GENKEY, new Object[] {this.params.getP(), pkToValidate}, null);

        // Convert the public value.
        final byte[] tmp = this.publicValue.toByteArray();
              
        // Validate and return
        return ((Boolean)cry.transformToObject(tmp, 0, tmp.length, true)).booleanValue();
    }
    
    /**
     * Write a public key.
     */
    private void writeObject(final ObjectOutputStream os) throws IOException {
      os.writeObject(this.publicValue);
      os.writeObject(this.params);
      os.writeObject(new Boolean(this.zeroized));
    }

    /**
     * Read a public key.
     */
    private void readObject(final ObjectInputStream os) throws IOException,
            ClassNotFoundException {
      this.publicValue = (BigInteger) os.readObject();
      this.params = (DHKeyParams) os.readObject();
      this.zeroized = ((Boolean) os.readObject()).booleanValue();
    }
}
