/*
 * Implements the shared machinery for the 32-bit-word SHA-2 hashes on top of the SHA base class:
 * eight int chaining words, a 64-byte block size, the length trailer and the block compression.
 * reset copies initialState into state, compress folds each 64-byte block into state,
 * writeBitLength stores the message length at the end of the shared buffer, and writeDigest, left
 * to subclasses, turns state into output bytes. getStateWords and setStateWords expose state as
 * unsigned BigIntegers, and the custom serialization carries only state and initialState.
 * initialState needs at least eight words before reset runs.
 */
package com.zalmerix.ecc.scheme;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;

/**
 * Serialized through the private writeObject and readObject pair below, which control exactly
 * which fields go into the stream.
 */
public abstract class SHA32 extends com.zalmerix.ecc.scheme.SHA
    implements Serializable
{

    /**
     * The name goes to the base class unchanged; state starts as eight zero words, and
     * initialState is not assigned here.
     */
    protected SHA32(String s)
    {
        super(s);
        state = new int[8];
    }

    public void reset()
    {
        // The base reset runs first, then the eight words are copied one by one, so state never
        // shares the initialState array and later compress calls cannot alter the starting values.
        super.reset();
        state[0] = initialState[0];
        state[1] = initialState[1];
        state[2] = initialState[2];
        state[3] = initialState[3];
        state[4] = initialState[4];
        state[5] = initialState[5];
        state[6] = initialState[6];
        state[7] = initialState[7];
    }

    /**
     * Subclasses choose how many state words to emit and write them into out starting at offset.
     */
    protected abstract void writeDigest(byte out[], int offset);

    protected int blockSize()
    {
        // 64 bytes is 512 bits, which matches compress reading sixteen 4-byte words per call.
        return 64;
    }

    // Puts the message length in bits, big-endian, into bytes 56 to 63 of the buffer.
    protected void writeBitLength(int bytesInBlock)
    {
        // The shifts treat bitCount[0] as a count of whole 64-byte blocks, so total bits are
        // bitCount[0] << 9 plus bytesInBlock << 3. Bytes 56 to 61 therefore take bitCount[0]
        // shifted right by 47, 39, 31, 23, 15 and 7, which are bit positions 56, 48, 40, 32, 24
        // and 16 of the total minus 9.
        buffer[56] = (byte)(int)(bitCount[0] >>> 47 & 255L);
        buffer[57] = (byte)(int)(bitCount[0] >>> 39 & 255L);
        buffer[58] = (byte)(int)(bitCount[0] >>> 31 & 255L);
        buffer[59] = (byte)(int)(bitCount[0] >>> 23 & 255L);
        buffer[60] = (byte)(int)(bitCount[0] >>> 15 & 255L);
        buffer[61] = (byte)(int)(bitCount[0] >>> 7 & 255L);
        // Byte 62 holds bits 8 to 15 of the total: bit 8 comes only from bytesInBlock (bit 5 of
        // it, since bytesInBlock << 3 is below 512), and the rest from bitCount[0] << 1. Example:
        // one block plus 40 bytes gives byte 62 = 2 | 1 = 3 and byte 63 = 320 & 255 = 64, so 3 *
        // 256 + 64 = 832 = 512 + 320. This holds only while bytesInBlock is below 64.
        buffer[62] = (byte)(int)(bitCount[0] << 1 & 255L | bytesInBlock >>> 5);
        buffer[63] = (byte)(bytesInBlock << 3 & 255);
    }

    // SHA-256 compression of one 64-byte block starting at offset.
    protected void compress(byte block[], int offset)
    {
        // The working registers are locals; state is untouched until the final additions, and the
        // caller must supply at least 64 bytes from offset onward.
        int a0 = state[0];
        int b0 = state[1];
        int c0 = state[2];
        int d0 = state[3];
        int e0 = state[4];
        int f0 = state[5];
        int g0 = state[6];
        int h0 = state[7];
        int round = 0;
        // Loads four bytes big-endian, so bytes 01 02 03 04 become 0x01020304; the & 255 keeps
        // negative bytes from sign-extending over the higher bits.
        int w0 = (block[offset++] & 255) << 24 | (block[offset++] & 255) << 16 | (block[offset++] & 255) << 8 | block[offset++] & 255;
        // t = h + Sigma1(e) + Ch(e,f,g) + K + W. Each (x >>> n | x << 32-n) pair is a right
        // rotation by n (6, 11 and 25 here). Ch is written as g ^ e & (f ^ g), which takes f's bit
        // where e's bit is 1 and g's where it is 0. int overflow gives the required addition mod
        // 2^32.
        int t0 = h0 + ((e0 >>> 6 | e0 << 26) ^ (e0 >>> 11 | e0 << 21) ^ (e0 >>> 25 | e0 << 7)) + (g0 ^ e0 & (f0 ^ g0)) + roundConstants[round++] + w0;
        // New e is d + t.
        int e1 = d0 + t0;
        // New a is t + Sigma0(a) + Maj(a,b,c), with rotations by 2, 13 and 22; a & b | c & (a | b)
        // is 1 exactly where at least two of the three bits are 1.
        int a1 = t0 + ((a0 >>> 2 | a0 << 30) ^ (a0 >>> 13 | a0 << 19) ^ (a0 >>> 22 | a0 << 10)) + (a0 & b0 | c0 & (a0 | b0));
        int w1 = (block[offset++] & 255) << 24 | (block[offset++] & 255) << 16 | (block[offset++] & 255) << 8 | block[offset++] & 255;
        // Each round creates only a new a and a new e, so the other six registers are just earlier
        // values under old names: here g0 plays h, f0 plays g, e0 plays f, and a0, b0, c0 serve as
        // b, c, d.
        int t1 = g0 + ((e1 >>> 6 | e1 << 26) ^ (e1 >>> 11 | e1 << 21) ^ (e1 >>> 25 | e1 << 7)) + (f0 ^ e1 & (e0 ^ f0)) + roundConstants[round++] + w1;
        int e2 = c0 + t1;
        int a2 = t1 + ((a1 >>> 2 | a1 << 30) ^ (a1 >>> 13 | a1 << 19) ^ (a1 >>> 22 | a1 << 10)) + (a1 & a0 | b0 & (a1 | a0));
        int w2 = (block[offset++] & 255) << 24 | (block[offset++] & 255) << 16 | (block[offset++] & 255) << 8 | block[offset++] & 255;
        int t2 = f0 + ((e2 >>> 6 | e2 << 26) ^ (e2 >>> 11 | e2 << 21) ^ (e2 >>> 25 | e2 << 7)) + (e0 ^ e2 & (e1 ^ e0)) + roundConstants[round++] + w2;
        int e3 = b0 + t2;
        int a3 = t2 + ((a2 >>> 2 | a2 << 30) ^ (a2 >>> 13 | a2 << 19) ^ (a2 >>> 22 | a2 << 10)) + (a2 & a1 | a0 & (a2 | a1));
        int w3 = (block[offset++] & 255) << 24 | (block[offset++] & 255) << 16 | (block[offset++] & 255) << 8 | block[offset++] & 255;
        int t3 = e0 + ((e3 >>> 6 | e3 << 26) ^ (e3 >>> 11 | e3 << 21) ^ (e3 >>> 25 | e3 << 7)) + (e1 ^ e3 & (e2 ^ e1)) + roundConstants[round++] + w3;
        int e4 = a0 + t3;
        int a4 = t3 + ((a3 >>> 2 | a3 << 30) ^ (a3 >>> 13 | a3 << 19) ^ (a3 >>> 22 | a3 << 10)) + (a3 & a2 | a1 & (a3 | a2));
        int w4 = (block[offset++] & 255) << 24 | (block[offset++] & 255) << 16 | (block[offset++] & 255) << 8 | block[offset++] & 255;
        int t4 = e1 + ((e4 >>> 6 | e4 << 26) ^ (e4 >>> 11 | e4 << 21) ^ (e4 >>> 25 | e4 << 7)) + (e2 ^ e4 & (e3 ^ e2)) + roundConstants[round++] + w4;
        int e5 = a1 + t4;
        int a5 = t4 + ((a4 >>> 2 | a4 << 30) ^ (a4 >>> 13 | a4 << 19) ^ (a4 >>> 22 | a4 << 10)) + (a4 & a3 | a2 & (a4 | a3));
        int w5 = (block[offset++] & 255) << 24 | (block[offset++] & 255) << 16 | (block[offset++] & 255) << 8 | block[offset++] & 255;
        int t5 = e2 + ((e5 >>> 6 | e5 << 26) ^ (e5 >>> 11 | e5 << 21) ^ (e5 >>> 25 | e5 << 7)) + (e3 ^ e5 & (e4 ^ e3)) + roundConstants[round++] + w5;
        int e6 = a2 + t5;
        int a6 = t5 + ((a5 >>> 2 | a5 << 30) ^ (a5 >>> 13 | a5 << 19) ^ (a5 >>> 22 | a5 << 10)) + (a5 & a4 | a3 & (a5 | a4));
        int w6 = (block[offset++] & 255) << 24 | (block[offset++] & 255) << 16 | (block[offset++] & 255) << 8 | block[offset++] & 255;
        int t6 = e3 + ((e6 >>> 6 | e6 << 26) ^ (e6 >>> 11 | e6 << 21) ^ (e6 >>> 25 | e6 << 7)) + (e4 ^ e6 & (e5 ^ e4)) + roundConstants[round++] + w6;
        int e7 = a3 + t6;
        int a7 = t6 + ((a6 >>> 2 | a6 << 30) ^ (a6 >>> 13 | a6 << 19) ^ (a6 >>> 22 | a6 << 10)) + (a6 & a5 | a4 & (a6 | a5));
        int w7 = (block[offset++] & 255) << 24 | (block[offset++] & 255) << 16 | (block[offset++] & 255) << 8 | block[offset++] & 255;
        int t7 = e4 + ((e7 >>> 6 | e7 << 26) ^ (e7 >>> 11 | e7 << 21) ^ (e7 >>> 25 | e7 << 7)) + (e5 ^ e7 & (e6 ^ e5)) + roundConstants[round++] + w7;
        int e8 = a4 + t7;
        int a8 = t7 + ((a7 >>> 2 | a7 << 30) ^ (a7 >>> 13 | a7 << 19) ^ (a7 >>> 22 | a7 << 10)) + (a7 & a6 | a5 & (a7 | a6));
        int w8 = (block[offset++] & 255) << 24 | (block[offset++] & 255) << 16 | (block[offset++] & 255) << 8 | block[offset++] & 255;
        int t8 = e5 + ((e8 >>> 6 | e8 << 26) ^ (e8 >>> 11 | e8 << 21) ^ (e8 >>> 25 | e8 << 7)) + (e6 ^ e8 & (e7 ^ e6)) + roundConstants[round++] + w8;
        int e9 = a5 + t8;
        int a9 = t8 + ((a8 >>> 2 | a8 << 30) ^ (a8 >>> 13 | a8 << 19) ^ (a8 >>> 22 | a8 << 10)) + (a8 & a7 | a6 & (a8 | a7));
        int w9 = (block[offset++] & 255) << 24 | (block[offset++] & 255) << 16 | (block[offset++] & 255) << 8 | block[offset++] & 255;
        int t9 = e6 + ((e9 >>> 6 | e9 << 26) ^ (e9 >>> 11 | e9 << 21) ^ (e9 >>> 25 | e9 << 7)) + (e7 ^ e9 & (e8 ^ e7)) + roundConstants[round++] + w9;
        int e10 = a6 + t9;
        int a10 = t9 + ((a9 >>> 2 | a9 << 30) ^ (a9 >>> 13 | a9 << 19) ^ (a9 >>> 22 | a9 << 10)) + (a9 & a8 | a7 & (a9 | a8));
        int w10 = (block[offset++] & 255) << 24 | (block[offset++] & 255) << 16 | (block[offset++] & 255) << 8 | block[offset++] & 255;
        int t10 = e7 + ((e10 >>> 6 | e10 << 26) ^ (e10 >>> 11 | e10 << 21) ^ (e10 >>> 25 | e10 << 7)) + (e8 ^ e10 & (e9 ^ e8)) + roundConstants[round++] + w10;
        int e11 = a7 + t10;
        int a11 = t10 + ((a10 >>> 2 | a10 << 30) ^ (a10 >>> 13 | a10 << 19) ^ (a10 >>> 22 | a10 << 10)) + (a10 & a9 | a8 & (a10 | a9));
        int w11 = (block[offset++] & 255) << 24 | (block[offset++] & 255) << 16 | (block[offset++] & 255) << 8 | block[offset++] & 255;
        int t11 = e8 + ((e11 >>> 6 | e11 << 26) ^ (e11 >>> 11 | e11 << 21) ^ (e11 >>> 25 | e11 << 7)) + (e9 ^ e11 & (e10 ^ e9)) + roundConstants[round++] + w11;
        int e12 = a8 + t11;
        int a12 = t11 + ((a11 >>> 2 | a11 << 30) ^ (a11 >>> 13 | a11 << 19) ^ (a11 >>> 22 | a11 << 10)) + (a11 & a10 | a9 & (a11 | a10));
        int w12 = (block[offset++] & 255) << 24 | (block[offset++] & 255) << 16 | (block[offset++] & 255) << 8 | block[offset++] & 255;
        int t12 = e9 + ((e12 >>> 6 | e12 << 26) ^ (e12 >>> 11 | e12 << 21) ^ (e12 >>> 25 | e12 << 7)) + (e10 ^ e12 & (e11 ^ e10)) + roundConstants[round++] + w12;
        // The unrolled rounds switch to the plain names h, d, g, c, f, b, e, a so that after round
        // 15 they hold the registers in the positions the loop body expects.
        int h = a9 + t12;
        int d = t12 + ((a12 >>> 2 | a12 << 30) ^ (a12 >>> 13 | a12 << 19) ^ (a12 >>> 22 | a12 << 10)) + (a12 & a11 | a10 & (a12 | a11));
        int w13 = (block[offset++] & 255) << 24 | (block[offset++] & 255) << 16 | (block[offset++] & 255) << 8 | block[offset++] & 255;
        int t13 = e10 + ((h >>> 6 | h << 26) ^ (h >>> 11 | h << 21) ^ (h >>> 25 | h << 7)) + (e11 ^ h & (e12 ^ e11)) + roundConstants[round++] + w13;
        int g = a10 + t13;
        int c = t13 + ((d >>> 2 | d << 30) ^ (d >>> 13 | d << 19) ^ (d >>> 22 | d << 10)) + (d & a12 | a11 & (d | a12));
        int w14 = (block[offset++] & 255) << 24 | (block[offset++] & 255) << 16 | (block[offset++] & 255) << 8 | block[offset++] & 255;
        int t14 = e11 + ((g >>> 6 | g << 26) ^ (g >>> 11 | g << 21) ^ (g >>> 25 | g << 7)) + (e12 ^ g & (h ^ e12)) + roundConstants[round++] + w14;
        int f = a11 + t14;
        int b = t14 + ((c >>> 2 | c << 30) ^ (c >>> 13 | c << 19) ^ (c >>> 22 | c << 10)) + (c & d | a12 & (c | d));
        int w15 = (block[offset++] & 255) << 24 | (block[offset++] & 255) << 16 | (block[offset++] & 255) << 8 | block[offset++] & 255;
        int t15 = e12 + ((f >>> 6 | f << 26) ^ (f >>> 11 | f << 21) ^ (f >>> 25 | f << 7)) + (h ^ f & (g ^ h)) + roundConstants[round++] + w15;
        int e = a12 + t15;
        int a = t15 + ((b >>> 2 | b << 30) ^ (b >>> 13 | b << 19) ^ (b >>> 22 | b << 10)) + (b & c | d & (b | c));
        // Rounds 16-63, sixteen per pass; locals are numbered as in the first pass.
        while (round < 64)
        {
            // The schedule is a sixteen-slot ring updated in place: slot i becomes W[i] +
            // sigma0(W[i+1]) + W[i+9] + sigma1(W[i+14]), indices mod 16, with sigma0 rotating by 7
            // and 18 and shifting by 3, and sigma1 rotating by 17 and 19 and shifting by 10. Each
            // slot is overwritten only after its last read as an older word, and later slots read
            // the new values, as w2 does with w0 below.
            w0 = w0 + ((w1 >>> 7 | w1 << 25) ^ (w1 >>> 18 | w1 << 14) ^ w1 >>> 3) + w9 + ((w14 >>> 17 | w14 << 15) ^ (w14 >>> 19 | w14 << 13) ^ w14 >>> 10);
            // The first round of a pass reads h, g, f, e and d as left by the previous pass or by
            // the unrolled rounds.
            int t16 = h + ((e >>> 6 | e << 26) ^ (e >>> 11 | e << 21) ^ (e >>> 25 | e << 7)) + (g ^ e & (f ^ g)) + roundConstants[round++] + w0;
            int e17 = d + t16;
            int a17 = t16 + ((a >>> 2 | a << 30) ^ (a >>> 13 | a << 19) ^ (a >>> 22 | a << 10)) + (a & b | c & (a | b));
            w1 = w1 + ((w2 >>> 7 | w2 << 25) ^ (w2 >>> 18 | w2 << 14) ^ w2 >>> 3) + w10 + ((w15 >>> 17 | w15 << 15) ^ (w15 >>> 19 | w15 << 13) ^ w15 >>> 10);
            int t17 = g + ((e17 >>> 6 | e17 << 26) ^ (e17 >>> 11 | e17 << 21) ^ (e17 >>> 25 | e17 << 7)) + (f ^ e17 & (e ^ f)) + roundConstants[round++] + w1;
            int e18 = c + t17;
            int a18 = t17 + ((a17 >>> 2 | a17 << 30) ^ (a17 >>> 13 | a17 << 19) ^ (a17 >>> 22 | a17 << 10)) + (a17 & a | b & (a17 | a));
            w2 = w2 + ((w3 >>> 7 | w3 << 25) ^ (w3 >>> 18 | w3 << 14) ^ w3 >>> 3) + w11 + ((w0 >>> 17 | w0 << 15) ^ (w0 >>> 19 | w0 << 13) ^ w0 >>> 10);
            int t18 = f + ((e18 >>> 6 | e18 << 26) ^ (e18 >>> 11 | e18 << 21) ^ (e18 >>> 25 | e18 << 7)) + (e ^ e18 & (e17 ^ e)) + roundConstants[round++] + w2;
            int e19 = b + t18;
            int a19 = t18 + ((a18 >>> 2 | a18 << 30) ^ (a18 >>> 13 | a18 << 19) ^ (a18 >>> 22 | a18 << 10)) + (a18 & a17 | a & (a18 | a17));
            w3 = w3 + ((w4 >>> 7 | w4 << 25) ^ (w4 >>> 18 | w4 << 14) ^ w4 >>> 3) + w12 + ((w1 >>> 17 | w1 << 15) ^ (w1 >>> 19 | w1 << 13) ^ w1 >>> 10);
            int t19 = e + ((e19 >>> 6 | e19 << 26) ^ (e19 >>> 11 | e19 << 21) ^ (e19 >>> 25 | e19 << 7)) + (e17 ^ e19 & (e18 ^ e17)) + roundConstants[round++] + w3;
            int e20 = a + t19;
            int a20 = t19 + ((a19 >>> 2 | a19 << 30) ^ (a19 >>> 13 | a19 << 19) ^ (a19 >>> 22 | a19 << 10)) + (a19 & a18 | a17 & (a19 | a18));
            w4 = w4 + ((w5 >>> 7 | w5 << 25) ^ (w5 >>> 18 | w5 << 14) ^ w5 >>> 3) + w13 + ((w2 >>> 17 | w2 << 15) ^ (w2 >>> 19 | w2 << 13) ^ w2 >>> 10);
            int t20 = e17 + ((e20 >>> 6 | e20 << 26) ^ (e20 >>> 11 | e20 << 21) ^ (e20 >>> 25 | e20 << 7)) + (e18 ^ e20 & (e19 ^ e18)) + roundConstants[round++] + w4;
            int e21 = a17 + t20;
            int a21 = t20 + ((a20 >>> 2 | a20 << 30) ^ (a20 >>> 13 | a20 << 19) ^ (a20 >>> 22 | a20 << 10)) + (a20 & a19 | a18 & (a20 | a19));
            w5 = w5 + ((w6 >>> 7 | w6 << 25) ^ (w6 >>> 18 | w6 << 14) ^ w6 >>> 3) + w14 + ((w3 >>> 17 | w3 << 15) ^ (w3 >>> 19 | w3 << 13) ^ w3 >>> 10);
            int t21 = e18 + ((e21 >>> 6 | e21 << 26) ^ (e21 >>> 11 | e21 << 21) ^ (e21 >>> 25 | e21 << 7)) + (e19 ^ e21 & (e20 ^ e19)) + roundConstants[round++] + w5;
            int e22 = a18 + t21;
            int a22 = t21 + ((a21 >>> 2 | a21 << 30) ^ (a21 >>> 13 | a21 << 19) ^ (a21 >>> 22 | a21 << 10)) + (a21 & a20 | a19 & (a21 | a20));
            w6 = w6 + ((w7 >>> 7 | w7 << 25) ^ (w7 >>> 18 | w7 << 14) ^ w7 >>> 3) + w15 + ((w4 >>> 17 | w4 << 15) ^ (w4 >>> 19 | w4 << 13) ^ w4 >>> 10);
            int t22 = e19 + ((e22 >>> 6 | e22 << 26) ^ (e22 >>> 11 | e22 << 21) ^ (e22 >>> 25 | e22 << 7)) + (e20 ^ e22 & (e21 ^ e20)) + roundConstants[round++] + w6;
            int e23 = a19 + t22;
            int a23 = t22 + ((a22 >>> 2 | a22 << 30) ^ (a22 >>> 13 | a22 << 19) ^ (a22 >>> 22 | a22 << 10)) + (a22 & a21 | a20 & (a22 | a21));
            w7 = w7 + ((w8 >>> 7 | w8 << 25) ^ (w8 >>> 18 | w8 << 14) ^ w8 >>> 3) + w0 + ((w5 >>> 17 | w5 << 15) ^ (w5 >>> 19 | w5 << 13) ^ w5 >>> 10);
            int t23 = e20 + ((e23 >>> 6 | e23 << 26) ^ (e23 >>> 11 | e23 << 21) ^ (e23 >>> 25 | e23 << 7)) + (e21 ^ e23 & (e22 ^ e21)) + roundConstants[round++] + w7;
            int e24 = a20 + t23;
            int a24 = t23 + ((a23 >>> 2 | a23 << 30) ^ (a23 >>> 13 | a23 << 19) ^ (a23 >>> 22 | a23 << 10)) + (a23 & a22 | a21 & (a23 | a22));
            w8 = w8 + ((w9 >>> 7 | w9 << 25) ^ (w9 >>> 18 | w9 << 14) ^ w9 >>> 3) + w1 + ((w6 >>> 17 | w6 << 15) ^ (w6 >>> 19 | w6 << 13) ^ w6 >>> 10);
            int t24 = e21 + ((e24 >>> 6 | e24 << 26) ^ (e24 >>> 11 | e24 << 21) ^ (e24 >>> 25 | e24 << 7)) + (e22 ^ e24 & (e23 ^ e22)) + roundConstants[round++] + w8;
            int e25 = a21 + t24;
            int a25 = t24 + ((a24 >>> 2 | a24 << 30) ^ (a24 >>> 13 | a24 << 19) ^ (a24 >>> 22 | a24 << 10)) + (a24 & a23 | a22 & (a24 | a23));
            w9 = w9 + ((w10 >>> 7 | w10 << 25) ^ (w10 >>> 18 | w10 << 14) ^ w10 >>> 3) + w2 + ((w7 >>> 17 | w7 << 15) ^ (w7 >>> 19 | w7 << 13) ^ w7 >>> 10);
            int t25 = e22 + ((e25 >>> 6 | e25 << 26) ^ (e25 >>> 11 | e25 << 21) ^ (e25 >>> 25 | e25 << 7)) + (e23 ^ e25 & (e24 ^ e23)) + roundConstants[round++] + w9;
            int e26 = a22 + t25;
            int a26 = t25 + ((a25 >>> 2 | a25 << 30) ^ (a25 >>> 13 | a25 << 19) ^ (a25 >>> 22 | a25 << 10)) + (a25 & a24 | a23 & (a25 | a24));
            w10 = w10 + ((w11 >>> 7 | w11 << 25) ^ (w11 >>> 18 | w11 << 14) ^ w11 >>> 3) + w3 + ((w8 >>> 17 | w8 << 15) ^ (w8 >>> 19 | w8 << 13) ^ w8 >>> 10);
            int t26 = e23 + ((e26 >>> 6 | e26 << 26) ^ (e26 >>> 11 | e26 << 21) ^ (e26 >>> 25 | e26 << 7)) + (e24 ^ e26 & (e25 ^ e24)) + roundConstants[round++] + w10;
            int e27 = a23 + t26;
            int a27 = t26 + ((a26 >>> 2 | a26 << 30) ^ (a26 >>> 13 | a26 << 19) ^ (a26 >>> 22 | a26 << 10)) + (a26 & a25 | a24 & (a26 | a25));
            w11 = w11 + ((w12 >>> 7 | w12 << 25) ^ (w12 >>> 18 | w12 << 14) ^ w12 >>> 3) + w4 + ((w9 >>> 17 | w9 << 15) ^ (w9 >>> 19 | w9 << 13) ^ w9 >>> 10);
            int t27 = e24 + ((e27 >>> 6 | e27 << 26) ^ (e27 >>> 11 | e27 << 21) ^ (e27 >>> 25 | e27 << 7)) + (e25 ^ e27 & (e26 ^ e25)) + roundConstants[round++] + w11;
            int e28 = a24 + t27;
            int a28 = t27 + ((a27 >>> 2 | a27 << 30) ^ (a27 >>> 13 | a27 << 19) ^ (a27 >>> 22 | a27 << 10)) + (a27 & a26 | a25 & (a27 | a26));
            w12 = w12 + ((w13 >>> 7 | w13 << 25) ^ (w13 >>> 18 | w13 << 14) ^ w13 >>> 3) + w5 + ((w10 >>> 17 | w10 << 15) ^ (w10 >>> 19 | w10 << 13) ^ w10 >>> 10);
            int t28 = e25 + ((e28 >>> 6 | e28 << 26) ^ (e28 >>> 11 | e28 << 21) ^ (e28 >>> 25 | e28 << 7)) + (e26 ^ e28 & (e27 ^ e26)) + roundConstants[round++] + w12;
            // h and d, then g, c, f, b, e and a, are reassigned instead of declared so the values
            // survive into the next pass and the final additions.
            h = a25 + t28;
            d = t28 + ((a28 >>> 2 | a28 << 30) ^ (a28 >>> 13 | a28 << 19) ^ (a28 >>> 22 | a28 << 10)) + (a28 & a27 | a26 & (a28 | a27));
            w13 = w13 + ((w14 >>> 7 | w14 << 25) ^ (w14 >>> 18 | w14 << 14) ^ w14 >>> 3) + w6 + ((w11 >>> 17 | w11 << 15) ^ (w11 >>> 19 | w11 << 13) ^ w11 >>> 10);
            int t29 = e26 + ((h >>> 6 | h << 26) ^ (h >>> 11 | h << 21) ^ (h >>> 25 | h << 7)) + (e27 ^ h & (e28 ^ e27)) + roundConstants[round++] + w13;
            g = a26 + t29;
            c = t29 + ((d >>> 2 | d << 30) ^ (d >>> 13 | d << 19) ^ (d >>> 22 | d << 10)) + (d & a28 | a27 & (d | a28));
            w14 = w14 + ((w15 >>> 7 | w15 << 25) ^ (w15 >>> 18 | w15 << 14) ^ w15 >>> 3) + w7 + ((w12 >>> 17 | w12 << 15) ^ (w12 >>> 19 | w12 << 13) ^ w12 >>> 10);
            int t30 = e27 + ((g >>> 6 | g << 26) ^ (g >>> 11 | g << 21) ^ (g >>> 25 | g << 7)) + (e28 ^ g & (h ^ e28)) + roundConstants[round++] + w14;
            f = a27 + t30;
            b = t30 + ((c >>> 2 | c << 30) ^ (c >>> 13 | c << 19) ^ (c >>> 22 | c << 10)) + (c & d | a28 & (c | d));
            w15 = w15 + ((w0 >>> 7 | w0 << 25) ^ (w0 >>> 18 | w0 << 14) ^ w0 >>> 3) + w8 + ((w13 >>> 17 | w13 << 15) ^ (w13 >>> 19 | w13 << 13) ^ w13 >>> 10);
            int t31 = e28 + ((f >>> 6 | f << 26) ^ (f >>> 11 | f << 21) ^ (f >>> 25 | f << 7)) + (h ^ f & (g ^ h)) + roundConstants[round++] + w15;
            e = a28 + t31;
            a = t31 + ((b >>> 2 | b << 30) ^ (b >>> 13 | b << 19) ^ (b >>> 22 | b << 10)) + (b & c | d & (b | c));
        }
        // Adds the block's result onto the incoming chaining value word by word; int overflow
        // wraps mod 2^32 as the algorithm requires.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
        state[4] += e;
        state[5] += f;
        state[6] += g;
        state[7] += h;
    }

    protected BigInteger[] getStateWords()
    {
        // The result has one element per state word, in state order.
        BigInteger words[] = new BigInteger[state.length];
        byte scratch[] = new byte[4];
        int i = 0;
        do
        {
            if(i >= state.length)
                break;
            // The mask reads the word as unsigned, so -1 becomes 4294967295 and every element is
            // in the range 0 to 2^32 - 1.
            words[i] = BigInteger.valueOf(state[i] & 0xffffffffL);
            i++;
        } while(true);
        return words;
    }

    protected void setStateWords(BigInteger words[])
    {
        int i = 0;
        do
        {
            // Copies only as many words as both arrays hold; extra input words are ignored and
            // state words beyond the input keep their current values.
            if(i >= words.length || i >= state.length)
                break;
            // longValue then the int cast keep the low 32 bits, so 4294967295 becomes -1, which
            // reverses getStateWords; a null element throws NullPointerException here.
            state[i] = (int)words[i].longValue();
            i++;
        } while(true);
    }

    private void writeObject(ObjectOutputStream out)
        throws IOException
    {
        // The stream holds state then initialState, and readObject must read them back in this
        // same order.
        out.writeObject(state);
        out.writeObject(initialState);
    }

    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        // The arrays from the stream replace both fields as read, with no check on their length.
        state = (int[])(int[])in.readObject();
        initialState = (int[])(int[])in.readObject();
    }

    /**
     * Must stay unchanged for previously serialized instances to deserialize; a different value
     * makes reading them fail with InvalidClassException.
     */
    private static final long serialVersionUID = 4343037579177742932L;
    // SHA-256 round constants
    private static final int roundConstants[] = {
        1116352408, 1899447441, -1245643825, -373957723, 961987163, 1508970993, -1841331548, -1424204075, -670586216, 310598401, 
        607225278, 1426881987, 1925078388, -2132889090, -1680079193, -1046744716, -459576895, -272742522, 264347078, 604807628, 
        770255983, 1249150122, 1555081692, 1996064986, -1740746414, -1473132947, -1341970488, -1084653625, -958395405, -710438585, 113926993, 338241895, 
        666307205, 773529912, 1294757372, 1396182291, 1695183700, 1986661051, -2117940946, -1838011259, -1564481375, -1474664885, -1035236496, -949202525, 
        -778901479, -694614492, -200395387, 275423344, 430227734, 506948616, 659060556, 883997877, 958139571, 1322822218, 
        1537002063, 1747873779, 1955562222, 2024104815, -2067236844, -1933114872, -1866530822, -1538233109, -1090935817, -965641998
    };
    /**
     * Current chaining value, eight words; reset overwrites it and compress adds each block's
     * result into it.
     */
    protected int state[];
    /**
     * Starting values that reset copies into state; this class only reads it, apart from
     * deserialization.
     */
    protected int initialState[];
}
