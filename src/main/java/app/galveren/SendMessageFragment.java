/*
 * Editor for message-type posts. onLayoutInflated binds the text fields, the file, poster,
 * attachment and publish-date areas, and wires their buttons. Picked files arrive through
 * FilePickListener, which the host activity calls back after the picker dialog. Each file becomes
 * a row whose tag holds its path or web JSON. createPayload then reads the fields, the visible
 * holders and the row tags into one JSONObject. The visibility of each holder doubles as a flag
 * for "has content", so every path that adds or removes rows also updates that visibility.
 */
package app.galveren;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.paths.ResultHost;
import app.paths.BaseResultActivity;
import app.sida.ui.UiHelper;
import ir.apgol.sidaassistant.R;

public class SendMessageFragment extends ScheduledPostEditor {
	
	public static final int DEFAULT_INDEX2 = 0;
	
	public EditText messageText;
	public EditText linksText;
	/**
	 * Rows of picked files; each row's tag is either the absolute local path or the web JSON
	 * object.
	 */
	public LinearLayout fileHolder;
	/**
	 * Holds at most one attached-post row, whose tag is a JSONObject built by
	 * AttachPostSubmitListener.
	 */
	public LinearLayout attachHolder;
	
	
	@Override
	public final int getLayoutId() {
		return R.layout.fallon_messenger_fragment_ptype_message_send;
	}
	
	@Override
	public final void onLayoutInflated() {
		
		messageText = (EditText) findViewByIdCompat(R.id.EtxtSendMessageText);
		linksText = (EditText) findViewByIdCompat(R.id.EtxtSendMessageLinks);
		
		attachButton = (Button) findViewByIdCompat(R.id.BtnSendMessageSelectPoster);
		thumbnailView = (ImageView) findViewByIdCompat(R.id.ImgSendMessagePosterView);
		// The poster preview starts hidden; createPayload sends a poster only while it is visible
		// and tagged.
		thumbnailView.setVisibility(View.GONE);
		
		fileHolder = (LinearLayout) findViewByIdCompat(R.id.LinSendMessageFileHolder);
		fileHolder.removeAllViews();
		fileHolder.setVisibility(View.GONE);
		
		Button fButton = (Button) findViewByIdCompat(R.id.BtnSendMessageFileSelect);
		fButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The callback is registered before the picker dialog opens, so the chosen result
				// is routed to this fragment's file list. Registering again replaces the previous
				// listener's secure flag for the next pick.
				ResultHost app = (ResultHost) getHostActivity();
				FilePickListener listener = new FilePickListener();
				listener.secure = false;
				app.setResultCallback(listener);
				
				AlertDialog.Builder builder = UiHelper.createSendFileDialog(getHostActivity(), false);
				builder.create().show();
			}
		});
		
		Button sfButton = (Button) findViewByIdCompat(R.id.BtnSendMessageSecureFileSelect);
		sfButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				ResultHost app = (ResultHost) getHostActivity();
				FilePickListener listener = new FilePickListener();
				listener.secure = true;
				app.setResultCallback(listener);
				
				AlertDialog.Builder builder = UiHelper.createSendFileDialog(getHostActivity(), true);
				builder.create().show();
			}
		});
		
		attachHolder = (LinearLayout) findViewByIdCompat(R.id.LinSendMessageAttachHolder);
		attachHolder.removeAllViews();
		attachHolder.setVisibility(View.GONE);
		
		Button pButton = (Button) findViewByIdCompat(R.id.BtnSendMessageAttachPost);
		pButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
				// The dialog is built before the submit listener, because the listener must
				// dismiss this exact dialog after a valid code.
				View view = getInflater().inflate(R.layout.fallon_dialog_attach_post, null);
				builder.setView(view);
				final AlertDialog dialog = builder.create();
				
				final Button submit = (Button) view.findViewById(R.id.BtnPostSendAttachSubmit);
				final EditText codeInput = (EditText) view.findViewById(R.id.EdtxtPostSendAttachCode);
				final Spinner typeSpnr = (Spinner) view.findViewById(R.id.SpnrPostSendAttachType);
				
				submit.setOnClickListener(new AttachPostSubmitListener(SendMessageFragment.this,
						codeInput, typeSpnr, dialog));
				
				dialog.show();
			}
		});
		
		// Publish-date rows are added through PublishDateClickListener and read back by
		// collectPublishDates in createPayload.
		dateContainer = (LinearLayout) findViewByIdCompat(R.id.LinSendMessagePublishHolder);
		dateContainer.removeAllViews();
		dateContainer.setVisibility(View.GONE);
		
		Button dButton = (Button) findViewByIdCompat(R.id.BtnSendMessageAddPublishDate);
		dButton.setOnClickListener(new PublishDateClickListener(this));
		
		// The base-class setup runs last, once every view field above has been assigned.
		super.onLayoutInflated();
	}
	
	@Override
	public final View inflateFileView(File file, boolean isWeb, boolean secure) {
		
		View view = getInflater().inflate(R.layout.fallon_messenger_view_file, null);
		view.setOnClickListener(new FileDeleteClickListener(this));
		
		ImageView external = (ImageView) view.findViewById(R.id.ImgFileStatExternal);
		// INVISIBLE rather than GONE keeps the icon's space, so file names stay aligned whether or
		// not a badge shows.
		if (!isWeb) {
			external.setVisibility(View.INVISIBLE);
		}
		
		ImageView secured = (ImageView) view.findViewById(R.id.ImgFileStatSecure);
		if (!secure) {
			secured.setVisibility(View.INVISIBLE);
		}
		
		ImageView typeImg = (ImageView) view.findViewById(R.id.ImgFileStat);
		int type = UiHelper.getFileIcon(file.getAbsolutePath());
		typeImg.setImageResource(type);
		
		TextView fName = (TextView) view.findViewById(R.id.TxtFileName);
		fName.setText(file.getName());
		
		return view;
	}
	
	@Override
	public final JSONObject createPayload() {
		
		JSONObject root = new JSONObject();
		
		String ptype = bracketKey("ptype");
		String pval = "message";
		root = JsonUtils.put(root, ptype, pval);
		
		ptype = bracketKey("ptype_message");
		pval = "t";
		root = JsonUtils.put(root, ptype, pval);
		
		// message text
		String text = messageText.getText().toString();
		// Empty text or links are left out of the payload rather than sent as empty strings.
		if (text.length() >= 1) {
			String pText = bracketKey("text");
			root = JsonUtils.put(root, pText, text);
		}
		
		// message links
		String links = linksText.getText().toString();
		if (links.length() >= 1) {
			String pLinks = bracketKey("link");
			root = JsonUtils.put(root, pLinks, links);
		}
		
		// Both checks are needed: a visible poster without a tag has no link to send.
		if (thumbnailView.getVisibility() == View.VISIBLE 
				&& thumbnailView.getTag() != null) {
			
			String pImage = dashedKey("poster");
			String iLink = ""+thumbnailView.getTag();
			root = JsonUtils.put(root, pImage, iLink);
		}
		
		// attached files
		if (fileHolder.getVisibility() == View.VISIBLE) {
			
			String fileLinksKey = bracketKey("file_link");
			String publicFilesKey = dashedKey("files[]");
			String secureFilesKey = dashedKey("secure-files[]");
			
			root = UiHelper.buildSelectionJson(fileHolder, 
					root, fileLinksKey, publicFilesKey, secureFilesKey, null, null);
		}
		
		// Only exactly one child is sent; the tag is cast straight to JSONObject, which holds
		// because AttachPostSubmitListener is the only code shown adding rows here.
		if (attachHolder.getVisibility() == View.VISIBLE && attachHolder.getChildCount() == 1) {
			
			View attachView = attachHolder.getChildAt(0);
			Object attachTag = attachView.getTag();
			JSONObject attachJson = (JSONObject) attachTag;
			
			String attach = bracketKey("attached");
			root = JsonUtils.put(root, attach, attachJson);
		}
		
		JSONObject dateObject = collectPublishDates();
		// A null result means there are no publish dates, and the key is then left out.
		if (dateObject != null) {
			String pDates = bracketKey("publish_dates");
			root = JsonUtils.put(root, pDates, dateObject);
		}
		
		return root;
	}
	
	/**
	 * Receives picker results and appends one row per picked file. The secure flag decides whether
	 * the rows show the secure badge.
	 */
	public final class FilePickListener implements BaseResultActivity.ResultCallback {
		
		public boolean secure;
		
		public FilePickListener() {
			super();
			secure = false;
		}

		@Override
		public final void onResult(int result, JSONObject resultJson) {
			
			// A null or empty result, such as a cancelled pick, leaves the list unchanged.
			if (resultJson == null) {
				return;
			}
			if (resultJson.length() == 0) {
				return;
			}
			
			// A web result adds one row named after its "name" field and tagged with the whole web
			// object. Otherwise every key of the result is treated as a local file path.
			if (resultJson.has("web")) {
				JSONObject web = JsonUtils.getJSONObject("web", resultJson);
				if (web == null) {
					return;
				}
				
				String fName = JsonUtils.getString("name", web);
				File file = new File(fName);
				View view = inflateFileView(file, true, secure);
				view.setTag(web);
				fileHolder.addView(view);
			
			} else {
				String[] fileList = JsonUtils.getKeys(resultJson);
				for (String path : fileList) {
					File file = new File(path);
					// Paths that no longer exist on disk are skipped silently, so a result of only
					// missing files adds no rows.
					if (!file.exists()) {
						continue;
					}
					
					View view = inflateFileView(file, false, secure);
					view.setTag(file.getAbsolutePath());
					fileHolder.addView(view);
				}
			}
			
			// This is the child count; the holder stays GONE when nothing was ever added, for
			// example when all paths were missing.
			int lastIndex = fileHolder.getChildCount();
			boolean hasChildren = lastIndex >= 1;
			fileHolder.setVisibility(hasChildren ? View.VISIBLE : View.GONE);
		}
	}
}
