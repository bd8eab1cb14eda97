/*
 * Implements the RFC 3394 AES key wrap: wrapping turns n 64-bit blocks of key data into n+1 blocks
 * by running six rounds of AES encryption over an integrity register A that starts as eight 0xA6
 * bytes, and unwrapping runs the rounds backward and then checks A. init validates the mode and
 * copies a 16-, 24- or 32-byte key, then one transform call with operationEnd true dispatches on
 * the mode to wrap or unwrap. Those two fetch an AES transform from CryptoManager and hand it the
 * key through a parameter array. The key copy and the AES transform are shared state that reset
 * zeroes and drops after every transform call, so init must supply a key again before the next
 * operation.
 */
package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.system.CryptoManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Random;

/**
 * 
 * This class represents the RFC 3394 AES Key Wrap Algorithm.
 * 
 */
public final class AESKeyWrap
    extends CryptoTransform
    implements Serializable 
{
    private static final long serialVersionUID = 6550644517851617482L;

    /**
     * Private copy of the wrapping key taken in init; reset zeroes it in place.
     */
    private byte[] key;

    /**
     * AES transform fetched anew by wrap or unwrap and released by reset.
     */
    private com.zalmerix.ecc.scheme.CryptoTransform cipher;


    public AESKeyWrap() 
    {
        super("AESKeyWrap");
    }


    
    /**
     * Initialize the cipher. AESKeyWrap only supports wrap mode (3) and
     * unwrap mode (4).
     */
    public void init(int mode, Object[] params, java.util.Random r)
         throws IllegalArgumentException 
    {
        if( (mode != ENCRYPT) &&  (mode != DECRYPT))
        {
            throw new IllegalArgumentException("Wrong mode.");
        }
        // reset zeroes this.key in place, so it has to run before the new key is copied in, or it
        // would wipe the fresh copy.
        reset();   

        if(params[2] instanceof byte[])
        {
            byte[] byteKey =(byte[])params[2];
            // A 32-byte key gives 256 bits and is accepted; a 20-byte key gives 160 bits and is
            // rejected.
            int keySizeInBits = byteKey.length * 8;
            if (keySizeInBits != 128 && keySizeInBits != 192
                    && keySizeInBits != 256) {
                throw new IllegalArgumentException("Invalid key size");
            }
            // Copying into a new array means reset later zeroes only this object's copy, not the
            // caller's array.
            this.key = new byte[byteKey.length];
            System.arraycopy((byte[])byteKey,0, this.key,0,this.key.length);            
        }
        else
        {
            throw new IllegalArgumentException("Invalid key");
        }
        super.init(mode, params, r);
    }

    public byte[] transform(byte[] in, int inOff, int inLen, boolean operationEnd) 
        throws IllegalArgumentException, IllegalStateException 
    {
        try
        {
            if(mode!=ENCRYPT && mode != DECRYPT)
            {
                throw new IllegalStateException("Not initialized.");
            }

            if(!operationEnd) 
            {
                throw new IllegalArgumentException(
                    "AES Key Wrap is not incremental");
            }

            if(inLen%8!=0)
            {
                throw new IllegalArgumentException("Block size incorrect");
            }
  
            // The result is sized by mode: wrapping 16 bytes gives a 24-byte array, and unwrapping
            // 24 bytes gives 16.
            byte[] out = new byte[outputSize(inLen, true)];
            transform(in,inOff,inLen, out, 0, true);            
            return out;    
        }
        finally
        {
            // Runs on success or exception, so the key copy is zeroed either way.
            reset();
        }
    }

    /**
     * The first 8 input bytes seed A and the next n blocks fill R; each step XORs the counter out
     * of A, AES-decrypts A||R[k] and splits the result back into A and R[k]. Returns inLen-8, so
     * 40 input bytes give n=4 and 32 output bytes.
     */
    private int unwrap( byte[] input, int inOff, int inLen, byte[] output, int outOff, Object[] params)
    {
        int n = (inLen / 8) - 1; 
        byte[] a = getBlock(input, (inOff / 8) + 0); 
        byte[][] r = new byte[n][]; 
        for (int i = 0; i < n; i++) { 
            r[i] = getBlock(input, (inOff / 8) + i + 1); 
        } 
        byte[] block = new byte[16]; 
        try {
            cipher =  (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "AES");                         
            // The counter (n*j)+k+1 takes each value from 6n down to 1 once, the reverse of wrap's
            // order; with n=2 the first step uses 12.
            for (int j = 5; j >= 0; j--) {                   
                    for (int k = n - 1; k >= 0; k--) {
                        // The counter is removed before decrypting, undoing wrap's XOR that came
                        // after encryption.
                        xorCounter( a,  ((n * j) + k + 1));                          
                        AESKeyWrap.concat( block,  a,  r[k]);                        
                        cipher.init(DECRYPT, params, null);
                        // AES inverse cipher                             
                        byte[] b = cipher.transform(block, 0, block.length, true);                        
                        copyFirstBlock(  b,  a); 
                        copyLastBlock ( b,  r[k]); 
                        clear(b);
                        b = null; 
                    } 
            } 
            // A must return to the eight 0xA6 bytes wrap starts from; a wrong key or altered input
            // fails here, and nothing is written to output.
            boolean good = true; 
            for (int i = 0; i < a.length && good; i++) { 
                good = a[i] == (byte)0xA6; 
            } 
            if (good == false) {   
                    throw new IllegalStateException( "Unwrap checksum failed");                
            } 
            int indx = outOff;    
            for (int i = 0; i < n; i++) { 
                byte[] blk = r[i]; 
                for (int jj = 0; jj < 8; jj++) { 
                    output[indx++] = blk[jj]; 
                } 
            } 
        }
        finally
        { 
            // Zeroes A, R and the work block whether unwrapping succeeds or throws.
            clear(a);            
            clearAll(r);                
            clear(block);                
        }    
        int outOffset = inLen - 8;
            
        clear(a);            
        clearAll(r);                
        clear(block);    
        return outOffset;
    }
    
    
    /**
     * DECRYPT unwraps and any other accepted mode wraps; the return value is the number of bytes
     * written at outOff. The caller must provide room for outputSize(inLen, true) bytes.
     */
    public int transform(byte[] in, int inOff, int inLen, 
        byte[] out, int outOff, boolean operationEnd) 
        throws IllegalArgumentException, IllegalStateException 
    {
        try
        {
            if(mode!=ENCRYPT && mode != DECRYPT)
            {
                throw new IllegalStateException("Not initialized.");
            }

            if(!operationEnd) 
            {
                throw new IllegalStateException(
                    "AES Key Wrap is not incremental");
            }

            // The key sits at index 2, the same position init reads a key from.
            Object[] params = new Object[] { "ECB", 
                                             new Integer(128), 
                                              this.key, 
                                             null }; 
            if (this.mode == DECRYPT)
              return unwrap(  in,  inOff,  inLen,  out,  outOff,  params);          
            else 
              return wrap( in,  inOff,  inLen,  out,  outOff,  params);    
        }
        finally
        {  
            reset();        
        } 
    }
    
     /**
      * For each step, A||R[k] is AES-encrypted; the high 8 bytes XORed with the counter become A
      * and the low 8 bytes become R[k]. Output is A followed by R[0..n-1], inLen+8 bytes.
      */
     private int wrap( byte[] input, int inOff, int inLen, byte[] output, int outOff, Object[] params) 
    {
        cipher =  (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "AES");         
        // A 16-byte input gives n=2, so 6*2=12 AES operations.
        int n = inLen / 8; 
        byte[] a = initialValue(); 
        byte[][] r = new byte[n][]; 
        for (int i = 0; i < n; i++) { 
            r[i] = getBlock(input, (inOff / 8) + i); 
        } 
        byte[] block = new byte[16];

        try
        {
            for (int j = 0; j < 6; j++) {                   
                    for (int k = 0; k < n; k++) {
                        AESKeyWrap.concat( block,  a,  r[k]);                        
                        cipher.init(ENCRYPT, params, null);           
                        byte[] b = cipher.transform(block, 0, block.length,true);                          
                        copyFirstBlock(  b,  a); 
                        // With n=2, j=1 and k=0 the counter is 3; values run from 1 up to 6n.
                        xorCounter( a,  ((n * j) + k + 1));                        
                        copyLastBlock( b,  r[k]);
                        clear(b);
                        b = null;
                    }
            } 
            int indx = outOff; 
            for (int i = 0; i < 8; i++) { 
                output[indx++] = a[i];                
                // A is zeroed once it is copied to output.
                a[i] = (byte)0;         
            } 
            for (int i = 0; i < n; i++) { 
                byte[] blk = r[i]; 
                for (int jj = 0; jj < 8; jj++) { 
                    output[indx++] = blk[jj]; 
                }    
            } 
        }
        finally
        { 
            clear(a);            
            clearAll(r);                
            clear(block);                
        }
        int outOffset = inLen + 8;
        clear(a);            
        clearAll(r);                
        clear(block);
        return outOffset; 
    } 

  
    
    public boolean isIncremental()
    {
        // Both transform methods reject operationEnd false, so the whole input must arrive in one
        // call.
        return false;
    }
    
    /**
     * The maximum size of the output in bytes for the given input size.
     */
    public int outputSize(int inLen, boolean operationEnd)
        throws IllegalStateException
    {    
        // Wrapping adds, and unwrapping removes, the 8-byte A block.
        if (this.mode == DECRYPT) {
            return inLen - 8;    
          } else if (this.mode == ENCRYPT) {
                return inLen + 8;    
          } else {
            throw new IllegalStateException("Not initialized");    
          }    
    }
    
    /**
     * Clear sensitive data in the given buffer.
     */
    protected static void clear(byte[] buffer) 
    {
        // A null buffer is ignored.
        if (buffer != null) { 
            for (int i = buffer.length - 1; i >= 0; i--) { 
                    buffer[i] = (byte)0;        
            }   
        }    
    }
    
    
    protected static void clearAll(byte[][] buffer) 
    {
        if (buffer != null) { 
            for (int i = buffer.length - 1; i >= 0; i--) { 
                    // Each row goes through clear, so null rows are skipped.
                    clear(buffer[i]);                
            }    
        }    
    }

    
    private static byte[] initialValue() 
    { 
         // Eight 0xA6 bytes form the RFC 3394 default initial value, which unwrap checks for.
         byte[] a = new byte[8]; 
         for (int i=0; i<8; i++) { 
               a[i] = (byte)0xA6; 
         } 
         return a; 
    } 

    
    private static void copyFirstBlock(byte[] b, byte[] a) 
    { 
         // most significant 64 bits of B into A  
         for (int i=0; i< 8; i++) { 
             a[i] = b[i]; 
         }     
    } 
    
    private static void copyLastBlock(byte[] b, byte[] r) 
    { 
        // least significant 64 bits 
        int start = b.length-8; 
        // For 16-byte AES output, start is 8, so bytes 8 to 15 are copied.
        for (int i=0; i< 8; i++) { 
            r[i] = b[start + i]; 
        }     
    } 
    
    private static void concat(byte[] out, byte[] a, byte[] b) 
    { 
       
       // Callers pass 8-byte a and b, which fill all 16 bytes of out.
       int ind = 0; 
       for (int i=0; i<a.length; i++) { 
                 out[ind++] = a[i];        
       } 
       for (int i=0; i<b.length; i++) { 
           out[ind++] = b[i]; 
       } 
    } 
    
    private static final byte[] getBlock(byte[] data, int index) 
    {
        byte[] block = new byte[8];
        // index counts 8-byte blocks: index 2 reads bytes 16 to 23.
        for (int i = 0, index_i = index * 8; i < 8; i++, index_i++)
            block[i] = data[index_i];
        return block;
    }

    /**
     * XORs cn into b as a big-endian integer aligned to the last byte; the compound ^= keeps only
     * the low 8 bits of cn at each step. For example, cn=300 (0x012C) XORs 0x2C into b[7] and 0x01
     * into b[6], and cn=0 changes nothing.
     */
    private static void xorCounter(byte[] b, int cn) 
    { 
       // big endian: least significant counter byte goes into the last byte
       int ind = b.length; 
       while (cn != 0 && ind >= 0) { 
              ind--; 
              b[ind] ^= cn; 
              cn >>>= 8; 
       } 
    } 

   
    /**
     * The key array is zeroed but kept; the AES transform is reset and dropped, so the next wrap
     * or unwrap fetches a new one.
     */
    public void reset()
    {
        super.reset();
        clear(this.key);
        if(cipher!=null)
        {
            cipher.reset();
            cipher = null;
        }
                
    }
    
    /**
     * Writes only the key and the AES transform, in the order readObject reads them back.
     */
    private void writeObject(ObjectOutputStream out)
        throws IOException 
    {
        out.writeObject(this.key); 
        out.writeObject(this.cipher);     
    }

    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException 
    { 
        // Reads must follow writeObject's order: the key first, then the transform.
        this.key = (byte[])in.readObject();     
        this.cipher = (CryptoTransform)in.readObject();   
    }
}
