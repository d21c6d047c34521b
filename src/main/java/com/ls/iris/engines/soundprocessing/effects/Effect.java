package com.ls.iris.engines.soundprocessing.effects;

import java.nio.ByteBuffer;

/**
 * {@code Effect} is the abstract class for all effects.
 */
public abstract class Effect {

    /**
     * Subclasses check this themselves; process is still called when disabled.
     */
    protected boolean enabled;

    /**
     * Works in place on the buffer. The meaning of scaleFactor is up to each subclass.
     */
    public abstract void process(ByteBuffer buffer, float scaleFactor);

    public abstract void configure(int audioSessionId);

    public abstract void reset();

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
