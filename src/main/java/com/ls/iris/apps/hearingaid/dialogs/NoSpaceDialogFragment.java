/*
 * Asks whether to keep a recording once disk space runs out and forwards the answer to a
 * NoSpaceListener: yes goes to onSave and no goes to onDiscard. The listener must be set with
 * setListener before the dialog is shown, as RecordingHelper.showNoSpaceDialog does; it lives only
 * in a field and is not saved with the fragment's state.
 */
package com.ls.iris.apps.hearingaid.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ls.soundamplifier.R;

public final class NoSpaceDialogFragment extends DialogFragment {

    /**
     * Read by the button handlers at click time, not captured when the dialog is built.
     */
    NoSpaceListener listener;

    public void setListener(NoSpaceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored after recreation, the dialog has no listener to answer, so it closes; the
        // paused recording is still saved or discarded through the record button.
        if (listener == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain AlertDialog is returned; the fragment handles showing and dismissing it.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.No_disk_space_left)
                .setMessage(R.string.Do_you_want_to_save_your_recording_)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        listener.onSave();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        listener.onDiscard();
                    }
                })
                .create();
    }
}
