/*
 * Handles a server's text response to an answered question. It parses the response as JSON, and
 * when it holds an "answer" object, it makes sure that object has a "code", saves it in the owning
 * fragment's storage and shows it. Any other response makes the fragment refresh its publish
 * dates, and byte responses are ignored.
 */
package app.question;

import androidx.fragment.app.FragmentActivity;
import app.config.ApiClientBase;
import app.json.JsonUtils;
import app.storage.ContextCallback;
import app.sida.ui.ItemDatabase;

import org.json.JSONObject;

/**
 * Save the returned answer's properties into the storage.
 *
 */
public final class AnswerCallback
    extends ContextCallback {

  public final QuestionTakerFragment owner;


  /**
   * Constructor.
   *
   * @param owner the fragment receiving the answer.
   * @param host  the host Activity.
   */
  public AnswerCallback(final QuestionTakerFragment owner, final FragmentActivity host) {
    super(host);
    this.owner = owner;
  }


  @Override
  public void onBytes(final byte[] response) {
  }


  @Override
  public void onText(final String response) {
    final QuestionTakerFragment q = this.owner;

    JSONObject content = ApiClientBase.parseJsonObject(response);
    // A null parse result becomes an empty object, so a response that isn't a JSON object goes to
    // the refresh branch instead of failing.
    content = (null != content) ? content : new JSONObject();

    final String tagAnswer = "answer";
    if (content.has(tagAnswer)) {
      content = JsonUtils.getJsonObject(tagAnswer, content);
      // An answer without a "code" gets a new one from ItemDatabase.newCode with the "ans" prefix
      // before it is saved.
      if (!content.has("code"))
        content = JsonUtils.withValue(content, "code", (ItemDatabase.newCode("ans")));

      // The object is saved before it is shown, so the stored and displayed answers match,
      // including any generated code.
      q.getStorage().saveObject(null, content);
      q.showSavedResult(content);
    } else {
      QuestionTakerFragment.refreshPublishDates(q);
    }
  }
}
