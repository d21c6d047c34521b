/*
 * Lists the formats OutputSink.create maps to writers; WAV is the only value.
 */
package com.ls.iris.engines.soundprocessing.output;

public enum OutputFormat {
    WAV,
}
