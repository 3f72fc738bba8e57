// Stand-in for the outside HoloCircularProgressBar library, written from this project's callers
// only: a ring in the background colour, the progress arc from the top, clockwise, and a marker.
package com.pascalwelsch.holocircularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HoloCircularProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private float progress;
	private float markerProgress;
	private int progressColor = Color.GRAY;
	private int backgroundColor = Color.LTGRAY;

	/**
	 * Unlike the library, this stub reads none of the custom XML attributes, such as colours,
	 * stroke width or marker settings, so any values a layout sets through them have no effect.
	 */
	public HoloCircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	public void setMarkerProgress(float markerProgress) {
		this.markerProgress = markerProgress;
		invalidate();
	}

	public void setProgressColor(int color) {
		progressColor = color;
		invalidate();
	}

	public void setProgressBackgroundColor(int color) {
		backgroundColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = Math.min(getWidth(), getHeight()) / 12f;
		float half = stroke / 2;
		bounds.set(half, half, getWidth() - half, getHeight() - half);
		paint.setStrokeWidth(stroke);
		paint.setColor(backgroundColor);
		canvas.drawArc(bounds, 0, 360, false, paint);
		paint.setColor(progressColor);
		canvas.drawArc(bounds, -90, 360 * progress, false, paint);
		paint.setColor(Color.WHITE);
		canvas.drawArc(bounds, -90 + 360 * markerProgress - 1, 2, false, paint);
	}
}
