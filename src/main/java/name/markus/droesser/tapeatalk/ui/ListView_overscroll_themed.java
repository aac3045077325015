/*
 * ListView that, when built from XML, looks up the theme's colorPrimaryDark attribute into a local
 * value; all list behaviour comes from ListView itself.
 */
package name.markus.droesser.tapeatalk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ListView;

import name.markus.droesser.tapeatalk.R;

public class ListView_overscroll_themed extends ListView {
    public ListView_overscroll_themed(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimaryDark, value, true);
    }
}
