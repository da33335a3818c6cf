/*
 * Checks that ScrimOverlay turns elevation into an overlay alpha and lifts a dark colour by it. It
 * also checks that ThemeColors scales alpha and reads theme attributes, and that a ThemedCheckBox
 * under the Material theme gets a button tint once Material theme colours are switched on.
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.view.ContextThemeWrapper;

import app.theme2.ThemeColors;
import material.ThemedCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScrimOverlayTest {
    @Test
    public void overlayFollowsElevationAndThemeColorsResolve() {
        ScrimOverlay overlay = new ScrimOverlay(true, Color.WHITE, 0, Color.BLACK, 2f);
        assertEquals(0f, overlay.getAlphaForElevation(0f), 0f);
        assertEquals(0.0924f, overlay.getAlphaForElevation(8f), 0.001f);
        int lifted = overlay.applyIfEnabled(Color.BLACK, 8f);
        // 0.0924 of 255 is about 23.6, so lifting black by the white overlay is expected to give
        // 24 in each channel.
        assertEquals(Color.rgb(24, 24, 24), lifted);
        // Red comes back unchanged at the same elevation, so not every colour is lifted.
        assertEquals(Color.RED, overlay.applyIfEnabled(Color.RED, 8f));
        // The alpha is scaled rather than replaced: 200 × 128 / 255 ≈ 100.4, which is expected as
        // 100.
        assertEquals(Color.argb(100, 0, 0, 0), ThemeColors.withAlpha(Color.argb(200, 0, 0, 0), 128));

        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.google.android.material.R.style.Theme_MaterialComponents);
        // The dark Material theme turns the overlay on and lifts its surface colour.
        ScrimOverlay themed = new ScrimOverlay(context);
        assertTrue(themed.isEnabled());
        // The fallback 1 is not what comes back, so the theme does resolve colorSurface.
        int surface = ThemeColors.getThemeColorOrDefault(context, com.google.android.material.R.attr.colorSurface, 1);
        assertEquals(0xFF121212, surface);
        assertNotEquals(surface, themed.applyIfEnabled(surface, 8f));

        ThemedCheckBox box = new ThemedCheckBox(context, null);
        box.setUseMaterialThemeColors(true);
        assertNotNull(androidx.core.widget.CompoundButtonCompat.getButtonTintList(box));
    }
}
