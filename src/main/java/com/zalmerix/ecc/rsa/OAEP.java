/*
 * Provides the shared setup for OAEP encoding and decoding transforms. init looks up a mask
 * transform by name through CryptoManager and stores the hash of an optional label, whose length
 * the encode and decode steps use as the hash length. maskGeneration seeds the mask transform with
 * one field and XORs its output into another, so init must run before it.
 */
package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Random;

public abstract class OAEP extends CryptoTransform implements Serializable
{
    private static final long serialVersionUID = 5088856170229501439L;

    //fields
    protected CryptoTransform maskTransform;
    protected byte[] labelHash;

    protected OAEP(String s)
    {
        super(s);
    }

    /**
    * Resets the transform internal state to the state when it was first 
    * created.
    */
    public void reset()
    {
        super.reset();
        if(maskTransform!=null)
            maskTransform.reset();
        labelHash = null;
    }

    /**
     * Initialises this transform to work in <code>operation</code> mode.
     *
     * @param operation      operating mode, must be 5.
     * @param params        parameters:
     *      String   = params[0] <==> hash function name, for ex. SHA-1
     *      String   = params[1] <==> mask generation transform name
     *      Object[] = params[2] <==> params of MGF
     *      byte[]   = params[3] <==> label
     * @param random        random generator.
     */

    public void init( int operation, Object[] params, Random random ) 
        throws IllegalArgumentException
    {
        reset();
        super.init(operation, params, random);
        
        if ( operation != GENKEY || random == null || 
             params == null || params.length < 2 )
        {
            // super.init has already been applied at this point, so resetting again leaves no
            // partly initialised state behind a rejected call.
            reset();
            throw new IllegalArgumentException("wrong params");
        }
        
        String maskTransformName = (String)params[1];
        // Reuses the existing mask transform when its algorithm name already matches, so repeated
        // init calls skip the lookup.
        if( maskTransform == null ||
            !( maskTransform.getAlgorithm().equals( maskTransformName ) ) )
            maskTransform = (CryptoTransform)CryptoManager.getInstance(
            CryptoTransform.TYPE, maskTransformName );
        CryptoTransform hashTransform = (CryptoTransform)CryptoManager.getInstance(
            CryptoTransform.TYPE, (String)params[0] );
        hashTransform.init( GENKEY, null, null );

        byte[] label = null;
        if( params.length>=4 )
        {
            label = (byte[])params[3];
        }
        // With fewer than four params or a null label, zero bytes are hashed, so labelHash still
        // holds a full-length digest.
        labelHash = hashTransform.transform(
            label, 0, label==null?0:label.length, true );
    }

    
    public boolean isIncremental()
    {
        return false;
    }

    protected byte[] maskGeneration( byte[] maskedfield, byte[] field, 
                                     int fieldLength )
    {
        // Re-initialises the mask transform with field as its seed on every call, then asks it for
        // fieldLength bytes.
        maskTransform.init( GENKEY, new Object[]{field}, null );
        byte[] mask = maskTransform.transform(
            null, 0, fieldLength, true );
        // The loop runs over the mask's length and indexes maskedfield in step, so maskedfield
        // must be at least that long; the XOR result is built in mask itself, which is returned.
        for( int i=0; i<mask.length; i++)
        {
            mask[ i ]= (byte)((mask[ i ]^maskedfield[ i ]));
        }
        return mask;
    }
    
    private void writeObject(ObjectOutputStream output) throws IOException
    {     
        // Only the mask transform and label hash are written; readObject must read them back in
        // this same order.
        output.writeObject( maskTransform );
       	output.writeObject( labelHash );
   	}

    private void readObject(ObjectInputStream input) throws IOException, ClassNotFoundException
    {
        maskTransform = (CryptoTransform) input.readObject();
        labelHash = (byte[])input.readObject();
    }
}
