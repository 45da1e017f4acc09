/*
 * Turns pinch, scroll and double-tap gestures into zoom and pan of a live view. The adapter
 * supplies that view as a TextureView, an RtspSurfaceView or a ProcessedView, and most methods act
 * on the first non-null one, though the order of the checks differs between methods. The shared
 * state is mScaleTransMatrix, created lazily from the view's matrix or origin values, plus mScale,
 * the cached X scale that onScaleMatrixUpdate refreshes after every change. ScaleGestureDetector
 * calls onScaleBegin, onScale and onScaleEnd in that order, and onScaleEnd hands over to
 * doScaleEndAnim, which snaps content back through LiveviewScaleEndAnimator; each animator frame
 * comes back through updateMatrixToTexture. For a TextureView, a landscape screen zooms with
 * setTransform, while a portrait screen resizes the view's ConstraintLayout params and moves it
 * with translation. deliverscreenHeight should run before deliverWidthHeight and doResize, because
 * both read the screen size, which starts at zero.
 */
package com.dordeza.UVCCameraXacti.gesture.touch.handler;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalralix.rtsp.widget.RtspSurfaceView;
import com.dordeza.UVCCameraXacti.gesture.touch.adapter.ILiveviewTouchAdapter;
import com.dordeza.UVCCameraXacti.gesture.touch.anim.LiveviewScaleEndAnimator;
import com.dordeza.UVCCameraXacti.ui.liveView.ProcessedView;

public class LiveviewTouchScaleHandler implements ScaleGestureDetector.OnScaleGestureListener {
	private static final String TAG = LiveviewTouchScaleHandler.class.getSimpleName();

	/**
	 * Quadrant code 1 to 4 from the last touchAreaSelected call; it is handed to each new
	 * LiveviewScaleEndAnimator.
	 */
	int mTouchArea;
	/**
	 * Cached X scale of mScaleTransMatrix (matrix value 0). A value of 0 means not yet known, and
	 * getScale then falls back to the scale origin.
	 */
	private float mScale = 0;
	/**
	 * Working zoom and pan matrix shared by every gesture. It is null until onScaleBegin,
	 * doResize, onDoubleTapBigger or AutoScaleRunble creates it, and it is replaced by the target
	 * matrix whenever an end animation starts.
	 */
	private Matrix mScaleTransMatrix;
	/**
	 * Scratch buffer reused by postScale and onScaleMatrixUpdate, so no array is allocated on each
	 * gesture frame.
	 */
	private final float[] mMatrixValue = new float[9];
	/**
	 * Pivot for the whole pinch. It is set once in onScaleBegin, so scaling always happens around
	 * where the fingers first landed, while focus drift is added separately as translation.
	 */
	private float mStartCenterX, mStartCenterY; //Scale Start Center Point
	private boolean mIsScaleTouch;
	private boolean mIsAutoScaling;
	/**
	 * Upper zoom bound. For the wireless and processed views it is multiplied by their scale
	 * origin before use.
	 */
	private final float mMaxScale = 5.0f; //Default
	private float mScaleOrigin = 1.0f; //Default
	/**
	 * The mLast* values hold the focus and span of the last applied onScale step, so each step
	 * applies only the change since then.
	 */
	private float mLastCenterX, mLastCenterY, mLastSpan, mCurrentSpan;
	/**
	 * Created with the no-argument Handler constructor, so it posts to the looper of the
	 * constructing thread; AutoScaleRunble steps run there.
	 */
	Handler handler;
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Preview size in pixels, 1920x1080 until deliverWidthHeight runs; it is passed to each
	 * LiveviewScaleEndAnimator.
	 */
	private int mPreviewWidth = 1920;
	private int mPreviewHeight = 1080;
	/**
	 * TextureView bounds at scale 1, computed by saveOriginalTextureViewParams and empty until
	 * then. Portrait layout resizing and the double-tap restore are both measured from it.
	 */
	private Rect originalRectForTextureView = new Rect();
	/**
	 * TextureView bounds after the last portrait resize or scroll; onScroll clamps portrait drags
	 * against it.
	 */
	private Rect currentRectForTextureView = new Rect();

	private LiveviewScaleEndAnimator mScaleAnimator;

	ILiveviewTouchAdapter mTouchAdapter;

	public FrameLayout mContainer;
	/**
	 * Keeps the container and the adapter; the Context argument is not stored.
	 */
	public LiveviewTouchScaleHandler(Context mContext,FrameLayout mContainer,ILiveviewTouchAdapter adapter) {
		handler = new Handler();
		this.mContainer = mContainer;
		mTouchAdapter = adapter;
	}

	/**
	 * Replaces the incoming size with a box as tall as the screen. Width 640 gets a 4:3 width, and
	 * width 1280 or 1920 gets a 16:9 width; any other width is kept with the given height. With a
	 * screen height of 1080 and width 640 the result is 1440x1080. mScreenHeight must already be
	 * set, otherwise the height becomes 0.
	 */
	public void deliverWidthHeight(int width,int height){
		if(width == 640){
			height = mScreenHeight;
			width = height*4/3;
		}
		else if(width == 1280 || width == 1920){
			height = mScreenHeight;
			width = height*16/9;
		}
		mPreviewWidth = width;
		mPreviewHeight = height;
	}

	/**
	 * The arguments come height first, then width, the reverse of deliverWidthHeight.
	 */
	public void deliverscreenHeight(int height,int width){
		this.mScreenHeight = height;
		this.mScreenWidth = width;
	}

	/**
	 * Asks the wireless view first, then the processed view, and falls back to 1. The result is
	 * also cached in mScaleOrigin, which AutoScaleRunble compares its target against when it
	 * finishes.
	 */
	public float getScaleOrigin(){
		if(mTouchAdapter.getWirelessView() != null){
			mScaleOrigin = mTouchAdapter.getWirelessView().getScaleOrigin();
		}else if(mTouchAdapter.getProcessedView() != null){
			mScaleOrigin = mTouchAdapter.getProcessedView().getScaleOrigin();
		}else{
			mScaleOrigin = 1.0f;
		}
		return mScaleOrigin;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Only the first gesture builds the matrix, so later pinches keep the accumulated zoom and
		// pan. A TextureView starts from its view matrix; the other two views start from their
		// getMatrixValueOrigin values.
		if(mTouchAdapter.getTextureView() != null){
			mIsScaleTouch = true;
			if(mScaleTransMatrix == null){
				onScaleMatrixUpdate(mScaleTransMatrix = new  Matrix(mTouchAdapter.getTextureView().getMatrix()));
			}
		}
		else if(mTouchAdapter.getWirelessView() != null){
			mIsScaleTouch = true;
			if (mScaleTransMatrix == null) {
				mScaleTransMatrix = new  Matrix();
				mScaleTransMatrix.setValues(mTouchAdapter.getWirelessView().getMatrixValueOrigin());
				onScaleMatrixUpdate(mScaleTransMatrix);
			}
		}
		else if(mTouchAdapter.getProcessedView() != null){
			mIsScaleTouch = true;
			if(mScaleTransMatrix == null){
				mScaleTransMatrix = new  Matrix();
				mScaleTransMatrix.setValues(mTouchAdapter.getProcessedView().getMatrixValueOrigin());
				onScaleMatrixUpdate(mScaleTransMatrix);
			}
		}
		// Records the start focus as the fixed pivot and seeds the last focus and span, so the
		// first onScale ratio is measured from this moment.
		mStartCenterX = detector.getFocusX();
		mStartCenterY = detector.getFocusY();
		float span = detector.getCurrentSpan();
		mLastCenterX = mStartCenterX;
		mLastCenterY = mStartCenterY;
		mLastSpan = span;
		// Always returns true so the detector keeps the gesture. When no view is present,
		// mIsScaleTouch is not set here and onScale ignores the steps.
		return true;
	}

	/**
	 * Pushes a matrix to whichever view is present and refreshes mScale. It is also the per-frame
	 * callback of LiveviewScaleEndAnimator and the apply step of AutoScaleRunble, so it must
	 * accept any intermediate matrix. The wireless and processed views receive the matrix object
	 * itself, not a copy.
	 */
	private void updateMatrixToTexture(Matrix matrix) {
		TextureView textureView = mTouchAdapter.getTextureView();

		if(textureView == null){
			RtspSurfaceView wirelessView = mTouchAdapter.getWirelessView();
			if(wirelessView != null)
			{
				wirelessView.setMMatrix(matrix);
				onScaleMatrixUpdate(matrix);
			}
			else
			{
				ProcessedView processedView = mTouchAdapter.getProcessedView();
				if(processedView != null){
					processedView.setMMatrix(matrix);
					onScaleMatrixUpdate(matrix);
				}
			} return;
		}
		// Compares the rect's right edge with its bottom edge. A landscape original rect (left
		// 480, right 1920, bottom 1080) takes the setTransform path; a portrait one is resized
		// through layout params. Before saveOriginalTextureViewParams runs, both edges are 0 and
		// the layout path is taken.
		if(originalRectForTextureView.right > originalRectForTextureView.bottom){
			textureView.setTransform(matrix);
		}else{

			//Set TextureView Position by Layout Params(ConstraintLayout)

			// Get current LayoutParams
			ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();

			// Ensure the layout params are of the correct type (e.g., ConstraintLayout)
			if (layoutParams instanceof ConstraintLayout.LayoutParams) {
				// The layout size is the original rect scaled by the cached mScale (read through
				// getScale), so it reflects the last onScaleMatrixUpdate rather than the matrix
				// passed in. For example, an original rect of 1080x606 at scale 2 gives params of
				// 2160x1212.
				ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layoutParams;

				// Get the translation values from the matrix
				float[] matrixValues = new float[9];
				matrix.getValues(matrixValues);

				float originalWidth = originalRectForTextureView.right - originalRectForTextureView.left;
				float originalHeight = originalRectForTextureView.bottom - originalRectForTextureView.top;

				// Current scale of the matrix
				float scale = getScale();

				float newWidth = originalWidth * scale;
				float newHeight = originalHeight * scale ;

				// Apply the new width and height to the layout parameters
				params.width = (int) newWidth;
				params.height = (int) newHeight;

				// Apply translation from the matrix to margins
				params.leftMargin = (int) matrixValues[Matrix.MTRANS_X];  // Translation in left direction

				// Set the updated LayoutParams to the TextureView
				textureView.setLayoutParams(params);
				// Only width, height and left margin come from the matrix. In portrait, the
				// vertical position is moved by the translationY that onScroll sets.
				textureView.requestLayout();
			}
			// Records the bounds the view reports at this moment; onScroll clamps portrait drags
			// against this rect.
			currentRectForTextureView = new Rect(mTouchAdapter.getTextureView().getLeft(),mTouchAdapter.getTextureView().getTop(),mTouchAdapter.getTextureView().getRight(),mTouchAdapter.getTextureView().getBottom());
		}
		// Refreshes mScale from the matrix on both texture paths.
		onScaleMatrixUpdate(matrix);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// Steps are ignored while an end animation runs, so a pinch does not compete with the
		// animator for mScaleTransMatrix.
		if( mScaleAnimator != null && mScaleAnimator.isRunning() ){
			return false;
		}
		if (!mIsScaleTouch) {
			return false;
		}
		// The focus and span become the new baseline only when the step is applied. A rejected
		// step leaves them unchanged, so the next ratio covers both steps.
		mCurrentSpan = detector.getCurrentSpan();
		float x = detector.getFocusX();
		float y = detector.getFocusY();

		boolean isScaleSucceed = processOnScale(detector);
		if(isScaleSucceed) {
			mLastCenterX = x;
			mLastCenterY = y;
			mLastSpan = mCurrentSpan;
			return true;
		}
		else{
			return false;
		}
	}

	private boolean processOnScale(ScaleGestureDetector detector) {
		// Ratio of the current span to the previous one: fingers moving from 200 px to 220 px
		// apart give 1.1. mLastSpan comes from onScaleBegin or from the last applied step.
		float ratio = mCurrentSpan / mLastSpan;

		if (mScaleTransMatrix == null)
			return false;

		// An identity matrix for the wireless or processed view, as after a reset, is replaced by
		// the view's origin values, so zoom starts from the fitted position rather than from scale
		// 1.
		if (mTouchAdapter.getWirelessView() != null) {
			if (mScaleTransMatrix.isIdentity())
				mScaleTransMatrix.setValues(mTouchAdapter.getWirelessView().getMatrixValueOrigin());
		}
		else if(mTouchAdapter.getProcessedView() != null){
			if(mScaleTransMatrix.isIdentity())
				mScaleTransMatrix.setValues(mTouchAdapter.getProcessedView().getMatrixValueOrigin());
		}
		// Scales around the fixed start pivot, then translates by the focus movement since the
		// last step, so a two-finger drag pans while pinching.
		postScale(mScaleTransMatrix, ratio, mStartCenterX, mStartCenterY);
		mScaleTransMatrix.postTranslate(detector.getFocusX() - mLastCenterX, detector.getFocusY() - mLastCenterY);
		onScaleMatrixUpdate(mScaleTransMatrix);
		// Each view receives a copy of the working matrix, except on the portrait TextureView
		// path, which passes mScaleTransMatrix to updateMatrixToTexture to become layout params.
		if(mTouchAdapter.getTextureView() != null){
			if(getScreenWidth() > getScreenHeight()){
				Matrix m3match = new Matrix(mTouchAdapter.getTextureView().getMatrix());
				m3match.set(mScaleTransMatrix);
				mTouchAdapter.getTextureView().setTransform(m3match);
			}
			else{
				updateMatrixToTexture(mScaleTransMatrix);
			}
		}else if(mTouchAdapter.getWirelessView() != null){
			Matrix m2match = new Matrix(mTouchAdapter.getWirelessView().getMatrix());
			m2match.set(mScaleTransMatrix);
			mTouchAdapter.getWirelessView().setMMatrix(m2match);
		}else if(mTouchAdapter.getProcessedView() != null){
			Matrix m4match = new Matrix(mTouchAdapter.getProcessedView().getMatrix());
			m4match.set(mScaleTransMatrix);
			mTouchAdapter.getProcessedView().setMMatrix(m4match);
		}
		return true;
	}

	/**
	 * Clamps the step so the matrix scale stays between minScale and mMaxScale times the scale
	 * origin, then applies it around the pivot. minScale is 0.5, or 1 when the wireless or
	 * processed surface is taller than wide or the TextureView screen is portrait. With origin 1,
	 * a scale of 4.5 and a ratio of 1.2 give 5.4, which is clamped to 5, so the applied ratio is 5
	 * / 4.5 ≈ 1.11.
	 */
	private void postScale(Matrix matrix, float ratio, float pivotX, float pivotY) {
		matrix.getValues(mMatrixValue);
		float scale = mMatrixValue[0];

		float minScale = 0.5f;
		RtspSurfaceView wirelessView = mTouchAdapter.getWirelessView();
		TextureView textureView = mTouchAdapter.getTextureView();
		ProcessedView processedView = mTouchAdapter.getProcessedView();

		if ((null != wirelessView && wirelessView.getSurfaceHeight() > wirelessView.getSurfaceWidth())
				|| (null != textureView && getScreenHeight() > getScreenWidth()))
			minScale = 1.0f;
		
		if(null != processedView && processedView.getSurfaceHeight() > processedView.getSurfaceWidth())
			minScale = 1.0f;
		
		// When the scale already sits on a limit and the pinch keeps pushing past it, the matrix
		// is left untouched. This test uses the bare limits, while the clamp below multiplies them
		// by the scale origin.
		if ((ratio < 1.0f && Math.abs(scale - minScale) < 0.001f)
				|| (ratio > 1.0f && Math.abs(scale - mMaxScale) < 0.001f)) {
			//Do nothing to mScaleTransMatrix
		}else{
			scale *= ratio;
			// Rewriting ratio keeps the matrix scale exactly on the bound instead of overshooting
			// it.
			if (ratio < 1.0f && scale < minScale * this.getScaleOrigin() ) {
				scale = minScale * this.getScaleOrigin();
				ratio = scale / mMatrixValue[0];
			} else if (ratio > 1.0f && scale > mMaxScale * this.getScaleOrigin()) {
				scale = mMaxScale * this.getScaleOrigin();
				ratio = scale / mMatrixValue[0];
			}
			matrix.postScale(ratio, ratio, pivotX, pivotY);
		}

		// Portrait wireless and processed views are told the resulting scale. When the step was
		// skipped, this is the unchanged current scale.
		if ((null != wirelessView && wirelessView.getSurfaceHeight() > wirelessView.getSurfaceWidth()))
			wirelessView.setMScale(scale);
		else if((null != processedView && processedView.getSurfaceHeight() > processedView.getSurfaceWidth()))
			processedView.setMScale(scale);
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		// Ignored while an end animation runs and when no pinch was accepted. The flag is cleared
		// before the orientation checks below.
		if( mScaleAnimator != null && mScaleAnimator.isRunning() ){
			return;
		}
		if (mIsScaleTouch) {
			mIsScaleTouch = false;
		} else {
			return;
		}

		RtspSurfaceView wirelessView = mTouchAdapter.getWirelessView();

		// Portrait views, and a TextureView on a portrait screen, end the pinch where it is; only
		// landscape layouts are snapped back by doScaleEndAnim.
		if ((null != wirelessView && wirelessView.getSurfaceHeight() > wirelessView.getSurfaceWidth()))
			return;

		ProcessedView processedView = mTouchAdapter.getProcessedView();

		if((null != processedView && processedView.getSurfaceHeight() > processedView.getSurfaceWidth()))
			return;

		if( mTouchAdapter.getTextureView() != null && ( getScreenHeight() > getScreenWidth() ) )
			return;

		doScaleEndAnim();
	}

	/**
	 * For a TextureView, resets zoom to identity, recomputes the original rect for the new texture
	 * size, and restores the layout at scale 1 with no translation. The wireless and processed
	 * views keep their current matrix and only re-apply it. If no matrix exists yet and the origin
	 * values still hold a zero scale, it returns without creating one, so a later call can try
	 * again.
	 */
	public void doResize(int textureWidth,int textureHeight) {    // Change TextureView Size
		if (mTouchAdapter.getTextureView() != null) {
			if (mScaleTransMatrix == null) {
				mScaleTransMatrix = new  Matrix(mTouchAdapter.getTextureView().getMatrix());
			}
			mScaleTransMatrix.reset();
			onScaleMatrixUpdate(mScaleTransMatrix);
			mTouchAdapter.getTextureView().setTransform(mScaleTransMatrix);
			// Must come before resetLayout, which reads its size from the original rect computed
			// here.
			saveOriginalTextureViewParams(textureWidth, textureHeight);
			resetLayout(mScaleTransMatrix);
			mTouchAdapter.getTextureView().setTranslationX(0f);
			mTouchAdapter.getTextureView().setTranslationY(0f);
		}else if(mTouchAdapter.getWirelessView() != null){
			if (mScaleTransMatrix == null) {
				if (mTouchAdapter.getWirelessView().getMatrixValueOrigin()[0] == 0) {
					return;
				}
				mScaleTransMatrix = new  Matrix();
				mScaleTransMatrix.setValues(mTouchAdapter.getWirelessView().getMatrixValueOrigin());
			}
			onScaleMatrixUpdate(mScaleTransMatrix);
			mTouchAdapter.getWirelessView().setMMatrix(mScaleTransMatrix);
		}else if(mTouchAdapter.getProcessedView() != null){
			if (mScaleTransMatrix == null) {
				if (mTouchAdapter.getProcessedView().getMatrixValueOrigin()[0] == 0) {
					return;
				}
				mScaleTransMatrix = new  Matrix();
				mScaleTransMatrix.setValues(mTouchAdapter.getProcessedView().getMatrixValueOrigin());
			}
			onScaleMatrixUpdate(mScaleTransMatrix);
			mTouchAdapter.getProcessedView().setMMatrix(mScaleTransMatrix);
		}
	}

	/**
	 * Same layout update as the portrait path of updateMatrixToTexture, but with the scale fixed
	 * at 1. It uses the original rect's width and height and a left margin from the matrix X
	 * translation, which is 0 after doResize's reset.
	 */
	private void resetLayout(Matrix matrix) {
		TextureView textureView = mTouchAdapter.getTextureView();
		// Get current LayoutParams
		ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();

		// Ensure the layout params are of the correct type (e.g., ConstraintLayout)
		if (layoutParams instanceof ConstraintLayout.LayoutParams) {
			ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layoutParams;

			// Get the translation values from the matrix
			float[] matrixValues = new float[9];
			matrix.getValues(matrixValues);

			float originalWidth = originalRectForTextureView.right - originalRectForTextureView.left;
			float originalHeight = originalRectForTextureView.bottom - originalRectForTextureView.top;

			float newWidth = originalWidth * 1;
			float newHeight = originalHeight * 1;

			// Apply the new width and height to the layout parameters
			params.width = (int) newWidth;
			params.height = (int) newHeight;

			// Apply translation from the matrix to margins
			params.leftMargin = (int) matrixValues[Matrix.MTRANS_X];  // Translation in left direction

			// Set the updated LayoutParams to the TextureView
			textureView.setLayoutParams(params);
			textureView.requestLayout();

		}
		onScaleMatrixUpdate(matrix);


	}

	/**
	 * Decides where content should rest after a pinch and animates it there. tempRectF1 is the
	 * viewport, and tempRectF2 is the content rect mapped through the current matrix. At or below
	 * the scale origin, the matrix goes straight back to its origin values. Above it, content that
	 * no longer covers the viewport is shifted until the uncovered edge lines up; if the content
	 * already covers the viewport, no animation starts.
	 */
	private void doScaleEndAnim() {
		Matrix m1match = new Matrix();
		float dx = 0, dy = 0;
		RectF tempRectF1 = null;
		TextureView textureView = mTouchAdapter.getTextureView();

		if(textureView != null){
			// Portrait TextureView screens never snap back.
			if(getScreenHeight() > getScreenWidth()) return;
			float width = mTouchAdapter.getTextureView().getWidth();
			float height = mTouchAdapter.getTextureView().getHeight();
			tempRectF1 = new RectF(0,0,width,height);
		}else{
			RtspSurfaceView wirelessView = mTouchAdapter.getWirelessView();

			if(wirelessView != null){
				if (wirelessView.getSurfaceHeight() > wirelessView.getSurfaceWidth()) {
					tempRectF1 = new RectF(0,wirelessView.getCurrRectF().top,wirelessView.getSurfaceWidth(),wirelessView.getCurrRectF().bottom);
				}
				else{
					tempRectF1 = new RectF(0,0,mTouchAdapter.getWirelessView().getRightOrigin(),mTouchAdapter.getWirelessView().getHeight());
				}
			}
			else
			{
				ProcessedView processedView = mTouchAdapter.getProcessedView();
				if(processedView != null)
					if (processedView.getSurfaceHeight() > processedView.getSurfaceWidth()) {
						tempRectF1 = new RectF(0,processedView.getCurrRectF().top,processedView.getSurfaceWidth(),processedView.getCurrRectF().bottom);
					}
					else{
						tempRectF1 = new RectF(0,0,mTouchAdapter.getProcessedView().getRightOrigin(),mTouchAdapter.getProcessedView().getHeight());
					}
				else
					tempRectF1 = new RectF(0,0,0,0);
			}
		}


		//Zoom out back.
		if(mScale > 0 && mScale <= getScaleOrigin()){
			// With mScale known (not 0) and at or below the origin, the TextureView returns to
			// identity and the other views to their origin values, without animation. Here the
			// processed view is checked before the wireless view.
			if(textureView != null){
				mScaleTransMatrix.reset();
			}else if(mTouchAdapter.getProcessedView() != null){
				mScaleTransMatrix.setValues(mTouchAdapter.getProcessedView().getMatrixValueOrigin());
			}
			else {
				mScaleTransMatrix.setValues(mTouchAdapter.getWirelessView().getMatrixValueOrigin());
			}
			onScaleMatrixUpdate(mScaleTransMatrix);
			if(textureView != null){
				textureView.setTransform(mScaleTransMatrix);
			}else if(mTouchAdapter.getProcessedView() != null){
				mTouchAdapter.getProcessedView().setMMatrix(mScaleTransMatrix);
			}else{
				mTouchAdapter.getWirelessView().setMMatrix(mScaleTransMatrix);
			}
		}
		//Zoom in limited area
		else if(mScale > getScaleOrigin()){

			RectF tempRectF2 = null;
			if(textureView != null){
				float width = mTouchAdapter.getTextureView().getWidth();
				float height = mTouchAdapter.getTextureView().getHeight();
				tempRectF2 = new RectF(0,0,width,height);
			}else{
				RtspSurfaceView wirelessView = mTouchAdapter.getWirelessView();

				if(wirelessView != null){
					if (wirelessView.getSurfaceHeight() > wirelessView.getSurfaceWidth()) {
						tempRectF2 = new RectF(0,wirelessView.getTopOrigin(),wirelessView.getSurfaceWidth(),wirelessView.getBottomOrigin());
					}
					else{
						tempRectF2 = new RectF(0,0,mTouchAdapter.getWirelessView().getRightOrigin(),mTouchAdapter.getWirelessView().getHeight());
					}
				}
				else
				{
					ProcessedView processedView = mTouchAdapter.getProcessedView();
					if(processedView != null)
						if (processedView.getSurfaceHeight() > processedView.getSurfaceWidth()) {
							tempRectF2 = new RectF(0,processedView.getTopOrigin(),processedView.getSurfaceWidth(),processedView.getBottomOrigin());
						}
						else{
							tempRectF2 = new RectF(0,0,mTouchAdapter.getProcessedView().getRightOrigin(),mTouchAdapter.getProcessedView().getHeight());
						}
					else
						tempRectF2 = new RectF(0,0,0,0);
				}
			}

			// Mapping the unscaled content rect through the matrix gives where it now appears.
			// With a 1920x1080 viewport and a matrix at scale 2 shifted +100 in X, the mapped left
			// is 100, so dx = 0 − 100 = −100 pulls the left edge back to the viewport edge.
			mScaleTransMatrix.mapRect(tempRectF2);
			m1match.set(mScaleTransMatrix);
			if(textureView != null){
				//Limited area for Texture View
				if (((tempRectF2.left<= tempRectF1.left)
						&& (tempRectF2.right >= tempRectF1.right)
						&& (tempRectF2.top <= tempRectF1.top)
						&& (tempRectF2.bottom >= tempRectF1.bottom))
						){
					return;
				}
				// At most one horizontal and one vertical correction is made: a left gap wins over
				// a right gap, and a top gap over a bottom gap.
				if (tempRectF2.left > tempRectF1.left)
					dx = tempRectF1.left-tempRectF2.left;
				else if (tempRectF2.right < tempRectF1.right)
					dx = tempRectF1.right-tempRectF2.right;

				if (tempRectF2.top > tempRectF1.top)
					dy = tempRectF1.top-tempRectF2.top;
				else if (tempRectF2.bottom < tempRectF1.bottom)
					dy = tempRectF1.bottom-tempRectF2.bottom;

				m1match.postTranslate(dx, dy);
				startTransToAnimEnd(mScaleTransMatrix, m1match);
			}
			else {
					// For the wireless and processed views, content width is taken as
					// bitmapWidthOrigin × mScale from the mapped left edge, and height as view
					// height × mScale / scale origin. The mapped rect's right and bottom are not
					// used.
					Float scaleOriginBitmapWidth,scaleOriginLeft,scaleOriginRight;
					int scaleOriginHeight,SurfaceHeight,SurfaceWidth;
					if(mTouchAdapter.getProcessedView() != null){
						scaleOriginBitmapWidth = mTouchAdapter.getProcessedView().getBitmapWidthOrigin();
						scaleOriginLeft = mTouchAdapter.getProcessedView().getLeftOrigin();
						scaleOriginRight = mTouchAdapter.getProcessedView().getRightOrigin();
						scaleOriginHeight = mTouchAdapter.getProcessedView().getHeight();
						SurfaceHeight = mTouchAdapter.getProcessedView().getSurfaceHeight();
						SurfaceWidth = mTouchAdapter.getProcessedView().getSurfaceWidth();
					}else{
						scaleOriginBitmapWidth = mTouchAdapter.getWirelessView().getBitmapWidthOrigin();
						scaleOriginLeft = mTouchAdapter.getWirelessView().getLeftOrigin();
						scaleOriginRight = mTouchAdapter.getWirelessView().getRightOrigin();
						scaleOriginHeight = mTouchAdapter.getWirelessView().getHeight();
						SurfaceHeight = mTouchAdapter.getWirelessView().getSurfaceHeight();
						SurfaceWidth = mTouchAdapter.getWirelessView().getSurfaceWidth();
					}

					// Portrait surfaces are corrected only horizontally, so vertical placement
					// after a pinch stays where the user left it.
					if ( SurfaceHeight > SurfaceWidth) {
						if((tempRectF2.left<= tempRectF1.left)
								&& ((tempRectF2.left + (scaleOriginBitmapWidth * mScale)) >= tempRectF1.right)
								&& (tempRectF2.top <= tempRectF1.top)
								&&((tempRectF2.top + scaleOriginHeight*mScale/this.getScaleOrigin()) >= tempRectF1.bottom))
							return;


						if (tempRectF2.left > tempRectF1.left)
							dx = tempRectF1.left-tempRectF2.left;
						else if ((tempRectF2.left+scaleOriginBitmapWidth*mScale) < tempRectF1.right)
							dx = tempRectF1.right-(tempRectF2.left+scaleOriginBitmapWidth*mScale);

						m1match.postTranslate(dx, 0);
						startTransToAnimEnd(mScaleTransMatrix, m1match);

					}
					else {
						if((tempRectF2.left<= tempRectF1.left)
								&& ((tempRectF2.left + (scaleOriginBitmapWidth * mScale)) >= tempRectF1.right)
								&& (tempRectF2.top <= tempRectF1.top)
								&&((tempRectF2.top + scaleOriginHeight*mScale/this.getScaleOrigin()) >= tempRectF1.bottom))
							return;

						// Landscape corrections add the origin's left or right bound, so content
						// snaps to those bounds rather than to the viewport's x = 0 and right
						// edge.
						if (tempRectF2.left > tempRectF1.left) dx = tempRectF1.left - tempRectF2.left + scaleOriginLeft;
						else if ((tempRectF2.left + scaleOriginBitmapWidth * mScale) < tempRectF1.right) dx = scaleOriginRight - (tempRectF2.left + scaleOriginBitmapWidth * mScale);

						// Vertical correction uses the computed content height, not the mapped
						// bottom.
						if (tempRectF2.top > tempRectF1.top)
							dy = tempRectF1.top-tempRectF2.top;
						else if (tempRectF1.bottom > tempRectF2.top + mScale * scaleOriginHeight / this.getScaleOrigin())
							dy = tempRectF1.bottom - (tempRectF2.top + scaleOriginHeight * mScale / this.getScaleOrigin());

						m1match.postTranslate(dx, dy);
						startTransToAnimEnd(mScaleTransMatrix, m1match);
					}
				}
			}
	}

	/**
	 * Start Liveview Moving Animation
	 */
	private void startTransToAnimEnd(Matrix orig, Matrix target) {
		// Cancels any running animator first, so only one animator drives the views at a time.
		if(mScaleAnimator != null){
			mScaleAnimator.cancel();
			mScaleAnimator = null;
		}

		// Each animator frame goes through updateMatrixToTexture, so it reaches whichever view is
		// present and refreshes mScale.
		mScaleAnimator = new LiveviewScaleEndAnimator(orig,target,mTouchArea,mPreviewWidth,mPreviewHeight){
			@Override
			protected void updateMatrixToView(Matrix m){
				LiveviewTouchScaleHandler.this.updateMatrixToTexture(m);
			}
		};
		mScaleAnimator.start();

		// mScaleTransMatrix jumps to the target at once while the views catch up frame by frame,
		// so later gestures build on the end state. The target object is shared with the caller.
		mScaleTransMatrix = target;
	}

	/**
	 * Pans only while zoomed (see isScaled) and once a matrix exists. GestureDetector reports
	 * distance as previous minus current position, hence the negation, so content follows the
	 * finger.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (!isScaled(mScale))
			return false;
		if(mScaleTransMatrix == null)
			return false;

		TextureView textureView = mTouchAdapter.getTextureView();
		// Portrait TextureView screens leave the matrix alone and move the view with translation
		// instead, further down.
		if (textureView == null || getScreenHeight() <= getScreenWidth()) {
			mScaleTransMatrix.postTranslate(-distanceX, -distanceY);
			onScaleMatrixUpdate(mScaleTransMatrix);
		}

		Matrix mmacat = new Matrix();
		mmacat.set(mScaleTransMatrix);

		if(textureView != null){
			if (getScreenWidth() > getScreenHeight()) {
				mTouchAdapter.getTextureView().setTransform(mmacat);
			}
			else {

				int viewWidth = getScreenWidth();
				int viewHeight = getScreenHeight();

				// The drag distance is clamped between the rect's left and its right minus the
				// screen width.
				distanceX = Math.max(currentRectForTextureView.left, Math.min(currentRectForTextureView.right - viewWidth, distanceX));

				float x = textureView.getTranslationX() - distanceX;


				// Check if the view height is larger than the available height for vertical translation
				if (textureView.getBottom()-textureView.getTop() > getScreenHeight()) {
					// Apply vertical translation using layout bounds (from onLayout)
					distanceY = Math.max(currentRectForTextureView.top, Math.min(currentRectForTextureView.bottom - viewHeight, distanceY));

					// Vertical drag applies only when the view is taller than the screen. The rect
					// then moves with the new translation so the next clamp sees it.
					float y = textureView.getTranslationY() - distanceY;

					// Update the Y translation of the view
					textureView.setTranslationY(y);

					// Adjust the top and bottom based on the new translation
					currentRectForTextureView.top = (int) (mTouchAdapter.getTextureView().getTop() + y);
					currentRectForTextureView.bottom = currentRectForTextureView.top + textureView.getHeight();
				}


				// Update the X translation of the view
				textureView.setTranslationX(x);

				// Adjust the left and right based on the new translation
				currentRectForTextureView.left = (int) (mTouchAdapter.getTextureView().getLeft() + x);
				// The rect follows the new translation, so successive drags are clamped against
				// the moved bounds.
				currentRectForTextureView.right = currentRectForTextureView.left + textureView.getWidth();

				// Force layout to trigger onLayout where actual layout constraints are applied
				textureView.requestLayout();
			}
		}
		else{
		RtspSurfaceView wirelessView = mTouchAdapter.getWirelessView();
		if(wirelessView != null)
		{
			wirelessView.setMMatrix(mmacat);
		}
		else
		{
			ProcessedView processedView = mTouchAdapter.getProcessedView();
			if(processedView != null) processedView.setMMatrix(mmacat);
		}
		}

		return true;
	}

	/**
	 * Public entry to the same snap-back that onScaleEnd triggers.
	 */
	public void wrapper_doScaleEndAnim() {
		doScaleEndAnim();
	}

	/**
	 * TextureView only: multiplies the current zoom by 3 around the tap point, with no clamp to
	 * mMaxScale, and applies it at once. For the other views it returns false without changing
	 * anything.
	 */
	public boolean onDoubleTapBigger(MotionEvent event) {

		float x = event.getX();
		float y = event.getY();

		TextureView textureView = mTouchAdapter.getTextureView();
		if(mScaleTransMatrix == null && textureView != null){
			mScaleTransMatrix = new  Matrix(textureView.getMatrix());
		}
		if(textureView != null){
			mScaleTransMatrix.postScale(3, 3, x, y);
			onScaleMatrixUpdate(mScaleTransMatrix);

			Matrix m3match = new Matrix(textureView.getMatrix());
			m3match.set(mScaleTransMatrix);
			textureView.setTransform(m3match);
			return true;
		}
		return false;
	}

	/**
	 * Checks only the horizontal coordinate against the width, so any y is accepted. The
	 * TextureView case measures against the screen size, the others against the view size.
	 */
	public boolean touchAreaInCheck(MotionEvent event){

		float x = event.getX();


		RectF iQView = null;

		if(mTouchAdapter.getTextureView() != null){
			iQView = new RectF(0, 0, mScreenWidth ,mScreenHeight);
		}else if(mTouchAdapter.getProcessedView() != null){
			iQView = new RectF(0, 0, mTouchAdapter.getProcessedView().getWidth(),mTouchAdapter.getProcessedView().getHeight());
		}else{
			iQView = new RectF(0, 0, mTouchAdapter.getWirelessView().getWidth(),mTouchAdapter.getWirelessView().getHeight());
		}


		if ((iQView.left> x) || (x > iQView.right)) {
			return false;
		}
		return true;
	}

	/**
	 * Splits the view into quadrants at half its width and height and remembers the result in
	 * mTouchArea. Points on the vertical midline count as left. On the horizontal midline, a left
	 * point gives 3 and a right point gives 1. On 1920x1080, (1500, 200) gives 2 and (300, 900)
	 * gives 3.
	 */
	public int touchAreaSelected(MotionEvent event){
		//target point
		int touchAreaPos = 1; //1: LT 2: RT 3: LB 4: RB
		float x = event.getX();
		float y = event.getY();


		RectF iQView = null;

		if(mTouchAdapter.getTextureView() != null){
			iQView = new RectF(0, 0, mScreenWidth ,mScreenHeight);
		}else if(mTouchAdapter.getProcessedView() != null){
			iQView = new RectF(0, 0, mTouchAdapter.getProcessedView().getWidth(),mTouchAdapter.getProcessedView().getHeight());
		}else{
			iQView = new RectF(0, 0, mTouchAdapter.getWirelessView().getWidth(),mTouchAdapter.getWirelessView().getHeight());
		}

		if ( (iQView.right/2.f) >= x && y >= (iQView.bottom/2.f)){ ///LB
			touchAreaPos = 3 ;
		}else if( (iQView.right/2.f) < x && y > (iQView.bottom/2.f)){	///RB
			touchAreaPos = 4;
		}else if ( (iQView.right/2.f) > x && y < (iQView.bottom/2.f) || !((iQView.right/2.f) < x) || !(y < (iQView.bottom/2.f))){ ///LT
			touchAreaPos = 1;
		}else{ ///RT
			touchAreaPos = 2;
		}

		mTouchArea = touchAreaPos;

		return touchAreaPos;
	}

	/**
	 * Animation for double tap closeUp
	 */
	public void  onDoubleTapAnim(MotionEvent event) {    //Zooming in/out after double-tap (Both WirelessView & Texture)
		// Double-tap restore, with a path chosen per view and orientation. A landscape TextureView
		// animates through LiveviewScaleEndAnimator. A portrait TextureView animates translation
		// back to 0, then the layout back to the original rect. The wireless and processed views
		// first pan content to the centre and, after a delay, scale it to the scale origin with
		// AutoScaleRunble.
		Matrix m1match = new Matrix();
		float dx = 0, dy = 0;
		RectF tempRectF1 = null;

		TextureView textureView = mTouchAdapter.getTextureView();

		if(textureView != null){
			if(getScreenWidth() > getScreenHeight()) {
				tempRectF1 = new RectF(0, 0, mTouchAdapter.getTextureView().getWidth(), mTouchAdapter.getTextureView().getHeight());
				RectF tempRectF2 = new RectF(0, 0, mTouchAdapter.getTextureView().getWidth(), mTouchAdapter.getTextureView().getHeight());
				int touchAreaPos = touchAreaSelected(event);
				double scale = 1.03D;

				// Here tempRectF1 becomes the mapped content and tempRectF2 the viewport. For the
				// tapped quadrant, the content edges at that corner are moved onto the viewport
				// edges.
				mScaleTransMatrix.mapRect(tempRectF1);

				m1match.set(mScaleTransMatrix);

				if(touchAreaPos == 1){ //LT

					if ((tempRectF2.left > tempRectF1.left) || (tempRectF2.top > tempRectF1.top))
					{
						if (tempRectF2.left > tempRectF1.left)
							dx = tempRectF2.left-tempRectF1.left;

						if (tempRectF2.top > tempRectF1.top)
							dy = tempRectF2.top-tempRectF1.top;
					}

				}else if(touchAreaPos == 2){ //RT

					if ((tempRectF2.right < tempRectF1.right)|| (tempRectF2.top > tempRectF1.top))
					{
						if (tempRectF2.right < tempRectF1.right)
							dx = tempRectF2.right-tempRectF1.right;

						if (tempRectF2.top > tempRectF1.top)
							dy = tempRectF2.top-tempRectF1.top;
					}

				}else if(touchAreaPos == 3){ //LB
					if ((tempRectF2.left > tempRectF1.left) || (tempRectF2.bottom < tempRectF1.bottom))
					{
						if (tempRectF2.left > tempRectF1.left)
							dx = tempRectF2.left-tempRectF1.left;
						if (tempRectF2.bottom < tempRectF1.bottom)
							dy = tempRectF2.bottom-tempRectF1.bottom;
					}
				}else if(touchAreaPos == 4){ // RB
					if ((tempRectF2.right < tempRectF1.right) || (tempRectF2.bottom < tempRectF1.bottom))
					{
						if (tempRectF2.right < tempRectF1.right)
							dx = tempRectF2.right-tempRectF1.right;
						if (tempRectF2.bottom < tempRectF1.bottom)
							dy = tempRectF2.bottom-tempRectF1.bottom;
					}
				}

				m1match.postTranslate(dx, dy);
				// The 1.03 scale is applied around (0, 0), not around a pivot.
				m1match.postScale((float)scale, (float)scale);
				startTransToAnimEnd(mScaleTransMatrix, m1match);
				//animEnd

				//AnimBegin
				m1match = new Matrix();

				RectF tempRectF3 = null;
				if(textureView != null){
					tempRectF3 = new RectF(0, 0, mTouchAdapter.getTextureView().getWidth(), mTouchAdapter.getTextureView().getHeight());
				}else if(mTouchAdapter.getProcessedView() != null){
					tempRectF3 = new RectF(0, 0, mTouchAdapter.getProcessedView().getWidth(),mTouchAdapter.getProcessedView().getHeight());
				}else{
					tempRectF3 = new RectF(0, 0, mTouchAdapter.getWirelessView().getWidth(),mTouchAdapter.getWirelessView().getHeight());
				}

				m1match.postScale(1.0f, 1.0f, tempRectF3.right / 2.f, tempRectF3.bottom / 2.f);
				// This second call replaces the animator just started, since startTransToAnimEnd
				// cancels a running one. It runs from the view's current transform to identity (scale 1
				// about the centre), and the working matrix is then reset at once.
				startTransToAnimEnd(textureView.getTransform(null), m1match);
				mScaleTransMatrix.reset();
				onScaleMatrixUpdate(mScaleTransMatrix);

			}else{

				// Portrait TextureView: slides translation linearly to zero over 500 ms, then
				// resizes the layout from the current bounds to the original rect over 1000 ms.
				// playSequentially keeps the two in that order.
				float startTranslationX  = textureView.getTranslationX();
				float startTranslationY = textureView.getTranslationY();
				ValueAnimator translationAnimator = ValueAnimator.ofFloat(0f, 1f);
				translationAnimator.setDuration(500);

				translationAnimator.addUpdateListener(animation -> {
					float fraction = animation.getAnimatedFraction();

					float translationX = startTranslationX *(1f - fraction);
					float translationY = startTranslationY * (1f - fraction);

					textureView.setTranslationX(translationX);
					textureView.setTranslationY(translationY);
					textureView.requestLayout();

				});

				RectF startRect = new RectF(
						mTouchAdapter.getTextureView().getLeft(),
						mTouchAdapter.getTextureView().getTop(),
						mTouchAdapter.getTextureView().getRight(),
						mTouchAdapter.getTextureView().getBottom());
				RectF endRect = new RectF(
						originalRectForTextureView.left,
						originalRectForTextureView.top,
						originalRectForTextureView.right,
						originalRectForTextureView.bottom);

				ValueAnimator resizeAnimator = ValueAnimator.ofFloat(0f, 1f);
				resizeAnimator.setDuration(1000);

				resizeAnimator.addUpdateListener(animation -> {
					float fraction = animation.getAnimatedFraction();

					// Interpolate between start and end rectangles
					startRect.set(
							startRect.left * (1f - fraction) + endRect.left * fraction,
							startRect.top * (1f - fraction) + endRect.top * fraction,
							startRect.right * (1f - fraction) + endRect.right * fraction,
							startRect.bottom * (1f - fraction) + endRect.bottom * fraction
					);

					// Apply the interpolated values to the TextureView's LayoutParams
					ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();

					if (layoutParams instanceof ConstraintLayout.LayoutParams) {
						ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layoutParams;

						// Update width, height, and position (using constraints)
						params.width = (int) (startRect.right - startRect.left);
						params.height = (int) (startRect.bottom - startRect.top);
						params.leftMargin = (int) startRect.left;

						textureView.setLayoutParams(params);
						textureView.requestLayout();
					}

					// Reset matrix transformations after resizing
					if (fraction == 1f) {
						// On the last frame the matrix is reset and translation cleared, so later
						// gestures start from scale 1.
						mScaleTransMatrix.reset();
						onScaleMatrixUpdate(mScaleTransMatrix);
						startRect.set(endRect);
						textureView.setTranslationX(0f);
						textureView.setTranslationY(0f);
					}
				});
				AnimatorSet animatorSet = new AnimatorSet();
				animatorSet.playSequentially(translationAnimator, resizeAnimator);
				animatorSet.start();
			}
		}

		else {
			// Reads the size and origin values from the processed view if present, otherwise from
			// the wireless view.
			Float scaleOriginBitmapWidth, scaleOriginLeft, scaleOriginRight;
			int orignalWidth, scaleOriginHeight, SurfaceHeight, SurfaceWidth;
			if (mTouchAdapter.getProcessedView() != null) {
				scaleOriginBitmapWidth = mTouchAdapter.getProcessedView().getBitmapWidthOrigin();
				scaleOriginLeft = mTouchAdapter.getProcessedView().getLeftOrigin();
				scaleOriginRight = mTouchAdapter.getProcessedView().getRightOrigin();
				scaleOriginHeight = mTouchAdapter.getProcessedView().getHeight();
				orignalWidth = mTouchAdapter.getProcessedView().getWidth();
				SurfaceHeight = mTouchAdapter.getProcessedView().getSurfaceHeight();
				SurfaceWidth = mTouchAdapter.getProcessedView().getSurfaceWidth();
			} else {
				scaleOriginBitmapWidth = mTouchAdapter.getWirelessView().getBitmapWidthOrigin();
				scaleOriginLeft = mTouchAdapter.getWirelessView().getLeftOrigin();
				scaleOriginRight = mTouchAdapter.getWirelessView().getRightOrigin();
				scaleOriginHeight = mTouchAdapter.getWirelessView().getHeight();
				orignalWidth = mTouchAdapter.getWirelessView().getWidth();
				SurfaceHeight = mTouchAdapter.getWirelessView().getSurfaceHeight();
				SurfaceWidth = mTouchAdapter.getWirelessView().getSurfaceWidth();
			}

			if (SurfaceWidth > SurfaceHeight) {     //Landscape
				m1match = new Matrix();

				tempRectF1 = new RectF(scaleOriginLeft, 0, scaleOriginRight, scaleOriginHeight);
				RectF tempRectF2 = new RectF(scaleOriginLeft, 0, scaleOriginRight, scaleOriginHeight);
				mScaleTransMatrix.mapRect(tempRectF1);

				m1match.set(mScaleTransMatrix);

				// Centring shift. The content midpoint is taken as mappedLeft − left·mScale +
				// bitmapWidth·mScale/2 and moved to the origin's horizontal midpoint. Vertically,
				// mappedTop + height·mScale/scaleOrigin/2 moves to height/2.
				m1match.postTranslate((tempRectF2.right + tempRectF2.left - (tempRectF1.left + tempRectF1.left + (scaleOriginBitmapWidth * mScale) - (scaleOriginLeft * 2 * mScale))) / 2,
						(tempRectF2.bottom + tempRectF2.top - (tempRectF1.top + tempRectF1.top + mScale * scaleOriginHeight / getScaleOrigin())) / 2);
				// After the centring animation starts, AutoScaleRunble is posted 500 ms later to
				// scale toward the scale origin around the view centre. The portrait branch waits
				// 700 ms.
				startTransToAnimEnd(mScaleTransMatrix, m1match);
				//AnimBegin
				handler.postDelayed(new AutoScaleRunble(getScaleOrigin(), orignalWidth / 2.f, scaleOriginHeight / 2.f), 500);
			} else {   //Portrait
				// Portrait re-reads the same origin values; the surface size plays no part in this
				// branch.
				if (mTouchAdapter.getProcessedView() != null) {
					scaleOriginLeft = mTouchAdapter.getProcessedView().getLeftOrigin();
					scaleOriginRight = mTouchAdapter.getProcessedView().getRightOrigin();
					scaleOriginBitmapWidth = mTouchAdapter.getProcessedView().getBitmapWidthOrigin();
					orignalWidth = mTouchAdapter.getProcessedView().getWidth();
					scaleOriginHeight = mTouchAdapter.getProcessedView().getHeight();
				} else {
					scaleOriginLeft = mTouchAdapter.getWirelessView().getLeftOrigin();
					scaleOriginRight = mTouchAdapter.getWirelessView().getRightOrigin();
					scaleOriginBitmapWidth = mTouchAdapter.getWirelessView().getBitmapWidthOrigin();
					orignalWidth = mTouchAdapter.getWirelessView().getWidth();
					scaleOriginHeight = mTouchAdapter.getWirelessView().getHeight();
				}
				m1match = new Matrix();
				tempRectF1 = new RectF(scaleOriginLeft, 0, scaleOriginRight, scaleOriginHeight);
				RectF tempRectF2 = new RectF(scaleOriginLeft, 0, scaleOriginRight, scaleOriginHeight);    ///Target
				mScaleTransMatrix.mapRect(tempRectF1);  ///org

				m1match.set(mScaleTransMatrix);      ///TransMatrix

				m1match.postTranslate((tempRectF2.right + tempRectF2.left - (tempRectF1.left + tempRectF1.left + (scaleOriginBitmapWidth * mScale) - (scaleOriginLeft * 2 * mScale))) / 2,
						(tempRectF2.bottom + tempRectF2.top - (tempRectF1.top + tempRectF1.top + mScale * scaleOriginHeight / getScaleOrigin())) / 2);
				startTransToAnimEnd(mScaleTransMatrix, m1match);    //Animation

				//AnimBegin
				handler.postDelayed(new AutoScaleRunble(getScaleOrigin(), orignalWidth / 2.f, scaleOriginHeight / 2.f), 700);
			}
		}

		// Cleared as this method returns, before any posted AutoScaleRunble has run; the runnable
		// clears it again when it finishes.
		mIsAutoScaling = false;
	}

	/**
	 * Steps the zoom toward a target in 5% increments every 12 ms on the handler's thread, then
	 * snaps exactly to the target. Starting at 1.0 toward 2.0, fifteen steps reach about 2.079,
	 * and the final correction multiplies by 2 / 2.079 ≈ 0.962.
	 */
	public class AutoScaleRunble implements Runnable {
		private static final  float SMALLER = 0.95f;
		private static final  float BIGGER = 1.05f;
		private final float mTrgetScale;
		private float tempScale = 1.0f;
		private final float x;
		private final float y;

		public AutoScaleRunble(float trgetScale, float x, float y) {
			// Target clamp: 5 for the TextureView, scale origin × 5 for the other views.
			if( mTouchAdapter.getTextureView() != null ){
				if( trgetScale > mMaxScale )
					trgetScale = mMaxScale;
			}else if(mTouchAdapter.getWirelessView() != null){
				if (trgetScale > mTouchAdapter.getWirelessView().getScaleOrigin() * mMaxScale)
					trgetScale = mTouchAdapter.getWirelessView().getScaleOrigin() * mMaxScale;
			}
			else{
				if(mTouchAdapter.getProcessedView() != null){
					if (trgetScale > mTouchAdapter.getProcessedView().getScaleOrigin() * mMaxScale)
						trgetScale = mTouchAdapter.getProcessedView().getScaleOrigin() * mMaxScale;
				}
			}

			this.mTrgetScale = trgetScale;
			this.x = x;
			this.y = y;
			// Builds the working matrix if no gesture has yet, the same way onScaleBegin does.
			if (mScaleTransMatrix == null) {
				if(mTouchAdapter.getTextureView() != null){
					TextureView textureView = mTouchAdapter.getTextureView();
					mScaleTransMatrix = new  Matrix(textureView.getMatrix());
				}else if(mTouchAdapter.getWirelessView() != null){
					mScaleTransMatrix = new  Matrix();
					mScaleTransMatrix.setValues(mTouchAdapter.getWirelessView().getMatrixValueOrigin());
				}else if(mTouchAdapter.getProcessedView() != null){
					mScaleTransMatrix = new  Matrix();
					mScaleTransMatrix.setValues(mTouchAdapter.getProcessedView().getMatrixValueOrigin());
				}
				onScaleMatrixUpdate(mScaleTransMatrix);
			}
			// Direction is fixed here from the current scale: grow by 1.05 when below the target,
			// shrink by 0.95 when above it.
			if (getScale() < this.mTrgetScale){
				 tempScale = BIGGER;
			}
			if (getScale() > this.mTrgetScale){
				 tempScale = SMALLER;
			}
		}

		@Override
		public void run() {
			// Each step scales around the fixed point given to the constructor and pushes the
			// result to the view.
			mScaleTransMatrix.postScale(tempScale, tempScale, this.x, this.y);
			onScaleMatrixUpdate(mScaleTransMatrix);
			updateMatrixToTexture(mScaleTransMatrix);
			float mScale = getScale();
			RtspSurfaceView wirelessView = mTouchAdapter.getWirelessView();
			ProcessedView processedView = mTouchAdapter.getProcessedView();

			if ((null != wirelessView && wirelessView.getSurfaceHeight() > wirelessView.getSurfaceWidth()))
			{
				wirelessView.setMScale(mScale);
			}
			else if ((null != processedView && processedView.getSurfaceHeight() > processedView.getSurfaceWidth()))
			{
				processedView.setMScale(mScale);
			}
			// Enlarge
			if (mScale < this.mTrgetScale && tempScale > 1) {
				// Keeps stepping while still short of the target in the chosen direction. The
				// first step that reaches or passes it falls through to the snap below.
				handler.postDelayed(this, 12);
			}
			// Narrow
			else if (mScale > this.mTrgetScale && tempScale < 1) {
				handler.postDelayed(this, 12);
			}
			// Target reached: snap to the exact target scale
			else {
				// Reaching the scale origin restores the exact origin matrix (identity for the
				// TextureView), which also removes any pan; portrait wireless and processed views
				// get it directly. Any other target is hit exactly with one correcting scale
				// around the same point.
				if(this.mTrgetScale == mScaleOrigin){
					if(mTouchAdapter.getTextureView() != null){
						mScaleTransMatrix.reset();
					}else if(mTouchAdapter.getProcessedView() != null){
						mScaleTransMatrix.setValues(mTouchAdapter.getProcessedView().getMatrixValueOrigin());
						if ((null != processedView && processedView.getSurfaceHeight() > processedView.getSurfaceWidth())) {
							processedView.setMMatrix(mScaleTransMatrix);
						}
					}else{
						mScaleTransMatrix.setValues(mTouchAdapter.getWirelessView().getMatrixValueOrigin());
						if ((null != wirelessView && wirelessView.getSurfaceHeight() > wirelessView.getSurfaceWidth())) {
							wirelessView.setMMatrix(mScaleTransMatrix);
						}
					}
				}else{
					float k = this.mTrgetScale /mScale;
					mScaleTransMatrix.postScale(k, k, this.x, this.y);
				}
				updateMatrixToTexture(mScaleTransMatrix);
				onScaleMatrixUpdate(mScaleTransMatrix);
				mIsAutoScaling = false;
			}
		}
	}

	/**
	 * Computes originalRectForTextureView, the view bounds at scale 1, centred on the screen. It
	 * does nothing for a square screen or without a TextureView. Landscape sizes a centred
	 * horizontal span from textureWidth; portrait sizes a centred vertical span from
	 * textureHeight.
	 */
	public void saveOriginalTextureViewParams(int textureWidth, int textureHeight) {
		if((mTouchAdapter.getTextureView() != null) && (getScreenWidth() != getScreenHeight()) ) {
			int marginW = getScreenWidth() / 2;
			int marginH = getScreenHeight() / 2;

			if (getScreenWidth() > getScreenHeight()) {
				setOriginalRectForLandscape(textureWidth, marginW, getScreenHeight());
			} else {
				setOriginalRectForPortrait(textureHeight, getScreenWidth(), marginH);
			}

		}
	}

	/**
	 * Half-width comes from the texture width and screen height; any other width leaves the rect
	 * unchanged. For width 640 on a 2400x1080 screen, deltaX = 640 × 1080 / 960 = 720 and marginW
	 * is 1200, so the rect spans 480..1920 by 0..1080.
	 */
	private void setOriginalRectForLandscape(int textureWidth, int marginW, int screenHeight) {
		int deltaX = 0;

		switch (textureWidth) {
			case 640:
				deltaX = textureWidth * screenHeight / 960;
				break;
			case 1280:
				deltaX = textureWidth * screenHeight / 1440;
				break;
			case 1920:
				deltaX = textureWidth * screenHeight / 2160;
				break;
			default:
				return;
		}

		int left = marginW - deltaX;
		int right = marginW + deltaX;

		originalRectForTextureView.set(left, 0, right, getScreenHeight());
	}

	/**
	 * Half-height comes from the texture height and screen width, with integer division
	 * truncating. For height 1080 on a 1080x2400 screen, deltaY = 1080 × 1080 / 3840 = 303 and
	 * marginH is 1200, so the rect spans 0..1080 by 897..1503.
	 */
	private void setOriginalRectForPortrait(int textureHeight, int screenWidth, int marginH) {
		int deltaY = 0;

		switch (textureHeight) {
			case 480:
				deltaY = textureHeight * screenWidth / 1280;
				break;
			case 720:
				deltaY = textureHeight * screenWidth / 2560;
				break;
			case 1080:
				deltaY = textureHeight * screenWidth / 3840;
				break;
			default:
				return;
		}

		int top = marginH - deltaY;
		int bottom = marginH + deltaY;

		originalRectForTextureView.set(0, top, getScreenWidth(), bottom);
	}


	private int getScreenWidth() {
		return mScreenWidth;
	}

	private int getScreenHeight() {
		return mScreenHeight;
	}

	/**
	 * The flag is set by callers; within this class it is read only through getAutoScaling.
	 */
	public void setAutoScaling(boolean isAS) {
		this.mIsAutoScaling = isAS;
	}

	public boolean getAutoScaling() {
		return this.mIsAutoScaling;
	}

	/**
	 * Reads only the X scale (value 0). Updating mScale after every matrix change keeps getScale,
	 * isScaled and doScaleEndAnim in step with the matrix.
	 */
	private void onScaleMatrixUpdate(Matrix matrix) { //update textureScale
		matrix.getValues(mMatrixValue);
		mScale = mMatrixValue[0];
	}

	/**
	 * A 0 left by construction or resetScale is replaced by the scale origin, and that value is
	 * stored.
	 */
	public float getScale() {
		if(mScale == 0)
			mScale = this.getScaleOrigin();
		return mScale;
	}

	/**
	 * Reports a non-zero X or Y translation (value 2 is the X translation). mScaleTransMatrix must
	 * already exist.
	 */
	public boolean checkScolled() {
		float[] matrixValue = new float[9];
		mScaleTransMatrix.getValues(matrixValue);
		return ((matrixValue[2] != 0) || (matrixValue[Matrix.MTRANS_Y] != 0));
	}

	/**
	 * True while a pinch is in progress or while the cached scale lies outside the dead zone
	 * checked by isScaled.
	 */
	public boolean isInScaleStatus() {
		return this.isScaled(mScale) || mIsScaleTouch;
	}

	/**
	 * Dead zone of ±1% around the scale origin. With origin 1, 0.995 and 1.005 count as unscaled,
	 * and 0.98 and 1.02 as scaled. A scale of 0 counts as unscaled.
	 */
	private boolean isScaled(float scale) {
		return scale > 0 && scale <= this.getScaleOrigin()*0.99f || scale >= this.getScaleOrigin() *1.01f;
	}

	/**
	 * Makes getScale fall back to the scale origin on its next read; the matrix is not touched.
	 */
	public void resetScale() {
		mScale = 0;
	}

	/**
	 * Swaps the view source. The existing matrix is kept and applied to whatever view the new
	 * adapter returns.
	 */
	public void setTouchAdapter(ILiveviewTouchAdapter liveViewTouchAdapter) {
		mTouchAdapter = liveViewTouchAdapter;
	}
}
