/*
 * Draws a scrolling amplitude trace. setAmplitude writes values into a ring buffer with one slot
 * per pixel column. onDraw paints one gray bar per column, centred vertically and scaled against
 * the largest amplitude seen so far. onLayout allocates the buffer and sets sampleCount, so until
 * it runs samples is null and setAmplitude stores nothing. The background drawable follows the
 * theme's isDarkTheme attribute.
 */
package name.markus.droesser.tapeatalk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import name.markus.droesser.tapeatalk.R;

public class Visualizer2 extends View {

  double[] samples;
  int writeIndex;
  int sampleCount;
  int width;
  int height;
  boolean recording;

  public Visualizer2(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  /**
   * maxAmplitude only ever grows, and reset() leaves it as is. While it is 0, each sample divided
   * by it gives 0/0 = NaN, which the int cast in onDraw turns into 0, so no bar is drawn.
   */
  double maxAmplitude = 0;

  Paint grayPaint;
  Paint redPaint;
  Paint blackPaint;

  private void init(AttributeSet attrs) {
    Context context = getContext();
    TypedValue isDarkTheme = new TypedValue();
    context.getTheme().resolveAttribute(R.attr.isDarkTheme, isDarkTheme, true);
    context.getSharedPreferences("_prefs", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    // The dark background is used when the resolved isDarkTheme attribute has the value 1.
    if (isDarkTheme.data == 1)
      setBackgroundResource(R.drawable.background_visualizer_dark);
    else setBackgroundResource(R.drawable.background_visualizer);

    writeIndex = 0;
    recording = false;
    grayPaint = new Paint();
    grayPaint.setColor(getResources().getColor(R.color.lightgray));
    grayPaint.setStrokeWidth(1);
    grayPaint.setStyle(Paint.Style.FILL_AND_STROKE);

    redPaint = new Paint();
    redPaint.setColor(getResources().getColor(R.color.darkred));
    redPaint.setStrokeWidth(1);
    redPaint.setStyle(Paint.Style.FILL_AND_STROKE);

    blackPaint = new Paint();
    blackPaint.setColor(getResources().getColor(R.color.black));
    blackPaint.setStrokeWidth(2);
    blackPaint.setStyle(Paint.Style.FILL_AND_STROKE);
  }

  /**
   * Clears the trace by allocating a new buffer of the current width. sampleCount and maxAmplitude
   * stay as they are.
   */
  public void reset() {
    writeIndex = 0;
    samples = new double[width];
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (getVisibility() != VISIBLE) return;
    // Draw the ring buffer oldest-first, one vertical bar per pixel column
    for (int i = 0; i<sampleCount; i++) {
      // Starting at writeIndex makes column 0 the oldest sample. Example: with height 100,
      // maxAmplitude 8 and a sample of 4, (int)(100*4/8)/2 = 25, so the bar spans y 25 to 75.
      canvas.drawRect(i, (height/2) - (int)(height*samples[(i+writeIndex)%sampleCount]/maxAmplitude)/2, i+1, (height/2) + (int)(height*samples[(i+writeIndex)%sampleCount]/maxAmplitude)/2, grayPaint);
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    width = getWidth();
    height = getHeight();
    samples = new double[width];
    sampleCount = width;
  }

  // Stores one amplitude sample in the ring buffer and tracks the maximum seen.
  public void setAmplitude(double amplitude) {
    recording = true;
    if (amplitude > maxAmplitude) maxAmplitude = amplitude;
    if (samples != null) samples[writeIndex % samples.length] = amplitude;
    writeIndex++;
    // Wrapping at sampleCount keeps writeIndex on the oldest slot, which onDraw uses as its first
    // column.
    if (writeIndex >= sampleCount) {
      writeIndex = 0;
    }
  }
}
