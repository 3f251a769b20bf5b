package app.ui;

import raldalia.activities.DownloadManager;
import raldalia.activities.VideoPlayer;
import raldalia.activities.WebBrowser;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.MenuItem;
import android.widget.PopupMenu;

import app.config.ApiClientBase;
import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.storage.ProxyServer;
import app.storage.ProxyServerManager;
import app.storage.StorageHelper;

import ir.apgol.sidaassistant.R;

public final class DownloadMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final DownloadManager manager;
    public final String url;

    public DownloadMenuListener(DownloadManager mgr, String fileUrl) {
        manager = mgr;
        url = fileUrl;
    }//ctr

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_dl_startDownload) {
            manager.startDownload(url);
        } else if (menuItem.getItemId() == R.id.action_dl_copyAddress) {
            DeviceUtils.copyToClipboard("Post Text", url);
            BaseApplication.showResourceToast(R.string.str_link_copyed);
        } else if (menuItem.getItemId() == R.id.action_dl_deleteDownload) {
            AlertDialog.Builder builder = new AlertDialog.Builder(manager);
            builder.setCancelable(false).setIcon(android.R.drawable.ic_delete);
            builder.setTitle("Confirm Delete").setMessage("You Sure Wanna Delete This Download ?");
            // Deletion runs only from the positive button; Cancel does nothing beyond closing, and
            // the non-cancelable dialog ignores back and outside taps.
            builder.setPositiveButton("Delete", new RemoveKeyListener(manager, url));
            builder.setNegativeButton("Cancel", new NoOpDialogClickListener());
            builder.create().show();
        } else if (menuItem.getItemId() == R.id.action_dl_startStream) {
            // Looks up this URL's entry in manager.downloads and stores its path for the stream
            // and play handlers.
            manager.currentPath = JsonUtils.getString("path", JsonUtils.getObject(url, manager.downloads));
            if (manager.streamServer == null) {
                String localIp = DeviceUtils.getLocalIpAddress();
                // A null or empty local address falls back to loopback, and the stream is then
                // reachable only from this device.
                String host = localIp == null || localIp.length() == 0 ? "127.0.0.1" : localIp;
                manager.startDownload(url);
                manager.streamServer = ProxyServerManager.start(manager, manager.currentPath,
                        url, host, new ProxyServerManager.Listener() {
                            @Override
                            public final void onStart(String address) {
                                DeviceUtils.copyToClipboard("Stream Address", address);
                                String mimeType = StorageHelper.getMimeType(address);
                                manager.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(address), mimeType));
                                BaseApplication.showLongToast("Stream Started");
                            }
                        });
                // Returns right after starting, so the stop steps below run only when a server
                // already exists.
                return false;
            }
            if (ApiClientBase.isDownloading()) {
                manager.startDownload(url);
            }
            // stop the running stream server
            ProxyServer server = ProxyServerManager.server;
            // The running flag is cleared first and the thread is interrupted when there is one;
            // manager.streamServer is nulled either way, so the next click takes the start path.
            server.running = false;
            if (server.thread == null) {
                Log.e("n4.c", "Server was stopped without being started.");
            } else {
                Log.e("n4.c", "Stopping server.");
                server.thread.interrupt();
            }
            manager.streamServer = null;
            BaseApplication.showLongToast("Stream Finished");
        } else if (menuItem.getItemId() == R.id.action_dl_playStream) {
            manager.currentPath = JsonUtils.getString("path", JsonUtils.getObject(url, manager.downloads));
            // Playing requires this URL to be the active download, matched on its task key.
            if (ApiClientBase.isDownloading() && ApiClientBase.currentDownload.getTaskKey().equals(url)) {
                String path = manager.currentPath;
                // Only MIME types containing "video" play. An mp4 goes to WebBrowser with the URL
                // under "url", any other video goes to VideoPlayer, and both get FileUrl and
                // FilePath.
                if (StorageHelper.getMimeType(path).indexOf("video") >= 0) {
                    Intent intent = new Intent(manager, VideoPlayer.class);
                    if (StorageHelper.getFileExtension(path).equals("mp4")) {
                        intent = new Intent(manager, WebBrowser.class);
                        intent.putExtra("url", url);
                    }
                    intent.putExtra("FileUrl", url);
                    intent.putExtra("FilePath", path);
                    manager.startActivity(intent);
                    return false;
                }
                BaseApplication.showLongToast("File Not Streamable : ".concat(StorageHelper.getMimeType(path)));
                return false;
            }
            // Reached when nothing is downloading, or when a different URL is.
            BaseApplication.showLongToast("Start Downloading First");
        } else return false;

        return false;
    }//onMenuItemClick()


}//class
