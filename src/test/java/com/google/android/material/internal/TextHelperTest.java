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
    public static final class Host implements w_2.b_2 {
        public int changes;

        @Override
        public void a() {
            changes++;
        }

        @Override
        public int[] getState() {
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
        float width = helper.g("Hello");
        assertEquals(helper.f().measureText("Hello"), width, 0.001f);
        // Cached until marked stale.
        assertEquals(width, helper.g("A much longer text"), 0f);
        helper.k(true);
        assertEquals(helper.f().measureText("Hi"), helper.g("Hi"), 0.001f);

        TextAppearance appearance = new TextAppearance(context, R.style.TextAppearance_MaterialComponents_Headline4);
        helper.j(appearance, context);
        assertTrue(host.changes >= 1);
        assertEquals(appearance.textSize, helper.f().getTextSize(), 0.001f);
        assertEquals(helper.f().measureText("Hi"), helper.g("Hi"), 0.001f);
    }
}
