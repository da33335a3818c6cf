/*
 * Lets the user choose between the default text size and a custom size from 14 to 32, stored as
 * one int where 0 means default. Two radio buttons and a NumberPicker come from the
 * font_dialog_pref layout. Their listeners keep currentSize in step with the selection and preview
 * the size on the custom radio's text. currentSize holds the choice being edited, and savedSize
 * holds the last confirmed one. onDialogClosed stores currentSize on confirm and resets it to
 * savedSize on cancel. For a non-persistent preference, currentSize survives recreation in
 * FontSizeSavedState.
 */
package com.teldemex.app.remindnote.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import com.teldemex.app.remindnote.R;

public class FontSizeDialogPreference extends DialogPreference {

    private Context context;
    RadioButton defaultRadio, customRadio;
    NumberPicker sizePicker;
    /**
     * Size used when switching to custom with no earlier custom value; 15 lies inside 14..32.
     */
    private int defaultSize=15;
    /**
     * 0 means default and any other value is a custom size; it changes while the dialog is open,
     * before any confirmation.
     */
    private int currentSize=0;
    /**
     * The last confirmed value, used to undo unconfirmed edits when the dialog is cancelled.
     */
    private int savedSize=0;

    public FontSizeDialogPreference(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.context=context;
        setDialogLayoutResource(R.layout.font_dialog_pref);
        setPositiveButtonText(R.string.set);
        setNegativeButtonText(R.string.cancel);
        setDialogIcon(null);
    }

    @Override
    protected void onBindDialogView(View view) {

             defaultRadio = view.findViewById(R.id.rbFontDefault);
             customRadio = view.findViewById(R.id.rbFontCustom);
             sizePicker = view.findViewById(R.id.npCustomTextSize);
             sizePicker.setValue(currentSize); //Set Previous or current value of the NumberPicker
             sizePicker.setMinValue(14);
             sizePicker.setMaxValue(32);

            /*
                Custom font sizes range from 14 to 32. Value of 0 in currentSize
                variable implies font default is set. Any other value means font
                custom size is set.
             */

            defaultRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                 @Override
                 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                  if(isChecked){
                       // Choosing default drops any custom size, so confirming now stores 0.
                       currentSize=0; // set it to 0 to indicate defaults setting selected
                      sizePicker.setVisibility(View.GONE);
                  }
              }
            });
            customRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){

                    sizePicker.setVisibility(View.VISIBLE);
                    // A custom value from earlier is shown again. Otherwise the picker starts at
                    // 15 and currentSize becomes 15, so pressing Set without moving the picker
                    // stores 15.
                    if(currentSize!=0){
                        sizePicker.setValue(currentSize);
                        customRadio.setTextSize(currentSize);
                    }
                   else{
                        sizePicker.setValue(defaultSize);
                        customRadio.setTextSize(defaultSize);
                        currentSize=defaultSize;
                    }
                 }
                }
            });

            sizePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Each change is previewed on the custom radio's text at the new size.
                currentSize=sizePicker.getValue();
                customRadio.setTextSize(currentSize);
            }
            });

            /*
                These below settings should preserve the current state of
                user selection for font size
             */

            sizePicker.setWrapSelectorWheel(false);
            defaultRadio.setText(context.getResources().getString(R.string.font_size_option_default));
            defaultRadio.setTextSize(defaultSize);
            // Checking a radio here fires the listeners attached above, which set the picker's
            // visibility and value, so they must be attached first.
            if(currentSize==0){
                defaultRadio.setChecked(true);

            }
            else{
                customRadio.setChecked(true);

            }
            customRadio.setText(context.getResources().getString(R.string.font_size_option_custom));
            super.onBindDialogView(view);

    }

    @Override
    protected View onCreateDialogView() {

        return super.onCreateDialogView();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {

        // Persist the current selection when confirmed, otherwise revert to the last saved size

        if(positiveResult){
            // Clearing focus commits any number typed into the picker before currentSize is
            // stored.
            sizePicker.clearFocus();
            persistInt(currentSize);
            savedSize=currentSize;
        }
        else{
            // Cancelling restores the confirmed size, so the next opening shows the last saved
            // choice.
            currentSize=savedSize;
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The fallback is currentSize; the result reaches onSetInitialValue as defaultValue.
        return a.getInteger(index,currentSize);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        // Null and any state that is not exactly FontSizeSavedState go to the superclass
        // unchanged.
        if(state==null || (!state.getClass().equals(FontSizeSavedState.class))){
            super.onRestoreInstanceState(state);
            return;
        }

        FontSizeSavedState myState=(FontSizeSavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // Restores the unconfirmed choice captured in onSaveInstanceState.
        currentSize=myState.size;
        sizePicker.setValue(myState.size);

    }

    @Override
    protected Parcelable onSaveInstanceState() {

                Parcelable superState=super.onSaveInstanceState();  // stores current state of preferences
                // A persistent preference keeps its value in SharedPreferences, so no extra state
                // is added.
                if(isPersistent()) return superState;

                FontSizeSavedState myState= new FontSizeSavedState(superState);
                myState.size=currentSize;
                return  myState;

    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {

                if(restorePersistedValue) {
                    // Both fields take the stored value, so a cancel on the first opening reverts
                    // to it.
                    currentSize=savedSize=getPersistedInt(currentSize);  // Restore current state of preferences and assign
                }
                else { //Assigns defaultSize
                    // The cast expects the Integer from onGetDefaultValue, and persisting it lets
                    // later reads find it.
                    currentSize = savedSize = (Integer) defaultValue;     // Assigns default state to preferences and persist
                    persistInt(currentSize);
                   }


    }

    /**
     * Adds one int after the superclass state; writing and reading must keep the same order.
     */
    private static class FontSizeSavedState extends BaseSavedState {

        int size;

        public FontSizeSavedState(Parcelable superState) {
            super(superState);
        }

        public FontSizeSavedState(Parcel source) {
            super(source);
            size=source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest,flags);
            dest.writeInt(size);
        }

        @SuppressWarnings("unused") public static final Parcelable.Creator<FontSizeSavedState> CREATOR=
                new Parcelable.Creator<FontSizeSavedState>(){
            @Override
            public FontSizeSavedState createFromParcel(Parcel source) {
                return new FontSizeSavedState(source);
            }

            @Override
            public FontSizeSavedState[] newArray(int size) {
                return new FontSizeSavedState[size];
            }
        };

    }


}
