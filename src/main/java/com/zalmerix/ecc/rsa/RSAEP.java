package com.zalmerix.ecc.rsa;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;

public final class RSAEP extends RSAPrimitive implements Serializable
{
    private static final long serialVersionUID = -2392904181146206772L;
	RSAPublicKey publicKey;

	public RSAEP(RSAPublicKey key)
    {
		publicKey = key;
    }
    
    /**
     * Resets the internal state to the state when it was first created.
     */
    public void reset()
    {
        publicKey = null;
    }
    
    /**
     * Sets new key for this RSA primitive.
     */
    public void setKey(RSAKey key)
    {
        if( key instanceof RSAPublicKey ) publicKey = (RSAPublicKey)key;
        else
        {
            throw new IllegalArgumentException("not public key.");
        }
    }
    
    /**
     * Calculates the encryption primitive.
     *
     * @param   in   the input message representative m, 0 <= m < n
     * @return  an output message c, such that 0 <= c < n  
     * @exception   RSAException if input representative m is out of range.
     */
    public BigInteger calc( BigInteger in ) throws RSAException
    {
        if( publicKey==null ) throw new RSAException("no public key.");
        checkRange( in, publicKey.n() );
        return in.modPow( publicKey.e(), 
			publicKey.n() );
    }


    private void writeObject(ObjectOutputStream output) throws IOException
    {     
        output.writeObject( publicKey );
   	}

    private void readObject(ObjectInputStream input) throws IOException, ClassNotFoundException
    {
        publicKey = (RSAPublicKey) input.readObject();
    }

}
