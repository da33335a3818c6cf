/*
 * Shows a help page with an icon legend, a button that opens the onboarding activity again, and a
 * top banner ad inside a container. onCreate builds the helpers and gets the application object.
 * onCreateView inflates the layout, retitles the host activity's toolbar, hides the ad container,
 * swaps icons for the dark toolbar type and starts loading the ad. onResume shows the container,
 * with smaller top padding, only when ads are enabled, while onPause and onStop hide it again, so
 * it is visible only while the fragment is resumed. The ad view itself is paused, resumed and
 * destroyed alongside these callbacks.
 */
package app.compose;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.teldemex.app.remindnote.OnboardingActivity;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.helper.AppHelper;
import app.helper.DeviceHelper;
import app.helper.ThemeHelper;

public class HelpFragment extends Fragment
{
    TextView helpText;

    AppHelper adHelper;

    ThemeHelper toolbarHelper;

    DeviceHelper menuHelper;

    RemindNoteApp app;

    private AdManagerAdView topAdView;

    Button playIntroButton;

    boolean introStarted = false;

    ImageView popUpIcon;
    ImageView noteAddIcon;
    ImageView calEventIcon;
    ImageView drawingIcon;
    ImageView showStatusIcon;
    ImageView clearStatusIcon;

    RelativeLayout mainLayout;

    Toolbar toolbar;

    FrameLayout topAdContainer;

    String themeName;

    View root;

    public HelpFragment()
    {
    }

    /**
     * Called from onCreateView whether or not ads are disabled; whether the container is shown is
     * decided later in onResume.
     */
    private void loadTopAd()
    {
        topAdView = root.findViewById(R.id.adTopView);

        adHelper.loadBottomAd(topAdView, topAdContainer, getActivity());
    }


    /**
     * The FROM_PAGE extra "Help" tells the onboarding activity where it came from; the skip-lock
     * flag is set before leaving for that activity.
     */
    private void openOnboarding()
    {
        Intent intent = new Intent(getActivity(), OnboardingActivity.class);
        intent.putExtra("FROM_PAGE", "Help");

        (app).setSkipLockOnReturn(true);

        startActivity(intent);
    }

    /**
     * Each icon is null-checked because findViewById returns null for an id the inflated layout
     * lacks.
     */
    private void applyDarkIcons()
    {
        if (themeName.equals("DARK_MODE_TOOLBAR")) {
            if (null != popUpIcon) {
                popUpIcon.setImageResource(2131231336);
            }

            if (null != noteAddIcon) {
                noteAddIcon.setImageResource(2131230889);
            }

            if (null != calEventIcon) {
                calEventIcon.setImageResource(2131231045);
            }

            if (null != drawingIcon) {
                drawingIcon.setImageResource(2131231021);
            }

            if (null != showStatusIcon) {
                showStatusIcon.setImageResource(2131231343);
            }

            if (null != clearStatusIcon) {
                clearStatusIcon.setImageResource(2131230992);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        toolbarHelper = new ThemeHelper(getActivity());

        adHelper = new AppHelper(getActivity());

        menuHelper = new DeviceHelper(getActivity());

        if (null == app) {
            app = (RemindNoteApp) getActivity().getApplicationContext();
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        root = inflater.inflate(R.layout.help, container, false);

        mainLayout = root.findViewById(R.id.rlMainLayout);

        toolbar = getActivity().findViewById(R.id.appToolbar);
        toolbar.setTitle(getActivity().getResources().getString(R.string.help_page_title));

        playIntroButton = root.findViewById(R.id.bPlayIntro);

        popUpIcon = root.findViewById(R.id.ivPopUpAction);
        noteAddIcon = root.findViewById(R.id.ivNoteAdd);
        calEventIcon = root.findViewById(R.id.ivCalEvent);
        drawingIcon = root.findViewById(R.id.ivDrawing);
        showStatusIcon = root.findViewById(R.id.ivShowStatus);
        clearStatusIcon = root.findViewById(R.id.ivClearStatus);

        helpText = root.findViewById(R.id.tvHelp);
        topAdContainer = root.findViewById(R.id.fl_ad_top);
        // Starts hidden; onResume reveals it when ads are enabled.
        topAdContainer.setVisibility(View.GONE);

        // Must be read before the dark-icon check below.
        themeName = app.getToolbarType();

        adHelper.applyViewBackground(mainLayout);

        if (themeName.equals("DARK_MODE_TOOLBAR")) {
            applyDarkIcons();
        }

        loadTopAd();

        // The play-intro button takes its background from the theme helper and always uses white
        // text.
        toolbarHelper.applyThemeBackground(getActivity(), playIntroButton);
        playIntroButton.setTextColor(getActivity().getResources().getColor(R.color.white));

        playIntroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                openOnboarding();
            }
        });

        return root;
    }

    @Override
    public void onDestroy()
    {
        if (topAdView != null) {
            if (topAdView != null) {
                topAdView.removeAllViews();

                topAdView.destroy();
            }
        }

        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (topAdView != null) {
            topAdView.pause();
        }

        // Hidden on pause so the container appears again only through onResume's check.
        if (topAdContainer.getVisibility() == View.VISIBLE) {
            topAdContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }

        menuHelper.showMenuItems(menu);

        // Help is hidden so this screen never offers itself, and add-note is forced visible after
        // the helper has run.
        menu.findItem(R.id.help).setVisible(false);
        menu.findItem(R.id.add_note_event).setVisible(true);
    }

    @Override
    public void onResume()
    {
        // With ads enabled the layout gets 5 px padding on every side and the container is shown;
        // without ads the top padding becomes 20 px instead.
        if (!adHelper.isAdDisabled(getActivity())) {
            mainLayout.setPadding(5, 5, 5, 5);

            // Make the ad container visible if it is hidden
            if (topAdContainer.getVisibility() != View.VISIBLE) {
                topAdContainer.setVisibility(View.VISIBLE);
            }
        }
        else {
            mainLayout.setPadding(5, 20, 5, 5);
        }

        if (null == app) {
            app = (RemindNoteApp) getActivity().getApplicationContext();
        }

        if (toolbar != null) {
            toolbarHelper.applyToolbarTheme(getActivity(), toolbar);

            adHelper.applyToolbarBackground(getActivity(), toolbar);
        }

        // The ad resumes here and is paused in onPause, matching the fragment's foreground time.
        if (topAdView != null) {
            topAdView.resume();
        }

        super.onResume();
    }

    @Override
    public void onStop()
    {
        // Also hidden on stop, covering a stop that follows a pause too.
        if (topAdContainer.getVisibility() == View.VISIBLE) {
            topAdContainer.setVisibility(View.GONE);
        }

        super.onStop();
    }
}
