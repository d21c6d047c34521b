/*
 * Models a RIFF chunk: a 4-byte ASCII id, a little-endian 32-bit size and child chunks stored
 * after this chunk's own payload. Subclasses give computeDataSize and extend readFrom and writeTo
 * with their fields. updateSize derives the size field from the payload, an 8-byte header per
 * child and each child's size. addChild assigns offsets, and readFromFile and writeToFile seek to
 * this chunk's offset, then handle it and its children in the order added.
 */
package com.ls.iris.engines.soundprocessing.storage.wav;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base class for RIFF chunks
 */
public abstract class Chunk {

    private byte []chunkId;

    /**
     * Size field kept as the four little-endian bytes that go to the file; getChunkSize decodes
     * it.
     */
    private byte []sizeBytes = new byte [4];

    private long offset;

    private int size;

    private List<Chunk> children = new ArrayList<>();

    public Chunk(String id) {
        setId(id);
        updateSize();
    }

    protected static int readInt32LE(byte []b) {
        return (b[0] & 0xFF) + ((b[1] & 0xFF) << 8) + ((b[2] & 0xFF) << 16) + ((b[3] & 0xFF) << 24);
    }

    protected static void writeInt32LE (int value, byte []b) {
        b[0] = (byte) (value & 0xFF);
        b[1] = (byte) ((value >> 8) & 0xFF);
        b[2] = (byte) ((value >> 16) & 0xFF);
        b[3] = (byte) ((value >> 24) & 0xFF);
    }

    protected static void writeInt16LE (short value, byte []b) {
        b[0] = (byte) (value & 0xFF);
        b[1] = (byte) (value >>> 8 & 0xFF);
    }

    protected static short readInt16LE (byte[] b) {
        return (short) ((b[0] & 0xFF) + ((b[1] & 0xFF) << 8));
    }

    public String getId() throws UnsupportedEncodingException {
        return new String(chunkId, "US-ASCII");
    }

    protected void setOffset(int offset) {
        this.offset = offset;
    }

    public void addChild(Chunk child) {
        // Chunks has identifier and size, so every chunk takes 8 additional bytes size in the file
        int offset = size + 8;

        // Offsets count from this chunk's start: for the RIFF root with a 4-byte payload the first
        // child lands at 4 + 8 = 12, and a second one after a 16-byte child lands at 12 + 16 + 8 =
        // 36.
        for (int index = 0; index < this.children.size(); index++) {
            Chunk childChunk = children.get(index);
            offset += childChunk.getDataSize() + 8;
        }

        this.children.add(child);
        updateSize();

        child.setOffset(offset);
    }

    protected void readFrom(DataInput stream) throws IOException {
        chunkId = new byte [4];

        stream.readFully(chunkId);

        byte []buffer = new byte [4];

        stream.readFully(buffer);

        // The bytes are reassembled and re-encoded unchanged, so sizeBytes keeps the value as
        // stored in the file.
        int value = ((buffer[3] & 0xFF) << 24)|((buffer[2] & 0xFF) << 16)|((buffer[1] & 0xFF) << 8)|(buffer[0] & 0xFF);

        writeInt32LE(value, sizeBytes);
    }

    protected void writeTo(DataOutput stream) throws IOException {
        stream.write(chunkId);
        stream.write(sizeBytes);
    }

    public void writeToFile(RandomAccessFile file) throws IOException {
        updateSize();

        file.seek(offset);

        writeTo(file);

        // Children are written right after this chunk's own fields, without seeking to their
        // offsets.
        for (int index = 0; index < children.size(); index++) {
            Chunk child = children.get(index);
            child.writeTo(file);
        }
    }

    public void setId(String id) {
        try {
            // The id is cut or zero-padded to exactly four bytes.
            chunkId = Arrays.copyOf(id.getBytes("US-ASCII"), 4);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public final int getChunkSize() {
        return readInt32LE(sizeBytes);
    }

    public void readFromFile(RandomAccessFile file) throws IOException {
        updateSize();

        file.seek(offset);

        readFrom(file);

        for (int index = 0; index < children.size(); index++) {
            Chunk child = children.get(index);
            child.readFrom(file);
        }
    }

    protected int getDataSize() {
        return size;
    }

    protected int getChildrenSize() {
        return children.size() >= 1 ? size + children.size() * 8 : size;
    }

    protected abstract int computeDataSize();

    protected void updateSize() {
        // For the RIFF root of a WAV file this gives 4 + 2 × 8, plus 16 for the format child, plus
        // the data size, so 36 + data bytes.
        size = computeDataSize();

        int chunkSize = getChildrenSize();

        for (int index = 0; index < children.size(); index++) {
            Chunk child = children.get(index);
            chunkSize += child.getChunkSize();
        }

        writeInt32LE(chunkSize, sizeBytes);
    }

}
