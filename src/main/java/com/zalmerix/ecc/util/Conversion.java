/*
 * Static helpers that convert between non-negative BigIntegers and fixed-length big-endian byte
 * arrays, between bytes and hex text, print hex dumps, and widen or narrow big-endian arrays by
 * adding or dropping leading zero bytes.
 */
package com.zalmerix.ecc.util;

import java.math.BigInteger;

public final class Conversion
{
    private Conversion() {}

    /**
     * L of -1 selects the minimal length. For x = 255 and L = 4: l = 1, toByteArray gives {0x00,
     * 0xFF}, the loop skips the sign byte, and 0xFF is right-aligned to give 00 00 00 FF. Zero
     * gives L zero bytes, or an empty array when L is -1.
     */
    public static byte[] I2OSP(BigInteger x, int L) 
    throws ConversionException
    {
        int l = (x.bitLength() + 7)/8;
        if (L == -1)
            L = l;
        
        if (l > L || x.signum() == -1)
            throw new ConversionException("Illegal value of X");

        byte[] a = x.toByteArray();

        int len = a.length;
        int i = 0;

        for (; i < len && a[i] == 0; i++);

        byte[] A = new byte[L];

        if (i == len)
            return A;

        len -= i;

        System.arraycopy(a, i, A, L - len, len);
        
        return A;
    }

    public static BigInteger OS2IP(byte[] a)
    {
        // Signum 1 makes the result non-negative, and an empty array gives zero.
        return new BigInteger(1, a);
    }

    private static char[] hexDigits = { '0', '1', '2', '3', 
                            '4', '5', '6', '7', 
                            '8', '9', 'a', 'b', 
                            'c', 'd', 'e', 'f'};

    /**
     * Inserts a space every pbl hex digits, counted from the right. For {0x12,0x34,0x56} with pbl
     * 4: l = 6 + 1 = 7, rem is 2 so no reduction, and the array fills from the end as "12 3456". A
     * pbl of 0 or less means no spaces.
     */
    public static String OS2Hex(byte[] x, int pbl)
    {
        if (x == null)
        return "null";

        if (x.length == 0 || (x.length == 1 && x[0] == 0))
            return "00";

        int l = x.length*2;

        if (pbl > 0) {
            l += l / pbl;
            int rem = x.length*2 % pbl;
            // An exact multiple would otherwise leave a leading space slot.
            if (rem == 0)
                l--;
        }
        else
            pbl = l;

        char[] result = new char[l];
        int n = l - 1;
        int m = x.length - 1;
        int c = 0;

        while (n >= 0) {
            if ((c % pbl) == 0 && c > 0) {
                result[n--] = ' ';
            }
            result[n--] = hexDigits[x[m] & 0xf];
            result[n--] = hexDigits[(x[m--] >> 4) & 0xf];
            c += 2;
        }

        return new StringBuffer().append(result).toString();
    }

    public static byte[] HexString2OS(String buffer)
    {
        // Odd length gets a leading "0", so "abc" becomes {0x0A, 0xBC}.
        if ((buffer.length() & 1) != 0)
            buffer = new StringBuffer().append("0").append(buffer).toString();

        byte[] B = new byte[buffer.length() >>> 1];

        for (int i = 0, j = 0; i < B.length;) {
            B[i++] = (byte)((Character.digit(buffer.charAt(j++), 16) << 4)
                    + Character.digit(buffer.charAt(j++), 16));
        }

        return B;
    }
    
    public static void dumpHex(byte[] a)
    {
        dumpHex(a, 0, a.length);
    }

    public static void dumpHex(byte[] a, int off, int len)
    {
        System.out.println("----------------------");
        
        for (int i = 0; i < len; i++) {
            int w = a[i + off] & 0xff;

            // Breaks the line before indexes 16, 32 and so on, giving sixteen bytes per line.
            if (i > 1 && i%16 == 0)
                System.out.println();
                
            if (w < 16)
                System.out.print("0");
            
            System.out.print(Integer.toString(w, 16)+" ");
        }
        
        System.out.println();
        System.out.println("----------------------");
    }
    
    /**
     * Narrows by dropping leading bytes, which must all be zero, or widens by left-padding with
     * zeros: {0,0,1,2} to 2 gives {1,2}, and {1,2} to 4 gives {0,0,1,2}. Equal length returns the
     * same array.
     */
    public static byte []extendArray(byte []in, int length)
    {
        byte [] temp = null;
        
        int len = in.length;
        if (len > length) {
            // first trim the in array
            temp = new byte[length];
            
            // make sure to slice the MSB instead of the LSB
            int off = len - length;
            
            for (int j = 0 ; j < off; j++)
            {
                if (in[j] != 0)
                {
                    throw new IllegalArgumentException("Array too long for given length");
                }
            }
            
            System.arraycopy(in , off , temp , 0 , length);
        }
        else if (len == length) {
            temp = in;
        }
        else {
            temp = new byte[length];
            
            int off = length - len;
            
            System.arraycopy(in , 0 , temp , off , len);
        }
        
        return temp;
    }
}
