/*
 * Hosts an ExamFileCreatorFragment and decides what the back button does from that fragment's
 * state and its static fields. An open question sender asks before discarding the question, and
 * edit mode closes at once. Otherwise an exam with any content asks before leaving, while an empty
 * or null exam closes at once. The two message-formatting overrides return null.
 */
package raldalia.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import app.ui.FragmentViewerRouter;

import exam.DiscardConfirmListener;
import exam.ExamFileCreatorFragment;
import exam.KeepEditingListener;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public class ExamFileCreator  extends FragmentViewerRouter
{

	@Override
	public String buildMessage(String selector, String key, String value) {
		return null;
	}

	@Override
	public String formatRequest(String selector, String key, JSONObject data) {
		return null;
	}

	@Override
	public String getBackStackName() {
		return "ExamFileCreator-Router";
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final ExamFileCreatorFragment f = new ExamFileCreatorFragment();
		showFragmentInFrame(f);
	
	}
	
	
	@Override
	public void onBackPressed()
	{
		
		// The current fragment is cast to ExamFileCreatorFragment, so this handler expects that
		// fragment to be showing.
		ExamFileCreatorFragment examFragment = (ExamFileCreatorFragment) getCurrentFragment();
		boolean isHandled = false;                              
		if (examFragment.questionSenderHolder.getVisibility() == View.VISIBLE)
		{
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(examFragment.getBaseActivity());
			builder.setIcon(R.drawable.img_clipart_delete);
			// The dialog cannot be cancelled, so the user must choose yes (DiscardConfirmListener)
			// or no (KeepEditingListener).
			builder.setCancelable(false);
			builder.setTitle(R.string.str_cancel);
			builder.setMessage(R.string.str_discard_question);
			builder.setPositiveButton(R.string.str_yes, new DiscardConfirmListener(examFragment));
			builder.setNegativeButton(R.string.str_no, new KeepEditingListener());
			builder.create().show();
			isHandled = true;	
		}
		else if (ExamFileCreatorFragment.isEditMode)
		{
			examFragment.getBaseActivity().finish();
			isHandled = true;
		}
		if (isHandled)
			return;
		// A null examJson counts as length 0, so the activity closes without asking.
		if ((ExamFileCreatorFragment.examJson != null ? ExamFileCreatorFragment.examJson.length() : 0) < 1)
			finish();
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_menu_delete);
			builder.setTitle(R.string.str_exit);
			builder.setMessage(R.string.str_discard_exam_creator);
			builder.setPositiveButton(R.string.str_exit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});

			builder.setNegativeButton(R.string.str_no, new StayListener());
			builder.create().show();
		}
	}


	/**
	 * Closes the exit dialog and keeps the creator open.
	 */
	private static class StayListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}


}
