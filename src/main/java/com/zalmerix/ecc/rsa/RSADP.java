package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;

public final class RSADP extends RSAPrimitive implements Serializable
{
    private static final long serialVersionUID = -7307009034924835879L;
    RSAPrivateKey privateKey;
   
    
    public RSADP(RSAPrivateKey key)
    {
        privateKey = key;
    }
    
    /**
     * Resets the internal state to the state when it was first created.
     */
    public void reset()
    {
        privateKey = null;
    }
    
    /**
     * Sets new key for this RSA primitive.
     */
    public void setKey(RSAKey key)
    {
        if( key instanceof RSAPrivateKey ) privateKey = (RSAPrivateKey)key;
        else
        {
            throw new IllegalArgumentException("not private key.");
        }
    }
    
    /**
     * Calculates the decryption primitive.
     *
     * @param   in   the input representative c, 0 <= c < n
     * @return  an output message m, such that 0 <= m < n
     * @exception   RSAException if the input representative is out of range.
     */
    public BigInteger calc( BigInteger in ) throws RSAException
    {
        if( privateKey==null ) throw new RSAException("no private key");
        if(privateKey.hasExponents())
        {
            checkRange( in, privateKey.n() );
        }
        else
        {
            checkRange( in, privateKey.p().multiply(
                privateKey.q()) );           
        }
        
        //Blinded CRT computation; the blinding value is derived from a
        //SHA-1 hash of the residue mod p. Then m = mQ + (qInv*(mP - mQ) mod p)*q.
        if( privateKey.hasCRT() )
        {
            BigInteger one = new BigInteger("1");
            //for prime P
            BigInteger tPr = in.mod(privateKey.p());
            byte[] c = ( tPr.xor(privateKey.p()) ).toByteArray();
            byte[] temp;
            if(c.length<64)
            {
                temp = new byte[64];
                System.arraycopy(c, 0, temp, 0, c.length );
                c = temp;
            }
            for( int i=64; i<c.length; i++ )
            {
                c[ i ] ^= c[ i-64 ];
            }
            
            CryptoTransform hashTransform = (CryptoTransform)CryptoManager.getInstance(
                CryptoTransform.TYPE, "SHA-1" );
            hashTransform.init( CryptoTransform.GENKEY, null, null );
            byte[] tempHash = hashTransform.transform( 
                c, c.length-64, 64, true );
            BigInteger tSP = new BigInteger( 1, tempHash );
            BigInteger tP = tSP.modPow( 
                privateKey.eP().subtract( one ), 
                privateKey.p() ).multiply( tPr ).mod( privateKey.p() );
            BigInteger mP = tP.multiply( tSP ).mod( privateKey.p() ).modPow(
                privateKey.dP().subtract( one ), 
                privateKey.p() ).multiply( tP ).mod( privateKey.p() );
            
            //for prime Q
            BigInteger tQr = in.mod(privateKey.q());
            BigInteger tQ = tSP.modPow( 
                privateKey.eQ().subtract( one ), 
                privateKey.q() ).multiply( tQr ).mod( privateKey.q() );
            BigInteger mQ = tQ.multiply( tSP ).mod( privateKey.q() ).modPow( 
                privateKey.dQ().subtract( one ), 
                privateKey.q() ).multiply( tQ ).mod( privateKey.q() );
            
            BigInteger h = privateKey.qInv().multiply( ( mP.subtract( mQ ) ) ).mod( privateKey.p() );
            //m = m2 + h*q
            mP = mQ.add( h.multiply( privateKey.q() ) );
            return mP;
        }
        
        return in.modPow( privateKey.d(), 
			privateKey.n() );
    }
    
    private void writeObject(ObjectOutputStream output) throws IOException
    {     
        output.writeObject( privateKey );
   	}

    private void readObject(ObjectInputStream input) throws IOException, ClassNotFoundException
    {
        privateKey = (RSAPrivateKey) input.readObject();
    }
}
