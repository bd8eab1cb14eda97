/*
 * Growable byte buffer that collects DerOutputStream's output, with no behaviour beyond
 * ByteArrayOutputStream.
 */
package com.zalmerix.ecc.asn1.der;

import java.io.ByteArrayOutputStream;

class EncoderBuffer extends ByteArrayOutputStream  {



    public EncoderBuffer()  {

    }
}
