/*
 * A support-library DialogFragment that builds an AlertDialog from texts set before it is shown
 * and sends every button click to one listener. Callers set the title, message, button texts and
 * listener, then show it; onCreateDialog first restores any saved texts and then picks a single
 * neutral button or a positive and negative pair. The five texts are written to the saved-instance
 * Bundle and read back on recreation.
 */
package com.ls.iris.common.logging;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class AlertDialogFragment extends DialogFragment {
	protected String title, message, positiveText, neutralText, negativeText;
	// Listener
	protected DialogInterface.OnClickListener listener;

	public void setListener(DialogInterface.OnClickListener listener) {
		this.listener = listener;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	public void setNeutralText(String text) {
		neutralText = text;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Context act = getActivity();
		// Saved texts replace the setter values, so a recreated fragment shows the same texts as
		// before.
		restoreState(savedInstanceState);
		AlertDialog.Builder builder = new AlertDialog.Builder(act)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(true);
		// A neutral text alone gives one button; any positive or negative text switches to the
		// pair, and a missing side takes the platform OK or Cancel label. Example: only
		// negativeText "No" shows OK and No.
		if (neutralText != null && positiveText == null && negativeText == null) {
			builder.setNeutralButton(neutralText, listener);
		}
		else {
			builder.setPositiveButton(
					positiveText != null ? positiveText : act.getString(android.R.string.ok),
					listener)
					.setNegativeButton(
							negativeText != null ? negativeText
									: act.getString(android.R.string.cancel), listener);
		}
		return builder.create();
	}

	public void setMessage(String message) {
		this.message = message;
	}
	public void setPositiveText(String text) {
		positiveText = text;
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("title", title);
		savedInstanceState.putString("message", message);
		savedInstanceState.putString("positiveText", positiveText);
		savedInstanceState.putString("negativeText", negativeText);
		savedInstanceState.putString("neutralText", neutralText);

	}

	public void setNegativeText(String string) {
		negativeText = string;
	}
	/**
	 * A null Bundle leaves the fields unchanged; otherwise every text is overwritten, and a
	 * missing key gives null.
	 */
	public void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("title");
			message = savedInstanceState.getString("message");
			positiveText = savedInstanceState.getString("positiveText");
			negativeText = savedInstanceState.getString("negativeText");
			neutralText = savedInstanceState.getString("neutralText");
		}
	}
}
