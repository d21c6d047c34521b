/*
 * Builds a new AutoGainEffect on every call, whatever context is passed.
 */
package com.ls.iris.engines.soundprocessing.effects;

import android.content.Context;

public final class EffectFactory {

    public static Effect create(Context context) {
        return new AutoGainEffect();
    }

}
