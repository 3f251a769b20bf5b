/*
 * Static UI helpers: builders for choice, loading, notice and send-file dialogs, list adapters,
 * error and text views, an icon chooser by mime type, file-name cleanup, question fragments chosen
 * by type name, and a collector that turns file-entry views into JSON. ViewSequencer and
 * PagedViewLoader fill a LinearLayout with one view per Handler-posted runnable, and the sequencer
 * posts DeferredStart last to report completion. The send-file dialog sends web links and recorded
 * audio to the activity's ResultHost callback with request code 99. That is the same code it gives
 * DeviceUtils.pickFile for device files.
 */
package app.sida.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.apgol.sidaassistant.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import androidx.fragment.app.FragmentActivity;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.paths.ResultHost;
import app.question.QuestionFragments;
import app.storage.ContextCallback;
import app.storage.LoadingDialog;
import app.storage.PermissionHelper;
import app.storage.StorageHelper;
import app.storage.StringUtils;
import app.json.JsonUtils;

public final class UiHelper extends StringUtils {
  public static final int NONE = 0;

  /**
   * Posts one runnable per item on a Handler created in start. Each runnable asks the renderer for
   * a view and adds it to the container, and DeferredStart calls onComplete after the last one.
   */
  public static class ViewSequencer {
    public static abstract class ItemRenderer {
      public abstract View createView(Object item);
      public abstract void onComplete();
      /**
       * Checked before each item is drawn, so returning true skips the items still queued.
       */
      public abstract boolean isStopped();
    }

    public LinearLayout container;
    public ItemRenderer renderer;
    public Object[] items;
    public Handler handler = null;
    public int count = 0;
    public int delay = 0;
    public boolean stopped = false;

    public final class ItemRunnable implements Runnable {
      public int index = 0;

      @Override
      public void run() {
        // Renderer state is read at run time, not when the runnable is posted, so stopping midway
        // turns the remaining runnables into no-ops.
        if (renderer != null && !renderer.isStopped()) { }
        else return;
        if (container == null) return;

        final View v = renderer.createView(items[index]);

        if (v != null) {
          try {
            container.addView(v);
          }
          catch (Exception e) {
            // After a failed add the container is dropped, so every later item returns early,
            // while DeferredStart still calls onComplete.
            container = null;
          }
        }
      }
    }

		/**
		 * Needs non-null, non-empty items, a container and a renderer; otherwise it shows a
		 * message and posts nothing.
		 */
		public final void start(int delayMs) {
      if (stopped) return;
      if (items == null) {
        showMessage("No Items");
        return;
      }

      if (items.length == 0) {
        showMessage("No Items");
        return;
      }

      if (container == null) {
        showMessage("No Container");
        return;
      }

      if (renderer == null) {
        showMessage("No Writer");
        return;
      }

      // Set before posting, so a second start on the same instance returns at once; it does not
      // cancel runnables already posted.
      stopped = true;
      // The no-argument Handler binds to the calling thread's Looper, so start must run on a
      // thread that has one, such as the main thread.
      handler = new Handler();
      this.delay = delayMs;
      count = 0;

      while (count <= items.length - 1) {
        final ItemRunnable itemRunnable = new ItemRunnable();
			  itemRunnable.index = count;
        // Items are spaced by delay, starting one delay in: with delay 200 and three items they
        // run at 200, 400 and 600 ms.
        handler.postDelayed(itemRunnable, delay * (count + 1));
        count++;
      }

      if (renderer != null) {
        // count now equals items.length, so with the numbers above completion is posted at 800 ms,
        // after the last item.
        handler.postDelayed(new DeferredStart(this), delay * (count + 1));
      }
    }

    /**
     * Without a container this falls back to a long toast. Otherwise it appends the error layout
     * with its title hidden and the message as its reason.
     */
    public final void showMessage(final String message) {
      if (container == null) {
        BaseApplication.showLongToast(message);
        return;
      }

      final View v = View.inflate(container.getContext(), R.layout.fallon_messenger_dialog_no_post_error, null);
      
      final TextView txtProblemTitle = (TextView) v.findViewById(R.id.TxtProblemTitle);
      final TextView txtProblemReason = (TextView) v.findViewById(R.id.TxtProblemReason);

      txtProblemTitle.setVisibility(View.GONE);
      txtProblemReason.setText(message);

      container.addView(v);
    }
  }

	public static final class SimpleViewSequencer
  extends ViewSequencer { }

  public static abstract class ClickListenerBase
  implements OnClickListener {
    public View view;
  }

  public static EditText createStyledEditText
                         (Activity activity) {
    final EditText edt = new EditText(activity);

    edt.setBackgroundColor(Color.LTGRAY);
		edt.setTextColor(Color.RED);
		edt.setPadding(20, 20, 20, 20);
		edt.setGravity(Gravity.CENTER);
		edt.setEnabled(true);

		return edt;
  }

  /**
   * Null choices are skipped, so which counts only the shown ones: with {A, null, B}, tapping B
   * gives which 1.
   */
  public static Builder createChoiceDialog(Context context, String[] choices, OnClickListener listener) {
		final Builder builder = new Builder(context, R.style.popupDialogTheme);
		final ArrayAdapter<String> adapter = createCenteredListAdapter(context);

		for (String choice : choices) {
			if (choice == null) continue;
			adapter.add(choice);
		}

		builder.setAdapter(adapter, listener);
		return builder;
	}

  /**
   * Unlike createChoiceDialog, this uses the default dialog theme and adds every choice, nulls
   * included, so which matches the array index.
   */
  public static Builder createActivityChoiceDialog(FragmentActivity activity, String[] choices, OnClickListener listener) {
		final Builder builder = new Builder(activity);
		final ArrayAdapter<String> adapter = createCenteredListAdapter(activity);

		for (String choice : choices) {
			adapter.add(choice);
		}

		builder.setAdapter(adapter, listener);
		return builder;
	}

  /**
   * Starts from a loading dialog and swaps its default loading text for the given string resource.
   */
  public static LoadingDialog createMessageDialog(int messageId, Context context) {
    final String message = BaseApplication.getStringOrEmpty(messageId);
		final LoadingDialog dialog = UiHelper.createLoadingDialog(context);
		
		dialog.setMessage(message);
		return dialog;
	}

  public static LoadingDialog createLoadingDialog(Context context) {
		final LoadingDialog dialog = new LoadingDialog(context);
		dialog.setMessage(BaseApplication.getStringOrEmpty(R.string.str_loading));
		return dialog;
	}

  /**
   * Not cancelable, so the dialog is closed only through its two buttons.
   */
  public static Builder createLoginRequiredDialog(final Activity activity) {
		return new AlertDialog.Builder(activity)
		.setCancelable(false)
		.setTitle(R.string.str_notice)
		.setIcon(R.drawable.icon_flag)
		.setMessage(R.string.str_login_required)
		.setPositiveButton(R.string.str_ok, new StartRegistrationListener(activity))
		.setNeutralButton(R.string.str_later, new FinishActivityListener(activity));
	}

  public static Builder createNoConnectionDialog(FragmentActivity activity) {
		final Builder mBuilder = new Builder(activity);
		mBuilder.setIcon(R.drawable.icon_check)
		.setTitle(R.string.str_no_connection)
		.setMessage(R.string.str_please_turn_on_internet)
		.setCancelable(false);
		
		mBuilder.setPositiveButton(R.string.str_close, new CancelDialogListener());
		return mBuilder;
	}

  /**
   * Checks run in this order and the first match wins. Pdf and document types share one icon, and
   * anything unmatched gets the shelf icon.
   */
  public static int getFileIcon(String mimetype) {
		if (StorageHelper.mimeTypeContains(mimetype, "video")) {
			return R.drawable.icon_video;
		}
		
		if (StorageHelper.mimeTypeContains(mimetype, "audio")) {
			return R.drawable.icon_audio;
		}

		if (StorageHelper.mimeTypeContains(mimetype, "image")) {
			return R.drawable.icon_image;
		}

		if (StorageHelper.mimeTypeContains(mimetype, "pdf")) {
			return R.drawable.icon_document;
		}

		if (StorageHelper.mimeTypeContains(mimetype, "document")) {
			return R.drawable.icon_document;
		}

		if (StorageHelper.mimeTypeContains(mimetype, "application/vnd.android.package")) {
			return R.drawable.icon_android;
		}

		if (AppStorage.isFallonFile(mimetype)) {
			return R.drawable.icon_compose;
		}
		
		return R.drawable.icon_shelf;
	}

  /**
   * A null text keeps whatever text the inflated layout already has.
   */
  public static TextView createTextView(Context context, String text) {
    final TextView txt = (TextView) View.inflate(context, R.layout.fallon_view_widget_textview, null);
    if (null != text) txt.setText(text);
    return txt;
  }

  /**
   * Reads every child of linearLayout as a file entry. Entries with the external marker visible
   * carry a JSONObject tag; its name becomes the key in the own map and the rest of the tag
   * becomes the value, with secure true when the secure marker shows. Other entries without a tag
   * are skipped. A tag with a name only removes that name from nameList, and any other tag string
   * goes in under itself in the secure or other map. Each map is written to destJson only if it is
   * non-empty.
   */
  public static JSONObject buildSelectionJson(LinearLayout linearLayout, JSONObject destJson, String keyOwn, 
                                              String keyOther, String keySecure, JSONObject nameList, String keyOtherName) {
    JSONObject outJsonOther = new JSONObject();
    JSONObject _outJsonOwn = new JSONObject();
    JSONObject outJsonSecure = new JSONObject();

    int i = 0;
    while (i <= linearLayout.getChildCount() - 1) {
      JSONObject fileJson = new JSONObject();
      final View entry = linearLayout.getChildAt(i);
      final ImageView external = (ImageView) entry.findViewById(R.id.ImgFileStatExternal);
				
			if (external == null || external.getVisibility() != View.VISIBLE) {
				if (entry.getTag() == null) {
          i += 1;
          continue;
        }

				fileJson = JsonUtils.toJsonObject(entry.getTag());	
				String value = entry.getTag().toString();
				
				if (fileJson != null && fileJson.has("name")) {
					String name = JsonUtils.getString("name", fileJson);

					// nameList is the caller's object and is changed in place; names left at the
					// end are those no entry matched.
					if (name != null && nameList != null && nameList.has(name)) {
						nameList.remove(name);
					}
					
				} else {
					final ImageView secure = (ImageView) entry.findViewById(R.id.ImgFileStatSecure);
					
					if (secure != null && secure.getVisibility() == View.VISIBLE) {
						outJsonSecure = JsonUtils.put(outJsonSecure, value, value);
          } else {
            outJsonOther = JsonUtils.put(outJsonOther, value, value);
          }
				}

			} else {
        // This is the view's own tag object, so removing name below also changes the tag.
        fileJson = (JSONObject) entry.getTag();	
				String value = JsonUtils.getString("name", fileJson);
			
				if (value != null) {
					fileJson.remove("name");

					final ImageView secure = (ImageView) entry.findViewById(R.id.ImgFileStatSecure);
					if (secure != null && secure.getVisibility() == View.VISIBLE) {
	          fileJson = JsonUtils.put(fileJson, "secure", Boolean.TRUE);
					}
					_outJsonOwn = JsonUtils.put(_outJsonOwn, value, fileJson);
				}
			}
					
      i += 1;
		}

    if (_outJsonOwn.length() >= 1) {
      // The own map is stored as a JSON string, while the other maps go in as nested objects.
      destJson = JsonUtils.put(destJson, keyOwn, _outJsonOwn.toString());
    }
    
    if (outJsonOther.length() >= 1) {
      destJson = JsonUtils.put(destJson, keyOther, outJsonOther);
    }
    
    if (outJsonSecure.length() >= 1) {
      destJson = JsonUtils.put(destJson, keySecure, outJsonSecure);
    }
    if (null != nameList && nameList.length() >= 1) {
      final String[] keys = JsonUtils.getKeys(nameList);
      JSONObject nameEntries = new JSONObject();
      
      if (keys != null) {
        for (final String key : keys) {
          // Names left over are written as name-to-itself pairs under keyOtherName.
          nameEntries = JsonUtils.put(nameEntries, key, key);
        }
      }
      destJson = JsonUtils.put(destJson, keyOtherName, nameEntries);
    }
  	return destJson;
  }

  public static String sanitizeFileName(String fileName) {
    fileName = fileName.replace("?direct=1", "").replace("&direct=1", "")
    .replace("direct=1", "").replaceAll("/", "").replaceAll(":", "");

    while (fileName.contains("=")) {
      fileName = fileName.replace("=", "");
    }

    while (fileName.contains(".")) {
      fileName = fileName.replace(".", "");
    }

    while (fileName.contains("?")) {
			fileName = fileName.replace("?", "");
		}
		
		while (fileName.contains("*")) {
			fileName = fileName.replace("*", "");
		}
    return fileName;
  }

  /**
   * Both adapters inflate an item layout and put each string in its TxtListViewItem; the centered
   * variant uses the centered item layout.
   */
  public static ArrayAdapter<String> createListAdapter(Context context) {
    return new ArrayAdapter<String>(context, R.layout.fallon_adaptor_pattern_item, R.id.TxtListViewItem);
  }
  
  public static ArrayAdapter<String> createCenteredListAdapter(Context context) {
    return new ArrayAdapter<String>(context, R.layout.fallon_adaptor_pattern_item_center, R.id.TxtListViewItem);
  }

  /**
   * Passes an empty reason, which is kept as it is; only a null reason gets the default message.
   */
  public static View createErrorView(Activity activity, int messageId) {
    String message = BaseApplication.getStringOrEmpty(messageId);
    return UiHelper.createNoPostErrorView(activity, message, "");
  }

  /**
   * Returns null without an activity. A null title or reason gets a default string, while an empty
   * one is shown empty.
   */
  public static View createNoPostErrorView(Activity activity, String title, String reason) {
    if (activity == null) return null;
    if (title == null) title = BaseApplication.getStringOrEmpty(R.string.str_no_response);
    if (reason == null) reason = BaseApplication.getStringOrEmpty(R.string.str_information_finding_error_msg);
    
    View errorView = View.inflate(activity, R.layout.fallon_messenger_dialog_no_post_error, null);

    ((TextView) errorView.findViewById(R.id.TxtProblemTitle)).setText(title);
    ((TextView) errorView.findViewById(R.id.TxtProblemReason)).setText(reason);
    
    errorView.setBackgroundResource(android.R.color.transparent);
    return errorView;
  }

  /**
   * Matches type names exactly and case-sensitively, so callers must pass them exactly as written
   * here; any other name, or null, gives null.
   */
  public static QuestionFragments.BaseQuestionTakeFragment createQuestion(String questionType) {
    if (null == questionType) return null;
    QuestionFragments.BaseQuestionTakeFragment questionFragment = null;

    if (questionType.equals("Correct-Wrong")) {
		  questionFragment = new QuestionFragments.CorrectWrongTakeFragment();	
    }

    else if (questionType.equals("Filling")) {
      questionFragment = new QuestionFragments.FillingTakeFragment();	
    }

    else if (questionType.equals("MultipleChoise")) {
      questionFragment = new QuestionFragments.MultipleChoiceTakeFragment();	
    }

    else if (questionType.equals("Connecting")) {
      questionFragment = new QuestionFragments.ConnectingTakeFragment();	
    }

    else if (questionType.equals("Short-Answer")) {
      questionFragment = new QuestionFragments.ShortAnswerTakeFragment();	
    }

    else if (questionType.equals("Long-Answer")) {
      questionFragment = new QuestionFragments.LongAnswerTakeFragment();	
    }
    if (questionFragment != null) questionFragment.setQuestion(null);
    return questionFragment;
  }

  public static Builder createSendFileDialog(final Activity activity, boolean simpleMode) {
		final AlertDialog.Builder filePickerBuilder = new AlertDialog.Builder(activity);
		filePickerBuilder.setTitle(R.string.str_send_file);
		filePickerBuilder.setIcon(android.R.drawable.stat_sys_upload);
		
		String[] filePickerOptions = null;

		// Simple mode lists only the device and web options, so which 2 and 3 can come only from
		// the full list.
		if (simpleMode) {
			filePickerOptions = new String[]{
				BaseApplication.getStringOrEmpty(R.string.str_send_from_device),
				BaseApplication.getStringOrEmpty(R.string.str_send_from_web),
      };
		}
		else {
			filePickerOptions = new String[]{
				BaseApplication.getStringOrEmpty(R.string.str_send_from_device),
				BaseApplication.getStringOrEmpty(R.string.str_send_from_web),
				BaseApplication.getStringOrEmpty(R.string.str_send_from_camera),
				BaseApplication.getStringOrEmpty(R.string.str_send_from_recorder),
      };	
		}
		final ArrayAdapter<String> mAdapter = UiHelper.createListAdapter(activity);
		
		for (String filePickerOption : filePickerOptions) {
			mAdapter.add(filePickerOption);
		}

		filePickerBuilder.setAdapter(mAdapter, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				// which is the tapped option's position in filePickerOptions.
				if (which == 0) {
					// Request code 99 matches the code the link and recording results below are
					// delivered with.
					DeviceUtils.pickFile(activity, 99, "Select File");
        }

				else if (which == 1) {
					final AlertDialog.Builder linkDialogBuilder = new AlertDialog.Builder(activity);
					final View linkDialogView = activity.getLayoutInflater()
					.inflate(R.layout.fallon_dialog_input_link, null);
					linkDialogBuilder.setView(linkDialogView);
					final AlertDialog linkDialog = linkDialogBuilder.create();

					final ImageButton pasteButton = (ImageButton) linkDialogView.findViewById(R.id.BtnSendLinkPaste);
					final EditText edtPostLink = (EditText) linkDialogView.findViewById(R.id.EdTxtSendLink);
					final Button acceptButton = (Button) linkDialogView.findViewById(R.id.BtnSendLink);
					
					pasteButton.setOnClickListener(new PasteClickListener(edtPostLink));

					acceptButton.setOnClickListener(new View.OnClickListener () {
						@Override
						public void onClick(View view) {
							final String link = edtPostLink.getText().toString();
							// The HEAD request runs in doInBackground, off the main thread.
							// onPostExecute then builds the result on the main thread, where the
							// dialog can be dismissed.
							new AsyncTask<Void, Void, Integer>() {
								@Override
								protected Integer doInBackground(Void... params) {
									// Asks the server for the file size with a HEAD request; -1 when it can't be read
									int size;
									try {
										final URL url = new URL(link);
										HttpURLConnection connection = null;
										try {
											connection = (HttpURLConnection) url.openConnection();
											connection.setRequestMethod("HEAD");
											// getInputStream sends the request; getContentLength
											// gives -1 when the server sends no length header.
											connection.getInputStream();
											size = connection.getContentLength();
										}
										catch (Exception e) {
											// Rethrown so the outer catch turns any connection
											// failure into size -1 as well.
											throw new RuntimeException(e);
										}
										finally {
											if (connection != null) {
												connection.disconnect();
											}
										}
									}
									catch (Exception e) {
										size = -1;
									}
									return size;
								}

								@Override
								protected void onPostExecute(Integer size) {
									JSONObject contentJson = new JSONObject();
									JSONObject resultJson = new JSONObject();

									contentJson = JsonUtils.put(contentJson, "size", size);
									contentJson = JsonUtils.put(contentJson, "type" , StorageHelper.getMimeType(new File(link).getName()));
									contentJson = JsonUtils.put(contentJson, "name" , link);
									// Wraps size, type and name under web; the cast below requires
									// the activity to implement ResultHost.
									resultJson = JsonUtils.put(resultJson, "web"	, contentJson);
									((ResultHost) activity).getResultCallback().onResult(99, resultJson);
									linkDialog.dismiss();
								}
							}.execute();
					  }
        });
        linkDialog.show();
        } else if (which == 3) {
          dialog.dismiss();
          final ContextCallback audioRecordingCallback = new ContextCallback(activity) {
            @Override
            public void onText(final String path) {
              // A recording result maps the file path to itself at top level, unlike the web
              // result's nested object.
              JSONObject valueJson = JsonUtils.put(new JSONObject(), path, path);
              ((ResultHost) activity).getResultCallback().onResult(99, valueJson);
            }

            @Override
            public void onBytes(byte[] data) { }
          };
          // The recorder dialog is handed to PermissionHelper together with the RECORD_AUDIO
          // permission it needs.
          PermissionHelper.requestPermissions(activity, new String[] 
          {android.Manifest.permission.RECORD_AUDIO}, 
          new AudioRecorderDialog(activity, audioRecordingCallback))
          .request();
        }
      }
    });
    return filePickerBuilder;
  }

  /**
   * Like ViewSequencer but by position: each LoadRunnable asks createView for its index and adds
   * the result to the container.
   */
  public abstract static class PagedViewLoader {
    public LinearLayout container;
    public Handler handler = null;
    public boolean stopped = false;
    public int index = 0;
    public int delay = 0;
    public int total = 0;
    public int loaded = 0;

    public abstract boolean isStopped();
    public abstract View createView(int index);

    public final class LoadRunnable implements Runnable {
      public int position = 0;

      @Override
      public void run() {
        // A failed createView or add drops the container, so every later runnable returns early.
        if (isStopped()) return;
        if (container == null) return;

        try {
					final View view = createView(position);
					if (view != null) container.addView(view);
				}
        catch (Exception e) {
          container = null;
        }
      }
    }
  }
}
