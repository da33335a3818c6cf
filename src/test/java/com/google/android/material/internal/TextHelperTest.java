/*
 * Checks that the w_2 text helper measures text with its own TextPaint and caches the width until
 * told it is stale. When given a new TextAppearance, it must take on that text size, tell its host
 * through onTextSizeChange and measure afresh. The nested Host acts as the delegate and only
 * counts those calls.
 */
package com.google.android.material.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;

import com.google.android.material.R;
import com.google.android.material.resources.TextAppearance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextHelperTest {
    /** A host that counts how often the helper reports a changed text size. */
    public static final class Host implements w_2.TextDrawableDelegate {
        /**
         * Incremented on each onTextSizeChange call; the test only requires at least one.
         */
        public int changes;

        @Override
        public void onTextSizeChange() {
            changes++;
        }

        @Override
        public int[] getState() {
            // The host has an empty drawable state and never reports a state change.
            return new int[0];
        }

        @Override
        public boolean onStateChange(int[] state) {
            return false;
        }
    }

    @Test
    public void measuresTextAndRemeasuresAfterANewAppearance() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents_Light);
        Host host = new Host();
        w_2 helper = new w_2(host);
        float width = helper.getTextWidth("Hello");
        assertEquals(helper.getTextPaint().measureText("Hello"), width, 0.001f);
        // Cached until marked stale.
        assertEquals(width, helper.getTextWidth("A much longer text"), 0f);
        // Marking the width dirty makes the next call measure the new string.
        helper.setTextWidthDirty(true);
        assertEquals(helper.getTextPaint().measureText("Hi"), helper.getTextWidth("Hi"), 0.001f);

        TextAppearance appearance = new TextAppearance(context, R.style.TextAppearance_MaterialComponents_Headline4);
        helper.setTextAppearance(appearance, context);
        assertTrue(host.changes >= 1);
        assertEquals(appearance.textSize, helper.getTextPaint().getTextSize(), 0.001f);
        // No dirty flag is set here, so setting the appearance must itself drop the cached width.
        assertEquals(helper.getTextPaint().measureText("Hi"), helper.getTextWidth("Hi"), 0.001f);
    }
}
