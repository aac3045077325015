package name.markus.droesser.tapeatalk.ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

/** Button backgrounds: pressed shows the animation colour, selected the active one, else inactive. */
public class GradientFactory {
    /**
     * StateListDrawable takes the first matching state: pressed wins over selected, and the empty
     * set matches anything, so it must stay last.
     */
    public static StateListDrawable createBackground(int active, int inactive, int animation) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(animation));
        states.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(active));
        states.addState(new int[]{}, new ColorDrawable(inactive));
        return states;
    }
}
