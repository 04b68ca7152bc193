package com.lenovo.quickcontrol.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * List dialog fragment that reports the chosen item to a listener.
 */
public class ListDialogFragment extends DialogFragment {

	public interface OnListDialogItemSelect
	{
		void onListItemSelected(String item, int position);
	}

	private OnListDialogItemSelect listener;

	private String[] list;

	private String title;

	public ListDialogFragment(OnListDialogItemSelect listener, String[] list,
			String title) {
		this.listener = listener;
		this.list = list;
		this.title  = title;
		// Kept as arguments too, for the fragment the framework makes again after a restart.
		Bundle args = new Bundle();
		args.putStringArray("list", list);
		args.putString("title", title);
		setArguments(args);
	}

	/**
	 * Used by the framework to make the fragment again, for example after a rotation: the list
	 * and title come from the arguments and the activity, which shows the dialog, is the listener.
	 */
	public ListDialogFragment() {
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (list == null) {
			list = getArguments().getStringArray("list");
			title = getArguments().getString("title");
			listener = (OnListDialogItemSelect) getActivity();
		}

		// Not cancelable, so the dialog only closes when an item is picked. The fragment's own
		// flag is the one the dialog keeps.
		setCancelable(false);
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setCancelable(false)
				.setItems(list, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int item) {
						// position is the index into list.
						listener.onListItemSelected(list[item], item);
						getDialog().dismiss();
						dismiss();
					}
				}).create();



		dialog.getWindow().setGravity(Gravity.TOP);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();




		// Pins the dialog near the top, just under the action bar: a 56 px bar gives y = 41, with
		// x shifted 15 px left.
		params.y = getActivity().getActionBar().getHeight() - 15;
		params.x = -15;

		dialog.getWindow().setAttributes(params);

		return dialog;
	}

}
