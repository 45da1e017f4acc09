/*
 * Draws one filled, translucent red rectangle over a view, with the rectangle given in
 * camera-source pixel coordinates. setFrame works out a single scale factor and a centering offset
 * that fit the source frame inside the view. setResult stores the rectangle and asks for a redraw.
 * draw then scales and shifts the rectangle into view pixels. Until setFrame runs, the scale is 1
 * and the offset is 0, so the rectangle is drawn in raw source coordinates.
 */
package com.dordeza.UVCCameraXacti.ui.privacyMask;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dordeza.UVCCameraXacti.view.GraphicOverlay;

/**
 * draw the selected area rectangle
 *
 */
public class DrugAreaOverlay extends GraphicOverlay.Graphic {

    private static final int BOUNDS_DEFAULT_COLOR = Color.RED;
    private static final int BOUNDS_DEFAULT_ALPHA = 160;
    /**
     * Derived alpha of 150, slightly more transparent than the outline value of 160; it is the one
     * actually used for painting.
     */
    private static final int BOUNDS_DEFAULT_ALPHA_BACK = BOUNDS_DEFAULT_ALPHA - 10;
    private static final int BOUNDS_STROKE_WIDTH = 6;

    private static final String TAG = "DrugAreaOverlay";
    private static final boolean DEBUG = false;

    private Rect detectResult = null;
    private final Object lock = new Object();
    private Paint paintBounds;

    private float scaleX = 1;
    private float scaleY = 1;
    private int offsetX = 0;
    private int offsetY = 0;

    public DrugAreaOverlay(GraphicOverlay graphicOverlay) {
        super(graphicOverlay);
        initOverlay();
    }

    private void initOverlay() {
        paintBounds = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBounds.setStyle(Paint.Style.STROKE);
        paintBounds.setStrokeWidth(BOUNDS_STROKE_WIDTH);
        paintBounds.setColor(Color.argb(BOUNDS_DEFAULT_ALPHA,Color.red(BOUNDS_DEFAULT_COLOR),Color.green(BOUNDS_DEFAULT_COLOR),Color.blue(BOUNDS_DEFAULT_COLOR)));

        // These calls replace the stroke style and alpha set just above, so the rectangle is
        // painted filled at alpha 150 rather than outlined.
        paintBounds.setStyle(Paint.Style.FILL);
        paintBounds.setColor(Color.argb(BOUNDS_DEFAULT_ALPHA_BACK,Color.red(BOUNDS_DEFAULT_COLOR),Color.green(BOUNDS_DEFAULT_COLOR),Color.blue(BOUNDS_DEFAULT_COLOR)));
    }

    @Override
    public void draw(Canvas canvas) {
        // Shares the lock with setResult, so the rectangle reference does not change between the
        // four coordinate reads.
        synchronized (lock){
            // Nothing is drawn until setResult supplies a non-null rectangle, and again after it
            // is passed null.
            if(detectResult == null) return;
            Rect modifyBox = new Rect();
            modifyBox.left = (int) (detectResult.left * scaleX);
            modifyBox.top = (int) (detectResult.top * scaleY);
            modifyBox.right= (int) (detectResult.right * scaleX);
            modifyBox.bottom = (int) (detectResult.bottom * scaleY);

            // Offset is applied after scaling because it is in view pixels; with a 640x480 source
            // in a 1920x1080 view, scale 2.25 and offsetX 240 turn left 100 into 465.
            modifyBox.offset(offsetX, offsetY);
            canvas.drawRect(modifyBox, paintBounds);
        }
    }

    /**
     * update the area
     * @param result area rectangle
     */
    public void setResult(Rect result) {
        synchronized (lock) {
            detectResult = result;
            // postInvalidate lets callers on any thread trigger a redraw that ends up calling
            // draw.
            postInvalidate();
        }
    }


    /**
     * update the image area
     *
     * @param srcWidth  camera width
     * @param srcHeight camera height
     * @param viewWidth image view width
     * @param viewHeight image view height
     */
    public void setFrame(int srcWidth, int srcHeight, int viewWidth, int viewHeight) {
        // srcWidth and srcHeight must be positive, since the integer divisions below use them as
        // divisors.
        float widthRatio = (float) viewWidth / (float) srcWidth;
        float heightRatio = (float) viewHeight / (float) srcHeight;
        // The smaller ratio wins so the whole source fits the view; a 640x480 source in a
        // 1920x1080 view gives ratios 3 and 2.25, so height limits.
        if (widthRatio > heightRatio) {
            // Centers horizontally with integer math: (1920 - 1080*640/480) / 2 = (1920 - 1440) /
            // 2 = 240.
            offsetX = (viewWidth - viewHeight * srcWidth / srcHeight) / 2;
            offsetY =  0;
            scaleY = heightRatio;
            scaleX = heightRatio;
        } else {
            offsetX =  0;
            // The same centering applied vertically when width limits, for example a tall view.
            offsetY = (viewHeight - viewWidth * srcHeight / srcWidth) / 2 ;
            scaleY = widthRatio;
            scaleX = widthRatio;
        }
    }

}
