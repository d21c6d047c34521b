/*
 * A labelled time mark that Gson stores under the keys "label" and "time". Ordering compares time
 * only, so sorting puts marks in time order and equal times compare as 0.
 */
package com.ls.iris.engines.soundprocessing.tags;

import com.google.gson.annotations.SerializedName;

public class Tag implements Comparable {

    @SerializedName("label")
    private String label;

    @SerializedName("time")
    private long time;

    public Tag(long time) {
        this.time = time;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getTime() {
        return time;
    }

    public int compareTimes(Tag another) {
        if (this.time > another.time) { return 1; }
        if (this.time < another.time) { return -1; }
        return 0;
    }

    @Override
    public int compareTo(Object another) {
        // Casting means comparing against anything other than a Tag throws ClassCastException.
        return compareTimes((Tag) another);
    }
}
