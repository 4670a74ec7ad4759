package com.ralterix.mironex.imageslider;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView for the full-screen photo pager: the picture is fitted to the view, can be zoomed
 * with two fingers (1x to 4x) and, while zoomed, dragged with one finger. At 1x it leaves the
 * touches to its parent, so the pager still swipes between photos.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	/** Zoom relative to the fitted picture. */
	private float scale = 1f;
	private float lastX, lastY;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// Clamps the product to 1x..4x, then recomputes factor so the matrix moves by
				// exactly the clamped step. At 3.5x, a gesture factor of 2 becomes 4 / 3.5 ≈ 1.14.
				float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
				factor = newScale / scale;
				scale = newScale;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				// Back at 1x the picture is refitted rather than left scaled about the focus
				// point, so it is centred again.
				if (scale == 1f) {
					fitImage();
				} else {
					keepInside();
				}
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/** Centres the whole picture in the view at 1x. */
	private void fitImage() {
		Drawable d = getDrawable();
		int vw = getWidth(), vh = getHeight();
		// Also called by ImageView's constructor (android:src), before this class's fields exist.
		if (matrix == null) {
			return;
		}
		if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		// The smaller ratio fits the whole picture. A 2000x1000 picture in a 1000x1000 view gets
		// 0.5, shows at 1000x500 and is offset 250 down.
		float fit = Math.min(vw / dw, vh / dh);
		matrix.reset();
		matrix.postScale(fit, fit);
		matrix.postTranslate((vw - dw * fit) / 2f, (vh - dh * fit) / 2f);
		scale = 1f;
		setImageMatrix(matrix);
	}

	/** Moves the picture back so it never leaves an uncovered gap it could fill. */
	private void keepInside() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		float[] v = new float[9];
		matrix.getValues(v);
		// Only scale and translation are ever applied, so MSCALE alone gives the on-screen size.
		float w = d.getIntrinsicWidth() * v[Matrix.MSCALE_X];
		float h = d.getIntrinsicHeight() * v[Matrix.MSCALE_Y];
		matrix.postTranslate(correction(v[Matrix.MTRANS_X], w, getWidth()),
				correction(v[Matrix.MTRANS_Y], h, getHeight()));
	}

	/**
	 * Returns the shift for one axis: centred if the picture fits, otherwise with no gap at either
	 * edge.
	 */
	private static float correction(float trans, float size, float viewSize) {
		if (size <= viewSize) {
			// Example: 600 wide in a 1000 view at trans 100 gives (1000 - 600) / 2 - 100 = 100.
			return (viewSize - size) / 2f - trans;
		}
		if (trans > 0) {
			return -trans;
		}
		if (trans + size < viewSize) {
			return viewSize - trans - size;
		}
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastX = event.getX(0);
			lastY = event.getY(0);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The drag follows the first finger that stays down.
			int index = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(index);
			lastY = event.getY(index);
			break;
		case MotionEvent.ACTION_MOVE:
			// Pans only while zoomed and not mid-pinch, so a pinch does not also drag.
			if (scale > 1f && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				keepInside();
				setImageMatrix(matrix);
			}
			// Updated on every move, even at 1x, so a drag after zooming starts from the current
			// point.
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		// While zoomed the pager must not take the drag away.
		getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
		// Claims the whole gesture, so the scale detector sees every event.
		return true;
	}
}
