/*
 * Image button whose background is built from three theme colors. The constructor resolves the
 * active, inactive and animation color attributes, following references. It passes their raw data
 * values to GradientFactory.createBackground in that order.
 */
package name.markus.droesser.tapeatalk.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

import name.markus.droesser.tapeatalk.R;

public class ImageButton_themable extends ImageButton {
    public ImageButton_themable(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue valueActive = new TypedValue();
        TypedValue valueInactive = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.colorButton_Active_themed, valueActive, true);
        theme.resolveAttribute(R.attr.colorButton_Inactive_themed, valueInactive, true);
        // data holds a packed ARGB color only when the attribute resolves to a plain color value.
        int colorInactive = valueInactive.data;
        int colorActive = valueActive.data;
        TypedValue valueAnimation = new TypedValue();
        theme.resolveAttribute(R.attr.colorButton_Animation_themed, valueAnimation, true);
        int animationColor = valueAnimation.data;
        setBackground( GradientFactory.createBackground(colorActive,colorInactive,animationColor));
    }
}
