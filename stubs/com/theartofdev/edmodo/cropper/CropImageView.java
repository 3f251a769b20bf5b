/*
 * Stand-in for CropImageView of the image cropper library com.theartofdev.edmodo.cropper
 * (Android-Image-Cropper), which no package registry here serves. The app only names its
 * CropResult; the view is what this stand-in's CropImageActivity shows: the picture fitted to
 * the view with a crop window over it, moved by dragging inside it and resized by dragging a
 * corner, keeping the aspect ratio when it is fixed.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    /** Nothing is being dragged. */
    private static final int DRAG_NONE = -1;
    /** The whole window is being moved; 0 to 3 are its corners, clockwise from the top left. */
    private static final int DRAG_MOVE = 4;

    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint();
    /** The crop window, in the bitmap's pixels. */
    private final RectF window = new RectF();
    private final RectF shown = new RectF();
    private final float touchRadius;

    private Bitmap bitmap;
    private CropImageOptions options;
    private float scale;
    private int drag = DRAG_NONE;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        shadePaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
    }

    /**
     * Shows the bitmap with the largest crop window that fits it: the whole picture, or with a
     * fixed aspect ratio the largest centred window of that ratio.
     */
    public void setImageBitmap(Bitmap bitmap, CropImageOptions options) {
        this.bitmap = bitmap;
        this.options = options;
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        if (options.fixAspectRatio) {
            float ratio = (float) options.aspectRatioX / options.aspectRatioY;
            if (width / height > ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
        }
        float left = (bitmap.getWidth() - width) / 2;
        float top = (bitmap.getHeight() - height) / 2;
        window.set(left, top, left + width, top + height);
        invalidate();
    }

    /**
     * The part of the bitmap under the crop window.
     */
    public Bitmap getCroppedImage() {
        int left = Math.round(window.left);
        int top = Math.round(window.top);
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(window.width())));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(window.height())));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float left = (getWidth() - bitmap.getWidth() * scale) / 2;
        float top = (getHeight() - bitmap.getHeight() * scale) / 2;
        shown.set(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
        canvas.drawBitmap(bitmap, null, shown, null);
        float windowLeft = viewX(window.left);
        float windowTop = viewY(window.top);
        float windowRight = viewX(window.right);
        float windowBottom = viewY(window.bottom);
        canvas.drawRect(shown.left, shown.top, shown.right, windowTop, shadePaint);
        canvas.drawRect(shown.left, windowBottom, shown.right, shown.bottom, shadePaint);
        canvas.drawRect(shown.left, windowTop, windowLeft, windowBottom, shadePaint);
        canvas.drawRect(windowRight, windowTop, shown.right, windowBottom, shadePaint);
        canvas.drawRect(windowLeft, windowTop, windowRight, windowBottom, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || scale <= 0) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                drag = DRAG_NONE;
                for (int corner = 0; corner < 4; corner++) {
                    if (Math.abs(viewX(cornerX(corner)) - x) <= touchRadius
                            && Math.abs(viewY(cornerY(corner)) - y) <= touchRadius) {
                        drag = corner;
                    }
                }
                if (drag == DRAG_NONE && window.contains(bitmapX(x), bitmapY(y))) {
                    drag = DRAG_MOVE;
                }
                lastX = x;
                lastY = y;
                return drag != DRAG_NONE;
            case MotionEvent.ACTION_MOVE:
                if (drag == DRAG_MOVE) {
                    float dx = clamp((x - lastX) / scale, -window.left, bitmap.getWidth() - window.right);
                    float dy = clamp((y - lastY) / scale, -window.top, bitmap.getHeight() - window.bottom);
                    window.offset(dx, dy);
                } else if (drag != DRAG_NONE) {
                    resize(drag, bitmapX(x), bitmapY(y));
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                drag = DRAG_NONE;
                return true;
        }
    }

    /**
     * Moves one corner to the given bitmap point while the opposite corner stays, keeping the
     * window inside the bitmap, at least a tenth of the picture's smaller side where there is
     * room, and of the fixed ratio.
     */
    private void resize(int corner, float x, float y) {
        float anchorX = cornerX((corner + 2) % 4);
        float anchorY = cornerY((corner + 2) % 4);
        boolean leftSide = corner == 0 || corner == 3;
        boolean topSide = corner == 0 || corner == 1;
        float minSize = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
        float maxWidth = leftSide ? anchorX : bitmap.getWidth() - anchorX;
        float maxHeight = topSide ? anchorY : bitmap.getHeight() - anchorY;
        float width = clamp(leftSide ? anchorX - x : x - anchorX, minSize, maxWidth);
        float height = clamp(topSide ? anchorY - y : y - anchorY, minSize, maxHeight);
        if (options.fixAspectRatio) {
            float ratio = (float) options.aspectRatioX / options.aspectRatioY;
            if (width / height > ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
        }
        float left = leftSide ? anchorX - width : anchorX;
        float top = topSide ? anchorY - height : anchorY;
        window.set(left, top, left + width, top + height);
    }

    private float cornerX(int corner) {
        return corner == 0 || corner == 3 ? window.left : window.right;
    }

    private float cornerY(int corner) {
        return corner == 0 || corner == 1 ? window.top : window.bottom;
    }

    private float viewX(float bitmapX) {
        return shown.left + bitmapX * scale;
    }

    private float viewY(float bitmapY) {
        return shown.top + bitmapY * scale;
    }

    private float bitmapX(float viewX) {
        return (viewX - shown.left) / scale;
    }

    private float bitmapY(float viewY) {
        return (viewY - shown.top) / scale;
    }

    private static float clamp(float value, float min, float max) {
        return Math.min(max, Math.max(min, value));
    }

    /**
     * A finished crop: where the cropped picture was saved.
     */
    public static class CropResult {

        private final Uri uri;

        public CropResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
