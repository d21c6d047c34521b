/*
 * Holds the settings of one profile: a UUID, a name, band values, two reduction flags, an engine
 * type number and a read-only flag, each mapped by Gson to a snake_case JSON key. Profiles sort by
 * name, as compareTo delegates to compareByName. The copy constructor gives a copy with its own
 * band array. equals compares every field, and ProfileManager relies on it when saving.
 */
package com.ls.iris.engines.soundprocessing.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.UUID;

public class Profile implements Serializable, Comparable {

    private static final long    serialVersionUID = 78735855024341407L;
    /**
     * Stays null until set; ProfileManager.saveProfile assigns a random UUID when it is null, and
     * loading skips files without one.
     */
    @SerializedName("id")
    private              UUID    uuid;
    @SerializedName("name")
    private              String  name;
    @SerializedName("eqconfig")
    private              BandValues eqConfig;
    @SerializedName("noise_reduction_enabled")
    private              boolean noiseReductionEnabled;
    @SerializedName("echo_reduction_enabled")
    private boolean              echoReductionEnabled;
    @SerializedName("engine_type")
    private int     engineType;
    /**
     * ProfileHelper.createDefaultProfile sets this to true.
     */
    @SerializedName("read_only")
    private boolean readOnly;

    /**
     * Creates empty profile
     */
    public Profile() {
    }

    /**
     * Copy constructor
     */
    public Profile(final Profile source) {
        // UUID and String are immutable, so sharing these references is enough; only the band
        // values need a deep copy.
        this.uuid = source.uuid;
        this.name = source.name;
        // Copies through the BandValues copy constructor, so editing bands on the copy leaves the
        // source alone; a source with null band values throws here.
        this.eqConfig = new BandValues(source.eqConfig);
        this.noiseReductionEnabled = source.noiseReductionEnabled;
        this.echoReductionEnabled = source.echoReductionEnabled;
        this.engineType = source.engineType;
        this.readOnly = source.readOnly;
    }

    /**
     * Uses String.compareTo, which is case-sensitive, so "Zed" sorts before "alpha". If either
     * name is null the result is 0, so a nameless profile ties with every other and keeps its
     * input order in the stable Collections.sort.
     */
    public int compareByName(final Profile profile) {
        if (name != null && profile.name != null) {
            return name.compareTo(profile.name);
        }
        else {
            return 0;
        }
    }

    public String getName() {
        return name;
    }

    public void setEngineType(final int engineType) {
        this.engineType = engineType;
    }

    public void setEqConfig(final BandValues equalizerConfig) {
        this.eqConfig = equalizerConfig;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setUuid(final UUID uuid) {
        this.uuid = uuid;
    }

    public void setNoiseReductionEnabled(final boolean noiseReductionEnabled) {
        this.noiseReductionEnabled = noiseReductionEnabled;
    }

    public UUID getUuid() {
        return uuid;
    }

    public void setEchoReductionEnabled(final boolean echoReductionEnabled) {
        this.echoReductionEnabled = echoReductionEnabled;
    }

    public BandValues getEqConfig() {
        return eqConfig;
    }

    public void setReadOnly(final boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Raw Comparable: the argument is cast, so anything other than a Profile throws
     * ClassCastException.
     */
    @Override
    public int compareTo(final Object another) {
        return compareByName((Profile) another);
    }

    public boolean isNoiseReductionEnabled() {
        return noiseReductionEnabled;
    }

    public boolean isEchoReductionEnabled() {
        return echoReductionEnabled;
    }

    @Override
    public boolean equals(final Object o) {
        boolean result = true;
        if (this != o) {
            if (o instanceof Profile) {
                final Profile other = (Profile) o;
                // Band values, id and name are dereferenced on this side, so all three must be
                // non-null here; the other profile's may be null and then compare unequal.
                result = eqConfig.equals(other.eqConfig) &&
                        uuid.equals(other.uuid) &&
                        name.equals(other.name) &&
                        noiseReductionEnabled == other.noiseReductionEnabled &&
                        echoReductionEnabled == other.echoReductionEnabled &&
                        engineType == other.engineType &&
                        readOnly == other.readOnly;
            }
            else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // May be null when no name was set.
        return name;
    }
}
