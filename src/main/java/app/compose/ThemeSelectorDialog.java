/*
 * Lets the user pick one of twenty colour swatches and a toolbar style, then restarts the host
 * activity with that colour. onCreate fetches the theme helper, the host activity's toolbar and
 * the application object. onCreateView wires every swatch to onClick, restores the saved toolbar
 * style from preferences and lets the three radio buttons show or hide twelve of the swatches. A
 * click shows a progress dialog, passes a colour name to ThemeHelper.restartWithColor, saves the
 * chosen toolbar style and dismisses the dialog. When the dialog closes without a pick, onDismiss
 * turns vibration or sound back on, depending on the toolbar's title.
 */
package app.compose;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;

import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.helper.ThemeHelper;

public class ThemeSelectorDialog extends DialogFragment implements View.OnClickListener {

    View rootView;

    ImageView amberTheme, blueGreyTheme, blueTheme, brownTheme, cyanTheme;
    ImageView deepOrangeTheme, deepPurpleTheme, greenTheme, greyTheme, indigoTheme;
    ImageView lightBlueTheme, lightGreenTheme, limeTheme, orangeTheme, pinkTheme;
    ImageView redTheme, tealTheme, yellowTheme, purpleTheme, blackTheme;

    RadioButton whiteToolbarButton, themedToolbarButton, nightModeButton;

    RemindNoteApp app;
    /**
     * Set only by applyTheme, before it dismisses the dialog, so onDismiss can tell a theme pick
     * from a plain close and skip re-enabling vibration or sound.
     */
    boolean userChanged = false;

    ThemeHelper themeManager;

    /**
     * Created anew on each swatch click by showProgress and dismissed at the end of applyTheme.
     */
    ProgressDialog progressDialog;
    Handler handler;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    Toolbar toolbar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // The progress dialog is shown before applyTheme starts the restart, so it is on screen
        // while the restart runs; applyTheme closes it again before dismissing this fragment.
        showProgress();
        applyTheme(v);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        themeManager = new ThemeHelper(getActivity());
        handler = new Handler();
        // Looked up in the host activity's layout, not in this dialog's view. onDismiss reads its
        // title, so the host layout must contain R.id.appToolbar.
        toolbar = (Toolbar) getActivity().findViewById(R.id.appToolbar);

        // Assigned only if still null, so an application object that is already set is kept;
        // showProgress checks for null in the same way.
        if( app == null )
            app = (RemindNoteApp) getActivity().getApplicationContext();

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment adds the returned view to its dialog
        // itself.
        rootView = inflater.inflate(R.layout.theme_selector, container, false);

        amberTheme = (ImageView) rootView.findViewById(R.id.ic_amber_theme);
        blueGreyTheme = (ImageView) rootView.findViewById(R.id.ic_blue_grey_theme);
        blueTheme = (ImageView) rootView.findViewById(R.id.ic_blue_theme);
        brownTheme = (ImageView) rootView.findViewById(R.id.ic_brown_theme);
        cyanTheme = (ImageView) rootView.findViewById(R.id.ic_cyan_theme);

        deepOrangeTheme = (ImageView) rootView.findViewById(R.id.ic_deep_orange_theme);
        deepPurpleTheme = (ImageView) rootView.findViewById(R.id.ic_deep_purple_theme);
        greenTheme = (ImageView) rootView.findViewById(R.id.ic_green_theme);
        greyTheme = (ImageView) rootView.findViewById(R.id.ic_grey_theme);
        indigoTheme = (ImageView) rootView.findViewById(R.id.ic_indigo_theme);

        lightBlueTheme = (ImageView) rootView.findViewById(R.id.ic_light_blue_theme);
        lightGreenTheme = (ImageView) rootView.findViewById(R.id.ic_light_green_theme);
        limeTheme = (ImageView) rootView.findViewById(R.id.ic_lime_theme);
        orangeTheme = (ImageView) rootView.findViewById(R.id.ic_orange_theme);
        pinkTheme = (ImageView) rootView.findViewById(R.id.ic_pink_theme);

        redTheme = (ImageView) rootView.findViewById(R.id.ic_red_theme);
        tealTheme = (ImageView) rootView.findViewById(R.id.ic_teal_theme);
        yellowTheme = (ImageView) rootView.findViewById(R.id.ic_yellow_theme);
        purpleTheme = (ImageView) rootView.findViewById(R.id.ic_purple_theme);
        blackTheme = (ImageView) rootView.findViewById(R.id.ic_black_theme);

        whiteToolbarButton = (RadioButton) rootView.findViewById(R.id.rbWhiteToolbar);
        themedToolbarButton = (RadioButton) rootView.findViewById(R.id.rbThemedToolbar);
        nightModeButton = (RadioButton) rootView.findViewById(R.id.rbNightMode);
        // The night-mode option is made visible here, whatever visibility the layout gives it.
        nightModeButton.setVisibility(View.VISIBLE);

        // All twenty swatches share this fragment as their listener; applyTheme tells them apart
        // by view id.
        amberTheme.setOnClickListener(this);
        blueGreyTheme.setOnClickListener(this);
        blueTheme.setOnClickListener(this);
        brownTheme.setOnClickListener(this);
        cyanTheme.setOnClickListener(this);

        deepOrangeTheme.setOnClickListener(this);
        deepPurpleTheme.setOnClickListener(this);
        greenTheme.setOnClickListener(this);
        greyTheme.setOnClickListener(this);
        indigoTheme.setOnClickListener(this);

        lightBlueTheme.setOnClickListener(this);
        lightGreenTheme.setOnClickListener(this);
        limeTheme.setOnClickListener(this);
        orangeTheme.setOnClickListener(this);
        pinkTheme.setOnClickListener(this);

        redTheme.setOnClickListener(this);
        tealTheme.setOnClickListener(this);
        yellowTheme.setOnClickListener(this);
        purpleTheme.setOnClickListener(this);
        blackTheme.setOnClickListener(this);

        // Uses the private preferences file "apphelper"; with no stored TOOLBAR_TYPE, the white
        // toolbar style is assumed.
        prefs = getActivity().getApplicationContext().getSharedPreferences("apphelper", Context.MODE_PRIVATE);
        String TOOLBAR_TYPE = prefs.getString("TOOLBAR_TYPE", "WHITE_TOOLBAR");

        // These three listeners are registered before the setChecked calls below, so the initial
        // check already fires one of them and gives the twelve optional swatches the right
        // visibility. Each listener acts only when its own button becomes checked; being unchecked
        // does nothing.
        whiteToolbarButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    blackTheme.setVisibility(View.VISIBLE);
                    greyTheme.setVisibility(View.VISIBLE);
                    blueGreyTheme.setVisibility(View.VISIBLE);
                    brownTheme.setVisibility(View.VISIBLE);
                    yellowTheme.setVisibility(View.VISIBLE);
                    limeTheme.setVisibility(View.VISIBLE);
                    orangeTheme.setVisibility(View.VISIBLE);
                    amberTheme.setVisibility(View.VISIBLE);
                    tealTheme.setVisibility(View.VISIBLE);
                    purpleTheme.setVisibility(View.VISIBLE);
                    lightBlueTheme.setVisibility(View.VISIBLE);
                    lightGreenTheme.setVisibility(View.VISIBLE);
                }
            }
        });

        // Night mode hides the colours that are not offered in dark mode
        nightModeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    blackTheme.setVisibility(View.GONE);
                    greyTheme.setVisibility(View.GONE);
                    blueGreyTheme.setVisibility(View.GONE);
                    brownTheme.setVisibility(View.GONE);
                    yellowTheme.setVisibility(View.GONE);
                    limeTheme.setVisibility(View.GONE);
                    orangeTheme.setVisibility(View.GONE);
                    amberTheme.setVisibility(View.GONE);
                    tealTheme.setVisibility(View.GONE);
                    purpleTheme.setVisibility(View.GONE);
                    lightBlueTheme.setVisibility(View.GONE);
                    lightGreenTheme.setVisibility(View.GONE);
                }
            }
        });


        // Same effect as the white toolbar: brings back the twelve swatches that night mode hides.
        themedToolbarButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    blackTheme.setVisibility(View.VISIBLE);
                    greyTheme.setVisibility(View.VISIBLE);
                    blueGreyTheme.setVisibility(View.VISIBLE);
                    brownTheme.setVisibility(View.VISIBLE);
                    yellowTheme.setVisibility(View.VISIBLE);
                    limeTheme.setVisibility(View.VISIBLE);
                    orangeTheme.setVisibility(View.VISIBLE);
                    amberTheme.setVisibility(View.VISIBLE);
                    tealTheme.setVisibility(View.VISIBLE);
                    purpleTheme.setVisibility(View.VISIBLE);
                    lightBlueTheme.setVisibility(View.VISIBLE);
                    lightGreenTheme.setVisibility(View.VISIBLE);
                }
            }
        });


        // Any stored value other than WHITE_TOOLBAR or DARK_MODE_TOOLBAR, for example
        // THEME_TOOLBAR, selects the themed toolbar button.
        if (TOOLBAR_TYPE.equals("WHITE_TOOLBAR"))
            whiteToolbarButton.setChecked(true);
        else if (TOOLBAR_TYPE.equals("DARK_MODE_TOOLBAR"))
            nightModeButton.setChecked(true);
        else
            themedToolbarButton.setChecked(true);

        // requestFeature must run before the window's content is set, which is still the case
        // while onCreateView runs.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout visible, without the
        // dialog's default background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return rootView;

    }

    /**
     * Runs on every close, including the dismiss() at the end of applyTheme. Only when no swatch
     * was picked does it act: it re-enables vibration for the add and edit pages, or sound for the
     * event page, by comparing the toolbar title with those pages' title strings. Any other title
     * changes nothing.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!userChanged) {
            String title = toolbar.getTitle().toString();
            if (title.equals(getResources().getString(R.string.add_page_title))
                    || title.equals(getResources().getString(R.string.edit_page_title))) {
                app.setVibrateEnabled(true);
            } else if (title.equals(getResources().getString(R.string.event_page_title))) {
                app.setSoundEnabled(true);
            }
        }
        // Called on both paths, so the fragment's normal dismiss handling always runs.
        super.onDismiss(dialog);
    }

    /**
     * Builds a fresh indeterminate progress dialog with the theme-change message and shows it at
     * once, replacing whatever dialog the field held before.
     */
    private void showProgress() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.theme_change_in_progress));
        progressDialog.setIndeterminate(true);

        progressDialog.show();

        // setRestoreDialog is reached only when app had not yet been assigned; onCreate normally
        // assigns it first.
        if (app == null) {
            app = (RemindNoteApp) getActivity().getApplicationContext();
            app.setRestoreDialog(progressDialog);
        }
    }

    /**
     * userChanged is set first, so the onDismiss triggered by dismiss() below skips its restore
     * step.
     */
    private void applyTheme(View themeView) {

        userChanged = true;

        // Maps the clicked swatch's id to the colour name passed to restartWithColor; an id not
        // listed here falls back to indigo.
        switch (themeView.getId()) {
            case R.id.ic_amber_theme:
                themeManager.restartWithColor(getActivity(), "amber");
                break;
            case R.id.ic_black_theme:
                themeManager.restartWithColor(getActivity(), "black");
                break;
            case R.id.ic_blue_grey_theme:
                themeManager.restartWithColor(getActivity(), "blue_grey");
                break;
            case R.id.ic_blue_theme:
                themeManager.restartWithColor(getActivity(), "blue");
                break;
            case R.id.ic_brown_theme:
                themeManager.restartWithColor(getActivity(), "brown");
                break;
            case R.id.ic_cyan_theme:
                themeManager.restartWithColor(getActivity(), "cyan");
                break;
            case R.id.ic_deep_orange_theme:
                themeManager.restartWithColor(getActivity(), "deep_orange");
                break;
            case R.id.ic_deep_purple_theme:
                themeManager.restartWithColor(getActivity(), "deep_purple");
                break;
            case R.id.ic_green_theme:
                themeManager.restartWithColor(getActivity(), "green");
                break;
            case R.id.ic_grey_theme:
                themeManager.restartWithColor(getActivity(), "grey");
                break;
            case R.id.ic_indigo_theme:
                themeManager.restartWithColor(getActivity(), "indigo");
                break;
            case R.id.ic_light_blue_theme:
                themeManager.restartWithColor(getActivity(), "light_blue");
                break;
            case R.id.ic_light_green_theme:
                themeManager.restartWithColor(getActivity(), "light_green");
                break;
            case R.id.ic_lime_theme:
                themeManager.restartWithColor(getActivity(), "lime");
                break;
            case R.id.ic_orange_theme:
                themeManager.restartWithColor(getActivity(), "orange");
                break;
            case R.id.ic_pink_theme:
                themeManager.restartWithColor(getActivity(), "pink");
                break;
            case R.id.ic_purple_theme:
                themeManager.restartWithColor(getActivity(), "purple");
                break;
            case R.id.ic_red_theme:
                themeManager.restartWithColor(getActivity(), "red");
                break;
            case R.id.ic_teal_theme:
                themeManager.restartWithColor(getActivity(), "teal");
                break;
            case R.id.ic_yellow_theme:
                themeManager.restartWithColor(getActivity(), "yellow");
                break;

            default:
                themeManager.restartWithColor(getActivity(), "indigo");
                break;
        }

        // The toolbar style comes from whichever radio button is checked at click time. commit
        // writes it synchronously, before the dialog is dismissed.
        prefsEditor = prefs.edit();
        if (whiteToolbarButton.isChecked())
            prefsEditor.putString("TOOLBAR_TYPE", "WHITE_TOOLBAR");
        else if (nightModeButton.isChecked())
            prefsEditor.putString("TOOLBAR_TYPE", "DARK_MODE_TOOLBAR");
        else
            prefsEditor.putString("TOOLBAR_TYPE", "THEME_TOOLBAR");
        prefsEditor.commit();

        // Guarded because the progress dialog may be null or already closed.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

        // Closing the fragment invokes onDismiss, which now sees userChanged as true.
        dismiss();
    }
}
