package app.question;

import android.content.DialogInterface;

import java.io.File;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import app.storage.StringUtils;

/**
 * Dialog button handler that deletes the file at filePath, then detaches the fragment tagged
 * "data-storage-settings" and attaches it again, which rebuilds the page.
 */
public final class StorageClearListener implements DialogInterface.OnClickListener {

    public final String filePath;
    public final StorageSettingsFragment fragment;

    public StorageClearListener(StorageSettingsFragment fragment, String filePath) {
        this.fragment = fragment;
        this.filePath = filePath;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int button) {
        String path = filePath;
        File targetFile = new File(path);

        // The file is deleted before the transaction is built, so anything the commit triggers
        // sees the file already gone.
        StringUtils.delete(targetFile);

        StorageSettingsFragment storageSettingsFragment = fragment;
        FragmentManager fragmentHost = storageSettingsFragment.getHostActivity().getSupportFragmentManager();

        // The lookup is by tag, so the ops target whichever fragment holds that tag, not
        // necessarily this.fragment.
        Fragment goalFragment = fragmentHost.findFragmentByTag("data-storage-settings");
        FragmentTransaction builder = fragmentHost.beginTransaction();

        builder.detach(goalFragment);
        // The detach and the attach go in two transactions: in one they would cancel out and the
        // page would not be built again.
        builder.commitNow();
        builder = fragmentHost.beginTransaction();
        builder.attach(goalFragment);
        builder.commit();
    }
}
