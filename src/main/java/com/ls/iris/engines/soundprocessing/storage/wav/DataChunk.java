/*
 * Data chunk whose payload is the samples themselves. readFrom keeps the stream it parsed so
 * readSamples and skip continue from the first sample, and writeTo keeps the output so
 * writeSamples appends bytes and grows the size field.
 */
package com.ls.iris.engines.soundprocessing.storage.wav;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;

public class DataChunk extends Chunk {

    private int dataSize = 0;

    private DataInput input;

    private DataOutput output;

    private boolean writing = false;

    public DataChunk() {
        super("data");
    }

    @Override
    protected void readFrom(DataInput stream) throws IOException {
        super.readFrom(stream);

        if (!getId().equals("data")) throw new IOException("Unable to get data chunk");

        // The declared size from the header becomes the payload size.
        dataSize = getChunkSize();
        writing = false;
        input = stream;
    }

    @Override
    protected void writeTo(DataOutput stream) throws IOException {
        super.writeTo(stream);

        output = stream;
        writing = true;
    }

    public void skip(int bytes) throws IOException {
        input.skipBytes(bytes);
    }

    @Override
    public int getDataSize() {
        return dataSize;
    }

    public void writeSamples(byte[] bytes) throws IOException {
        // Samples can be appended only after writeTo has bound an output stream.
        if (!writing) {
            throw new IllegalStateException();
        }

        dataSize+= bytes.length;
        output.write(bytes);
        updateSize();
    }

    public int readSamples(byte[] buffer) throws IOException {
        int bytesRead = 0;

        // Returns the buffer length when it is filled and 0 once the stream ends before filling
        // it.
        try {
            input.readFully(buffer);
            bytesRead = buffer.length;

        } catch (EOFException e) {
            // end of file reached...
        }

        return bytesRead;
    }

    @Override
    protected int computeDataSize() {
        return dataSize;
    }


}
