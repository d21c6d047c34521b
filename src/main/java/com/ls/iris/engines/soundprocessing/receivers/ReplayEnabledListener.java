/*
 * Declares one callback that reports a boolean enabled-state change.
 */
package com.ls.iris.engines.soundprocessing.receivers;

public interface ReplayEnabledListener {
  public void onEnabledChanged(boolean enabled);
}
