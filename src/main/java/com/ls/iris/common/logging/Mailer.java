/*
 * Opens an app chooser for sending an email, built as a mailto URI with an optional subject and
 * body.
 */
package com.ls.iris.common.logging;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Mailer {
	public static void send(Context ctx, String title, String email,
			String subject, String body) {
		final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		String uri = "mailto:" + email;
		if (subject != null) {
			uri += "?subject=" + subject;
		}
		if (body != null) {
			// The body joins with & after a subject and otherwise starts the query with ?; subject
			// Hi and body x give mailto:<email>?subject=Hi&body=x.
			uri += (subject != null ? "&body=" : "?body=") + body;
		}
		emailIntent.setData(Uri.parse(uri));
		// The chooser title is shown above the list of apps that can handle the SENDTO intent.
		ctx.startActivity(Intent.createChooser(emailIntent, title));
	}
}
