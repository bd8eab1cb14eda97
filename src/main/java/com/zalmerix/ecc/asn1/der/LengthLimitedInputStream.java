/*
 * Presents a fixed number of bytes from a parent DerInputStream as an InputStream, so a nested
 * decoder reaches its end exactly at the end of a definite-length body. For peekTag it supports a
 * one-byte mark and reset: after mark, a byte read is kept in pushedByte, and reset replays it by
 * setting hasPushedByte and giving back one unit of remaining. A reset after more than one byte
 * has been read since the mark throws.
 */
package com.zalmerix.ecc.asn1.der;

import java.io.IOException;
import java.io.InputStream;

class LengthLimitedInputStream extends InputStream  {



    private DerInputStream source;
    private int remaining;
    byte pushedByte;
    int bytesSinceMark;
    boolean marked;
    boolean hasPushedByte;



    LengthLimitedInputStream(DerInputStream source, int bytesLeft)  {
        this.source = source;
        this.remaining = bytesLeft;
        this.bytesSinceMark = 0;
        this.marked = false;
        this.hasPushedByte = false;
    }



    public boolean markSupported()  {
        return true;
    }



    /**
     * Clears a pending pushed byte only if something was read since the previous mark, so a mark
     * placed right after a reset keeps that replay pending.
     */
    public void mark(int readlimit)  {
        marked = true;

        if (bytesSinceMark > 0)
            hasPushedByte = false;

        bytesSinceMark = 0;
    }



    public void reset() throws IOException  {
        if (!marked || bytesSinceMark > 1)
            throw new IOException("Could not set value for ASN.1 string object");

        bytesSinceMark = 0;
        hasPushedByte = true;
        remaining++;
    }



    public int available()  {
        return remaining;
    }



    /**
     * Returns the pending pushed byte first, if there is one, and otherwise takes one byte from
     * the parent. The value is masked with 0xFF, so 0xC0 returns 192 rather than -64.
     */
    public int read() throws IOException  {
        if (remaining < 1)
            throw new IOException("Read past end");
        
        int c = 0;
        
        try {
            if (hasPushedByte)  {
                c = pushedByte;
                hasPushedByte = false;
            }
            else
                c = (int)source.readByte();

            if (marked)  {
                bytesSinceMark++;
                pushedByte = (byte)c;
            }
        }
        catch(ASN1Exception e)  {
            throw new IOException(e.getMessage());
        }

        remaining--;

        return c & 0xFF;
    }



    /**
     * Clamps len to remaining and returns -1 once the body is used up: with 3 bytes remaining, a
     * request for 10 reads 3, and the next call returns -1. A pending pushed byte fills b[off],
     * and readFully on the parent supplies the rest, so a short parent surfaces as an IOException.
     */
    public int read(byte[] b, int off, int len) throws IOException  {
        if (len > remaining)  {
            if (remaining < 1)
                return -1;
            len = remaining;
        }

        int bytesRead = 0;
        
        if (b == null || len == 0)
            return 0;

        if (off + len > b.length)
            len = b.length - off;
        
        try {
            if (hasPushedByte)  {
                hasPushedByte = false;
                b[off] = pushedByte;

                if (len > 1)
                    source.readFully(b, off + 1, len - 1);
            }
            else
                source.readFully(b, off, len);

            bytesRead = len;

            if (marked)  {
                pushedByte = b[off];
                bytesSinceMark = len;
            }
        }
        catch(ASN1Exception e)  {
            throw new IOException(e.getMessage());
        }

        remaining -= bytesRead;

        return bytesRead;
    }
}
