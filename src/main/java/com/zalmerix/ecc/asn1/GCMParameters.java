/*
 * Holds GCM cipher parameters as a DER SEQUENCE of IV octets, optional additional-data octets and
 * an INTEGER tag length. The checking constructor builds a value to encode, and the no-argument
 * constructor leaves the fields for decodeContents to fill. zeroize replaces every field with an
 * empty or zero object and sets a flag. finalize checks that flag and calls zeroize only if it has
 * not already run.
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1.der.ASN1EncodingException;
import com.zalmerix.ecc.asn1.der.ASN1Exception;
import com.zalmerix.ecc.asn1.der.DerDecoder;
import com.zalmerix.ecc.asn1.der.DerEncoder;
import com.zalmerix.ecc.asn1.der.DerInteger;
import com.zalmerix.ecc.asn1.der.DerOctetString;
import com.zalmerix.ecc.asn1.der.DerSequence;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.util.Conversion;

/*
 -- GCM Parameter Format
 ::= SEQUENCE {
 Iv Initial Counter Block; -- OCTECT STRING
 AdditionalData; -- OCTET STRING, optional
 TagingBlockSize; -- INTEGER
 
 }
 */

public class GCMParameters extends DerSequence implements Zeroizeable{ 

	private DerOctetString iv = null;
	private DerOctetString additionalData = null;
	private DerInteger tagLength; 
	
	private boolean zeroized = false;
	
	public GCMParameters()
	{
		iv = null;
		additionalData = null;
		tagLength = new DerInteger(0);
	}
	  
	public GCMParameters(byte[] iv, byte[] additionalData, int tagLength)
	{
		if(iv == null){
			throw new IllegalArgumentException("GCM Parameter: Missing IV");
		}
		// The tag length is accepted only from 12 to 16 inclusive, so 11 or 17 throw.
		if(tagLength < 12 || tagLength > 16){
			throw new IllegalArgumentException("GCM Parameter: Invalid tag Length");
		}
		this.iv = new DerOctetString(iv);
		  if(additionalData == null){
			  this.additionalData = null;  
		  }else{
			  this.additionalData = new DerOctetString(additionalData);
		  }
		
	  this.tagLength = new DerInteger(tagLength);
	}

	/**
	 * Needs the IV set by the checking constructor or by decoding, because the no-argument
	 * constructor leaves iv null.
	 */
	public byte[] getIv() { return iv.getContents(); }
	public byte[] getAdditionalData() { 
		if(additionalData == null){ return null; }
		else{ return additionalData.getContents(); } 
		
	}
	public int getTagLength() { return tagLength.getValue().intValue(); }
	
	
	protected void encodeContents(DerEncoder dos) throws ASN1EncodingException {
		iv.encode(dos);
		// Additional data is left out when absent. This matches decodeContents, which reads it
		// only when the next tag is an OCTET STRING.
		if(additionalData != null){
			additionalData.encode(dos);
		}
		tagLength.encode(dos);

	}

	  protected void decodeContents(DerDecoder dis) throws ASN1Exception {
		iv = new DerOctetString();
		iv.decode(dis);
		if(!dis.atEnd()){
			// OCTET STRING
			if(dis.peekTag()== 4){
				additionalData = new DerOctetString();
				additionalData.decode(dis);
			}
		}
		tagLength = new DerInteger();
		tagLength.decode(dis);
		}

	public boolean isZeroized() { return zeroized; }
	
	public boolean testZeroizationState() 
	{
		return zeroized;
	}
	
public boolean canReuse() { return false; }

public void zeroize() throws FIPSException {
	iv = new DerOctetString();
	additionalData = new DerOctetString();;
	tagLength = new DerInteger(0);
	// The flag lets isZeroized and finalize tell that zeroize already ran.
	zeroized = true;
}

protected void finalize() throws Throwable {
	super.finalize();
	if (!isZeroized())
		zeroize();
}

public String toString(){
	// Shows the value as the hex form of its DER encoding.
	return Conversion.OS2Hex(this.encode(), 2);
}

}
