/*
 * Base callback that may hold an Android Context; subclasses must handle raw bytes and text, while
 * JSON handling does nothing unless overridden.
 */
package app.storage;

import android.content.Context;

import org.json.JSONObject;

public abstract class ContextCallback {

    public ContextCallback() {}
    public ContextCallback( Context c ) {
        this.context = c;
    }

    public Context context = null;
    public abstract void onBytes( byte[] _byte );
    public abstract void onText( String _text );
    public void onJson(JSONObject _json ) {}

}
