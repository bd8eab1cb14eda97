/*
 * Models an algorithm identifier as a DER sequence of an object identifier followed by parameters,
 * and maps identifier strings to algorithm names. Decoding reads the identifier first. Its dotted
 * string then chooses which parameter class to create, and that object decodes the rest of the
 * sequence from the same decoder. Encoding writes the identifier and then the parameters, with a
 * DerNull standing in when none were given. Parameter classes from this package and the keys
 * package, such as EcDomainParams, CurveParams and CurveParamsWithCofactor, are each picked here
 * by OID.
 */
package com.zalmerix.ecc.encoding.info;

import com.zalmerix.ecc.asn1.Parameters;
import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerDecoder;
import com.zalmerix.ecc.asn1.der.DerEncoder;
import com.zalmerix.ecc.asn1.der.DerNull;
import com.zalmerix.ecc.asn1.der.DerObject;
import com.zalmerix.ecc.asn1.der.DerObjectIdentifier;
import com.zalmerix.ecc.asn1.der.DerOctetString;
import com.zalmerix.ecc.asn1.der.DerSequence;
import com.zalmerix.ecc.encoding.keys.CurveParams;
import com.zalmerix.ecc.encoding.keys.CurveParamsWithCofactor;
import com.zalmerix.ecc.asn1.pkcs.pkcs5.Pbkdf1Params;
import com.zalmerix.ecc.asn1.pkcs.pkcs5.PbeParams;
import com.zalmerix.ecc.asn1.pkcs.pkcs5.Pbkdf2Params;
import com.zalmerix.ecc.asn1.pkcs.pkcs5.Rc2Params;
import com.zalmerix.ecc.asn1.pkcs.pkcs5.Rc5Params;

/**
 * <code>AlgorithmIdentifier</code> is an assistance class. It models an
 * AlgorithmIndentifier for the identification and parsing purposes.
 */
public class AlgorithmIdentifier extends DerSequence {
  /**
   * Filled in place by decodeContents, so the empty identifier from the default constructor
   * becomes the decoded one; its dotted string drives both getAlgorithmName and the parameter
   * choice.
   */
  DerObjectIdentifier oid;

  /**
   * Holds a DerNull when no parameters are supplied. decodeContents replaces it with a fresh
   * object whose class is chosen from the OID, and encodeContents writes whatever is held here
   * without a null check.
   */
  DerObject parameters; // optional

  /**
   * Constructs an empty AlgorithmIdentifier object.
   */
  public AlgorithmIdentifier() {
    // Empty parts let a containing structure such as PrivateKeyInfo call decode on this object:
    // the identifier is filled and the parameters are replaced.
    oid = new DerObjectIdentifier();
    parameters = new DerNull();
  }

  /**
   * Constructs an AlgorithmIdentifier object with the given object
   * identifier string and the given DerObject as parameters;
   * 
   * @param oid
   * @param parameters -
   *          an object representing the parameters in an AlgorithmIdentifier.
   *          If <code>parameters</code> is null then a DerNull will be
   *          constructed.
   */
  public AlgorithmIdentifier(String oid, DerObject parameters)
      throws ASN1Exception {
    // An ASN1Exception raised while building the identifier from the string reaches the caller;
    // the null check below keeps encodeContents from meeting a null parameters field.
    this.oid = new DerObjectIdentifier(oid);
    if (parameters == null) {
      this.parameters = new DerNull();
    } else {
      this.parameters = parameters;
    }
  }

  /**
   * Constructs an AlgorithmIdentifier object with the given
   * DerObjectIdentifier
   * 
   * @param oid
   */
  public AlgorithmIdentifier(DerObjectIdentifier oid) {
    // Stores the given identifier object itself, so later changes made through that reference are
    // seen here.
    this.oid = oid;
    this.parameters = new DerNull();
  }

  /**
   * Returns the Oid associated with this AlgorithmIdentifier
   * 
   * @return - the object identifier
   */
  public DerObjectIdentifier getOid() {
    return oid;
  }

  /**
   * Returns the parameters for this AlgorithmIdentifier
   * 
   * @return a DerObject
   */
  public DerObject getParameters() {
    return parameters;
  }

  /**
   * Compares the dotted string exactly against a fixed list and returns null when nothing matches;
   * for example 1.3.14.3.2.26 gives SHA1. Two separate branches both return ECDSA. Several OIDs
   * that decodeContents accepts, such as 1.3.14.3.2.12, have no entry here and yield null.
   */
  public String getAlgorithmName() {
    String algorithmName = null;
    String algorithmOID = oid.toString();
    if (algorithmOID.equals("1.2.840.113549.1.1.1"))
      algorithmName = "RSA";
    else if (algorithmOID.equals("1.2.840.113549.1.1.4"))
      algorithmName = "MD5withRSA";
    else if (algorithmOID.equals("1.2.840.113549.1.1.2"))
      algorithmName = "MD2withRSA";
    else if (algorithmOID.equals("1.2.840.113549.1.1.5"))
      algorithmName = "SHA1withRSA";
    else if (algorithmOID.equals("1.3.132.2.0")
        || algorithmOID.equals("1.2.840.10045.2.1"))
      algorithmName = "ECDSA";
    else if (algorithmOID.equals("1.2.840.10045.4.1"))
      algorithmName = "ECDSA";
    else if (algorithmOID.equals("1.2.840.10040.4.1"))
      algorithmName = "DSA";
    else if (algorithmOID.equals("1.2.840.10040.4.3"))
      algorithmName = "SHA/DSA"; 
    else if (algorithmOID.equals("1.2.840.113549.1.5.3"))
      algorithmName = "MD5/DES-CBC";
    else if (algorithmOID.equals("1.3.14.3.2.7"))
      algorithmName = "DES/CBC/PKCS5Padding";
    else if (algorithmOID.equals("1.2.840.113549.3.7"))
      algorithmName = "TDES/CBC/PKCS5Padding";
    else if (algorithmOID.equals("1.2.840.113549.3.2"))
      algorithmName = "RC2/CBC/PKCS5Padding";
    else if (algorithmOID.equals("1.2.840.113549.3.9"))
      algorithmName = "RC5/CBC/PKCS5Padding";
    else if (algorithmOID.equals("2.16.840.1.101.3.4.1.2"))
      algorithmName = "AES128/CBC/PKCS5Padding";
    else if (algorithmOID.equals("2.16.840.1.101.3.4.1.22"))
      algorithmName = "AES192/CBC/PKCS5Padding";
    else if (algorithmOID.equals("2.16.840.1.101.3.4.1.42"))
      algorithmName = "AES256/CBC/PKCS5Padding";
    else if (algorithmOID.equals("1.3.14.3.2.26"))
      algorithmName = "SHA1";
    else if (algorithmOID.equals("2.16.840.1.101.3.4.2.4"))
      algorithmName = "SHA224";
    else if (algorithmOID.equals("2.16.840.1.101.3.4.2.1"))
      algorithmName = "SHA256";
    else if (algorithmOID.equals("2.16.840.1.101.3.4.2.2"))
      algorithmName = "SHA384";
    else if (algorithmOID.equals("2.16.840.1.101.3.4.2.3"))
      algorithmName = "SHA512";
    else if (algorithmOID.equals("1.2.840.113549.1.1.8"))
      algorithmName = "MGF1";
      
    return algorithmName;
  }

  /**
   * The identifier must be decoded first because its string selects the parameter class. Every
   * branch creates a new, empty object, and an unlisted OID throws after only the identifier has
   * been read.
   */
  protected void decodeContents(DerDecoder derDec) throws ASN1Exception {
    oid.decode(derDec);
    String algorithmOID = oid.toString();
    // Each branch below assigns a new value or throws, so null remains only when the OID is
    // unsupported.
    parameters = null;

    // peekTag reads the next tag without consuming it. For these two OIDs a NULL selects DerNull,
    // while any other tag, such as a SEQUENCE, is read as CurveParams.
    if (algorithmOID.equals("1.2.840.10040.4.1")
        || algorithmOID.equals("1.3.14.3.2.12")) {
      // the parameters may be encoded as a NULL (tag 5)
      if (derDec.peekTag() == 5) {
        parameters = new DerNull();
      } else {
        parameters = new CurveParams();
      }
    } else if (algorithmOID.equals("1.3.132.2.0")
        || algorithmOID.equals("1.2.840.10045.2.1")) {
      // These are the two OIDs that getAlgorithmName reports as ECDSA; their parameters go to the
      // Parameters class from the asn1 package.
      parameters = new Parameters();
    } else if (algorithmOID.equals("1.2.840.113549.1.1.2") ||
        algorithmOID.equals("1.2.840.113549.1.1.1") ||
        algorithmOID.equals("1.2.840.113549.1.1.4") ||
        algorithmOID.equals("1.2.840.113549.1.1.5") ||
        algorithmOID.equals("1.2.840.10040.4.3") ||
        algorithmOID.equals("1.2.840.10045.4.1") ||
        algorithmOID.equals("1.2.840.113549.2.7") ||
        algorithmOID.equals("1.2.840.113549.2.8") ||
        algorithmOID.equals("1.2.840.113549.2.9") ||
        algorithmOID.equals("1.2.840.113549.2.10") ||
        algorithmOID.equals("1.2.840.113549.2.11") ||
        algorithmOID.equals("1.2.840.113549.2.5") ||
        algorithmOID.equals("1.3.14.3.2.26") ||
        algorithmOID.equals("2.16.840.1.101.3.4.2.4") ||
        algorithmOID.equals("2.16.840.1.101.3.4.2.1") ||
        algorithmOID.equals("2.16.840.1.101.3.4.2.2") ||
        algorithmOID.equals("2.16.840.1.101.3.4.2.3")) {
      // no parameters
        parameters = new DerNull();
        
    }
    else if (algorithmOID.equals("1.2.840.113549.1.5.3")) {
    	parameters = new Pbkdf1Params();
    }

    else if (algorithmOID.equals("1.2.840.113549.1.5.13")) {
    	parameters = new PbeParams();
    }

    else if (algorithmOID.equals("1.2.840.113549.1.3.1")) {
    	parameters = new CurveParamsWithCofactor();
    }

    else if (algorithmOID.equals("1.2.840.10046.2.1")) {
    	parameters = new EcDomainParams();
    }

    else if (algorithmOID.equals("1.2.840.113549.1.5.12")) {
    	parameters = new Pbkdf2Params();
    }

	else if (algorithmOID.equals("1.3.14.3.2.7")
			|| algorithmOID.equals("1.2.840.113549.3.7")) {
		// The two OIDs that getAlgorithmName names DES and TDES both take an octet string built
		// with 8, whereas the three AES OIDs below use 16.
		parameters = new DerOctetString(8);
	}

    else if (algorithmOID.equals("1.2.840.113549.3.2")) {
    	parameters = new Rc2Params();
      }

    else if (algorithmOID.equals("1.2.840.113549.3.9")) {
      parameters = new Rc5Params();
    }

    else if (algorithmOID.equals("2.16.840.1.101.3.4.1.2")
    		|| algorithmOID.equals("2.16.840.1.101.3.4.1.22")
    		|| algorithmOID.equals("2.16.840.1.101.3.4.1.42")) {
      parameters = new DerOctetString(16);
    } else {
      // The message ends with the dotted OID, so an unlisted 1.2.3 yields a message ending in
      // Object:1.2.3.
      throw new ASN1Exception("PKIX: Unsupported OID in the AlgorithmIdentifier object:" +
          algorithmOID);
    }
    
    /*
     * Some parameters are optional, so peek ahead to see if there are more
     * encoded parameters in the buffer (-1 means nothing is left)
     */
    if ( parameters instanceof DerNull && derDec.peekTag() ==
      -1) { 
      // nothing to decode
      return;
    }
    // For a DerNull with data still pending, this reads that NULL; for every other class it
    // decodes the full parameter structure, and errors from that class propagate unchanged.
    parameters.decode(derDec);

  }
  
  /**
   * Writes in the order decodeContents reads, so an identifier decoded without parameters is
   * re-encoded together with its DerNull.
   */
  protected void encodeContents(DerEncoder derEnc) throws
    ASN1EncodingException {
    oid.encode(derEnc);
    parameters.encode(derEnc);
  }

}
