package com.zalmerix.ecc.jcae;

import javax.crypto.BadPaddingException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class PKCS5Padding extends Padding {
    public static final String ALGORITHM_NAME = "PKCS5Padding";

    public PKCS5Padding(int blockSize) throws NoSuchPaddingException {
        super(ALGORITHM_NAME, blockSize);
        // the pad length is stored in a single byte, so anything over 255 would be invalid
        if (blockSize < 1 || blockSize > 255)
            throw new NoSuchPaddingException("Invalid block size");
    }

    /*
      Every byte of the padding is the number of bytes in the padding block
    */
    public int pad(byte[] out, int outOff, int inLen)
        throws ShortBufferException {

        int padSize = blockSize - (inLen % blockSize);

        int outPos = outOff + inLen;

        if (out.length - outPos < padSize)
            throw new ShortBufferException("Output buffer is too small");

        for (int i = 0; i < padSize; ++i)
            out[outPos + i] = (byte) padSize;

        return padSize;
    }

    /*
      Every byte of the padding is the number of bytes in the padding block
    */
    public int unpad(byte[] in, int inOff, int inLen)
        throws BadPaddingException, ShortBufferException {

        if (inLen == 0) return 0;

        int padSize = in[inOff + inLen - 1] & 0xff;

        if (padSize < 1 || padSize > blockSize)
            throw new BadPaddingException("Invalid pad size");
        else if (inLen < padSize)
            throw new ShortBufferException("Output buffer too small");

        for (int i = inOff + inLen - padSize; i < inOff + inLen; ++i) {
            if ((in[i] & 0xff) != padSize)
                throw new BadPaddingException("Invalid pad data");
        }

        return padSize;
    }
}
