/*
 * A DialogFragment that asks for a new name. It shows an EditText prefilled with the hint and
 * fully selected, asks for the soft keyboard, and hands the text to the InputCallback when Rename
 * is pressed. Title, message and hint are saved to the Bundle and reloaded on recreation, while
 * the callback lives only in a field. Cancel has no listener and only closes the dialog.
 */
package com.ls.iris.common.logging;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TableRow;

import com.ls.iris.common.StringIds;

public class RenameDialogFragment extends DialogFragment {
	private String title, message, hint;
	InputCallback callback;

	public void setCallback(InputCallback callback) {
		this.callback = callback;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final FragmentActivity act = getActivity();
		// Each value is read only if its key is present, so a missing key keeps the setter value
		// instead of replacing it with null.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("title")) {
				title = savedInstanceState.getString("title");
			}
			if (savedInstanceState.containsKey("message")) {
				message = savedInstanceState.getString("message");
			}
			if (savedInstanceState.containsKey("hint")) {
				hint = savedInstanceState.getString("hint");
			}
		}
		final EditText text = new EditText(act);
		text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		text.setHint(hint);
		// The hint is also the starting text, and selectAll lets the first keystroke replace all
		// of it.
		text.setText(hint);
		text.selectAll();
		text.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
		AlertDialog.Builder builder = new AlertDialog.Builder(act)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(true)
				.setPositiveButton(StringIds.Rename, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String input = text.getText().toString();
						// Clearing the field reports the original hint, so an emptied field yields
						// the hint rather than an empty name.
						if (input.isEmpty()) {
							input = text.getHint().toString();
						}
						// Without a callback, Rename only closes the dialog.
						if (callback != null) {
							callback.onInput(dialog, which, input);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.setView(text);
		AlertDialog dialog = builder.create();
		// Asks for the keyboard to open as soon as the dialog window takes focus, so the user can
		// type at once.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		return dialog;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These three keys match the ones read back in onCreateDialog.
		super.onSaveInstanceState(outState);
		outState.putString("title", title);
		outState.putString("message", message);
		outState.putString("hint", hint);
	}
}
