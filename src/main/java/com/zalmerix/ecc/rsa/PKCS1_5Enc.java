package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.scheme.CryptoTransform;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Random;

public final class PKCS1_5Enc extends CryptoTransform implements 
    outputSizeSelectable, Serializable
{
    private static final long serialVersionUID = -4838136265290520670L;
    
    private Boolean type2Padding;
    
    public PKCS1_5Enc()
    {
        super("EME-PKCS1-v1_5-Encode");
    }
    
    /**
    * Resets the transform internal state to the state when it was first created.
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
        if( params!=null && params.length==1 && params[0] != null)
            {
			type2Padding = new Boolean( ((Boolean) params[0]).booleanValue() );
            } 
        
        if ( operation != GENKEY )
        {
            reset();
            throw new IllegalArgumentException("wrong params");
        }
    }


    /**
     * Returns the size of the output buffer required for a <code>transform</code> 
     * operation with the specified input. 
     * 
     * @param      inLen size of the input buffer.
     * @param      last true if this is the last call, false otherwise.
     * @return     the required output buffer size.
     * @exception  IllegalStateException if the transform is not in an 
     * operating mode.
     */
    public int outputSize( int inLen, boolean last )
    {
        if( mode!=GENKEY )
        {
            throw new IllegalStateException("wrong mode.");
        }
        return inLen + 10;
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
    public int transform( byte[] in, int inOfs, int inLen, byte[] out, 
        int outOfs, boolean last ) 
        throws IllegalArgumentException, IllegalStateException
    {
        if( mode != GENKEY || !last )
        {
            throw new IllegalStateException("wrong mode or not done");
        }

        if( !last )
        {
            throw new IllegalArgumentException("not done");
        }

        int maxLen = out.length - outOfs;
        if( inLen > maxLen-10 )
        {
            throw new IllegalArgumentException("msg too long.");
        }
        /*
        e.	Generate an octet string PS consisting of k - mLen - 2 nonzero 
        octets (0xFF octets for type 1 padding). f.	Concatenate PS and the 
        message M to form EM = 02 || PS || 00 || M (01 for type 1 padding).
        */
        if( Boolean.TRUE.equals( type2Padding ) )
        {
            out[outOfs++] = 2;
            int k = maxLen- inLen -2;
            while( k>0 )
            {
                do
                {
                    out[outOfs] = (byte)random.nextInt();
                }
                while( out[outOfs] == 0 );
                k--;
                outOfs++;
            }
        }
        else
        {
            out[outOfs++] = 1;
            int k= maxLen- inLen -2;
            while( k>0 )
            {
                out[outOfs] = (byte)-1;
                k--;
                outOfs++;
            }
        }
        
        out[outOfs++] = 0;
        System.arraycopy( in, inOfs, out, outOfs, inLen );
        return maxLen;
    }
    
    
    public boolean isIncremental()
    {
        return false;
    }
    
    public int maxIn( int inLen )
    {
        return inLen - 10;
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
