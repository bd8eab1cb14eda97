/*
 * Adapts a named CryptoTransform to MessageDigestSpi. Each reset first calls initParameters, a
 * hook that subclasses override to fill parameters (null by default), and then re-initialises the
 * transform in mode 5 with those parameters. Updates feed the transform with the final flag false.
 * Both digest methods finish with the flag true and then reset, so the object is ready for a new
 * message at once.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.DigestException;
import java.security.MessageDigestSpi;

abstract class MD extends MessageDigestSpi
    implements Cloneable
{

    protected MD(String s)
    {
        transform = (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, s);
        // The constructor's reset calls initParameters before any subclass field initialisers have
        // run, so overrides must not rely on the subclass's own instance fields.
        engineReset();
    }

    protected final byte[] engineDigest()
    {
        byte abyte0[] = transform.transform(null, 0, 0, true);
        engineReset();
        return abyte0;
    }

    protected final int engineDigest(byte abyte0[], int i, int j)
        throws DigestException
    {
        // The output space must hold the whole digest; the length comes from outputSize(0, true),
        // and shorter room is refused.
        if(j < engineGetDigestLength())
        {
            throw new DigestException("no partial digest.");
        } else
        {
            // Writes the digest at offset i and returns the byte count the transform reports.
            int k = transform.transform(null, 0, 0, abyte0, i, true);
            engineReset();
            return k;
        }
    }

    protected final int engineGetDigestLength()
    {
        return transform.outputSize(0, true);
    }

    protected void initParameters()
    {
        parameters = null;
    }

    protected final void engineReset()
    {
        // Parameters are rebuilt on every reset, so each message starts from fresh
        // subclass-supplied values.
        initParameters();
        transform.init(CryptoTransform.GENKEY, parameters, null);
    }

    protected final void engineUpdate(byte byte0)
    {
        // A single byte is wrapped in a one-element array for the transform call.
        byte abyte0[] = new byte[1];
        abyte0[0] = byte0;
        transform.transform(abyte0, 0, 1, false);
    }

    protected final void engineUpdate(byte abyte0[], int i, int j)
    {
        transform.transform(abyte0, i, j, false);
    }

    /**
     * The copy gets its own copy of the transform; a transform that cannot be copied makes the
     * digest uncloneable.
     */
    public Object clone()
        throws CloneNotSupportedException
    {
        MD md = (MD)super.clone();
        md.transform = (CryptoTransform)transform.clone();
        return md;
    }

    private CryptoTransform transform;
    protected Object parameters[];
}
