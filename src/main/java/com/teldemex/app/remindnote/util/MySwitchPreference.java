/*
 * A SwitchPreference subclass whose four constructors pass their arguments straight to the
 * matching superclass constructors and add nothing else, so it can be declared in preference XML
 * like the standard switch.
 */
package com.teldemex.app.remindnote.util;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

public class MySwitchPreference extends SwitchPreference {

    public MySwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MySwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MySwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySwitchPreference(Context context) {
        super(context);
    }

}
