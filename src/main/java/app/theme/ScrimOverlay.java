package app.theme;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;

import app.theme2.ThemeColors;

/**
 * A color overlay to simulate light reaching an object's surface for elevation.
 */
public class ScrimOverlay {
    /**
     * The alpha applied to the tint color overlay.
     */
    private static final int SCRIM_ALPHA = (int) Math.round(Color.alpha(0xFFFFFFFF) * 0.02d);

    private final boolean enabled;
    private final int scrimColor;
    private final int tintColor;
    private final int opaqueColor;
    private final float density;

    public ScrimOverlay(
            Context context
    ) {
        // If a theme attribute is missing, the overlay is disabled and every color is 0. A
        // tintColor of 0 makes applyOverlay skip the tint step.
        this(
                ThemeUtils.resolveBoolean(context, R.attr.elevationOverlayEnabled, false),
                ThemeColors.getThemeColorOrDefault(context, R.attr.elevationOverlayColor, 0),
                ThemeColors.getThemeColorOrDefault(context, com.teldemex.app.remindnote.R.attr.elevationOverlayAccentColor, 0),
                ThemeColors.getThemeColorOrDefault(context, R.attr.colorSurface, 0),
                context.getResources().getDisplayMetrics().density
        );
    }

    /**
     * Determines if this is enabled or not.
     *
     * @return {@code true} if this scrim overlay is enabled, else {@code false}
     */
    public boolean isEnabled() {
        return enabled;
    }

    private boolean isOpaqueColor(
            int color
    ) {
        // The input's alpha is forced to 255 before comparing, so translucent variants of the
        // opaque color also match. opaqueColor is compared as stored, so it must be fully opaque
        // to ever match.
        return ColorUtils.setAlphaComponent(color, Color.alpha(0xFFFFFFFF)) == opaqueColor;
    }

    /**
     * Gets the alpha overlay percentage which simulates the overlay of the opaque {@link #scrimColor} at the given {@code elevation}.
     * <p>
     * 0 indicates no overlay over material surface color and 1.0 indicates full overlay of material surface color.
     */
    public float getAlphaForElevation(
            float elevation
    ) {
        // A non-positive density or elevation gives no overlay. This check also avoids dividing by
        // a zero density.
        if (density <= 0 || elevation <= 0) {
            return 0F;
        }

        // Elevation is converted from pixels to dp before the log. Density 2 and elevation 8 give
        // 4 dp, and log1p(4) ≈ 1.609. That yields (2 + 7.24) / 100 ≈ 0.092. Any positive elevation
        // gives at least 0.02, and the result is capped at 1.
        return Math.min((2 + 4.5f * ((float) Math.log1p(elevation / density))) / 100, 1);
    }

    /**
     * Calculates the overlay color for a particular elevation based
     * on the alpha and scrim color for that elevation.
     *
     * @param backgroundColor - The default background color without any overlay.
     * @param elevation       - The elevation at which this color is applied, used to determine alpha.
     * @return The background color including the elevation overlay.
     */
    public int applyOverlay(
            int backgroundColor,
            float elevation
    ) {
        float elevationAlpha = getAlphaForElevation(elevation);

        // The caller's alpha is saved here and restored at the end, because blending runs on the
        // fully opaque color.
        int alpha = Color.alpha(backgroundColor);

        int result = ThemeColors.blendColorsWithAlpha(ColorUtils.setAlphaComponent(backgroundColor, Color.alpha(0xFFFFFFFF)), scrimColor, elevationAlpha);

        // The tint is added only when some overlay applies and a tint is set. Its alpha is 2% of
        // 255, rounded to 5.
        if (elevationAlpha > 0F && tintColor != 0) {
            result = ThemeColors.blendColors(result, ColorUtils.setAlphaComponent(tintColor, SCRIM_ALPHA));
        }

        return ColorUtils.setAlphaComponent(result, alpha);
    }

    /**
     * Applies the scrim overlay to a color if this {@link ScrimOverlay} is
     * {@link #isEnabled() enabled} and the color matches the opaque color, otherwise returns the same color.
     *
     * @param color     The base color.
     * @param elevation The elevation for the color.
     * @return The color with the overlay applied, or the unchanged color.
     * @see #applyOverlay(int, float)
     */
    public int applyIfEnabled(
            int color,
            float elevation
    ) {
        boolean c = enabled;

        // Colors other than opaqueColor are returned unchanged, even when the overlay is enabled.
        if (c && isOpaqueColor(color)) {
            return applyOverlay(color, elevation);
        }

        return color;
    }

    /**
     * Creates a new instance.
     *
     * @param enabled      {@code true} if overlay is enabled, else {@code false}
     * @param scrimColor   color of the scrim overlay
     * @param tintColor    color of the tint overlay
     * @param opaqueColor  opaque color that is identified
     * @param displDensity the display density
     */
    public ScrimOverlay(
            boolean enabled,
            int scrimColor,
            int tintColor,
            int opaqueColor,
            float displDensity
    ) {
        this.enabled = enabled;
        this.scrimColor = scrimColor;
        this.tintColor = tintColor;
        this.opaqueColor = opaqueColor;
        this.density = displDensity;
    }
}
