package com.zalmerix.ecc.asn1.der;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
  This class represents the ASN.1 object identifier.
*/
public class DerObjectIdentifier extends DerPrimitive {



    String oid = null;



    /*
      Creates an empty OBJECT IDENTIFIER.
    */
    public DerObjectIdentifier()  {
    }



    /**
      Creates an OBJECT IDENTIFIER.
    */
    public DerObjectIdentifier(String oid) {
        if (encodeOid(oid) != null)
            this.oid = oid;
    }



    public byte typeTag()  {
        return BER_TAG_OBJECT_IDENTIFIER;
    }



    /**
      Returns the contents of the object identifier.
    */
    public String toString()  {
        return oid;
    }



    public void decode(DerDecoder decoder) throws ASN1Exception {
        decoder.readObjectIdentifier(this);
    }



    public void encode(DerEncoder encoder) throws ASN1EncodingException {
        encoder.writeObjectIdentifier(this);
    }



    public byte[] getContents()  {
        return encodeOid(oid);
    }



    /**
      Takes an object identifier in dotted notation and encodes it into a byte array.
      @param oid The object identifier to be encoded.
      @return The object identifier in encoded form.
    */
    public static byte[] encodeOid(String oid)  {
        int pos = 0;
        int i = 0;
        int c = 0;

        while ((pos = oid.indexOf('.', i)) != -1)  {
            c++;
            i = pos + 1;
        }

        if (c < 2)
            return null;	

        c++;
        int[] vals = new int[c];
        i = 0;
        int ii = 0;
        String buf = null;

        while ((pos = oid.indexOf('.', i)) != -1)  {
            buf = oid.substring(i, pos);
            vals[ii++] = Integer.valueOf(buf).intValue();
            i = pos + 1;
        }

        vals[ii] = Integer.valueOf(oid.substring(i)).intValue();

        if (vals[0] < 0 || vals[0] > 2)
            return null;

        if (vals[1] < 0 || vals[1] >= 40)
            return null;

        // copy onto a ByteArrayOutputStream:
        ByteArrayOutputStream my_baos = new ByteArrayOutputStream();

        int first = vals[0] * 40 + vals[1];

        my_baos.write((byte)first);

        for (int j = 2; j < c; j++)  {
            if (!writeBase128(vals[j], my_baos))
                return null;
        }

        return my_baos.toByteArray();
    }



    /**
      Takes an encoded object identifier and turns it into the dotted notation.
      @return The object identifier in dotted notation.
    */
    public static String decodeOid(byte[] encoded)  {
        int val = encoded[0];

        if (val < 0)  {
            val = 0x7F & val | 0x80;
        }

        String buf = null;
        int first;

        if (val < 40)
            first = 0;
        else if (val < 80)
            first = 1;
        else
            first = 2;

        buf = String.valueOf(first);
        buf = buf + "." + String.valueOf(val - first * 40);

        int temp = 0;

        for (int i = 1; i < encoded.length; i++)  {
            if ((encoded[i] & 0x80) == 0)  {
                int value = temp + (int)encoded[i];
                buf = buf + "." + String.valueOf(value);
                temp = 0;
            }
            else
                temp = ((temp + (encoded[i] & 0x7f))) << 7;
        }

        if (encoded.length > 1 && (encoded[encoded.length - 1] & 0x80) != 0)
            return null;

        if (temp != 0)
            return null;

        return buf;
    }



    void setContents(byte[] contents)  {
        oid = decodeOid(contents);
    }



    private static boolean writeBase128(int value, OutputStream o)  {
        int i, j = 1;
        // an int needs up to five 7-bit groups
        byte[] num = new byte[5];

        for (i = 0; i < 5; i++)  {
            num[i] = (byte)(value & 0x7f);
            value = value >>> 7;

            if (value == 0)
                break;
        }

        try {
            while (i > 0)
                o.write((byte)(num[i--] | 0x80));

            o.write(num[0]);
        }
        catch(IOException e1)  {
            return false;
        }

        return true;
    }



    public boolean equals(Object obj)  {
        if (obj instanceof DerObjectIdentifier)  {
            DerObjectIdentifier value = (DerObjectIdentifier)obj;

            return oid == null ? value.oid == null : oid.equals(value.oid);
        }

        return false;
    }



    public int hashCode()  {
        return oid == null ? 0 : oid.hashCode();
    }
}
