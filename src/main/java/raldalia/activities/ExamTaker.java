/*
 * Shows an ExamTakerFragment and maps back presses to the fragment's static phase. While the exam
 * runs, back calls goPrevious on the current fragment; once a result is shown, it closes the
 * activity. Any other phase uses the default back action.
 */
package raldalia.activities;

import android.os.Bundle;

import app.ui.FragmentViewerRouter;

import exam.ExamTakerFragment;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public class ExamTaker extends FragmentViewerRouter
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
		return "Exam-Taker-Router";
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final ExamTakerFragment f = new ExamTakerFragment();
		showFragmentInFrame(f);
	
	}
	
	
	@Override
	public void onBackPressed()
	{
	
	// phase 2: exam running, phase 3: result shown
	if (ExamTakerFragment.phase == 2)
	{
		// The current fragment is cast, so phase 2 expects the ExamTakerFragment to be showing.
		ExamTakerFragment f = (ExamTakerFragment) getCurrentFragment();
		f.goPrevious();
	}
	else if (ExamTakerFragment.phase == 3)
	{
		finish();
	}
	else
	{
		super.onBackPressed();
	}
		
	}
}
