/*
 * Lists the app's storage folders, each with its title and the total size of the files under it,
 * and offers to delete a folder's files. Titles come from a string array and are paired by index
 * with folderPaths. Each row's tag holds its path, which a tap passes to StorageClearListener
 * after a confirmation dialog. Sizes are summed on the main thread while the rows are built.
 */
package app.question;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.RaldaLiaApp;
import app.config.BaseFragment;
import app.paths.BaseApplication;
import app.sida.ui.AppStorage;
import app.storage.StringUtils;

import ir.apgol.sidaassistant.R;

import java.io.File;
import java.util.LinkedList;

public class StorageSettingsFragment extends BaseFragment {

    //UI Variables
    public LinearLayout volumesContainer;

    @Override
    public void onLayoutInflated() {

        volumesContainer = (LinearLayout) findViewByIdCompat(R.id.Lin_Folder_Volumes);

        // The order must match the titles in array_fallon_storage_folders_list, since rows pair
        // title and path by index; a seventh title would index past this array.
        final String[] folderPaths = new String[] {

            AppStorage.getFilePath(RaldaLiaApp.storage.videosDir + "/"),
            AppStorage.getFilePath(RaldaLiaApp.storage.audioDir + "/"),
            RaldaLiaApp.storage.imagesPath(""),
            RaldaLiaApp.storage.documentsPath(""),
            AppStorage.getFilePath(RaldaLiaApp.storage.appsDir + "/"),
            RaldaLiaApp.storage.externalPath(""),
        };

        String[] rowTitles = BaseApplication.getAppResources().getStringArray(R.array.array_fallon_storage_folders_list);

        ArrayAdapter<String> listItemAdapter = new ArrayAdapter<>(

                getActivity(),
                R.layout.fallon_adaptor_pattern_item_self_styled,
                R.id.TxtListViewItem,
                rowTitles);

        // Builds one row per title in the adapter.
        for(int index=0; index<=listItemAdapter.getCount()-1; index++) {

            // With no convertView, each call inflates a new row, which stays detached until
            // addView below.
            View folderItemView = listItemAdapter.getView(index, null, null);
            // The tag carries the path to the click listener, which reads it back with getTag.
            folderItemView.setTag(folderPaths[index]);

            folderItemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    final String selectedStorageType = view.getTag().toString();

                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle(R.string.str_delete_files);
                    dialog.setMessage(R.string.str_delete_folder_files);

                    dialog.setPositiveButton(R.string.str_delete, new StorageClearListener(StorageSettingsFragment.this, selectedStorageType));
                    dialog.setNegativeButton(R.string.str_cancel, new NoOpClickListener());
                    dialog.create().show();
                }
            });

            TextView rowText = folderItemView.findViewById(R.id.TxtListViewItem);

            //Sum the size of all files below the folder
            File folder = new File(folderPaths[index]);
            // Walks the tree iteratively with a queue: files add their length and directories are
            // queued. A path that is a single file counts its own length, and a missing path
            // counts 0. For example, a folder holding a.mp4 of 10 bytes and sub/b.mp4 of 5 bytes
            // totals 15.
            long folderSize = 0L;
            if(folder.exists()) {
                if(!folder.isDirectory()) {
                    folderSize = folder.length();
                }
                else {
                    LinkedList<File> pending = new LinkedList<>();
                    pending.add(folder);
                    while(!pending.isEmpty()) {
                        File current = pending.remove(0);
                        if(!current.exists()) continue;
                        // listFiles returns null for a directory that cannot be read, and such
                        // directories are skipped.
                        File[] children = current.listFiles();
                        if(children != null && children.length != 0) {
                            for(File child : children) {
                                if(child.isDirectory()) pending.add(child);
                                else folderSize = child.length() + folderSize;
                            }
                        }
                    }
                }
            }

            // The formatted size is appended to the row's title after a space.
            rowText.setText(rowText.getText().toString() + " " + StringUtils.formatSize(folderSize));
            volumesContainer.addView(folderItemView);
        }
    }

    @Override
    public int getLayoutId() {return R.layout.fallon_fragment_settings_data;}
}
