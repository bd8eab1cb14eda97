package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.util.Conversion;
import com.zalmerix.ecc.util.ConversionException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Random;

public final class RSA extends CryptoTransform implements Serializable
{
    private static final long serialVersionUID = -7085527673950540321L;

    //fields
    private RSAPrimitive primitive;
    private CryptoTransform padding;
    private int modulusSize;
    private byte[] verifyBuffer;
    private boolean rawExp;
    
    /**
     * Constructor.
     */
    public RSA()
    {
        super("RSA");
    }
    
    
    /**
     * Resets the <code>RSA</code> object internal state to the state 
     * it had when it was first created.
     */
    public void reset()
    {
        super.reset();
        if(primitive!=null)
        {
            primitive.reset();
        }
        if(padding!=null)
        {
            padding.reset();
        }
        modulusSize = 0;
        verifyBuffer = null;
        rawExp = false;
    }


    /**
     * Initialises this transform to work in <code>operation</code> mode.
     * 
     * @param operation  1 signature, 2 verification, 3 encryption, 4 decryption.
     * @param params     parameters:
     *                   RSAKey   = params[0] <==> key
     *                   String   = params[1] <==> padding transform name, or RawExpRsa
     *                   Object[] = params[2] <==> params of padding method
     * @param random     random generator.
     */
    public void init(int operation, Object[] params, Random random) 
        throws IllegalArgumentException
    {
        reset();
        super.init(operation, params, random);

        if ( ( operation != SIGN ) &&
             ( operation != VERIFY ) &&
             ( operation != ENCRYPT ) &&
             ( operation != DECRYPT ) )
        {
            reset();
            throw new IllegalArgumentException("wrong mode");
        }

        if( params!=null && params.length>=2 )
        {
            String paddingName = (String)params[1];
            if( paddingName.equals("RawExpRsa") )
            {
                rawExp = true;
            }
                        
            if( rawExp && (operation==SIGN||operation==VERIFY) )
            {
                reset();
                throw new IllegalArgumentException( 
                "rawExpRsa supports only encrypt/decrypt");
            }

            boolean publicKey = params[0] instanceof RSAPublicKey;
            //params[0] must be prv for sign
            if( operation==SIGN && publicKey )
            {
                reset();
                throw new IllegalArgumentException("wrong key for sign.");
            }
            //params[0] must be pub for verify
            if( operation==VERIFY && !publicKey )
            {
                reset();
                throw new IllegalArgumentException("wrong key for verify.");
            }
            
            if( publicKey )
            {
                RSAPublicKey key = (RSAPublicKey)params[0];
                if( !(primitive instanceof RSAEP) ) 
                {
                	primitive = new RSAEP( key );
                }
                else 
                {
                    primitive.setKey( key );
                }
                modulusSize = ( ( key.n().bitLength() + 7 ) >>> 3 );
            }
            else
            {
                RSAPrivateKey key = (RSAPrivateKey)params[0];
                if( !(primitive instanceof RSADP) )
                {
                	primitive = new RSADP( key );
                }
                else
                {
                    primitive.setKey( key );
                }
                if(key.hasExponents())
                {
                    modulusSize = ( (key.n().bitLength() + 7 ) >>> 3 );
                }
                else
                {
                    modulusSize = ( (key.p().multiply(
                        key.q())).bitLength() + 7 ) >>> 3;
                }
            }

            if(rawExp) return;
            
            if( padding==null || 
                !(padding.getAlgorithm().equals( paddingName ) ) )
            {
                padding = (CryptoTransform)CryptoManager.getInstance(
                CryptoTransform.TYPE, (String)params[1] );
            }
            Object[] paddingParams = null;
            if( params.length>=3 ) paddingParams=(Object[])params[2];
            padding.init( GENKEY, paddingParams, random );
        }           
    }
    
    
    /**
     * Returns the maximum size of input that can be processed by a <code>transform</code>
     * operation.
     * 
     * @return maximum input size.
     * @exception IllegalStateException if the transform is not in an operating mode.
     */
    public int inputSize()
    {
        if( mode==ENCRYPT||mode==DECRYPT )
        {
            if( rawExp )
            {
                return modulusSize;
            }
            if(padding instanceof outputSizeSelectable)
            {
                return ((outputSizeSelectable) padding).maxIn( modulusSize-1 );
            }
            return modulusSize;
        }
        if( mode==SIGN|| mode==VERIFY )
        {
            return 0;
        }
        throw new IllegalStateException( "wrong mode." );
    }
    
	/**
	 * Returns the size of the output buffer required for a <code>transform</code> 
     * operation with the specified input. 
	 * 
     * @param     inLen size of the input buffer.
     * @param     last true if this is the last call, false otherwise.
	 * @return    the required output buffer size.
     * @exception IllegalStateException if the transform is not in an
     * operating mode.
	 */
    public int outputSize( int inLen, boolean last )
    {
        if( mode==ENCRYPT || (mode==SIGN&&last ))
        {
            return modulusSize;
        }
        if( mode==DECRYPT )
        {
            if(rawExp) return modulusSize;
            return padding.outputSize( modulusSize-1, true );
        }
        if( mode==VERIFY || (mode==SIGN&&!last ))
        {
            return 0;
        }
        throw new IllegalStateException( "wrong mode" );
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
     * @exception IllegalStateException if the transform is not in an
     * operating mode.
     */
    public int transform( byte[] in, int inOfs, int inLen, 
        byte[] out, int outOfs, boolean last )
        throws IllegalArgumentException, IllegalStateException
    {
        if( ( mode != ENCRYPT ) && 
            ( mode != DECRYPT ) && 
            ( mode != SIGN ) && 
            ( mode != VERIFY ) )
        {
            throw new IllegalStateException("wrong mode");
        }
        /*
        Decryption applies the RSA primitive first and then decodes the 
        padding; all other modes encode the padding first and then apply 
        the RSA primitive.
        */
        byte[] EM = null;

        if( rawExp )
        {
            if( in==null || inLen!=modulusSize )
                throw new IllegalArgumentException("in size != modulus size.");
            if( out==null || out.length-outOfs!=modulusSize )
                throw new IllegalArgumentException("out size != modulus size");
            EM = new byte[modulusSize];
            System.arraycopy( in, inOfs, EM, 0, modulusSize );
            try
            {
                EM = applyRsaPrimitive( EM, modulusSize );
            }
            catch( ConversionException e )
            {
                throw new IllegalArgumentException( e.getMessage() );
            }
            catch( RSAException e )
            {
                throw new IllegalArgumentException( e.getMessage() );
            }
            System.arraycopy( EM, 0, out, outOfs, modulusSize );
            return modulusSize;
        }

        if( !last && ( mode == ENCRYPT || mode== DECRYPT ) )
        {
            throw new IllegalArgumentException("ENC/DEC not incremental");
        }
        int fieldLength=0;
        if( mode==DECRYPT )
        {
            EM = new byte[ inLen ];
            System.arraycopy( in, inOfs, EM, 0, EM.length );
            fieldLength = modulusSize-1;
        }
        else
        {
            if( last )
            {
                EM = new byte[ modulusSize-1 ];
            }
            try
            {
                padding.transform( in, inOfs, inLen, EM, 0, last );
                if( mode==VERIFY && last )
                {
                    verifyBuffer = EM;
                    return 0;
                }
            }
            catch( IllegalArgumentException e )
            {
                if( mode==VERIFY ) 
                    return 0;
                throw e;
            }
            if( !last ) 
                return 0;
            
            fieldLength = modulusSize;
        }

        try
        {
            EM = applyRsaPrimitive( EM, fieldLength );
        }
        catch( ConversionException e )
        {
            throw new IllegalArgumentException( e.getMessage() );
        }
        catch( RSAException e )
        {
            throw new IllegalArgumentException( e.getMessage() );
        }
        
        if( mode==DECRYPT )
        {
            EM = padding.transform( EM, 0, EM.length, true );
        }
        System.arraycopy( EM, 0, out, outOfs, EM.length );

        return EM.length;
    }

    /**
     * Returns true if the signature can be verified, false otherwise.
     * 
     * @param     sig the signature to be verified.
     * @param     sigOfs offset within sig[] at which signature starts.
     * @param     sigLen signature length.
     * @return    true if the signature can be verified, false otherwise.
     * @exception IllegalStateException if the transform is not in
     * verification mode.
     */
    public boolean verify( byte[] sig, int sigOfs, int sigLen )
    {
        //a.	If the length of the signature S is not k octets, return 
        //"invalid signature."
        try
        {
            if( mode != VERIFY )
                throw new IllegalStateException("wrong mode");

            if( sigLen!=modulusSize || verifyBuffer==null )
                return false;
            /*
            b.	Copy the signature S.
            */

            byte[] signature = new byte[ sigLen ];
            System.arraycopy( sig, sigOfs, signature, 0, sigLen );
            /*
            c.	Apply the RSA primitive to the signature to obtain an 
            encoded message of modulus size - 1 octets.
            */
            signature = applyRsaPrimitive( signature, modulusSize-1 );
            if( verifyBuffer.length != signature.length )
                return false;
            /*
            d.	Output "valid signature" if it equals the encoded message 
            produced from the input. Otherwise, output "invalid signature."
            */
            int i=0;
            for( ; i<verifyBuffer.length; i++ )
            {
                if( verifyBuffer[i] != signature[i] )
                    break;
            }
            return (i==verifyBuffer.length);
        }
        catch( ConversionException e )
        {
            return false;
        }
        catch( RSAException e )
        {
            return false;
        }
    }
        
    private byte[] applyRsaPrimitive( byte[] t, int size ) 
        throws ConversionException, RSAException
    {
        BigInteger x = Conversion.OS2IP( t );
        t = Conversion.I2OSP( primitive.calc(x), size );
        return t;
    }
    
    private void writeObject(ObjectOutputStream output) throws IOException
    {     
        output.writeObject( primitive );
       	output.writeObject( padding );
        output.writeObject( new Integer(modulusSize) );
        output.writeObject( verifyBuffer );
        output.writeObject( new Boolean(rawExp) ); 
   	}

    private void readObject(ObjectInputStream input) throws IOException, ClassNotFoundException
    {
        primitive = (RSAPrimitive) input.readObject();
        padding = (CryptoTransform) input.readObject();
        modulusSize = ((Integer)input.readObject()).intValue();
        verifyBuffer = (byte[]) input.readObject();
        rawExp = ((Boolean)input.readObject()).booleanValue();
    }
}
