/*
 * Two static helpers copy extras between intents and bundles. Both accept null and always return a
 * new Bundle or Intent.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities, with the conversions between an intent's extras and a fragment's
 * arguments.
 */
public abstract class BaseActivity extends AppCompatActivity {

	/**
	 * The intent's extras as fragment arguments; an intent without extras gives an empty bundle.
	 */
	public static Bundle argumentsFromIntent(Intent intent) {
		Bundle arguments = new Bundle();
		if (intent != null && intent.getExtras() != null) {
			arguments.putAll(intent.getExtras());
		}
		return arguments;
	}

	/**
	 * Fragment arguments as the extras of a new intent.
	 */
	public static Intent argumentsToIntent(Bundle arguments) {
		// The new intent has no component or action; callers set those before starting anything
		// with it.
		Intent intent = new Intent();
		if (arguments != null) {
			intent.putExtras(arguments);
		}
		return intent;
	}
}
