/*
 * Generates random bytes from an HMAC chain. instantiate sets key and chainingValue to fixed fills
 * and mixes in the seed, copyNullable folds seed or extra input into both, and generate MACs
 * chainingValue under key again and again to fill the buffer. Every MAC goes through one
 * CryptoTransform, which is re-keyed on each hmac call. instantiate must run before reseed or
 * generate, since both read key and chainingValue. The nested classes fix the hash, strength and
 * interval.
 */
package com.zalmerix.ecc.util;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
 * HMAC DRBG.
 */
public abstract class HmacRandom extends DRBG implements Serializable
{
    /**
     * Static and false, so every instance gives DRBG the same prediction-resistance setting.
     */
    private static boolean predictionResistance2 = false;

    private byte[] chainingValue = null;  // the V value
    private byte[] key = null;
    private int reseedCounter;
    private CryptoTransform macTransform;
    /**
     * Byte length of key and chainingValue, strength/8: 20 for SHA-1 and 64 for SHA-512.
     */
    private int outputLength2;
    private String hashName;

    private static final long serialVersionUID = -7122111935914355392L;

    HmacRandom(String hashName, int strength, long interval)
    {
        super("HMAC"+hashName, interval, predictionResistance2);
        // securityStrength comes from DRBG and may be at most half the strength bits, so up to 128
        // for SHA256.
        if (securityStrength > strength/2)
            throw new IllegalArgumentException("Invalid security strength value");
        macTransform = (CryptoTransform)CryptoManager.getInstance(
                CryptoTransform.TYPE, "HMAC");
        this.hashName = hashName;
        outputLength2 = strength>>3;
    }


    /**
     * Initializes the key and V values from the seed material.
     */
    void instantiate(byte[] entropyInput, byte[] nonce)
    {
        // The seed is entropyInput, then nonce, then the DRBG entropy field.
        byte[] seed = concat(concat(entropyInput, nonce), entropy);
        // Key starts as all zero bytes and chainingValue as all 0x01 bytes before the seed is
        // mixed in.
        key = new byte[outputLength2];
        Arrays.fill(key, (byte)0x00);
        chainingValue = new byte[outputLength2];
        Arrays.fill(chainingValue, (byte)0x01);
        copyNullable(seed);
        reseedCounter = 1;
    }

    /**
     * Called to update the key, V values and reseed counter
     */
    void reseed(byte[] entropyInput, byte[] additionalInput)
    {
        copyNullable(concat(entropyInput, additionalInput));
        reseedCounter = 1;
    }

    /**
     * Fills <code>buf</code> with new data
     */
    void generate(byte[] buf, byte[] additionalInput)
    {
        if (buf == null)
            throw new IllegalStateException("buffer is null");

        // Past the limit nothing is written: reseedOnGenerate is set and buf keeps its contents.
        // reseedCounter restarts at 1 on each seeding.
        if (reseedCounter > 0x20000000)
        {
            reseedOnGenerate = true;
            return;
        }

        if (additionalInput != null)
        {
            copyNullable(additionalInput);
        }
        // The loop runs at least once. Each round replaces chainingValue with its MAC under key
        // and appends it, so with 32-byte MACs a 40-byte buf takes two rounds and gets the first
        // 40 of the 64 bytes.
        byte[] accumulator = null;
        
        //collect enough output to satisfy request
        while (accumulator==null || accumulator.length < buf.length)
        {
            chainingValue = hmac(key, new byte[][] { chainingValue });
            sha1Digest(chainingValue);
            accumulator = concat(accumulator, chainingValue);
        }

        System.arraycopy(accumulator, 0, buf, 0, buf.length);
        // Runs even when additionalInput is null, so key and chainingValue change after every
        // filled request.
        copyNullable(additionalInput);
        reseedCounter++;
    }

    /**
     * Updates the key and V values with the given data, which may be null.
     */
    void copyNullable(byte[] data)
    {
        // One round always runs: key becomes the MAC of chainingValue, a 0x00 byte and data, then
        // chainingValue is MACed under the new key. Non-null data adds a second round with 0x01 as
        // the separator.
        key = hmac(key, new byte[][] { chainingValue, { 0x00 }, data
                });
        chainingValue = hmac(key, new byte[][] { chainingValue });
        if (data != null)
        {
            key = hmac(key, new byte[][] { chainingValue, { 0x01 },
                    data });
            chainingValue = hmac(key, new byte[][] { chainingValue });
        }
    }

    /**
     * Return the HMAC of data 1 ... data n under key
     */
    private byte[] hmac(byte[] key, byte[][] data)
    {
        macTransform.init(CryptoTransform.GENKEY, new Object[] {
                hashName, key }, null);
        // Chunks before the last are fed unfinished, and null ones with length 0. The last chunk
        // finishes the MAC and returns it, so data needs at least one element.
        for (int j = 0; j < data.length-1; j++)
        {
            macTransform.transform(data[j], 0,
                    (data[j] == null ? 0 : data[j].length), false);
        }
        return macTransform.transform(data[data.length-1], 0,
                (data[data.length-1] == null ? 0 : data[data.length-1].length), true);
    }

    /**
     * Write object state.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // readObject reads these fields back in this exact order; the static setting is not
        // written.
        out.writeObject(chainingValue);
        out.writeObject(key);
        out.writeInt(reseedCounter);
        out.writeObject(macTransform);
        out.writeInt(outputLength2);
        out.writeObject(hashName);
    }

    /**
     * Read an object.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        chainingValue = (byte[])in.readObject();
        key = (byte[])in.readObject();
        reseedCounter = in.readInt();
        macTransform = (CryptoTransform)in.readObject();
        outputLength2 = in.readInt();
        hashName = (String)in.readObject();
    }

    public static final class HmacSHA1Random extends HmacRandom implements Serializable
    {
        private static final long serialVersionUID = 6847912916083459135L;

        public HmacSHA1Random() { super("SHA-1", 160, 1l<<35); }
    }

    public static final class HmacSHA224Random extends HmacRandom implements Serializable
    {
        private static final long serialVersionUID = -8414525870192793723L;

        public HmacSHA224Random() { super("SHA224", 224, 1l<<35); }
    }

    public static final class HmacSHA256Random extends HmacRandom implements Serializable
    {
        private static final long serialVersionUID = 943059293293630491L;
        public HmacSHA256Random() { super("SHA256", 256, 1l<<35); }
    }

    public static final class HmacSHA384Random extends HmacRandom implements Serializable
    {
        private static final long serialVersionUID = 6960186948467732934L;
        public HmacSHA384Random() { super("SHA384", 384, 1l<<35); }
    }

    public static final class HmacSHA512Random extends HmacRandom implements Serializable
    {
        private static final long serialVersionUID = -570617823890473137L;
        public HmacSHA512Random() { super("SHA512", 512, 1l<<35); }
    }
}
