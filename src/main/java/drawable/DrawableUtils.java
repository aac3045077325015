package drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** Looks up a drawable by id; null for id 0 (a name getIdentifier did not find). */
public class DrawableUtils {
    public static Drawable getDrawable(Context context, int id) {
        // Id 0 is never a valid resource id, so it returns null without a lookup.
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }
}
