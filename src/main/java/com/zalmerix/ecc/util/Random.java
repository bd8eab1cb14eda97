/*
 * Produces pseudo-random bytes by hashing a big-integer state. Each 20-byte block is the SHA-1
 * compression of seedValue, plus any pendingSeed, reduced modulo 2^(8*outputLength), and the state
 * then advances by the block value plus one. nextBytes splits a request into such blocks, and
 * next(bits) turns bytes into ints for the java.util.Random methods. Seeds come from the
 * constructors, setSeed, addSeed or, when unseeded, the shared SeedGenerator. In FIPS mode a
 * repeated block or repeated added seed calls condTestFailed and throws IllegalStateException;
 * nextBytes and addSeed first ask the FIPS manager for permission.
 */
package com.zalmerix.ecc.util;

import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.FIPSManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * Pseudo-random number generator based on the SHA-1 compression function,
 * with continuous tests in FIPS mode.
 */
public class Random extends java.util.Random implements Serializable
{
    /**
     * Field initializers run after the superclass constructor, so this is still null if that
     * constructor calls setSeed.
     */
    private transient FIPSManager            fipsManager = FIPSManager.getInstance();
    private boolean              faultInjectionEnabled = false;
    private BigInteger              previousSeed = null;
    private BigInteger                 seedValue = null;
    /**
     * Set by every addSeed after the first and consumed by the next block, so a second addSeed
     * before then replaces it.
     */
    private BigInteger               pendingSeed;
    private int                       blockCount;
    private int                     outputLength = 20;
    /**
     * 2^(8*outputLength), which is 2^160 for the default 20 bytes.
     */
    private BigInteger                   modulus = BigInteger.ZERO.setBit(outputLength*8);
    byte[]                            lastOutput;
    /**
     * False until a constructor body finishes; setSeed uses it to skip the permission check while
     * the superclass constructor runs.
     */
    private boolean seeded;
    private int callCount = 0;

    private static final long serialVersionUID = -6456492610135784157L;

    private static SeedGenerator seedGenerator = new SeedGenerator();

    public Random()
    {
        // No seedValue is set here, so the first nextBytes draws 20 seed bytes through addSeed.
        if (fipsManager.isFIPSMode())
            lastOutput = new byte[outputLength];
        seeded = true;
    }

    public Random(long seed)
    {
        this(seed, 20);
    }

    public Random(long seed, int outputLength)
    {
        super(seed);
        this.outputLength = outputLength;
        modulus = BigInteger.ZERO.setBit(outputLength*8);
        seedValue = BigInteger.valueOf(seed);
        // One block is generated into lastOutput at once, so the first block a caller receives
        // already has a predecessor to compare against.
        if (fipsManager.isFIPSMode())
        {
            previousSeed = BigInteger.valueOf(seed);
            lastOutput = new byte[20];
            nextBytes(lastOutput);
        }
        seeded = true;
    }
    public Random(byte[] seed)
    {
        this(seed, 20);
    }

    public Random(byte[] seed, int outputLength)
    {
        // The superclass gets the low 64 bits of the seed read as an unsigned number.
        super((new BigInteger(1,seed)).longValue());
        this.outputLength = outputLength;
        modulus = BigInteger.ZERO.setBit(outputLength*8);
        byte[] padded;
        // Shorter seeds get trailing zeros, which shifts them up as big-endian numbers: {0x05}
        // becomes 5*2^152. Longer seeds are used whole here, unlike in addSeed.
        if (seed.length < 20)
        {
            padded = new byte[20];
            System.arraycopy(seed, 0, padded, 0, seed.length);
            Arrays.fill(padded, seed.length, padded.length, (byte)0);
        } else
            padded = seed;

        seedValue = new BigInteger(1, padded);
        if (fipsManager.isFIPSMode())
        {
            previousSeed = new BigInteger(1, padded);
            lastOutput = new byte[20];
            nextBytes(lastOutput);
        }
        seeded = true;
    }

    private void generateBlock(byte[] b, int offset)
    {
        try {
            byte[] h;
            BigInteger bi, seedsum = seedValue;
            // An added seed changes only this block's hash input; it is then cleared.
            if (pendingSeed != null){
                seedsum = seedsum.add(pendingSeed);
                pendingSeed = null;
            }
            seedsum = seedsum.mod(modulus);
            // The sum is hashed as exactly outputLength big-endian bytes; a ConversionException
            // becomes IllegalArgumentException below.
            h = sha1Digest(Conversion.I2OSP(seedsum, outputLength));
            if(fipsManager.isFIPSMode())
            {
                // With fault injection on, the 40th block is replaced by the previous one, so the
                // repeat check below fails.
                if (faultInjectionEnabled)
                {
                    callCount++;
                    if ( callCount == 40)
                        h = lastOutput;
                }
                if (lastOutput==null)
                    lastOutput = new byte[20];
                // A block equal to the previous one is reported to the FIPS manager, and
                // IllegalStateException is thrown either way.
                if (Arrays.equals(h, lastOutput))
                {
                    try{
                        fipsManager.condTestFailed();
                        throw new IllegalStateException("Conditional test failed");
                    }catch(FIPSException ex){
                        throw new IllegalStateException(ex.toString());
                    }
                }
                System.arraycopy(h, 0, lastOutput, 0, h.length);
            }
            bi = new BigInteger(1,h);
            // The state becomes (seedValue + h + 1) mod modulus: seedValue 5 and h 10 give 16.
            seedValue = seedValue.add(bi);
            seedValue = seedValue.add(BigInteger.ONE);
            seedValue = seedValue.mod(modulus);

            // Always writes 20 bytes, so b needs 20 bytes free from offset.
            System.arraycopy(h, 0, b, offset, h.length);
        } catch (com.zalmerix.ecc.util.ConversionException msg) {
            throw new IllegalArgumentException(msg.getMessage());
        }
    }

    /**
     * @see java.util.Random#nextBytes(byte[])
     */
    public synchronized void nextBytes(byte[] output) throws IllegalStateException
    {
        // Permission is checked before the empty-array return, so even an empty request throws
        // when crypto is not permitted.
        checkCryptoPermitted();
        int offset = 0;
        if (output == null || output.length == 0)
            return;
        if(seedValue==null)
            addSeed(generateSeed(20));
        // Rounds length/20 up: 45 bytes give 3 blocks. Two go in place at 0 and 20, and the last
        // goes into b, from which 45 - 40 = 5 bytes are copied.
        blockCount = ((output.length + 20 - 1) / 20);

        for (int i = 0; i < blockCount-1; i++)
        {
           generateBlock(output, offset);
           offset += 20;
        }
        byte[]b = new byte[20];
        generateBlock(b, 0);
        System.arraycopy(b, 0, output, offset, output.length - (blockCount-1)*20);
    }

    /** Generate an int value less than 2^bits */
    protected int next(int bits)
    {
        int numBytes;
        int rval;
        int remainder;
        byte[] tmpBytes;

        // The bytes form a big-endian int and surplus low bits are shifted out. For bits 12, 2
        // bytes give 16 bits, shifted right by 4. For bits 32, all four bytes are kept and the
        // result may be negative.
        remainder = bits & 7;
        bits >>= 3;

        if (remainder == 0)
            numBytes = bits;
        else
            numBytes = bits + 1;

        tmpBytes = new byte[numBytes];

        nextBytes(tmpBytes);

        rval = 0;

        for (int i = 0; i < numBytes; i++)
            rval = (rval << 8) | (int)(tmpBytes[i] & 0xff);

        if (remainder != 0)
            rval >>>= 8-remainder;

        return rval;
    }

    void checkCryptoPermitted()
    {
        try
        {
            // A false answer and a FIPSException both become IllegalStateException.
            if (!fipsManager.requestCryptoOperation())
                throw(new IllegalStateException("Crypto operations are not permitted by the FIPS module right now"));
        }
        catch (FIPSException ex)
        {
            throw (new IllegalStateException(ex.toString()));
        }
    }

    /**
     * Adds seed bytes, which are mixed into the next generated block.
     */
    public synchronized void addSeed(byte[] seed)
    {
        checkCryptoPermitted();

        byte[] padded;
        // Seeds are normalized to 20 bytes: shorter ones get trailing zeros, and longer ones keep
        // only their first 20 bytes.
        if (seed.length < 20)
        {
            padded = new byte[20];
            System.arraycopy(seed, 0, padded, 0, seed.length);
            Arrays.fill(padded, seed.length, padded.length, (byte)0);
        } else if (seed.length > 20)
        {
            padded = new byte[20];
            System.arraycopy(seed, 0, padded, 0, 20);
        } else
            padded = seed;

        // The first seed becomes seedValue directly; later seeds wait in pendingSeed.
        if(seedValue==null)
        {
            seedValue = new BigInteger(1,padded);
            if (fipsManager.isFIPSMode())
            {
                previousSeed = new BigInteger(1,padded);
                lastOutput = new byte[20];
                nextBytes(lastOutput);
            }
        } else
        {
            BigInteger tmp = new BigInteger(1,padded);

            if (fipsManager.isFIPSMode())
            {
                // With no earlier seed recorded, the current seedValue becomes the comparison
                // value.
                if (previousSeed==null)
                    previousSeed = new BigInteger(1,seedValue.toByteArray());
                if(previousSeed.equals(tmp))
                {
                    try{
                        fipsManager.condTestFailed();
                        throw new IllegalStateException("Conditional test failed");
                    }catch(FIPSException ex){
                        throw new IllegalStateException(ex.toString());
                    }
                }
                previousSeed = tmp;
            }
            pendingSeed = tmp;
        }
    }

    /**
     * Sets the seed.
     */
    public synchronized void setSeed(long seed)
    {
        if (seeded)
            checkCryptoPermitted();
        super.setSeed(seed);
        // Replaces the whole state; pendingSeed and lastOutput are left as they were.
        seedValue = BigInteger.valueOf(seed);
    }


    /**
     * Runs the SHA-1 compression function once, from the standard initial values, on a single
     * 64-byte block. Input bytes are packed big-endian into 16 words and missing bytes are zero;
     * bytes past 64 are ignored and no length padding is added. For a 20-byte input, words 5 to 15
     * stay zero.
     */
    private byte[] sha1Digest(byte[] input)
    {
        byte[] digest = new byte[20];

        int [] messageBlock = new int[16];
        int [] w    = new int[80];
        int A       = 0x67452301;
        int B       = 0xEFCDAB89;
        int C       = 0x98BADCFE;
        int D       = 0x10325476;
        int E       = 0xC3D2E1F0;
        int a, b, c, d, e;
        int temp;
        int i, j, index = 0;

        // Prepare the message block from the input
        for (i = 0; i < input.length + 4 && i / 4 < messageBlock.length; i += 4)
        {
            int word = 0;
            int shift = 24;

            for (j = 0; j < 4 && i + j < input.length; j++)
            {
                word |= (input[i + j] & 0xFF) << shift;
                shift -= 8;
            }

            messageBlock[i / 4] = word;
        }


        // Initialize W...
        // w initialized with the message
        // w expanded ala SHA-1 specification
        for(i = 0; i < 16; i++)
            w[i] = messageBlock[i];

        /* Stages ...  a, b, c, d, e is the current hashed values as they are updated
           - each stage has 4 rounds *20 iteration in each
            round, b, c and d modified as specified in spec.
         */
        a   = A;
        b   = B;
        c   = C;
        d   = D;
        e   = E;

        for (i = 0; i < 80; i++)
        {
            // For i = 16 to 79, Wi = ROTL(W(i-16) ^ W(i-14) ^ W(i-8) ^ Wi-3, 1)
            if(i >= 16)
            {
                // Each later schedule word is the XOR of four earlier words, rotated left by one.
                temp = w[i - 3] ^ w[i-8] ^ w[i-14] ^ w[i-16];
                w[i] = ((temp << 1) | (temp >>> (32 - 1)));
            }

            // Rounds 0-19 use the choose function, 20-39 and 60-79 use parity, and 40-59 use
            // majority, each with its own constant.
            if(i < 20)
            {
                // A stage expects that f(B,C,D) as follows ...
                temp = ((b & c) | ((~ b) & d));
                // Select the constant
                index = 0x5A827999;
            } else if(i < 40)
            {
                temp = (b ^ c ^ d);
                // Select the constant
                index = 0x6ED9EBA1;
            } else if(i < 60)
            {
                // Select the constant
                index = -0x70e44324;
                temp = ((b & c) | (b & d) | (c & d));
            } else
            {
                // Select the constant
                index = -0x359d3e2a;
                temp = (b ^ c ^ d);
            }

            // All the stages
            temp = (((a << 5) | (a >>> (32-5))) + temp + e + w[i] + index);
            //   reset the values of A,B,C,D, and E values for the next iteration
            e = d;
            d = c;
            c = ((b << 30) | (b >>> (32-30)));
            b = a;
            a = temp;
        }

        // That's it, add A,B,C,D and E to our initial hash values and output final
        // hash
        w[0] = 0x67452301 + a;
        w[1] = 0xEFCDAB89 + b;
        w[2] = 0x98BADCFE + c;
        w[3] = 0x10325476 + d;
        w[4] = 0xC3D2E1F0 + e;

        // Write the words out big-endian
        for(i = 0; i < 5; i++)
        {
            // Each of the five words is written big-endian, giving the 20-byte result.
            digest[(4*i)] = (byte)((w[i] & 0xFF000000) >>> 24);
            digest[(4*i)+1] = (byte)((w[i] & 0x00FF0000) >>> 16);
            digest[(4*i)+2] = (byte)((w[i] & 0x0000FF00) >>> 8);
            digest[(4*i)+3] = (byte)(w[i] & 0x000000FF);
        }

        return digest;
    }

    /** Generate seed data. */
    public static byte[] generateSeed(int numBytes)
    {
        byte[] seedBytes;

        seedBytes = new byte[numBytes];

        // Draws from the static SeedGenerator shared by all instances.
        seedGenerator.fillSeed(seedBytes);

        return seedBytes;
    }




    public byte[] generateSeed(int numBytes, int arg) {
        byte[] ret = new byte[numBytes];
        seedGenerator.fillSeed(ret);
        return ret;
    }

    public int getB() { return 20; }

    /**
     * Write object state.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // Writes the state in the order readObject reads it. callCount is not written, so it
        // restarts at 0 after deserialization.
        out.writeBoolean(faultInjectionEnabled);
        out.writeObject(previousSeed);
        out.writeObject(seedValue);
        out.writeObject(pendingSeed);
        out.writeInt(blockCount);
        out.writeObject(lastOutput);
        out.writeBoolean(seeded);
        out.writeInt(outputLength);
        out.writeObject(modulus);
    }

    /**
     * Read an object.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        faultInjectionEnabled = in.readBoolean();
        previousSeed = (BigInteger)in.readObject();
        seedValue = (BigInteger)in.readObject();
        pendingSeed = (BigInteger)in.readObject();
        blockCount = in.readInt();
        lastOutput = (byte[])in.readObject();
        seeded = in.readBoolean();
        outputLength = in.readInt();
        modulus = (BigInteger)in.readObject();
        // fipsManager is transient, so it is fetched again here.
        fipsManager = FIPSManager.getInstance();
    }
}
