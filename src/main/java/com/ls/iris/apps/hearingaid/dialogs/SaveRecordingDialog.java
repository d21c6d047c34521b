/*
 * Asks for a name to save a finished recording under and reports the answer to a SaveListener:
 * Save passes the typed name, Discard calls onDiscard, and cancelling calls onCancel. The default
 * name arrives through the fragment arguments and is shown as the field's hint, then used when the
 * field is left empty. The dialog's start and stop are reported to Analytics as screen SAVE.
 */
package com.ls.iris.apps.hearingaid.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ls.soundamplifier.R;

public final class SaveRecordingDialog extends DialogFragment implements ScreenReportable {
	SaveListener listener;
    /**
     * One bundle is reused across setDefaultName calls, so a later call overwrites the name in the
     * same arguments.
     */
    private android.os.Bundle arguments = new Bundle();

    @Override
    public Screen getScreen() {
        return Screen.SAVE;
    }

    public void setListener(SaveListener listener) {
		this.listener = listener;
	}

	public void setDefaultName(String defaultName) {
        arguments.putString("defaultName", defaultName);
        // Must run before the dialog is built, because onCreateDialog reads the name back from
        // getArguments(), which is null if no arguments were set.
        setArguments(arguments);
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

		final String defaultName = getArguments().getString("defaultName");

		final EditText text = new EditText(getActivity());
		text.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		// Shown only as a hint, so the field starts empty and an untouched field yields the
		// default name.
		text.setHint(defaultName);
		text.selectAll();

		text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Save)
                .setMessage(R.string.Save_recording_as).setCancelable(true)
                .setPositiveButton(R.string.Save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String newname = text.getText().toString();
                        if (newname.isEmpty()) {
                            newname = defaultName;
                        }
                        listener.onSave(newname);
                    }
                }
                )
                .setNegativeButton(R.string.Discard, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        listener.onDiscard();
                    }
                }
                )
                    .setView(text)
                    .create();
	}

    @Override
    public void onStart() {
        super.onStart();
        Analytics.reportScreenStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Analytics.reportScreenStop(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Reached on a back press or an outside touch, since showSaveDialog makes the fragment
        // cancelable; clicking the buttons does not trigger this.
        listener.onCancel();
    }
}
