/*
 * A callback pair that ReplayTask invokes as its replay dialog starts and as it is dismissed.
 */
package com.ls.iris.apps.hearingaid.dialogs;

/**
 * Told when a replay begins and when it has ended, whether played to the end or cancelled.
 */
public interface ReplayListener {
    void onStart(ReplayTask task);

    void onEnd(ReplayTask task);
}
