package com.zalmerix.ecc.jcae;

import javax.crypto.BadPaddingException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class SSL3Padding extends Padding {
    public static final String ALGORITHM_NAME = "SSL3Padding";

    public SSL3Padding(int blockSize) throws NoSuchPaddingException {
        super(ALGORITHM_NAME, blockSize);
        // the pad length is stored in a single byte, so anything over 255 would be invalid
        if (blockSize < 1 || blockSize > 255)
            throw new NoSuchPaddingException("Invalid block size");
    }

    /*
      SSL3.0 Padding does not use padding except to finish the block
      The last byte is the number of bytes in the padding block, except itself
    */
    public int pad(byte[] out, int outOff, int inLen)
        throws ShortBufferException {

        int padSize = (blockSize - (inLen % blockSize));

        int outPos = outOff + inLen ;

        if (out.length - outPos < padSize)
            throw new ShortBufferException("Output buffer is too small");

        byte padByte = (byte) (padSize - 1);

        for (int i = 0; i < padSize; ++i)
            out[outPos + i] = padByte;

        return padSize;
    }

    /*
      SSL3.0 Padding does not use padding except to finish the block
      The last byte is the number of bytes in the padding block, except itself
    */
    public int unpad(byte[] in, int inOff, int inLen)
        throws BadPaddingException, ShortBufferException {

        if (inLen == 0) return 0;

        int padSize = (in[inOff + inLen - 1] & 0xff) + 1;

        if (padSize < 1 || padSize > blockSize)
            throw new BadPaddingException("Invalid pad size");
        else if (inLen < padSize)
            throw new ShortBufferException("Output buffer too small");

        byte padByte = (byte) (padSize - 1);

        for (int i = inOff + inLen - padSize; i < inOff + inLen; ++i) {
            if (in[i] != padByte)
                throw new BadPaddingException("Invalid pad data");
        }

        return padSize;
    }
}
