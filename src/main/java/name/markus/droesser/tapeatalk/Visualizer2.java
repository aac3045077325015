/*
 * Draws a scrolling bar graph of recent amplitudes. setAmplitude writes each value into a ring
 * buffer with one slot per pixel column of the view's width. onDraw paints the buffer oldest first
 * as vertical bars centred on the middle line, scaled against the largest amplitude seen so far.
 * onLayout allocates the buffer and reset clears it. Nothing here calls invalidate, so the caller
 * must trigger redraws. The background follows the theme's isDarkTheme attribute.
 */
package name.markus.droesser.tapeatalk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/** Simple visualizer that shows the recent amplitudes as bars. */
public class Visualizer2 extends View {

	Paint myPaint, myPaintRed, myProgressThumbPaint;
	double[] amps;
	boolean ampCalled;
	/**
	 * MAX_AMP only grows, and reset() leaves it unchanged, so bar heights stay relative to the
	 * loudest value since the view was created.
	 */
	double MAX_AMP = 0;
	/**
	 * index is the next slot to write. Because writes wrap at segmentation, it is also the oldest
	 * slot, which is why onDraw starts there.
	 */
	int index;
	int currpos;
	int c_width,c_height;
	int segmentation;

	public Visualizer2(Context context) {
		super(context);
		init(null);
	}

	public Visualizer2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public Visualizer2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		Context c = getContext();
		
		TypedValue typedValue = new TypedValue();
		Resources.Theme theme = c.getTheme();
		theme.resolveAttribute(R.attr.isDarkTheme, typedValue, true);
		
		c.getSharedPreferences("_prefs", Context.MODE_MULTI_PROCESS);
		
		if(typedValue.data == 1){
			this.setBackgroundResource(R.drawable.background_visualizer_dark);
		}
		else
			this.setBackgroundResource(R.drawable.background_visualizer);
		
		index = 0;
		ampCalled = false;

		myPaint = new Paint();
		myPaint.setColor(getResources().getColor(R.color.lightgray));
		myPaint.setStrokeWidth(1);
		myPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		myPaintRed = new Paint();
		myPaintRed.setColor(getResources().getColor(R.color.darkred));
		myPaintRed.setStrokeWidth(1);
		myPaintRed.setStyle(Paint.Style.FILL_AND_STROKE);
		
		myProgressThumbPaint = new Paint();
		myProgressThumbPaint.setColor(getResources().getColor(R.color.black));
		myProgressThumbPaint.setStrokeWidth(2);
		myProgressThumbPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		c_width = getWidth();
		c_height = getHeight();
		// Each layout pass allocates a fresh zeroed buffer, so any layout change clears the
		// history.
		amps = new double[c_width];
		segmentation = c_width;
	}

	public void setAmplitude(double amp) {
		ampCalled = true;
		if (amp > MAX_AMP)
			MAX_AMP = amp;
		// Before the first layout amps is null, so the value only updates MAX_AMP and the index.
		if (amps != null)
			amps[index % amps.length] = amp;
		index++;
		// Wrap around
		if(index >= segmentation)
			index = 0;
	}

	public void reset() {
		index = 0;
		amps = new double[c_width];
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (this.getVisibility() == VISIBLE) {
			for (int i = 0; i < segmentation; i++) {
				// Bar height is amp*c_height/MAX_AMP, split evenly around the middle. With
				// c_height 100, MAX_AMP 2000 and amp 500, the height is 25, halved to 12, so the
				// bar runs from y 38 to 62. The loudest value spans nearly the full height.
				canvas.drawRect(i, (c_height/2) -  (int)(((amps[(i+index)%segmentation]*c_height*1.)/MAX_AMP))/2, i + 1, (c_height/2) + (int)(((amps[(i+index)%segmentation]*c_height*1.)/MAX_AMP))/2,
						(myPaint));
			}
		}
	}
}
