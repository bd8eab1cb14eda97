/*
 * Reads DER-encoded ASN.1 from a byte stream into the model objects: each object's decode calls
 * the matching read method here, which parses tag and length through checkTag, readTag and
 * readLength and then reads the body with readFully. A definite-length constructed object is
 * decoded through a nested DerInputStream over a LengthLimitedInputStream, so its children cannot
 * read past its body, and any leftover bytes are an error. peekTag needs one byte of pushback,
 * which is why the constructor requires mark support or wraps the stream. When recording is set,
 * every byte readFully reads is also copied into recorded.
 */
package com.zalmerix.ecc.asn1.der;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
  Decodes ASN.1 using DER rules from an input stream.
*/
public class DerInputStream implements DerDecoder {



    InputStream input = null;
    boolean recording = false;
    ByteArrayOutputStream recorded = null;



    public DerInputStream(byte[] code) {
        this(new ByteArrayInputStream(code));
    }



    /**
      Creates a decoder reading from the given stream.
      @param input Encoded data.
    */
    public DerInputStream(InputStream input)  {
        // A stream without mark support is wrapped so peekTag can unread its byte; the
        // ByteArrayInputStream from the other constructor supports mark and is used as is.
        this.input = input.markSupported() ? input : new PushbackInputStream(input);
    }



    /**
      Reads the BIT STRING.
      @param bitstring BIT STRING.
      @throws ASN1Exception
    */
    public void readBitString(DerBitString bitstring) throws ASN1Exception  {
        // BIT STRING is parsed here rather than through readPrimitive because its first body octet
        // is the unused-bits count, not data.
        Header header = new Header((byte)0, 0, true);

        checkTag(bitstring, header);

        if (!header.primitive)
            throw new ASN1Exception("ASN.1: Constructed BitString is not supported");

        if (header.length < 0)
            throw new ASN1Exception("Indefinite length encoding for ASN.1 primitive type");

        if (header.length == 0)
            throw new ASN1Exception("ASN.1: BitString is missing the unused bits octet");

        // For a body length of 3, this reads the pad-bit octet, the length drops to 2, and two
        // content bytes follow; a BIT STRING always needs at least that one octet.
        byte bits = readByte();

        header.length--;

        byte[] c = new byte[header.length];

        readFully(c, 0, header.length);

        bitstring.setContents(c);
        bitstring.setPadBits(bits);
    }



    /**
      Reads the INTEGER.
      @param integer INTEGER.
      @throws ASN1Exception
    */
    public void readInteger(DerInteger integer) throws ASN1Exception  {
        readPrimitive(integer);
    }



    /**
      Reads the NULL.
      @param n NULL.
      @throws ASN1Exception
    */
    public void readNull(DerNull n) throws ASN1Exception  {
        readPrimitive(n);
    }



    /**
      Reads the OCTET STRING.
      @param octetstring OCTET STRING.
      @throws ASN1Exception
    */
    public void readOctetString(DerOctetString octetstring) throws ASN1Exception  {
        // Unlike readPrimitive, this stores a zero-length array for an empty body, so getContents
        // is non-null after decoding.
        Header header = new Header((byte)0, 0, true);

        checkTag(octetstring, header);

        if (!header.primitive)
            throw new ASN1Exception("ASN.1: Constructed OctetString is not supported");

        if (header.length < 0)
            throw new ASN1Exception("Indefinite length encoding for ASN.1 primitive type");

        byte[] buffer = new byte[header.length];

        readFully(buffer, 0, header.length);

        octetstring.setContents(buffer);
    }



    /**
      Reads the OBJECT IDENTIFIER.
      @param oid OBJECT IDENTIFIER.
      @throws ASN1Exception
    */
    public void readObjectIdentifier(DerObjectIdentifier oid) throws ASN1Exception  {
        readPrimitive(oid);
    }



    /**
      Reads the SEQUENCE.
      @param sequence SEQUENCE.
      @throws ASN1Exception
    */
    public void readSequence(DerSequence sequence) throws ASN1Exception  {
        readConstructed(sequence);
    }



    /**
      Returns the next token's tag.
      @return Next token's tag.
    */
    public int peekTag()  {
        // Peeks without consuming and returns the tag with the constructed bit cleared, so a
        // SEQUENCE header 0x30 reports 0x10, which equals BER_TAG_SEQUENCE; returns -1 when
        // nothing is available or the read fails.
        try {
            if (input.available() > 0)  {
                byte myByte;

                // LengthLimitedInputStream reports mark support, so nested decoders take this
                // branch and rely on its one-byte reset.
                if (input.markSupported())  {
                    input.mark(1);
                    myByte = readByte();
                    input.reset();
                }
                else  {
                    myByte = readByte();
                    ((PushbackInputStream)input).unread(myByte);
                }

                return (byte)(myByte & ~DerObject.BER_TAG_CONSTRUCT_BIT);
            }
        }
        catch(IOException e)  { }
        catch(ASN1Exception e)  { }

        return -1;
    }



    /**
      Returns the current size of the stream.
      @return The current size of the stream.
    */
    public int available()  {
        try {
            return input.available();
        }
        catch(IOException e)  { }

        return 0;
    }



    /**
      Determines whether or not this stream is at its end.
      @return True if the stream is at the end, false if not.
    */
    public boolean atEnd()  {
        // A failed available call counts as end of data, so loops that read until atEnd stop.
        try {
            return input.available() == 0;
        }
        catch(IOException e)  { }

        return true;
    }


/**
  The following methods deal with reading ASN.1 tag and length fields.
*/

    class Header {

        /**
         * Mutable holder filled in by readTag and readLength; tagByte never carries the
         * constructed bit, and a length of -1 means indefinite length.
         */
        public Header(byte tagByte, int length, boolean primitive)  {
            this.tagByte = tagByte;
            this.length = length;
            this.primitive = primitive;
        }

        byte tagByte;
        int length;
        boolean primitive;
    }



    /**
     * For an explicitly tagged object, the outer tag is checked against explicitTag and then the
     * inner header is read into the same Header, so the caller sees the inner tag and length and
     * the outer length is replaced. Because readTag clears bit 0x20, explicitTag must be given
     * without it: 0x80 matches the header byte 0xA0.
     */
    private void checkTag(DerObject object, Header header) throws ASN1Exception  {
        readTag(header);
        readLength(header);

        if (object.explicitlyTagged())  {
            if (header.tagByte != (byte)object.explicitTag)
                throw new ASN1Exception("ASN.1: Unexpected explicit tag");

            readTag(header);
            readLength(header);
        }

        if (header.tagByte != object.tag())
            throw new ASN1Exception("ASN.1: Unexpected ASN.1 tag");
    }



    /**
     * In the low-tag-number form the byte itself is the tag. When the low five bits are all ones,
     * the class bits are kept, one more byte is read whose top three bits must be zero, and its
     * low five bits are ORed in. For example, 9F 05 gives 0x80 | 0x05 = 0x85.
     */
    private void readTag(Header header) throws ASN1Exception  {
        byte b = readByte();

        if ((b & DerObject.BER_TAG_MASK) != DerObject.BER_MULTIBYTE_TAG)  {
            header.tagByte = (byte)(b & ~DerObject.BER_TAG_CONSTRUCT_BIT);
            header.primitive = (b & DerObject.BER_TAG_CONSTRUCT_BIT) != DerObject.BER_TAG_CONSTRUCT_BIT;
        }
        else  {
            header.tagByte = (byte)(b & ~0x3F);

            header.primitive = (b & DerObject.BER_TAG_CONSTRUCT_BIT) != DerObject.BER_TAG_CONSTRUCT_BIT;
            b = readByte();

            if ((b & 0xE0) != 0)
                throw new ASN1Exception("ASN.1: Tag longer than 5 bits are not supported");

            header.tagByte |= (byte)(b & ~0xE0);
        }
    }



    /**
     * In the short form, a byte below 0x80 is the length itself. In the long form, the low seven
     * bits count the following length bytes (at most 4), which are read big-endian: 82 01 00 gives
     * 256.
     */
    private void readLength(Header header) throws ASN1Exception  {
        byte b = readByte();
        byte n;

        if ((b & 0x80) != 0)  {
            n = (byte)(b & 0x7F);

            if (n > 4)
                throw new ASN1Exception("ASN.1: Length longer than 32 bits are not supported");

            header.length = 0;

            if (n > 0)  {
                byte el[] = new byte[4];

                readFully(el, 0, n);

                for (int i = 0; i < n; i++)  {
                    header.length = header.length << 8;
                    header.length |= (int)el[i] & 0xff;
                }
            }

            // A long form whose value is zero, including a bare 0x80, becomes -1, which callers
            // treat as indefinite length.
            if (header.length == 0)
                header.length = -1;
        }
        else
            header.length = b;

        // Checked against the shared limit in DerObject, which defaults to 65535 and applies to
        // every header, including those of nested objects.
        if (header.length > DerObject.getMaxObjectLength())
            throw new ASN1Exception("ASN.1 object is too long. Allow max                            length is " + DerObject.getMaxObjectLength());
    }



/**
  The following methods are for reading primitive, constructed, and tagged objects.
*/


    private void readPrimitive(DerPrimitive primitive) throws ASN1Exception  {
        // A zero-length body skips setContents, so the object keeps its prior contents; a fresh
        // DerInteger therefore stays null and reports ZERO.
        Header header = new Header((byte)0, 0, true);

        checkTag(primitive, header);

        if (!header.primitive)
            throw new ASN1Exception("ASN.1: Constructed primitive types are not supported");

        if (header.length < 0)
            throw new ASN1Exception("Indefinite length encoding for ASN.1 primitive type.");

        if (header.length > 0)  {
            byte[] c1 = new byte[header.length];

            readFully(c1, 0, header.length);

            primitive.setContents(c1);
        }
    }



    private void readConstructed(DerConstructed constructed) throws ASN1Exception  {
        // With an indefinite length, the children are decoded straight from this stream and two
        // zero octets must follow them. With a definite length, the children read only from a
        // stream bounded to the body.
        Header header = new Header((byte)0, 0, false);

        checkTag(constructed, header);

        if (header.tagByte != constructed.tag())
            throw new ASN1Exception("Unexpected ASN.1 tag");

        if (header.primitive)
            throw new ASN1Exception("ASN.1 structured object cannot have primitive encoding");

        if (header.length < 0)  {
            constructed.decodeContents(this);

            byte[] end = new byte[2];
            readFully(end, 0, 2);

            if (end[0] != (byte)0x00 || end[1] != (byte)0x00)
                throw new ASN1Exception("ASN.1: Indefinite-length encoded object does not contain the ending \"0 0");
        }
        else  {
            // The bounded stream pulls bytes from this decoder through readByte and readFully, so
            // whatever the children consume is consumed here too, and its available reports the
            // unread remainder of the body.
            LengthLimitedInputStream llis = new LengthLimitedInputStream(this, header.length);

            constructed.decodeContents(new DerInputStream(llis));

            if (llis.available() > 0)  {
                throw new ASN1Exception("ASN.1: Extra unparsed input while decoding a definite-length encoded object");
            }
        }
    }



/**
  Read a byte and throw an exception for end of stream.
*/

    byte readByte() throws ASN1Exception  {
        byte buffer[] = new byte[1];

        readFully(buffer, 0, 1);

        return buffer[0];
    }



    /**
     * Loops because InputStream.read may return fewer bytes than asked for, and stops on -1. The
     * bytes actually read are recorded before the short-read check, so a truncated read is still
     * recorded.
     */
    void readFully(byte[] buffer, int offset, int len) throws ASN1Exception  {
    try {
        int bytesRead = 0;

        while (bytesRead < len)  {
            int n = input.read(buffer, offset + bytesRead, len - bytesRead);

            if (n < 0)
                break;

            bytesRead += n;
        }

        if (recording)  {
            recorded.write(buffer, offset, bytesRead);
        }

        if (bytesRead != len)
            throw new ASN1Exception("ASN.1: Unexpected end of stream");
        }
        catch (IOException ez)
        {
            throw new ASN1Exception(ez.getMessage());
        }
    }



    /**
     * Unlike checkTag, this consumes only the explicit outer header and leaves everything else to
     * decodeContents; without an explicit tag it reads nothing itself.
     */
    public void readTagged(DerTagged tagged) throws ASN1Exception
    {
        if (tagged.explicitlyTagged())
        {
            byte tbyte = (byte)tagged.explicitTag;

            Header header = new Header((byte)0, 0, false);

            readTag(header);
            readLength(header);

            if (header.tagByte != tbyte)
                throw new ASN1Exception("Unexpected explicit tag");

            tagged.decodeContents(this);
        }
        else
            tagged.decodeContents(this);
    }
}
