package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.scheme.CryptoTransform;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Random;

public final class PKCS1_5Dec extends CryptoTransform implements Serializable
{
    private static final long serialVersionUID = -788874477440584458L;
    
    //fields
    private Boolean type2Padding;
    
    public PKCS1_5Dec()
    {
        super("EME-PKCS1-V1_5-Decode");
    }
    
    /**
    * Resets the transform internal state to the state when it was first 
    * created.
    */
    public void reset()
    {
        super.reset();
    }

    /**
     * Initialises this transform to work in <code>operation</code> mode.
     *
     * @param operation      operating mode, must be 5.
     * @param params        parameters:
     *      Boolean = params[0] <==> true for type 2 padding (default),
     *                               false for type 1 padding
     * @param random        random generator.
     */

    public void init( int operation, Object params[], Random random ) 
        throws IllegalArgumentException
    {
        reset();
        super.init(operation, params, random);
        
        type2Padding = Boolean.TRUE;
        if( params!=null && params.length==1 && params[0]!=null )
        {
            type2Padding = new Boolean( ((Boolean)params[0]).booleanValue() );
        } 

        if ( operation != GENKEY )
        {
            reset();
            throw new IllegalArgumentException("wrong params");
        }
    }


    /**
     * Returns the size of the output buffer required for
     * a <code>transform</code> operation with the specified 
     * input. 
     * 
     * @param inLen size of the input buffer.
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
        return inLen - 10;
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
     * @exception IllegalArgumentException if input data is formatted wrong.
     */
    public int transform( byte[] in, int inOfs, int inLen, 
        byte[] out, int outOfs, boolean last )
        throws IllegalArgumentException, IllegalStateException
    {
        if( mode!=GENKEY )
        {
            throw new IllegalStateException("wrong mode");
        }

        if( !last )
        {
            throw new IllegalArgumentException("not done");
        }

        int mS = 0;
        int end = inOfs + inLen;
        //The first octet of EM must be 0x02 (0x01 for type 1 padding),
        //otherwise the encryption block is not well-formatted.
        boolean ifError1;
        if( Boolean.TRUE.equals( type2Padding ) )
        {
            if( inLen > 10 )
            {
                int bad = ( ( in[ inOfs ] & 0xff ) ^ 2 );
                int found = 0;
                int sep = 0;
                for( int j=inOfs+1; j<end; j++ )
                {
                    int isZero = ( ( in[ j ] & 0xff ) - 1 ) >>> 31;
                    int first = isZero & ( found ^ 1 );
                    sep |= -first & j;
                    found |= isZero;
                }
                int psLen = sep - inOfs - 1;
                bad |= found ^ 1;
                bad |= ( psLen - 8 ) >>> 31;
                if( bad == 0 )
                {
                    int mLen = end - sep - 1;
                    System.arraycopy( in, sep+1, out, outOfs, mLen );
                    return mLen;
                }
            }
            throw new IllegalArgumentException("decoding error");
        }
        else
        {
            ifError1 = inLen > 10 && in[ inOfs ]==1;
            if( ifError1 )
            {
                inOfs++;
                mS = inOfs;
                while( inOfs<end && in[ inOfs ]== (byte)-1 )
                {
                    inOfs++;
                }
            }
        }
        
        //d.	PS must be at least eight octets long and be followed by an
        // octet with hexadecimal value 0x00, else output "error 2" and stop

        boolean ifError2 = ( inOfs-mS )>= 8 && inOfs<end && in[ inOfs ]==0;
        int mL = inLen - ( inOfs-mS ) - 2;
        if( ifError1&&ifError2 )
        {
            System.arraycopy( in, inOfs+1, out, outOfs, mL );
            return mL;
        }
        throw new IllegalArgumentException("decoding error");
    }

    
    public boolean isIncremental()
    {
        return false;
    }
    
    private void writeObject(ObjectOutputStream output) throws IOException
    {     
       	output.writeObject( type2Padding );
   	}

    private void readObject(ObjectInputStream input) throws IOException, ClassNotFoundException
    {
        type2Padding = (Boolean) input.readObject();
    }
}
