/*
 * Shows a cancelable horizontal progress dialog while the amplifier service replays.
 * onReplayStateChanged shows it at most once per replay, guarded by replayShown, and dismisses it
 * when replaying stops. onProgress moves its bar in seconds while it is visible. Cancelling it
 * asks a service that is still replaying to go back to looping. The service is read from the
 * owning fragment's field on each call and may be null.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.ls.iris.engines.soundprocessing.receivers.ReplayDelegate;
import com.ls.soundamplifier.R;

/**
 * Dialog which acts as delegate for interaction between the amplifier service and the AmplifyFragment in
 * case of a replay. The dialog gets created when the amplifier service signals a replay is in progress
 * and taken down when replaying is done.
 */
class ReplayProgressDialog implements DialogInterface.OnCancelListener, ReplayDelegate {
    final AmplifyFragment owner;
    /**
     * True from show until the replay ends or is cancelled. While set, further replaying signals
     * do not set the dialog up again.
     */
    private boolean replayShown;
    private ProgressDialog progressDialog;

    public ReplayProgressDialog(AmplifyFragment owner) {
        this.owner = owner;
        // The dialog is built once from the owner's activity, so the fragment must be attached
        // when this object is created.
        progressDialog = new ProgressDialog(owner.getActivity());
        progressDialog.setIndeterminate(false);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setTitle(R.string.Replaying_);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back and a touch outside both cancel, which leads to onCancel rather than a plain
        // dismiss.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(this);
    }

    @Override
    public void onProgress(int secondsPlayed) {
        // Progress that arrives while the dialog is not visible is dropped.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(secondsPlayed);
        }
    }

    @Override
    public void onReplayStateChanged(boolean replaying) {
        if (replaying) {
            if (!progressDialog.isShowing() && !replayShown) {
                // Without a bound service, the dialog shows with whatever message it already had.
                if (owner.service != null) {
                    int seconds = owner.service.getReplayDuration();
                    String message;
                    // Exactly one second uses the singular text. Any other count is formatted into
                    // the plural string, for example 5.
                    if (seconds == 1) {
                        message = owner.getString(R.string.Replaying_last_second);
                    } else {
                        message = String.format(owner.getString(R.string.Replaying_last_n_secnds), seconds);
                    }
                    progressDialog.setMessage(message);
                }
                progressDialog.show();
                replayShown = true;
            }
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                // replayShown is cleared here only when the dialog was actually showing; for a
                // cancelled dialog, onCancel has already cleared it.
                replayShown = false;
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Tell the service to cancel replay
        if (owner.service != null && owner.service.isReplaying()) {
            owner.service.startLooping();
        }
        // Cleared even when there is no service, so the next replaying signal shows the dialog
        // again.
        replayShown = false;
    }
}
