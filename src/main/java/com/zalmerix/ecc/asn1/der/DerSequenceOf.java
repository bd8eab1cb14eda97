/*
 * Holds a variable number of elements of one type, given by a prototype object whose class is
 * instantiated once per element during decoding. Decoding keeps creating and decoding elements
 * until the decoder reports its end, and encoding writes the stored elements in order.
 */
package com.zalmerix.ecc.asn1.der;

import java.util.Vector;

/**
  This class represents the ASN.1 SEQUENCE OF.
*/
public abstract class DerSequenceOf extends DerSequence {



    DerObject prototype;
    Vector elements;



    public DerSequenceOf(DerObject object)  {
        prototype = object;
        elements = new Vector();
    }



    public int size()  {
        return elements.size();
    }



    /**
     * Stores only objects whose tag equals the prototype's tag; any other object is rejected with
     * false.
     */
    public boolean add(DerObject object)  {
        if (object.tag() == prototype.tag())  {
            elements.addElement(object);
            return true;
        }

        return false;
    }



    public DerObject get(int i)  {
        if (i >= 0 && i < elements.size())
            return (DerObject)elements.elementAt(i);

        return null;
    }



    protected void decodeContents(DerDecoder decoder) throws ASN1Exception  {
        // Replaces the existing elements, so decoding twice does not append to an earlier result.
        elements = new Vector();

        try  {
            DerObject temp;

            while (!decoder.atEnd())  {
                // The prototype's class needs an accessible no-argument constructor; if it cannot
                // be instantiated, the error becomes an ASN1Exception.
                temp = (DerObject)prototype.getClass().newInstance();
                temp.decode(decoder);
                elements.addElement(temp);
            }
        }
        catch(InstantiationException e)  {
            throw new ASN1Exception(e.getMessage());
        }
        catch(IllegalAccessException e)  {
            throw new ASN1Exception(e.getMessage());
        }
    }



    protected void encodeContents(DerEncoder encoder) throws ASN1EncodingException  {
        for (int i = 0; i < elements.size(); i++)  {
            DerObject temp = (DerObject)elements.elementAt(i);
            temp.encode(encoder);
        }
    }
}
