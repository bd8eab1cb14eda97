package com.zalmerix.ecc.util;

import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.FIPSManager;
import com.zalmerix.ecc.system.SystemConfig;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
 * Abstract base class for deterministic random bit generators.
 */
public abstract class DRBG extends Random implements Serializable {
    private static final long serialVersionUID = -7525128694472454832L;
	private transient FIPSManager fipsManager = FIPSManager.getInstance();
    
    /**
     * Flag indicating test mode: the 40th checked output is replaced
     * by the previous one so that the conditional test trips.
     */
    protected boolean testMode = false;
    /**
     * Number of checked outputs. Used only in testMode.
     */
    private int outputCount = 0;
    /**
     * Previous output, kept for the conditional test.
     */
    private byte[] lastOutput2 = null;
    
    /**
     * Flag indicating whether the operation can be seeded
     */
    private boolean seedable;
    /**
     * Strength to use when generating the seeds
     */
    protected int securityStrength;
    /**
     * Flag indicating whether future numbers are unpredictable 
     * in the event of a state compromise
     */
    protected boolean predictionResistance;
    /**
     * Entropy supplied at initialization
     */
    protected byte[] entropy;
    /**
     * Internal working state: invalid
     */
    protected final int stateInvalid = 0;
    /**
     * Internal working state: valid
     */
    protected final int stateReady = 1;
    /**
     * Internal working state: indicates a catastrophic error has occurred  
     * such that the generated bits are not random
     */
    protected final int stateError = 0xff;
    /**
     * Current working state
     */
    protected int state = stateInvalid;
    /**
     * Flag indicating whether the operation should be reseeded
     */
    protected boolean reseedOnGenerate = false;
    /**
     * Name of the algorithm used
     */
    protected String algorithmName;
    /**
     * Maximum length of input parameters 
     */
    protected long maxInputLength;
    /**
     * Maximum number of bytes that can be generated for seed material
     */
    protected final int maxSeedBytes = 1<<29;
    
    /**
     * get a new copy of the byte array,
     * null resolves to null.
     */
    private static byte[] copyNullable(byte[] main) {
	    return main == null ? null : ArrayCopy.copyBytes(main);
    }

    /**
     * 
     * @param algorithmName name of the algorithm used
     * @param maxInputLength maximum length of input parameters
     * @param testMode enables test mode
     */
    DRBG(String algorithmName, long maxInputLength, boolean testMode) {
        this.testMode = testMode;
        SystemConfig config = SystemConfig.getConfig();
        securityStrength = config.getSecurityStrength();
        predictionResistance = config.getPredictionResistanceFlag();
        this.algorithmName = algorithmName;
        this.maxInputLength = maxInputLength;
        state = stateReady;
        seedable = true;
    }
    
    private SeedingSource seedingSource;
    private boolean instantiated;
    private byte[] nonce;
    
    private void checkNotInstantiated(){
        if(instantiated) {
            throw new IllegalStateException("Already instantiated.");
        }
    }

    public synchronized void nextBytes(byte[] input, byte[] additionalInput) throws IllegalStateException {
        checkCryptoPermitted();
        ensureInstantiated();
        try {
            if(!fipsManager.requestCryptoOperation()){
                throw new IllegalStateException("Crypto operations are not permitted by the FIPS module right now");
            }
        } catch (FIPSException e1) {
            throw new IllegalStateException(e1.toString());
        }
        generateInternal(input, additionalInput);
    }
    /**
     * Generate the requested number of pseudorandom
     * bytes using the underlying DRBG algorithms
     * and write them to the input byte array.
     */
    public synchronized void nextBytes(byte[]  bytes) {
        checkCryptoPermitted();
        ensureInstantiated();
        nextBytes(bytes, seedingSource != null ? seedingSource.getAdditionalInputForGenerate() : null);
    }
    
    private synchronized void ensureInstantiated(){
        if(!instantiated){
            instantiateFromSources();
            instantiated = true;
        }
    }
    
    /**
     * 
     * @param predictionResistance - flag indicating whether future outputs need to be unpredictable in case the entropy is compromised
     * @param source an object from which the additional input required and entropy will be obtained.
     * If this object provides no entropy then a default entropy source will be used.
     * @param entropy - entropy to keep; may be null.
     * @param nonce - nonce used for instantiation; if null a generated one is used.
     */
    public void init (boolean predictionResistance,
    				  SeedingSource source,
    				  byte[] entropy,
    				  byte[]  nonce){
    	checkCryptoPermitted();
    	checkNotInstantiated();
    	this.predictionResistance = predictionResistance;
    	seedingSource = source;
    	this.entropy = copyNullable(entropy);
    	this.nonce = copyNullable(nonce);
    	ensureInstantiated();
    }
    
    /**
     * Initializes with the configured prediction resistance flag
     * and no seeding source, entropy or nonce.
    */
    public void init(){
    	checkCryptoPermitted();
    	init(SystemConfig.getConfig().getPredictionResistanceFlag(), null, null, null);
    }
    
    /**
     * Adds the given value as seed material by reseeding the DRBG.
     * The call is ignored if the DRBG does not support seeding.
     */
    public synchronized void setSeed(long seed) {
        if(seedable){
            checkCryptoPermitted();
            ensureInstantiated();
            byte[] seedBytes = new byte[8];
            for (int i = 0; i < 8; i++) {
                seedBytes[i] = (byte)seed;
                seed >>= 8;
            }
            addSeed(seedBytes);
        }
    }
    
    /**
     * Adds additional seed material to the DRBG by reseeding the DRBG.
     * If the DRBG does not support adding seed material then the call 
     * shall be ignored.
     * @param seed the seed material
     */
    public synchronized void addSeed(byte[] seed) {
        if(seedable){
            checkCryptoPermitted();
            drbgReseed(seed);
        }
    }
    
    /**
     * Instantiate with entropy input of the security strength and
     * a nonce of half the security strength plus one.
     */
    void instantiateFromSources() {
        instantiate(getEntropyInput(securityStrength), takeNonce(securityStrength / 2 + 1));
    }
    /**
     * Reseed using the additional input from the seeding source, if any
     */
    public synchronized void drbgReseed(){
        checkCryptoPermitted();
        ensureInstantiated();
        byte[] additionalInputForReseed=null;
        if(seedingSource != null){
            additionalInputForReseed = seedingSource.getAdditionalInputForReseed();
        }
        drbgReseed(additionalInputForReseed);
    }
    
    /**
     * Reseed this instance of the drbg by obtaining new entropy
     */
    public synchronized void drbgReseed(byte[] additionalInput)  {
        checkCryptoPermitted();
        ensureInstantiated();
        if (state == stateInvalid) {
            throw new IllegalStateException("Invalid internal working state");
        }
        if(additionalInput != null && additionalInput.length > maxInputLength){
            throw new IllegalStateException("the length of seed can't exceed "+ maxInputLength);
        }
        byte[] entropyInput = getEntropyInput(securityStrength);
        if (entropyInput == null) {
            state = stateError;
            throw new IllegalStateException("Catastrophic error");
        }
        reseed(entropyInput, additionalInput);
    }
    
    /**
     * Generate the requested number of pseudorandom bytes using the DRBG algorithms
     * and write them to the given byte array
     * @param output byte array to hold output bits
     * @param additionalInput optional additional input parameter
     */
     private void generateInternal(byte[] output, byte[] additionalInput) {
         if (state == stateInvalid || state == stateError) {
            throw new IllegalStateException("Invalid internal working state");
        }
        if (additionalInput != null && additionalInput.length > maxInputLength) {
            throw new IllegalStateException("Invalid additional input parameter, can't exceed "+ maxInputLength);
        }

        if (predictionResistance) {
            drbgReseed(additionalInput);
            additionalInput = null;
        }

        generate(output, additionalInput);
        if (reseedOnGenerate) {
             drbgReseed();
             generate(output, additionalInput);
         }
    }
    
    abstract void instantiate(byte[] entropyInput, byte[] nonce);
    abstract void reseed(byte[] entropyInput, byte[] additionalInput);
    abstract void generate(byte[] output, byte[] additionalInput);
    
    /**
     * Conditional test: in FIPS mode an output equal to the previous one fails.
     */
    protected void sha1Digest(byte[] digestOutput)
    {
        if(testMode){
            outputCount++;
            if(outputCount == 40){
                digestOutput = lastOutput2;
            }
        }
        
        if(fipsManager.isFIPSMode()){
        // conditional test - for random number generators
        if(lastOutput2 == null){
            lastOutput2 = new byte[digestOutput.length];
        }else if(Arrays.equals(lastOutput2, digestOutput)){
            try {
                fipsManager.condTestFailed();
                throw new IllegalStateException("conditional test failed");
            }catch(FIPSException f){
                throw new IllegalStateException(f.toString());
            }
        }
        
        // save the output 
        System.arraycopy(digestOutput, 0, lastOutput2, 0, lastOutput2.length);
        }
    }

    byte[] takeNonce(int length) {
        byte[] ret = nonce;
        nonce = null;
        if(ret == null){
            ret = generateSeed(length);
        }
        return ret;
    }
    
    byte[] getEntropyInput(int entropySize) {
        byte[] entropy = null;
        if(seedingSource != null){
            entropy = seedingSource.getEntropy();
        }
        if(entropy == null){
            entropy = generateSeed(entropySize);
        }
        return entropy;
    }
    
    byte[] concat(byte[] bytes1, byte[] bytes2) {
        if (bytes1 == null) {
            return bytes2;
        } else if (bytes2 == null) {
            return bytes1;
        } 
        return concatRange(bytes1, 0, bytes1.length, bytes2, 0, bytes2.length);
    }

    byte[] concatRange(byte[] bytes1, int off1, int len1, byte[] bytes2, int off2, int len2) {
        if (bytes1 == null) {
            off1 = 0;
            len1 = 0;
        } 
        if (bytes2 == null) {
            off2 = 0;
            len2 = 0;
        } 
        byte[] output = new byte[len1 + len2];
        copyConcat(bytes1, off1, len1, bytes2, off2, len2, output, 0);
        return output;
    }

    int concatTo(byte[] bytes1, int off1, byte[] bytes2, int off2, byte[] output, int outOff) {
        int len1 = (bytes1 == null) ? 0 : bytes1.length;
        int len2 = (bytes2 == null) ? 0 : bytes2.length;
        if (output == null || output.length < len1 + len2) {
            throw new IllegalStateException("out is not provided or its length is not enough");
        }
        return copyConcat(bytes1, off1, len1, bytes2, off2, len2, output, outOff);
    }
    
    int copyConcat(byte[] bytes1, int off1, int len1, byte[] bytes2, int off2, int len2, byte[] output, int outOff) throws IllegalStateException {
        int totalLen;
        if (bytes1 == null) {
            len1 = 0; 
            off1 = 0;
        }
        if (bytes2 == null) {
            len2 = 0;
            off2 = 0;
        }
        
        totalLen = len1 + len2;
        if ((output == null) || (output.length < totalLen)) {
            throw new IllegalStateException("out is not provided or its length is not enough");
        }
     
        if (bytes1 != null) {
            System.arraycopy(bytes1, off1, output, outOff, len1);
        }
        if (bytes2 != null) {
            System.arraycopy(bytes2, off2, output, outOff + len1, len2);
        }
        return totalLen;
    }
    
    
    /**
     *  Increment the counter
     */
    byte[] incrementCounter(byte[] V, int outlen) {
        int i = 0;

        if (V == null) {
            throw new IllegalStateException("cannot increment null array");
        }
        i = V.length;
        while (--i >= 0) {
            V[i]++;
            if (V[i] != 0) {
                break;
            }
        }
        if (V.length != outlen) {
            byte[] tmp = new byte[outlen];

            System.arraycopy(V, (V.length - outlen), tmp, 0, outlen);
            return tmp;
        }
        return V;
    }

    /**
     * Sum vectors modulo 2^outlen
     */
    
    byte[] sumArrays(byte[][] V, int outlen) {
        int len;
        if (V == null) {
            return null;
        }
        len = V.length;
        
        byte[] Vtmp = new byte[outlen];
        int addCarry;
        byte[] instr;
        int j, i;

        for (j = 0; j < len; j++) {
            instr = V[j];
            if (instr == null) {
                continue;
            }
            addCarry = 0;
            i = outlen - 1;
            for (int k = instr.length - 1; k >= 0; k--) {
                short res, n1, n2;

                n1 = (short) (Vtmp[i] & 0xff);
                n2 = (short) (instr[k] & 0xff);
                res = (short) (n1 + n2 + addCarry);
                addCarry = (byte) (res >> 8);
                Vtmp[i] = (byte) res;
                i--;
            }
            for (; i >= 0 && addCarry == 1; i--) {
                short res, n1;

                n1 = (short) (Vtmp[i] & 0xff);
                res = (short) (n1 + addCarry);
                addCarry = (byte) (res >> 8);
                Vtmp[i] = (byte) res;
            }
        }
        return Vtmp;
    }
    
    
    byte[] xorArrays(byte[] S, byte[] V) {
        byte [] rV;
        if (S == null || V == null) {
            throw new IllegalStateException("cannot produce xor of null byte array");
        }
        if(S.length != V.length){
            throw new IllegalStateException("cannot produce xor for byte arrays with different length");
        }
        rV = new byte[S.length];
        xorInto(S, 0, V, 0, S.length, rV, 0);
        return rV;
    }
    
    void xorInto(byte[] S, int Soff, byte[] V, int Voff, int len, byte[] out, int ofs) {
        int i;
        
        if (S == null || V == null) {
            throw new IllegalStateException("cannot produce xor of null byte array");
        }
        
        if (out == null || out.length != len) {
            throw new IllegalStateException("output length doesn't match the input");
        }
        
        i = len;
        try {
            do{
               out[ofs+i-1] = (byte)(S[Soff+i-1] ^ V[Voff+i-1]);
            }while(--i > 0);
        } catch (ArrayIndexOutOfBoundsException ae) {
            // an index out of range ends the operation silently
        }
        
    }    
    
    private void writeObject(ObjectOutputStream o) throws IOException {
        o.writeObject(lastOutput2);
        o.writeObject(new Boolean(seedable));
        o.writeObject(new Integer(securityStrength));
        o.writeObject(new Boolean(predictionResistance));
        o.writeObject(entropy);
        o.writeObject(new Integer(state));
        o.writeObject(new Boolean(reseedOnGenerate));
        o.writeObject(algorithmName);
        o.writeObject(new Long(maxInputLength));
        o.writeObject(seedingSource);
        o.writeObject(new Boolean(instantiated));
        o.writeObject(nonce);
    }
    
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException{
        lastOutput2 = (byte[])stream.readObject();
        seedable = ((Boolean)stream.readObject()).booleanValue();
        securityStrength = ((Integer)stream.readObject()).intValue();
        predictionResistance = ((Boolean)stream.readObject()).booleanValue();
        entropy = (byte[])stream.readObject();
        state = ((Integer)stream.readObject()).intValue();
        reseedOnGenerate = ((Boolean)stream.readObject()).booleanValue();
        algorithmName = (String)stream.readObject();
        maxInputLength = ((Long)stream.readObject()).longValue();
        seedingSource = (SeedingSource)stream.readObject();
        instantiated = ((Boolean)stream.readObject()).booleanValue();
        nonce = (byte[])stream.readObject();
        fipsManager = FIPSManager.getInstance();
     }

    
    /**
     * A class that aids in the initialization of the DRBG.
     * It provides additional information needed to seed the DRBG:
     * <ul>
     *     <li>initial entropy</li>
     *     <li>additional input for reseed</li>
     *     <li>additional input for generate</li>
     * </ul>
     */
    public static class SeedingSource implements Serializable{
		
		private static final long serialVersionUID = 2356558122162134605L;
		private byte[] entropy, reseedInput, generateInput;
		
		public void setEntropy(byte[] entropy){
			this.entropy = copyBytes(entropy);
		}
		
		public byte[] getEntropy(){
			try{
				return entropy;
			}finally{
				entropy = null;
			}
		}
		
		public byte[] getAdditionalInputForReseed(){
			try{
				return reseedInput;
			}finally{
				reseedInput = null;
			}
		}
		
		public void setAdditionalInputForReseed(byte[] input){
			reseedInput = copyBytes(input);
		}
		
		public byte[] getAdditionalInputForGenerate(){
			try{
				return generateInput;
			}finally{
				generateInput = null;
			}
		}
		
		public void setAdditionalInputForGenerate(byte[] input){
			generateInput = copyBytes(input);
		}
		private void writeObject(ObjectOutputStream o) throws IOException {
			o.writeObject(entropy);
			o.writeObject(reseedInput);
			o.writeObject(generateInput);
		}

		private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
			entropy = (byte[]) stream.readObject();
			reseedInput = (byte[]) stream.readObject();
			generateInput = (byte[]) stream.readObject();
		}

	}
    
    public static final Class TYPE;
    
    static{
        Class aux;
        try{
            aux = Class.forName("com.zalmerix.ecc.util.DRBG");
        }catch(ClassNotFoundException ex){
            throw new IllegalStateException();
        }
        TYPE = aux;
    }

    static byte[] copyBytes(byte[] src) {
	    return copyNullable(src);
    }
}
