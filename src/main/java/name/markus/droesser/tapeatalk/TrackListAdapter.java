/*
 * Adapts a list of CloudAccount items to list rows that show a name and, when present, length,
 * date, quality and size. One row at a time can be the playing row; its icon shows paused, record
 * or a running equalizer animation depending on two flags. A set of checked names sets each item's
 * status, and in the cloudsync row layout that status picks a sync icon. The state methods change
 * the flags and then either update the remembered playing image view directly or call
 * notifyDataSetChanged so that getView rebinds the rows.
 */
package name.markus.droesser.tapeatalk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.prefs.CloudAccount;

public class TrackListAdapter extends android.widget.ArrayAdapter<CloudAccount> {

    /**
     * Integer.MIN_VALUE means no row is playing. List positions start at 0, so it never matches a
     * real row.
     */
    private int playingPosition = Integer.MIN_VALUE;
    private int layoutResId;
    private Drawable musicIcon;
    private AnimationDrawable equalizerAnimation;
    private Drawable pausedIcon;
    private Drawable recordIcon;
    /**
     * While this is null, newly added items get status -1. checkName creates the set on first use.
     */
    HashSet<String> checkedNames;
    private Drawable cloudSyncDoneIcon;
    private Drawable cloudSyncPendingIcon;
    private Drawable cloudSyncNoneIcon;
    /**
     * This is the image view that getView last bound to the playing row. showPaused, showRecording
     * and showEqualizer change its icon without a rebind.
     */
    ImageView playingView;
    boolean showingPaused = false;
    boolean showingRecord = false;
    boolean animationEnabled = true;
    ListView listView;

    public TrackListAdapter(Context context, int resource, List<CloudAccount> objects, ListView listView) {
        super(context, resource, objects);
        this.listView = listView;
        layoutResId = resource;

        musicIcon = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.musicicon_8bit);

        equalizerAnimation = (AnimationDrawable) androidx.core.content.ContextCompat.getDrawable(context, R.drawable.equalizer_animation);
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // The resolved theme color in typedValue.data tints the equalizer, paused and record
        // icons. SRC_IN keeps each drawable's shape and replaces its color.
        theme.resolveAttribute(R.attr.colorEqualizerAnimation, typedValue, true);

        equalizerAnimation.setColorFilter(typedValue.data, PorterDuff.Mode.SRC_IN);

        pausedIcon = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.paused_animation_24x26);
        pausedIcon.setColorFilter(typedValue.data, PorterDuff.Mode.SRC_IN);

        recordIcon = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.record_item_24x26);
        recordIcon.setColorFilter(typedValue.data, PorterDuff.Mode.SRC_IN);

        cloudSyncDoneIcon = androidx.core.content.ContextCompat.getDrawable(context, 2131230901);
        cloudSyncPendingIcon = androidx.core.content.ContextCompat.getDrawable(context, 2131230900);
        cloudSyncNoneIcon = androidx.core.content.ContextCompat.getDrawable(context, 2131230902);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(layoutResId, null);
        }

        if (position == playingPosition) {
            convertView.setSelected(true);
            convertView.setPressed(true);

            ImageView imageView = convertView.findViewById(R.id.musicicon);
            playingView = imageView;

            AnimationDrawable frameAnimation = null;
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AnimationDrawable) frameAnimation = (AnimationDrawable) drawable;
            // A recycled view may still be running an animation from an earlier binding, so the
            // animation is stopped before the drawable is replaced.
            if (frameAnimation != null && frameAnimation.isRunning()) frameAnimation.stop();

            // Paused takes precedence over record, and the equalizer shows only when neither flag
            // is set.
            if (showingPaused) {
                imageView.setImageDrawable(pausedIcon);
            }
            else if (showingRecord) {
                imageView.setImageDrawable(recordIcon);
            }
            else {
                imageView.setImageDrawable(equalizerAnimation);
                imageView.onWindowFocusChanged(true);
                ((AnimationDrawable) imageView.getDrawable()).start();
            }
        }
        else {
            // A recycled view may have been the playing row, so its selection, pressed state and
            // icon are reset here.
            convertView.setSelected(false);
            convertView.setPressed(false);
            AnimationDrawable frameAnimation = null;
            ImageView imageView = convertView.findViewById(R.id.musicicon);
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AnimationDrawable) frameAnimation = (AnimationDrawable) drawable;
            if (frameAnimation != null && frameAnimation.isRunning()) frameAnimation.stop();
            ((ImageView) convertView.findViewById(R.id.musicicon)).setImageDrawable(musicIcon);
        }

        final CloudAccount track = getItem(position);

        ((TextView) convertView.findViewById(R.id.label)).setText(track.getName());
        // Rows without details get their four text fields cleared, so a recycled view shows no
        // stale text.
        if (track.hasDetails()){
            ((TextView) convertView.findViewById(R.id.length)).setText(track.getLength());
            ((TextView) convertView.findViewById(R.id.date)).setText(track.getDate());
            ((TextView) convertView.findViewById(R.id.quality)).setText(track.getQuality());
            ((TextView) convertView.findViewById(R.id.size)).setText(track.getSize());

            if (layoutResId == R.layout.rowoflistview_more_cloudsync) {
                // Status -1 shows the no-sync icon, 1 shows the done icon, and any other value,
                // such as 0, shows the pending icon.
                if (track.getStatus() == -1) {
                    ((ImageView) convertView.findViewById(R.id.cloudsync_status)).setImageDrawable(cloudSyncNoneIcon);
                }
                else {
                    ((ImageView) convertView.findViewById(R.id.cloudsync_status)).setImageDrawable(track.getStatus() == 1 ? cloudSyncDoneIcon : cloudSyncPendingIcon);
                }
            }
        }
        else {
            ((TextView) convertView.findViewById(R.id.length)).setText("");
            ((TextView) convertView.findViewById(R.id.date)).setText("");
            ((TextView) convertView.findViewById(R.id.quality)).setText("");
            ((TextView) convertView.findViewById(R.id.size)).setText("");
        }

        return convertView;
    }

    public void addItem(CloudAccount track) {
        // Status is set before the item is added. With no checked set it is -1; with a set that
        // contains the name it is 1; otherwise it is 0.
        track.setStatus(checkedNames != null ? checkedNames.contains(track.getName()) ? 1 : 0 : -1);
        super.add(track);
    }

    public void checkName(String name) {
        if (checkedNames == null) checkedNames = new HashSet<>();
        checkedNames.add(name);
        // Only the first item with this name is updated, because findPosition stops at the first
        // match.
        int position = findPosition(name);
        if (position != -1) getItem(position).setStatus(1);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    int findPosition(String name) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public int getLayoutResId() {
        return layoutResId;
    }

    public void showPaused() {
        showingRecord = false;
        showingPaused = true;
        // The flags are set before the early return, so a later getView of the playing row shows
        // the paused icon even when no view is bound yet.
        if (playingView == null || playingPosition == Integer.MIN_VALUE) return;

        AnimationDrawable frameAnimation = null;
        Drawable drawable = playingView.getDrawable();
        if (drawable instanceof AnimationDrawable) frameAnimation = (AnimationDrawable) drawable;
        if (frameAnimation != null && frameAnimation.isRunning()) frameAnimation.stop();
        playingView.setImageDrawable(pausedIcon);
    }

    public void showRecording() {
        showingRecord = true;
        showingPaused = false;
        if (playingPosition == Integer.MIN_VALUE || playingView == null) return;
        playingView.setImageDrawable(recordIcon);
    }

    void refreshItem(String title) {
        Parcelable listState = listView.onSaveInstanceState();
        // For items a, b, b, c and title b: at i 1 the first b is removed, i drops to 0 and then
        // becomes 1 again, so the second b is removed the same way and c is checked next, leaving
        // a, c. Saving the list state before and restoring it after keeps the scroll position.
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getName().equals(title)) {
                remove(getItem(i));
                // the next item has moved into place i
                i--;
            }
        }
        notifyDataSetChanged();
        listView.onRestoreInstanceState(listState);
    }

    public void showEqualizer() {
        // Both flags are cleared so that later rebinding of the playing row also shows the
        // equalizer.
        showingRecord = false;
        showingPaused = false;
        if (playingView != null) {
            playingView.setImageDrawable(equalizerAnimation);
            playingView.onWindowFocusChanged(true);
            ((AnimationDrawable) playingView.getDrawable()).start();
        }
    }

    public void uncheckName(String name) {
        // If no name was ever checked, checkedNames is null and remove throws. The catch then
        // drops the exception, leaving statuses and the list unchanged.
        try{
            checkedNames.remove(name);
            int position = findPosition(name);
            if (position != -1) getItem(position).setStatus(0);
            notifyDataSetChanged();
        }
        catch (Exception e) {}
    }

    void setPlayingPosition(int playingPosition) {
        // When nothing was playing, the remembered view may belong to a recycled row, so it is
        // forgotten rather than reset to the music icon.
        if (this.playingPosition == Integer.MIN_VALUE) this.playingView = null;

        if (this.playingView != null) {
            AnimationDrawable frameAnimation = null;
            Drawable drawable = this.playingView.getDrawable();
            if (drawable instanceof AnimationDrawable) frameAnimation = (AnimationDrawable) drawable;
            if (frameAnimation != null && frameAnimation.isRunning()) frameAnimation.stop();
            playingView.setImageDrawable(musicIcon);
        }

        this.playingPosition = playingPosition;
        notifyDataSetChanged();
    }

    public void resetSelection(boolean selectall, ArrayList<String> selection) {
        // With selectall, every current item gets status 1 and the set holds all their names.
        // Otherwise the set is a copy of selection, and each item gets 1 if its name is in it and
        // 0 if not.
        if (selectall) {
            HashSet<String> all = new HashSet<>();
            for (int i = 0; i < getCount(); i++) {
                all.add(getItem(i).getName());
                getItem(i).setStatus(1);
            }
            checkedNames = all;
        }
        else {
            checkedNames = new HashSet<>(selection);
            for (int i = 0; i < getCount(); i++) {
                getItem(i).setStatus(checkedNames != null ? checkedNames.contains(getItem(i).getName()) ? 1 : 0 : -1);
            }
        }

        notifyDataSetChanged();
    }
}
