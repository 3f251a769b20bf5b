/*
 * Concrete photo editor screen that inherits everything from the base editor and leaves
 * initActivity empty.
 */
package raldalia.activities;

public class PhotoEditor extends app.ui.PhotoEditor {

    @Override
    public final void initActivity () {

    }

 }
