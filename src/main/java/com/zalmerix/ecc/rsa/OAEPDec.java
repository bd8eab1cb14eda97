package com.zalmerix.ecc.rsa;

import java.io.Serializable;

public final class OAEPDec extends OAEP implements Serializable
{
    private static final long serialVersionUID = 6764803123313248293L;

    public OAEPDec()
    {
        super("EME-OAEP-Decode");
    }

    /**
     * Returns the size of the output buffer required for 
     * a <code>transform</code> operation with the specified
     * input. 
     * 
     * @param     inLen size of the input buffer.
     * @param last true if this is the last call, false otherwise.
     * @return the required output buffer size.
     * @exception IllegalStateException if the transform is not in
     * an operating mode.
     */
    public int outputSize( int inLen, boolean last )
    {
        if( mode!=GENKEY )
        {
            throw new IllegalStateException("wrong mode.");
        }
        inLen = inLen-2*labelHash.length-1;
        if( inLen<0 ) 
        {
            inLen = 0;
        }
        return inLen;
    }
    
    /**
     * Transforms the specified input with the transform operation selected.
     * 
     * @param     in input data buffer.
     * @param    inOfs offset within in[] at which input starts.
     * @param     inLen input length.
     * @param     out output data buffer.
     * @param     outOfs offset wihtin out[] at which output starts. 
     * @param     last true if this is the last call, false otherwise.
     * @return    number of bytes written to out.
     * @exception IllegalArgumentException if input data is formatted wrong.
     */
    public int transform( byte[] in, int inOfs, int inLen, 
                          byte[] out, int outOfs, boolean last ) 
        throws IllegalArgumentException, IllegalStateException
    {
        if( mode != GENKEY )
        {
            throw new IllegalStateException("wrong mode");
        }
        if( inLen<(2*labelHash.length+1) ||  !last )
        {
            throw new IllegalArgumentException("decoding error");
        }
        /*
        c.	Let maskedSeed consist of the leftmost hLen octets of EM.
        d.	Let maskedDB consist of the remaining octets of EM.
        */
        byte[] maskedSeed = new byte[labelHash.length];
        byte[] maskedDb   = new byte[inLen-labelHash.length];
        System.arraycopy( in, inOfs, maskedSeed, 0, maskedSeed.length );
        System.arraycopy( in, inOfs+labelHash.length, maskedDb, 0, maskedDb.length );
        /*
        e.	Let seedMask = mgf(maskGen,maskedDB,hLen). 
        f.	Let seed = maskedSeed xor seedMask.
        */
        byte[] seed = maskGeneration( 
            maskedSeed, maskedDb, maskedSeed.length );
        /*
        g.	Let dbMask = mgf(maskDB,seed,k - hLen - 1). 
        h.	Let DB = maskedDB xor dbMask.
        */
        byte[] DB = maskGeneration( 
            maskedDb, seed, maskedDb.length );
        /*
        i.	Split DB into an octet string lHash' consisting of the 
        first hLen octets of DB, an octet string PS consisting 
        of any leading null octets (possibly none), and a 
        message M as follows:
        DB = lHash' || PS || 01 || M
        lHash' must equal the hash of the label.
        */
        int bad = 0;
        for( int j=0; j<labelHash.length; j++ )
        {
            bad |= ( DB[ j ] ^ labelHash[ j ] );
        }

        int found = 0;
        int index = 0;
        for( int j=labelHash.length; j<DB.length; j++ )
        {
            int b = DB[ j ] & 0xff;
            int isZero = ( b - 1 ) >>> 31;
            int isOne = ( ( b ^ 1 ) - 1 ) >>> 31;
            int first = isOne & ( found ^ 1 );
            index |= -first & j;
            bad |= ( found ^ 1 ) & ( isZero ^ 1 ) & ( isOne ^ 1 );
            found |= isOne;
        }
        //If there is no 01 octet to separate PS from M, then output ``error'' 
        //and stop. 
        bad |= found ^ 1;
        if( bad != 0 )
        {
            throw new IllegalArgumentException("decoding error");
        }
        int i = index + 1;
        System.arraycopy( DB, i, out, outOfs, DB.length-i );
        return DB.length-i;
    }
}
