/*
 * Loads one picture into a layered photo-editing view and lets the user crop, resize, flip,
 * rotate, draw, add text, compress, save and share it. Every tool works on one working PNG whose
 * path comes from AppStorage.iconPngPath(). Incoming images are copied there, and loadImage
 * decodes that file, downscales it when needed and wires every panel. The transform methods
 * rewrite that file in place and redisplay it. Layered edits held by imageEditor are baked into
 * the file by reloadImage when back closes a tool bar, or written to savePath by the confirm
 * actions. The editMode string, chosen from intent extras in onCreate, decides which buttons and
 * menu appear and whether the crop screen opens by itself.
 */
package app.ui;

import raldalia.activities.PhotoCropper;

import app.config.RaldaLiaApp;
import app.config.BaseActivity;
import app.paths.BaseApplication;
import app.paths.BaseResultActivity;
import app.paths.DeviceUtils;
import app.sida.ui.AppStorage;
import app.sida.ui.FileShareUtil;
import app.sida.ui.UiHelper;
import app.sida.ui.ViewUtils;
import app.storage.LoadingDialog;
import app.storage.StorageHelper;
import app.storage.StringUtils;

import app.json.JsonUtils;

import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.PhotoFilter;

import ir.apgol.sidaassistant.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Subclasses supply initActivity, which onCreate calls after installing resultCallback and before
 * setting the content view. The listener classes built in loadImage receive this activity as their
 * constructor argument.
 */
public abstract class PhotoEditor extends BaseActivity
{
    /**
     * Found by id in onCreate. photoView is the exception: it is created in code and added to
     * photoHolder rather than inflated.
     */
    public LinearLayout photoHolder;
    public PhotoEditorView photoView;
    /**
     * The four tool bars are shown one at a time. Each toolbar button calls hideAllTools and then
     * shows its own bar, and onBackPressed decides what to close by checking which bar is visible.
     */
    public LinearLayout editorTools;
    public LinearLayout resizeTools;
    public LinearLayout writingTools;
    public LinearLayout adjustTools;
    /**
     * Sub-panels nested inside the tool bars. onBackPressed closes a visible sub-panel before it
     * closes the bar that holds it.
     */
    public LinearLayout resizeTool;
    public LinearLayout brushTool;
    public LinearLayout textTool;
    public LinearLayout filterTool;
    /**
     * Looked up in loadImage from the tool bars. In profile mode compressButton and resizerButton
     * are given different icons and handlers.
     */
    public ImageView compressButton;
    public ImageView resizerButton;
    public ImageView writingButton;
    public ImageView adjustButton;
    public ImageView saveButton;
    public ImageView shareButton;
    public ImageView cropButton;
    public ImageView resizeButton;
    public ImageView flipHButton;
    public ImageView flipVButton;
    public ImageView rotateButton;
    public ImageView rotateLeftButton;
    public ImageView brushButton;
    public ImageView textButton;

    /**
     * Taken from the "save" extra in onCreate. When it is null, the confirm actions save over the
     * working PNG instead.
     */
    public String savePath;

    /**
     * Stays null until loadImage builds it. setSelectedColor, reloadImage, hideBrushAndText and
     * both confirm handlers dereference it, so they rely on loadImage having run first.
     */
    public ja.burhanrashid52.photoeditor.PhotoEditor imageEditor;
    /**
     * One of mode_only_editor, mode_full_editor, mode_image_editor or mode_profile_editor.
     * onCreate sets it, loadImage and onCreateOptionsMenu branch on it, and the delayed task in
     * loadImage reads it.
     */
    public String editMode = "mode_only_editor";
    /**
     * Always true, so onCreate shows the notice dialog whenever no "photo" extra arrives.
     */
    public final boolean showNoFileNotice = true;
    /**
     * loadImage replaces this black default with white through setSelectedColor.
     */
    public int selectedColor = Color.BLACK;

    /**
     * Copies the working PNG as it currently sits on disk into shared media. Edits still held only
     * as imageEditor layers are not part of that file until reloadImage or a saveAsFile call has
     * written them.
     */
    public static void saveToGallery()
    {
        String internalPath = AppStorage.iconPngPath();
        // The destination name is RaldaLiaApp.appKey, a slash and img_<randomId>.png, so repeated
        // saves get distinct names whenever randomId differs.
        String fileServerEntry = "img_" + StringUtils.randomId() + ".png";
        FileShareUtil.saveMedia("png/image", internalPath, RaldaLiaApp.appKey + "/" + fileServerEntry, null);
    }

    /**
     * Asks for a target size in KB for the working PNG and then runs ImageCompressor on a
     * background thread. The smallest accepted target comes from estimateMinKb applied to the
     * current file size.
     */
    public void Compress(View view)
    {
        String internalPath = AppStorage.iconPngPath();
        File mainIcon = new File(internalPath);
        long fileSizeByte = mainIcon.length();
        // Example: a 1,000,000-byte file gives floor(7.8125) = 7, so the estimate is 9.5 and
        // truncates to 9. A 300,000-byte file gives 4.5, which truncates to 4 and is then raised
        // to 5.
        double minSupportedKb = estimateMinKb(fileSizeByte);
        long lowestKbSize = (long) minSupportedKb;
        if (lowestKbSize <= 4)
        {
            lowestKbSize = 5;
        }

        // The title pairs the localized compress label with the file's current size, formatted by
        // StringUtils.formatSize.
        String fallTitle = ViewUtils.newBuilderWith(BaseApplication.getStringOrEmpty(R.string.str_compress), " : ").append(StringUtils.formatSize(fileSizeByte)).toString();

        AlertDialog.Builder builder = new AlertDialog.Builder(PhotoEditor.this);
        builder.setIcon(R.drawable.icon_settings);
        builder.setTitle(fallTitle);
        LinearLayout.LayoutParams edittextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        edittextParams.topMargin = 20;
        edittextParams.bottomMargin = 20;
        LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.fallon_layout_linear, null);
        final EditText amountInput = (EditText) getLayoutInflater().inflate(R.layout.fallon_view_widget_edittext, null);
        amountInput.setHint(R.string.str_size_kb);
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountInput.setLines(1);
        amountInput.setGravity(Gravity.CENTER);
        amountInput.setTextColor(Color.WHITE);
        amountInput.setBackgroundColor(Color.DKGRAY);
        ll.addView(amountInput);

        builder.setView(ll);

        // The anonymous button listeners need an effectively final copy because lowestKbSize is
        // reassigned above.
        final long finalLowestKbSize = lowestKbSize;
        builder.setPositiveButton(R.string.str_compress, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final LoadingDialog loading = new LoadingDialog(PhotoEditor.this);
                // A target equal to the minimum is rejected as well as smaller ones. With a
                // minimum of 9, the user must enter 10 or more, or a toast states the limit and
                // the dialog action ends without compressing.
                long compressToKb = StringUtils.parseLong(amountInput.getText().toString());
                if (compressToKb <= finalLowestKbSize)
                {
                    BaseApplication.showLongToast(BaseApplication.getStringOrEmpty(R.string.str_minimum_size_for_this_file) + " " + finalLowestKbSize + " " + BaseApplication.getStringOrEmpty(R.string.str_kb));
                    return;
                }
                // ImageCompressor receives these two runnables so it can show the loading dialog
                // when work starts and hide it when work finishes.
                Runnable onStart = new Runnable() {
                    @Override
                    public void run() {
                        loading.show();
                    }
                };

                Runnable onFinished = new Runnable() {
                    @Override
                    public void run() {
                        loading.hideLoading();
                    }
                };
                // Compression runs on a new thread, so the dialog closes at once and the UI thread
                // is not held while the file is rewritten.
                new Thread(new ImageCompressor(PhotoEditor.this, onStart, compressToKb, onFinished)).start();
            }
        });
        builder.setNegativeButton(R.string.str_minimum_possible, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                final LoadingDialog loading = new LoadingDialog(PhotoEditor.this);

                // The minimum-possible button targets one KB above the estimate, which is the
                // smallest value the positive button would accept. A minimum of 9 becomes 10. The
                // clamped floor of 5 is used unchanged.
                long compressToKb = finalLowestKbSize;
                if (compressToKb != 5)
                {
                    compressToKb++;
                }

                Runnable onStart = new Runnable() {
                    @Override
                    public void run() {
                        loading.show();
                    }
                };

                Runnable onFinished = new Runnable() {
                    @Override
                    public void run() {
                        loading.hideLoading();
                    }
                };
                new Thread(new ImageCompressor(PhotoEditor.this, onStart, compressToKb, onFinished)).start();
            }
        });
        builder.setNeutralButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * Prepares the editor for the image at internalPath. It caps the bitmap at 1250 pixels per
     * side and rewrites the file if it had to shrink it, shows it, builds imageEditor, resets the
     * tool bars, attaches every button listener and applies the editMode changes. It ends by
     * posting a delayed task that rescales the view and, in profile mode, opens the crop screen
     * once.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void loadImage(String internalPath)
    {
        Bitmap bitmap = BitmapFactory.decodeFile(internalPath);
        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();
        // Width is capped first and height second, keeping the aspect ratio with integer division.
        // A 2500x1000 image becomes 1250x500. A 1000x3000 image becomes 416x1250.
        int edImgWidth = 1250;
        int edImgHeight = 1250;
        boolean switcher = false;
        if (imgWidth > edImgWidth)
        {
            imgHeight = (imgHeight * edImgWidth) / imgWidth;
            imgWidth = edImgWidth;
            switcher = true;
        }
        if (imgHeight > edImgHeight)
        {
            imgWidth = (imgWidth * edImgHeight) / imgHeight;
            imgHeight = edImgHeight;
            switcher = true;
        }
        // The scaled bitmap overwrites the file, so every later tool that decodes the working path
        // sees the reduced size.
        if (switcher)
        {
            bitmap = Bitmap.createScaledBitmap(bitmap, imgWidth, imgHeight, false);
            try {
                // If the file cannot be opened for writing, the exception is swallowed and the
                // file keeps its original dimensions.
                FileOutputStream scaledOutput = new FileOutputStream(internalPath);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, scaledOutput);
                StorageHelper.closeQuietly(scaledOutput);
            } catch (FileNotFoundException ignored) {
            }
        }

        // The view is fed from a fresh decode of the file, so what is displayed matches what the
        // other tools will read from disk.
        photoView.getSource().setImageBitmap(BitmapFactory.decodeFile(internalPath));

        android.graphics.Typeface fontFace = android.graphics.Typeface.createFromAsset(getAssets(), "fonts/BKoodkBd.ttf");

        // Text stickers can be pinch-scaled, drawing is clipped to the source image, and added
        // text uses the bundled asset font.
        ja.burhanrashid52.photoeditor.PhotoEditor.Builder builder = new ja.burhanrashid52.photoeditor.PhotoEditor.Builder(this, photoView);
        builder.isTextPinchScalable = true;
        builder.clipSourceImage = true;
        builder.textTypeface = fontFace;

        imageEditor = builder.build();

        // Only the main toolbar starts visible. Each bar's touch listener returns true, which
        // consumes any touch that reaches the bar itself so it does not fall through to the views
        // beneath.
        editorTools.setVisibility(View.VISIBLE);
        editorTools.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {return true;}
        });

        resizeTools.setVisibility(View.GONE);
        resizeTools.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {return true;}
        });

        writingTools.setVisibility(View.GONE);
        writingTools.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {return true;}
        });

        adjustTools.setVisibility(View.GONE);
        adjustTools.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {return true;}
        });

        // The nested sub-panels consume stray touches in the same way.
        resizeTool.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {return true;}
        });

        brushTool.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {return true;}
        });
        textTool.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {return true;}
        });

        filterTool.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {return true;}
        });

        compressButton = editorTools.findViewById(R.id.img_editor_compress_tool);
        resizerButton = editorTools.findViewById(R.id.img_editor_resizer_tools);
        writingButton = editorTools.findViewById(R.id.img_editor_writing_tools);
        adjustButton = editorTools.findViewById(R.id.img_editor_adjust_tools);
        saveButton = editorTools.findViewById(R.id.img_editor_save);
        shareButton = editorTools.findViewById(R.id.img_editor_share);

        compressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {Compress(v);}
        });

        // Each of these three buttons hides every bar first, including the main toolbar, and then
        // shows one bar. Back later returns to the main toolbar.
        resizerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PhotoEditor editor = PhotoEditor.this;
                editor.hideAllTools();
                editor.resizeTools.setVisibility(View.VISIBLE);
            }
        });

        writingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PhotoEditor editor = PhotoEditor.this;
                editor.hideAllTools();
                editor.writingTools.setVisibility(View.VISIBLE);
            }
        });

        adjustButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PhotoEditor editor = PhotoEditor.this;
                editor.hideAllTools();
                editor.adjustTools.setVisibility(View.VISIBLE);
            }
        });

        // In the default modes this saves to the gallery. In profile and image modes this listener
        // is replaced below.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {saveToGallery();}
        });

        // Shares the working PNG file directly, without first writing pending editor layers into
        // it.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sharePath = AppStorage.iconPngPath();
                File shareableFile = new File(sharePath);
                FileShareUtil.shareFile(PhotoEditor.this, shareableFile);
            }
        });




        // The resize bar's crop, resize, flip and rotate buttons each get a listener object built
        // around this activity.
        cropButton = resizeTools.findViewById(R.id.img_editor_resizer_crop);
        resizeButton = resizeTools.findViewById(R.id.img_editor_resizer_resize);
        flipHButton = resizeTools.findViewById(R.id.img_editor_resizer_flipH);
        flipVButton = resizeTools.findViewById(R.id.img_editor_resizer_flipV);
        rotateButton = resizeTools.findViewById(R.id.img_editor_resizer_rotate);
        rotateLeftButton = resizeTools.findViewById(R.id.img_editor_resizer_rotate_mines);
        cropButton.setOnClickListener(new CropImageClickListener(this));
        resizeButton.setOnClickListener(new ResizeDimensionsListener(this));
        flipHButton.setOnClickListener(new FlipHorizontalClickListener(this));
        flipVButton.setOnClickListener(new FlipVerticalClickListener(this));

        rotateLeftButton.setOnClickListener(new RotateLeftClickListener(this));
        rotateButton.setOnClickListener(new RotateRightClickListener(this));

        // The width and height inputs and the link and confirm buttons live in the resizeTool
        // sub-panel, not in the resize bar itself.
        EditText imgWidthInput = resizeTool.findViewById(R.id.EdTxtImgWidth);
        EditText imgHeightInput = resizeTool.findViewById(R.id.EdTxtImgHeight);
        ImageView linkResize = resizeTool.findViewById(R.id.ImgLinkResize);
        ImageView confirmResize = resizeTool.findViewById(R.id.ImgConfirmResize);


        imgWidthInput.setOnFocusChangeListener(new WidthFocusListener(this));
        imgHeightInput.setOnFocusChangeListener(new HeightFocusListener(this));

        linkResize.setOnClickListener(new LinkToggleListener());

        confirmResize.setOnClickListener(new ResizeImageListener(this));


        brushButton = writingTools.findViewById(R.id.img_editor_writing_brush);
        textButton = writingTools.findViewById(R.id.img_editor_writing_text);

        brushButton.setOnClickListener(new FullScreenListener(this));
        textButton.setOnClickListener(new EditFocusListener(this));

        // The editor's brush size and the seek bar both start at 10, so the slider position
        // matches the brush. The slider range is 0 to 30.
        SeekBar brushSize = brushTool.findViewById(R.id.SeekBrushSize);
        imageEditor.setBrushSize(10);
        brushSize.setMax(30);
        brushSize.setProgress(10);
        brushSize.setOnSeekBarChangeListener(new SeekBarListener(this));

        ImageView undoButton = brushTool.findViewById(R.id.ImgBrushUndo);
        undoButton.setOnClickListener(new UndoClickListener(this));

        ImageView redoButton = brushTool.findViewById(R.id.ImgBrushRedo);
        redoButton.setOnClickListener(new RedoClickListener(this));

        // Both panels use the same swatch view ids, so one setup routine serves the brush and the
        // text panel.
        setupColorPicker(brushTool);

        setupColorPicker(textTool);

        ImageView confirmButton = textTool.findViewById(R.id.ImgConfirmText);
        confirmButton.setOnClickListener(new ConfirmTextListener(this));

        setSelectedColor(BaseApplication.getAppColor(R.color.white));

        // The adjust button is hidden in every mode, so the adjust bar cannot be opened from the
        // main toolbar.
        adjustButton.setVisibility(View.GONE);

        // Profile and image modes act as a confirm-and-return editor: sharing and compressing are
        // hidden, and save becomes a checkmark.
        if (editMode.equals("mode_profile_editor") || editMode.equals("mode_image_editor"))
        {
            shareButton.setVisibility(View.GONE);

            saveButton.setImageResource(R.drawable.img_clipart_checkmark);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final PhotoEditor editor = PhotoEditor.this;
                    String internalPath = AppStorage.iconPngPath();
                    if (editor.savePath != null)
                    {
                        internalPath = editor.savePath;
                    }
                    // Writes the composed editor output to savePath, or to the working PNG when
                    // savePath is null. FinishCallback receives the outcome.
                    editor.imageEditor.saveAsFile(internalPath, new FinishCallback(editor));
                }
            });

            compressButton.setVisibility(View.GONE);

            // In profile mode, the resize button opens the crop screen instead of the resize bar.
            if (editMode.equals("mode_profile_editor"))
            {
                resizerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        final PhotoEditor editor = PhotoEditor.this;

                        String internalPath = AppStorage.iconPngPath();

                        Uri sourceUri = Uri.fromFile(new File(internalPath));
                        CropImageOptions options = new CropImageOptions();
                        // Without a "free_crop" extra, the crop is locked to an 8:8, meaning
                        // square, aspect ratio.
                        if (!editor.getIntent().hasExtra("free_crop"))
                        {
                            options.aspectRatioX = 8;
                            options.aspectRatioY = 8;
                            options.fixAspectRatio = true;
                        }

                        options.validate();
                        options.validate();

                        Intent intent = new Intent();
                        intent.setClass(editor, PhotoCropper.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", sourceUri);
                        bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options);
                        intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);

                        // Request code 203 is the value onActivityResult checks to read the crop
                        // result.
                        editor.startActivityForResult(intent, 203);
                    }
                });

                // The compress button becomes a clockwise 90-degree rotate. rotateImage's
                // FileNotFoundException is rethrown unchecked because onClick cannot declare it.
                compressButton.setImageResource(R.drawable.img_clipart_rotate_90);
                compressButton.setVisibility(View.VISIBLE);
                compressButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            rotateImage(false);
                        } catch (FileNotFoundException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        }

        // Runs 250 ms later so that layout has had time to run, since updatePhotoScale reads the
        // source view's measured width.
        DeviceUtils.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                final PhotoEditor editor = PhotoEditor.this;
                editor.updatePhotoScale();

                // cropLaunched is needed because a successful crop result calls loadImage again,
                // which posts this task again. Without the flag, profile mode would reopen the
                // crop screen after every crop.
                if (!editor.cropLaunched && editor.editMode.equals("mode_profile_editor"))
                {
                    editor.cropLaunched = true;
                    String internalPath = AppStorage.iconPngPath();
                    Uri sourceUri = Uri.fromFile(new File(internalPath));
                    CropImageOptions options = new CropImageOptions();
                    if (!editor.getIntent().hasExtra("free_crop"))
                    {
                        options.aspectRatioX = 8;
                        options.aspectRatioY = 8;
                        options.fixAspectRatio = true;
                    }

                    options.validate();
                    options.validate();

                    Intent intent = new Intent();
                    intent.setClass(editor, PhotoCropper.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", sourceUri);
                    bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options);
                    intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);

                    editor.startActivityForResult(intent, 203);
                }


            }
        }, 250);
    }

    /**
     * Scales the whole photo view up so that the image's measured width reaches
     * DeviceUtils.requestCode minus 50. For example, 1130 gives 1080, and a measured width of 720
     * gives a 1.5 scale on both axes. A ratio of 1 or less leaves the scale unchanged, so this
     * never shrinks the view.
     */
    public final void updatePhotoScale() {
        int newWidth = DeviceUtils.requestCode - 50;
        float scaleX = (float) newWidth / (float) photoView.getSource().getMeasuredWidth();
        if (scaleX > 1)
        {
            photoView.setScaleX(scaleX);
            photoView.setScaleY(scaleX);
        }
    }

    /**
     * Called from onCreate before setContentView, so an implementation that touches this class's
     * view fields would find them still null.
     */
    public abstract void initActivity();

    /**
     * Rotates the working PNG by 90 degrees clockwise, or counterclockwise when mines is true, in
     * Android's y-down screen coordinates. It rewrites the file as PNG and shows the result.
     */
    public final void rotateImage(boolean mines) throws FileNotFoundException
    {
        Matrix matrix = new Matrix();

        int angle = 90;
        if (mines)
        {
            angle = -90;
        }

        // Rotation swaps the dimensions, so a 1200x800 image becomes 800x1200. createBitmap places
        // the rotated content into a new bitmap of that size.
        matrix.setRotate(angle);

        String internalPath = AppStorage.iconPngPath();

        Bitmap source = BitmapFactory.decodeFile(internalPath);

        int width = source.getWidth();

        int height = source.getHeight();

        Bitmap result = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);

        FileOutputStream outputStream = new FileOutputStream(internalPath);

        result.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        StorageHelper.closeQuietly(outputStream);

        photoView.getSource().setImageBitmap(result);

        // The view's measured width changes with the swap, so the scale is recomputed 100 ms
        // later, after the new bitmap has been laid out.
        DeviceUtils.mainHandler.postDelayed(new UpdatePhotoScaleTask(this), 100);
    }

    /**
     * Hides only the four tool bars. The nested sub-panels keep whatever visibility they had.
     */
    public final void hideAllTools()
    {
        editorTools.setVisibility(View.GONE);
        resizeTools.setVisibility(View.GONE);
        writingTools.setVisibility(View.GONE);
        adjustTools.setVisibility(View.GONE);
    }

    /**
     * Tags each swatch with its color as a decimal string and sends every swatch click to
     * onColorClicked.
     */
    public final void setupColorPicker(LinearLayout parent)
    {
        ImageView colorPick = parent.findViewById(R.id.ImgColorPick);
        ImageView cBlack = parent.findViewById(R.id.ImgColorBlack);
        // An int ARGB color turned into a string by concatenation is signed, so any opaque color,
        // whose alpha byte is 0xFF, is stored as a negative number.
        cBlack.setTag("" + BaseApplication.getAppColor(R.color.black));
        ImageView cWhite = parent.findViewById(R.id.ImgColorWhite);
        cWhite.setTag("" + BaseApplication.getAppColor(R.color.white));
        ImageView cRed = parent.findViewById(R.id.ImgColorRed);
        cRed.setTag("" + BaseApplication.getAppColor(R.color.red_bright));
        ImageView cGreen = parent.findViewById(R.id.ImgColorGreen);
        cGreen.setTag("" + BaseApplication.getAppColor(R.color.green_dark));
        ImageView cBlue = parent.findViewById(R.id.ImgColorBlue);
        cBlue.setTag("" + BaseApplication.getAppColor(R.color.blue_bright));
        ImageView cBlueNavy = parent.findViewById(R.id.ImgColorBlueNavy);
        cBlueNavy.setTag("" + BaseApplication.getAppColor(R.color.blue_navy));
        ImageView cYellow = parent.findViewById(R.id.ImgColorYellow);
        cYellow.setTag("" + BaseApplication.getAppColor(R.color.yellow));
        ImageView cOrange = parent.findViewById(R.id.ImgColorOrange);
        cOrange.setTag("" + BaseApplication.getAppColor(R.color.orange_full));
        ImageView cSky = parent.findViewById(R.id.ImgColorSky);
        cSky.setTag("" + BaseApplication.getAppColor(R.color.sky_blue_color_picker));
        ImageView cBrown = parent.findViewById(R.id.ImgColorBrown);
        cBrown.setTag("" + BaseApplication.getAppColor(R.color.brown_color_picker));
        ImageView cLime = parent.findViewById(R.id.ImgColorlime);
        cLime.setTag("" + BaseApplication.getAppColor(R.color.green_full));
        ImageView cPurple = parent.findViewById(R.id.ImgColorPurple);
        cPurple.setTag("" + BaseApplication.getAppColor(android.R.color.holo_purple));
        ImageView cGrey = parent.findViewById(R.id.ImgColorGrey);
        cGrey.setTag("" + BaseApplication.getAppColor(android.R.color.darker_gray));


        colorPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        cBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onColorClicked(view);
            }
        });
        cWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onColorClicked(view);
            }
        });
        cRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onColorClicked(view);
            }
        });
        cGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onColorClicked(view);
            }
        });
        cBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onColorClicked(view);
            }
        });
        cBlueNavy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onColorClicked(view);
            }
        });
        cYellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onColorClicked(view);
            }
        });
        cOrange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onColorClicked(view);
            }
        });
        cSky.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onColorClicked(view);
            }
        });
        cBrown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onColorClicked(view);
            }
        });
        cLime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onColorClicked(view);
            }
        });
        cPurple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onColorClicked(view);
            }
        });
        cGrey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onColorClicked(view);
            }
        });
    }

    /**
     * Mirrors the working PNG left-to-right, or top-to-bottom when vertical is true, rewrites the
     * file and shows the result.
     */
    public final void flipImage(boolean vertical) throws FileNotFoundException
    {
        android.graphics.Matrix matrix = new android.graphics.Matrix();

        if (vertical)
        {
            // A -1 scale on y flips top to bottom, and on x it flips left to right. preScale on a
            // fresh matrix is just that scale.
            matrix.preScale(1.0f, -1.0f);
        }
        else
        {
            matrix.preScale(-1.0f, 1.0f);
        }

        String internalPath = AppStorage.iconPngPath();

        Bitmap source = BitmapFactory.decodeFile(internalPath);

        int width = source.getWidth();

        int height = source.getHeight();

        Bitmap result = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);

        FileOutputStream outputStream = new FileOutputStream(internalPath);

        result.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        StorageHelper.closeQuietly(outputStream);

        // The dimensions do not change, so no rescale is posted, unlike rotateImage.
        photoView.getSource().setImageBitmap(result);
    }



    /**
     * Leaves brush drawing mode, hides both writing sub-panels and clears the full-screen text
     * input so the next text session starts empty.
     */
    public final void hideBrushAndText()
    {
        imageEditor.setBrushDrawingMode(false);

        brushTool.setVisibility(View.GONE);
        textTool.setVisibility(View.GONE);
        EditText fullScreenEditText = textTool.findViewById(R.id.EditTextFullScreen);
        fullScreenEditText.setText("");
    }

    /**
     * Saves the editor's composed output over the working PNG, then redisplays that file and
     * rescales the view. This writes drawings, text and filters into the file that the other tools
     * read. On failure, a toast appears and the display is left as it was.
     */
    public final void reloadImage()
    {
        String internalPath = AppStorage.iconPngPath();
        imageEditor.saveAsFile(internalPath, new ja.burhanrashid52.photoeditor.PhotoEditor.OnSaveListener() {
            @Override
            public void onFailure(Exception exception) {
                BaseApplication.showResourceToast(R.string.str_action_faild);
            }

            @Override
            public void onSuccess(String imagePath) {
                // Decodes the working path captured above rather than the imagePath argument.
                Bitmap rbmp = BitmapFactory.decodeFile(internalPath);
                final PhotoEditor editor = PhotoEditor.this;
                editor.photoView.getSource().setImageBitmap(rbmp);
                editor.updatePhotoScale();
            }
        });
    }


    /**
     * Reads back the color that setupColorPicker stored in the view's tag and makes it the
     * selected color.
     */
    public final void onColorClicked(View v)
    {
        int result = StringUtils.parseInt(v.getTag().toString());

        setSelectedColor(result);
    }

    /**
     * Stores the color and shows it on both panels' pick swatches and in the full-screen text
     * input. The brush color is changed only while brush drawing is active.
     */
    public final void setSelectedColor(int color)
    {
        selectedColor = color;
        // Comparing with Boolean.TRUE treats a null mode value the same as false.
        if (Boolean.TRUE.equals(imageEditor.getBrushDrawableMode()))
        {
            imageEditor.setBrushColor(selectedColor);
        }
        brushTool.findViewById(R.id.ImgColorPick).setBackgroundColor(selectedColor);
        textTool.findViewById(R.id.ImgColorPick).setBackgroundColor(selectedColor);
        EditText fullScreenEditText = textTool.findViewById(R.id.EditTextFullScreen);
        fullScreenEditText.setTextColor(selectedColor);
    }

    /**
     * Full mode inflates the main editor menu, and profile and image modes inflate the confirm
     * menu. Only-editor mode inflates nothing here.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater;
        if (editMode.equals("mode_full_editor"))
        {
            menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.fallon_ac_photoeditor, menu);
        }
        else if (editMode.equals("mode_profile_editor") || editMode.equals("mode_image_editor"))
        {
            menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.fallon_ac_photoeditor_confirm_edit, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }


    
    /**
     * Returns 2.5 KB plus one KB for each whole 128,000 bytes of the input. For example, 256,000
     * bytes gives 2 extra and returns 4.5, and anything under 128,000 bytes returns 2.5.
     */
    public static double estimateMinKb(final long sizeByte)
    {
        int twoAndHalfFactor = (int) Math.floor(sizeByte / 128000.0);
        double lowest =  2.5 + twoAndHalfFactor;
        return lowest;
    }

    
    
    
    
    /**
     * Set the first time the delayed task in loadImage opens the crop screen, so that screen opens
     * automatically only once per activity instance.
     */
    public boolean cropLaunched = false;

    /** The picked-file callback; RefreshTaskRunnable reloads its editor. */
    public abstract class RefreshListener implements BaseResultActivity.ResultCallback {
        /**
         * Holds the enclosing activity so that code receiving the listener can reach the editor.
         */
        public final PhotoEditor editor = PhotoEditor.this;
    }

    /**
     * Handles only request 203, the crop screen. On success it copies the cropped image from its
     * URI into the working PNG and reloads the editor. Other request codes go to the superclass.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if (requestCode == 203) {
            CropImageView.CropResult result = null;
            if (intent != null)
            {
                // The crop screen returns a CropImage.ActivityResult under this extra. It is read
                // into the CropResult supertype.
                result = (CropImage.ActivityResult) intent.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
            }

            if (resultCode == RESULT_OK) {

                Uri imageResultUri = result.getUri();

                try {

                    String internalPath = AppStorage.iconPngPath();
                    File internal = new File(internalPath);
                    // Creates the working file if it is missing before a stream is opened on it.
                    if (!internal.exists())
                    {
                        internal.createNewFile();
                    }

                    ParcelFileDescriptor parcelFileDescriptor =
                            getContentResolver().openFileDescriptor(imageResultUri, "r");
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    FileInputStream fileInputStream = new FileInputStream(fileDescriptor);
                    FileOutputStream output = new FileOutputStream(internal.getAbsolutePath());

                    // The copy runs asynchronously. Only when it finishes is the descriptor closed
                    // and loadImage called, so the image is never decoded from a half-written
                    // file.
                    StorageHelper.copyStreamAsync(fileInputStream, output, new Runnable() {
                        @Override
                        public void run() {
                            StorageHelper.closeQuietly(parcelFileDescriptor);
                            String internalPath = AppStorage.iconPngPath();
                            loadImage(internalPath);
                        }
                    });


                } catch (Exception ignored) {
                    // Any failure to open or copy is reported in a long toast and the editor keeps
                    // its current image.
                    BaseApplication.showLongToast("PhotoEditor Error :" + ignored.getMessage());
                }

            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Back walks up the panel hierarchy one level per press. On the main toolbar it asks whether
     * to exit. Leaving a tool bar first calls reloadImage, which writes editor layers into the
     * working PNG.
     */
    @Override
    public final void onBackPressed()
    {
        if (editorTools.getVisibility() == View.VISIBLE)
        {

            AlertDialog.Builder builder = new AlertDialog.Builder(PhotoEditor.this);
            builder.setTitle(R.string.str_exit);
            builder.setPositiveButton(R.string.str_exit, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    PhotoEditor.this.finish();
                }
            });
            builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                }
            });
            // Save-and-exit copies the working PNG to the gallery with saveToGallery and then
            // finishes. Cancel only closes the dialog.
            builder.setNeutralButton(R.string.str_save_and_exit, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    saveToGallery();
                    PhotoEditor.this.finish();
                }
            });

            builder.create().show();
        }
        else
        {
            if (resizeTools.getVisibility() == View.VISIBLE)
            {
                // An open resize sub-panel is closed first, and the resize bar stays visible.
                if (resizeTool.getVisibility() == View.VISIBLE)
                {
                    resizeTool.setVisibility(View.GONE);
                    resizeTools.setVisibility(View.VISIBLE);
                }
                else
                {
                    // Leaving the resize bar writes pending edits and returns to the main toolbar.
                    reloadImage();

                    editorTools.setVisibility(View.VISIBLE);
                    resizeTools.setVisibility(View.GONE);
                }
            }
            else
            {
                if (writingTools.getVisibility() == View.VISIBLE)
                {
                    // With the brush or text panel open, back only closes that panel and stays on
                    // the writing bar.
                    if (brushTool.getVisibility() == View.VISIBLE || textTool.getVisibility() == View.VISIBLE)
                    {
                        hideBrushAndText();

                        writingTools.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        reloadImage();
                        hideBrushAndText();

                        editorTools.setVisibility(View.VISIBLE);
                        writingTools.setVisibility(View.GONE);
                    }

                }
                else {
                    if (adjustTools.getVisibility() == View.VISIBLE)
                    {
                        // Leaving the filter panel clears the filter effect before reloadImage
                        // runs, so the filter preview is dropped rather than written into the
                        // file.
                        if (filterTool.getVisibility() == View.VISIBLE)
                        {
                            filterTool.setVisibility(View.GONE);
                            imageEditor.setFilterEffect(PhotoFilter.NONE);
                            reloadImage();

                            adjustTools.setVisibility(View.VISIBLE);
                        }
                        else {
                            reloadImage();

                            editorTools.setVisibility(View.VISIBLE);
                            adjustTools.setVisibility(View.GONE);
                        }
                    }
                    else {
                        // With no tool bar visible, the platform's default back behavior runs.
                        super.onBackPressed();
                    }
                }
            }
        }
    }

    /**
     * Keeps the height input in proportion while the width is typed. The new height is the working
     * PNG's height times the typed width divided by its width.
     */
    public final TextWatcher widthWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            final PhotoEditor editor = PhotoEditor.this;

            ImageView linkResize = editor.resizeTool.findViewById(R.id.ImgLinkResize);

            // A link button tagged "Unlink", compared without regard to case, turns proportional
            // syncing off. A null tag leaves syncing on.
            if (linkResize.getTag() != null)
            {
                if ("Unlink".equalsIgnoreCase(linkResize.getTag().toString()))
                {
                    return;
                }
            }


            EditText imgWidth = editor.resizeTool.findViewById(R.id.EdTxtImgWidth);

            EditText imgHeight = editor.resizeTool.findViewById(R.id.EdTxtImgHeight);

            String widthText = imgWidth.getText().toString();

            // An empty value or a literal "0" leaves the other field untouched.
            if (widthText.length() == 0 || widthText.equals("0"))
            {

            }
            else
            {
                String internalPath = AppStorage.iconPngPath();

                Bitmap bitmap = BitmapFactory.decodeFile(internalPath);
                int imgWidth1 = bitmap.getWidth();
                int imgHeight1 = bitmap.getHeight();
                int newWidth = StringUtils.parseInt(widthText);
                // Example: an 800x600 file with 400 typed as the width gives 600 * 400 / 800 = 300
                // as the height. Integer division drops any remainder.
                int newHeight = (imgHeight1 * newWidth) / imgWidth1;
                imgHeight.setText(""+newHeight);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * The mirror of widthWatcher: typing a height sets the width from the working PNG's aspect
     * ratio.
     */
    public final TextWatcher heightWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            final PhotoEditor editor = PhotoEditor.this;


            ImageView linkResize = editor.resizeTool.findViewById(R.id.ImgLinkResize);

            if (linkResize.getTag() != null)
            {
                if ("Unlink".equalsIgnoreCase(linkResize.getTag().toString()))
                {
                    return;
                }
            }


            EditText imgWidth = editor.resizeTool.findViewById(R.id.EdTxtImgWidth);

            EditText imgHeight = editor.resizeTool.findViewById(R.id.EdTxtImgHeight);

            String heightText = imgHeight.getText().toString();

            if (heightText.length() == 0 || heightText.equals("0"))
            {

            }
            else
            {

                String internalPath = AppStorage.iconPngPath();

                Bitmap bitmap = BitmapFactory.decodeFile(internalPath);
                int imgWidth1 = bitmap.getWidth();
                int imgHeight1 = bitmap.getHeight();
                int newHeight = StringUtils.parseInt(heightText);
                // Example: an 800x600 file with 300 typed as the height gives 800 * 300 / 600 =
                // 400 as the width.
                int newWidth = (imgWidth1 * newHeight) / imgHeight1;
                imgWidth.setText(""+newWidth);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Sets up the activity. It applies the theme, blocks screen capture, installs the file-picker
     * callback, lets the subclass initialize, builds the view hierarchy and picks editMode. It
     * then gets an image into the working PNG from a share or view intent, or from the "photo"
     * extra, and loadImage runs once that copy is done.
     */
    @Override
    public final void onCreate(Bundle intent)
    {
        // The theme has to be set before super.onCreate for it to apply to this activity's
        // windows.
        setTheme(R.style.FallonCustomThemeCompat);
        super.onCreate(intent);

        // FLAG_SECURE makes the platform treat the window as secure, which blocks screenshots and
        // display on non-secure screens.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // Handles the result of picking a file. A null or empty result shows a failure toast.
        // Otherwise the first path in the parsed array is copied into the working PNG, and a
        // RefreshTaskRunnable runs when the copy completes.
        this.resultCallback = new RefreshListener() {
            @Override
            public void onResult(int requestCode, JSONObject result)
            {
                if (result == null)
                {
                    BaseApplication.showResourceToast(R.string.str_action_faild);
                    return;
                }
                if (result.length() == 0)
                {
                    BaseApplication.showResourceToast(R.string.str_action_faild);
                    return;
                }


                String[] files = JsonUtils.parseStringArray(result);
                String backupPath = files[0];


                String internalPath = AppStorage.iconPngPath();
                try {
                    StorageHelper.copyStreamAsync(new FileInputStream(backupPath), new FileOutputStream(internalPath), new RefreshTaskRunnable(this));
                } catch (Exception ignored) {
                    BaseApplication.showResourceToast(R.string.str_action_faild);
                }
            }
        };

        // Runs before setContentView, so the view fields are still null at this point.
        this.initActivity();

        setContentView(R.layout.fallon_activity_photoeditor);

        photoHolder = findViewById(R.id.LinPhotoEditorHolder);
        editorTools = findViewById(R.id.LinEditorTools);
        resizeTools = findViewById(R.id.LinPhEdResizeTools);
        writingTools = findViewById(R.id.LinPhEdWritingTools);
        adjustTools = findViewById(R.id.LinPhEdAdjustTools);
        resizeTool = findViewById(R.id.LinResizeTool);
        brushTool = findViewById(R.id.LinWritingBrushTool);
        textTool = findViewById(R.id.LinWritingTextEditorTool);
        filterTool = findViewById(R.id.LinAdjustFilterTool);

        // The editing view is created in code and fills photoHolder.
        photoView = new PhotoEditorView(this);
        RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        photoView.setLayoutParams(photoParams);
        photoHolder.addView(photoView);

        // Extras are checked in this order, and the first one present decides the mode. No
        // matching extra means only-editor mode, though a missing "photo" extra below can still
        // switch to full mode.
        if (getIntent().hasExtra("mode_profile_editor"))
        {
            editMode = "mode_profile_editor";
        }
        else if (getIntent().hasExtra("mode_image_editor"))
        {
            editMode = "mode_image_editor";
        }
        else if (getIntent().hasExtra("mode_full_editor"))
        {
            editMode = "mode_full_editor";
        }
        else {
            editMode = "mode_only_editor";
        }

        // A share intent carries the image URI in EXTRA_STREAM, while a view intent carries it as
        // the intent data.
        String action = getIntent().getAction();
        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_VIEW.equals(action))
        {
            // If RaldaLiaApp has not been initialized, the app is routed through its launcher and
            // this activity finishes without loading anything.
            if (RaldaLiaApp.initialized)
            {

                Uri photoUri = null;
                if (Intent.ACTION_SEND.equals(action))
                {
                    photoUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                }
                else
                {
                    photoUri = getIntent().getData();
                }

                try {


                    String internalPath = AppStorage.iconPngPath();
                    File internal = new File(internalPath);
                    // The working file is created if needed and then filled asynchronously. The
                    // descriptor is closed only after the copy ends, so it stays open while the
                    // copy runs.
                    if (!internal.exists())
                    {
                        internal.createNewFile();
                    }

                    ParcelFileDescriptor parcelFileDescriptor =
                            getContentResolver().openFileDescriptor(photoUri, "r");
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    FileInputStream fileInputStream = new FileInputStream(fileDescriptor);
                    FileOutputStream output = new FileOutputStream(internal.getAbsolutePath());

                    StorageHelper.copyStreamAsync(fileInputStream, output, new Runnable() {
                        @Override
                        public void run() {
                            StorageHelper.closeQuietly(parcelFileDescriptor);
                            String internalPath = AppStorage.iconPngPath();
                            loadImage(internalPath);
                        }
                    });


                } catch (Exception ignored) {
                    // Any failure to open or copy the shared image shows the error and closes the
                    // editor.
                    BaseApplication.showLongToast("PhotoEditor Error :" + ignored.getMessage());
                    finish();
                }

            }
            else
            {
                RaldaLiaApp.getApp().routeFromLauncher(this);

                finish();
            }
        }
        else
        {
            // The direct path: "photo" names the source image and "save" names where the confirm
            // action writes.
            String photoPath = getIntent().getStringExtra("photo");
            savePath = getIntent().getStringExtra("save");
            if (photoPath == null)
            {
                // With no photo given, the activity switches to full mode, whose menu has a
                // select-file action, and offers to pick a file now or go back.
                editMode = "mode_full_editor";
                if (showNoFileNotice)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PhotoEditor.this);
                    builder.setTitle(R.string.str_notice);
                    builder.setIcon(R.drawable.icon_image);
                    builder.setMessage(R.string.str_no_file_received);
                    builder.setPositiveButton(R.string.str_select_file, new DialogYesListener(this));
                    builder.setNeutralButton(R.string.str_cancel, new DialogBackListener(this));

                    builder.create().show();
                }
            }
            else
            {
                String internalPath = AppStorage.iconPngPath();

                // A source other than the working PNG is copied in first, and the comparison
                // ignores case. When the source is the working PNG itself, it is loaded directly,
                // because opening a FileOutputStream on it would truncate the file before it could
                // be read.
                if (!photoPath.equalsIgnoreCase(internalPath)) {
                    try {
                        StorageHelper.copyStreamAsync(new FileInputStream(photoPath), new FileOutputStream(internalPath), new Runnable() {
                            @Override
                            public void run() {
                                String internalPath = AppStorage.iconPngPath();
                                loadImage(internalPath);
                            }
                        });
                    } catch (FileNotFoundException e) {
                        // An unreadable source path ends the activity at once. The return skips
                        // the rest of onCreate.
                        BaseApplication.showLongToast("PhotoEditor Error : File Internal Copy Error !");
                        finish();
                        return;
                    }
                }
                else
                {
                    loadImage(photoPath);
                }
            }

        }
    }

    /**
     * Confirm writes the composed image to savePath, or to the working PNG when there is none, and
     * FinishCallback takes over. Select file opens an image picker. Any other item goes to the
     * superclass.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.menu_action_confirm)
        {
            String internalPath = AppStorage.iconPngPath();

            if (savePath != null)
            {
                internalPath = savePath;
            }

            imageEditor.saveAsFile(internalPath, new FinishCallback(this));

            return true;
        }
        else if (item.getItemId() == R.id.menu_action_select_file)
        {
            // On Android 11, API level 30, and later, the picker is launched through pickLauncher
            // with a callback. Earlier versions use pickImage with the numeric request code below.
            boolean modernAndroid = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R);
            if (modernAndroid)
            {
                DeviceUtils.pickImageWithCallback(this, pickLauncher);
            }
            else
            {
                DeviceUtils.pickImage(this, 90901109);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
