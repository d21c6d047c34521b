/*
 * Opens a url in an external viewing app through an ACTION_VIEW intent, from either an activity or
 * any other context.
 */
package com.ls.iris.common.logging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class Browser {
	/**
	 * Hands the url to whatever app views it, such as the store app for a market:// link. A
	 * context that is not an activity, such as a service, starts it in a new task.
	 */
	public static final void openUrl(Context ctx, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Starting an activity from a non-activity context without FLAG_ACTIVITY_NEW_TASK throws.
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}
}
