/*
 * Inflates action_bar_simple and installs it as the activity's whole action bar on the navy
 * gradient, with no home icon or title, then makes its back button finish the activity. It must
 * run after the activity has set its content view.
 */
package com.elrinex.android.helpers;

import android.app.ActionBar;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;

import com.elrinex.android.R;

/**
 * Puts the simple custom action bar, with its back button, on the screens opened from the home
 * screen, as TermsActivity and ForgotPasswordActivity set it up.
 */
public class SimpleActionBar {

	public static void setUp(final Activity activity) {
		LayoutInflater inflator = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so its root's own layout params are dropped; the MATCH_PARENT
		// params are given at setCustomView instead.
		View v = inflator.inflate(R.layout.action_bar_simple, null);

		ActionBar aBar = activity.getActionBar();
		if (aBar != null) {
			aBar.setDisplayShowHomeEnabled(false);
			aBar.setDisplayShowTitleEnabled(false);
			aBar.setDisplayShowCustomEnabled(true);
			aBar.setCustomView(v, new ActionBar.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// Replaces all display flags with custom-only, clearing any home or title flag left
			// on.
			aBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			aBar.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.gradient_navy_blue));
		}

		// The back button is found through the activity's window, which holds the custom view only
		// once setCustomView has run, so this lookup must come last.
		ImageButton backButton = (ImageButton) activity.findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}
}
