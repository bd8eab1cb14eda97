package com.zalmerix.ecc.scheme;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.InvalidKeyException;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * XCBC_MAC<P> Rijndael
 */
public class XCBC_MAC96 extends CryptoTransform implements Serializable {
    
    private static final long serialVersionUID = -1414282228878804645L;

    //underlying block cipher instance
    private CryptoTransform cipher;

    private static final byte[] constantOne = new byte[]{(byte)1,(byte)1,(byte)1,(byte)1,(byte)1,
            (byte)1,(byte)1,(byte)1,(byte)1,(byte)1,(byte)1,(byte)1,(byte)1,(byte)1,
            (byte)1,(byte)1};

    private static final byte[] constantTwo = new byte[]{(byte)2,(byte)2,(byte)2,(byte)2,(byte)2,
            (byte)2,(byte)2,(byte)2,(byte)2,(byte)2,(byte)2,(byte)2,(byte)2,(byte)2,
            (byte)2,(byte)2};

    private static final byte[] constantThree = new byte[]{(byte)3,(byte)3,(byte)3,(byte)3,(byte)3,
            (byte)3,(byte)3,(byte)3,(byte)3,(byte)3,(byte)3,(byte)3,(byte)3,(byte)3,
            (byte)3,(byte)3};

    private byte[] keyBytes;

    private SecretKey secretKey;
    
    //current subkey1
    private byte[] subkey1;

    //current subkey2
    private byte[] subkey2;
    
    //current subkey3
    private byte[] subkey3;

    //internal chaining value
    private byte[] chainValue = new byte[]{(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,
            (byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,
            (byte)0,(byte)0};

    //the blockSize of the underlying cipher
    private int blockSize = getBlockSize();

    //keeps track of how many bytes have be buffered
    private int bufferedLength;

    //holds input that does not yet fill a whole block
    private byte[] buffer = new byte[blockSize];

    private byte[] xorBlock = new byte[blockSize];

    private int macLength;

    private boolean empty;

    /**
     * Constructor for XCBC_MAC96<P>
     */
    public XCBC_MAC96(){
        super("XCBC_MAC96");
        macLength = 12;
    }

    /**
     * Constructor for XCBC_MAC96<P>
     * @param algname name of the algorithm
     * @param macLen length of the outputted mac
     */
    public XCBC_MAC96(String algname, int macLen){
        super(algname);
        macLength = macLen;
    }

    /**
     * Reset all internal variables to use a new XCBC_MAC96<P>
     */
    public void reset() {
        bufferedLength = 0;
        Arrays.fill(chainValue, (byte)0);
        Arrays.fill(buffer, (byte)0);
        empty = true;
    }

    /**
     *  init is used to switch between modes.
     *  @throws IllegalArgumentException if an invalid mode is specified or the
     *  algorithm does not support the requested parameters.
     */
    public void init(int mode, Object[] params, Random random)
            throws IllegalArgumentException {
        if (mode != GENKEY) {
            throw new IllegalArgumentException("wrong mode");
        }
        try{
            reset();
            super.init(mode, params, random);
            cipher = (CryptoTransform)params[0];
            keyBytes = (byte[])params[1];
            String alg = (String)params[2];

            // ECB parameters for the underlying cipher
            Object[] tempParams = {"ECB", new Integer(128), keyBytes, null};

            // generate subkey1 
            cipher.init(ENCRYPT,tempParams,null);
            subkey1 = cipher.transform(constantOne,0,constantOne.length, true);
            secretKey = new SecretKeySpec(subkey1, alg);            
            // generate subkey2
            cipher.init(ENCRYPT,tempParams,null);
            subkey2 = cipher.transform(constantTwo,0,constantTwo.length, true);

            // generate subkey3
            cipher.init(ENCRYPT,tempParams,null);
            subkey3 = 
                cipher.transform(constantThree,0,constantThree.length, true);
            
        }catch(Exception e){
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * returns the blockSize of the underlying cipher.
     * @return the blockSize of the underlying cipher
     */
    protected int getBlockSize(){
        return 16;
    }

    /**
     * method used to compute the XCBC_MAC
     */
    public int transform(byte[] in, int inOffset, int inLength, byte[] out, int outOffset, boolean finalizeTransform) 
            throws IllegalArgumentException, IllegalStateException{
        int start = 0; //2nd entry point used for the last block
        try{
            // data of the final call is handled by the final part below
            if(in != null && !finalizeTransform){
                
                //checks to see if buffer should be filled
                int left =  blockSize - bufferedLength;
                if(inLength > 0){
                    empty = false;
                }
                
                // a block that is exactly filled is kept: it may be the last one
                if (left >= inLength){
                    System.arraycopy(
                        in, inOffset, buffer, bufferedLength, inLength);
                    bufferedLength += inLength;                    
                }else{
                    if(left < blockSize){ //is buffer is partially filled
                        System.arraycopy(
                            in, inOffset, buffer, bufferedLength, left);
                        //process the entire buffer in cbc mode
                        encryptBlock(buffer,start, finalizeTransform, (byte[])null);
                        inLength -= left;
                        inOffset += left;    
                    }
                    while (inLength > blockSize){
                        encryptBlock(
                            in, inOffset, finalizeTransform, (byte[])null);
                        inLength -= blockSize;
                        inOffset += blockSize;    
                    }
                    System.arraycopy(in, inOffset, buffer, 0, inLength);
                    bufferedLength = inLength;
                }
            }
            if (finalizeTransform){
                if(in != null){
                    int left =  blockSize - bufferedLength;                    
                    if(left > inLength){
                        System.arraycopy(
                            in, inOffset, buffer, bufferedLength, inLength);
                        buffer[bufferedLength+inLength] = (byte)0x80;
                                             
                        try{//writes the rest of the buffer with zeros
                            Arrays.fill(buffer, (bufferedLength+inLength+1), 
                                blockSize, (byte)0);
                        }catch(IllegalArgumentException e){
                            ; // catch the exception, the array is at it's
                            // max
                        }
                        //4th case in spec
                        encryptBlock(buffer, start, finalizeTransform, subkey3);
                    }else if(left == inLength){
                        System.arraycopy(
                            in, inOffset, buffer, bufferedLength, inLength);
                        //1st case in spec
                        encryptBlock(
                            buffer, start, finalizeTransform, subkey2);
                    }else{ //inLength is larger
                        System.arraycopy(
                            in, inOffset, buffer, bufferedLength, left);
                        encryptBlock(buffer, start, false, null);
                        inLength -= left;
                        inOffset += left;
                        while(inLength > blockSize){
                            encryptBlock(in, inOffset, false, null);
                            inLength -= blockSize;
                            inOffset += blockSize;
                        }
                        if(inLength == blockSize){
                            //2nd case
                            encryptBlock(
                                in, inOffset, finalizeTransform, subkey2);
                        }else{
                            System.arraycopy(in, inOffset, buffer, 0, inLength);
                            buffer[inLength] = (byte)0x80;
                                                         
                            try{//writes the rest of the buffer with zeros
                                Arrays.fill(buffer, inLength+1, blockSize, (byte)0);
                            }catch(IllegalArgumentException e){
                                ; // catch the exception, the array is at it's
                                // max
                            }
                            //3rd case
                            encryptBlock(
                                buffer, start, finalizeTransform, subkey3);
                        }
                    }
                }else{
                    if(!empty && ((bufferedLength <= 0) || 
                            (bufferedLength >= blockSize))){
                        //1st case
                        encryptBlock(
                            buffer, start, finalizeTransform, subkey2);
                    }else{
                        //3rd case
                        buffer[bufferedLength] = (byte)0x80;
                                                
                        try{//writes the rest of the buffer with zeros
                            Arrays.fill(buffer, bufferedLength+1, blockSize,(byte)0);
                        }catch(IllegalArgumentException e){
                            ; // catch the exception, the array is at it's
                            // max
                        }
                        encryptBlock(buffer, start, finalizeTransform, subkey3);
                    }
                }
                copyMac(out, outOffset);
                // the next message starts afresh with the same key
                reset();
                return macLength; 
            }
        }catch(Exception e){
            throw new IllegalArgumentException(e.getMessage());
        }
        return 0;
    }

    /**
     * Called to cbc block mode and encrypt the input data.
     * @param start inclusive start index into the in array
     * @throws InvalidKeyException key is invalid
     * @throws IllegalBlockSizeException Internal error if fall into this exception
     * @throws BadPaddingException internal error if fall into this exception
     */
    private void encryptBlock(byte[] in, int start, boolean last, byte[] sk) 
            throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        try{           
            if(!last){
                //xor in with chain value
                for(int ii = 0; true ; ii++){    
                    xorBlock[ii] = (byte)(in[start+ii] ^ chainValue[ii]);
                }
            }else{
                //xor in with chain value
                for(int ii = 0; true ; ii++){    
                    xorBlock[ii] = (byte)(in[start+ii] ^ chainValue[ii] ^ sk[ii]);
                }   
            }
        }catch(ArrayIndexOutOfBoundsException e){
            ; // the loop ends when the end of a block is reached
        }
        //encrypt
        Object[] tempParams = {"ECB", new Integer(128), secretKey.getEncoded(), null};
        cipher.init(ENCRYPT,tempParams,null);
        chainValue = cipher.transform(xorBlock,0,xorBlock.length, true);
    }

    /**
     * Writes the MAC (the first macLength bytes of the chaining value)
     * into the output byte array starting at offset.
     * @param output byte[] where the MAC is to go.
     */
    private void copyMac(byte[] output, int offset){
        System.arraycopy(chainValue, 0, output, offset, macLength);         
    }
    
    /**
     * Usually used to query the implementation for the maximum buffer size required on a call to transform.
     * @param inputLength the number of input bytes.
     * @param isLast true if this is the last call to transform.
     * @return the required size of the output buffer.
     */
    public int outputSize(int inputLength, boolean isLast){
        return macLength;    
    }


    /* Implement Serializable */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cipher);
        out.writeObject(keyBytes);
        out.writeObject(secretKey);
        out.writeObject(subkey1);         	   
        out.writeObject(subkey2);        		
        out.writeObject(subkey3);        		
        out.writeObject(chainValue);         		   		   
        out.writeObject(new Integer(blockSize));   		
        out.writeObject(new Integer(bufferedLength));
        out.writeObject(buffer);        		   		       
        out.writeObject(xorBlock);         		  
        out.writeObject(new Integer(macLength));            	   
        out.writeObject(new Boolean(empty));  		         		
    }

    /* Reconstitute needed objects */
    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        cipher = (CryptoTransform) in.readObject();          	
        keyBytes = (byte[]) in.readObject();
        secretKey = (SecretKey) in.readObject();
        subkey1 = (byte[]) in.readObject();         	   
        subkey2 = (byte[]) in.readObject();        		
        subkey3 = (byte[]) in.readObject();
        chainValue = (byte[]) in.readObject();         		   		   		            		
        blockSize = ((Integer) in.readObject()).intValue();
        bufferedLength = ((Integer) in.readObject()).intValue();        		
        buffer = (byte[]) in.readObject();       		   		       
        xorBlock = (byte[]) in.readObject();         		        
        macLength = ((Integer) in.readObject()).intValue();
        empty = ((Boolean) in.readObject()).booleanValue();
    }

}
