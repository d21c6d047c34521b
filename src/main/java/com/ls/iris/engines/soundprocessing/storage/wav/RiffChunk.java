/*
 * Root chunk whose own payload is just the four-byte form type, so computeDataSize is 4 and the
 * format and data chunks follow as children. readFrom rejects input whose id or form type differ
 * from RIFF and WAVE.
 */
package com.ls.iris.engines.soundprocessing.storage.wav;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Resource Interchange File Format (RIFF) chunk holding a WAVE form
 */
public class RiffChunk extends Chunk {

    private byte []format;

    public RiffChunk() {
        super("RIFF");
        setFormat("WAVE");
    }

    @Override
    protected void readFrom(DataInput stream) throws IOException {
        super.readFrom(stream);

        // Fills the four-byte array set up by the constructor, so the form type is read in place.
        stream.readFully(format);

        String id = getId();
        String format = getFormat();

        if (!id.equals("RIFF") || !format.equals("WAVE")) {
            throw new IOException("Not a WAV file");
        }
    }

    @Override
    protected void writeTo(DataOutput stream) throws IOException {
        super.writeTo(stream);
        stream.write(format);
    }

    public void setFormat(String format) {
        try {
            // Truncated or zero-padded to four bytes.
            this.format = Arrays.copyOf(format.getBytes("US-ASCII"), 4);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int computeDataSize() {
        return 4;
    }

    public String getFormat() {
        return format != null ? new String(format) : null;
    }

}
