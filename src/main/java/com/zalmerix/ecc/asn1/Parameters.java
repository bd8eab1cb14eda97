/*
 * Represents the three-way Parameters CHOICE, where one of the three fields carries the value.
 * Each value constructor sets one field, and decodeContents picks one by peeking the next
 * universal tag. typeTag and encodeContents defer to whichever field is set, checking in the order
 * namedCurve, curveOid, nullValue.
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerDecoder;
import com.zalmerix.ecc.asn1.der.DerEncoder;
import com.zalmerix.ecc.asn1.der.DerNull;
import com.zalmerix.ecc.asn1.der.DerObjectIdentifier;
import com.zalmerix.ecc.asn1.der.DerTagged;

/**
 *
 *<pre>
 *
 * Parameters::=CHOICE 
 * {
 *   ecParameters ECParameters,
 *   namedCurve OBJECT IDENTIFIER,  
 *   implicitCurve NULL
 * }
 * 
 *</pre>
 *
 */

public class Parameters extends DerTagged {
	
	DomainParameters namedCurve;
	DerObjectIdentifier curveOid;
	DerNull nullValue;

	public Parameters(){
	}
  
	/**
	 * Returns the tag of the alternative that is set, or 0 when none is set.
	 */
	public byte typeTag() {
		if(namedCurve != null){
			return namedCurve.typeTag();
		}
		else if(curveOid != null){
			return curveOid.typeTag();
		}
		else if(nullValue != null){
			return nullValue.typeTag();
		}
		else{
			return 0x0;
		}
	}
  
  public Parameters(DomainParameters namedCurve)
  {
	  this.namedCurve = namedCurve;
  }

  public Parameters(String curveOid)
  {
	  this.curveOid = new DerObjectIdentifier(curveOid);
  }

  public DomainParameters getNamedCurve() { return namedCurve; }
  public DerObjectIdentifier getCurveOid() { return curveOid; }
  
  public Parameters(DerNull nullValue)
  {
	  this.nullValue = nullValue;
  }
  
/**
 * A value with no alternative set can't be encoded, so it throws.
 */
protected void encodeContents(DerEncoder dos)
    throws ASN1EncodingException {
	if(namedCurve != null){ namedCurve.encode(dos); }
	else if(curveOid != null){ curveOid.encode(dos); }
	else if(nullValue != null){ nullValue.encode(dos); }
	else { throw new ASN1EncodingException(" Encoding failed ");
	}
	
  }

  /**
   * Universal tags 16, 6 and 5 are SEQUENCE, OBJECT IDENTIFIER and NULL; any other next tag throws
   * ASN1Exception.
   */
  protected void decodeContents(DerDecoder dis) throws ASN1Exception {

	// SEQUENCE
	if(dis.peekTag() == 16){
		namedCurve = new DomainParameters();
		namedCurve.decode(dis);
	// OBJECT IDENTIFIER
	} else if(dis.peekTag() == 6){

		curveOid = new DerObjectIdentifier();
		curveOid.decode(dis);
	// NULL
	} else if(dis.peekTag() == 5){
		nullValue = new DerNull();
		nullValue.decode(dis);
	}
	else {
		throw new ASN1Exception("Decoding failed");
	}
  }

}
