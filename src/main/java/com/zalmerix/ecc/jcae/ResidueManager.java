package com.zalmerix.ecc.jcae;

/*
 manage the residue
*/
class ResidueManager {
    private byte[] buffer;
    private int    blockSize;
    private int    residueCount;
    private int    withhold;        // number of blocks to retain

    protected ChunkPlan planChunk(int length) {
        int nextSize = residueCount + length;
        int trueNext = (nextSize - (withhold * blockSize));

        if (trueNext <= 0)
            return
                new ChunkPlan(
                    0,      // no need to process a new chunk
                    0,      // no input needed for processing
                    length  // put all input into residue
                );

        int chunkSize =
            (blockSize == 0)
                ? trueNext
                : (trueNext - (trueNext % blockSize)); // block size rounding

        if (chunkSize <= 0)
            return
                new ChunkPlan(
                    0,      // no need to process a new chunk
                    0,      // no input needed for processing
                    length  // put all input into residue
                );

        int fetch = (chunkSize > residueCount) ? residueCount : chunkSize;
        int input = chunkSize - fetch;
        int store = length - input;

        return new ChunkPlan(fetch, input, store);
    }

    /**
     * Construct a new ResidueManager
     * @param blockSize the length to emit
     * @param withhold the number of blocks to retain
     */
    public ResidueManager(int blockSize, int withhold) {
        this.blockSize = blockSize;
        this.withhold  = withhold;

        buffer = new byte[blockSize + withhold * blockSize];

        residueCount = 0;
    }

    public void setWithhold(int numBlocks) throws IllegalArgumentException {
        if (buffer.length < ((numBlocks + 1) * blockSize)) {
            throw new IllegalArgumentException("Cannot increase withhold value");
        }
        this.withhold = numBlocks;
    }

    /**
     * Consume provided array and return largest supported chunk.
     * @param input the input data
     * @param offset the offset into input
     * @param length the number of input bytes to consume
     */
    public byte[] getChunk(byte[] input, int offset, int length) {
        if (input == null)
            return null;

        byte[] out             = null;
               int chunkSize    = 0;
               int destOff      = 0;

        // get details of how the processing should occur. This is calculated from
        // the amount of data provided in (length), the size of the
        // residue and the size of the block to be emitted.
        ChunkPlan plan = planChunk(length);

        // calculate the size of the chunk to be processed by the caller.
        chunkSize = plan.fetch + plan.input;

        // allocate a buffer for storing the processable blocks.
        if (chunkSize > 0)
            out = new byte[chunkSize];

        // copy any required data out of the residue.
        if (plan.fetch > 0) {

            // copy the data from the residue buffer into the returned buffer.
            System.arraycopy(buffer, 0, out, destOff, plan.fetch);

            // increment the destOff so that the input is appended to the end
            // of the copied residue bytes
            destOff += plan.fetch;

            // move the data still in the residue down towards the initial
            // offset. The number of bytes to shift is (residueCount - plan.fetch).
            // The destOff is 0 and the source offset is at plan.fetch (which 
            // is the number of bytes consumed from the buffer into the output).
            System.arraycopy(
                buffer,            // data is moved down
                plan.fetch,        // starting at the offset of the unconsumed
                                   // data
                buffer,            // put it into the front of the data
                0,
                residueCount - plan.fetch  // move the unconsumed data, not the
                                           // entire used data block.
            );

            // reduce the number of available bytes in the residue by the
            // number consumed
            residueCount -= plan.fetch;
        }

        // read data from the input to fill the remainder of the block
        if (plan.input > 0) {
            System.arraycopy(
                input,             // source array
                offset,            // source offset
                out,               // target array
                destOff,
                plan.input         // the amount to copy
            );

            destOff += plan.input;
        }

        // copy input data into the buffer
        if (plan.store > 0) {
             System.arraycopy(
                input,                         // the data
                offset + plan.input,           // where to start copying from
                buffer,                        // into the local buffer
                residueCount,                  // into the correct index
                plan.store                     // this many bytes
             );
             residueCount += plan.store;
        }

        return out;
    }

    public byte[] getResidue() {
        byte[] residue = null;

        if (residueCount > 0) {
            residue = new byte[residueCount];

            System.arraycopy(buffer, 0, residue, 0, residueCount);

            residueCount = 0;
        }

        return residue;
    }

    public int getResidueLength() {
        return residueCount;
    }

    protected class ChunkPlan {
        public int fetch;        // amount of data taken from the residue
                                 // to fill the next block
        public int input;        // amount of data to read from input to fill
                                 // the remainder of the block.
        public int store;        // amount of data to put back into the residue
                                 // buffer.

        public ChunkPlan(int fetch, int input, int store) {
            this.fetch = fetch;
            this.input = input;
            this.store = store;
        }
    }
}
