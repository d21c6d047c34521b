/*
 * Holds an array of int band values that Gson maps to the key band_values and that Java
 * serialization can persist. The copy constructor gives an object with its own array, while the
 * array constructor and the getter share the array with the caller. Equality compares the arrays
 * element by element.
 */
package com.ls.iris.engines.soundprocessing.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BandValues implements Serializable {

    private static final long serialVersionUID = 4774747518299184322L;

    @SerializedName("band_values")
    private int[] bands;

    /**
     * Clones the source array, so the two objects can change their values apart; a source whose
     * array is null throws here.
     */
    public BandValues(final BandValues source) {
        bands = source.bands.clone();
    }

    /**
     * Keeps the caller's array itself, so later writes to that array show through this object.
     */
    public BandValues(final int[] values) {
        this.bands = values;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public int[] getBands() {
        return bands;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        if (o instanceof BandValues) {
            final BandValues bv = (BandValues) o;
            if (this.bands == null && bv.bands == null) {
                return true;
            }
            // Arrays of different lengths, or a null one beside another, differ; others are
            // compared element by element.
            if (this.bands == null || bv.bands == null || bands.length != bv.bands.length) {
                return false;
            }
            for (int i = 0; i < bands.length; i++) {
                if (bands[i] != bv.bands[i]) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }
}
