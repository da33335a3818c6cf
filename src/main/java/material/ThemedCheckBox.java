/*
 * Check box that can tint its button from the current theme's colors instead of a fixed tint. The
 * constructor applies an explicit buttonTint attribute and records the useMaterialThemeColors
 * flag. The themed tint itself is applied either by calling setUseMaterialThemeColors, or on
 * attachment to a window when the flag is on and no tint is set. The themed list is built once and
 * then cached.
 */
package material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.internal.ThemeEnforcement;

import app.theme2.ThemeColors;

import com.google.android.material.resources.MaterialResources;

import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class ThemedCheckBox extends AppCompatCheckBox {
	/**
	 * Holds four states in a fixed order: enabled checked, enabled unchecked, disabled checked and
	 * disabled unchecked. The colors array in getMaterialThemeColorsTintList uses the same
	 * indexes.
	 */
	private static final int[][] DEFAULT_COLOR_STATES = {new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}};
	private static final int DEFAULT_STYLE = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;
	private ColorStateList themeTintList;
	private boolean useMaterialThemeColors;

	public ThemedCheckBox(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, R.attr.checkboxStyle);
	}

	/**
	 * Each color layers a theme color over colorSurface at a given alpha through
	 * ThemeColors.blendColorsWithAlpha. Enabled checked uses colorControlActivated at 1.0, enabled
	 * unchecked uses colorOnSurface at 0.54, and both disabled states use colorOnSurface at 0.38.
	 * The first result is cached in themeTintList and reused on later calls.
	 */
	private ColorStateList getMaterialThemeColorsTintList() {
		if (this.themeTintList == null) {
			int viewThemeColor = ThemeColors.getViewThemeColor(this, R.attr.colorControlActivated);
			int viewThemeColor2 = ThemeColors.getViewThemeColor(this, R.attr.colorOnSurface);
			int viewThemeColor3 = ThemeColors.getViewThemeColor(this, R.attr.colorSurface);
			int[][] states = DEFAULT_COLOR_STATES;
			int[] colors = new int[states.length];
			colors[0] = ThemeColors.blendColorsWithAlpha(viewThemeColor3, viewThemeColor, 1.0f);
			colors[1] = ThemeColors.blendColorsWithAlpha(viewThemeColor3, viewThemeColor2, 0.54f);
			colors[2] = ThemeColors.blendColorsWithAlpha(viewThemeColor3, viewThemeColor2, 0.38f);
			colors[3] = ThemeColors.blendColorsWithAlpha(viewThemeColor3, viewThemeColor2, 0.38f);
			this.themeTintList = new ColorStateList(states, colors);
		}
		return this.themeTintList;
	}

	@Override // android.view.View
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reapplies the theme list only when CompoundButtonCompat.getButtonTintList(this) returns null, so a non-null value there
		// is left in place.
		if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
			setUseMaterialThemeColors(true);
		}
	}

	public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
		this.useMaterialThemeColors = useMaterialThemeColors;
		if (useMaterialThemeColors) {
			CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
		} else {
			// Passing false clears any tint, including one set from the buttonTint attribute.
			CompoundButtonCompat.setButtonTintList(this, null);
		}
	}

	public ThemedCheckBox(Context context, AttributeSet attributeSet, int defStyleAttr) {
		// The context is wrapped with the material theme overlay before the super call, so
		// getContext below reads attributes from the wrapped theme. The recorded flag is not
		// applied here; setUseMaterialThemeColors or attachment applies it.
		super(MaterialThemeOverlay.wrap(context, attributeSet, defStyleAttr, DEFAULT_STYLE), attributeSet, defStyleAttr);
		Context context2 = getContext();
		TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(context2, attributeSet, R.styleable.MaterialCheckBox, defStyleAttr, DEFAULT_STYLE);
		int buttonTintIndex = R.styleable.MaterialCheckBox_buttonTint;
		if (attributes.hasValue(buttonTintIndex)) {
			CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(context2, attributes, buttonTintIndex));
		}
		this.useMaterialThemeColors = attributes.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
		attributes.recycle();
	}
}
