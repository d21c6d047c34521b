/*
 * A File that also carries a duration, set by callers, and can give its name without the
 * extension.
 */
package com.ls.iris.engines.soundprocessing.output.recording;

import java.io.File;

public class Recording extends File {
    private static final long serialVersionUID = -1968316026773350942L;

    private long duration;

    public Recording(String path) {
        super(path);
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getBaseName() {
        String filename = getName();
        // Cuts at the last dot, so "a.b.wav" gives "a.b"; a name without a dot makes lastIndexOf
        // return -1 and substring throw.
        return filename.substring(0, filename.lastIndexOf("."));
    }
}
