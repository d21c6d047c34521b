package com.ls.iris.engines.soundprocessing;

/**
 * Playback states
 */
public enum PlaybackState {

    /**
     * Set by the processing thread after it releases its resources.
     */
    UNINITIALIZED,

    INITIALIZED,

    /**
     * Input is written straight to audio output.
     */
    LOOPING,

    /** Audio is being replayed from memory */
    REPLAYING

}
