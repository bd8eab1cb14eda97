package com.zalmerix.ecc.jcae;

import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class X923Padding extends Padding {
    public static final String ALGORITHM_NAME = "X923Padding";

    private SecureRandom random = null;

    public X923Padding(int blockSize) throws NoSuchPaddingException {
        super(ALGORITHM_NAME, blockSize);

        // the pad length is stored in a single byte, so anything over 255 would be invalid
        if (blockSize < 1 || blockSize > 255)
            throw new NoSuchPaddingException("Invalid block size");

        random = RNGSpi.getSecureRandom();
    }

    /*
      Last Byte is the number of bytes in the padding block, including itself
        The rest are random bytes (zeros when no random source is set)
    */
    public int pad(byte[] out, int outOff, int inLen)
        throws ShortBufferException, IllegalBlockSizeException {

        int padSize = blockSize - (inLen % blockSize);
        byte padByte = (byte) padSize;

        int outPos = outOff + inLen ;

        if (out.length - outPos < padSize)
            throw new ShortBufferException("Output buffer too small");

        for (int i = 0; i < padSize-1; ++i)
            if (random == null)
                out[outPos + i] = 0;
            else
                out[outPos + i] = (byte) random.nextInt();

        out[outPos + padSize-1] = padByte;

        return padSize;
    }

    /*
      Last Byte is the number of bytes in the padding block, including itself
    */
    public int unpad(byte[] in, int inOff, int inLen)
        throws BadPaddingException, ShortBufferException {

        if (inLen == 0) return 0;

        int padSize = (in[inOff + inLen - 1] & 0xff);

        if (padSize < 1 || padSize > blockSize)
            throw new BadPaddingException("Invalid pad size");
        else if (inLen < padSize)
            throw new ShortBufferException("Output buffer too small");

        return padSize;
    }
}
