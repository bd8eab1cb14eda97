package com.zalmerix.ecc.asn1.der;

import java.io.IOException;

/**
  Encodes ASN.1 in DER.
*/
public class DerOutputStream implements DerEncoder  {



    private EncoderBuffer buffer = new EncoderBuffer();



    /**
      Creates a new ASN.1 encoder.
    */
    public DerOutputStream()  {

    }



    /**
      Writes a BIT STRING.
      @param bitstring BIT STRING to write.
      @exception ASN1EncodingException
    */
    public void writeBitString(DerBitString bitstring) throws ASN1EncodingException  {
        writeExplicitTag(bitstring);

        byte[] c = bitstring.getContents();

        if (c != null)  {
            writeHeader(bitstring.tag(), (int)c.length + 1, true);
            writeByte((byte)bitstring.getPadBits());
            writeBytes(c);
        }
        else
            writeHeader(bitstring.tag(), 0, true);
    }



    /**
      Writes an tagged object.
      @param tagged An taged object to write.
      @exception ASN1EncodingException
    */
    public void writeTagged(DerTagged tagged) throws ASN1EncodingException  {
        writeExplicitTag(tagged);
        tagged.encodeContents(this);
    }



    private void writeExplicitTag(DerObject object) throws ASN1EncodingException  {
        if (object.explicitlyTagged())  {
            int etag = (int)object.explicitTag;

            // writing the explicit tag and length
            writeTag((byte)etag, false);

            // and now making it become implicit
            object.setExplicitTag(0xffff);

            DerLengthCounter l = new DerLengthCounter();
            object.encode(l);

            writeLength(l.getCount());
            object.setExplicitTag(etag);
        }
    }



    /**
      Writes an INTEGER.
      @param integer INTEGER to write.
      @exception ASN1EncodingException
    */
    public void writeInteger(DerInteger integer) throws ASN1EncodingException  {
        writeExplicitTag(integer);
        writePrimitive(integer);
    }



    /**
      Writes a NULL.
      @param n NULL to write.
      @exception ASN1EncodingException
    */
    public void writeNull(DerNull n) throws ASN1EncodingException  {
        writeExplicitTag(n);
        writePrimitive(n);
    }



    /**
      Writes an OCTED STRING.
      @param octetstring OCTET STRING to write.
      @exception ASN1EncodingException
    */
    public void writeOctetString(DerOctetString octetstring) throws ASN1EncodingException  {
        writeExplicitTag(octetstring);
        writePrimitive(octetstring);
    }



    /**
      Writes an OBJECT IDENTIFIER.
      @param oid OBJECT IDENTIFIER to write.
      @exception ASN1EncodingException
    */
    public void writeObjectIdentifier(DerObjectIdentifier oid) throws ASN1EncodingException  {
        writeExplicitTag(oid);
        writePrimitive(oid);
    }



    /**
      Writes a SEQUENCE.
      @param sequence SEQUENCE to write.
      @exception ASN1EncodingException
    */
    public void writeSequence(DerSequence sequence) throws ASN1EncodingException  {
        writeExplicitTag(sequence);

        DerLengthCounter l = new DerLengthCounter();
        sequence.encodeContents(l);

        writeHeader(sequence.tag(), l.getCount(), false);
        sequence.encodeContents(this);
    }



    private void writeTag(byte tag, boolean primitive) throws ASN1EncodingException  {
        if (primitive)
            writeByte((byte)(tag & ~DerObject.BER_TAG_CONSTRUCT_BIT));
        else
            writeByte((byte)(tag | DerObject.BER_TAG_CONSTRUCT_BIT));
    }



    private void writeHeader(byte tag, int length, boolean primitive) throws ASN1EncodingException  {
        writeTag(tag, primitive);
        writeLength(length);
    }



    private void writeLength(int length) throws ASN1EncodingException  {
        if (length < 0x80)
            writeByte((byte)length);
        else  {
            int numbytes = length < 0x100 ? 1 : (length < 0x10000 ? 2 :
                            (length < 0x1000000 ? 3 : 4));

            writeByte((byte)(0x80 | numbytes));

            switch(numbytes)  {
                case 4: writeByte((byte)(length >> 24));
                case 3: writeByte((byte)(length >> 16));
                case 2: writeByte((byte)(length >> 8));
                case 1: writeByte((byte)length);
            }
        }
    }



    private void writePrimitive(DerPrimitive primitive) throws ASN1EncodingException  {
        byte[] c = primitive.getContents();

        if (c != null)  {
            writeHeader(primitive.tag(), c.length, true);
            writeBytes(c);
        }
        else
            writeHeader(primitive.tag(), 0, true);
    }



    /**
      Returns all of the output as a byte array.
      @return The byte array of output.
    */
    public byte[] toByteArray()  {
        return buffer.toByteArray();
    }



    protected void writeByte(byte value)  {
        buffer.write(value);
    }



    protected void writeBytes(byte[] bytes) throws ASN1EncodingException  {
        try {
            buffer.write(bytes);
        }
        catch(IOException e1)  {
            throw new ASN1EncodingException("ASN.1: Could not write to internal stream");
        }
    }
}
