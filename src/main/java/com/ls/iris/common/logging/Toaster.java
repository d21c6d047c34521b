/*
 * Shows short toasts: either a fixed not-implemented notice or text given by the caller.
 */
package com.ls.iris.common.logging;

import android.content.Context;
import android.widget.Toast;

public final class Toaster {
	public static final void showNotImplemented(Context ctx) {
		Toast.makeText(ctx, "Sorry, not implemented yet", Toast.LENGTH_SHORT).show();
	}

	public static final void showToast(Context ctx, String toast) {
		Toast.makeText(ctx, toast, Toast.LENGTH_SHORT).show();
	}
}
