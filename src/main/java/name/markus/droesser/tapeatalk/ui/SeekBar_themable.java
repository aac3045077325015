/*
 * A SeekBar subclass that adds nothing beyond the constructor used for layout inflation.
 */
package name.markus.droesser.tapeatalk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SeekBar_themable extends SeekBar {

  public SeekBar_themable(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
