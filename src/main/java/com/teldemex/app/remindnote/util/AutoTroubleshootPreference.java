/*
 * Shows a dialog where the user picks a whole number from 15 to 90 on a NumberPicker placed under
 * a bold message, and stores the pick as an int preference. onCreateDialogView builds the picker
 * and seeds it from the stored value. On the positive button, onDialogClosed stores the picked
 * value and rewrites the summary with it. savedInterval mirrors the last loaded, chosen or
 * restored value. It is carried across instance-state saves in IntervalSavedState only when the
 * preference is not persistent.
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

public class AutoTroubleshootPreference extends DialogPreference {

    /**
     * Fallback used when nothing has been stored yet and when the XML entry gives no default; 15
     * equals the picker's minimum.
     */
    private int defaultInterval = 15;
    /**
     * Holds the last loaded, confirmed or restored value; onSaveInstanceState uses it when no
     * dialog is showing.
     */
    private int savedInterval = 15;
    /**
     * Built anew each time the dialog view is created, so it is null before the first dialog and
     * refers to the latest dialog afterwards.
     */
    private NumberPicker picker;

    public AutoTroubleshootPreference(Context context, AttributeSet attrs) {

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
       // Min and max are set before the value, so setValue is checked against 15..90 rather than
       // the picker's initial range.
       picker.setMinValue(15);
       picker.setMaxValue(90);
       // Reads the stored int and falls back to defaultInterval, so the first opening shows 15.
       picker.setValue(getPersistedInt(defaultInterval));
       picker.setWrapSelectorWheel(false);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity= Gravity.CENTER;
        picker.setLayoutParams(params);

        TextView tv = new TextView(getContext());
        String message = getContext().getResources().getString(R.string.auto_troubleshoot_message);
        tv.setText(message);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextAppearance(getContext(),android.R.style.TextAppearance_DeviceDefault_Small);
        tv.setPadding(10,30,10,10);
        Typeface typeface= tv.getTypeface();
        tv.setTypeface(typeface,Typeface.BOLD);

        // The vertical layout stacks the message above the picker, and the returned container
        // becomes the dialog content.
        LinearLayout vg_num = new LinearLayout(getContext());
        LinearLayout.LayoutParams params_num= new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        vg_num.setOrientation(LinearLayout.VERTICAL);
        vg_num.setLayoutParams(params_num);
        vg_num.addView(tv);
        vg_num.addView(picker);

        return vg_num;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {

            // Clearing focus commits any number typed into the picker's text field, so getValue
            // returns it rather than the last scrolled value.
            picker.clearFocus();
            int newValue = picker.getValue();
            savedInterval = newValue;
            persistInt(newValue);
            // Picking 30, for example, gives the resource text followed by a new line and "Current
            // Interval is 30 Days". The summary is only set here, so it reflects confirmations
            // made while this object lives.
            String newSummary = getContext().getResources().getString(R.string.auto_troubleshooot_interval_summary) + "\nCurrent Interval is " + picker.getValue() + " Days";
            setSummary(newSummary);

        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    // Get the default value from the XML

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The integer read from the XML default reaches onSetInitialValue as defaultValue.
        return a.getInteger(index, defaultInterval);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Anything that is not exactly an IntervalSavedState, including null and the plain state
        // returned when persistent, goes to the superclass unchanged.
        if (state == null || (! state.getClass().equals(IntervalSavedState.class))) {
            super.onRestoreInstanceState(state);
            return;
        }

        IntervalSavedState myState = (IntervalSavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        savedInterval = myState.interval;
        // picker is null if no dialog was built yet, and then only the field is restored.
        if (picker != null) {
            picker.setValue(myState.interval);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // A persistent preference already keeps its value in SharedPreferences, so no extra state
        // is added.
        if (isPersistent()) { return superState; }

        IntervalSavedState myState = new IntervalSavedState(superState);
        // While the dialog is showing, the unconfirmed picker value is captured so it survives
        // recreation; otherwise the last known value is saved.
        myState.interval = (getDialog() != null && picker != null) ? picker.getValue() : savedInterval;
        return myState;
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            // Uses the stored value, or 15 if none is stored.
            savedInterval = getPersistedInt(defaultInterval);
        } else {
            // The cast expects the Integer produced by onGetDefaultValue; persisting it at once
            // lets later reads find it.
            savedInterval = (Integer) defaultValue;
            persistInt(savedInterval);
        }
    }

    @Override
    public void setSummary(CharSequence summary) {
        super.setSummary(summary);
    }


    /**
     * Adds one int after the superclass state; writeToParcel and the Parcel constructor must write
     * and read it in the same order.
     */
    private static class IntervalSavedState extends BaseSavedState {
        int interval;

        public IntervalSavedState(Parcelable superState) {
            super(superState);
        }

        public IntervalSavedState(Parcel source) {
            super(source);
            interval = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(interval);
        }

        @SuppressWarnings("unused")
        public static final Parcelable.Creator<IntervalSavedState> CREATOR =
                new Parcelable.Creator<IntervalSavedState>() {

                    @Override
                    public IntervalSavedState createFromParcel(Parcel in) {
                        return new IntervalSavedState(in);
                    }

                    @Override
                    public IntervalSavedState[] newArray(int size) {
                        return new IntervalSavedState[size];
                    }
                };
    }


}
