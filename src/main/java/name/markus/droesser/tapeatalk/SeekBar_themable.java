package name.markus.droesser.tapeatalk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

/** Set image for seekbar. */
public class SeekBar_themable extends SeekBar {

	/**
	 * Before API 21 the thumb and progress track are recolored by hand from theme attributes,
	 * while later versions are left to the platform.
	 */
	public SeekBar_themable(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Only need to change colors for SeekBar on pre-Lollipop.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			/** Retrieve theme for coloring item. **/
			TypedValue typedValue_inactive = new TypedValue();
			TypedValue typedValue_active = new TypedValue();
			Resources.Theme theme = context.getTheme();
			theme.resolveAttribute(R.attr.colorSeekbar_Active_themed, typedValue_active, true);
			theme.resolveAttribute(R.attr.colorSeekbar_Inactive_themed, typedValue_inactive, true);
			// The data field holds a color only if the attribute resolves to a color value.
			int color_inactive = typedValue_inactive.data;
			int color_active = typedValue_active.data;
			
			

			// Only the inactive color is used for both filters, and color_active is never applied.
			PorterDuffColorFilter colorFilterSrcIn = new PorterDuffColorFilter(
					color_inactive, PorterDuff.Mode.SRC_IN);
			PorterDuffColorFilter colorFilterMultiply = new PorterDuffColorFilter(
					color_inactive, PorterDuff.Mode.MULTIPLY);

			// Create a new state list drawable to generate a stateful color overlay on.
			StateListDrawable drawable = new StateListDrawable();
			// Load the drawable that we want to stateful color overlay
			Drawable currentDrawable = context
					.getResources()
					.getDrawable(
							R.drawable.apptheme_scrubber_control_pressed_holo);
			// Add it to the newly created StateListDrawable for the desired state
			drawable.addState(new int[] { android.R.attr.state_pressed },
					currentDrawable);
			// Repeat for focused state
			currentDrawable = context.getResources().getDrawable(
					R.drawable.apptheme_scrubber_control_focused_holo);
			// A StateListDrawable picks the first state that matches, so pressed goes before
			// focused and focused before enabled, with the empty default last.
			drawable.addState(new int[] { android.R.attr.state_focused },
					currentDrawable);
			// Repeat for enabled state
			currentDrawable = context.getResources().getDrawable(
					R.drawable.apptheme_scrubber_control_normal_holo);
			drawable.addState(new int[] { android.R.attr.state_enabled },
					currentDrawable);
			// Finally, the default item to apply to all other states.
			currentDrawable = context.getResources().getDrawable(
					R.drawable.apptheme_scrubber_control_disabled_holo);
			drawable.addState(new int[] {}, currentDrawable);

			drawable.setColorFilter(colorFilterSrcIn);

			/** Set seekbar inactive part. */
			getProgressDrawable().getBounds();
			setProgressDrawable(context.getResources().getDrawable(
					R.drawable.apptheme_scrubber_progress_horizontal_holo_light));
			// The filter is set after setProgressDrawable, because a filter set on the old
			// drawable would be lost when it is replaced.
			getProgressDrawable().setColorFilter(colorFilterMultiply);

			/** Set seekbar thumb. */
			setThumb(drawable);
		}
	}
}
