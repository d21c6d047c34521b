/*
 * Static helpers that build and show Android dialogs. Plain AlertDialogs cover confirmation, a
 * dismiss notice, text input and asset pages shown in a WebView. DialogFragment-based alert and
 * rename dialogs keep their texts in the fragment's saved state. The ById variants turn string
 * resource ids into text and delegate to the String versions, and showMessageDialog and
 * showAssetDialog both go through showWebDialog, filling different button slots. Entered text
 * reaches callers through InputCallback.
 */
package com.ls.iris.common.logging;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TableRow;

import com.ls.iris.common.LayoutIds;
import com.ls.iris.common.StringIds;

public final class Dialogs {
	public static final void showConfirmDialog(Context ctx, String title, String message,
			DialogInterface.OnClickListener okListener) {
		// Context, title and message must be non-null; okListener may be null, and the button then
		// only closes the dialog.
		if (ctx == null || title == null || message == null) throw new IllegalArgumentException();
		// The confirm button carries the Delete string, so this dialog is worded as a delete
		// confirmation.
		AlertDialog dialog = new AlertDialog.Builder(ctx)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(
						StringIds.Delete,
						okListener)
										.setNegativeButton(android.R.string.cancel, null)
										.create();
		dialog.show();
	}
	public static final void showDismissDialog(Context ctx, String title, String message,
			DialogInterface.OnDismissListener listener) {
		if (ctx == null || title == null || message == null) throw new IllegalArgumentException();
		AlertDialog dialog = new AlertDialog.Builder(ctx)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.create();
		// The listener runs on every dismissal, whether through OK or by cancelling, since the
		// dialog stays cancelable by default.
		dialog.setOnDismissListener(listener);
		dialog.show();
	}
	public static final void showMessageDialog(Context ctx, String title, String okText,
			String assetName) {
		// okText goes into showWebDialog's neutral slot with no listener, so the button only
		// closes the dialog.
		showWebDialog(ctx, title, null, okText, null, assetName, null);
	}
	public static final void showInputDialog(Context ctx, String title, String message,
			String hint, final InputCallback callback) {
		// The listeners below capture this field to read its text when a button is clicked.
		final EditText text = new EditText(ctx);
		text.setHint(hint);
		text.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String input = text.getText().toString();
						// An empty field falls back to the hint, so the hint must be non-null
						// whenever the field can be left empty; pressing OK with nothing typed
						// reports the hint.
						if (input.isEmpty()) {
							input = text.getHint().toString();
						}
						callback.onInput(dialog, which, input);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel reports null input, which lets the callback tell cancel from OK;
						// callback must therefore be non-null.
						callback.onInput(dialog, which, null);
					}
				})
				.setView(text);
		dialog.create().show();
	}
	public static final void showAssetDialog(Context ctx, String title, String okText,
			String cancelText, String assetName, DialogInterface.OnClickListener buttonListener) {
		// Here okText fills the positive slot, and buttonListener serves both it and the cancel
		// button.
		showWebDialog(ctx, title, okText, null, cancelText, assetName, buttonListener);
	}
	public static final void showWebDialog(Context ctx, String title, String positiveText,
			String okText,
			String cancelText, String assetName, DialogInterface.OnClickListener buttonListener) {
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The inflated root is cast straight to WebView, so that layout's root must be a WebView.
		View view = inflater.inflate(LayoutIds.view_webview, null);
		WebView web = (WebView) view;
		web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		web.loadUrl("file:///android_asset/" + assetName);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder
				.setTitle(title)
				.setView(view);
		// Each button is added only if its text is non-null, and all share buttonListener, which
		// can tell them apart by its which argument.
		if (okText != null) {
			builder.setNeutralButton(okText, buttonListener);
		}
		if (positiveText != null) {
			builder.setPositiveButton(positiveText, buttonListener);
		}
		if (cancelText != null) {
			builder.setNegativeButton(cancelText, buttonListener);
			// With a cancel button present, back and outside taps no longer close the dialog, so
			// only a button does.
			builder.setCancelable(false);
		}
		builder.create().show();
	}

	public static final void showAlertFragmentById(FragmentActivity act, int titleId,
			int messageId,
			int neutralId) {
		// Resolves the three ids to text through the activity and shows a single neutral-button
		// alert.
		showAlertFragment(act, act.getString(titleId), act.getString(messageId),
				act.getString(neutralId));
	}
	public static final void showAlertFragmentByIdWithListener(FragmentActivity act, int titleId,
			int messageId, int yesTextId, int noTextId, DialogInterface.OnClickListener listener) {
		showAlertFragmentWithListener(act, act.getString(titleId), act.getString(messageId),
				act.getString(yesTextId),
				act.getString(noTextId), listener);

	}
	public static final void showRenameDialogById(FragmentActivity act, int titleId,
			int messageId,
			String hint, InputCallback callback) {
		Resources resources = act.getResources();
		showRenameDialog(act, resources.getString(titleId), resources.getString(messageId), hint,
				callback);
	}
	public static final void showAlertFragment(FragmentActivity act, String title, String message,
			String neutralText) {
		AlertDialogFragment fragment = new AlertDialogFragment();
		fragment.setTitle(title);
		fragment.setMessage(message);
		fragment.setNeutralText(neutralText);
		// The title doubles as the fragment tag, so alerts with the same title share a tag.
		fragment.show(act.getSupportFragmentManager(), title);
	}
	public static final void showRenameDialog(FragmentActivity act, String title, String message,
			String hint, InputCallback callback) {
		RenameDialogFragment fragment = new RenameDialogFragment();
		fragment.setTitle(title);
		fragment.setMessage(message);
		fragment.setHint(hint);
		fragment.setCallback(callback);
		// A fixed tag is used, so every rename dialog shares the tag "rename".
		fragment.show(act.getSupportFragmentManager(), "rename");
	}
	public static final void showAlertFragmentWithListener(FragmentActivity act, String title,
			String message, String yesText, String noText,
			DialogInterface.OnClickListener listener) {
		AlertDialogFragment fragment = new AlertDialogFragment();
		fragment.setTitle(title);
		fragment.setMessage(message);
		// Setting both texts forces AlertDialogFragment's two-button form, and the listener
		// receives clicks from both buttons.
		fragment.setPositiveText(yesText);
		fragment.setNegativeText(noText);
		fragment.setListener(listener);
		fragment.show(act.getSupportFragmentManager(), title);
	}
}
