package app.theme2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import app.theme.ThemeUtils;

/**
 * Utility class for resolving theme colors based on the current theme.
 */
public abstract class ThemeColors {

    /**
     * Scales the alpha of a color.
     *
     * @param color The base color
     * @param alpha Alpha factor (0-255) applied to the color's existing alpha
     * @return The color with adjusted alpha
     */
    public static int withAlpha(int color, int alpha) {
        // The factor multiplies the existing alpha and integer division truncates. Example: alpha
        // 200 and factor 128 give 200 * 128 / 255 = 100. A factor above 255 pushes the result past
        // 255, which setAlphaComponent rejects.
        return ColorUtils.setAlphaComponent(color, Color.alpha(color) * alpha / 255);
    }

    /**
     * Get a theme color by its attribute resource ID, falling back to a default color if not found.
     *
     * @param context      Android context
     * @param attrResId    Attribute resource id to fetch the color from
     * @param defaultColor Default color to use if color is not found in theme
     * @return The color from the theme or default color if not found
     */
    public static int getThemeColorOrDefault(Context context, int attrResId, int defaultColor) {
        Integer resolved = resolveThemeColor(context, attrResId);
        // The value is only unboxed when resolveThemeColor found the attribute.
        return resolved == null ? defaultColor : resolved;
    }

    /**
     * Get a theme color by its attribute resource ID; the attribute must be present.
     *
     * @param context      Android context
     * @param attrResId    Attribute resource id to fetch the color from
     * @param errorMessage Text used when the attribute cannot be resolved
     * @return The theme color for the given attribute
     */
    public static int getNamedThemeColor(Context context, int attrResId, String errorMessage) {
        // Unlike resolveThemeColor, a missing attribute is not mapped to null. Resolution goes
        // through resolveOrThrow, with errorMessage passed on.
        TypedValue typedValue = ThemeUtils.resolveOrThrow(context, attrResId, errorMessage);
        return resolveTypedValueColor(context, typedValue);
    }

    /**
     * Get a theme color from a view's context.
     *
     * @param view       The view to get the context from
     * @param attrResId  Attribute resource id to fetch the color from
     * @return The color from the theme
     */
    public static int getViewThemeColor(View view, int attrResId) {
        TypedValue typedValue = ThemeUtils.resolveOrThrowForView(view, attrResId);
        return resolveTypedValueColor(view.getContext(), typedValue);
    }

    /**
     * Get a theme color from a view's context with fallback to default.
     *
     * @param view         The view to get the context from
     * @param attrResId    Attribute resource id to fetch the color from
     * @param defaultColor Default color to use if color is not found
     * @return The color from the theme or default color if not found
     */
    public static int getViewThemeColorOrDefault(View view, int attrResId, int defaultColor) {
        // This delegates to the context variant, so a missing attribute gives defaultColor.
        // getViewThemeColor goes through resolveOrThrowForView instead.
        return getThemeColorOrDefault(view.getContext(), attrResId, defaultColor);
    }

    /**
     * Resolve a theme color by its attribute resource ID.
     *
     * @param context   Android context
     * @param attrResId Attribute resource id to fetch the color from
     * @return The color from the theme or null if attribute not found
     */
    public static Integer resolveThemeColor(Context context, int attrResId) {
        TypedValue value = ThemeUtils.resolve(context, attrResId);
        return value != null ? resolveTypedValueColor(context, value) : null;
    }

    /**
     * Resolve a ColorStateList from a color attribute, falling back to a default.
     *
     * @param context      Android context
     * @param attrResId    Attribute resource id to fetch the ColorStateList from
     * @param defaultColor Default color state list to return if attribute not found
     * @return The resolved ColorStateList or defaultColor if not found
     */
    public static ColorStateList resolveColorStateListOrDefault(Context context, int attrResId, ColorStateList defaultColor) {
        TypedValue typedValue = ThemeUtils.resolve(context, attrResId);
        // A resolved attribute with resourceId 0 is always wrapped by ColorStateList.valueOf, even
        // when data is 0. defaultColor applies only when the attribute is missing or
        // getColorStateList returns null.
        ColorStateList colorStateList = typedValue != null ? resolveTypedValueColorStateList(context, typedValue) : null;
        return colorStateList == null ? defaultColor : colorStateList;
    }

    /**
     * Resolve a ColorStateList from a color attribute.
     *
     * @param context   Android context
     * @param attrResId Attribute resource id to fetch the ColorStateList from
     * @return The ColorStateList from the attribute or null if attribute not found
     */
    public static ColorStateList resolveThemeColorStateList(Context context, int attrResId) {
        TypedValue value = ThemeUtils.resolve(context, attrResId);
        if (value == null) {
            return null;
        }

        // Here data 0 counts as absent, so a literal fully transparent color returns null.
        // resolveColorStateListOrDefault would wrap that same value instead.
        if (value.resourceId != 0) {
            return ContextCompat.getColorStateList(context, value.resourceId);
        } else if (value.data != 0) {
            return ColorStateList.valueOf(value.data);
        }

        return null;
    }

    /**
     * Check if a color is light or dark.
     *
     * @param color The color to check
     * @return true if the color is light (closer to white), false if it's dark or transparent
     */
    public static boolean isLightColor(int color) {
        // Transparent is checked first so it is never reported as light. Other translucent colors
        // are judged on RGB luminance alone. Example: opaque mid gray 0xFF808080 has luminance
        // about 0.216, so it counts as dark.
        return color != Color.TRANSPARENT && ColorUtils.calculateLuminance(color) > 0.5;
    }

    /**
     * Composite the second color over the first one.
     *
     * @param color1 Background color
     * @param color2 Foreground color
     * @return Blended color
     */
    public static int blendColors(int color1, int color2) {
        // compositeColors takes the foreground first, hence the swapped argument order.
        return ColorUtils.compositeColors(color2, color1);
    }

    /**
     * Composite the second color, with its alpha scaled by a factor, over the first one.
     *
     * @param color1      Background color
     * @param color2      Foreground color
     * @param factor      Factor applied to the alpha of color2
     * @return Blended color
     */
    public static int blendColorsWithAlpha(int color1, int color2, float factor) {
        int alpha2 = Color.alpha(color2);

        // Rounded, not truncated. Example: alpha 255 with factor 0.3 gives 76.5, rounded to 77. A
        // factor above 1 can exceed 255, which setAlphaComponent rejects.
        int adjustedAlpha2 = Math.round(alpha2 * factor);

        int adjustedColor2 = ColorUtils.setAlphaComponent(color2, adjustedAlpha2);

        return blendColors(color1, adjustedColor2);
    }

    /**
     * Blend two theme colors resolved from a view's context.
     *
     * @param view      The view to get the context from
     * @param attrResId1 Attribute resource id to fetch the background color from
     * @param attrResId2 Attribute resource id to fetch the foreground color from
     * @param factor      Factor applied to the alpha of the foreground color
     * @return Blended color
     */
    public static int blendViewColors(View view, int attrResId1, int attrResId2, float factor) {
        // Both attributes must resolve, since each goes through getViewThemeColor.
        int color1 = getViewThemeColor(view, attrResId1);
        int color2 = getViewThemeColor(view, attrResId2);
        return blendColorsWithAlpha(color1, color2, factor);
    }

    /**
     * Resolve a color from a TypedValue, handling both color resources and direct colors.
     *
     * @param context   Android context
     * @param typedValue TypedValue containing the attribute
     * @return The resolved color
     */
    private static int resolveTypedValueColor(Context context, TypedValue typedValue) {
        // A nonzero resourceId means the attribute points at a color resource, and getColor
        // resolves it. Otherwise data holds the literal color value.
        if (typedValue.resourceId != 0) {
            return ContextCompat.getColor(context, typedValue.resourceId);
        }

        return typedValue.data;
    }

    /**
     * Resolve a ColorStateList from a TypedValue.
     *
     * @param context   Android context
     * @param typedValue TypedValue containing the attribute
     * @return The resolved ColorStateList
     */
    private static ColorStateList resolveTypedValueColorStateList(Context context, TypedValue typedValue) {
        if (typedValue.resourceId != 0) {
            return ContextCompat.getColorStateList(context, typedValue.resourceId);
        }

        // A literal color becomes a single-state list.
        return ColorStateList.valueOf(typedValue.data);
    }

}
