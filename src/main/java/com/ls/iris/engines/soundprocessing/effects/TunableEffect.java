/*
 * Declares one switch, setSmoothing, for effects with optional output smoothing.
 */
package com.ls.iris.engines.soundprocessing.effects;

/**
 * An effect whose output can be smoothed; the profile's noise reduction switches it.
 */
public interface TunableEffect {

    void setSmoothing(boolean smoothing);
}
