/*
 * Base activity that shows one fragment, made by createFragment(), in a single container and takes
 * its title from the intent.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ls.soundamplifier.R;

public abstract class SinglePaneActivity extends BaseActivity {

	private Fragment fragment;
	protected abstract Fragment createFragment();

	public Fragment getFragment() {
		return fragment;
	}

	@Override
	protected void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_singlepane_empty);

		// Honor the title if one is passed in, if not use the activity's own title
		if(getIntent().hasExtra(Intent.EXTRA_TITLE)) {
			setTitle(getIntent().getStringExtra(Intent.EXTRA_TITLE));
		}
		// When the intent has no EXTRA_TITLE, the extra reads as null and the activity keeps its
		// current title.
		final CharSequence intentTitle = getIntent().getStringExtra(Intent.EXTRA_TITLE);
		setTitle(intentTitle!=null?intentTitle:getTitle());

		// On first creation the fragment is made, given the intent's arguments and added under the
		// tag "single_pane". After recreation the fragment manager has already restored it, so it
		// is only looked up by the same tag, which avoids adding a second copy.
		if (icicle == null) {
			fragment = createFragment();
			fragment.setArguments(argumentsFromIntent(getIntent()));
			getSupportFragmentManager().beginTransaction().add(R.id.root_fragment_container,fragment,"single_pane").commit();
		}
		else {
			fragment = getSupportFragmentManager().findFragmentByTag("single_pane");
		}
	}
}
