/*
 * Turns two settings held by the application object, a theme color key and a toolbar mode, into
 * Android styles, color resources, status bar colors and toolbar decoration for activities and
 * views. Each lookup reads both settings from app when it is called, so a change there takes
 * effect on the next call without a new helper. Theme keys such as "indigo" drive activity-wide
 * styling, and separate keys ending in "_note" drive per-note colors. Unlisted keys reach a
 * fallback branch, which is mostly indigo for theme keys and black, white or grey for note keys. A
 * null key throws in any switch. Several getters first pick a style id with getThemeStyle and then
 * read one attribute from that style through a TypedArray.
 */
package app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

public class ThemeHelper {

    /**
     * Activity captured by the constructor. Only applyThemeSelectableBackground,
     * applyOutlineBorder and applyColorAccentBackground read this field. The other methods use the
     * Activity passed as an argument, which need not be the same instance.
     */
    private Activity activity;

    /**
     * Application object that supplies the theme color key and toolbar mode to every lookup in
     * this class. It is package-private and not final, and restartWithColor sets it again if it is
     * null.
     */
    RemindNoteApp app;

    /**
     * The cast below throws ClassCastException when the application context is not a
     * RemindNoteApp, so the helper only works in an app whose application class is RemindNoteApp.
     */
    public ThemeHelper(Activity activity) {
        this.activity = activity;
        app = (RemindNoteApp) activity.getApplicationContext();
    }

    // Relaunches the given activity so that the new theme color takes effect
    public void restartWithColor(Activity activity, String color) {

        // Targets the caller's own class, so the started screen is a new instance of the current
        // activity. The application context serves as the intent's context.
        Intent intent = new Intent(activity.getApplicationContext(), activity.getClass());
        // The custom action marks this start as a theme change. A receiver can compare getAction()
        // with this exact string and read the color key from the NEW_THEME_COLOR extra.
        intent.setAction("com.teldemex.app.remindnote.ACTION_THEME_CHANGE");

        // Carries the color key unchanged. This method does not check the key and does not store
        // it in app.
        intent.putExtra("NEW_THEME_COLOR", color);

        // Restores app from the passed activity when the field is null, using the same cast, and
        // the same ClassCastException risk, as the constructor.
        if (app == null) {
            app = (RemindNoteApp) activity.getApplicationContext();
        }

        // All four setters run before startActivity, so the new values are already in app when the
        // new instance starts. The lock skip becomes true, and list view mode, vibration and sound
        // are all set to false. This method does not restore them afterwards.
        app.setSkipLockOnReturn(true);

        app.setListViewMode(false);

        app.setVibrateEnabled(false);

        app.setSoundEnabled(false);

        // Only startActivity is called. No intent flags are set, and the calling activity is not
        // finished here.
        activity.startActivity(intent);
    }

    /**
     * Reads colorAccent from the style that getThemeStyle picks for the stored theme and toolbar
     * mode, not from the activity's current theme. The result therefore follows the stored
     * settings even before the activity is recreated. Example: theme "teal" in dark mode resolves
     * default_dark_theme, so the accent is that style's colorAccent.
     */
    public int getAccentColor(Activity activity) {

        int styleId = getThemeStyle(activity, app.getThemeColor());

        // obtainStyledAttributes(resId, attrs) reads attributes straight from the given style
        // resource. Because the attribute array has one element, the value sits at index 0.
        TypedArray typedArray = activity.getTheme().obtainStyledAttributes(styleId, new int[]{R.attr.colorAccent});

        // The default of 0 is fully transparent, and it is returned when the style does not define
        // the attribute.
        int accentColor = typedArray.getColor(0, 0);
        // recycle hands the array back to the framework, so it must come after the read, and the
        // array must not be used again.
        typedArray.recycle();

        return accentColor;
    }

    /**
     * Same lookup as getAccentColor, but for the platform textColor attribute. A style without
     * that attribute yields 0.
     */
    public int getTextColor(Activity activity) {

        int styleId = getThemeStyle(activity, app.getThemeColor());

        TypedArray typedArray = activity.getTheme().obtainStyledAttributes(styleId, new int[]{android.R.attr.textColor});

        int themeSelectableColor = typedArray.getColor(0, 0);

        typedArray.recycle();

        return themeSelectableColor;
    }

    /**
     * Reads the app attribute viewSelectableColor, which is a different attribute from the
     * themeSelectableColor read by getThemeSelectableColor.
     */
    public int getSelectableColor(Activity activity) {

        int styleId = getThemeStyle(activity, app.getThemeColor());

        TypedArray typedArray = activity.getTheme().obtainStyledAttributes(styleId, new int[]{R.attr.viewSelectableColor});

        int themeSelectableColor = typedArray.getColor(0, 0);

        typedArray.recycle();

        return themeSelectableColor;
    }

    /**
     * Returns the fill color for a note key, taking the dm_ resource in DARK_MODE_TOOLBAR and the
     * plain resource in either other mode. It accepts 14 keys ending in "_note", the same set as
     * applyNoteBackground, applyNoteToolbar and getNoteHighlightColor, so a new note color needs
     * all four switches changed. Example: "red_note" returns red_note with a white or colored
     * toolbar and dm_red_note in dark mode.
     */
    public int getNoteColor(Context context, String color) {

        // Read once, so every branch compares against the same value. A null mode would throw on
        // the first equals.
        String accountToolbarMode = app.getToolbarType();

        // Switching on a null String throws NullPointerException, so callers must pass a key. An
        // unmatched key leaves the switch and reaches the fallback after it.
        switch (color) {
            case "blue_grey_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    // Any mode other than DARK_MODE_TOOLBAR, WHITE_TOOLBAR included, lands in the
                    // else branch and gets the plain resource.
                    return context.getResources().getColor(R.color.dm_blue_grey_note);
                } else {
                    return context.getResources().getColor(R.color.blue_grey_note);
                }
            case "light_green_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return context.getResources().getColor(R.color.dm_light_green_note);
                } else {
                    return context.getResources().getColor(R.color.light_green_note);
                }
            case "indigo_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return context.getResources().getColor(R.color.dm_indigo_note);
                } else {
                    return context.getResources().getColor(R.color.indigo_note);
                }
            case "orange_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return context.getResources().getColor(R.color.dm_orange_note);
                } else {
                    return context.getResources().getColor(R.color.orange_note);
                }
            case "purple_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return context.getResources().getColor(R.color.dm_purple_note);
                } else {
                    return context.getResources().getColor(R.color.purple_note);
                }
            case "yellow_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return context.getResources().getColor(R.color.dm_yellow_note);
                } else {
                    return context.getResources().getColor(R.color.yellow_note);
                }
            case "deep_purple_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return context.getResources().getColor(R.color.dm_deep_purple_note);
                } else {
                    return context.getResources().getColor(R.color.deep_purple_note);
                }
            case "light_blue_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return context.getResources().getColor(R.color.dm_light_blue_note);
                } else {
                    return context.getResources().getColor(R.color.light_blue_note);
                }
            case "red_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return context.getResources().getColor(R.color.dm_red_note);
                } else {
                    return context.getResources().getColor(R.color.red_note);
                }
            case "cyan_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return context.getResources().getColor(R.color.dm_cyan_note);
                } else {
                    return context.getResources().getColor(R.color.cyan_note);
                }
            case "lime_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return context.getResources().getColor(R.color.dm_lime_note);
                } else {
                    return context.getResources().getColor(R.color.lime_note);
                }
            case "pink_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return context.getResources().getColor(R.color.dm_pink_note);
                } else {
                    return context.getResources().getColor(R.color.pink_note);
                }
            case "teal_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return context.getResources().getColor(R.color.dm_teal_note);
                } else {
                    return context.getResources().getColor(R.color.teal_note);
                }
            case "brown_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return context.getResources().getColor(R.color.dm_brown_note);
                } else {
                    return context.getResources().getColor(R.color.brown_note);
                }

        }

        // Fallback for unlisted keys such as "white_note": black_note in dark mode and white_note
        // otherwise.
        if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
            return context.getResources().getColor(R.color.black_note);
        } else {
            return context.getResources().getColor(R.color.white_note);
        }
    }

    /**
     * Returns a stronger shade of the note's hue for highlighting. In dark mode it is mostly the
     * 600 tone, with red and pink at 400 and teal at 700. In the other modes it is a 200_highlight
     * tone, except that orange, light blue, red and pink use 100_selectable and yellow uses
     * yellow_500. Example: "teal_note" gives teal_700 in dark mode and teal_200_highlight
     * otherwise.
     */
    public int getNoteHighlightColor(Activity activity, String selectedColor) {

        String accountToolbarMode = app.getToolbarType();

        switch (selectedColor) {
            case "light_green_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return activity.getResources().getColor(R.color.light_green_600);
                } else {
                    return activity.getResources().getColor(R.color.light_green_200_highlight);
                }
            case "blue_grey_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return activity.getResources().getColor(R.color.blue_grey_600);
                } else {
                    return activity.getResources().getColor(R.color.blue_grey_200_highlight);
                }
            case "indigo_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return activity.getResources().getColor(R.color.indigo_600);
                } else {
                    return activity.getResources().getColor(R.color.indigo_200_highlight);
                }
            // orange_note takes its highlight from the deep_orange palette in both modes, while
            // getNoteColor uses the orange_note resources for it.
            case "orange_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return activity.getResources().getColor(R.color.deep_orange_600);
                } else {
                    return activity.getResources().getColor(R.color.deep_orange_100_selectable);
                }
            case "purple_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return activity.getResources().getColor(R.color.purple_600);
                } else {
                    return activity.getResources().getColor(R.color.purple_200_highlight);
                }
            case "yellow_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return activity.getResources().getColor(R.color.yellow_600);
                } else {
                    return activity.getResources().getColor(R.color.yellow_500);
                }
            case "deep_purple_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return activity.getResources().getColor(R.color.deep_purple_600);
                } else {
                    return activity.getResources().getColor(R.color.deep_purple_200_highlight);
                }
            case "light_blue_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return activity.getResources().getColor(R.color.light_blue_600);
                } else {
                    return activity.getResources().getColor(R.color.light_blue_100_selectable);
                }
            case "red_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return activity.getResources().getColor(R.color.red_400);
                } else {
                    return activity.getResources().getColor(R.color.red_100_selectable);
                }
            case "cyan_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return activity.getResources().getColor(R.color.cyan_600);
                } else {
                    return activity.getResources().getColor(R.color.cyan_200_highlight);
                }
            case "lime_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return activity.getResources().getColor(R.color.lime_600);
                } else {
                    return activity.getResources().getColor(R.color.lime_200_highlight);
                }
            case "pink_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return activity.getResources().getColor(R.color.pink_400);
                } else {
                    return activity.getResources().getColor(R.color.pink_100_selectable);
                }
            case "teal_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return activity.getResources().getColor(R.color.teal_700);
                } else {
                    return activity.getResources().getColor(R.color.teal_200_highlight);
                }
            case "brown_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return activity.getResources().getColor(R.color.brown_600);
                } else {
                    return activity.getResources().getColor(R.color.brown_200_highlight);
                }
        }

        // Unlisted keys, which include the plain note that getNoteColor shows as black or white,
        // highlight in grey: grey_700 in dark mode and grey_200_highlight otherwise.
        if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
            return activity.getResources().getColor(R.color.grey_700);
        } else {
            return activity.getResources().getColor(R.color.grey_200_highlight);
        }
    }

    /**
     * Reads themeSelectableColor from the stored theme's style. applyThemeSelectableBackground and
     * applyOutlineBorder make the same read through the captured activity before using the color.
     */
    public int getThemeSelectableColor(Activity activity) {

        int styleId = getThemeStyle(activity, app.getThemeColor());

        TypedArray typedArray = activity.getTheme().obtainStyledAttributes(styleId, new int[]{R.attr.themeSelectableColor});

        int themeSelectableColor = typedArray.getColor(0, 0);

        typedArray.recycle();

        return themeSelectableColor;
    }

    // Resolves the style resource for a theme color and the current toolbar mode
    public int getThemeStyle(Activity activity, String color) {

        // The mode comes from getToolbarType and has three outcomes: "DARK_MODE_TOOLBAR",
        // "WHITE_TOOLBAR", and anything else, which counts as the colored toolbar. Comparisons are
        // exact and case sensitive, and a null value throws NullPointerException on equals.
        String accountToolbarMode = app.getToolbarType();

        // Covers 21 theme keys. In dark mode, indigo, deep_orange, deep_purple, red, blue, cyan,
        // pink and green have their own dark styles, and the rest share default_dark_theme.
        // Example: "red" in dark mode returns red_color_dark_theme, "orange" returns
        // default_dark_theme, and "orange" with WHITE_TOOLBAR returns orange_white_toolbar_theme.
        switch (color) {
            // white has no styles of its own. It resolves to the indigo light styles and to
            // default_dark_theme, the same results as the fallback after the switch.
            case "white":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return R.style.default_dark_theme;
                } else if (accountToolbarMode.equals("WHITE_TOOLBAR")) {
                    return R.style.indigo_white_toolbar_theme;
                } else {
                    return R.style.indigo_color_toolbar_theme;
                }
            case "black":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return R.style.default_dark_theme;
                } else if (accountToolbarMode.equals("WHITE_TOOLBAR")) {
                    return R.style.black_white_toolbar_theme;
                } else {
                    return R.style.black_color_toolbar_theme;
                }
            case "blue_grey":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return R.style.default_dark_theme;
                } else if (accountToolbarMode.equals("WHITE_TOOLBAR")) {
                    return R.style.blue_grey_white_toolbar_theme;
                } else {
                    return R.style.blue_grey_color_toolbar_theme;
                }
            case "light_green":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return R.style.default_dark_theme;
                } else if (accountToolbarMode.equals("WHITE_TOOLBAR")) {
                    return R.style.light_green_white_toolbar_theme;
                } else {
                    return R.style.light_green_color_toolbar_theme;
                }
            case "indigo":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    // indigo has a dedicated dark style, so white and indigo agree in the two
                    // light modes but differ in dark mode: default_dark_theme for white,
                    // indigo_color_dark_theme for indigo.
                    return R.style.indigo_color_dark_theme;
                } else if (accountToolbarMode.equals("WHITE_TOOLBAR")) {
                    return R.style.indigo_white_toolbar_theme;
                } else {
                    return R.style.indigo_color_toolbar_theme;
                }
            case "orange":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return R.style.default_dark_theme;
                } else if (accountToolbarMode.equals("WHITE_TOOLBAR")) {
                    return R.style.orange_white_toolbar_theme;
                } else {
                    return R.style.orange_color_toolbar_theme;
                }
            case "purple":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return R.style.default_dark_theme;
                } else if (accountToolbarMode.equals("WHITE_TOOLBAR")) {
                    return R.style.purple_white_toolbar_theme;
                } else {
                    return R.style.purple_color_toolbar_theme;
                }
            case "yellow":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return R.style.default_dark_theme;
                } else if (accountToolbarMode.equals("WHITE_TOOLBAR")) {
                    return R.style.yellow_white_toolbar_theme;
                } else {
                    return R.style.yellow_color_toolbar_theme;
                }
            case "deep_orange":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return R.style.deep_orange_color_dark_theme;
                } else if (accountToolbarMode.equals("WHITE_TOOLBAR")) {
                    return R.style.deep_orange_white_toolbar_theme;
                } else {
                    return R.style.deep_orange_color_toolbar_theme;
                }
            case "deep_purple":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return R.style.deep_purple_color_dark_theme;
                } else if (accountToolbarMode.equals("WHITE_TOOLBAR")) {
                    return R.style.deep_purple_white_toolbar_theme;
                } else {
                    return R.style.deep_purple_color_toolbar_theme;
                }
            case "light_blue":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return R.style.default_dark_theme;
                } else if (accountToolbarMode.equals("WHITE_TOOLBAR")) {
                    return R.style.light_blue_white_toolbar_theme;
                } else {
                    return R.style.light_blue_color_toolbar_theme;
                }
            case "red":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return R.style.red_color_dark_theme;
                } else if (accountToolbarMode.equals("WHITE_TOOLBAR")) {
                    return R.style.red_white_toolbar_theme;
                } else {
                    return R.style.red_color_toolbar_theme;
                }
            case "blue":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return R.style.blue_color_dark_theme;
                } else if (accountToolbarMode.equals("WHITE_TOOLBAR")) {
                    return R.style.blue_white_toolbar_theme;
                } else {
                    return R.style.blue_color_toolbar_theme;
                }
            case "cyan":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return R.style.cyan_color_dark_theme;
                } else if (accountToolbarMode.equals("WHITE_TOOLBAR")) {
                    return R.style.cyan_white_toolbar_theme;
                } else {
                    return R.style.cyan_color_toolbar_theme;
                }
            case "grey":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return R.style.default_dark_theme;
                } else if (accountToolbarMode.equals("WHITE_TOOLBAR")) {
                    return R.style.grey_white_toolbar_theme;
                } else {
                    return R.style.grey_color_toolbar_theme;
                }
            case "lime":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return R.style.default_dark_theme;
                } else if (accountToolbarMode.equals("WHITE_TOOLBAR")) {
                    return R.style.lime_white_toolbar_theme;
                } else {
                    return R.style.lime_color_toolbar_theme;
                }
            case "pink":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return R.style.pink_color_dark_theme;
                } else if (accountToolbarMode.equals("WHITE_TOOLBAR")) {
                    return R.style.pink_white_toolbar_theme;
                } else {
                    return R.style.pink_color_toolbar_theme;
                }
            case "teal":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return R.style.default_dark_theme;
                } else if (accountToolbarMode.equals("WHITE_TOOLBAR")) {
                    return R.style.teal_white_toolbar_theme;
                } else {
                    return R.style.teal_color_toolbar_theme;
                }
            case "amber":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return R.style.default_dark_theme;
                } else if (accountToolbarMode.equals("WHITE_TOOLBAR")) {
                    return R.style.amber_white_toolbar_theme;
                } else {
                    return R.style.amber_color_toolbar_theme;
                }

            case "brown":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return R.style.default_dark_theme;
                } else if (accountToolbarMode.equals("WHITE_TOOLBAR")) {
                    return R.style.brown_white_toolbar_theme;
                } else {
                    return R.style.brown_color_toolbar_theme;
                }
            case "green":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    return R.style.green_color_dark_theme;
                } else if (accountToolbarMode.equals("WHITE_TOOLBAR")) {
                    return R.style.green_white_toolbar_theme;
                } else {
                    return R.style.green_color_toolbar_theme;
                }
        }

        // Unlisted keys behave like white. Example: "magenta" with a colored toolbar gives
        // indigo_color_toolbar_theme, and in dark mode it gives default_dark_theme rather than
        // indigo's dark style.
        if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
            return R.style.default_dark_theme;
        } else if (accountToolbarMode.equals("WHITE_TOOLBAR")) {
            return R.style.indigo_white_toolbar_theme;
        } else {
            return R.style.indigo_color_toolbar_theme;
        }
    }

    /**
     * Styles a toolbar from the stored theme and then, except on the note pages, colors the status
     * bar. The toolbar must already have a non-null title, because both this method and
     * applyToolbarStyle call toString on it and compare it with the page titles.
     */
    public void applyToolbarTheme(Activity activity, Toolbar toolbar) {

        String theme = app.getThemeColor();

        applyToolbarStyle(activity, toolbar, theme);

        // The comparison is exact against the localized string resources. A title set after this
        // call does not change the result.
        String title = toolbar.getTitle().toString();

        // On the add, edit and view pages the status bar is left as it is, just as
        // applyToolbarStyle leaves those toolbars alone. applyNoteToolbar offers note-color
        // styling that does not depend on the title.
        if (!title.equals(activity.getResources().getString(R.string.add_page_title)) &&
                !title.equals(activity.getResources().getString(R.string.edit_page_title)) &&
                !title.equals(activity.getResources().getString(R.string.view_page_title))) {

            applyStatusBarColor(activity, theme);
        }
    }

    /**
     * Sets a pale tint of the theme color as the view background, using each palette's
     * 100_selectable tone. The choice depends only on the theme key, so dark mode gets the same
     * tint as the light modes.
     */
    public void applyThemeBackground(Activity activity, View view) {

        app.getToolbarType();
        String theme = app.getThemeColor();

        // Every case returns right after its single setBackgroundColor call, so each invocation
        // sets the background exactly once.
        switch (theme) {
            case "black":
                // black is the one listed key that does not use a 100_selectable tone; it gets
                // grey_400.
                view.setBackgroundColor(activity.getResources().getColor(R.color.grey_400));
                return;
            case "blue_grey":
                view.setBackgroundColor(activity.getResources().getColor(R.color.blue_grey_100_selectable));
                return;
            case "light_green":
                view.setBackgroundColor(activity.getResources().getColor(R.color.light_green_100_selectable));
                return;
            case "indigo":
                view.setBackgroundColor(activity.getResources().getColor(R.color.indigo_100_selectable));
                return;
            case "orange":
                view.setBackgroundColor(activity.getResources().getColor(R.color.orange_100_selectable));
                return;
            case "purple":
                view.setBackgroundColor(activity.getResources().getColor(R.color.purple_100_selectable));
                return;
            case "yellow":
                view.setBackgroundColor(activity.getResources().getColor(R.color.yellow_100_selectable));
                return;
            case "deep_orange":
                view.setBackgroundColor(activity.getResources().getColor(R.color.deep_orange_100_selectable));
                return;
            case "deep_purple":
                view.setBackgroundColor(activity.getResources().getColor(R.color.deep_purple_100_selectable));
                return;
            case "light_blue":
                view.setBackgroundColor(activity.getResources().getColor(R.color.light_blue_100_selectable));
                return;
            case "red":
                view.setBackgroundColor(activity.getResources().getColor(R.color.red_100_selectable));
                return;
            case "blue":
                view.setBackgroundColor(activity.getResources().getColor(R.color.blue_100_selectable));
                return;
            case "cyan":
                view.setBackgroundColor(activity.getResources().getColor(R.color.cyan_100_selectable));
                return;
            case "grey":
                view.setBackgroundColor(activity.getResources().getColor(R.color.grey_100_selectable));
                return;
            case "lime":
                view.setBackgroundColor(activity.getResources().getColor(R.color.lime_100_selectable));
                return;
            case "pink":
                view.setBackgroundColor(activity.getResources().getColor(R.color.pink_100_selectable));
                return;
            case "teal":
                view.setBackgroundColor(activity.getResources().getColor(R.color.teal_100_selectable));
                return;
            case "amber":
                view.setBackgroundColor(activity.getResources().getColor(R.color.amber_100_selectable));
                return;

            case "brown":
                view.setBackgroundColor(activity.getResources().getColor(R.color.brown_100_selectable));
                return;
            case "green":
                view.setBackgroundColor(activity.getResources().getColor(R.color.green_100_selectable));
                return;
            default:
                // The default branch also catches white, which has no case here, so white and
                // unlisted keys both get indigo_100_selectable.
                view.setBackgroundColor(activity.getResources().getColor(R.color.indigo_100_selectable));

        }
    }

    /**
     * Paints a view with the same color getNoteColor returns for the key: the dm_ variant in dark
     * mode, the plain resource otherwise, and black_note or white_note for unlisted keys. It
     * repeats the mapping instead of calling getNoteColor, so the two must be edited together.
     */
    public void applyNoteBackground(Activity activity, View view, String selColor) {

        String accountToolbarMode = app.getToolbarType();

        // Each case returns after painting, which keeps control away from the fallback below. A
        // key not listed drops out of the switch and reaches that fallback.
        switch (selColor) {
            case "light_blue_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.dm_light_blue_note));
                } else {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.light_blue_note));
                }
                return;
            case "light_green_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.dm_light_green_note));

                } else {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.light_green_note));
                }
                return;
            case "deep_purple_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.dm_deep_purple_note));
                } else {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.deep_purple_note));
                }
                return;
            case "purple_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.dm_purple_note));
                } else {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.purple_note));
                }
                return;
            case "orange_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.dm_orange_note));
                } else {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.orange_note));
                }
                return;
            case "yellow_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.dm_yellow_note));
                } else {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.yellow_note));
                }
                return;
            case "red_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.dm_red_note));
                } else {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.red_note));
                }
                return;
            case "blue_grey_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.dm_blue_grey_note));
                } else {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.blue_grey_note));
                }
                return;
            case "brown_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.dm_brown_note));
                } else {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.brown_note));
                }
                return;
            case "lime_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.dm_lime_note));
                } else {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.lime_note));
                }
                return;
            case "cyan_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.dm_cyan_note));
                } else {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.cyan_note));
                }
                return;
            case "teal_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.dm_teal_note));
                } else {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.teal_note));
                }
                return;
            case "indigo_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.dm_indigo_note));
                } else {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.indigo_note));
                }
                return;
            case "pink_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.dm_pink_note));
                } else {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.pink_note));
                }
                return;
        }

        if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
            view.setBackgroundColor(activity.getResources().getColor(R.color.black_note));
        } else {
            view.setBackgroundColor(activity.getResources().getColor(R.color.white_note));
        }
    }

    /**
     * Colors the status bar from a theme key. In dark mode every key gives night_mode_bg. In the
     * other modes most keys use their 800 tone, red and pink use 700, black is pure black, white
     * is grey_400 and unlisted keys get indigo_800. The key comes from the caller:
     * setActivityTheme passes the chosen color, and applyToolbarTheme passes the stored one.
     */
    public void applyStatusBarColor(Activity activity, String theme) {

        // Both the flag and the color below are applied to this same window object.
        Window window = activity.getWindow();

        // The mode is read from app rather than passed in, so a caller cannot choose it for the
        // status bar.
        String accountToolbarMode = app.getToolbarType();

        switch (theme) {
            case "white":
                // The window only draws a status bar color while it has
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, so every path adds the flag before
                // setting the color. addFlags ORs the bit in, so repeating it has no further
                // effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    // Every key shares night_mode_bg in dark mode, so the theme color never
                    // reaches the status bar there.
                    window.setStatusBarColor(activity.getResources().getColor(R.color.night_mode_bg));
                } else {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.grey_400));
                }
                return;
            case "black":
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.night_mode_bg));
                } else {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.black));
                }
                return;
            // This key appears only in this method. getThemeStyle and setActivityTheme treat
            // "grey_900" as an unlisted key and resolve indigo styles for it.
            case "grey_900":
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.night_mode_bg));
                } else {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.grey_900));
                }
                return;
            case "blue_grey":
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.night_mode_bg));
                } else {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.blue_grey_800));
                }
                return;
            case "light_green":
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.night_mode_bg));
                } else {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.light_green_800));
                }
                return;
            case "indigo":
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.night_mode_bg));
                } else {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.indigo_800));
                }
                return;
            case "orange":
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.night_mode_bg));
                } else {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.orange_800));
                }
                return;
            case "purple":
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.night_mode_bg));
                } else {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.purple_800));
                }
                return;
            case "deep_orange":
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.night_mode_bg));
                } else {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.deep_orange_800));
                }
                return;
            case "yellow":
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.night_mode_bg));
                } else {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.yellow_800));
                }
                // break ends the switch, and nothing follows it, so the effect is the same as the
                // return used by the other cases.
                break;
            case "deep_purple":
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.night_mode_bg));
                } else {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.deep_purple_800));
                }
                return;
            case "light_blue":
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.night_mode_bg));
                } else {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.light_blue_800));
                }
                return;
            case "red":
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.night_mode_bg));
                } else {
                    // red and pink are the two keys that use the 700 tone here instead of 800.
                    window.setStatusBarColor(activity.getResources().getColor(R.color.red_700));
                }
                return;
            case "blue":
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.night_mode_bg));
                } else {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.blue_800));
                }
                return;
            case "grey":
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.night_mode_bg));
                } else {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.grey_800));
                }
                return;
            case "cyan":
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.night_mode_bg));
                } else {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.cyan_800));
                }
                return;
            case "lime":
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.night_mode_bg));
                } else {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.lime_800));
                }
                return;
            // From pink onward the flag is added inside each branch instead of before the mode
            // test. The window ends up in the same state either way.
            case "pink":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(activity.getResources().getColor(R.color.night_mode_bg));
                } else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(activity.getResources().getColor(R.color.pink_700));
                }
                return;
            case "teal":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(activity.getResources().getColor(R.color.night_mode_bg));
                } else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(activity.getResources().getColor(R.color.teal_800));
                }
                return;
            case "amber":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(activity.getResources().getColor(R.color.night_mode_bg));
                } else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(activity.getResources().getColor(R.color.amber_800));
                }
                return;
            case "brown":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(activity.getResources().getColor(R.color.night_mode_bg));
                } else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(activity.getResources().getColor(R.color.brown_800));
                }
                return;
            case "green":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(activity.getResources().getColor(R.color.night_mode_bg));
                } else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(activity.getResources().getColor(R.color.green_800));
                }
                break;
            // Unlisted keys get indigo_800 in the light modes, matching the indigo styles
            // getThemeStyle resolves for them.
            default:
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.night_mode_bg));
                } else {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.indigo_800));
                }
        }
    }

    /**
     * Sets a dark text color from the theme's palette, mostly its 900 tone, without looking at the
     * toolbar mode. white uses grey_700, black uses black, and unlisted keys use indigo_900.
     * Example: theme "teal" gives teal_900 whether or not dark mode is on.
     */
    public void applyTextColor(Activity activity, TextView textView) {
        // The key is read from app on each call. Text colored before a theme change keeps its old
        // color until this method runs again.
        switch (app.getThemeColor()) {
            case "white":
                textView.setTextColor(activity.getResources().getColor(R.color.grey_700));
                return;
            case "black":
                textView.setTextColor(activity.getResources().getColor(R.color.black));
                return;
            case "blue_grey":
                textView.setTextColor(activity.getResources().getColor(R.color.blue_grey_900));
                return;
            case "light_green":
                textView.setTextColor(activity.getResources().getColor(R.color.light_green_900));
                return;
            case "indigo":
                textView.setTextColor(activity.getResources().getColor(R.color.indigo_900));
                return;
            case "orange":
                textView.setTextColor(activity.getResources().getColor(R.color.orange_900));
                return;
            case "purple":
                textView.setTextColor(activity.getResources().getColor(R.color.purple_900));
                return;
            case "yellow":
                textView.setTextColor(activity.getResources().getColor(R.color.yellow_900));
                return;
            case "deep_orange":
                textView.setTextColor(activity.getResources().getColor(R.color.deep_orange_900));
                return;
            case "deep_purple":
                textView.setTextColor(activity.getResources().getColor(R.color.deep_purple_900));
                return;
            case "light_blue":
                textView.setTextColor(activity.getResources().getColor(R.color.light_blue_900));
                return;
            case "red":
                textView.setTextColor(activity.getResources().getColor(R.color.red_900));
                return;
            case "blue":
                textView.setTextColor(activity.getResources().getColor(R.color.blue_900));
                return;
            case "grey":
                textView.setTextColor(activity.getResources().getColor(R.color.grey_900));
                return;
            case "cyan":
                textView.setTextColor(activity.getResources().getColor(R.color.cyan_900));
                return;
            case "lime":
                textView.setTextColor(activity.getResources().getColor(R.color.lime_900));
                return;
            case "pink":
                textView.setTextColor(activity.getResources().getColor(R.color.pink_900));
                return;
            case "teal":
                textView.setTextColor(activity.getResources().getColor(R.color.teal_900));
                return;
            case "amber":
                textView.setTextColor(activity.getResources().getColor(R.color.amber_900));
                return;

            case "brown":
                textView.setTextColor(activity.getResources().getColor(R.color.brown_900));
                return;
            case "green":
                textView.setTextColor(activity.getResources().getColor(R.color.green_900));
                return;
            default:
                textView.setTextColor(activity.getResources().getColor(R.color.indigo_900));
        }
    }

    /**
     * Fills a view with the shade that applyToolbarStyle gives the colored toolbar for each key.
     * The toolbar mode is not consulted, so dark mode still gets the bright shade. Unlisted keys
     * use indigo_600.
     */
    public void applyAccentShadeBackground(Activity activity, View view) {
        switch (app.getThemeColor()) {
            case "amber":
                view.setBackgroundColor(activity.getResources().getColor(R.color.amber_600));
                return;
            case "blue":
                view.setBackgroundColor(activity.getResources().getColor(R.color.blue_600));
                return;
            case "cyan":
                view.setBackgroundColor(activity.getResources().getColor(R.color.cyan_600));
                return;
            case "deep_orange":
                view.setBackgroundColor(activity.getResources().getColor(R.color.deep_orange_600));
                return;
            case "deep_purple":
                // deep_purple is the one key whose shade differs from the colored toolbar: it uses
                // deep_purple_a400_colorAccent here and deep_purple_600 there.
                view.setBackgroundColor(activity.getResources().getColor(R.color.deep_purple_a400_colorAccent));
                return;
            case "indigo":
                view.setBackgroundColor(activity.getResources().getColor(R.color.indigo_600));
                return;
            case "black":
                view.setBackgroundColor(activity.getResources().getColor(R.color.black));
                return;
            case "orange":
                view.setBackgroundColor(activity.getResources().getColor(R.color.orange_600));
                return;
            case "purple":
                view.setBackgroundColor(activity.getResources().getColor(R.color.purple_600));
                return;
            case "red":
                view.setBackgroundColor(activity.getResources().getColor(R.color.red_400));
                return;
            case "teal":
                view.setBackgroundColor(activity.getResources().getColor(R.color.teal_600));
                return;
            case "yellow":
                view.setBackgroundColor(activity.getResources().getColor(R.color.yellow_600));
                return;
            case "grey":
                view.setBackgroundColor(activity.getResources().getColor(R.color.grey_600));
                return;
            case "lime":
                view.setBackgroundColor(activity.getResources().getColor(R.color.lime_700));
                return;
            case "pink":
                view.setBackgroundColor(activity.getResources().getColor(R.color.pink_400));
                return;
            case "light_blue":
                view.setBackgroundColor(activity.getResources().getColor(R.color.light_blue_600));
                return;
            case "white":
                view.setBackgroundColor(activity.getResources().getColor(R.color.white));
                return;
            case "blue_grey":
                view.setBackgroundColor(activity.getResources().getColor(R.color.blue_grey_600));
                return;
            case "light_green":
                view.setBackgroundColor(activity.getResources().getColor(R.color.light_green_700));
                return;
            case "brown":
                view.setBackgroundColor(activity.getResources().getColor(R.color.brown_600));
                return;
            case "green":
                view.setBackgroundColor(activity.getResources().getColor(R.color.green_600));
                return;
            default:
                view.setBackgroundColor(activity.getResources().getColor(R.color.indigo_600));
        }
    }

    /**
     * Applies the style for a color key and an explicit toolbar mode, then colors the status bar.
     * When toolbarMode equals the stored mode, it sets the same style id that getThemeStyle
     * returns, including the indigo styles for white and unlisted keys. A theme applied with
     * setTheme only affects views inflated after the call, so this must run before the content
     * view is created.
     */
    public void setActivityTheme(Activity activity, String selectedColor, String toolbarMode) {

        // WHITE_TOOLBAR is tested before DARK_MODE_TOOLBAR, the reverse of getThemeStyle. The two
        // values cannot both match, so the order does not change the result. Example: "cyan" with
        // DARK_MODE_TOOLBAR sets cyan_color_dark_theme.
        switch (selectedColor) {
            case "black":
                if (toolbarMode.equals("WHITE_TOOLBAR")) {
                    activity.setTheme(R.style.black_white_toolbar_theme);
                } else if (toolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    activity.setTheme(R.style.default_dark_theme);
                } else {
                    activity.setTheme(R.style.black_color_toolbar_theme);
                }
                break;
            case "blue_grey":
                if (toolbarMode.equals("WHITE_TOOLBAR")) {
                    activity.setTheme(R.style.blue_grey_white_toolbar_theme);
                } else if (toolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    activity.setTheme(R.style.default_dark_theme);
                } else {
                    activity.setTheme(R.style.blue_grey_color_toolbar_theme);
                }
                break;
            case "light_green":
                if (toolbarMode.equals("WHITE_TOOLBAR")) {
                    activity.setTheme(R.style.light_green_white_toolbar_theme);
                } else if (toolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    activity.setTheme(R.style.default_dark_theme);
                } else {
                    activity.setTheme(R.style.light_green_color_toolbar_theme);
                }
                break;
            case "indigo":
                if (toolbarMode.equals("WHITE_TOOLBAR")) {
                    activity.setTheme(R.style.indigo_white_toolbar_theme);
                } else if (toolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    activity.setTheme(R.style.indigo_color_dark_theme);
                } else {
                    activity.setTheme(R.style.indigo_color_toolbar_theme);
                }
                break;
            case "orange":
                if (toolbarMode.equals("WHITE_TOOLBAR")) {
                    activity.setTheme(R.style.orange_white_toolbar_theme);
                } else if (toolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    activity.setTheme(R.style.default_dark_theme);
                } else {
                    activity.setTheme(R.style.orange_color_toolbar_theme);
                }
                break;
            case "purple":
                if (toolbarMode.equals("WHITE_TOOLBAR")) {
                    activity.setTheme(R.style.purple_white_toolbar_theme);
                } else if (toolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    activity.setTheme(R.style.default_dark_theme);
                } else {
                    activity.setTheme(R.style.purple_color_toolbar_theme);
                }
                break;
            case "yellow":
                if (toolbarMode.equals("WHITE_TOOLBAR")) {
                    activity.setTheme(R.style.yellow_white_toolbar_theme);
                } else if (toolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    activity.setTheme(R.style.default_dark_theme);
                } else {
                    activity.setTheme(R.style.yellow_color_toolbar_theme);
                }
                break;
            case "deep_orange":
                if (toolbarMode.equals("WHITE_TOOLBAR")) {
                    activity.setTheme(R.style.deep_orange_white_toolbar_theme);
                } else if (toolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    activity.setTheme(R.style.deep_orange_color_dark_theme);
                } else {
                    activity.setTheme(R.style.deep_orange_color_toolbar_theme);
                }
                break;
            case "deep_purple":
                if (toolbarMode.equals("WHITE_TOOLBAR")) {
                    activity.setTheme(R.style.deep_purple_white_toolbar_theme);
                } else if (toolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    activity.setTheme(R.style.deep_purple_color_dark_theme);
                } else {
                    activity.setTheme(R.style.deep_purple_color_toolbar_theme);
                }
                break;
            case "light_blue":
                if (toolbarMode.equals("WHITE_TOOLBAR")) {
                    activity.setTheme(R.style.light_blue_white_toolbar_theme);
                } else if (toolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    activity.setTheme(R.style.default_dark_theme);
                } else {
                    activity.setTheme(R.style.light_blue_color_toolbar_theme);
                }
                break;
            case "red":
                if (toolbarMode.equals("WHITE_TOOLBAR")) {
                    activity.setTheme(R.style.red_white_toolbar_theme);
                } else if (toolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    activity.setTheme(R.style.red_color_dark_theme);
                } else {
                    activity.setTheme(R.style.red_color_toolbar_theme);
                }
                break;
            case "blue":
                if (toolbarMode.equals("WHITE_TOOLBAR")) {
                    activity.setTheme(R.style.blue_white_toolbar_theme);
                } else if (toolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    activity.setTheme(R.style.blue_color_dark_theme);
                } else {
                    activity.setTheme(R.style.blue_color_toolbar_theme);
                }
                break;
            case "grey":
                if (toolbarMode.equals("WHITE_TOOLBAR")) {
                    activity.setTheme(R.style.grey_white_toolbar_theme);
                } else if (toolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    activity.setTheme(R.style.default_dark_theme);
                } else {
                    activity.setTheme(R.style.grey_color_toolbar_theme);
                }
                break;
            case "cyan":
                if (toolbarMode.equals("WHITE_TOOLBAR")) {
                    activity.setTheme(R.style.cyan_white_toolbar_theme);
                } else if (toolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    activity.setTheme(R.style.cyan_color_dark_theme);
                } else {
                    activity.setTheme(R.style.cyan_color_toolbar_theme);
                }
                break;
            case "lime":
                if (toolbarMode.equals("WHITE_TOOLBAR")) {
                    activity.setTheme(R.style.lime_white_toolbar_theme);
                } else if (toolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    activity.setTheme(R.style.default_dark_theme);
                } else {
                    activity.setTheme(R.style.lime_color_toolbar_theme);
                }
                break;
            case "pink":
                if (toolbarMode.equals("WHITE_TOOLBAR")) {
                    activity.setTheme(R.style.pink_white_toolbar_theme);
                } else if (toolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    activity.setTheme(R.style.pink_color_dark_theme);
                } else {
                    activity.setTheme(R.style.pink_color_toolbar_theme);
                }
                break;
            case "teal":
                if (toolbarMode.equals("WHITE_TOOLBAR")) {
                    activity.setTheme(R.style.teal_white_toolbar_theme);
                } else if (toolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    activity.setTheme(R.style.default_dark_theme);
                } else {
                    activity.setTheme(R.style.teal_color_toolbar_theme);
                }
                break;
            case "amber":
                if (toolbarMode.equals("WHITE_TOOLBAR")) {
                    activity.setTheme(R.style.amber_white_toolbar_theme);
                } else if (toolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    activity.setTheme(R.style.default_dark_theme);
                } else {
                    activity.setTheme(R.style.amber_color_toolbar_theme);
                }
                break;

            case "brown":
                if (toolbarMode.equals("WHITE_TOOLBAR")) {
                    activity.setTheme(R.style.brown_white_toolbar_theme);
                } else if (toolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    activity.setTheme(R.style.default_dark_theme);
                } else {
                    activity.setTheme(R.style.brown_color_toolbar_theme);
                }
                break;
            case "green":
                if (toolbarMode.equals("WHITE_TOOLBAR")) {
                    activity.setTheme(R.style.green_white_toolbar_theme);
                } else if (toolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    activity.setTheme(R.style.green_color_dark_theme);
                } else {
                    activity.setTheme(R.style.green_color_toolbar_theme);
                }
                break;
            // white has no case here, so it lands in this branch and gets the same styles as
            // getThemeStyle's explicit white case.
            default:
                if (toolbarMode.equals("WHITE_TOOLBAR")) {
                    activity.setTheme(R.style.indigo_white_toolbar_theme);
                } else if (toolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    activity.setTheme(R.style.default_dark_theme);
                } else {
                    activity.setTheme(R.style.indigo_color_toolbar_theme);
                }
        }

        // Passes the selected color, not the stored one. applyStatusBarColor takes the mode from
        // app rather than from toolbarMode, so if the two differ, the theme follows the argument
        // and the status bar follows the stored mode.
        applyStatusBarColor(activity, selectedColor);
    }

    /**
     * Paints the view with themeSelectableColor from the stored theme's style. The style is read
     * through the activity captured by the constructor, not through the context argument, so that
     * activity must still be usable. A style without the attribute gives 0, a transparent
     * background.
     */
    public void applyThemeSelectableBackground(Context context, View view) {

        String theme = app.getThemeColor();

        int styleId = getThemeStyle(activity, theme);

        TypedArray typedArray = activity.getTheme().obtainStyledAttributes(styleId, new int[]{R.attr.themeSelectableColor});

        int themeSelectableColor = typedArray.getColor(0, 0);

        typedArray.recycle();

        view.setBackgroundColor(themeSelectableColor);
    }

    /**
     * Styles a toolbar from a note key: the icons and title text depend on the mode, and the
     * background uses the same mapping as getNoteColor. Only dark mode gets white icons and title;
     * WHITE_TOOLBAR and the colored mode both get black ones. Unlike applyToolbarStyle, it does
     * not check the title and leaves the status bar untouched.
     */
    public void applyNoteToolbar(Activity activity, Toolbar toolbar, String selectedNoteColor) {

        String accountToolbarMode = app.getToolbarType();

        // Icons and title are set before the switch because every case below returns as soon as it
        // has set the background.
        if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {

            toolbar.setNavigationIcon(activity.getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
            toolbar.setOverflowIcon(activity.getResources().getDrawable(R.drawable.ic_more_vert_white_24dp));
            toolbar.setTitleTextAppearance(activity, R.style.ToolbarWhiteTextStyle);
        } else {
            toolbar.setNavigationIcon(activity.getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp));
            toolbar.setOverflowIcon(activity.getResources().getDrawable(R.drawable.ic_more_vert_black_24dp));
            toolbar.setTitleTextAppearance(activity, R.style.ToolbarBlackTextStyle);
        }

        // Same 14 keys as getNoteColor. Unlisted keys fall through to black_note or white_note
        // below.
        switch (selectedNoteColor) {
            case "light_blue_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    toolbar.setBackgroundColor(activity.getResources().getColor(R.color.dm_light_blue_note));
                } else {
                    toolbar.setBackgroundColor(activity.getResources().getColor(R.color.light_blue_note));
                }
                return;
            case "light_green_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    toolbar.setBackgroundColor(activity.getResources().getColor(R.color.dm_light_green_note));
                } else {
                    toolbar.setBackgroundColor(activity.getResources().getColor(R.color.light_green_note));
                }
                return;
            case "deep_purple_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    toolbar.setBackgroundColor(activity.getResources().getColor(R.color.dm_deep_purple_note));
                } else {
                    toolbar.setBackgroundColor(activity.getResources().getColor(R.color.deep_purple_note));
                }
                return;
            case "purple_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    toolbar.setBackgroundColor(activity.getResources().getColor(R.color.dm_purple_note));
                } else {
                    toolbar.setBackgroundColor(activity.getResources().getColor(R.color.purple_note));
                }
                return;
            case "orange_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    toolbar.setBackgroundColor(activity.getResources().getColor(R.color.dm_orange_note));
                } else {
                    toolbar.setBackgroundColor(activity.getResources().getColor(R.color.orange_note));
                }
                return;
            case "yellow_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    toolbar.setBackgroundColor(activity.getResources().getColor(R.color.dm_yellow_note));
                } else {
                    toolbar.setBackgroundColor(activity.getResources().getColor(R.color.yellow_note));
                }
                return;
            case "red_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    toolbar.setBackgroundColor(activity.getResources().getColor(R.color.dm_red_note));
                } else {
                    toolbar.setBackgroundColor(activity.getResources().getColor(R.color.red_note));
                }
                return;
            case "blue_grey_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    toolbar.setBackgroundColor(activity.getResources().getColor(R.color.dm_blue_grey_note));
                } else {
                    toolbar.setBackgroundColor(activity.getResources().getColor(R.color.blue_grey_note));
                }
                return;
            case "brown_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    toolbar.setBackgroundColor(activity.getResources().getColor(R.color.dm_brown_note));
                } else {
                    toolbar.setBackgroundColor(activity.getResources().getColor(R.color.brown_note));
                }
                return;
            case "lime_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    toolbar.setBackgroundColor(activity.getResources().getColor(R.color.dm_lime_note));
                } else {
                    toolbar.setBackgroundColor(activity.getResources().getColor(R.color.lime_note));
                }
                return;
            case "cyan_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    toolbar.setBackgroundColor(activity.getResources().getColor(R.color.dm_cyan_note));
                } else {
                    toolbar.setBackgroundColor(activity.getResources().getColor(R.color.cyan_note));
                }
                return;
            case "teal_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    toolbar.setBackgroundColor(activity.getResources().getColor(R.color.dm_teal_note));
                } else {
                    toolbar.setBackgroundColor(activity.getResources().getColor(R.color.teal_note));
                }
                return;
            case "indigo_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    toolbar.setBackgroundColor(activity.getResources().getColor(R.color.dm_indigo_note));
                } else {
                    toolbar.setBackgroundColor(activity.getResources().getColor(R.color.indigo_note));
                }
                return;
            case "pink_note":
                if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
                    toolbar.setBackgroundColor(activity.getResources().getColor(R.color.dm_pink_note));
                } else {
                    toolbar.setBackgroundColor(activity.getResources().getColor(R.color.pink_note));
                }
                return;
        }

        if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {
            toolbar.setBackgroundColor(activity.getResources().getColor(R.color.black_note));
        } else {
            toolbar.setBackgroundColor(activity.getResources().getColor(R.color.white_note));
        }
    }

    // Styles the toolbar, except on the add, edit and view note pages
    public void applyToolbarStyle(Activity activity, Toolbar toolbar, String theme) {

        // Read once. The branches below test it in this order: WHITE_TOOLBAR, then
        // DARK_MODE_TOOLBAR, then anything else as the colored toolbar.
        String accountToolbarMode = app.getToolbarType();

        // Throws when the toolbar's title is null, so the title must be set before styling.
        String title = toolbar.getTitle().toString();

        if (accountToolbarMode.equals("WHITE_TOOLBAR")) {

            // Each mode branch repeats the same three-title test, so on those pages no icon, text
            // or background change happens in any mode.
            if (!title.equals(activity.getResources().getString(R.string.add_page_title)) &&
                    !title.equals(activity.getResources().getString(R.string.edit_page_title)) &&
                    !title.equals(activity.getResources().getString(R.string.view_page_title))) {

                toolbar.setNavigationIcon(activity.getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp));
                toolbar.setOverflowIcon(activity.getResources().getDrawable(R.drawable.ic_more_vert_black_24dp));
                toolbar.setTitleTextAppearance(activity, R.style.ToolbarBlackTextStyle);

                // The white toolbar ignores the theme key: a white background with black icons and
                // black title text.
                toolbar.setBackgroundColor(activity.getResources().getColor(R.color.white));
            }
        } else if (accountToolbarMode.equals("DARK_MODE_TOOLBAR")) {

            if (!title.equals(activity.getResources().getString(R.string.add_page_title)) &&
                    !title.equals(activity.getResources().getString(R.string.edit_page_title)) &&
                    !title.equals(activity.getResources().getString(R.string.view_page_title))) {

                toolbar.setNavigationIcon(activity.getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
                toolbar.setOverflowIcon(activity.getResources().getDrawable(R.drawable.ic_more_vert_white_24dp));
                toolbar.setTitleTextAppearance(activity, R.style.ToolbarWhiteTextStyle);

                // Dark mode also ignores the theme key and puts night_mode_toolbar_views behind
                // white icons and white title text.
                toolbar.setBackgroundColor(activity.getResources().getColor(R.color.night_mode_toolbar_views));
            }
        } else {

            if (!title.equals(activity.getResources().getString(R.string.add_page_title)) &&
                    !title.equals(activity.getResources().getString(R.string.edit_page_title)) &&
                    !title.equals(activity.getResources().getString(R.string.view_page_title))) {

                toolbar.setNavigationIcon(activity.getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
                toolbar.setOverflowIcon(activity.getResources().getDrawable(R.drawable.ic_more_vert_white_24dp));
                toolbar.setTitleTextAppearance(activity, R.style.ToolbarWhiteTextStyle);

                // Only the colored mode uses the theme key. Most keys get their 600 tone,
                // light_green and lime get 700, red and pink get 400, black and white use
                // themselves, and unlisted keys get indigo_600.
                switch (theme) {
                    case "white":
                        toolbar.setBackgroundColor(activity.getResources().getColor(R.color.white));
                        return;
                    case "black":
                        toolbar.setBackgroundColor(activity.getResources().getColor(R.color.black));
                        return;
                    case "blue_grey":
                        toolbar.setBackgroundColor(activity.getResources().getColor(R.color.blue_grey_600));
                        return;
                    case "light_green":
                        toolbar.setBackgroundColor(activity.getResources().getColor(R.color.light_green_700));
                        return;
                    case "indigo":
                        toolbar.setBackgroundColor(activity.getResources().getColor(R.color.indigo_600));
                        return;
                    case "orange":
                        toolbar.setBackgroundColor(activity.getResources().getColor(R.color.orange_600));
                        return;
                    case "purple":
                        toolbar.setBackgroundColor(activity.getResources().getColor(R.color.purple_600));
                        return;
                    case "yellow":
                        toolbar.setBackgroundColor(activity.getResources().getColor(R.color.yellow_600));

                        // break leaves the switch and then both enclosing blocks, so the method
                        // ends just as a return would.
                        break;
                    case "deep_orange":
                        toolbar.setBackgroundColor(activity.getResources().getColor(R.color.deep_orange_600));
                        return;
                    case "deep_purple":
                        toolbar.setBackgroundColor(activity.getResources().getColor(R.color.deep_purple_600));
                        return;
                    case "light_blue":
                        toolbar.setBackgroundColor(activity.getResources().getColor(R.color.light_blue_600));
                        return;
                    case "red":
                        toolbar.setBackgroundColor(activity.getResources().getColor(R.color.red_400));
                        return;
                    case "blue":
                        toolbar.setBackgroundColor(activity.getResources().getColor(R.color.blue_600));
                        return;
                    case "cyan":
                        toolbar.setBackgroundColor(activity.getResources().getColor(R.color.cyan_600));
                        return;
                    case "grey":
                        toolbar.setBackgroundColor(activity.getResources().getColor(R.color.grey_600));
                        return;
                    case "lime":
                        toolbar.setBackgroundColor(activity.getResources().getColor(R.color.lime_700));
                        return;
                    case "pink":
                        toolbar.setBackgroundColor(activity.getResources().getColor(R.color.pink_400));
                        return;
                    case "teal":
                        toolbar.setBackgroundColor(activity.getResources().getColor(R.color.teal_600));
                        return;
                    case "amber":
                        toolbar.setBackgroundColor(activity.getResources().getColor(R.color.amber_600));
                        return;

                    case "brown":
                        toolbar.setBackgroundColor(activity.getResources().getColor(R.color.brown_600));
                        return;
                    case "green":
                        toolbar.setBackgroundColor(activity.getResources().getColor(R.color.green_600));
                        return;
                    default:
                        toolbar.setBackgroundColor(activity.getResources().getColor(R.color.indigo_600));
                }
            }
        }
    }

    /**
     * Replaces the view's background with a rounded, unfilled outline in themeSelectableColor,
     * read from the stored theme's style through the captured activity. The radius of 10 and
     * stroke of 5 are raw pixels, so the outline looks thinner on denser screens.
     */
    public void applyOutlineBorder(View view) {

        String color = app.getThemeColor();

        // getThemeStyle picks the style id, and the captured activity's theme then reads the
        // attribute from that style, at index 0.
        int styleId = getThemeStyle(activity, color);

        TypedArray typedArray = activity.getTheme().obtainStyledAttributes(styleId, new int[]{R.attr.themeSelectableColor});

        int themeSelectableColor = typedArray.getColor(0, 0);

        typedArray.recycle();

        // Each call builds a new GradientDrawable, so views never share one and changing one
        // border cannot alter another.
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(10);
        // The transparent fill leaves only the stroke visible, so whatever lies behind the view
        // shows through inside the border.
        gd.setColor(Color.TRANSPARENT);
        // If the style lacks themeSelectableColor, the color read above is 0 and this stroke is
        // fully transparent.
        gd.setStroke(5, themeSelectableColor);
        view.setBackground(gd);
    }

    /**
     * Same outline as applyOutlineBorder, but with a color supplied by the caller, so it needs
     * neither the stored theme nor the captured activity.
     */
    public void applyColorBorder(View view, int color) {

        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(10);
        gd.setColor(Color.TRANSPARENT);
        gd.setStroke(5, color);
        view.setBackground(gd);
    }

    /**
     * Fills the view with colorAccent from the stored theme's style, the same value getAccentColor
     * returns. It is resolved through the captured activity rather than the context argument.
     */
    public void applyColorAccentBackground(Context context, View view) {

        String color = app.getThemeColor();

        int styleId = getThemeStyle(activity, color);

        TypedArray typedArray = activity.getTheme().obtainStyledAttributes(styleId, new int[]{R.attr.colorAccent});

        int colorAccent = typedArray.getColor(0, 0);

        typedArray.recycle();

        view.setBackgroundColor(colorAccent);
    }

    /**
     * Unlike the other view setters here, this method and setWhiteBackground accept a null view
     * and then do nothing.
     */
    public void setTransparentBackground(Context context, View view) {

        if (view != null) {

            // setBackgroundColor replaces any earlier background drawable, such as a border from
            // applyOutlineBorder, with a plain color, which here is transparent.
            view.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * Uses the platform color android.R.color.white, not the app's R.color.white that the toolbar
     * and accent methods use.
     */
    public void setWhiteBackground(Context context, View view) {

        if (view != null) {

            view.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        }
    }
}
