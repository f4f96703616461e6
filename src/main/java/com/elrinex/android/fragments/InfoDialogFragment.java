/*
 * Builds a checkout dialog whose message depends on its arguments. An "info" value of "nominee",
 * which is also the default when the key is absent, explains nominating someone to pick up items.
 * Any other value shows the alcohol and tobacco customs notice, worded by the red and orange
 * flags. Continue in that notice opens SCOtherInformationFragment with "Allowance Flag" false and
 * adds it to the back stack.
 */
package com.elrinex.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.elrinex.android.R;

/**
 * Information dialog fragment
 *
 */
public class InfoDialogFragment extends DialogFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style is set in onCreate because it must be applied before the dialog is created.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String info = this.getArguments().getString("info", "nominee");
		boolean redFlag = this.getArguments().getBoolean("red flag", false);
		boolean orangeFlag = this.getArguments().getBoolean("orange flag", false);
		AlertDialog alertDialog; 
		// Any value other than "nominee" builds the customs notice instead.
		if (info != null && info.equals("nominee")) {	
			alertDialog = new AlertDialog.Builder(
					getActivity())
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(
							"Information")
					.setMessage(
							"If you nominate someone to pick up your items for you, please provide us with their name so that we can ensure the right person gets your goods.")
					.setPositiveButton(
							"OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).setCancelable(false).create();
		} else {
			String messageToDisplay ="";
			// The red flag wins over the orange flag. If neither is set, the dialog has no message
			// text.
			if(redFlag)
				messageToDisplay = "You have added Alcohol/Tobacco in your cart. Please check if they come within the customs limits:\n\n1) 2L of Alcohol (for non-muslims)\n2) A reasonable quantity of tobacco products.\n";
			else if(orangeFlag)
				messageToDisplay = "You might have added Alcohol/Tobacco in your cart. Please check if they come within the customs limits:\n\n1) 2L of Alcohol (for non-muslims)\n2) A reasonable quantity of tobacco products.\n";
			alertDialog = new AlertDialog.Builder(
					getActivity())
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(
							"Information")
					.setMessage(messageToDisplay)
					.setPositiveButton(
							"Continue",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									// The dialog is dismissed before the next fragment replaces
									// the container.
									dialog.dismiss();
									SCOtherInformationFragment otherInformationFragment = new SCOtherInformationFragment();
									Bundle args = new Bundle();                            
									args.putBoolean("Allowance Flag", false);
									otherInformationFragment.setArguments(args);
									FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
									FragmentTransaction ft = fragmentManager.beginTransaction();
									ft.replace(R.id.fragment_container,	otherInformationFragment);
		                			// Named with the class name so the entry can be found by name
		                			// on the back stack.
		                			ft.addToBackStack( otherInformationFragment.getClass().getName());
									ft.commit();
								}
							})
					.setNegativeButton(
							"Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									// Cancel only closes the dialog and leaves the current screen
									// in place.
									dialog.dismiss();
								}
							}).setCancelable(false).create();
		}
		return alertDialog;
	}
}
