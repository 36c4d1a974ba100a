package com.utility.app.lock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Dialog listing R.array.choose_options. The host activity receives the tapped index and must
 * implement OptionDialogListener.
 */
public class OptionDialogFragment extends DialogFragment {

	public interface OptionDialogListener {
		/**
		 * choice is the zero-based position in R.array.choose_options.
		 */
		void onDialogItemClick(final int choice);
	}

	OptionDialogListener mListener;

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// Casting at attach time makes a host without the listener fail before any item can be
		// tapped.
		try {
			mListener = (OptionDialogListener) activity;
		} catch (final ClassCastException e) {

			throw new ClassCastException(activity.toString()
					+ " must implement OptionDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		// Returns null when not attached, because the builder needs the activity.
		if (!isAdded()) {
			return null;
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle(R.string.choose_option).setItems(R.array.choose_options,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						// The 'which' argument contains the index position of the
						// selected item
						mListener.onDialogItemClick(which);
					}
				});
		// Create the AlertDialog object and return it
		return builder.create();
	}
}
