/*
 * Lets the user type feedback and send it through an email app picked by a mailto intent. onCreate
 * builds the helpers and gets the application object. onCreateView inflates the layout, finds
 * views in both this layout and the host activity, loads the rectangle ad unless the helper
 * reports ads disabled, and creates a global-layout listener. onResume and onPause resume and
 * pause the ad and attach and detach that listener, so it reacts only while the fragment is in the
 * foreground. Submitting non-empty text launches the email intent with request code 0, and
 * onActivityResult for that code shows the thanks text.
 */
package app.compose;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.helper.AppHelper;
import app.helper.DeviceHelper;
import app.helper.ThemeHelper;

public class FeedbackFragment extends Fragment
        implements
        View.OnClickListener,
        View.OnFocusChangeListener
{
    TextView commentText;
    TextView thanksText;

    AppHelper adHelper;
    DeviceHelper menuHelper;
    ThemeHelper toolbarHelper;
    RemindNoteApp app;

    private AdManagerAdView rectAdView;
    AdManagerAdView bottomAdView;

    Toolbar toolbar;

    ImageView clearTextButton;

    RelativeLayout mainLayout;

    ImageButton submitButton;

    EditText feedbackInput;

    String themeName;

    View root;

    /**
     * Created in onCreateView, added to the root's ViewTreeObserver in onResume and removed in
     * onPause; it stays null until the view exists, which is why both callbacks check it first.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public FeedbackFragment()
    {
    }

    /**
     * Looks the ad view up again from root, so it needs root inflated; onCreateView calls it only
     * when ads are enabled.
     */
    private void loadRectAd()
    {
        rectAdView = root.findViewById(R.id.adRectView);
        adHelper.loadAd(rectAdView, getActivity());
    }

    /**
     * Needs themeName, which onCreateView reads from app before calling this.
     */
    private void applyDarkIcon()
    {
        if (themeName.equals("DARK_MODE_TOOLBAR")) {
            if (clearTextButton != null) {
                clearTextButton.setImageResource(2131230994);
            }
        }
    }

    private void createLayoutListener()
    {
        // Lets the helper reposition the ads when the visible height changes (e.g. soft keyboard)
        this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Keyboard height is the full root view height minus the bottom of the visible
                // frame: a 2000 px root with the visible frame ending at 1200 gives 800.
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                int screenHeight = root.getRootView().getHeight();
                int keypadHeight = screenHeight - r.bottom;

                // Both ads go to the helper together so it can decide each one's visibility from
                // the two heights.
                adHelper.toggleAdViews(keypadHeight, screenHeight, new AdManagerAdView[]{bottomAdView, rectAdView});
            }
        };
    }

    /**
     * This method triggers the default email to send the feedback from the user
     * with the default text
     */
    public void sendFeedbackEmail()
    {
        // Built as greeting, blank line, the user's text, blank line, sign-off: input "Nice app"
        // gives "Hi There ! \n\nNice app\n\nThanks And Regards".
        String message;

        String[] emailIds = new String[]{"feedback@mail.example"};

        String firstLine = "Hi There ! \n\n";
        String toWhom = firstLine + feedbackInput.getText().toString();

        String lastLine = "\n\nThanks And Regards";

        message = toWhom + lastLine;

        // ACTION_SENDTO with a bare "mailto:" URI limits handlers to email apps; the recipient
        // comes from EXTRA_EMAIL, not the URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, emailIds);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Remind Note User Feedback !!! \t");
        intent.putExtra(Intent.EXTRA_TEXT, message);

        // The skip-lock flag is set before launching and reset to false if no activity handles the
        // intent, so it stays set only when another app was actually opened.
        try {
            (app).setSkipLockOnReturn(true);
            // Request code 0 is the one onActivityResult matches to show the thanks text.
            startActivityForResult(intent, 0);
        }
        catch (ActivityNotFoundException e) {
            (app).setSkipLockOnReturn(false);
            adHelper.showTimedToast(getActivity(), "No email app found", 3000L);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked, so any return for request code 0, including a cancelled send,
        // shows the thanks text.
        switch (requestCode) {
            case 0:
                thanksText.setVisibility(View.VISIBLE);
                thanksText.setText(R.string.thankyou_feedback);
                feedbackInput.clearFocus();
                break;

            default:
                if (data == null) {
                    feedbackInput.clearFocus();
                }
                break;
        }
    }

    @Override
    public void onClick(View view)
    {
        // Taps on anything but an EditText hide the keyboard first, using the tapped view's window
        // token; exceptions from the input manager are ignored.
        if (!(view instanceof EditText)) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            try {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception ex) {

            }
        }

        switch (view.getId()) {
            case R.id.ivClearText:
                feedbackInput.setText("");

                break;

            case R.id.ibSubmit:

                    // Only an exactly empty string is rejected; text of just spaces is still sent.
                    if (feedbackInput.getText().toString().equals("")) {
                        adHelper.showTimedToast(getActivity(), getActivity().getResources().getString(R.string.enter_fb), 3000L);
                    }
                    else {
                        sendFeedbackEmail();
                    }

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        toolbarHelper = new ThemeHelper(getActivity());
        menuHelper = new DeviceHelper(getActivity());

        adHelper = new AppHelper(getActivity());

        // The cast needs the application's Application class to be RemindNoteApp.
        app = (RemindNoteApp) getActivity().getApplicationContext();

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        root = inflater.inflate(R.layout.fragment_feedback, container, false);

        mainLayout = root.findViewById(R.id.rlMainLayout);

        rectAdView = root.findViewById(R.id.adRectView);
        // The bottom ad and toolbar belong to the host activity's layout, not this fragment's, so
        // they are found through getActivity().
        bottomAdView = getActivity().findViewById(R.id.adBottomView);

        toolbar = getActivity().findViewById(R.id.appToolbar);
        toolbar.setTitle(getActivity().getResources().getString(R.string.feedback_page_title));

        // Must be set before the dark-icon check below and before applyDarkIcon runs.
        themeName = app.getToolbarType();

        if (!adHelper.isAdDisabled(getActivity())) {
            loadRectAd();
        }

        commentText = root.findViewById(R.id.tvComment);

        thanksText = root.findViewById(R.id.tvThanks);
        thanksText.setVisibility(View.GONE);
        feedbackInput = root.findViewById(R.id.etFeedback);
        feedbackInput.setOnFocusChangeListener(this);

        submitButton = root.findViewById(R.id.ibSubmit);
        submitButton.setOnClickListener(this);

        clearTextButton = root.findViewById(R.id.ivClearText);
        clearTextButton.setOnClickListener(this);

        // The focus listener is already attached, so gaining focus here goes through
        // onFocusChange, which asks for the soft keyboard.
        feedbackInput.setFocusable(true);
        feedbackInput.requestFocus();

        adHelper.applyViewBackground(mainLayout);

        if (themeName.equals("DARK_MODE_TOOLBAR")) {
            applyDarkIcon();
        }

        // Only builds the listener; onResume registers it.
        createLayoutListener();

        return root;
    }

    @Override
    public void onDestroy()
    {
        // Clears the ad's child views and then destroys it, once, when the fragment is destroyed.
        if (rectAdView != null) {
            if (rectAdView != null) {
                rectAdView.removeAllViews();

                rectAdView.destroy();
            }
        }

        super.onDestroy();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        // Shows the keyboard only for an EditText gaining focus; every other case, including the
        // EditText losing focus, hides it.
        if (view instanceof EditText && hasFocus) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            try {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
            catch (Exception ex) {

            }
        }
        else {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            try {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            catch (Exception ex) {

            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (rectAdView != null) {
            rectAdView.pause();
        }

        // isAlive is checked because a ViewTreeObserver that is no longer alive throws when used.
        if (layoutListener != null) {
            // To remove layout change listener
            if (root.getViewTreeObserver().isAlive()) {
                root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Every item is hidden, then the helper shows its own set, and the last two calls override
        // it: add-note is forced visible and feedback hidden, so this screen never offers itself.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }

        menuHelper.showMenuItems(menu);

        menu.findItem(R.id.add_note_event).setVisible(true);
        menu.findItem(R.id.feedback).setVisible(false);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Fetches app again if it is null when the fragment resumes.
        if (null == app) {
            app = (RemindNoteApp) getActivity().getApplicationContext();
        }

        // The toolbar theme and background are reapplied on each resume, after the toolbar was
        // found in onCreateView.
        if (toolbar != null) {
            toolbarHelper.applyToolbarTheme(getActivity(), toolbar);

            adHelper.applyToolbarBackground(getActivity(), toolbar);
        }

        if (rectAdView != null) {
            rectAdView.resume();
        }

        if (layoutListener != null) {
            // To add layout change listener
            if (root.getViewTreeObserver().isAlive()) {
                root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
        }

    }

}
