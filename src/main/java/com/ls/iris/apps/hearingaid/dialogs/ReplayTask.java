/*
 * A DialogFragment that must get its PCM bytes, format and optional listener through the setters
 * before it is created, because onCreate hands them to a new RawMediaPlayer and prepares it.
 * onCreateDialog reads the player's duration for the message. onActivityCreated tells the listener
 * and starts playback, and completion dismisses the dialog. Every dismissal, whether by completion
 * or by the user, releases the player and tells the listener the replay ended.
 */
package com.ls.iris.apps.hearingaid.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ls.iris.engines.soundprocessing.rawplayer.PlaybackListener;
import com.ls.iris.engines.soundprocessing.rawplayer.RawMediaPlayer;
import com.ls.soundamplifier.R;

/**
 * Dialog that plays the given PCM data once through a RawMediaPlayer. It closes when the data has
 * been played; closing it earlier stops the replay.
 */
public class ReplayTask extends DialogFragment implements PlaybackListener {
    private byte[] audioData;
    private int sampleRate;
    private int channelConfig;
    private int encoding;
    private ReplayListener listener;
    private RawMediaPlayer player;

    public void setAudioData(byte[] audioData) {
        this.audioData = audioData;
    }

    /**
     * Takes the format as RawMediaPlayer.setFormat does: the output channel config and the PCM
     * encoding.
     */
    public void setAudioFormat(int sampleRate, int channelConfig, int encoding) {
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.encoding = encoding;
    }

    public void setListener(ReplayListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        player = new RawMediaPlayer();
        player.setData(audioData);
        player.setFormat(sampleRate, channelConfig, encoding);
        player.setListener(this);
        player.prepare();
        // The fragment drops its own reference once the player has the data, so the buffer is not
        // held by the fragment as well.
        audioData = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // Milliseconds rounded to whole seconds: 1400 ms gives 1 and the singular message, 1600 ms
        // gives 2 and the counted message, and under 500 ms gives 0, which also takes the counted
        // form.
        int seconds = (int) Math.round(player.getDuration() / 1000.0);

        dialog.setTitle(R.string.Replaying_);
        if (seconds == 1) {
            dialog.setMessage(getString(R.string.Replaying_last_second));
        } else {
            dialog.setMessage(String.format(getString(R.string.Replaying_last_n_secnds), seconds));
        }
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (listener != null) {
            listener.onStart(this);
        }
        player.play();
    }

    @Override
    public void onPlaybackCompleted(RawMediaPlayer player) {
        // Allows state loss because completion can arrive after the activity saved its state, when
        // a plain dismiss would throw; the dismissal then reaches onDismiss, which releases the
        // player.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Runs for completion and for the user closing the dialog alike, so the player is released
        // whichever way the dialog goes.
        player.release();

        if (listener != null) {
            listener.onEnd(this);
        }
    }
}
