/*
 * Stores a snooze interval in minutes as a persisted int through a dialog preference whose view is
 * built in code. The view is a bold label above a NumberPicker limited to 1–60 and seeded from the
 * stored value. Only a positive close persists the picked value and rewrites the summary. The
 * starting value comes from the stored int or the XML default. Extra instance state is saved only
 * when the preference is not persistent.
 */
package com.teldemex.app.remindnote.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.teldemex.app.remindnote.R;

public class SnoozeIntervalPreference extends DialogPreference {

    private NumberPicker picker;
    /**
     * Fallback of 5 minutes, used when nothing is stored and when the XML attribute gives no
     * default.
     */
    private int defaultSnooze = 5;
    private int currentSnooze = 5;

    public SnoozeIntervalPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setPositiveButtonText(R.string.set);
        setNegativeButtonText(R.string.cancel);
        setDialogIcon(null);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
    }

    @Override
    protected View onCreateDialogView() {

        picker = new NumberPicker(getContext());

        // With wrapping off, scrolling stops at 1 and 60 instead of cycling around.
        picker.setMinValue(1);
        picker.setMaxValue(60);
        // Seeded from the stored value rather than currentSnooze, so a new dialog shows what was
        // last saved.
        picker.setValue(getPersistedInt(defaultSnooze));
        picker.setWrapSelectorWheel(false);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        picker.setLayoutParams(params);

        TextView textView = new TextView(getContext());
        textView.setText(getContext().getResources().getString(R.string.snooze_dialog_message));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextAppearance(getContext(), android.R.style.TextAppearance_DeviceDefault_Small);
        textView.setPadding(10, 30, 10, 10);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);

        LinearLayout linearLayout = new LinearLayout(getContext());
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(params);
        linearLayout.addView(textView);
        linearLayout.addView(picker);

        return linearLayout;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {

        if (positiveResult) {
            // Clearing focus commits any number typed into the picker's text field before getValue
            // reads it.
            picker.clearFocus();
            int newValue = picker.getValue();
            persistInt(newValue);
            currentSnooze = newValue;
            // Example: picking 10 gives the si_summary text followed by a new line and "Current
            // Interval is 10 Minutes".
            String strSnooze = getContext().getResources().getString(R.string.si_summary) + "\nCurrent Interval is " + newValue + " Minutes";
            setSummary(strSnooze);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Reads the integer default from the XML attributes, falling back to 5 when it is absent.
        return a.getInteger(index, defaultSnooze);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State of another type did not come from onSaveInstanceState here, so it goes to the
        // superclass unchanged.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        } else {
            SavedState myState = (SavedState) state;
            super.onRestoreInstanceState(myState.getSuperState());
            currentSnooze = myState.snoozeValue;
            // The picker exists only after the dialog view has been created, so it can be null
            // here.
            if (picker != null) picker.setValue(myState.snoozeValue);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        // A persistent preference recovers its value from storage, so the plain superclass state
        // is enough.
        if (isPersistent()) return parcelable;

        final SavedState myState = new SavedState(parcelable);
        myState.snoozeValue = currentSnooze;

        return myState;
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // restoreValue means a stored value exists to read back; otherwise the given default is
        // adopted and written to storage at once.
        if (restoreValue) {
            currentSnooze = getPersistedInt(defaultSnooze);
        } else {
            currentSnooze = (Integer) defaultValue;
            persistInt(currentSnooze);
        }
    }

    @Override
    public void setSummary(CharSequence s) {
        super.setSummary(s);
    }

    /**
     * Carries the snooze value through an instance-state save; writeToParcel and the Parcel
     * constructor must write and read the int in the same order after the superclass state.
     */
    private static class SavedState extends BaseSavedState {
        int snoozeValue;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(snoozeValue);
        }

        public SavedState(Parcel source) {
            super(source);
            snoozeValue = source.readInt();
        }

        /**
         * The Parcelable machinery looks up this CREATOR to rebuild SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }

        };
    }


}
