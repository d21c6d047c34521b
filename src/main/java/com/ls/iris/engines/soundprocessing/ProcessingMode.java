package com.ls.iris.engines.soundprocessing;

/**
 * Processing modes
 */
public enum ProcessingMode {

    /** Always process the sound data */
    ALWAYS,

    /** Only process the sound data during playback */
    PLAYBACK_ONLY,

    /** Only process the sound data while recording */
    RECORDING_ONLY

}
