/*
 * List preference showing each choice with an icon: entry values are drawable resource names and
 * entries are their labels. onSetInitialValue maps the stored value to selectedIndex, and
 * onBindView uses that index to show the chosen icon and summary. Opening the dialog builds one
 * IconItem per entry and an IconAdapter whose rows handle their own clicks, marking one item
 * selected and restyling the confirm button. Confirming persists that item's resource name and
 * refreshes the bound views, so the dialog must be prepared and the row bound before a
 * confirmation.
 */
package name.markus.droesser.tapeatalk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import drawable.DrawableUtils;

import java.util.ArrayList;
import java.util.List;

import name.markus.droesser.tapeatalk.R;

public class IconPickerPreference extends ListPreference {
    private String selectedIcon;

    /**
     * Position of the current value in entries and entryValues, or -1 when none is known.
     */
    private int selectedIndex = -1;
    private CharSequence[] entries;
    private CharSequence[] entryValueArray;
    private Context context;
    private TextView summaryView;
    private ImageView selectedIconView;
    private List<IconItem> iconItems;
    IconAdapter adapter;
    private Resources resources;
    private SharedPreferences preferences;



    public IconPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.resources = context.getResources();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Takes the first item marked selected. entries and iconItems have equal length because both
     * come from the same arrays in onPrepareDialogBuilder. The value is persisted only if the
     * change listener accepts it, but selectedIndex, icon and summary update either way. With
     * nothing selected, confirming changes nothing.
     */
    private void confirmSelection(DialogInterface dialog, int which) {
        if(iconItems != null) {
            for (int i = 0; i < entries.length; i++) {
                IconItem item = iconItems.get(i);
                if (item.selected) {
                    if (callChangeListener(item.resourceName)) {
                        persistString(item.resourceName + "");
                    }
                    selectedIndex = i;
                    selectedIcon  = item.resourceName;
                    updateIconImage();
                    updateSummary();
                    break;
                }
            }
        }
    }

    /**
     * The stored name is looked up as a drawable in this package, and the view is tagged with that
     * name; with no selection, tag and image are both cleared. selectedIconView must already be
     * set by onBindView.
     */
    private void updateIconImage() {
        if(this.selectedIcon != null) {
            int iconResource = resources.getIdentifier(this.selectedIcon, "drawable", context.getPackageName());
            selectedIconView.setImageResource(iconResource);
            selectedIconView.setTag(this.selectedIcon);
        } else {
            selectedIconView.setTag(null);
            selectedIconView.setImageIcon(null);
        }
    }

    /**
     * With a selection, that entry's label is followed by the summary text in parentheses; with
     * index -1, only the summary text is shown.
     */
    protected void updateSummary() {

        if (selectedIndex >= 0) {
            summaryView.setText(getEntries()[selectedIndex] + " (" + context.getString(R.string.settings_cloudprovider_summary) + ")");
        } else {
            summaryView.setText(context.getString(R.string.settings_cloudprovider_summary));
        }
    }

    @Override
    protected void onBindView(View view) {

        //header
        super.onBindView(view);
        // selectedIcon is rebuilt from selectedIndex on every bind, so the row always reflects the
        // last stored index.
        CharSequence[] entryValues = getEntryValues();
        selectedIcon = null;

        if (selectedIndex >= 0) {
            selectedIcon = entryValues[selectedIndex].toString();
        }
        selectedIconView = ((ImageView) view.findViewById(R.id.iconSelected));
        updateIconImage();

        //Icon Name
        summaryView = (TextView) view.findViewById(R.id.summary);
        updateSummary();

    }

    /**
     * The positive button routes to confirmSelection. The adapter gets a null listener because
     * each row sets its own click listener in getView. entries and entryValues must both exist
     * with the same length, or IllegalStateException is thrown.
     */
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        builder.setNegativeButton(context.getString(R.string.settings_cloudprovider_cancel), null);
        builder.setPositiveButton(context.getString(R.string.settings_cloudprovider_confirm), (dialog, which) -> confirmSelection(dialog, which));
        this.entries = getEntries();
        this.entryValueArray = getEntryValues();

        if (this.entries == null || this.entryValueArray == null || this.entries.length != this.entryValueArray.length) {
            throw new IllegalStateException("IconPickerPreference requires an entries array and an entryValues array which are both the same length");
        }


        iconItems = new ArrayList<IconItem>();
        int cnt = 0;
        for (CharSequence name : this.entries) {
            // The item at selectedIndex starts selected, so reopening the dialog shows the current
            // choice; with index -1, no item does.
            IconItem item = new IconItem(name,entryValueArray[cnt],cnt == selectedIndex);
            iconItems.add(item);
            cnt++;
        }

        adapter = new IconAdapter(context, R.xml.icon_picker, iconItems);
        builder.setTitle(R.string.settings_cloudprovider_title_dialog);
        builder.setAdapter(adapter, null);
    }

    /**
     * Renders rows from the shared IconItem list, and through hasSelection decides whether the
     * confirm button is still shown in its disabled, prompting state.
     */
    private class IconAdapter extends ArrayAdapter<IconItem> {
        private Context context;
        private List<IconItem> items;
        private int layoutResource;
        private boolean hasSelection = false;

        public IconAdapter(Context context, int layoutResource, List<IconItem> items) {
            super(context, layoutResource, items);
            this.context = context;
            this.layoutResource = layoutResource;
            this.items = items;
        }

        /**
         * Marks only the clicked item selected, clears all others, then redraws the list so the
         * radio buttons follow. The confirm button is reconfigured only when the clicked resource
         * name resolves to a drawable: it is enabled and labelled with the item's label and a
         * logo. For "googledrive" the label becomes a fixed name and the logo stays; for any other
         * item the logo is removed again.
         */
        private void selectItem(int position, IconViewHolder holder, Button dialogConfirm, View view) {
            this.hasSelection = true;
            String iconName = "";
            String confirmName = "";
            for (int i = 0; i < items.size(); i++) {

                if (i == position) {
                    items.get(i).selected = true;
                    iconName = items.get(i).resourceName;
                    confirmName = items.get(i).label;
                } else {
                    items.get(i).selected = false;
                }
            }
            holder.radioButton.setChecked(items.get(position).selected);
            adapter.notifyDataSetChanged();
            if (DrawableUtils.getDrawable(context, context.getResources().getIdentifier(iconName, "drawable", context.getPackageName())) != null) {
                dialogConfirm.setVisibility(View.VISIBLE);
                dialogConfirm.setEnabled(true);
                dialogConfirm.setActivated(true);
                dialogConfirm.setText(context.getString(R.string.settings_cloudprovider_confirm) + " " + confirmName);
                Drawable drawable = DrawableUtils.getDrawable(context, context.getResources().getIdentifier("googlelogo", "drawable", context.getPackageName()));
                drawable.setBounds(0, 0, 52, 52);
                dialogConfirm.setCompoundDrawables(drawable, null, null, null);
                dialogConfirm.setCompoundDrawablePadding(20);
                dialogConfirm.setPadding(24, 0, 40, 0);
                if (iconName.equals("googledrive")) {
                    dialogConfirm.setText(context.getString(R.string.settings_cloudprovider_confirm) + " " + "Google");
                } else {
                    dialogConfirm.setCompoundDrawables(null, null, null, null);
                    dialogConfirm.setPadding(24, 0, 40, 0);
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Resyncs radio buttons of visible rows; child i shows the item at the first visible
            // position plus i.
            for (int i=0; i < parent.getChildCount();i++) {
                RadioButton otherRadio =(RadioButton)parent.getChildAt(i).findViewById(R.id.iconRadio);
                if (hasSelection)
                    otherRadio.setChecked(items.get(((AdapterView<?>) parent).getFirstVisiblePosition() + i).selected);
            }
            IconViewHolder holder = null;

            // Rows are recycled: a new view gets a holder stored as its tag, and a reused view
            // returns that holder.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(layoutResource, parent, false);

                holder = new IconViewHolder();
                holder.nameText = (TextView)convertView.findViewById(R.id.iconName);
                holder.iconImage = (ImageView)convertView.findViewById(R.id.iconImage);
                holder.radioButton = (RadioButton)convertView.findViewById(R.id.iconRadio);

                convertView.setTag(holder);

            } else {
                holder = (IconViewHolder)convertView.getTag();
            }

            holder.nameText.setText(items.get(position).label);
            int id = context.getResources().getIdentifier(items.get(position).resourceName, "drawable", context.getPackageName());
            holder.iconImage.setImageResource(id);
            // getView runs while the dialog is showing, so its buttons already exist here.
            Button dialogConfirm = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
            Button dialogCancel = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE);
            LinearLayout parentLayout = (LinearLayout) dialogConfirm.getParent();
            // Until a selection is made, the confirm button is disabled and shows a placeholder
            // icon and a prompt. Both buttons get the same fixed height, padding and one shared
            // bottom-aligned layout parameters object.
            if (!hasSelection) {

                dialogConfirm.setEnabled(false);
                dialogConfirm.setActivated(false);

                Drawable drawable = DrawableUtils.getDrawable(context,context.getResources().getIdentifier("button_background_raw", "drawable", context.getPackageName()));
                Drawable iconDrawable = DrawableUtils.getDrawable(context,context.getResources().getIdentifier("unknown", "drawable", context.getPackageName()));
                iconDrawable.setBounds(0, 0, 52, 52);
                dialogConfirm.setCompoundDrawables(iconDrawable, null, null, null);
                dialogConfirm.setCompoundDrawablePadding(20);

                dialogConfirm.setBackground(drawable);
                dialogCancel.setLineSpacing(0, 0.5f);
                dialogConfirm.setLineSpacing(0, 0.5f);
                dialogCancel.setPadding(0,10,0,10);
                dialogConfirm.setPadding(24,10,40,10);
                dialogConfirm.setHeight(90);
                dialogCancel.setHeight(90);
                dialogConfirm.setMinimumHeight(90);
                dialogCancel.setMinimumHeight(90);
                LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                parameters.setMargins(40, 40, 0, 0); // left, top, right, bottom
                parameters.gravity = Gravity.BOTTOM;
                dialogConfirm.setLayoutParams(parameters);
                dialogCancel.setLayoutParams(parameters);
                dialogConfirm.setText(context.getString(R.string.settings_cloudprovider_choosefirst));
            }
            IconViewHolder rowHolder = holder;
            // position and holder are captured at each bind, so a recycled row's listener refers
            // to the item it currently shows.
            convertView.setOnClickListener((view) -> selectItem(position,rowHolder,dialogConfirm,view));
            return convertView;
        }
    }

    /**
     * With restoreValue the persisted string is read; otherwise the default is taken and
     * persisted. The scan has no break, so if a value appears twice in entryValues the last match
     * wins. If nothing matches, selectedIndex keeps its current value. Any exception during the
     * scan, such as null entryValues, resets it to -1.
     */
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        String value = null;
        if (restoreValue) {
            value = getPersistedString(null);
        } else {
            // Without restoring, the default value is taken and persisted.
            value = (String) defaultValue;
            persistString(value);
        }
        try {
            // Since this is a ListPreference the value will refer to an
            // element in the entryValues array.
            int i = 0;
            for (CharSequence s : getEntryValues()) {
                if (s.equals(value)) {
                    selectedIndex = i;
                }
                i++;
            }
        } catch (Exception e) {
            selectedIndex = -1;
        }

    }

    /**
     * Cached child views of one row, kept in the row's tag.
     */
    private class IconViewHolder {
        protected ImageView iconImage;
        protected TextView nameText;
        protected RadioButton radioButton;
    }


    /**
     * One dialog row: the label shown, the drawable resource name stored, and whether it is the
     * current pick.
     */
    private class IconItem {
        private String label = "";
        private String resourceName = "";
        private boolean selected = false;

        public IconItem(CharSequence label, CharSequence resourceName, boolean selected) {
            this(label.toString(), resourceName.toString(), selected);
        }

        public IconItem(String label, String resourceName, boolean selected) {
            this.label = label;
            this.resourceName = resourceName;
            this.selected = selected;
        }

    }


}
