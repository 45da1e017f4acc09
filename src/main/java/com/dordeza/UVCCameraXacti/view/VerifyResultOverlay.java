/*
 * Draws a half-transparent OK or NG mark in the middle of a GraphicOverlay. setFrame derives the
 * text size from the shorter screen side. setResult stores the result under a lock and asks for a
 * redraw. draw reads the result under the same lock and paints a white outlined glyph with a green
 * or red fill. The result starts as NONE, which draws nothing, and textSize stays 0 until setFrame
 * runs.
 */
package com.dordeza.UVCCameraXacti.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

/**
 * Graphic instance for rendering the verify result mark (OK/NG)
 * in an associated graphic overlay view.
 */
public class VerifyResultOverlay extends GraphicOverlay.Graphic {

    private static final String TAG = "DetectOverlay";
    private static final boolean DEBUG = false;

    /**
     * Width of the outline stroke; the outline is drawn under the fill, so only its outer half
     * shows as a white border.
     */
    private static final int TEXT_STROKE_WIDTH = 10;

    /**
     * Alpha 128 of 255 leaves every mark paint about half transparent, so the image beneath stays
     * visible.
     */
    private static final int TEXT_COLOR_ALPHA = 128;
    private static final int TEXT_COLOR_STROKE = Color.WHITE;
    private static final int TEXT_COLOR_OK = Color.GREEN;
    private static final int TEXT_COLOR_NG = Color.RED;

    /** verify result */
    public enum RESULT {
        /**
         * NONE makes draw return at once, so setting it clears any mark that is shown.
         */
        NONE,   // not verified
        OK, NG
    }

    /** result of verify */
    private RESULT result = RESULT.NONE;

    /** lock for drawing */
    private final Object lock = new Object();

    /** text size */
    private int textSize;

    /** text paints */
    private Paint paintTextOKStroke;
    private Paint paintTextOK;
    private Paint paintTextNGStroke;
    private Paint paintTextNG;

    /**
     * Constructor
     * @param overlay GraphicOverlay instance
     */
    public VerifyResultOverlay(GraphicOverlay overlay) {
        super(overlay);
        if (DEBUG) Log.v(TAG, "VerifyResultOverlay:");
        initOverlay();
    }

    /**
     * Initialize text paints.
     */
    private void initOverlay() {
        if (DEBUG) Log.v(TAG, "initOverlay:");
        // Each result gets a stroke paint for the white outline and a fill paint for its colour;
        // only the RGB is taken from the Color constants and the alpha is replaced.
        this.paintTextOKStroke = new Paint();
        this.paintTextOKStroke.setStrokeWidth(TEXT_STROKE_WIDTH);
        this.paintTextOKStroke.setStyle(Paint.Style.STROKE);
        this.paintTextOKStroke.setColor(
            Color.argb(TEXT_COLOR_ALPHA,
                Color.red(TEXT_COLOR_STROKE), Color.green(TEXT_COLOR_STROKE),
                Color.blue(TEXT_COLOR_STROKE)));
        this.paintTextOK = new Paint();
        this.paintTextOK.setStrokeWidth(0);
        this.paintTextOK.setStyle(Paint.Style.FILL);
        this.paintTextOK.setColor(
            Color.argb(TEXT_COLOR_ALPHA,
                Color.red(TEXT_COLOR_OK), Color.green(TEXT_COLOR_OK),
                Color.blue(TEXT_COLOR_OK)));
        this.paintTextNGStroke = new Paint();
        this.paintTextNGStroke.setStrokeWidth(TEXT_STROKE_WIDTH);
        this.paintTextNGStroke.setStyle(Paint.Style.STROKE);
        this.paintTextNGStroke.setColor(
            Color.argb(TEXT_COLOR_ALPHA,
                Color.red(TEXT_COLOR_STROKE), Color.green(TEXT_COLOR_STROKE),
                Color.blue(TEXT_COLOR_STROKE)));
        this.paintTextNG = new Paint();
        this.paintTextNG.setStrokeWidth(0);
        this.paintTextNG.setStyle(Paint.Style.FILL);
        this.paintTextNG.setColor(
            Color.argb(TEXT_COLOR_ALPHA,
                Color.red(TEXT_COLOR_NG), Color.green(TEXT_COLOR_NG),
                Color.blue(TEXT_COLOR_NG)));
    }

    /**
     * Draw the verify result mark in the center of the canvas.
     * @param canvas Canvas for drawing
     */
    @Override
    public void draw(Canvas canvas) {
        synchronized (lock) {
            if (result == RESULT.NONE)  return;

            Paint paint, paintStroke;
            String verifyMessage;
            int textSize;
            // NG is drawn at twice the base size; on a 1080x1920 frame textSize is 720, so the
            // cross is drawn at 1440.
            if (result == RESULT.OK) {
                verifyMessage = "〇";
                paint = this.paintTextOK;
                paintStroke = this.paintTextOKStroke;
                textSize = this.textSize;
            } else {
                verifyMessage = "×";
                paint = this.paintTextNG;
                paintStroke = this.paintTextNGStroke;
                textSize = this.textSize * 2;
            }
            paintStroke.setTextSize(textSize);
            paint.setTextSize(textSize);
            // position of text centered on the canvas (x: left, y: baseline)
            int x = (int)(canvas.getWidth() / 2 - paint.measureText(verifyMessage) / 2.0f);
            int y = (int)(canvas.getHeight() / 2
                - (paint.descent() + paint.ascent()) / 2.0f);
            // Outline first, then fill, so the fill covers the inner half of the stroke.
            canvas.drawText(verifyMessage,x, y, paintStroke);
            canvas.drawText(verifyMessage, x, y, paint);
        }
    }

    /**
     * Set verify result.
     * @param verifyResult verify result
     */
    public void setResult(RESULT verifyResult) {
        // Holding the lock that draw uses means a result change never lands partway through a
        // draw.
        synchronized (lock) {
            result = verifyResult;
            postInvalidate();
        }
    }

    /**
     * Set screen frame size.
     * @param screenWidth screen width
     * @param screenHeight screen height
     */
    public void setFrame(int screenWidth, int screenHeight) {
        if (DEBUG) Log.v(TAG, "setFrame:");

        // Two thirds of the shorter side in integer maths, e.g. 1080x1920 gives 720; this write is
        // not guarded by the lock.
        this.textSize = screenWidth < screenHeight ? screenWidth * 2 / 3 : screenHeight * 2 / 3;
    }
}
