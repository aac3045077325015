/*
 * Shows a list of Recording items, one row per item, and marks one row, chosen by position, as the
 * current one with an icon that reflects playback state. When getView draws the selected position,
 * it stores that row's ImageView in currentpic. pauseAnimation, resumeAnimation, recordAnimation
 * and stopAnimation then swap that icon directly and set the paused and recording flags, which
 * getView reads the next time it redraws the row. setSelection resets the previous row's icon to
 * idle and calls notifyDataSetChanged so the rows are drawn again and currentpic is captured anew.
 */
package name.markus.droesser.tapeatalk;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class DoubleRowSelectableArrayAdapter extends ArrayAdapter<Recording> {

    /**
     * Integer.MIN_VALUE means no row is selected; no position can equal it, so getView draws every
     * row idle.
     */
    private int selection = Integer.MIN_VALUE;

    private int resource;
    Drawable bluedot;
    Drawable mic_idle;

    /**
     * Set only by getView for the row at position == selection; the animation methods change this
     * view without a redraw.
     */
    ImageView currentpic;
    /**
     * Each of these drawables is a single instance, reused for whichever row is currently
     * selected.
     */
    AnimationDrawable equalizer_animation;
    Drawable pause;
    Drawable record;
    ListView listview;
    /**
     * Read by getView to pick the selected icon; the four animation methods never leave both flags
     * true.
     */
    boolean paused = false;
    boolean recording = false;

    @SuppressWarnings("deprecation")
    public DoubleRowSelectableArrayAdapter(Context context,
                                           int resourceId, List<Recording> objects, ListView _listview) {

        super(context, resourceId, objects);
        this.listview = _listview;
        this.resource = resourceId;
        // mic_idle stays untinted, while the three state drawables below get the theme's
        // colorEqualizerAnimation through SRC_IN, so their opaque pixels take that colour.
        mic_idle = ContextCompat.getDrawable(context, R.drawable.musicicon_8bit);
        this.equalizer_animation =(AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.equalizer_animation);
        TypedValue runningcolor =new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorEqualizerAnimation, runningcolor, true);

        equalizer_animation.setColorFilter(runningcolor.data, PorterDuff.Mode.SRC_IN);
        pause = ContextCompat.getDrawable(context, R.drawable.paused_animation_24x26);

        pause.setColorFilter(runningcolor.data, PorterDuff.Mode.SRC_IN);

        record = ContextCompat.getDrawable(context, R.drawable.record_item_24x26);
        record.setColorFilter(runningcolor.data, PorterDuff.Mode.SRC_IN);

    }

    void setSelection(int selection) {
        Log.d("setSelection", "setSelection " + selection);
        // With no earlier selection, currentpic is dropped so the idle reset below never touches a
        // row that is no longer selected.
        if (this.selection == Integer.MIN_VALUE) {
            currentpic = null;
        }
        if (currentpic != null)  {

              // A running animation is stopped before its drawable is replaced; the redraw below
              // then captures the new selected row.
              if ((currentpic.getDrawable() instanceof AnimationDrawable) && ((AnimationDrawable)currentpic.getDrawable()).isRunning()) {
                  Log.d("animation", "setSelection animation stopped");
                  ((AnimationDrawable) currentpic.getDrawable()).stop();
                  }
              currentpic.setImageDrawable(mic_idle);
        }
        this.selection = selection;
        notifyDataSetChanged();
    }

    public void pauseAnimation()
    {

        recording = false;
        paused = true;
        // Unlike resumeAnimation and stopAnimation, this also requires an active selection.
        if (currentpic != null && selection != Integer.MIN_VALUE) {
            if ((currentpic.getDrawable() instanceof AnimationDrawable) && ((AnimationDrawable)currentpic.getDrawable()).isRunning()) {
                ((AnimationDrawable) currentpic.getDrawable()).stop();
            }

            currentpic.setImageDrawable(pause);
        }
    }


    public void resumeAnimation()
    {
        Log.d("resumeAnimation", "resumeAnimation");
        recording = false;
        paused = false;
        if (currentpic != null) {
            currentpic.setImageDrawable(equalizer_animation);
            // Tells the view its window has focus before start() runs on the equalizer animation.
            currentpic.onWindowFocusChanged(true);

            ((AnimationDrawable) currentpic.getDrawable()).start();
        }
    }


    public void recordAnimation()
    {
        recording = true;
        paused = false;

        if (selection != Integer.MIN_VALUE && currentpic != null) {
            currentpic.setImageDrawable(record);
        }
    }

    public void stopAnimation()
    {
        recording = false;
        paused = false;
        if (currentpic != null) {
            currentpic.setImageDrawable(mic_idle);
        }
    }

    int getSelection() {
        return selection;
    }


    /**
     * Linear scan that returns the first index whose name matches, or -1.
     */
    int getIndex(String name) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes every match. For example, with names [a,b,b,c], removing b drops index 1, steps
     * back, then drops the b that has moved into index 1, leaving [a,c].
     */
    void removeRecording(String name) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getName().equals(name)) {
                remove(getItem(i));
                // the next item has moved into place i
                i--;
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;



        // A new row is inflated only when no recycled view is passed in; a null parent means the
        // layout root's own layout params are not applied.
        if (row == null) {

            LayoutInflater inflater = LayoutInflater.from(getContext());
            row = inflater.inflate(resource, null);
        }

        // paused wins over recording, and the equalizer animation is the default, so a fresh
        // selection starts out as playing.
        if (position == selection) {
            row.setSelected(true);
            row.setPressed(true);


            currentpic = ((ImageView)row.findViewById(R.id.musicicon));

            if ((currentpic.getDrawable() instanceof AnimationDrawable) && ((AnimationDrawable)currentpic.getDrawable()).isRunning()) {
                Log.d("animation", "getView animation stopped!!!!");
                ((AnimationDrawable)currentpic.getDrawable()).stop();
            }

            if (paused) {
                Log.d("getView", "getView paused");
                currentpic.setImageDrawable(pause);
            } else if (recording) {
                currentpic.setImageDrawable(record);
            }

            else {
                Log.d("getView", "getView playing");
                currentpic.setImageDrawable(equalizer_animation);
                currentpic.onWindowFocusChanged(true);

                ((AnimationDrawable)currentpic.getDrawable()).start();
            }
        }
        else {
            // A recycled view may still carry the running animation of an earlier selected row, so
            // it is stopped and reset to idle.
            row.setSelected(false);
            row.setPressed(false);
            if ((((ImageView)row.findViewById(R.id.musicicon)).getDrawable() instanceof AnimationDrawable) && ((AnimationDrawable)((ImageView)row.findViewById(R.id.musicicon)).getDrawable()).isRunning()) {
                ((AnimationDrawable)((ImageView)row.findViewById(R.id.musicicon)).getDrawable()).stop();
            }

            ((ImageView)row.findViewById(R.id.musicicon)).setImageDrawable(mic_idle);
        }

        Recording curr = getItem(position);

        ((TextView) row.findViewById(R.id.label)).setText((CharSequence) (curr.getName()));
        // Rows without a full dataset have their four detail fields cleared, so a recycled view
        // does not keep another item's values.
        if (curr.isFullDataset()) {
            ((TextView) row.findViewById(R.id.length)).setText((CharSequence) (curr.getLength()));
            ((TextView) row.findViewById(R.id.date)).setText((CharSequence) (curr.getDate()));
            ((TextView) row.findViewById(R.id.quality)).setText((CharSequence) (curr.getQuality()));
            ((TextView) row.findViewById(R.id.size)).setText((CharSequence) (curr.getSize()));
        }
        else {
            ((TextView) row.findViewById(R.id.length)).setText("");
            ((TextView) row.findViewById(R.id.date)).setText("");
            ((TextView) row.findViewById(R.id.quality)).setText("");
            ((TextView) row.findViewById(R.id.size)).setText("");
        }

        return row;
    }


    /**
     * Only delegates to ArrayAdapter and adds no behaviour.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
