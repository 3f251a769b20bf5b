/*
 * Takes HTML from the "pdf_creator_html_identifier" extra and, on save, asks
 * ExamApiBase.generatePdf to produce a PDF under "PDF/" with the chosen name and orientation. Two
 * images choose portrait or landscape, and the highlighted border follows the landscape field,
 * which starts false.
 */
package raldalia.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import app.config.ExamApiBase;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.sida.ui.ViewUtils;
import app.storage.StringUtils;

import ir.apgol.sidaassistant.R;

public class PdfCreator extends Activity
{

	public static final int MODE_PORTRAIT = 0;

	public boolean landscape = false;

	public String htmlData = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fallon_activity_pdfcreator);
		if (getIntent().getExtras().containsKey("pdf_creator_html_identifier"))
			htmlData = getIntent().getStringExtra("pdf_creator_html_identifier");
		if (htmlData == null)
		{
			BaseApplication.showLongToast("No Html Data Received");
		}
		Button saveButton = (Button) findViewById(R.id.BtnSaveFile);
		final EditText fileName_ = (EditText) findViewById(R.id.EdTxtFileName);
		final ImageView portraitImage = (ImageView) findViewById(R.id.img_portrait);
		final ImageView landscapeImage = (ImageView) findViewById(R.id.img_landscape);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String fileName;
				// Saving needs non-empty HTML and a network connection; otherwise a toast is shown
				// and nothing else happens.
				if (htmlData == null || htmlData.isEmpty())
				{
					BaseApplication.showLongToast("No Html Data Received");
					return;
				}
				final boolean onWifi = DeviceUtils.isNetworkConnected();
				if (!onWifi)
				{
					BaseApplication.showResourceToast(R.string.str_please_turn_on_internet);
					return;
				}
				fileName = fileName_.getText().toString();
				// An empty name becomes "pdf_" plus StringUtils.timestamp(). The extension check
				// ignores case, so "Report.PDF" is kept and "notes" becomes "notes.pdf".
				if (fileName.length() == 0)
					fileName = "pdf_" + StringUtils.timestamp();
				if (!fileName.toLowerCase().endsWith(".pdf"))
					fileName += ".pdf";
				// The name gets the "PDF/" folder prefix through ViewUtils.concatTwo.
				fileName = ViewUtils.concatTwo("PDF/", fileName);
				ExamApiBase.generatePdf(PdfCreator.this, fileName, htmlData, landscape, landscape);
			}
		});
		if (landscape)
			landscapeImage.setBackgroundResource(R.drawable.shape_square_border_white_background_brightblue);
		else
			portraitImage.setBackgroundResource(R.drawable.shape_square_border_white_background_brightblue);
		portraitImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each choice sets landscape for the next save and moves the highlight by clearing
				// the other image's background.
				landscape = false;
				landscapeImage.setBackground(null);
				portraitImage.setBackgroundResource(R.drawable.shape_square_border_white_background_brightblue);
			}
		});
		landscapeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				landscape  = true;
				portraitImage.setBackground(null);
				landscapeImage.setBackgroundResource(R.drawable.shape_square_border_white_background_brightblue);
			}
		});

	}

}
