package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.util.Conversion;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Random;

/**
 Implements CCMSTAR (Counter with CBC-MAC). Implements the CryptoTransform interface, but its init() method requires a
 different set of parameters:
 
 init(int mode, Object [] param, Random r)
 	param[0]: cipherName (currently only "AES")
 	param[1]: nonce (a byte array of 7 to 13 bytes)
 	param[2]: associatedData (can be null)
 	param[3]: key (a byte array containing the key)
 	param[4]: mac length (must be in the set {0,4,6,8,10,12,14,16}). 
 
 If the mac length is zero, no MAC is generated and the message is only CTR encrypted. Otherwise a CBC-MAC tag is
 computed over the message, masked with the encrypted first counter block and appended to the encrypted output.
 When decrypting, the tag at the end of the input is verified.
 */
public class CCMSTAR extends CryptoTransform implements Serializable {

	private static final long serialVersionUID = -8338953778912148820L;
	private CryptoTransform macCipher;
	private CryptoTransform ctrCipher;
	private int pending;
	private int processedLength;
	private int macLength;
	private String cipherName;
	private byte[] key;
	private byte[] nonce;
	private byte[] associatedData;
	private ByteArrayOutputStream buffer;
	private byte ctr0[] = new byte[16]; //Contador para el formateo del tag cuando se hace ctr-mac
	private byte ctr1[] = new byte[16]; 
	private byte t0[] = new byte[16]; //Valor para formatear el tag (CTR). Se utilizará para cbc-mac
	
public CCMSTAR() {
		super("CCMSTAR");
	}

/**
 * {@inheritDoc}
 */
public void reset() {
	super.reset();
	Arrays.fill(ctr0,(byte)0);
	Arrays.fill(ctr1,(byte)0);
	Arrays.fill(t0,(byte)0);
	macCipher = null;
	ctrCipher = null;
	pending = 0;
	key = null;
	cipherName = null;
	nonce = null;
	associatedData = null;
	processedLength=0;
	macLength=0;
	buffer= null;
}
static final private byte[] zeroBlock = new byte[] {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
static private final byte[] blankBlock = zeroBlock;
/**
    Initializes the CCMSTAR cipher. Mode 3 encrypts the message and appends the MAC tag (if any);
    mode 4 decrypts the message and verifies the MAC tag included.
*/
public void init(int mode, Object[] param, Random r)
throws
IllegalArgumentException {
	pending = 0;
	Object[] p = new Object[4];
	if(mode != ENCRYPT && mode != DECRYPT)
		throwArgumentError("wrong mode");
	try {
		reset();
		super.init(mode, param, r);
		cipherName = (String)param[0];
		if(!cipherName.equals("AES")){
			throwArgumentError("Wrong cipher mode.");
		}
		//The lengths of the nonce is between 7 and 13..
		nonce = (byte[])param[1];
		if(nonce.length>13||nonce.length<7){
			throwArgumentError("Invalid nonce value.");
		}
		associatedData = (byte[])param[2];
		if(associatedData!=null && associatedData.length == 0){
			associatedData=null;
		}
		byte[] keyBlock = (byte[]) param[3];
		if(keyBlock == null){
			throwArgumentError("Invalid key");
		}
		key = new byte[keyBlock.length];
		System.arraycopy(keyBlock, 0, key, 0, keyBlock.length);		
		this.macLength=((Integer)param[4]).intValue();
		if((macLength & 0x1)==1 || macLength>16 || macLength==2){
			throwArgumentError("Invalid mac size.");
		}
//		 Cifrador CBC para el CBC-MAC
		if(this.macLength>0){
			if(mode==ENCRYPT)
				pending+=macLength; 
			else
				pending-=macLength;

			this.macCipher = (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE,  (String) cipherName);
			p[0] = "CBC";  
			p[1] = new Integer(128);
			p[2] = key; 
			p[3] = zeroBlock;//El IV es nulo en cbc-mac...
			macCipher.init(ENCRYPT, p , r);
		}
			// Iniciamos el contador
		init_ctr();
			p[0] = "CTR"; 
			p[1] = new Integer((15-nonce.length)*8);
			p[2] = key; 
			p[3] =(this.macLength==0)? ctr1 : ctr0;
			ctrCipher = (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, (String) cipherName);
			ctrCipher.init(mode, p, r);

		if(this.macLength>0)
			ctrCipher.transform(blankBlock,0,blankBlock.length,t0,0,false);
	} catch (Exception x) {
		throwArgumentError(x.getMessage());
	}
}

public int transform(byte[] in, int inOff, int inLen, byte[] out, int outOff, boolean last)
throws
IllegalArgumentException,
IllegalStateException {
	try{
		if(this.mode != ENCRYPT && this.mode!=DECRYPT){
			throwStateError("Not initialized");
		}
		if(inLen<0|inOff<0||outOff<0){
			throwArgumentError("inLen must be >=0.");
		}
		if(inLen>=0 && (in==null||(inLen+inOff>in.length) )){
			throwArgumentError("Invalid argument for in");
		}
		if(this.mode==ENCRYPT){
			if(inLen >=0){	
				if(macLength==0){
					if(out==null){throwArgumentError("Null output");}
					else if(out.length<inLen) throwArgumentError("output buffer too small");
				}
				else if(!last){
					if(out==null){throwArgumentError("Null output");}
					else if(out.length<inLen) throwArgumentError("output buffer too small");
				}
				else if(last){
					if(out==null){throwArgumentError("Null output");}
					else if(mode==ENCRYPT && out.length<inLen+macLength){
						throwArgumentError("output buffer too small");
					}
					else if(mode==DECRYPT && out.length<inLen-macLength){
						throwArgumentError("output buffer too small");
					}
				}
			}
			transformCtrMac(in, inOff, inLen, out, outOff, last);
			return outputSize(inLen, last);
		}
		else{
			if(this.macLength>0)
			return transformVerify(in, inOff, inLen, out, outOff, last);
			else
				return transformPlain(in, inOff, inLen, out, outOff, last);
		}
	}catch(RuntimeException e){
		reset();
		throw e;
	}finally{
		if(last)
			reset();
	}

}

   private int transformPlain(byte[] in, int inOff, int inLen, byte[] out, int outOff, boolean last){
	   if(out==null){
		   throwArgumentError("Null output");
	   }
	   if(outOff+inLen>out.length){
		   throwArgumentError("Output buffer is too short");
	   }
	   if(!last && inLen % 16!=0){
		   throwArgumentError("Only final use can contain blocks shorter than 16");
	   }
	   return ctrCipher.transform(in, inOff, inLen, out, outOff, last); 
   }
private int transformVerify(byte[] in, int inOff, int inLen, byte[] out, int outOff, boolean last) {

	pending+=inLen;
	if(buffer==null)
		buffer= new ByteArrayOutputStream(64);
	buffer.write(in, inOff, inLen);
	if(!last)
		return 0;
	else{
		if((out==null && pending!=0) || (out!=null && outOff+pending>out.length)){
			throwArgumentError("Output buffer is too short or does not exist");
		}
		int dataLength = buffer.size() - macLength;
		if(dataLength<0){
			throwArgumentError("Message len cannot be less than 0");
		}
		if(dataLength != pending){
			throwStateError("outsize should be equal to input-macLen");
		}
		int size = (int)Math.ceil((double)pending/16)*16;
		byte[] ctrIn= buffer.toByteArray();
		byte[] ctrOut = new byte[size];
		byte[] rawdata = new byte[size];
		System.arraycopy(ctrIn, 0, rawdata, 0, pending);
		// Ctr
		for(int i=0;i<rawdata.length;i+=16){
			ctrCipher.transform(rawdata, i, 16, ctrOut, i, false);
		}
		//Debo de calcular el MAC
		byte[] macOut = CbcMacBlocks(ctrOut, 0, pending);
		byte[] MAC = new byte[16];
		System.arraycopy(macOut, macOut.length-16, MAC, 0, 16);
		for(int i=0; i<MAC.length && i<t0.length; i++){
			MAC[i]^=t0[i];
		}
    	int diff = 0;
    	for(int i=0; i<macLength; i++){
    		diff |= (ctrIn[pending+i] ^ MAC[i]);
    	}
    	if(diff != 0){
    		throwArgumentError("MAC not matched.");
    	}
		
    	for (int i = 0; i < pending; i++)
            out[outOff + i] = ctrOut[i];
		
		return pending;
	}
	
	
}

private void throwStateError(String msg){
	reset();
	throw new IllegalStateException(msg);
}

private void throwArgumentError(String msg){
	reset();
	throw new IllegalArgumentException(msg);
}


private void transformCtrMac(byte[] in, int inOff, int inLen, byte[] out, int outOff, boolean last) {
	if(macLength>0){
		if(buffer==null)
			buffer= new ByteArrayOutputStream(inLen);
		buffer.write(in, inOff, inLen);
		processedLength+=inLen;
		pending+=inLen;
		if(last){
			byte[] plain = computeCbcMac(buffer.toByteArray());
//			Debo de formatear el plain con t0
			byte[] Tag= new byte[this.macLength];
			for(int i=0; i<this.macLength && i<16; i++){
				Tag[i]=plain[plain.length-16+i];
				Tag[i]^=t0[i]; //Formateo el Tag con el bloque de iniciación t0
			}

			System.arraycopy(Tag, 0, out, outOff+inLen, this.macLength);
		}
	}
	ctrCipher.transform(in, inOff, inLen, out, outOff, last);
	pending-= inLen;
	

	
}



private byte[] computeCbcMac(byte[] message) {
	return CbcMacBlocks(message, 0, message.length);
	
}
private byte[] CbcMacBlocks(byte[] message,int inOff, int inLen) {
	ByteArrayOutputStream bb = new ByteArrayOutputStream(inLen);
	ByteArrayOutputStream ba = new ByteArrayOutputStream(16);	
	byte[] out=null;
	byte flags=0;
	bb.write(message,inOff, inLen);
	if(this.associatedData!=null && associatedData.length>0){
		flags|=(1<<6);
	}
	flags|=((macLength-2)/2<<3);
	flags|=(15-nonce.length-1);
	ba.write(flags);
	ba.write(nonce,0,nonce.length);
	int qSize=15-nonce.length;
	byte[] auxS = encodeLength(bb.size(), qSize);
	ba.write(auxS,0,auxS.length);
	out = macCipher.transform(ba.toByteArray(), 0, 16, false);
	ba.reset();
	if(this.associatedData!=null && associatedData.length>0){
		if(associatedData.length<0xFF00)
			auxS = encodeLength(associatedData.length,2); 
		else{
			auxS = encodeLength(associatedData.length,6); 
			auxS[0]=(byte) 0xFF;
				auxS[1]=(byte) 0xFE;
		}
		
		ba.write(auxS,0, auxS.length);
		int canWrite=16-ba.size();
		int pending = associatedData.length;
		int from=0;
		/*Controlo el caso en el que tenga que componer varios bloques.*/
		while(pending>canWrite){
			pending-=canWrite;
			ba.write(associatedData, from, canWrite);
			from+=canWrite;
			canWrite=16;
			out = macCipher.transform(ba.toByteArray(), 0, ba.size(), false);
			ba.reset();
		}
		ba.write(associatedData,from,pending);
		while(ba.size()<16){
			ba.write(0x00);
		}
		out = macCipher.transform(ba.toByteArray(),0,16,false);
	}
	if(bb.size()!=0){
		while((bb.size()%16)!=0){
			bb.write(0x00);
		}
		out=macCipher.transform(bb.toByteArray(), 0,bb.size(), true);
	}
	return out;
	
}
/**
* {@inheritDoc}
*/
public int inputSize() {
	return 16;
}


/*Inicializo los contadores ctr0 y ctr1 con este método*/
private void init_ctr() {
	//FIRST BLOCK
	int qSize = 15-nonce.length;
	byte flags=0;
	//ctr-0..
	flags|=(qSize-1);
	//Write the flags..
	ctr0[0]=flags;
	//Write the nonce in the arrray...
	System.arraycopy(nonce, 0, ctr0, 1, nonce.length);

	Arrays.fill(ctr0,nonce.length+1, ctr0.length,(byte)0);
	System.arraycopy(ctr0, 0, ctr1, 0, ctr0.length);
	//Incrementing the value of the postfix which identifies the block...
	ctr1[ctr1.length-1]++;
}

/*
 * Codifica len en qsize bytes
 */
private byte[] encodeLength(int len, int qsize){
	return Conversion.extendArray(Conversion.HexString2OS(Integer.toHexString(len)),qsize);
}

/**
 * Returns the number of output bytes for inLen input bytes; on the last encryption call this
 * includes the MAC tag, on decryption it excludes it.
 */
public int outputSize(int inLen, boolean last)
{
	if(mode==ENCRYPT){
		if(!last){
			if(macLength>0)
				return inLen;
			return inLen;
		}else{
			if(macLength>0){
				return pending+inLen;
			}
			return inLen;
		}
	}else{
		if(!last){
			if(macLength>0)
				return 0;
			return inLen;
		}else{
			int out=pending+inLen; 
			if(out<0)
				out=0;
			return out;
		}
	}
}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(macCipher);
		out.writeObject(ctrCipher);
		out.writeObject(new Integer(pending));
		out.writeObject(new Integer(macLength));
		out.writeObject(new Integer(processedLength));
		out.writeObject(buffer == null ? null : buffer.toByteArray());
		out.writeObject(ctr0);
		out.writeObject(ctr1);
		out.writeObject(t0);
		out.writeObject(key);
		out.writeObject(cipherName);
		out.writeObject(nonce);
		out.writeObject(associatedData);
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		macCipher = (CryptoTransform) in.readObject();
		ctrCipher = (CryptoTransform) in.readObject();
		pending = ((Integer) in.readObject()).intValue();
		macLength = ((Integer) in.readObject()).intValue();
		processedLength = ((Integer) in.readObject()).intValue();
		byte[] buffered = (byte[]) in.readObject();
		buffer = null;
		if (buffered != null) {
			buffer = new ByteArrayOutputStream(buffered.length);
			buffer.write(buffered, 0, buffered.length);
		}
		ctr0 = (byte[]) in.readObject();
		ctr1 = (byte[]) in.readObject();
		t0 = (byte[]) in.readObject();
		key = (byte[]) in.readObject();
		cipherName = (String) in.readObject();
		nonce = (byte[]) in.readObject();
		associatedData = (byte[]) in.readObject();
	}


	}
