package com.zalmerix.ecc.rsa;

import java.io.Serializable;

public final class OAEPEnc extends OAEP implements outputSizeSelectable,
    Serializable
{
    private static final long serialVersionUID = -3035739883773969082L;

    
    public OAEPEnc()
    {
        super("EME-OAEP-Encode");
    }


    /**
    * Returns the size of the output buffer required for a <code>transform</code> 
    * operation with the specified input. 
    * 
    * @param inLen size of the input buffer.
    * @param last true if this is the last call, false otherwise.
    * @return the required output buffer size.
    * @exception IllegalStateException if the transform is not in
    * an operating mode.
    */
    public int outputSize( int inLen, boolean last )
    {
        if(mode!=GENKEY)
        {
            throw new IllegalStateException("wrong mode.");
        }
        return inLen + 2*labelHash.length + 1;
    }

    /**
     * Transforms the specified input with the transform operation selected.
     * 
     * @param in input data buffer.
     * @param inOfs offset within in[] at which input starts.
     * @param inLen input length.
     * @param out output data buffer.
     * @param outOfs offset wihtin out[] at which output starts. 
     * @param last true if this is the last call, false otherwise.
     * @return number of bytes written to out.
     * @exception IllegalArgumentException if input data is too long.
     */
    public int transform( byte[] in, int inOfs, int inLen, 
        byte[] out, int outOfs, boolean last ) 
        throws IllegalArgumentException, IllegalStateException
    {
    
        if( mode != GENKEY )
        {
            throw new IllegalStateException("wrong mode");
        }

        int maxLen = out.length-outOfs;
        if( !last )
        {
            throw new IllegalArgumentException("need all msg.");
        }

        if( inLen > maxLen-2*labelHash.length-1 )
        {
            throw new IllegalArgumentException("msg too long.");
        }

        /*
        f.	Generate a padding string PS consisting of k - mLen - 2hLen - 1 
        zero octets. The length of PS may be zero. g.	Concatenate lHash, PS, 
        a single octet with hexadecimal value 0x01, and the message M to form a 
        data block DB of length k - hLen - 1 octets as DB = lHash || PS || 
        01 || M.
        */
        byte[] PS = new byte[maxLen - inLen - 2*labelHash.length - 1];
        byte[] DB = new byte[labelHash.length+PS.length+inLen+1];
        int i = 0;
        System.arraycopy( labelHash, 0, DB, 0, labelHash.length );
        i += labelHash.length;
        if( PS.length>0 )
        {
            System.arraycopy( PS, 0, DB, i, PS.length );
        }
        i += PS.length;
        DB[ i++ ] = 1;
        System.arraycopy( in, inOfs, DB, i, inLen );

        //h.	Generate a random string seed of length hLen
        byte[] seed = new byte[labelHash.length];
        random.nextBytes( seed );
        //i.	Let dbMask = mgf( seed, k - hLen - 1 ).
        byte[] dbMask = maskGeneration( DB, seed, maxLen - labelHash.length );
        //j.	Let maskedDB = DB xor dbMask.
        byte[] maskedDB = dbMask;
        // k.	Let seedMask = mgf( maskedDB, hLen ).
        byte[] seedMask = maskGeneration( seed, maskedDB, labelHash.length );
        // l.	Let maskedSeed = seed xor seedMask.
        byte[] maskedSeed = seedMask;
        // m.	Let EM = maskedSeed || maskedDB. 
        System.arraycopy( maskedSeed, 0, out, outOfs, maskedSeed.length );
        System.arraycopy( maskedDB, 0, out, outOfs+maskedSeed.length, maskedDB.length );
        return maxLen;
    }
    
    public int maxIn( int inputSize )
    {
        int maxIn = inputSize - 2*labelHash.length - 1;
        if( maxIn<0 ) maxIn = 0;
        return maxIn;
    }

}
