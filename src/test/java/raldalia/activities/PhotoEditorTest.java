/*
 * Opens the photo editor on a picture written to the cache directory and checks three paths:
 * compressing the working copy, the profile mode that launches the square cropper and saves the
 * confirmed crop, and the brush with its colour palette and Back handling. The editor's working
 * picture is read from AppStorage.iconPngPath() to see what the editor holds. Tests reach into
 * editor fields such as compressButton and brushTool instead of looking the views up.
 */
package raldalia.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.paths.BaseApplication;
import app.sida.ui.AppStorage;
import ir.apgol.sidaassistant.R;
import testing.AppTest;

public class PhotoEditorTest extends AppTest {

    /**
     * Writes the given bytes as the source photo and passes its path as the photo extra. Each
     * extra name becomes a boolean flag set to true. The helper then idles the main looper so that
     * work the editor posts while starting has run before the test clicks anything.
     */
    private static PhotoEditor open(byte[] photo, String... extras) throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Files.write(source.toPath(), photo);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditor.class).putExtra("photo", source.getPath());
        for (String extra : extras)
            intent.putExtra(extra, true);
        PhotoEditor editor = Robolectric.buildActivity(PhotoEditor.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** "Minimum possible" compresses the working picture below its size and reloads it. */
    @Test
    public void compressesToTheMinimum() throws Exception {
        PhotoEditor editor = open(new byte[300000]);
        // The working copy starts as an exact copy of the 300000-byte source, which sets the size
        // the compressed file must fall below.
        assertEquals(300000, new File(AppStorage.iconPngPath()).length());

        editor.compressButton.performClick();
        // The negative button of the compression dialog is the minimum-possible choice.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        String finished = BaseApplication.getStringOrEmpty(R.string.str_compression_finished);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(finished));
        assertTrue(new File(AppStorage.iconPngPath()).length() < 300000);
    }

    /** In profile mode the cropper opens square by itself; its crop becomes the picture, and confirm saves it. */
    @Test
    public void cropsAndConfirmsAProfilePicture() throws Exception {
        File save = new File(RuntimeEnvironment.getApplication().getFilesDir(), "profile.png");
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Files.write(source.toPath(), new byte[]{9, 9, 9});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditor.class).putExtra("photo", source.getPath())
                .putExtra("mode_profile_editor", true).putExtra("save", save.getPath());
        PhotoEditor editor = Robolectric.buildActivity(PhotoEditor.class, intent).setup().get();
        // idleFor advances the looper clock by 300 ms, so tasks posted with a delay up to then
        // run, which is when the cropper gets started; plain idle() would run only tasks already
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(PhotoCropper.class.getName(), crop.getComponent().getClassName());
        Bundle bundle = crop.getBundleExtra("CROP_IMAGE_EXTRA_BUNDLE");
        // The options are a Parcelable from the cropper library, so the bundle needs that
        // library's class loader before getParcelable can rebuild them.
        bundle.setClassLoader(CropImageOptions.class.getClassLoader());
        CropImageOptions options = bundle.getParcelable("CROP_IMAGE_EXTRA_OPTIONS");
        assertTrue(options.fixAspectRatio);
        // A fixed ratio with equal X and Y means a square crop.
        assertEquals(options.aspectRatioX, options.aspectRatioY);

        File cropped = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cropped.png");
        Files.write(cropped.toPath(), new byte[]{4, 4});
        // Hands back the cropper's result as if the user had cropped to cropped.png; the editor's
        // working picture then holds those two bytes.
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("CROP_IMAGE_EXTRA_RESULT", new CropImage.ActivityResult(Uri.fromFile(cropped))));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new byte[]{4, 4}, Files.readAllBytes(new File(AppStorage.iconPngPath()).toPath()));

        shadowOf(editor).clickMenuItem(R.id.menu_action_confirm);
        // Confirm completes asynchronously, so the test waits for the activity to finish before
        // checking that the save path holds a file.
        waitFor(() -> editor.isFinishing());
        assertTrue(save.isFile());
    }

    /** The brush draws in the colour picked from the palette; back closes the brush bar. */
    @Test
    public void brushUsesThePickedColour() throws Exception {
        PhotoEditor editor = open(new byte[]{1, 2, 3});
        editor.writingButton.performClick();
        editor.brushButton.performClick();
        assertEquals(View.VISIBLE, editor.brushTool.getVisibility());
        // Opening the brush switches the image view into drawing mode.
        assertTrue(editor.imageEditor.getBrushDrawableMode());

        editor.brushTool.findViewById(R.id.ImgColorRed).performClick();
        assertEquals(BaseApplication.getAppColor(R.color.red_bright), editor.imageEditor.getBrushColor());

        // Back steps out one level: it hides the brush bar and shows the writing tools again
        // instead of leaving the editor.
        editor.onBackPressed();
        assertEquals(View.GONE, editor.brushTool.getVisibility());
        assertEquals(View.VISIBLE, editor.writingTools.getVisibility());
    }
}
