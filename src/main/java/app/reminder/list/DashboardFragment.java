/*
 * Shows the home dashboard of reminders in one of two modes, picked by a radio pair and saved
 * under "home_dashboard": an Upcoming list of reminders due within a span chosen in a spinner, or
 * an Overview of one day split into scheduled, overdue and done lists. Each load method rebuilds
 * its RecyclerView layout manager from the "IS_GRID" preference, queries a DAO, reuses or creates
 * that recycler's adapter, and swaps in an empty-text view when the result is empty. The refresh
 * button is the shared entry point: spinner changes, the Overview switch and the grid/list menu
 * items all call performClick on it, which shows a progress dialog and runs refreshData. Both load
 * paths, reloadAll and loadUpcomingReminders, finish by posting message 0 so the handler dismisses
 * that dialog. A search view in the options menu feeds its query to the filters of all four
 * adapters, and a global layout listener collapses it and hides the ad view while the soft
 * keyboard is up.
 */
package app.reminder.list;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.db.ReminderDao3;
import app.db.ReminderSearchDao;
import app.helper.AppHelper;
import app.helper.DateFormatter;
import app.helper.DeviceHelper;
import app.helper.ThemeHelper;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.teldemex.app.remindnote.MainActivity;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class DashboardFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Application object, cast from the activity's application context in onCreate and again in
     * onResume if still null; it is handed to the three overview-list adapters.
     */
    RemindNoteApp app;

    ThemeHelper themeHelper;
    /**
     * Used after every list load to mark nav_home as checked, and to paint the main layout and
     * toolbar backgrounds.
     */
    AppHelper navigationHelper;
    DateFormatter dateHelper;

    /**
     * These four fields hold the adapter last read back from each RecyclerView, not a separately
     * owned copy; a load method creates an adapter only when its recycler has none yet.
     */
    ReminderAdapter2 upcomingAdapter;
    ReminderAdapter scheduledAdapter;
    ReminderListAdapter4 overdueAdapter;
    ReminderListAdapter3 overviewAdapter;

    LinearLayout spinnerLayout;
    Spinner spanSpinner;

    /**
     * Labels from the select_reminder_span array; selectSpan assumes positions 0 to 4 hold the
     * one_week, two_weeks, one_month, two_months and one_quarter strings in that order.
     */
    ArrayList spanOptions;

    private StaggeredGridLayoutManager staggeredLayoutManager;
    DeviceHelper gridHelper;
    /**
     * Mirrors the "IS_GRID" preference; it is re-read each time onPrepareOptionsMenu runs to
     * decide which of the grid/list items to show.
     */
    boolean isGrid = false;
    /**
     * Set false once the keyboard is seen open while the search view is expanded, so the layout
     * listener collapses the search view only on the open-to-closed change; the close listener
     * sets it back to true.
     */
    private boolean keyboardHidden = true;

    LinearLayout mainLayout;
    Toolbar toolbar;
    View rootView;
    private Menu optionsMenu;
    RelativeLayout upcomingLayout, overviewLayout, agendaLayout;
    private RecyclerView upcomingRecycler;
    private RecyclerView scheduledRecycler;
    private RecyclerView overdueRecycler;
    private RecyclerView doneRecycler;
    private SwipeRefreshLayout swipeRefresh;

    RadioGroup overviewRadioGroup;
    RadioButton upcomingRadio, overviewRadio, todayRadio, pickDayRadio;
    Button showNotesButton, showListsButton;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Item layout for the upcoming adapter only; the three overview lists use
     * overview_rem_list_adapter.
     */
    int listItemLayoutId;

    /**
     * ISO date-time that ends the upcoming window; onCreateView sets it to now plus 7 days and
     * loadUpcomingForSpan recomputes it, and it is passed both to getDueNotes and to the adapter's
     * default time.
     */
    String dateString;
    AdManagerAdView adView;
    ReminderDao3 upcomingReminderDao;
    String homeTheme;

    Calendar calendar;
    /**
     * Each list is emptied before a load and then replaced by the DAO result, so it always
     * reflects the latest query.
     */
    ArrayList upcomingList, scheduledList, overdueList, doneList;

    /**
     * ISO date chosen in the date picker, or null while today is shown; refreshData reloads it in
     * pick-day mode, and the cancel listener reads it.
     */
    String selectedDate;
    Calendar pickCalendar;
    TextView completedText, scheduledText, upcomingEmptyText, scheduledEmptyText,
            overviewText, headlineText, overdueEmptyText, doneEmptyText, selectedDateText,
            overdueText;
    ProgressDialog progressDialog;
    SearchView searchView;
    /**
     * Last spinner label; onResume loads it from "home_upcoming_span" with one_week as the
     * default, and the spinner listener writes it back.
     */
    String selectedSpan;
    ImageButton refreshButton;
    /**
     * The "apphelper" preferences file opened in private mode (0); several methods reopen it
     * before reading "IS_GRID".
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    int progressColor = 0;
    /**
     * Either "Upcoming" or "Overview"; at startup any stored value other than "Upcoming" is
     * treated as Overview.
     */
    String dashboardMode = "Overview";
    /**
     * Show today
     */
    private void showToday() {
        // Calendar.MONTH is zero-based, so one is added: the fifth of January yields year-1-5,
        // which formatIsoDate then normalises.
        pickCalendar = Calendar.getInstance();
        int day = pickCalendar.get(Calendar.DAY_OF_MONTH);
        int month = pickCalendar.get(Calendar.MONTH);
        int year = pickCalendar.get(Calendar.YEAR);
        String todayDate = year + "-" + (month + 1) + "-" + day;
        todayDate = dateHelper.formatIsoDate(todayDate);
        // Null marks that today, not a picked date, is shown, so the cancel listener and
        // refreshData treat the view as today.
        selectedDate = null;
        selectedDateText.setText(dateHelper.formatDateFriendly(todayDate));
        reloadAll(todayDate);
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // Acts only while the picker view is on screen, so a callback arriving once the picker
            // is no longer shown changes nothing.
            if(datePicker.isShown()) {
                // Same year-month-day assembly as showToday, with month shifted from zero-based to
                // one-based before formatIsoDate.
                selectedDate = year + "-" + (month + 1) + "-" + day;
                selectedDate = dateHelper.formatIsoDate(selectedDate);
                selectedDateText.setText(dateHelper.formatDateFriendly(selectedDate));
                reloadAll(selectedDate);
            }
        }
    };
    /**
     * Show progress
     *
     */
    private void showProgress(final String message)
    {
        // The dialog is created in onCreateView, so calls made before then do nothing;
        // indeterminate mode shows a spinner rather than a percentage.
        if (progressDialog != null) {
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }
    }
    /**
     * Hide progress in a separate thread
     */
    private void hideProgress()
    {
        // Dismissal runs on a newly started thread rather than the caller's; only a dialog that is
        // currently showing is dismissed.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                if (progressDialog != null ) {
                    if(progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
        thread.start();
    }
    private void openListsScreen() {

        // Skipped when the fragment is detached or the host is finishing; the cast requires the
        // host activity to be MainActivity, which is asked to open the screen with that code.
        if (getActivity() != null && !getActivity().isFinishing()) {
            ((MainActivity)getActivity()).openScreen(979);
        }
    }
    private void openNotesScreen() {

        // Same guard and cast as openListsScreen, with a different screen code.
        if (getActivity() != null && !getActivity().isFinishing()) {
            ((MainActivity)getActivity()).openScreen(949);
        }
    }

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            // showDatePicker checks the pick-day radio before the dialog opens. If the dialog is
            // cancelled while no picked date is shown, the selection falls back to today. If a
            // picked date is shown, pick-day stays checked with that date.
            if(selectedDate == null) {
                todayRadio.setChecked(true);
            }
        }
    };

    /**
     * Refresh data based on selected option
     */
    private void refreshData() {
        // Three cases: Upcoming reloads the current spinner span, Today rebuilds today's overview,
        // and any other state reloads the overview for the picked date in selectedDate.
        if(upcomingRadio.isChecked()) {
            loadUpcomingForSpan(spanSpinner.getSelectedItem().toString());
        }else if (todayRadio.isChecked()) {
            showToday();
        }else {
            reloadAll(selectedDate);
        }
    }

    /*
     * Handler that hides the progress dialog once the data is loaded
     */
    private Handler handler = new Handler() {
        // Messages come from reloadAll and loadUpcomingReminders; any what value other than 0 is
        // ignored.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // Message id 0. It hides the progress dialog if created and displayed
                    hideProgress();
                    break;
            }
        }
    };
    /**
     * Handle dark theme
     */
    private void applyDarkTheme() {
        // homeTheme must be non-null; it is read from app.getToolbarType() in onCreateView before
        // this runs.
        if (homeTheme.equals("DARK_MODE_TOOLBAR")) {
            // Only this button and the two headings change; the other views keep their normal
            // colours in dark mode.
            if(refreshButton != null) {
                refreshButton.setImageResource(R.drawable.ic_refresh_white_24dp);
            }
            scheduledText.setTextColor(getActivity().getResources().getColor(R.color.lime_a700));
            completedText.setTextColor(getActivity().getResources().getColor(R.color.light_blue_a400_colorAccent));
        }
    }
    /**
     * Creates global layout change listener
     * to detect keyboard/soft kb visibility status
     */
    private void createLayoutListener() {
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The visible window frame shrinks when the soft keyboard opens, so root height
                // minus the frame's bottom is taken as the keyboard height.
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                int screenHeight = rootView.getRootView().getHeight();
                int keypadHeight = screenHeight - rect.bottom;
                if ( searchView != null) {
                    if ((!searchView.isIconified())) {
                        // Threshold is 15% of the root height: with a 2000 px root and a visible
                        // bottom at 1200, the 800 px gap exceeds 300 and counts as the keyboard
                        // being open.
                        if (keypadHeight > screenHeight * 0.15) {
                            keyboardHidden = false;
                        }
                        // Collapses the search view only once the keyboard has gone from open to
                        // closed, so an expanded search view with no keyboard yet shown stays
                        // open.
                        if (keypadHeight < screenHeight * 0.15 && !keyboardHidden) {
                            searchView.setIconified(true);
                            searchView.clearFocus();
                            keyboardHidden = true;
                        }
                    }
                }
                // The ad view sits in the activity layout; it is hidden while the keyboard is up
                // and shown again once it closes, and a gap of exactly 15% leaves it as it is.
                if (keypadHeight > screenHeight * 0.15) {
                    adView.setVisibility(View.GONE);
                } else if (keypadHeight < screenHeight * 0.15){
                    adView.setVisibility(View.VISIBLE);
                }
            }
        };
    }
    /**
     * Calling DatePickerDialog
     */
    private void showDatePicker() {
        // Checks the pick-day radio first so the choice shows at once; the dialog starts on today.
        pickCalendar = Calendar.getInstance();
        pickDayRadio.setChecked(true);
        int day = pickCalendar.get(Calendar.DAY_OF_MONTH);
        int month = pickCalendar.get(Calendar.MONTH);
        int year = pickCalendar.get(Calendar.YEAR);
        DatePickerDialog d = new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
        // Max date is the current moment, so days after today cannot be picked.
        d.getDatePicker().setMaxDate(pickCalendar.getTimeInMillis());
        d.show();
        d.setOnCancelListener(cancelListener);
    }
    private void selectSpan(String selectedSpan) {

        // If the spinner already shows this span, setSelection would not change the position and
        // fire the item listener, so the list is loaded directly.
        if (spanSpinner.getSelectedItem().equals(selectedSpan)) {
            loadUpcomingForSpan(selectedSpan);
        }else {
            // Otherwise the selection moves without animation and onItemSelected does the load
            // through the refresh click; a label matching none of the five strings changes
            // nothing.
            if (selectedSpan.equals(getActivity().getResources().getString(R.string.one_week))) {
                spanSpinner.setSelection(0, false);
            }else if (selectedSpan.equals(getActivity().getResources().getString(R.string.two_weeks))) {
                spanSpinner.setSelection(1, false);
            }else if (selectedSpan.equals(getActivity().getResources().getString(R.string.one_month))) {
                spanSpinner.setSelection(2, false);
            }else if (selectedSpan.equals(getActivity().getResources().getString(R.string.two_months))) {
                spanSpinner.setSelection(3, false);
            }else if (selectedSpan.equals(getActivity().getResources().getString(R.string.one_quarter))) {
                spanSpinner.setSelection(4, false);
            }
        }
    }
    public void loadDoneReminders(String selectedDate) {

        // The list is emptied or created here and then replaced below by the DAO result.
        if (doneList != null) {
            doneList.clear();
        }else {
            doneList = new ArrayList();
        }
        prefs = getActivity().getApplicationContext().getSharedPreferences(
                "apphelper", 0);
        // The layout manager is rebuilt on every load so a change to "IS_GRID" takes effect on the
        // next refresh; in grid mode the value from getOrientationMode is used as the staggered
        // grid's span count.
        if(!prefs.getBoolean("IS_GRID", false)) {
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            doneRecycler.setLayoutManager(llm);
        }else {
            gridHelper = new DeviceHelper(getActivity());
            StaggeredGridLayoutManager staggeredGridLayoutManager =
                    new StaggeredGridLayoutManager(gridHelper.getOrientationMode(),StaggeredGridLayoutManager.VERTICAL);
            doneRecycler.setLayoutManager(staggeredGridLayoutManager);
        }
        ReminderSearchDao searchDao = new ReminderSearchDao(getActivity());
        // Done reminders for the given date.
        doneList = searchDao.getDoneNotesByDate(selectedDate);
        // The recycler must already hold a ReminderListAdapter3 or none; after the first load the
        // same adapter is kept and only updateList swaps its data.
        overviewAdapter = (ReminderListAdapter3) doneRecycler.getAdapter();
        if (overviewAdapter == null) {
            overviewAdapter = new ReminderListAdapter3(getActivity(),
                    R.layout.overview_rem_list_adapter,
                    doneList,
                    app);
            doneRecycler.setAdapter(overviewAdapter);
        }
        overviewAdapter.updateList(doneList);
        overviewAdapter.notifyDataSetChanged();
        // An empty result hides the recycler and shows no_done_rem_overview in its place.
        if (doneList.size() > 0) {
            doneRecycler.setVisibility(View.VISIBLE);
            doneEmptyText.setVisibility(View.GONE);
        }else {
            doneRecycler.setVisibility(View.GONE);
            doneEmptyText.setText(R.string.no_done_rem_overview);
            doneEmptyText.setVisibility(View.VISIBLE);
        }
        // Re-marks the home item in the navigation drawer after each load.
        navigationHelper.setNavCheckedItem(getActivity(), R.id.nav_home);
    }
    public void loadOverdueReminders(String selectedDate) {

        if (overdueList != null) {
            overdueList.clear();
        }else {
            overdueList = new ArrayList();
        }
        prefs = getActivity().getApplicationContext().getSharedPreferences(
                "apphelper", 0);
        if(!prefs.getBoolean("IS_GRID", false)) {
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            overdueRecycler.setLayoutManager(llm);
        }else {
            gridHelper = new DeviceHelper(getActivity());
            StaggeredGridLayoutManager staggeredGridLayoutManager =
                    new StaggeredGridLayoutManager(gridHelper.getOrientationMode(),StaggeredGridLayoutManager.VERTICAL);
            overdueRecycler.setLayoutManager(staggeredGridLayoutManager);
        }
        ReminderSearchDao searchDao = new ReminderSearchDao(getActivity());
        // The overdue list is filled from dismissed notes for the date.
        overdueList = searchDao.getDismissedNotesByDate(selectedDate);
        // Same reuse rule as the done list: the adapter is created once and then refreshed through
        // setItems.
        overdueAdapter = (ReminderListAdapter4) overdueRecycler.getAdapter();
        if (overdueAdapter == null) {
            overdueAdapter = new ReminderListAdapter4(getActivity(),
                    R.layout.overview_rem_list_adapter,
                    overdueList,
                    app);
            overdueRecycler.setAdapter(overdueAdapter);
        }
        overdueAdapter.setItems(overdueList);
        overdueAdapter.notifyDataSetChanged();
        // An empty result shows no_od_rem_overview instead of the recycler.
        if (overdueList.size() > 0) {
            overdueRecycler.setVisibility(View.VISIBLE);
            overdueEmptyText.setVisibility(View.GONE);
        }else {
            overdueRecycler.setVisibility(View.GONE);
            overdueEmptyText.setText(R.string.no_od_rem_overview);
            overdueEmptyText.setVisibility(View.VISIBLE);
        }
        navigationHelper.setNavCheckedItem(getActivity(), R.id.nav_home);
    }
    public void reloadAll(String date) {

        // The three loads run one after another on the caller's thread, so message 0 is queued
        // only after all three lists are filled; it dismisses the progress dialog shown by the
        // refresh button or the Overview switch.
        loadScheduledReminders(date);
        loadOverdueReminders(date);
        loadDoneReminders(date);
        handler.sendEmptyMessage(0);
    }
    public void loadScheduledReminders(String date) {

        if (scheduledList != null) {
            scheduledList.clear();
        }else {
            scheduledList = new ArrayList();
        }
        prefs = getActivity().getApplicationContext().getSharedPreferences(
                "apphelper", 0);
        // Same grid/list choice as the other lists, taken from "IS_GRID" on every load.
        if(!prefs.getBoolean("IS_GRID", false)) {
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            scheduledRecycler.setLayoutManager(llm);
        }else {
            gridHelper = new DeviceHelper(getActivity());
            StaggeredGridLayoutManager staggeredGridLayoutManager =
                    new StaggeredGridLayoutManager(gridHelper.getOrientationMode(),StaggeredGridLayoutManager.VERTICAL);
            scheduledRecycler.setLayoutManager(staggeredGridLayoutManager);
        }
        ReminderSearchDao searchDao = new ReminderSearchDao(getActivity());
        // Notes whose reminder date matches the given date.
        scheduledList = searchDao.getNotesByReminderDate(date);
        // The adapter is created once with the first result, then refreshed through replaceItems.
        scheduledAdapter = (ReminderAdapter) scheduledRecycler.getAdapter();
        if (scheduledAdapter == null) {
            scheduledAdapter = new ReminderAdapter(getActivity(),
                    R.layout.overview_rem_list_adapter,
                    scheduledList,
                    app);
            scheduledRecycler.setAdapter(scheduledAdapter);
        }
        scheduledAdapter.replaceItems(scheduledList);
        scheduledAdapter.notifyDataSetChanged();
        // An empty result shows no_sch_rem_overview instead of the recycler.
        if (scheduledList.size() > 0) {
            scheduledRecycler.setVisibility(View.VISIBLE);
            scheduledEmptyText.setVisibility(View.GONE);
        }else {
            scheduledRecycler.setVisibility(View.GONE);
            scheduledEmptyText.setText(R.string.no_sch_rem_overview);
            scheduledEmptyText.setVisibility(View.VISIBLE);
        }
        navigationHelper.setNavCheckedItem(getActivity(), R.id.nav_home);
    }
    public void loadUpcomingReminders() {
        // The headline embeds the current spinner label, such as the one-week text.
        String headline = getString(R.string.upcoming_rem_text, spanSpinner.getSelectedItem().toString());
        headlineText.setText(headline);
        ReminderDao3 reminderDao = new ReminderDao3(getActivity());
        // Uses whatever window end dateString last held; loadUpcomingForSpan sets it before
        // calling this method.
        upcomingList = reminderDao.getDueNotes(dateString);
        upcomingAdapter = (ReminderAdapter2) upcomingRecycler.getAdapter();
        if (upcomingAdapter == null) {
            upcomingAdapter = new ReminderAdapter2(getActivity(),
                    listItemLayoutId,
                    upcomingList,
                    dateString);
            upcomingRecycler.setAdapter(upcomingAdapter);
        }
        // The default time is reset on every load because a reused adapter still holds the window
        // end it was built with.
        upcomingAdapter.setDefaultTime(dateString);
        upcomingAdapter.refreshReminders(upcomingList);
        upcomingAdapter.notifyDataSetChanged();
        if (upcomingList.size() != 0) {
            upcomingRecycler.setVisibility(View.VISIBLE);
            upcomingEmptyText.setVisibility(View.GONE);
            // Both branches stop the swipe-refresh indicator, so a pull-to-refresh ends whether or
            // not reminders were found.
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }else {
            upcomingRecycler.setVisibility(View.GONE);
            upcomingEmptyText.setText(R.string.no_reminders);
            upcomingEmptyText.setVisibility(View.VISIBLE);
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }
        // Dismisses the progress dialog through the handler.
        handler.sendEmptyMessage(0);
    }
    @Override
    public boolean onQueryTextSubmit(String str) {

        // An empty query is ignored here; each recycler's current adapter is filtered, and
        // recyclers without an adapter yet are skipped.
        if (!TextUtils.isEmpty(str)) {
            // Upcoming recycler adapter filter
            if (upcomingRecycler != null) {
                upcomingAdapter =
                        (ReminderAdapter2) upcomingRecycler.getAdapter();
                if (upcomingAdapter != null) {
                    upcomingAdapter.getFilter().filter(str);
                }
            }
            // Scheduled recycler adapter filter
            if (scheduledRecycler != null) {
                scheduledAdapter =
                        (ReminderAdapter) scheduledRecycler.getAdapter();
                if (scheduledAdapter != null) {
                    scheduledAdapter.getFilter().filter(str);
                }
            }
            // Overdue recycler adapter filter
            if (overdueRecycler != null) {
                overdueAdapter =
                        (ReminderListAdapter4) overdueRecycler.getAdapter();
                if (overdueAdapter != null) {
                    overdueAdapter.getFilter().filter(str);
                }
            }
            // Done recycler adapter filter
            if (doneRecycler != null) {
                overviewAdapter =
                        (ReminderListAdapter3) doneRecycler.getAdapter();
                if (overviewAdapter != null) {
                    overviewAdapter.getFilter().filter(str);
                }
            }
        }
        // True marks the submit as handled by this listener.
        return true;
    }
    @Override
    public boolean onQueryTextChange(String str) {

        // Filters on every keystroke with the same steps as a submit; an empty text leaves the
        // filters as they are, and the close listener is what clears them.
        if (!TextUtils.isEmpty(str)) {
            // Upcoming recycler adapter filter
            if (upcomingRecycler != null) {
                upcomingAdapter =
                        (ReminderAdapter2) upcomingRecycler.getAdapter();
                if (upcomingAdapter != null) {
                    upcomingAdapter.getFilter().filter(str);
                }
            }
            // Scheduled recycler adapter filter
            if (scheduledRecycler != null) {
                scheduledAdapter =
                        (ReminderAdapter) scheduledRecycler.getAdapter();
                if (scheduledAdapter != null) {
                    scheduledAdapter.getFilter().filter(str);
                }
            }
            // Overdue recycler adapter filter
            if (overdueRecycler != null) {
                overdueAdapter =
                        (ReminderListAdapter4) overdueRecycler.getAdapter();
                if (overdueAdapter != null) {
                    overdueAdapter.getFilter().filter(str);
                }
            }
            // Done recycler adapter filter
            if (doneRecycler != null) {
                overviewAdapter =
                        (ReminderListAdapter3) doneRecycler.getAdapter();
                if (overviewAdapter != null) {
                    overviewAdapter.getFilter().filter(str);
                }
            }
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only the upcoming list, with its layout manager, is rebuilt on a configuration change;
        // the overview lists are left as they are.
        if(upcomingRadio.isChecked()) {
            loadUpcomingForSpan(spanSpinner.getSelectedItem().toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helpers need the activity, so they are built here before onCreateView uses them.
        gridHelper = new DeviceHelper(getActivity());
        themeHelper = new ThemeHelper(getActivity());
        navigationHelper = new AppHelper(getActivity());
        dateHelper = new DateFormatter(getActivity());
        app = (RemindNoteApp)getActivity().getApplicationContext();
        // Needed so the framework calls onCreateOptionsMenu and onPrepareOptionsMenu for this
        // fragment.
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        setHasOptionsMenu(true);
        MenuItem item = menu.findItem(R.id.search);
        // The search item's action view is this SearchView; the fragment becomes its query
        // listener.
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expanding the search hides every other item; this reads optionsMenu, which
                // onPrepareOptionsMenu stores, so it relies on the menu having been prepared
                // first.
                for (int i = 0; i < optionsMenu.size(); i++) {

                    if (!optionsMenu.getItem(i).equals(optionsMenu.findItem(R.id.search))) {
                        optionsMenu.getItem(i).setVisible(false);
                    }
                }
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Re-running onPrepareOptionsMenu restores the visible items and clears the query
                // text.
                onPrepareOptionsMenu(optionsMenu);
                keyboardHidden = true;
                // An empty filter string is sent to each existing adapter to undo any search
                // filtering.
                if (upcomingRecycler != null) {
                    upcomingAdapter = (ReminderAdapter2) upcomingRecycler.getAdapter();
                    if (upcomingAdapter != null) {
                        upcomingAdapter.getFilter().filter("");
                    }
                }
                if (scheduledRecycler != null) {
                    scheduledAdapter = (ReminderAdapter) scheduledRecycler.getAdapter();
                    if (scheduledAdapter != null) {
                        scheduledAdapter.getFilter().filter("");
                    }
                }
                if (overdueRecycler != null) {
                    overdueAdapter = (ReminderListAdapter4) overdueRecycler.getAdapter();
                    if (overdueAdapter != null) {
                        overdueAdapter.getFilter().filter("");
                    }
                }
                if (doneRecycler != null) {
                    overviewAdapter = (ReminderListAdapter3) doneRecycler.getAdapter();
                    if (overviewAdapter != null) {
                        overviewAdapter.getFilter().filter("");
                    }
                }
                // False lets the SearchView go on with its default close handling.
                return false;
            }
        });
        // The hint follows the current mode: day reminders for Overview, upcoming reminders
        // otherwise.
        if (overviewRadio.isChecked()) {
            searchView.setQueryHint(getActivity().getResources().getString(R.string.search_day_rem_hint));
        }else {
            searchView.setQueryHint(getActivity().getResources().getString(R.string.search_up_rem_hint));
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the view to the container.
        rootView = inflater.inflate(R.layout.fragment_reminder_dashboard,
                container,
                false);
        mainLayout = (LinearLayout)rootView.findViewById(R.id.llMain);
        // The ad view and toolbar are looked up in the activity's layout, not the fragment's.
        adView = (AdManagerAdView)getActivity().findViewById(R.id.adBottomView);
        toolbar = (Toolbar)getActivity().findViewById(R.id.appToolbar);
        toolbar.setTitle(getActivity().getResources().getString(R.string.home_page_title));

        // The toolbar type must be read here, before applyDarkTheme runs below.
        homeTheme = app.getToolbarType();
        spinnerLayout = (LinearLayout)rootView.findViewById(R.id.spLayout);
        themeHelper.applyOutlineBorder(spinnerLayout);

        overviewRadioGroup = (RadioGroup)rootView.findViewById(R.id.rgOverviewSelection);
        overviewRadio = (RadioButton)rootView.findViewById(R.id.rbOverview);
        upcomingRadio = (RadioButton)rootView.findViewById(R.id.rbUpcoming);

        showNotesButton = (Button)rootView.findViewById(R.id.btnShowNotes);
        showListsButton = (Button)rootView.findViewById(R.id.btnShowLists);

        todayRadio = (RadioButton)rootView.findViewById(R.id.rbToday);
        pickDayRadio = (RadioButton)rootView.findViewById(R.id.rbPickDay);
        selectedDateText = (TextView)rootView.findViewById(R.id.tvSelectedDate);
        upcomingLayout = (RelativeLayout)rootView.findViewById(R.id.rlUpcomingOutside);
        overviewLayout = (RelativeLayout)rootView.findViewById(R.id.rlOverviewOutside);
        refreshButton = (ImageButton)rootView.findViewById(R.id.ibRefresh);
        upcomingRecycler = (RecyclerView)rootView.findViewById(R.id.rvReminders);
        headlineText = (TextView)rootView.findViewById(R.id.tvHeadline);
        overviewText = (TextView)rootView.findViewById(R.id.tvRemOverview);
        spanSpinner = (Spinner)rootView.findViewById(R.id.spReminderSpan);
        swipeRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.srlRems);
        // Created here, so showProgress and hideProgress act only once the view exists.
        progressDialog = new ProgressDialog(getActivity());
        agendaLayout = (RelativeLayout)rootView.findViewById(R.id.rlMainOutsideInAgenda);
        scheduledText = (TextView)rootView.findViewById(R.id.tvScheduled);
        overdueText = (TextView)rootView.findViewById(R.id.tvOverdue);
        completedText = (TextView)rootView.findViewById(R.id.tvCompleted);
        scheduledRecycler = (RecyclerView)rootView.findViewById(R.id.rvSchRem);
        overdueRecycler = (RecyclerView)rootView.findViewById(R.id.rvOdRem);
        doneRecycler = (RecyclerView)rootView.findViewById(R.id.rvDoneRem);
        upcomingEmptyText = (TextView)rootView.findViewById(R.id.tvEmpty);
        // Empty-text views start hidden; each load method decides whether to show them.
        upcomingEmptyText.setVisibility(View.GONE);
        scheduledEmptyText = (TextView)rootView.findViewById(R.id.tvSchEmpty);
        scheduledEmptyText.setVisibility(View.GONE);
        overdueEmptyText = (TextView)rootView.findViewById(R.id.tvOdEmpty);
        overdueEmptyText.setVisibility(View.GONE);
        doneEmptyText = (TextView)rootView.findViewById(R.id.tvDoneEmpty);
        doneEmptyText.setVisibility(View.GONE);
        spanOptions = new ArrayList();
        String[] spans = getActivity().getResources().getStringArray(R.array.select_reminder_span);
        Collections.addAll(spanOptions, spans);
        ArrayAdapter dataAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_vals_only_text_item, spanOptions);
        dataAdapter.setDropDownViewResource(R.layout.spinner_vals_only_text_item);
        spanSpinner.setAdapter(dataAdapter);
        // Initial window end of now plus 7 days, which matches the one-week default before any
        // span load runs.
        calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 7);
        dateString = dateHelper.formatIsoDateTime(calendar);
        prefs = getActivity().getApplicationContext().getSharedPreferences(
                "apphelper", 0);
        listItemLayoutId = R.layout.fragment_reminder_dashboard_adapter;
        dashboardMode = prefs.getString("home_dashboard",
                "Overview");
        // The listeners are attached only after these setChecked calls, so restoring the saved
        // mode here triggers no load; onResume does the first load.
        if(dashboardMode.equals("Upcoming")) {
            upcomingLayout.setVisibility(View.VISIBLE);
            overviewLayout.setVisibility(View.GONE);
            upcomingRadio.setChecked(true);
            overviewText.setVisibility(View.INVISIBLE);
        }else {
            overviewLayout.setVisibility(View.VISIBLE);
            upcomingLayout.setVisibility(View.GONE);
            // Clears the group before checking Overview so no stale check remains in it.
            overviewRadioGroup.clearCheck();
            overviewRadio.setChecked(true);
            todayRadio.setChecked(true);
            overviewText.setVisibility(View.VISIBLE);
        }
        if (homeTheme.equals("DARK_MODE_TOOLBAR")) {
            applyDarkTheme();
        }
        navigationHelper.applyViewBackground(mainLayout);

        upcomingRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    overviewText.setVisibility(View.INVISIBLE);
                    // Switching to Upcoming saves the mode at once with a synchronous commit, then
                    // loads the saved span through selectSpan.
                    dashboardMode = "Upcoming";
                    upcomingLayout.setVisibility(View.VISIBLE);
                    overviewLayout.setVisibility(View.GONE);
                    // Overview is unchecked by hand so only one of the two mode radios stays
                    // checked.
                    overviewRadio.setChecked(false);
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("home_dashboard", dashboardMode);
                    prefsEditor.commit();
                    if (searchView != null) {
                        searchView.setQueryHint(getActivity().getResources().getString(R.string.search_up_rem_hint));
                    }
                    selectSpan(selectedSpan);
                }
            }
        });
        overviewRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    overviewText.setVisibility(View.VISIBLE);
                    dashboardMode = "Overview";
                    overviewLayout.setVisibility(View.VISIBLE);
                    upcomingLayout.setVisibility(View.GONE);
                    upcomingRadio.setChecked(false);
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("home_dashboard", dashboardMode);
                    prefsEditor.commit();
                    if (searchView != null) {
                        searchView.setQueryHint(getActivity().getResources().getString(R.string.search_day_rem_hint));
                    }
                    // The dialog is shown first, and Today is checked before the refresh click so
                    // refreshData takes the Today branch and reloadAll later dismisses the dialog.
                    showProgress(getActivity().getResources().getString(R.string.loading));
                    todayRadio.setChecked(true);
                    refreshButton.performClick();
                }
            }
        });
        showNotesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openNotesScreen();
            }
        });
        showListsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openListsScreen();
            }
        });
        spanSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The chosen label is saved as "home_upcoming_span" so onResume can restore it,
                // then the refresh click reloads the list.
                selectedSpan = spanSpinner.getSelectedItem().toString();
                prefsEditor = prefs.edit();
                prefsEditor.putString("home_upcoming_span",
                        selectedSpan);
                prefsEditor.commit();
                refreshButton.performClick();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String progressMessage = getResources().getString(R.string.refreshing);
                // A dialog that is already showing keeps its current message rather than being
                // shown again.
                if (progressDialog != null && !progressDialog.isShowing()) {
                    showProgress(progressMessage);
                }
                refreshData();
            }
        });
        // Refresh data without click event
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The indicator background takes the theme's selectable colour each time a pull
                // starts.
                progressColor = themeHelper.getThemeSelectableColor(getActivity());
                swipeRefresh.setProgressBackgroundColorSchemeColor(progressColor);
                // Only Upcoming mode reloads on a pull; in Overview mode nothing is loaded here.
                if (upcomingRadio.isChecked()) {
                    loadUpcomingForSpan(spanSpinner.getSelectedItem().toString());
                }
            }
        });
        todayRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showToday then replaces this text with its own friendly form of today's date.
                selectedDateText.setText(dateHelper.formatDayNameDate(Calendar.getInstance().getTimeInMillis()));
                showToday();
            }
        });
        pickDayRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the pick-day radio or the date label both open the picker.
                showDatePicker();
            }
        });
        selectedDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });
        // Only builds the listener; onResume attaches it and onPause removes it.
        createLayoutListener();
        return rootView;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // IS_GRID is not written here; both items only trigger the refresh click so the load
        // methods rebuild their layout managers from the current preference.
        switch (item.getItemId()) {
            case R.id.grid:
                refreshButton.performClick();
                break;
            case R.id.list:
                refreshButton.performClick();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPause() {
        super.onPause();

        // The listener is removed only while the observer is still alive, since a dead observer
        // throws on use.
        if (layoutListener != null) {
            if (rootView.getViewTreeObserver().isAlive()) {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        }
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Every item is hidden first, then a fixed set plus whatever showMenuItems enables is made
        // visible again.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
        gridHelper.showMenuItems(menu);
        menu.findItem(R.id.search).setVisible(true);
        menu.findItem(R.id.add_note_event).setVisible(true);
        menu.findItem(R.id.eula).setVisible(true);
        menu.findItem(R.id.check_update).setVisible(true);
        menu.findItem(R.id.privacy_policy).setVisible(true);
        menu.findItem(R.id.about_us).setVisible(true);
        // Relies on onCreateOptionsMenu having already set searchView.
        searchView.setQuery("",false);
        isGrid = prefs.getBoolean(
                "IS_GRID", false);
        // Only the item that switches away from the current mode is shown: grid mode offers List,
        // list mode offers Grid.
        if(isGrid) {
            menu.findItem(R.id.grid).setVisible(false);
            menu.findItem(R.id.list).setVisible(true);
        }else {
            menu.findItem(R.id.grid).setVisible(true);
            menu.findItem(R.id.list).setVisible(false);
        }
        // Stored for the search-click listener, which hides items through it.
        optionsMenu = menu;
    }
    @Override
    public void onResume() {
        super.onResume();

        // Re-fetches the application object if it was lost.
        if (app == null) {
            app = (RemindNoteApp)getActivity().getApplicationContext();
        }
        if(toolbar != null) {
            themeHelper.applyToolbarTheme(getActivity(), toolbar);
            navigationHelper.applyToolbarBackground(getActivity(), toolbar);
        }
        // Attached on every resume, matching its removal in onPause.
        if (layoutListener != null) {
            if (rootView.getViewTreeObserver().isAlive()) {
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
        }
        prefs = getActivity().getApplicationContext().getSharedPreferences(
                "apphelper", 0);
        // Falls back to the one-week label when no span has been saved.
        selectedSpan = prefs.getString("home_upcoming_span",
                getActivity().getResources().getString(R.string.one_week));
        // The first load happens here: Overview shows today, otherwise Upcoming loads the saved
        // span.
        if (overviewRadio.isChecked()) {
            todayRadio.setChecked(true);
            showToday();
        }else {
            // Checking an already checked radio fires no change listener, so selectSpan is called
            // directly.
            upcomingRadio.setChecked(true);
            selectSpan(selectedSpan);
        }
    }
    @Override
    public void onStop() {

        // Lets the upcoming adapter clear its refresh before the fragment stops.
        if (upcomingAdapter != null) {
            upcomingAdapter.clearRefresh();
        }

        super.onStop();
    }
    public void loadUpcomingForSpan(String span) {
        // A fresh calendar each call, so the window is measured from the current moment.
        calendar = Calendar.getInstance();
        if (upcomingList != null) {
            upcomingList.clear();
        }
        prefs = getActivity().getApplicationContext().getSharedPreferences(
                "apphelper", 0);
        if(!prefs.getBoolean("IS_GRID", false)) {
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            upcomingRecycler.setLayoutManager(llm);
        }else {
            gridHelper = new DeviceHelper(getActivity());
            staggeredLayoutManager =
                    new StaggeredGridLayoutManager(gridHelper.getOrientationMode(),StaggeredGridLayoutManager.VERTICAL);
            upcomingRecycler.setLayoutManager(staggeredLayoutManager);
        }
        // Each label adds a fixed amount to now: two_weeks gives now plus 14 days, and one_month
        // adds one calendar month, which moves the 31st onto the last day of a shorter month; an
        // unknown label keeps the previous dateString.
        if (span.equals(getActivity().getResources().getString(R.string.one_week))) {
            calendar.add(Calendar.DATE, 7);
            dateString = dateHelper.formatIsoDateTime(calendar);
        }else if (span.equals(getActivity().getResources().getString(R.string.two_weeks))) {
            calendar.add(Calendar.DATE, 14);
            dateString = dateHelper.formatIsoDateTime(calendar);
        }else if (span.equals(getActivity().getResources().getString(R.string.one_month))) {
            calendar.add(Calendar.MONTH, 1);
            dateString = dateHelper.formatIsoDateTime(calendar);
        }else if (span.equals(getActivity().getResources().getString(R.string.two_months))) {
            calendar.add(Calendar.MONTH, 2);
            dateString = dateHelper.formatIsoDateTime(calendar);
        }else if (span.equals(getActivity().getResources().getString(R.string.one_quarter))) {
            calendar.add(Calendar.MONTH, 3);
            dateString = dateHelper.formatIsoDateTime(calendar);
        }
        // Loads with the new window end, then marks the home item in the drawer.
        loadUpcomingReminders();
        navigationHelper.setNavCheckedItem(getActivity(), R.id.nav_home);
    }
}
