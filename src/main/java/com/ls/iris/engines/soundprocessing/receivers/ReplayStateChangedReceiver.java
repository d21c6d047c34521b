/*
 * Forwards the app's replay state broadcasts to a ReplayDelegate. It reports play state when the
 * broadcast carries it and reports progress every time. Register it with getFilter(), which
 * matches only that one action.
 */
package com.ls.iris.engines.soundprocessing.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ls.iris.common.logging.Logger;

/**
 * {@link android.content.BroadcastReceiver} for replay state change broadcasts
 */
public class ReplayStateChangedReceiver extends BroadcastReceiver {
  private static final String logTag = Logger.getTag(ReplayStateChangedReceiver.class);
  private ReplayDelegate delegate;
  private IntentFilter filter;

  public ReplayStateChangedReceiver(ReplayDelegate delegate) {
    this.delegate = delegate;
    filter = new IntentFilter("com.ls.iris.engines.soundprocessing.ACTION_REPLAY_STATE_CHANGED");
  }

  public IntentFilter getFilter() {
    return filter;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Without a delegate the broadcast is only logged.
    if (delegate == null) {
      Logger.debug(logTag, "ACTION_REPLAY_STATE_CHANGED received but delegate is null");
    } else {
      String action = intent.getAction();
      if (action != null && action.equals("com.ls.iris.engines.soundprocessing.ACTION_REPLAY_STATE_CHANGED")) {
        boolean replayState;
        // Play state is reported only when the extra is present, so a progress-only broadcast
        // doesn't turn it into false.
        if (intent.hasExtra("extra.replay.state")) {
          replayState = intent.getBooleanExtra("extra.replay.state", false);
          delegate.onReplayStateChanged(replayState);
        }
        // Progress is reported for every matching broadcast, as 0 when the extra is missing.
        int progress = intent.getIntExtra("extra.replay.progress", 0);
        delegate.onProgress(progress);
      }
    }
  }
}
