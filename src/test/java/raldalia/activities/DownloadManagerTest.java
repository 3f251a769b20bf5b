package raldalia.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.config.ApiClientBase;
import app.config.RaldaLiaApp;
import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.storage.ContextCallback;
import app.storage.HttpRequest;
import app.storage.HttpTask;
import app.storage.ProxyServerManager;
import ir.apgol.sidaassistant.R;
import testing.AppTest;

public class DownloadManagerTest extends AppTest {

    /** Fills the add dialog with the link and its name, then taps the button. */
    private static void addInDialog(DownloadManager manager, String link, String name, int button) {
        shadowOf(manager).clickMenuItem(R.id.action_add_new_download);
        View dialog = shadowOf(manager.newDownloadDialog).getView();
        ((EditText) dialog.findViewById(R.id.download_link)).setText(link);
        ((EditText) dialog.findViewById(R.id.save_name)).setText(name);
        dialog.findViewById(button).performClick();
    }

    /** Picks an item of the row's popup. */
    private static void popup(View row, int item) {
        row.performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /**
     * A link added in the dialog downloads when its row is tapped and then shows finished, also
     * after another link is added meanwhile, so a second tap does not download it again; the
     * popup's delete takes it off the list.
     */
    @Test
    public void addsDownloadsAndDeletesALink() throws Exception {
        byte[] data = new byte[5000];
        data[4999] = 7;
        server.store().putFile("files/lesson.mp3", data);
        String link = RaldaLiaApp.serverBaseUrl + "/files/lesson.mp3";
        DownloadManager manager = Robolectric.buildActivity(DownloadManager.class).setup().get();

        addInDialog(manager, link, "lesson.mp3", R.id.btn_add);
        View row = manager.downloadsHolder.findViewWithTag(link);
        assertEquals("lesson.mp3", ((TextView) row.findViewById(R.id.Txt_DownloadFileName)).getText().toString());

        row.performClick();
        // A link added while it runs rebuilds the rows; the new row shows the progress
        manager.addDownload(RaldaLiaApp.serverBaseUrl + "/files/other.mp3", "other.mp3");
        row = manager.downloadsHolder.findViewWithTag(link);
        String path = JsonUtils.getString("path", JsonUtils.getObject(link, manager.downloads));
        waitFor(() -> new File(path).length() == data.length && !app.config.ApiClientBase.isDownloading());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertArrayEquals(data, Files.readAllBytes(new File(path).toPath()));
        assertEquals("100%", ((TextView) row.findViewById(R.id.Txt_DownloadProgress)).getText().toString());
        row.performClick();
        assertEquals("File Already Downloaded", ShadowToast.getTextOfLatestToast());

        popup(row, R.id.action_dl_deleteDownload);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(manager.downloads.has(link));
        assertFalse(BaseApplication.preferences.getString(manager.downloadsListKey, "").contains(link));
        assertEquals(null, manager.downloadsHolder.findViewWithTag(link));
    }

    /** While an mp4 downloads, the popup's play opens it in the browser at its address. */
    @Test
    public void playsAVideoWhileItDownloads() {
        server.store().putFile("files/film.mp4", new byte[50000]);
        String link = RaldaLiaApp.serverBaseUrl + "/files/film.mp4";
        DownloadManager manager = Robolectric.buildActivity(DownloadManager.class).setup().get();
        manager.addDownload(link, "film.mp4");
        View row = manager.downloadsHolder.findViewWithTag(link);
        row.performClick();

        popup(row, R.id.action_dl_playStream);

        Intent browser = shadowOf(manager).getNextStartedActivity();
        assertEquals(WebBrowser.class.getName(), browser.getComponent().getClassName());
        assertEquals(link, browser.getStringExtra("url"));
        waitFor(() -> !app.config.ApiClientBase.isDownloading());
    }

    /** "Add and start" adds the link and downloads it a second later. */
    @Test
    public void addsAndStartsALink() {
        server.store().putFile("files/talk.mp3", new byte[3000]);
        String link = RaldaLiaApp.serverBaseUrl + "/files/talk.mp3";
        DownloadManager manager = Robolectric.buildActivity(DownloadManager.class).setup().get();

        addInDialog(manager, link, "talk.mp3", R.id.btn_start);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        File file = new File(JsonUtils.getString("path", JsonUtils.getObject(link, manager.downloads)));
        waitFor(() -> file.length() == 3000 && !app.config.ApiClientBase.isDownloading());
    }

    /**
     * A second tap on a running row stops the download: the abort goes out once and the wake lock
     * the download held is let go.
     */
    @Test
    public void stopsADownloadOnTheSecondTap() throws Exception {
        server.store().putFile("files/film.mp4", new byte[50000]);
        String link = RaldaLiaApp.serverBaseUrl + "/files/film.mp4";
        DownloadManager manager = Robolectric.buildActivity(DownloadManager.class).setup().get();
        manager.addDownload(link, "film.mp4");
        View row = manager.downloadsHolder.findViewWithTag(link);

        row.performClick();
        // The running task answers to its link once it has started on its thread
        for (int i = 0; i < 1000 && !ApiClientBase.currentDownload.equals(link); i++)
            Thread.sleep(10);
        row.performClick();
        waitFor(() -> aborts() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(1, aborts());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private static long aborts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> intent.hasExtra("download_abort")).count();
    }

    /** A link without its scheme gives the bad address error back instead of stopping the task. */
    @Test
    public void failsALinkWithoutScheme() {
        String[] got = new String[1];
        HttpTask task = new HttpTask();
        task.mode = 3;
        task.httpHelper = new HttpRequest() {
            @Override
            public void handleResponse(String response) {
            }

            @Override
            public String getUserAgent() {
                return null;
            }

            @Override
            public void prepareConnection() {
            }
        };
        task.listener = new ContextCallback() {
            @Override
            public void onBytes(byte[] bytes) {
                got[0] = new String(bytes);
            }

            @Override
            public void onText(String text) {
            }
        };
        task.execute("example.com/lesson.mp3");
        waitFor(() -> got[0] != null);
        assertTrue(got[0], got[0].contains("Bad Url"));
    }

    /** A download without a file to write to hands its caller the picture's bytes as they are. */
    @Test
    public void handsOverABinaryDownloadUnchanged() {
        byte[] picture = new byte[256];
        for (int i = 0; i < picture.length; i++)
            picture[i] = (byte) i;
        server.store().putFile("files/photo.png", picture);
        byte[][] got = new byte[1][];
        ApiClientBase.startDownload(RaldaLiaApp.serverBaseUrl + "/files/photo.png", null, null,
                new ContextCallback(RuntimeEnvironment.getApplication()) {
                    @Override
                    public void onBytes(byte[] bytes) {
                        got[0] = bytes;
                    }

                    @Override
                    public void onText(String text) {
                    }
                });
        waitFor(() -> got[0] != null);
        assertArrayEquals(picture, got[0]);
    }

    /**
     * "Start stream" on a new, a running and a finished item opens the stream server's address in
     * a player and copies it; a second tap stops it.
     */
    @Test
    public void streamsADownloadInProgress() {
        server.store().putFile("files/film.mp4", new byte[50000]);
        String link = RaldaLiaApp.serverBaseUrl + "/files/film.mp4";
        DownloadManager manager = Robolectric.buildActivity(DownloadManager.class).setup().get();
        manager.addDownload(link, "film.mp4");
        View row = manager.downloadsHolder.findViewWithTag(link);

        streamAndStop(manager, row);
        row.performClick();
        streamAndStop(manager, row);
        row.performClick();
        waitFor(() -> !app.config.ApiClientBase.isDownloading());
        assertTrue(JsonUtils.getObject(link, manager.downloads).has("finished"));
        streamAndStop(manager, row);
    }

    private static void streamAndStop(DownloadManager manager, View row) {
        popup(row, R.id.action_dl_startStream);
        waitFor(() -> shadowOf(manager).peekNextStartedActivity() != null);
        Intent player = shadowOf(manager).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/mp4", player.getType());
        assertTrue(player.getDataString().matches("http://.*:\\d+/film\\.mp4"));
        assertEquals(player.getDataString(), DeviceUtils.clipboardManager.getPrimaryClip().getItemAt(0).getText().toString());

        popup(row, R.id.action_dl_startStream);
        waitFor(() -> !app.config.ApiClientBase.isDownloading() && !ProxyServerManager.server.thread.isAlive());
    }
}
