package test.mysqltest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The first page's radar chart: one axis per title, the values drawn as a filled polygon.
 * A tap near an axis calls the listener's ClickOne..ClickSix for that axis.
 */
public class RadarView extends View {

	public interface UserMainTouchListener {
		void ClickOne();
		void ClickTwo();
		void ClickThree();
		void ClickFour();
		void ClickFive();
		void ClickSix();
	}

	private UserMainTouchListener clickListener;
	private String[] titles = new String[0];
	private ArrayList<Float> data = new ArrayList<Float>();
	private float maxValue = 100f;
	private int lableCount = 6;
	private boolean drawLabels = true;
	private boolean showValueText = false;
	private int innerAlpha = 255;
	private float circleRadius = 3f;
	private float textSize = 24f;
	private final Paint mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RadarView(Context context) {
		super(context);
		mainPaint.setStyle(Paint.Style.STROKE);
		mainPaint.setColor(Color.GRAY);
		valuePaint.setColor(Color.BLUE);
		textPaint.setColor(Color.BLACK);
	}

	public void setClickListener(UserMainTouchListener listener) { clickListener = listener; }
	public void setTitles(String[] titles) { this.titles = titles; }
	public void setData(ArrayList<Float> data) { this.data = data; }
	public void setMaxValue(float maxValue) { this.maxValue = maxValue; }
	public void setValuePaintColor(int color) { valuePaint.setColor(color); }
	public void setStrokeWidth(float width) { mainPaint.setStrokeWidth(width); }
	public void setMainPaintColor(int color) { mainPaint.setColor(color); }
	public void setCircleRadius(float radius) { circleRadius = radius; }
	public void setTextPaintTextSize(float size) { textSize = size; }
	public void setTextPaintColor(int color) { textPaint.setColor(color); }
	public void setInnerAlpha(int alpha) { innerAlpha = alpha; }
	public void setLableCount(int count) { lableCount = count; }
	public void setDrawLabels(boolean draw) { drawLabels = draw; }
	public void setShowValueText(boolean show) { showValueText = show; }

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 2f * 0.7f;
	}

	// Axis i points up for i = 0 and goes round clockwise.
	private double angle(int i) {
		return -Math.PI / 2 + 2 * Math.PI * i / titles.length;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = titles.length;
		if (count == 0) {
			return;
		}
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
		// The size set, in pixels, but at most a 14th of the view's smaller side, so that the
		// titles fit round the chart on a small view too (on a 360 x 200 px view 36 px titles ran
		// off both sides and over each other).
		textPaint.setTextSize(Math.min(textSize, Math.min(getWidth(), getHeight()) / 14f));
		for (int ring = 1; ring <= lableCount; ring++) {
			Path path = new Path();
			float rr = r * ring / lableCount;
			for (int i = 0; i < count; i++) {
				float x = cx + (float) (rr * Math.cos(angle(i))), y = cy + (float) (rr * Math.sin(angle(i)));
				if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
			}
			path.close();
			canvas.drawPath(path, mainPaint);
		}
		Path values = new Path();
		for (int i = 0; i < count; i++) {
			double a = angle(i);
			canvas.drawLine(cx, cy, cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), mainPaint);
			float label = r + textPaint.getTextSize();
			String text = titles[i];
			if (showValueText && i < data.size()) {
				text = text + " " + data.get(i);
			}
			// A title right of the centre starts at its point, one left of it ends there and one
			// above or below is centred on it, so that no title covers the chart; none leaves the
			// view.
			float side = Math.signum(Math.round(Math.cos(a) * 100)), w = textPaint.measureText(text);
			float left = Math.max(0, Math.min(getWidth() - w, cx + (float) (label * Math.cos(a)) - w * (1 - side) / 2));
			canvas.drawText(text, left, cy + (float) (label * Math.sin(a)), textPaint);
			if (drawLabels) {
				canvas.drawText(String.valueOf(maxValue * (i + 1) / count), cx, cy - r * (i + 1) / count, textPaint);
			}
			float v = i < data.size() ? r * Math.min(data.get(i), maxValue) / maxValue : 0;
			float x = cx + (float) (v * Math.cos(a)), y = cy + (float) (v * Math.sin(a));
			canvas.drawCircle(x, y, circleRadius, valuePaint);
			if (i == 0) values.moveTo(x, y); else values.lineTo(x, y);
		}
		values.close();
		valuePaint.setAlpha(innerAlpha);
		canvas.drawPath(values, valuePaint);
		valuePaint.setAlpha(255);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null && titles.length > 0) {
			double a = Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f) + Math.PI / 2;
			int axis = (int) Math.round(a / (2 * Math.PI / titles.length));
			switch ((axis % titles.length + titles.length) % titles.length) {
				case 0: clickListener.ClickOne(); break;
				case 1: clickListener.ClickTwo(); break;
				case 2: clickListener.ClickThree(); break;
				case 3: clickListener.ClickFour(); break;
				case 4: clickListener.ClickFive(); break;
				case 5: clickListener.ClickSix(); break;
			}
		}
		return true;
	}
}
