/*
 * Holds final references to a button bar's root layout, its book selector button and its footer
 * layout, all assigned once in the constructor.
 */
package viewholders;

import android.widget.Button;
import android.widget.LinearLayout;

public final class ButtonBarBinding {
    public final LinearLayout rootView;
    public final Button BtnBookSelector;
    public final LinearLayout footer;

    public ButtonBarBinding(LinearLayout header, Button button, Button otherButton, LinearLayout footer) {
        super();
        this.rootView = header;
        this.BtnBookSelector = button;
        this.footer = footer;
    }
}
