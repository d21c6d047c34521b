package com.ls.iris.engines.soundprocessing;

/**
 * Recording states
 */
public enum RecordingState {

    /** Recording is idle */
    IDLE,

    /** Audio is being recorded */
    RECORDING,

    /** Recording is paused */
    PAUSED

}
