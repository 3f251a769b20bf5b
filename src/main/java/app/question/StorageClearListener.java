package app.question;

import android.content.DialogInterface;

import java.io.File;

import app.fragment.FragmentHost;
import app.fragment.FragmentOps;
import app.fragment.FragmentTransactionBuilder;
import app.fragment.HostedFragment;
import app.storage.StringUtils;

/**
 * Dialog button handler that deletes the file at filePath, then detaches the fragment tagged
 * "data-storage-settings" and queues one more op on it.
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
        FragmentHost fragmentHost = storageSettingsFragment.getHostActivity().getFragmentHost();

        // The lookup is by tag, so the ops target whichever fragment holds that tag, not
        // necessarily this.fragment.
        HostedFragment goalFragment = fragmentHost.findFragmentByTag("data-storage-settings");
        FragmentTransactionBuilder builder = new FragmentTransactionBuilder(fragmentHost);

        builder.detach(goalFragment);
        // The detach and this op share one builder and one commit, so they are applied together.
        FragmentOps.Op listener = new FragmentOps.Op(7, goalFragment);
        builder.addOp(listener);
        builder.commit();
    }
}
