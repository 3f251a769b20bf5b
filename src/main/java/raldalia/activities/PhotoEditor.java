package raldalia.activities;

public class PhotoEditor extends app.ui.BasePhotoEditor {

    /**
     * Empty: this editor adds no setup of its own.
     */
    @Override
    public final void onSetup () {

    }

 }
