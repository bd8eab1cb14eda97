/*
 * Provides authenticated encryption over AES in counter mode, with a hash computed by
 * multiplication in GF(2^128). init encrypts a zero block to get hashKey, derives the start
 * counter j0 from the IV, and seeds ghashBuffer with the zero-padded AAD. Each transform call runs
 * the keystream through ctrProcess, which carries a partial block in pendingBlock and the running
 * counter in ghashState between calls, and the ciphertext is appended to ghashBuffer. In decrypt
 * mode, updateCipher first withholds the trailing tagLength bytes as the candidate tag. The final
 * call closes the hash input with both bit lengths, and computeTag then writes the tag or checks
 * it.
 */
package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.util.ArrayCopy;

import java.io.ByteArrayOutputStream;
import java.util.Random;

public class GCM extends CryptoTransform implements java.io.Serializable {

    private static final long serialVersionUID = 8366709208778528496L;

    private byte[] key;
    /**
     * The caller's IV and AAD arrays are kept by reference; only the key is copied.
     */
    private byte[] iv;
    private byte[] aad;

    /**
     * Tag size in bytes, limited by init to 12 through 16.
     */
    private int tagLength;
    private CryptoTransform cipher;
    /**
     * The cipher's encryption of a 16-byte zero block, used as the multiplier in every ghash step.
     */
    private byte[] hashKey;
    /**
     * Start counter block: encrypting it masks the tag, and its increment starts the data
     * keystream.
     */
    private byte[] j0;
    /**
     * j0 incremented once; ctrProcess starts from this only while ghashState is null.
     */
    private byte[] counter;
    private long aadBits;
    private long padBits;
    private long aadPadBits;

    /**
     * Xored into v in gfMultiply whenever a set bit is shifted out of the low end.
     */
    private byte[] reductionPoly = {(byte) 0xE1, (byte) 0, (byte) 0, (byte) 0,
                                    (byte) 0,    (byte) 0, (byte) 0, (byte) 0,
                                    (byte) 0,    (byte) 0, (byte) 0, (byte) 0,
                                    (byte) 0,    (byte) 0, (byte) 0, (byte) 0};
    /**
     * Hash input in order: the padded AAD (aadLength bytes), then the ciphertext, then, at the
     * final call, zero padding and the two 64-bit lengths.
     */
    private ByteArrayOutputStream ghashBuffer;
    /**
     * Holds the current counter block carried between ctrProcess calls, not a hash value; null
     * means start from the counter passed in.
     */
    private byte[] ghashState;
    /**
     * Fewer than 16 input bytes waiting for the rest of their block before the keystream is
     * applied.
     */
    private byte[] pendingBlock;
    private Object[] cipherParams;
    /**
     * Decrypt only: the most recent input bytes, at most tagLength of them, withheld because they
     * may turn out to be the tag.
     */
    private byte[] tagBuffer;
    /**
     * Decrypt only: ciphertext that updateCipher consumed during the current call, moved into
     * ghashBuffer afterwards.
     */
    private ByteArrayOutputStream spillBuffer;
    /**
     * Padded AAD byte count, subtracted from ghashBuffer's size to get the ciphertext length.
     */
    private int aadLength;

    /**
     * The Constructor of the GCM class.
     */
    public GCM(){
        super("GCM");
    }


    /**
     * Clears per-message state; key, iv, aad, counter and cipherParams are not touched here.
     */
    public void reset()
    {
        super.reset();
        tagLength = 0;
        cipher = null;
        j0 = null;
        aadBits=0;
        ghashBuffer=null;
        padBits = 0;
        aadPadBits = 0;
        hashKey = null;
        ghashState = null;
        pendingBlock = null;
	tagBuffer = null;
	spillBuffer = null;
	aadLength = 0;

    }

    /**
     * Initializes this CryptoTransform by initializing the GCM CryptoEngine.
     *
     * @param mode The current mode of the CryptoTransform.
     * @param params objects containing algorithm specific parameters.  In
     * this case, the object at index 0 is the cipher name, the object at
     * index 1 is the iv, the object at index 2 is the additional
     * authentication data, the object at index 3 is the tag length as an
     * Integer and the object at index 4 is the key.
     * @param rnd the source of randomness.
     * @exception IllegalArgumentException Thrown if any of the parameters are not
     *                                     appropriately set.
     */
    public void init(int mode, Object[] params, Random rnd)
	throws IllegalArgumentException {

        // Mode 3 encrypts and appends the tag; mode 4 decrypts and checks the tag.
        if (mode != ENCRYPT &&
            mode != DECRYPT)
            throw new IllegalArgumentException("wrong mode");

        if (params == null) {
            throw new IllegalArgumentException("null parameters");
        }
        if (params.length != 5)
            throw new IllegalArgumentException("wrong parameters");

        // Drops state from any earlier message before the new parameters are parsed.
        reset();

        super.init(mode, params, rnd);

        String cipherName = (String) params[0];

        // Only AES is accepted, and every failure path resets before throwing so that no partial
        // setup survives.
        if (cipherName == null || !cipherName.equals("AES")) {
            reset();
            throw new IllegalArgumentException("Wrong cipher mode.");
        }


        // IV (or nonce)
        iv = (byte[]) params[1];
        if (iv == null || iv.length < 1) {
            reset();
            throw new IllegalArgumentException("Invalid IV length");
        }
        int ivLen = iv.length;

        // AAD (Additional Authentication Data)
        aad =  (byte[]) params[2];

        // Tag Size
	if(params[3] != null )
	    tagLength = ((Integer)(params[3])).intValue();
	// A null tag length also fails here.
	if(params[3] == null || tagLength < 12 || tagLength > 16){
	    reset();
	    throw new IllegalArgumentException(
		"Invalid tag length size.");
	}


        byte[] k = (byte[]) params[4];

        if (k == null) {
            reset();
            throw new IllegalArgumentException("Invalid key");
        }

        // cipherParams holds this copy, so later changes to the caller's array do not reach the
        // cipher.
        key = new byte[k.length];
        System.arraycopy(k, 0, key, 0, k.length);

	/* create a cipher */
	this.cipher = (CryptoTransform)
	    CryptoManager.getInstance(CryptoTransform.TYPE, cipherName);

	// These are the parameters ecbEncrypt hands to the cipher on every block.
	cipherParams = new Object[4];
	cipherParams[0] = "ECB";
        cipherParams[1] = new Integer(128);
        cipherParams[2] = key;
	cipherParams[3] = null;

	/* set the H value */
	byte[] inputBlock = {
	    (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
	    (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
	    (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
	    (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00
	};
	hashKey = ecbEncrypt(inputBlock, 0, inputBlock.length);


	/* Initiaze the value of j0 */

	if (ivLen == 12) {
	    byte[] len = {
	    	(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x01
	    };
	    j0 = concat(iv, len);
	} else {
            // Other IV lengths are padded to a 128-bit boundary and then hashed; for example, a
            // 20-byte IV is 160 bits, mod is 32, and pad is 256-160=96 bits.
            int mod = (ivLen << 3) % 128;
            int pad = (mod == 0 ? 0 : (128 * ((int) (ivLen << 3) / 128 + 1) -
                                       (int) (ivLen << 3)));

	    // The padding bytes plus 8 zero bytes that form the upper half of the length block; the
	    // 20-byte IV gives 12+8=20 zeros, so the hash input is 48 bytes.
	    byte[] zeros = new byte[(pad >> 3) + 8 ];
	    java.util.Arrays.fill(zeros, (byte)0x00);

	    inputBlock = concat(concat(iv, zeros), longToBytes((ivLen << 3), 64));
		    j0 = ghash(hashKey, inputBlock);
	}
	// The data keystream starts at j0 plus one in the low 32 bits, because computeTag uses j0
	// itself.
	counter = incrementCounter(j0, 32);


	/* create GHASH buffer */
	ghashBuffer = new ByteArrayOutputStream();
	spillBuffer = new ByteArrayOutputStream();
	if (aad != null) {
	    // For example, 20 AAD bytes give 160 bits and 96 bits of padding, so 12 zero bytes are
	    // written and aadLength becomes 32. With no AAD, both values stay 0 from reset.
	    aadBits = ((aad.length << 3));
	    aadPadBits = (aadBits % 128 == 0 ? 0 : (128 *
						    (aadBits / 128 + 1)- aadBits) );

	    try{
		ghashBuffer.write(aad);
		if( aadPadBits != 0 ){
		    byte[] padTmp = new byte[ (int) (aadPadBits >> 3) ];
		    java.util.Arrays.fill(padTmp, (byte)0x00);
		    ghashBuffer.write(padTmp);
		}
		aadLength = ghashBuffer.size();

	    }catch(java.io.IOException ex){
		throw new IllegalArgumentException("IOException: "+ ex.getMessage());
	    }
	}

    }

    /**
     * Encrypts with the inner cipher, always in mode 3, because counter mode only needs the
     * forward direction even when decrypting. The cipher is reinitialised with cipherParams on
     * every call. Any failure resets this object and is rethrown as IllegalArgumentException.
     */
    private byte[] ecbEncrypt(byte[] inputBlock, int offset, int length )
	throws IllegalArgumentException{
	byte[] out = null;
	try{

	    cipher.init(ENCRYPT, this.cipherParams, random);
	    out = cipher.transform(inputBlock, offset, length , true);

	}catch(Exception e){
	    reset();
	    throw new IllegalArgumentException(e.getMessage());
	}
	return out;
    }
    /**
     * Processes the data and produces the result.
     *
     * @param input the input data.
     * @param inOffset the starting offset in the input array.
     * @param inLen the number of bytes from input to use.
     * @param output the output array the resultant data must be placed.
     * @param outOffset the offset in the output array where the result must
     * begin.
     * @param isFinal whether it's the final transform operation.
     * @exception IllegalArgumentException Thrown if a problem with the input
     *                                     data occurs.
     * @exception IllegalStateException Thrown if a problem with the system's
     *                                  crypto state occurs.
     */
    public int transform(byte[] input, int inOffset, int inLen, byte[] output,
			 int outOffset, boolean isFinal)
	throws IllegalArgumentException, IllegalStateException {

	int resultLength = 0, outputLength = 0;

	try{

	    if (mode != ENCRYPT &&
		mode != DECRYPT)
	    {
		reset();
		throw new IllegalStateException("wrong cipher mode, it's supposed to be ENCRYPT or DECRYPT");
	    }


	    /* more checking on the arguments */
	    if (inLen < 0 || inOffset < 0 || outOffset < 0)
            {
                reset();
		throw new IllegalArgumentException(
		    "inLen must be >=0.");
            }

	    if (inLen > 0) {

		/* more checking on the arguments */
		if (input == null || (inLen + inOffset) > input.length)
                {
                    reset();
		    throw new IllegalArgumentException("Invalid input argument");
                }

		// An encrypting final call writes the tag into output, so output cannot be null there.
		if (mode == ENCRYPT
		    && output == null && isFinal) {
            	    throw new IllegalArgumentException("No output argument is supplied");
                }

		if (output != null
		    && (mode == ENCRYPT)
		    && ((inLen + outOffset) > output.length)) {
                    reset();
		    throw new IllegalArgumentException("Invalid output argument");
                }

		// Only the bytes ctrProcess actually produced are hashed; bytes it holds in pendingBlock
		// are hashed when they are finally emitted.
		if (mode == ENCRYPT) {

		    resultLength = ctrProcess(counter, input, inOffset,
                        inLen, output, outOffset, isFinal);

		    if(resultLength != 0){
			ghashBuffer.write(output, outOffset, resultLength);
			outOffset += resultLength;
		    }

		} else {

		    // Decrypted output lags the input, because the last tagLength bytes are withheld as
		    // the possible tag.
		    resultLength =
			updateCipher(input, inOffset, inLen,  output, outOffset,
                            isFinal);

		    outOffset += resultLength;

		    // Moving the spilled ciphertext keeps ghashBuffer in stream order; emptying
		    // spillBuffer keeps the same bytes from being added again on the next call.
		    if(spillBuffer != null){
			try{
			    spillBuffer.writeTo(ghashBuffer);
			    spillBuffer.reset();
			}catch(java.io.IOException e){
			    throw new IllegalStateException(e.getMessage());
			}
		    }
		}
	    }

	}catch(java.lang.RuntimeException e){
	    reset();
	    throw e;
	}

	if (isFinal) {
	    // pendingBlock can still hold data at this point, including a short final input that
	    // ctrProcess only buffered. Those bytes are xored with the encryption of the saved counter
	    // in ghashState.
	    try{
		// finalized ghash with S and compute tag
		if (pendingBlock != null) {

		    //encrypt ghashState
		    byte[] ksBlock = ecbEncrypt(ghashState, 0, ghashState.length);
		    //xor with leftover
		    xorBlock(pendingBlock, 0, ksBlock, 0, pendingBlock.length,
			     output, outOffset);
            	    // In decrypt mode these ciphertext bytes already reached ghashBuffer through
            	    // spillBuffer, so only encrypt mode appends them.
            	    if (mode == ENCRYPT) {
			ghashBuffer.write(output, outOffset, pendingBlock.length);
			outOffset += pendingBlock.length;
		    }
		    //calculate length of the result
		    resultLength += pendingBlock.length;
		}

		// Ciphertext length in bits: for example, 20 bytes give S=160, so padBits=96 and 12 zero
		// bytes are written, and the two 8-byte lengths then make a whole number of blocks.
		long S = (ghashBuffer.size()-aadLength) << 3;
		padBits = (S % 128 == 0 ? 0 : (128 * (S / 128 + 1)
                    - S));

		if( padBits != 0 ){
		    byte[] padTmp = new byte[ (int) (padBits >> 3) ];
		    java.util.Arrays.fill(padTmp, (byte)0x00);
		    ghashBuffer.write(padTmp);
		}

		ghashBuffer.write(longToBytes(aadBits, 64));
		ghashBuffer.write(longToBytes(S, 64));

	    }catch(java.io.IOException e){
		reset();
		throw new IllegalStateException("faield to cancatenate S");
	    }
	    // Must come before computeTag: with ghashState null, ctrProcess starts from j0 rather than
	    // the leftover data counter.
	    clearPending();
	    /* compute the tag and check the tag for the recieved case */

	    if (mode == ENCRYPT) {

		// The tag follows the ciphertext, so output needs room for tagLength more bytes.
		computeTag( output, outOffset);

	    } else {

		// A message shorter than the tag, or a missing tag, fails here before any comparison is
		// made.
		if (tagBuffer == null || tagBuffer.length != tagLength)
		    throw new IllegalStateException("Authentication failed: the tag doesn't match");

		byte[] tmpTag = new byte[tagLength];
		computeTag(tmpTag, 0);
		if( !regionEquals(tmpTag, 0, tagBuffer, 0, tagLength )){
		    tmpTag = null;
		    reset();
		    throw new IllegalStateException("Authentication failed: the tag doesn't match");
		}

	    }
	    // When encrypting this gives resultLength+tagLength; when decrypting, tagBuffer.length
	    // equals tagLength, so it gives resultLength.
	    outputLength = outputSize(resultLength, isFinal);
        } else
	    outputLength = resultLength;
	return outputLength;
    }



    /**
     * Keeps the newest tagLength input bytes in tagBuffer and decrypts only the bytes that fall
     * out of that window, copying them to spillBuffer as ciphertext for the hash. Returns the
     * number of bytes written to output.
     */
    private int updateCipher(byte[] input, int inOffset, int inLen,
			     byte[] output, int outOffset, boolean isFinal){

        int resultLength = 0;
	if(tagBuffer != null){
	    // The whole input still fits in the withheld window, so nothing is decrypted yet.
	    if( (tagBuffer.length+inLen) <= tagLength ){
		byte[] tmp = new byte[ tagBuffer.length+inLen ];
		System.arraycopy(tagBuffer, 0, tmp, 0, tagBuffer.length);
		System.arraycopy(input, inOffset, tmp, tagBuffer.length, inLen);
		tagBuffer = tmp;
	    }else if( inLen <= tagLength ){
		// spaceLen is how many of the oldest held bytes are pushed out: with tagLength 16, a full
		// buffer and inLen 5, the 5 oldest bytes are decrypted and the new window is the other 11
		// plus the 5 new bytes.
		int spaceLen = (tagBuffer.length+inLen)-tagLength;
                resultLength = ctrProcess(counter, tagBuffer, 0,
                    spaceLen, output, outOffset, false );
		spillBuffer.write(tagBuffer, 0, spaceLen);

		byte[] tmp = new byte[tagLength];
		int nonSpaceLen = tagBuffer.length-spaceLen;
		System.arraycopy(tagBuffer, spaceLen, tmp, 0, nonSpaceLen);
		System.arraycopy(input, inOffset, tmp, nonSpaceLen, inLen);
		tagBuffer = tmp;

	    }else{
		// The input alone can fill the window, so every held byte and all but the last tagLength
		// input bytes are decrypted.
		resultLength = ctrProcess(counter, tagBuffer, 0,
                    tagBuffer.length, output, outOffset, false );
		spillBuffer.write(tagBuffer, 0, tagBuffer.length);
		outOffset += resultLength;
		if( inLen > tagLength ){
		    resultLength += ctrProcess(counter, input, inOffset,
                        inLen-tagLength, output, outOffset, isFinal );
		    spillBuffer.write(input, inOffset, inLen-tagLength);
		}

		if( (tagBuffer.length) != tagLength )
		   tagBuffer = new byte[tagLength];
		System.arraycopy(input, inOffset + (inLen-tagLength), tagBuffer, 0, tagLength );
	    }
	}else{
	    // First call after init: a short input is held whole; a longer one has its leading part
	    // decrypted.
	    if( inLen <= tagLength ){
		tagBuffer = new byte[inLen];
		System.arraycopy(input, inOffset, tagBuffer, 0, inLen);
	    }else{
                resultLength = ctrProcess(counter, input, inOffset,
                    inLen-tagLength, output, outOffset, isFinal);
		spillBuffer.write(input, inOffset, inLen-tagLength);
		tagBuffer = new byte[tagLength];
		System.arraycopy(input, inOffset + (inLen-tagLength), tagBuffer, 0, tagLength);
	    }
	}
	return resultLength;
    }

    private void clearPending(){

	pendingBlock=null;
	ghashState=null;
    }

    /**
     * Returns the size of the output produced when processing the
     * input data of the specified size.
     * @param inLen The size of the input data.
     * @param isFinal whether it's the final transform operation.
     * @return The number of bytes produced.
     */
    public int outputSize(int inLen, boolean isFinal){

	int outLen = 0;
	// Bytes held in pendingBlock count toward the result along with inLen.
	inLen = inLen + (pendingBlock == null ? 0 : pendingBlock.length);

	if (mode == ENCRYPT){

	    // Encrypt reports inLen plus the tag on the final call, and 0 for a non-final call below
	    // one block.
	    if( isFinal )
		outLen =  inLen + tagLength;
	    else if(inLen < 16 )
		outLen = 0;
	    else
		outLen = inLen;
	}
	else {

	    // Decrypt adds the withheld bytes and subtracts tagLength: with 16 held, tagLength 16 and
	    // inLen 20, it reports 20.
	    inLen = inLen + (tagBuffer == null ? 0 : tagBuffer.length );
	    if( isFinal )
		outLen =  inLen - tagLength;
	    else if( (inLen - tagLength) < 16)
		outLen = 0;
	    else
		outLen = inLen - tagLength;
	}
        return ((outLen > 0 ) ? outLen : 0);
    }


    /**
     * Starting from a zero block, each full 16-byte block updates Y to (Y xor block) times hash.
     * Trailing bytes of a partial block are ignored, so callers pad first.
     */
    private byte[] ghash(byte[] hash, byte[] data){

        byte[] ym = new byte[16];
        int dataLen = data.length;

        for(int i = 0; (i+16) <= dataLen; i += 16 ){
	    // ym is both input and output: xorBlock reads each byte before writing it, and gfMultiply
	    // copies its inputs before writing out.
	    xorBlock(ym,0,data,i,16,ym,0);
	    gfMultiply(ym,0,hash,0,16,ym,0);
        }
        return ym;
    }

    private byte [] concat(byte[] operand1, byte[] operand2){

	// A null operand counts as empty.
	int operand1Size = (operand1 == null ? 0 : operand1.length);
	int operand2Size = (operand2 == null ? 0 : operand2.length);
	byte[] output = new byte[operand1Size + operand2Size];

	if (operand1Size > 0)
	    System.arraycopy(operand1, 0, output, 0, operand1Size);
	if (operand2Size > 0)
	    System.arraycopy(operand2, 0, output, operand1Size, operand2Size);

	return output;
    }

    /**
     * Writes length bytes of inA xor inB into out and returns length; out may be inA.
     */
    private int xorBlock(byte[] inA, int inAOffset, byte[] inB, int inBOffset,
			 int length, byte[] out, int outOffset ){

	for(int i=0;i<length;i++)
	    out[outOffset+i] = (byte)(inA[inAOffset+i] ^ inB[inBOffset+i]);

	return length;
    }

    // Multiplies two 128-bit blocks in GF(2^128); always returns 0.
    private int gfMultiply(byte[] inA, int inAOffset, byte[] inB, int inBOffset,
			   int length, byte[] out, int outOffset ){
	byte[] z = {
	    (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
	    (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
	    (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
	    (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00
	};
	byte[] v = new byte[16];

	// Both operands are copied first, so out may be the same array as inA or inB.
	System.arraycopy(inA, inAOffset, v, 0, 16);
	byte[] y = new byte[16];
	System.arraycopy(inB, inBOffset, y, 0, 16);

	// Works through the bits of y from the most significant: a set bit adds the current v into z,
	// and v then moves one bit along.
	for( int i = 0; i < 128; i++ ){
	    if( getBit(y,i) == 1 )
		xorBlock(z,0,v,0,16,z,0);

	    // Bit 127 is tested before the shift because the shift discards it.
	    if( getBit(v, 127) == 0)
		v =  shiftRightOneBit(v);
	    else{
		v = shiftRightOneBit(v);
		xorBlock(v,0,reductionPoly,0,16,v,0);
	    }
	}
	System.arraycopy(z, 0, out, outOffset, length);

	return 0;
    }


    private byte[] incrementCounter(byte[] cValue, int n){

        if( cValue == null )
            throw new IllegalStateException("input parameter is null reference");

	// Works on a copy; cValue is left unchanged.
	byte[] newCounter = ArrayCopy.copyBytes(cValue);
        int to , from = (cValue.length-1);

        if( cValue.length > from )
            to = cValue.length-(n >> 3);
        else
	to = 0;

        // Adds one to the low n/8 bytes with carry: for a tail of 00 00 00 FF this gives 00 00 01
        // 00. An all-FF tail wraps to zeros without touching the earlier bytes.
        for( int j = from ;j >= to; j--){

            newCounter[j] = (byte)((cValue[j]+1) & 0xff);
            if(newCounter[j] != 0)
                break;
        }
	return newCounter;
    }

    private int ctrProcess(byte[] iCounter, byte[] input, int inOffset, int inLen,
			   byte[] output, int outOffset, boolean finalz){

	int outLen = 0, blockLen = 16;
	int shift1 = 0, shift2 = 0, keyLen = 16;
	// This local counter shadows the field; the chain continues from ghashState when there is one,
	// so successive calls share one keystream.
	byte[] counter = (ghashState == null ? ArrayCopy.copyBytes(iCounter) : ghashState);

	byte[] ksBlock = null;

        // A pending block that still falls short of 16 bytes is extended, and no output is
        // produced.
        if(pendingBlock != null && (pendingBlock.length + inLen) < blockLen ){

	    byte[] tmp = new byte[ (pendingBlock.length + inLen) ];
	    System.arraycopy(pendingBlock, 0, tmp, 0, pendingBlock.length);
	    System.arraycopy(input, inOffset, tmp, pendingBlock.length, inLen);
	    pendingBlock = tmp;
	    return 0;
        }
	ksBlock = ecbEncrypt( counter, 0, counter.length );
	int pendingLen = 0;
	// Finishes the pending block using the front of the keystream; shift2 and keyLen then describe
	// the keystream bytes left over for new input.
	if (pendingBlock != null) {
	     // we have leftover from previous processing of this block
	    pendingLen = pendingBlock.length;
	    xorBlock(pendingBlock, 0, ksBlock, 0, pendingBlock.length, output, outOffset);
	    shift2 += pendingLen;
	    outOffset += pendingLen;
	    outLen = pendingLen;
	    pendingBlock = null;
	    keyLen -= pendingLen;
	}

	// Example: with 5 pending bytes and inLen 20, the loop xors 5 and then 11 bytes and steps the
	// counter once; 27 > 25 ends the loop, so 9 bytes become pending and 16 are returned.
	while (shift1 + blockLen <= inLen + pendingLen ) {

	    xorBlock(input, inOffset, ksBlock, shift2, keyLen, output, outOffset);             // xor multiple of 128 bits
	    shift1 += keyLen;
	    inOffset += keyLen; 				      // move to the given location
	    outOffset += keyLen;                            // move to the given location
	    counter = incrementCounter( counter, 32 );               // increment the counter

	    ksBlock = ecbEncrypt( counter, 0, counter.length ); // encrypt the counter to get Y
	    shift2 = 0;						//  update boundry
	    keyLen = blockLen;					//  set keyLen
	    pendingLen = 0;
	}


	// Saved so that the next call, or the final pending step, continues with the same counter.
	ghashState = counter;
	if ( finalz ) {
	    // A final call xors every remaining byte, so the count is inLen plus any pending bytes
	    // handled above.
	    xorBlock(input, inOffset, ksBlock, shift2, inLen - shift1, output, outOffset);   // xor last bites
	    outLen += inLen;
	}else if( (shift1+blockLen) > inLen ){
	    pendingBlock = new byte[inLen - shift1];
	    System.arraycopy(input, inOffset, pendingBlock, 0, inLen - shift1);
	    outLen += shift1;
	}else if( (shift1+blockLen) == inLen ){
	    xorBlock(input, inOffset, ksBlock, shift2, blockLen, output, outOffset);   // xor last bites
	    ghashState = incrementCounter( counter, 32 );
	    outLen += inLen;
	}

	return outLen;
    }

    private void computeTag(byte[] out, int offset){

        // GHASH of the whole buffer, masked with the encryption of j0; ctrProcess with finalz true
        // returns exactly tagLength.
        byte[] S = ghash(hashKey, ghashBuffer.toByteArray());
	if( ctrProcess(j0, S, 0, tagLength, out, offset, true) != tagLength )
	    throw new IllegalStateException("failed to calculate tag, returned length is wrong");
    }

    private boolean regionEquals(byte[] inA, int offsetA, byte[] inB, int offsetB,  int length ){

	boolean equal = true;

	if( (inA != null) && (inB != null) ){

	   if( (offsetA+length) <= inA.length && (offsetB+length) <= inB.length ){

	       // Differences are ORed across every byte, so the loop runs the full length wherever the
	       // arrays differ.
	       int diff = 0;
	       for(int i=0;i<length;i++){
		   diff |= (inA[offsetA+i] ^ inB[offsetB+i]);

	       }
	       equal = (diff == 0);
	   }else
	       equal = false;

	}else
	    equal = false;

	return equal;
    }

    private int getBit(byte[] a, int byteNum){

        // Bits are numbered from the most significant bit of byte 0, so bit 127 is the lowest bit
        // of byte 15.
        if(byteNum >= (a.length << 3))
            throw new IllegalStateException("bit number is greater then a byte array length");

	int byteIndex;
	int bitShift;
	if (byteNum == 0) {
	    byteIndex = 0;
	    bitShift = 7;
	} else {
	    byteIndex = byteNum / 8;
	    bitShift = 7 - byteNum % 8;
	}

	int bit = (a[byteIndex] >> (bitShift)) & 0x1;

	return bit;
    }

    private byte[] shiftRightOneBit(byte[] bA) {

        if( bA == null)
            return bA;

        // Shifts the whole array in place as one number: the low bit of each byte carries into the
        // high bit of the next, and the same array is returned.
        int bitMask = 1;
        int bits;
        int carry = (bA[0] & bitMask );
        int lenC = bA.length;
        bA[0] = (byte)((bA[ 0 ] & 0xff ) >>> 1);

        for(int k= 1; k < lenC; k++ ) {
            bits = carry;
            carry = ( bA[ k ] & bitMask );
            bA[ k ] = (byte)((bA[ k ] & 0xff) >>> 1);

            if( bits == bitMask )
                bA[ k ] |= (1 << 7);
        }

        return( bA );
    }

    private byte[] longToBytes(long l, int n){

	// The result has n/8 bytes and starts zero-filled; bytes are filled from the end, and the loop
	// stops once the shifted value reaches zero.
	byte[] out = new byte[ (n>>3) ];

	for( int i = 0; i < out.length; i++ ){

	    l = (i == 0 ? l : (l >> 8));

	    if( l == 0 )
		break;
	    else
		out[(out.length-i-1)] = (byte)(l & 0xFF);

	}

	return out;
    }


    private void writeObject(java.io.ObjectOutputStream s)
	throws java.io.IOException {
	// Fields are written in a fixed order that readObject must mirror; the two streams are stored
	// as their byte contents.
	s.writeObject(key);
	s.writeObject(iv);
	s.writeObject(aad);
	s.writeObject(new Integer(tagLength));
	s.writeObject(cipher);
	s.writeObject(hashKey);
	s.writeObject(j0);
	s.writeObject(counter);
	s.writeObject(new Long(aadBits));
	s.writeObject(new Long(padBits));
	s.writeObject(new Long(aadPadBits));
	s.writeObject(reductionPoly);
	s.writeObject(ghashBuffer == null ? null : ghashBuffer.toByteArray());
	s.writeObject(ghashState);
	s.writeObject(cipherParams);
	s.writeObject(tagBuffer);
	s.writeObject(spillBuffer == null ? null : spillBuffer.toByteArray());
	s.writeObject(new Integer(aadLength));
	s.writeObject(pendingBlock);

    }

    private void readObject(java.io.ObjectInputStream s)
	throws java.io.IOException, ClassNotFoundException {

	// Reads back in writeObject's exact order and rebuilds both streams from the saved bytes.
	key = (byte[])s.readObject();
	iv = (byte[])s.readObject();
	aad = (byte[])s.readObject();
	tagLength = ((Integer)s.readObject()).intValue();
	cipher = (CryptoTransform)s.readObject();
	hashKey = (byte[])s.readObject();
	j0 = (byte[])s.readObject();
	counter = (byte[])s.readObject();
	aadBits = ((Long)s.readObject()).longValue();
	padBits = ((Long)s.readObject()).longValue();
	aadPadBits = ((Long)s.readObject()).longValue();
	reductionPoly = (byte[])s.readObject();
	byte[] ghashBytes = (byte[])s.readObject();
	ghashBuffer = null;
	if (ghashBytes != null) {
	    ghashBuffer = new ByteArrayOutputStream();
	    ghashBuffer.write(ghashBytes);
	}
	ghashState = (byte[])s.readObject();
	cipherParams = (Object[])s.readObject();
	tagBuffer = (byte[])s.readObject();
	byte[] spillBytes = (byte[])s.readObject();
	spillBuffer = null;
	if (spillBytes != null) {
	    spillBuffer = new ByteArrayOutputStream();
	    spillBuffer.write(spillBytes);
	}
	aadLength = ((Integer)s.readObject()).intValue();
	pendingBlock = (byte[])s.readObject();

    }
}
