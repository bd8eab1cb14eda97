package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.system.CryptoManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Random;

/**
 *  Implementation of NIST's Cipher-based Message Authentication Code (CMAC) transform. Please refer to NIST SP 800-38B 
 * "Recommendation for Block Cipher Modes of Operation: The CMAC Mode for Authentication" for detailed information.
 */
public class CMAC
    extends CryptoTransform implements Serializable {

	private static final long serialVersionUID = -2204223714265387148L;

	private CryptoTransform cipher;
	private String cipherName;
	
	private byte key[];
	private Integer blockSizeBits;
	private int blockBytes;
	private int tagLength;
	private byte subkey1[];
	private byte subkey2[];
	private byte[] zeroIv;        // all-zero IV of one block
	private byte[] rbConstant; // Used to generate subkeys
	private byte[] chainState; // Stores the CMAC chain state before full blocks
	private byte[] prevState; // Stores the CMAC chain state before going to a full block, used for a last MAC generation
	private byte[] partialBlock; // bytes of a partial non-final message block
	private byte[] blockBuffer;  // for buffering values during XOR operations
	private Random random2;
	/**
	 * {@inheritDoc}
	 */
	public void reset(){
	    super.reset();
	    subkey1 = null;
	    subkey2 = null;
	    rbConstant = null; // Used to generate subkeys
	    chainState = null; // Stores the CMAC chain state before full blocks
	    blockBuffer = null;  // for buffering values during XOR operations
	    partialBlock = null; // for storing partial non-final message blocks
	    random2=null;
	}
	
	

    public CMAC() {
		super("CMAC");
	}

    
    /**
     * <b>params</b>[0] enciphering algorithm as a String (e.g. "AES")<br>
     * <b>params</b>[1] BLOCK BITS (64 or 128) Integer<br>
     * <b>params</b>[2] a byte [] containing the key (16 bytes, 24 bytes, or 32 bytes)<br>
     * <b>params</b>[3] the length of the tag to return. (8 bytes up to the block size) (integer)<br>
     * @see com.zalmerix.ecc.scheme.CryptoTransform#init(int, java.lang.Object[], java.util.Random)
     */
    public void init(int digest, Object[] params, Random r) 
        throws IllegalArgumentException {

        if(digest != GENKEY)
              throw new IllegalArgumentException("wrong mode");
        super.init(digest, params, r);
        prevState = null;
        partialBlock = null;
        cipherName = (String)params[0];
        blockSizeBits = ((Integer) params[1]);
        int blockSizeValue = blockSizeBits.intValue();
        blockBytes = blockSizeValue / 8;
        key = (byte[])params[2];
        random2 = r;
        tagLength = ((Integer)params[3]).intValue(); 
        
        if(tagLength < 8 || tagLength > blockBytes){
        	throw new IllegalArgumentException("wrong size of TLen");
        }
        
        zeroIv = new byte[blockBytes];
        blockBuffer = new byte[blockBytes];
        chainState = new byte[blockBytes];
      
        cipher = (CryptoTransform) CryptoManager.getInstance(TYPE,  (String) cipherName);
        Object[] cipherParams = new Object[4];
        cipherParams[0] = "CBC";
        cipherParams[1] = blockSizeBits; 
        cipherParams[2] = key; 
        cipherParams[3] = zeroIv;
        cipher.init(ENCRYPT, cipherParams, r);
 
        rbConstant  = new byte[blockBytes];
        Arrays.fill(rbConstant,(byte) 0x0); // fill the array with zeroes
        switch(blockSizeValue){ // Rb depends on the block size
        case 64:
            rbConstant[blockBytes-1] = (byte) 0x1b;
            break;
        case 128:
            rbConstant[blockBytes-1] = (byte)0x87;
            break;
        default: throw new IllegalArgumentException("wrong block size");
        }
        
        //Inicializo el chainState temporal...

		System.arraycopy(zeroIv, 0, chainState, 0, zeroIv.length);
		deriveSubkeys(key);
	}
    

    /**
     * {@inheritDoc}
     */
    public int transform(byte[] in, int inOff, int len, byte[] out, int outOff, boolean last)
        throws IllegalArgumentException, IllegalStateException {
    	int messageLeft = this.partialBlock == null ? 0 : this.partialBlock.length;
        // a partial block is left over from a previous call
        if(messageLeft > 0){
        	cipher.init(ENCRYPT, new Object[]{"CBC",blockSizeBits,key, zeroIv}, random2);//Reinicio MAC....
        	if(len + messageLeft < blockBytes){//Si no se llena el último bloque...
            	if(len > 0){//Añado esta última recepción a lo que ya existe...
                    // copy len bytes from inBuffer -> (messageRemaining+len) bytes into partialBlock
                    byte[] tempBuffer = this.partialBlock;
                    this.partialBlock = new byte[messageLeft+len];
                    System.arraycopy(tempBuffer, 0, this.partialBlock, 0, messageLeft);
                    System.arraycopy(in, inOff, this.partialBlock, messageLeft, len);
                    len = 0;
            	}
            } else {//Se completa el bloque pendiente: se absorbe como los demás
	          byte[] fullBlock = new byte[blockBytes];
	          System.arraycopy(this.partialBlock, 0, fullBlock, 0, messageLeft);
	          System.arraycopy(in, inOff, fullBlock, messageLeft, blockBytes - messageLeft);
	          inOff += (blockBytes-messageLeft);
	          len -= (blockBytes-messageLeft);
	          this.partialBlock=null;
	          absorbBlock(fullBlock, 0);
            }
        }
        while(len > blockBytes){

	        	// update the chainState for the entire block (encryption)
	            absorbBlock( in , inOff);
	        	inOff += blockBytes;
	        	//Absorbo los bloques completos que vengan...
	        	len -= blockBytes;

        }
        if (last) {//Último bloque...
            if (this.partialBlock != null) {
                // Se calcula con la subkey2
            	finalizePadded(this.partialBlock,0,this.partialBlock.length);
            } else if (len == 0) {
            	if(prevState==null){//Nunca se recibió algo...
              	    finalizePadded(null, 0,0);
                } else {
	              	chainState = prevState;
	                // apply K1 to the previous block (the last full one) and put into blockBuffer
	                xorInto(subkey1, 0, blockBuffer, 0, blockBytes, blockBuffer, 0);
	                //Inicializo el CBC
	              	cipher.init(ENCRYPT, new Object[]{"CBC",blockSizeBits,key, zeroIv}, random2);
	                chainState = cipher.transform(blockBuffer, 0, blockBytes, true);
                }
            } else if (len == blockBytes) {
                // apply K1 to the last block, it will still be in inBuffer -- output needs a separate buffer
                //Realizar el XOR con K1
                xorInto(subkey1, 0, in, inOff, blockBytes, blockBuffer, 0);
                absorbBlock( blockBuffer , 0);//Absorbemos el último bloque.
            } else {//Hay que darle padding...
               this.finalizePadded(in,inOff, len);
            }
        } else {
            if (len == blockBytes) {
                // Absorbemos el último bloque
                this.absorbBlock( in , inOff);
            } else if (len > 0) {
                // Procesar los streams incompletos (será el último)
            	this.partialBlock = new byte[len];
            	System.arraycopy(in,inOff,this.partialBlock,0,len);
   
            }
        }
        if (last) {
            // copy the state into the output
        	System.arraycopy(chainState,0, out, outOff, this.tagLength);
        	// the next message starts from the zero chain state
        	chainState = new byte[blockBytes];
        	prevState = null;
        	partialBlock = null;
        	return tagLength;
        }
        else return 0;
    }


	/**
	 * Finalizar el CBC y dar padding al último bloque (debe estar en inBuffer)
	 * @param inp
	 * @param inOff
	 * @param messageRemaining
	 */
	private void finalizePadded(byte[] inp, int inOff, int messageRemaining) {
        //Contar cuántos elementos quedan...
        byte[] padding = new byte[blockBytes - ((inp==null)? 0 : messageRemaining)];
        // Padding pattern is 0x80 0x00 ...
        padding[0] = (byte) 0x80;
        xorInto(subkey2, 0, inp, inOff, ((inp==null) ? 0 : messageRemaining), blockBuffer, 0);
        xorInto(subkey2, messageRemaining,padding,0, blockBytes - (( inp==null) ? 0 : messageRemaining), blockBuffer, ( (inp == null) ? 0 : messageRemaining));
        cipher.init(ENCRYPT, new Object[]{"CBC",blockSizeBits,key, zeroIv}, random2);
        chainState = cipher.transform(xorInPlace(chainState, blockBuffer), 0, blockBytes, true);
	}

    /**
     * Enciphers the block. Updates the internal state chainState.
     *
     * @param inBuffer the buffer where the input resides
     * @param inOffset the offset at which to start in the input buffer
     */
    private void absorbBlock( byte[] inBuffer,  int inOffset) {
    	cipher.init(ENCRYPT, new Object[]{"CBC",blockSizeBits,key, zeroIv}, random2);
        // chainState XOR inBuffer-> blockBuffer
        xorInto(chainState, 0, inBuffer, inOffset, blockBytes, blockBuffer, 0);
        if(prevState==null){
        	prevState = new byte[blockBytes];
        }
        System.arraycopy(chainState,0,prevState,0,blockBytes);
        
        chainState = cipher.transform(blockBuffer, 0, blockBytes, true);
    }
 

    /**
     * Defined to return the tag length
     */
    public int outputSize(int inputLength, boolean last) throws IllegalStateException {

        return last ? tagLength : 0;
    }


    /**
     * Subkey generation defined in the NIST SP 800-38B specification.
     * @param encipherKey the key used to generate the subkeys
     * @throws IllegalStateException thrown if there is a problem with the XOR step
     */
    private void deriveSubkeys(byte[] encipherKey) throws IllegalStateException{
       // Create L as the result of encrypting zeroIv using the encipherKey
    	byte L[] = cipher.transform(zeroIv, 0, blockBytes, true);
        // if msb_1(l) = 0 then K1 = (L << 1)
        // else K1 = (L << 1) XOR Rb
        subkey1 = shiftLeft(L);
        // success branches on first bit
        if((L[0] & (byte)0x80) == (byte)0x80)
            // xor rb if msb_1(l) = 1
            subkey1 = xorInPlace(subkey1,rbConstant);
        subkey2 = shiftLeft(subkey1);
        if((subkey1[0] & (byte)0x80) == (byte)0x80)  // xor rb if msb_1(k1) = 1
            subkey2 = xorInPlace(subkey2,rbConstant);
    }
    /**
     * XORs two byte arrays together and stores it in the first argument
     * @param start the byte array that the result will be applied to
     * @param xorArgument will be XOR'd over the start byte array
     * @return the XOR of the start and xorArgument (it is also stored in the var start)
     * @throws IllegalStateException if the two arrays are not of the same length
     */
    private  byte[] xorInPlace(byte[] start, byte[] xorArgument) throws IllegalStateException{
        if(start == null || xorArgument == null || start.length != xorArgument.length){
            throw new IllegalStateException("cannot produce xor of different stream lengths");
        }else{
            for(int i = 0, len = start.length; i < len; i++)start[i] = (byte)(start[i] ^ xorArgument[i]);
            return start;
        }
    }
    /**
     * Shifts a stream of bytes left by one bit
     * @param stream The stream of bytes to shift
     * @return The shifted stream
     */
    private  byte[] shiftLeft(byte stream[]){
    	if(stream == null) return stream;
    	int len;
        int i;
    	byte todo[] = new byte[len = stream.length];
    	byte carry = 0;
    	for(i = len - 1; i>=0; i--){
    		todo[i] = (byte)(stream[i] << 1);
    		todo[i] |= carry;
    		carry = (byte)((stream[i] & 0x80) == 0 ? 0x00 : 0x01);
    	}
    	return todo;
    }
    
    private void xorInto(byte[] array1, int offset1, byte[] array2, int offset2, int len, byte[] dst, int dstOffset){
    	for(int i = 0; i < len; i++){
    		dst[dstOffset+i] = (byte)(array1[offset1+i] ^ array2[offset2+i]);
    	}
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
    	out.writeObject(cipherName);
		out.writeObject(key);
	    out.writeObject(subkey1);
	    out.writeObject(subkey2);
	    out.writeObject(cipher);
	    out.writeObject(zeroIv);
	    out.writeObject(rbConstant);
	    out.writeObject(chainState);
	    out.writeObject(prevState);
	    out.writeObject(partialBlock);
	    out.writeObject(blockBuffer);
	    out.writeObject(blockSizeBits);
	    out.writeObject(new Integer(blockBytes));
	    out.writeObject(new Integer(tagLength));
	    out.writeObject(random2);
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		cipherName=(String)in.readObject();
		key=(byte[])in.readObject();
	    subkey1=(byte[])in.readObject();
	    subkey2=(byte[])in.readObject();
	    cipher= (CryptoTransform)in.readObject();
	    zeroIv=(byte[])in.readObject();
	    rbConstant=(byte[])in.readObject();
	    chainState=(byte[])in.readObject();
	    prevState=(byte[])in.readObject();
	    partialBlock=(byte[])in.readObject();
	    blockBuffer=(byte[])in.readObject();
	    blockSizeBits=(Integer)in.readObject();
	    blockBytes=((Integer)in.readObject()).intValue();
	    tagLength=((Integer)in.readObject()).intValue();
	    random2 = (Random)in.readObject();
	}
	
	}
