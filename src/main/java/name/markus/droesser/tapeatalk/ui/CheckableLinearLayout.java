/*
 * List row layout that a ListView can check, mirroring its state onto a CheckedTextView child with
 * id item_text. The constructor reads the theme's single- and multiple-choice indicator drawables.
 * After inflation the child is located. On attachment, the indicator matching the parent
 * ListView's choice mode becomes the child's check mark.
 */
package name.markus.droesser.tapeatalk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import name.markus.droesser.tapeatalk.R;

public class CheckableLinearLayout extends LinearLayout implements Checkable {

    /**
     * Held here so isChecked answers even when there is no item_text child.
     */
    private boolean checked;
    private CheckedTextView checkedTextView;
    private final Drawable multipleChoiceIndicator;
    private final Drawable singleChoiceIndicator;

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // When a theme lookup yields no value, that indicator is null.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {android.R.attr.listChoiceIndicatorMultiple});
        if(a != null && a.length() > 0) {
            multipleChoiceIndicator = a.getDrawable(0);
        } else {
            multipleChoiceIndicator = null;
        }
        a.recycle();
        a = context.getTheme().obtainStyledAttributes(new int[] {android.R.attr.listChoiceIndicatorSingle});
        if(a != null && a.length() > 0) {
            singleChoiceIndicator = a.getDrawable(0);
        } else {
            singleChoiceIndicator = null;
        }
        a.recycle();
        checked = false;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /**
     * Runs after onFinishInflate, so the child is already known. A row whose parent is not a
     * ListView keeps its current check mark. Choice modes other than single and multiple get no
     * check mark at all.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(checkedTextView != null) {
            ViewParent vp = getParent();

            if(vp instanceof ListView) {
                int choiceMode = ((ListView) vp).getChoiceMode();

                switch(choiceMode) {
                    default:
                        checkedTextView.setCheckMarkDrawable(null);
                        break;
                    case ListView.CHOICE_MODE_SINGLE:
                        checkedTextView.setCheckMarkDrawable(singleChoiceIndicator);
                        break;
                    case ListView.CHOICE_MODE_MULTIPLE:
                        checkedTextView.setCheckMarkDrawable(multipleChoiceIndicator);
                        break;
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Null when the inflated content has no item_text view; setChecked and onAttachedToWindow
        // then only track the flag.
        this.checkedTextView = (CheckedTextView)findViewById(R.id.item_text);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        if(checkedTextView != null) {
            checkedTextView.setChecked(checked);
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
