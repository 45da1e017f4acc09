/*
 * Draws detection bounding boxes over a camera preview as one graphic on an overlay. setResults
 * swaps in a copy of the results under a lock and requests a redraw. draw, under the same lock,
 * scales each rectangle by the factors from setFrame and shifts it by the centering offset before
 * stroking it. Until setFrame runs, boxes are drawn at raw preview coordinates.
 */
package com.dordeza.UVCCameraXacti.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dordeza.UVCCameraXacti.utils.DetectResult;

import java.util.ArrayList;
import java.util.List;

public class DetectOverlay extends GraphicOverlay.Graphic{
	private static final boolean DEBUG = false;
	private static final String TAG = DetectOverlay.class.getSimpleName();

	private final static int BOUNDS_STROKE_WIDTH = 6;
	private final static int BOUNDS_DEFAULT_COLOR = Color.BLUE;
	/**
	 * This alpha of 160 out of 255 is applied to all three paints, so boxes show the preview
	 * through them.
	 */
	private final static int BOUNDS_DEFAULT_ALPHA = 160;

	private final static int TEXT_SIZE = 40;
	private final static int TEXT_COLOR = Color.WHITE;
	private final static int TEXT_BACKGROUND_COLOR = Color.BLUE;

	private Paint paintBounds;
	private Paint paintText;
	private Paint paintTextRect;

	/**
	 * Null until the first setResults, and draw returns early in that case.
	 */
	private List<DetectResult> detectResults = null;
	private final Object lock = new Object();

	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	private int offsetX = 0;
	private int offsetY = 0;

	public DetectOverlay(GraphicOverlay overlay){
		super(overlay);
		initOverlay();
	}

	private void initOverlay(){
		paintBounds = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintBounds.setStyle(Paint.Style.STROKE);
		paintBounds.setStrokeWidth(BOUNDS_STROKE_WIDTH);
		paintBounds.setColor(Color.argb(BOUNDS_DEFAULT_ALPHA, Color.red(BOUNDS_DEFAULT_COLOR), Color.green(BOUNDS_DEFAULT_COLOR), Color.blue(BOUNDS_DEFAULT_COLOR)));

		paintText = new Paint();
		paintText.setStyle(Paint.Style.FILL_AND_STROKE);
		paintText.setColor(Color.argb(BOUNDS_DEFAULT_ALPHA, Color.red(TEXT_COLOR), Color.green(TEXT_COLOR), Color.blue(TEXT_COLOR)));
		paintText.setTextSize(TEXT_SIZE);

		paintTextRect = new Paint();
		paintTextRect.setStyle(Paint.Style.FILL_AND_STROKE);
		paintTextRect.setColor(Color.argb(BOUNDS_DEFAULT_ALPHA, Color.red(BOUNDS_DEFAULT_COLOR), Color.green(BOUNDS_DEFAULT_COLOR), Color.blue(BOUNDS_DEFAULT_COLOR)));
	}

	@Override
	public void draw(Canvas canvas){
		synchronized (lock){
			if (detectResults == null) return;
			detectResults.forEach(result -> {
				Rect rect = new Rect((int)(result.getRect().left *scaleX), (int)(result.getRect().top *scaleY),
						(int)(result.getRect().right *scaleX), (int)(result.getRect().bottom *scaleY));
				// The offset is added after scaling because it is measured in screen pixels.
				rect.offset(offsetX, offsetY);
				canvas.drawRect(rect, paintBounds);
			});
		}
	}

	public void setResults(List<DetectResult> results){
		synchronized (lock){
			// The copy keeps later changes to the caller's list from reaching a draw in progress.
			this.detectResults = new ArrayList<>(results);
			postInvalidate();
		}
	}

	// fit the preview into the screen keeping its aspect ratio, centered
	public void setFrame(int previewWidth, int previewHeight, int screenWidth, int screenHeight){
		// Both preview sizes must be nonzero. For example, preview 640x480 on screen 1920x1080
		// gives wf 3.0 and hf 2.25. The height limits, so scale is 2.25 and offsetX is (1920 -
		// 1440) / 2 = 240.
		float wf = (float)screenWidth /previewWidth;
		float hf = (float)screenHeight /previewHeight;
		if(wf > hf) {
			offsetX = (screenWidth - screenHeight * previewWidth / previewHeight) / 2;
			offsetY = 0;
			scaleX = scaleY = hf;
		}else{
			offsetX = 0;
			offsetY = (screenHeight - screenWidth * previewHeight / previewWidth) / 2;
			scaleX = scaleY = wf;
		}
	}

}
