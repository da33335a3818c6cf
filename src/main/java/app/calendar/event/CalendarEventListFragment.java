package app.calendar.event;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.navigation.NavigationView;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.helper.AppHelper;
import model.CalendarInfo;
import app.helper.DateFormatter;
import app.helper.DeviceHelper;
import app.helper.SwipeGestureListener;
import app.helper.ThemeHelper;

import model.CalendarGroup;
import model.DayItem;
import model.EventItem;
import model.EventModel;
import model.GroupHeaderItem;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarEventListFragment extends Fragment implements SearchView.OnQueryTextListener
{
    /**
     * Created in onCreate and tied to the host activity. It receives the HANDLER_ codes below and
     * also runs the sync polling runnable, so clearing it in onStop stops both.
     */
    MessageHandler handler;
    private RecyclerView eventRecycler;
    RecyclerView weekRecycler;
    CalendarListQueryHandler calendarQuery;
    EventQueryHandler eventQuery;
    private GoogleSignInAccount account;
    String accountName;
    Account syncAccount;
    LinearLayoutManager weekLayoutManager;
    ProgressDialog progressDialog;
    private DayStripAdapter dayAdapter;
    private CalendarEventAdapter eventAdapter;
    LinearLayoutManager eventLayoutManager;
    /**
     * Events read from the last Instances query. EventQueryHandler replaces the whole list, and
     * processCalendarList then groups it.
     */
    ArrayList calendarEvents = new ArrayList();
    /**
     * Day groups built by processCalendarList. loadEvents clears this list first; without that,
     * groups from the previous range would stay in front of the new ones.
     */
    ArrayList calendarGroups = new ArrayList();
    /**
     * Every calendar row from the last calendar-list query, including rows that fit none of the
     * three kinds. It is passed to readEventsFromCursor and walked by the sync-all loop.
     */
    ArrayList calendarInfos;
    /**
     * Drawer menu items for the holiday, regular and contact calendars. onResume creates these
     * lists and CalendarListQueryHandler refills them. loadEvents and the checkbox listener
     * iterate over them, so they must exist before either of those runs.
     */
    ArrayList holidayItems;
    ArrayList eventItems;
    ArrayList contactItems;
    String progressMessage;
    ImageView openButton;
    ImageView collapseButton;
    CalendarView calendarView;
    TextView monthTitle;
    /**
     * Holds seven DayItems after each buildWeekDays call. The day strip adapter shows them, and
     * updateWeekHeader reads index 2.
     */
    ArrayList weekDays = new ArrayList();
    /**
     * The range on screen. In week view rangeEnd lies seven days after rangeStart, because
     * buildWeekDays advances it; in month view it is one month later and in year view one year
     * later. The Instances query stops one minute before rangeEnd.
     */
    Calendar rangeStart;
    Calendar rangeEnd;
    Toolbar toolbar;
    RelativeLayout calendarLayout;
    AdManagerAdView adView;
    TextView emptyView;
    SearchView searchView;
    ImageView weekButton;
    ImageView refreshButton;
    ImageView todayButton;
    ImageView monthButton;
    ImageView yearButton;
    /**
     * Menu item ids of the checked calendars, which are also calendar ids. Each loadEvents
     * rebuilds the list and passes it as the calendar filter of the Instances query.
     */
    ArrayList selectedIds = new ArrayList();
    /**
     * Flattened adapter rows: for each day, a GroupHeaderItem followed by that day's EventItems.
     * onResume gives this same list object to CalendarEventAdapter, and it is refilled in place.
     */
    ArrayList listItems = new ArrayList();
    /**
     * Message codes understood by MessageHandler. HANDLER_SHOW_PROGRESS dismisses the dialog and
     * may open the sync settings screen, as its case in handleMessage shows.
     */
    final static int HANDLER_HIDE_PROGRESS = 0;
    final static int HANDLER_SHOW_PROGRESS = 1;
    final static int HANDLER_GOTO_PAGE = 2;
    /**
     * Records whether the search view was expanded while the keyboard was up, so the layout
     * listener collapses it only once, when the keyboard hides.
     */
    private boolean searchCollapsed = true;
    RemindNoteApp app;
    boolean syncPending = false;
    Object statusObserver;
    /**
     * startSync sets this when system auto-sync is off. The next HANDLER_SHOW_PROGRESS consumes it
     * and opens the sync settings.
     */
    boolean openSyncSettings = false;
    Fragment currentFragment = null;
    FragmentManager fragmentManager;
    AppHelper dialogHelper;
    DeviceHelper menuHelper;
    DateFormatter dataHelper;
    CalendarSyncHelper calendarRepo;
    ThemeHelper themeHelper;
    SharedPreferences prefs;
    /**
     * Holds one of "CAL_WEEKLY", "CAL_MONTHLY" or "CAL_YEARLY". It is re-read from
     * app.getCalendarViewMode() before most decisions, so this field is a cache, not the source of
     * truth.
     */
    String calView = "CAL_WEEKLY";
    SharedPreferences.Editor prefsEditor;
    /**
     * Fragment arguments taken in onCreate. While they are non-null, a finished event load sends
     * HANDLER_GOTO_PAGE instead of HANDLER_HIDE_PROGRESS. That case clears the field, so the
     * request is handled once.
     */
    Bundle arguments = null;
    /**
     * False once any regular event calendar is unchecked. The year button is then offered and the
     * view is forced to the year range. The checkbox listener recomputes it.
     */
    boolean allCalendarsChecked = true;
    View rootView;
    private Menu optionsMenu;
    String themeMode;
    /**
     * Created in onCreateView, added in onResume and removed in onPause, so it only runs while the
     * fragment is resumed.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public CalendarEventListFragment() {
        // Required empty public constructor
    }

    /**
     * Both ends start at the current instant. Callers clear the time of day afterwards with
     * clearTimeOfDay.
     */
    private void initDates() {
        rangeStart = Calendar.getInstance();
        rangeEnd = Calendar.getInstance();
    }

    /**
     * Zeroes hour, minute and second on both ends, so ranges begin at the start of a day.
     */
    private void clearTimeOfDay() {

        rangeStart.set(Calendar.HOUR_OF_DAY, 0);
        rangeStart.set(Calendar.MINUTE, 0);
        rangeStart.set(Calendar.SECOND, 0);

        rangeEnd.set(Calendar.HOUR_OF_DAY, 0);
        rangeEnd.set(Calendar.MINUTE, 0);
        rangeEnd.set(Calendar.SECOND, 0);

    }

    /**
     * Pages one period ahead in the current view mode. It stores the new start through
     * setCalendarRangeStart so that showMonthView and showWeekView can restore it after leaving the year
     * view.
     */
    private void moveForward() {
        try {
            calView = app.getCalendarViewMode();

            if (calView != null && calView.equals("CAL_YEARLY")) {

                // Year and month views shift both ends by the same amount, which keeps the span.
                // For example, the 10th of one month to the 10th of the next becomes the 10th of
                // the next to the 10th of the month after.
                rangeStart.add(Calendar.YEAR, 1);
                rangeEnd.add(Calendar.YEAR, 1);

            } else if (calView != null && calView.equals("CAL_MONTHLY")) {

                rangeStart.add(Calendar.MONTH, 1);
                rangeEnd.add(Calendar.MONTH, 1);

            } else {

                // Week view: buildWeekDays left rangeEnd seven days after rangeStart, so the old
                // end becomes the new start. Example: a strip from Thursday to the following
                // Wednesday leaves rangeEnd on the next Thursday; that day starts the new strip,
                // and buildWeekDays then moves rangeEnd another seven days ahead.
                rangeStart.setTime(rangeEnd.getTime());
                rangeEnd.setTimeInMillis(rangeStart.getTimeInMillis());
                buildWeekDays();

            }

            app.setCalendarRangeStart(rangeStart.getTimeInMillis());

            // Reloads for the new range. Any exception during paging is only logged, and the range
            // stays wherever it had got to.
            loadEvents(getActivity());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of moveForward: it shifts one year or one month back. In week view it moves
     * rangeStart back seven days and rebuilds the strip from there, so a Thursday-to-Wednesday
     * strip becomes the one a week earlier. The new start is saved in the application object and
     * the events are reloaded.
     */
    private void moveBackward() {
        try {
            calView = app.getCalendarViewMode();

            if (calView != null && calView.equals("CAL_YEARLY")) {

                rangeStart.add(Calendar.YEAR, -1);
                rangeEnd.add(Calendar.YEAR, -1);

            } else if (calView != null && calView.equals("CAL_MONTHLY")) {

                rangeStart.add(Calendar.MONTH, -1);
                rangeEnd.add(Calendar.MONTH, -1);

            } else {

                rangeStart.add(Calendar.WEEK_OF_MONTH, -1);
                // rangeEnd is reset to the new start because buildWeekDays reads and advances
                // rangeEnd, not rangeStart.
                rangeEnd.setTimeInMillis(rangeStart.getTimeInMillis());
                buildWeekDays();

            }

            app.setCalendarRangeStart(rangeStart.getTimeInMillis());

            loadEvents(getActivity());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ticks every checkbox in the drawer's calendar submenu. CalendarListQueryHandler calls this
     * before setupCalendarCheckboxes attaches the listeners, so these ticks do not each trigger a
     * calendar update and reload.
     */
    private void checkAllCalendars(Activity activity) {
        NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);

        int navMenuSize = (navigationView.getMenu().findItem(R.id.nav_menu_cal_items).getSubMenu().size());

        for (int i = 0; i < navMenuSize; i++) {

            CompoundButton cb = (CheckBox) navigationView.getMenu().findItem(R.id.nav_menu_cal_items).getSubMenu().getItem(i).getActionView().findViewById(R.id.cbCalSelect);

            if (cb != null) {
                cb.setChecked(true);
            }
        }

    }

    /**
     * When this page is showing, judged by the toolbar title, a tap on a drawer calendar row
     * toggles its checkbox; the listener from setupCalendarCheckboxes then updates the calendar
     * and reloads. On any other page the tap replaces the content frame with a new instance of
     * this fragment.
     */
    private void setCalendarClickListeners(final Activity activity) {

        NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);

        int navMenuSize = (navigationView.getMenu().findItem(R.id.nav_menu_cal_items).getSubMenu().size());

        for (int i = 0; i < navMenuSize; i++) {

            navigationView.getMenu().findItem(R.id.nav_menu_cal_items).getSubMenu().getItem(i).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    CompoundButton cb = (CheckBox) item.getActionView().findViewById(R.id.cbCalSelect);

                    if (toolbar.getTitle().toString().equals(activity.getResources().getString(R.string.cal_events_page_title))) {

                        if (cb.isChecked()) {
                            cb.setChecked(false);
                        } else {
                            cb.setChecked(true);
                        }

                    } else {

                        fragmentManager = activity.getFragmentManager();
                        currentFragment = new CalendarEventListFragment();

                        if (currentFragment != null) {
                            fragmentManager.beginTransaction().replace(R.id.content_frame, currentFragment).commit();
                        }
                    }

                    // Returning false leaves the tap unconsumed, so the menu's normal item
                    // handling still runs.
                    return false;
                }
            });

        }
    }

    /**
     * Starts a reload of the current range. It rebuilds selectedIds from the three drawer item
     * lists, refreshes the header and the day strip, and then starts the Instances query on the UI
     * thread. The result arrives in EventQueryHandler, which fills listItems and dismisses the
     * progress dialog.
     */
    private void loadEvents(final Activity activity) {

        // processCalendarList fills all three collections by appending, so they are emptied first
        // to drop the previous range.
        calendarEvents.clear();
        calendarGroups.clear();
        listItems.clear();

        setToolbarTitle(activity);

        selectedIds.clear();

        for (int i = 0; i < eventItems.size(); i++) {

            int itemId = ((MenuItem) eventItems.get(i)).getItemId();

            // isCalendarChecked decides for each menu item id. These ids are calendar ids, because
            // the drawer rows were added with the calendar id as item id.
            if (calendarRepo.isCalendarChecked(activity, ((MenuItem) eventItems.get(i)).getItemId())) {

                selectedIds.add(itemId);
            }
        }

        for (int i = 0; i < holidayItems.size(); i++) {

            int itemId = ((MenuItem) holidayItems.get(i)).getItemId();

            if (calendarRepo.isCalendarChecked(activity, ((MenuItem) holidayItems.get(i)).getItemId())) {

                selectedIds.add(itemId);
            }
        }

        for (int i = 0; i < contactItems.size(); i++) {

            int itemId = ((MenuItem) contactItems.get(i)).getItemId();

            if (calendarRepo.isCalendarChecked(activity, ((MenuItem) contactItems.get(i)).getItemId())) {

                selectedIds.add(itemId);
            }
        }

        updateHeader(activity);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    refreshDayAdapter();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    // The query runs only when listCalendarIds finds calendars for the signed-in
                    // account. Otherwise the empty text and an alert explain why, and the progress
                    // dialog is dismissed here, since no query will dismiss it.
                    ArrayList <Integer>calIds = new ArrayList();
                    calIds = calendarRepo.listCalendarIds(activity, accountName);

                    long start = rangeStart.getTimeInMillis(); // Beginning of the days range
                    long end = rangeEnd.getTimeInMillis(); // End of the days range

                    if (calIds.size() != 0) {

                        queryEventInstances(activity, selectedIds, start, end);

                    } else {

                        emptyView.setText(activity.getResources().getString(R.string.no_cal_acc_problem));
                        emptyView.setVisibility(View.VISIBLE);

                        dialogHelper.showAlert(activity, activity.getResources().getString(R.string.alert),
                                activity.getResources().getString(R.string.no_cal_sync_cal), true);

                        handler.sendEmptyMessage(HANDLER_HIDE_PROGRESS);

                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });

    }

    /**
     * Records the mode in both places it is read: the application object, which most methods
     * query, and the cal_view preference, which onResume and the checkbox listener use to restore
     * the view. commit writes synchronously, so the value is stored before the next read.
     */
    private void saveViewMode(String viewMode) {
        app.setCalendarViewMode(viewMode);
        app.setCalendarRangeStart(rangeStart.getTimeInMillis());
        prefsEditor = prefs.edit();    //Opening the editor object to write data to sharedPreferences
        prefsEditor.putString("cal_view", viewMode);
        prefsEditor.commit();
    }

    /**
     * Acts only in dark-toolbar mode, where it swaps the open, collapse and refresh icons for
     * their dark variants. themeMode must already be set, as onCreateView does before calling
     * this.
     */
    private void applyDarkIcons() {
        if (themeMode.equals("DARK_MODE_TOOLBAR")) {

            if (openButton != null) {
                openButton.setImageResource(R.drawable.ic_calendar_range_dm);

            }
            if (collapseButton != null) {

                collapseButton.setImageResource(R.drawable.ic_minimize_dm);
            }

            if (refreshButton != null) {

                refreshButton.setImageResource(R.drawable.ic_refresh_dm);
            }

        }
    }

    /**
     * Infers whether the keyboard is showing from how much of the window it covers. Example: a
     * root height of 2000 px and a visible-frame bottom of 1300 px leave a 700 px gap, which is
     * over 15% (300 px). The keyboard then counts as open, the search view is marked expanded and
     * the ad is hidden. When the gap falls below 300 px, an expanded search view is iconified and
     * loses focus, and the ad returns. A gap of exactly 15% changes nothing.
     */
    private void createKeyboardListener() {

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();
                int keypadHeight = screenHeight - r.bottom;

                // searchView exists only after onCreateOptionsMenu has run, so layout passes
                // before that skip the search handling.
                if (searchView != null) {

                    if (!searchView.isIconified()) {
                        if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                            searchCollapsed = false;
                        }

                        if (keypadHeight < screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                            if (!searchCollapsed) {

                                searchView.setIconified(true);
                                searchView.clearFocus();
                                searchCollapsed = true;

                                // keyboard hidden
                            }
                        }
                    }
                }

                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.

                    adView.setVisibility(View.GONE);

                } else if (keypadHeight < screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.

                    adView.setVisibility(View.VISIBLE);

                }

            }
        };

    }

    /**
     * Fills weekDays with seven consecutive days starting at rangeEnd, and leaves rangeEnd one day
     * past the last of them, seven days later. Callers therefore set rangeEnd to the first day
     * beforehand. Example: rangeEnd on a Thursday yields Thursday through the next Wednesday, and
     * rangeEnd ends on the following Thursday, which is also the end of the queried range.
     */
    private void buildWeekDays() {

        weekDays.clear();

        for (int i = 0; i < 7; i++) {

            int dayOfMon = rangeEnd.get(Calendar.DAY_OF_MONTH);
            String dayName = dataHelper.getDayName(rangeEnd);
            String month = dataHelper.getMonthName(rangeEnd);
            String year = dataHelper.formatYear(rangeEnd);

            DayItem dayItem = new DayItem();

            dayItem.setDayOfMonth(dayOfMon);
            // Day names are stored in upper case, and updateWeekHeader shows them that way in the
            // title.
            dayItem.setDayName(dayName.toUpperCase());
            dayItem.setMonthName(month);
            dayItem.setYearText(year);
            dayItem.setDateLabel(dataHelper.formatDayNameDate(rangeEnd.getTimeInMillis()));

            weekDays.add(dayItem);

            rangeEnd.add(Calendar.DATE, 1);
        }
    }

    /**
     * Horizontal swipes on the day strip page the range in the current mode. SwipeGestureListener
     * decides which direction counts as forward.
     */
    private void setupWeekScroll() {

        // Left/Right swipe (to change week/month/year)
        weekRecycler.setOnTouchListener(new SwipeGestureListener() {
                                            @Override
                                            public void onSwipeForward() {
                                                moveForward();

                                            }

                                            @Override
                                            public void onSwipeBackward() {
                                                moveBackward();

                                            }

                                        }
        );
    }

    /**
     * Vertical swipes on the event list page the range only at an edge of the list, so ordinary
     * scrolling through a long list is not taken as paging.
     */
    private void setupEventScroll() {
        // Up/Down swipe (to load events)
        eventRecycler.setOnTouchListener(new SwipeGestureListener() {
            @Override
            public void onSwipeForward() {
                // user reached bottom
                if (eventLayoutManager.getItemCount() != 0 && eventLayoutManager.findLastCompletelyVisibleItemPosition() == (eventLayoutManager.getItemCount() - 1)) {

                    moveForward();

                } else if (eventLayoutManager.getItemCount() == 0) {

                    // List is empty
                    moveForward();
                }
            }

            @Override
            public void onSwipeBackward() {
                // user reached top
                if (eventLayoutManager.getItemCount() != 0 && eventLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {

                    moveBackward();

                } else if (eventLayoutManager.getItemCount() == 0) {

                    moveBackward();

                }

            }
        });

    }

    /**
     * The open-drawer handler in setCalendarClickListeners also compares against this title to
     * tell whether this page is showing.
     */
    private void setToolbarTitle(final Activity activity) {

        toolbar.setTitle(activity.getResources().getString(R.string.cal_events_page_title));

    }

    /**
     * Sets a one-month range from rangeStart, hides the day strip and the picker, and saves the
     * monthly mode. A start on the 10th gives an end on the 10th of the following month. The year
     * button is shown only while some calendar is unchecked. This method loads no events; callers
     * that need new events call loadEvents afterwards.
     */
    private void showMonthView() {

        calView = app.getCalendarViewMode();

        // Coming out of the year view, rangeStart still holds Jan 1. It is restored from the start
        // saved by setCalendarRangeStart, and a saved value of 0 means no start was stored yet, so today
        // is used.
        if (calView != null && app.getCalendarViewMode().equals("CAL_YEARLY")) {

            if (app.getCalendarRangeStart() == 0) {

                rangeStart = Calendar.getInstance();

            } else {
                rangeStart.setTimeInMillis(app.getCalendarRangeStart());
            }

        }

        // These visibilities are set again below, and the later values win, so the picker ends up
        // closed. The open button's handler reopens it after calling this method.
        collapseButton.setVisibility(View.VISIBLE);
        openButton.setVisibility(View.GONE);
        monthButton.setVisibility(View.INVISIBLE);

        if (allCalendarsChecked) {

            yearButton.setVisibility(View.GONE);

        } else {
            yearButton.setVisibility(View.VISIBLE);

        }

        weekRecycler.setVisibility(View.GONE);
        // The picker is moved to the start date even though it stays hidden, so it shows the right
        // month when opened.
        calendarView.setDate(rangeStart.getTimeInMillis());
        rangeEnd.setTimeInMillis(rangeStart.getTimeInMillis());
        rangeEnd.add(Calendar.MONTH, 1);

        weekButton.setVisibility(View.VISIBLE);
        collapseButton.setVisibility(View.GONE);
        openButton.setVisibility(View.VISIBLE);
        calendarView.setVisibility(View.GONE);

        saveViewMode("CAL_MONTHLY");

    }

    /**
     * Builds a seven-day strip that begins at rangeStart itself, not on a fixed weekday. If
     * rangeStart is a Thursday, the strip runs from that Thursday to the next Wednesday. When
     * leaving the year view it first restores the saved start, or uses the current time if no
     * start was saved. It then saves the weekly mode and the start.
     */
    private void showWeekView() {

        calView = app.getCalendarViewMode();

        if (calView != null && app.getCalendarViewMode().equals("CAL_YEARLY")) {

            if (app.getCalendarRangeStart() == 0) {

                rangeStart = Calendar.getInstance();

            } else {
                rangeStart.setTimeInMillis(app.getCalendarRangeStart());
            }

        }

        if (allCalendarsChecked) {

            yearButton.setVisibility(View.GONE);

        } else {
            yearButton.setVisibility(View.VISIBLE);

        }

        weekButton.setVisibility(View.INVISIBLE);
        weekRecycler.setVisibility(View.VISIBLE);
        rangeEnd.setTimeInMillis(rangeStart.getTimeInMillis());
        buildWeekDays();
        saveViewMode("CAL_WEEKLY");

    }

    /**
     * Always jumps to January 1, 00:00:00.000, of the current year, whatever year rangeStart held,
     * and covers one year from there; moveForward and moveBackward then shift it by whole years.
     * It sets only the application's mode and does not call saveViewMode, so the saved start is
     * left for showWeekView and showMonthView to restore.
     */
    private void showYearView() {


        weekRecycler.setVisibility(View.GONE);

        Calendar startOfYear = Calendar.getInstance();
        startOfYear.set(Calendar.DAY_OF_MONTH, 1);
        startOfYear.set(Calendar.MONTH, Calendar.JANUARY);
        startOfYear.set(Calendar.HOUR_OF_DAY, 0);
        startOfYear.set(Calendar.MINUTE, 0);
        startOfYear.set(Calendar.SECOND, 0);
        startOfYear.set(Calendar.MILLISECOND, 0);

        rangeStart.setTimeInMillis(startOfYear.getTimeInMillis());
        rangeEnd.setTimeInMillis(rangeStart.getTimeInMillis());
        rangeEnd.add(Calendar.YEAR, 1);

        yearButton.setVisibility(View.GONE);
        weekButton.setVisibility(View.VISIBLE);
        collapseButton.setVisibility(View.GONE);
        openButton.setVisibility(View.GONE);
        calendarView.setVisibility(View.GONE);
        monthButton.setVisibility(View.VISIBLE);

        app.setCalendarViewMode("CAL_YEARLY");

    }

    /**
     * Picks the title format from the application's mode. A null or unknown value falls through to
     * the week header.
     */
    private void updateHeader(Activity activity) {

        calView = app.getCalendarViewMode();

        if (calView != null && calView.equals("CAL_YEARLY")) {

            updateYearHeader(activity);

        } else if (calView != null && calView.equals("CAL_MONTHLY")) {

            updateMonthHeader(activity);

        } else {

            updateWeekHeader(activity);

        }

    }

    /**
     * Requests an expedited manual sync for the calendar authority. It then polls every 100 ms
     * until the pending or active sync state has differed from right after the request and no sync
     * is pending or active any more, and reloads the calendar list once. If neither flag ever
     * changes, polling continues until onStop clears the handler.
     */
    private void syncCalendars(final Activity activity, final boolean syncAll) {

        // Everything here needs the WRITE_CALENDAR grant. Without it the method returns having
        // done nothing.
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_CALENDAR)
                == PackageManager.PERMISSION_GRANTED) {

            ArrayList calIds = new ArrayList();
            calIds = calendarRepo.listCalendarIds(activity, accountName);

            // An empty id list means the account has no calendars in the provider, so there is
            // nothing to sync.
            if (calIds.size() != 0) {

                if (syncAccount != null) {

                    final String authority = CalendarContract.Calendars.CONTENT_URI.getAuthority();

                    Bundle extras = new Bundle();

                    extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                    extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                    ContentResolver.requestSync(syncAccount, authority, extras);

                    final boolean pendingBefore = ContentResolver.isSyncPending(syncAccount, authority);
                    final boolean activeBefore = ContentResolver.isSyncActive(syncAccount, authority);

                    // Start/restart a repeating check until we know sync has finished
                    final Runnable monitorRunnable =
                            new Runnable() {
                                boolean changed = false;

                                @Override
                                public void run() {
                                    boolean pendingNow = ContentResolver.isSyncPending(syncAccount, authority);
                                    boolean activeNow = ContentResolver.isSyncActive(syncAccount, authority);

                                    // Example: the first sample is pending=true, active=false. A
                                    // later pending=false, active=true marks the state as changed,
                                    // but polling continues while the sync is active. Once both
                                    // flags are false, the calendar list is queried once and the
                                    // runnable removes itself.
                                    if (pendingBefore != pendingNow || activeBefore != activeNow) {
                                        changed = true;
                                    }

                                    if (!changed || pendingNow || activeNow) {
                                        // no change yet, or sync still running, reschedule checker
                                        handler.postDelayed(this, 100);

                                    } else {

                                        // syncAll travels through queryCalendars to
                                        // CalendarListQueryHandler. There, true ticks and enables
                                        // every calendar after the sync.
                                        queryCalendars(activity, syncAll);
                                        handler.removeCallbacks(this);

                                    }
                                }
                            };

                    handler.postDelayed(monitorRunnable, 100);

                } else {

                    dialogHelper.showAlert(activity,
                            getResources().getString(R.string.alert),
                            getResources().getString(R.string.not_signed_in_gmail), true);

                }
            } else if ((activity != null) && (!activity.isFinishing())) {

                emptyView.setText(activity.getResources().getString(R.string.no_cal_acc_problem));
                emptyView.setVisibility(View.VISIBLE);

                dialogHelper.showAlert(activity, activity.getResources().getString(R.string.alert),
                        activity.getResources().getString(R.string.no_cal_sync_acc), true);

                handler.sendEmptyMessage(HANDLER_HIDE_PROGRESS);

            }
        }
    }

    /**
     * Builds the Instances query for the checked calendars and the current range and hands it to
     * an AsyncQueryHandler. The provider is therefore read off the UI thread, and the result comes
     * back in EventQueryHandler.onQueryComplete. Example: ids 3 and 7 give the selection
     * calendar_id IN ('3','7') AND sync_events = ?, with the argument "1".
     */
    private void queryEventInstances(final Activity activity, final ArrayList calendarIds, final long startMillis, long endMillis) {

        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_CALENDAR)
                == PackageManager.PERMISSION_GRANTED) {

            eventQuery = new EventQueryHandler(activity, activity.getContentResolver());

            String calenderIds = "";

            for (int i = 0; i < calendarIds.size(); i++) {

                if (i == calendarIds.size() - 1) {

                    calenderIds = calenderIds + "'" + ((Integer) calendarIds.get(i)).toString() + "'";

                } else {

                    calenderIds = calenderIds + "'" + ((Integer) calendarIds.get(i)).toString() + "',";

                }

            }

            String where = "(" + CalendarContract.Instances.CALENDAR_ID + " IN (" + calenderIds + ") AND " +
                    CalendarContract.Calendars.SYNC_EVENTS + " = ? " +
                    ") ";

            String[] args = new String[]{String.valueOf(1)};

            // Construct the query with the desired date range.
            Calendar endC = Calendar.getInstance();
            endC.setTimeInMillis(endMillis);
            endC.add(Calendar.MINUTE, -1);
            endMillis = endC.getTimeInMillis();

            Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();

            // Instances.CONTENT_URI takes the begin and end times in milliseconds as its two
            // trailing path segments, in that order.
            ContentUris.appendId(builder, startMillis);
            ContentUris.appendId(builder, endMillis);

            final Uri uri = buildSyncUri(builder.build(), accountName, "LOCAL");

            // Rows come back ordered by begin. processCalendarList emits day groups in the order
            // their first event appears, so that order comes out chronological.
            eventQuery.startQuery(1, null, uri,
                    null, where, args, "begin");
        }
    }

    /**
     * Adds caller_is_syncadapter=true and the account name and type as query parameters, so the
     * calendar provider treats the call as coming from that account's sync adapter. Both the
     * Instances query and the calendar updates use it with the type "LOCAL".
     */
    static Uri buildSyncUri(Uri uri, String account, String accountType) {

        return uri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType)
                .build();
    }

    /**
     * Sets the message at once but shows the dialog through runOnUiThread, so any thread may call
     * this. Nothing is shown when the activity is gone or finishing.
     */
    private void showProgress(final String message) {

        if (progressDialog != null) {

            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            if ((getActivity() != null) && (!getActivity().isFinishing())) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        progressDialog.show();
                    }
                });
            }
        }
    }

    /**
     * Checks the network first, then the sign-in, and shows a 5500 ms toast if either is missing.
     * With system auto-sync off no sync can run, so it sets openSyncSettings and sends
     * HANDLER_SHOW_PROGRESS, which closes the dialog and opens the sync settings. Otherwise
     * syncCalendars requests the sync and polls for its end.
     */
    private void startSync(boolean syncAll) {

        progressMessage = getActivity().getResources().getString(R.string.sync_progress);

        if (dialogHelper.isNetworkAvailable(getActivity())) {

            if (account != null) {

                if (progressDialog != null) {
                    if ((!progressDialog.isShowing())) {

                        progressDialog.setMessage(progressMessage);
                        showProgress(progressMessage);
                    } else {
                        progressDialog.setMessage(progressMessage);
                    }
                }

                if (!ContentResolver.getMasterSyncAutomatically()) {

                    openSyncSettings = true;

                    handler.sendEmptyMessage(HANDLER_SHOW_PROGRESS);

                    String alertMsg = getActivity().getResources().getString(R.string.check_auto_sync);

                    dialogHelper.showTimedToast(getActivity(), alertMsg, 5500L);

                } else {

                    syncCalendars(getActivity(), syncAll);

                }
            } else {

                String alertMsg = getActivity().getResources().getString(R.string.sign_in_not_recognized);

                dialogHelper.showTimedToast(getActivity(), alertMsg, 5500L);
            }
        } else {

            String alertMsg = getActivity().getResources().getString(R.string.network_error);

            dialogHelper.showTimedToast(getActivity(), alertMsg, 5500L);
        }

    }

    /**
     * Attaches a listener to each drawer calendar checkbox. A change copies the state into the
     * menu item, recomputes allCalendarsChecked over the regular event calendars and picks the
     * view. It then writes the calendar's visibility and reloads through updateCalendarSync. The
     * checkbox tag holds the calendar id, set by CalendarListQueryHandler.
     */
    private void setupCalendarCheckboxes(final Activity activity) {

        NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);

        if (navigationView.getMenu().findItem(R.id.nav_menu_cal_items) != null) {

            int navMenuSize = (navigationView.getMenu().findItem(R.id.nav_menu_cal_items).getSubMenu().size());

            for (int i = 0; i < navMenuSize; i++) {
                final MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_menu_cal_items).getSubMenu().getItem(i);

                CompoundButton cb = (CheckBox) menuItem.getActionView().findViewById(R.id.cbCalSelect);

                if (cb != null) {

                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            menuItem.setChecked(isChecked);

                            allCalendarsChecked = true;

                            for (int j = 0; j < eventItems.size(); j++) {

                                CompoundButton cb = (CheckBox) ((MenuItem) eventItems.get(j)).getActionView().findViewById(R.id.cbCalSelect);

                                // Any unchecked regular calendar forces the year view.
                                // showYearView runs once for each unchecked box, and each run
                                // repeats the same reset.
                                if (!cb.isChecked()) {

                                    allCalendarsChecked = false;

                                    yearButton.setVisibility(View.VISIBLE);

                                    showYearView();

                                }
                            }

                            if (allCalendarsChecked) {

                                // Once every regular calendar is ticked again, the weekly or
                                // monthly view saved in cal_view is restored. The calls to
                                // saveViewMode in this class pass only those two values.
                                yearButton.setVisibility(View.GONE);

                                calView = prefs.getString("cal_view", "CAL_WEEKLY");

                                if (calView != null) {
                                    if (calView.equals("CAL_WEEKLY")) {

                                        showWeekView();

                                    } else if (calView.equals("CAL_MONTHLY")) {

                                        showMonthView();

                                    }

                                }

                            }

                            if (progressDialog != null) {

                                if ((!progressDialog.isShowing())) {

                                    showProgress(activity.getResources().getString(R.string.refreshing));

                                }
                            }

                            // The tag is the Integer stored by setTag(calId), unboxed here.
                            // showList true makes each checkbox change reload the events.
                            updateCalendarSync(activity, (Integer) buttonView.getTag(), isChecked, true);
                        }
                    });

                }
            }

        }
    }

    /**
     * Groups events by the day label formatDayNameDate produces for their begin time, keeping the
     * groups in first-seen order. For each group it appends one header row and then that day's
     * events to listItems. Example: begins on Monday at 09:00 and 14:00 and Tuesday at 10:00 give
     * the rows header Monday, event, event, header Tuesday, event. Each group rescans every event,
     * so the work grows with events times groups. Exceptions are logged, and whatever was appended
     * so far is returned.
     */
    private ArrayList processCalendarList(ArrayList newItems) {

        try {

            ArrayList groupItems = new ArrayList<>();

            for (int i = 0; i < newItems.size(); i++) {

                String groupName = dataHelper.formatDayNameDate(((EventModel) newItems.get(i)).getBegin());

                // The contains check keeps one entry per distinct label.
                if (!groupItems.contains(groupName)) {

                    groupItems.add(groupName);

                }

            }

            for (int i = 0; i < groupItems.size(); i++) {

                CalendarGroup calGroup = new CalendarGroup();
                ArrayList groupEvents = new ArrayList();

                for (int j = 0; j < newItems.size(); j++) {

                    String groupName = dataHelper.formatDayNameDate(((EventModel) newItems.get(j)).getBegin());

                    if ((((String) groupItems.get(i)).equals(groupName))) {

                        groupEvents.add(((EventModel) newItems.get(j)));

                    }

                }

                calGroup.setName((String) groupItems.get(i));
                calGroup.setEvents(groupEvents);

                calendarGroups.add(calGroup);

            }

            for (CalendarGroup group : (ArrayList<CalendarGroup>) calendarGroups) {

                GroupHeaderItem headerItem = new GroupHeaderItem();

                headerItem.setTitle(group.getName());

                listItems.add(headerItem);

                for (EventModel event : (ArrayList<EventModel>) group.getEvents()) {

                    EventItem eventItem = new EventItem();

                    eventItem.setEvent(event);

                    listItems.add(eventItem);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return listItems;

    }

    /**
     * Created in onCreate, so it runs on the main thread's looper, and the dialog and fragment
     * work done here happens on the UI thread. It keeps the activity passed at creation and checks
     * isFinishing before touching the dialog.
     */
    private class MessageHandler extends Handler {

        Activity activity;

        public MessageHandler(Activity activity) {

            this.activity = activity;

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case HANDLER_HIDE_PROGRESS:
                    if ((!activity.isFinishing())) {

                        if (progressDialog != null) {

                            if (progressDialog.isShowing()) {

                                progressDialog.dismiss();
                            }
                        }
                    }

                    break;

                case HANDLER_SHOW_PROGRESS:

                    if ((!activity.isFinishing())) {

                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {

                                progressDialog.dismiss();
                            }
                        }
                    }

                    // The settings screen opens only when startSync set the flag. The flag is
                    // cleared first, so a later message does not open the screen again.
                    if (openSyncSettings) {

                        openSyncSettings = false;

                        Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);

                        app.setSkipLockOnReturn(true);

                        activity.startActivity(intent);
                    }

                    break;

                // Sent instead of HANDLER_HIDE_PROGRESS after events load while the fragment's
                // arguments are not yet handled. A "page" of "Event" opens the editor. Otherwise a non-zero
                // eventId opens that instance, or explains why it cannot be shown.
                case HANDLER_GOTO_PAGE:

                    if ((!activity.isFinishing())) {
                        if (progressDialog != null) {

                            if (progressDialog.isShowing()) {

                                progressDialog.dismiss();
                            }
                        }
                    }

                    if (arguments != null) {

                        if ((arguments.getString("page") != null) && (arguments.getString("page").equals("Event"))) {

                            currentFragment = new EventEditFragment();

                            if (!currentFragment.isAdded()) {

                                try {
                                    fragmentManager = activity.getFragmentManager();
                                    // A failed transaction commit is caught and only logged.
                                    fragmentManager.beginTransaction().replace(R.id.content_frame, currentFragment).commit();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } else if (arguments.getLong("eventId") != 0) {

                            // Passes on the event id, the instance's begin and end times and the
                            // emailGuests flag. Missing keys read as 0 or false.
                            Bundle extras = new Bundle();

                            long eventId = arguments.getLong("eventId");
                            long beginTime = arguments.getLong("beginTime");
                            long endTime = arguments.getLong("endTime");

                            extras.putLong("eventId", eventId);
                            extras.putLong("beginTime", beginTime);
                            extras.putLong("endTime", endTime);
                            extras.putBoolean("emailGuests", arguments.getBoolean("emailGuests"));

                            // When instanceExists does not confirm the instance for the signed-in
                            // account, findOwnerAccount is asked which account holds it. A name
                            // produces an alert that mentions that account; null produces a short
                            // toast saying there is no such event.
                            if (calendarRepo.instanceExists(accountName, beginTime, endTime, eventId)) {

                                currentFragment = new EventViewFragment();

                                if (!currentFragment.isAdded()) {

                                    try {
                                        currentFragment.setArguments(extras);
                                        fragmentManager = activity.getFragmentManager();
                                        fragmentManager.beginTransaction().replace(R.id.content_frame, currentFragment).commit();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            } else {

                                try {

                                    String ownerAccount;

                                    ownerAccount = calendarRepo.findOwnerAccount(beginTime, endTime, eventId);

                                    if (ownerAccount != null) {

                                        dialogHelper.showAlert(activity, getActivity().getResources().getString(R.string.alert), getActivity().getResources().getString(R.string.event_not_exist_diff_cal_acc, ownerAccount), true);

                                    } else {

                                        dialogHelper.showTimedToast(activity, getActivity().getResources().getString(R.string.no_event), 5500L);

                                    }

                                } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            }

                        }

                        // Cleared whichever branch ran, so later loads end with
                        // HANDLER_HIDE_PROGRESS and the request is not repeated.
                        arguments = null;
                    }

                    break;

            }
        }
    }

    /**
     * Receives the Instances query started by queryEventInstances. It turns the cursor into events
     * through readEventsFromCursor, passing it calendarInfos. Then, on the UI thread, it groups
     * the events, shows them and sends the message that dismisses the progress dialog.
     */
    private class EventQueryHandler extends AsyncQueryHandler {

        Activity activity;

        public EventQueryHandler(final Activity activity, ContentResolver cr) {
            super(cr);

            this.activity = activity;
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);

            NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);

            // If the drawer no longer has the calendar section, the result is dropped and only the
            // cursor is closed.
            if (navigationView.getMenu().findItem(R.id.nav_menu_cal_items) != null) {

                calendarEvents = calendarRepo.readEventsFromCursor(activity, cursor, accountName, calendarInfos);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            processCalendarList(calendarEvents);
                            showEvents(activity, listItems);

                            // Non-null arguments mean the fragment was opened to show an event or
                            // the editor. HANDLER_GOTO_PAGE opens it after the list is shown.
                            if (arguments != null) {

                                handler.sendEmptyMessage(HANDLER_GOTO_PAGE);

                            } else {

                                handler.sendEmptyMessage(HANDLER_HIDE_PROGRESS);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                });

            }

            // The cursor is closed here, after readEventsFromCursor has read it. The posted
            // runnable uses only the returned event list.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Shows the range as the two long-format dates joined by " - ". In dark-toolbar mode the title
     * takes the accent colour; otherwise ThemeHelper applies its usual text colour.
     */
    public void updateMonthHeader(final Activity activity) {

        todayButton.setVisibility(View.VISIBLE);

        String month = dataHelper.formatDateLong(rangeStart) + " - " + dataHelper.formatDateLong(rangeEnd);

        monthTitle.setText(month);

        if (themeMode.equals("DARK_MODE_TOOLBAR")) {
            int colorAccentId = themeHelper.getAccentColor(activity);
            monthTitle.setTextColor(colorAccentId);

        } else {

            themeHelper.applyTextColor(activity, monthTitle);

        }

    }

    /**
     * Titles the week with the day name and month of the third strip day, index 2, which
     * buildWeekDays always provides. For a strip from the last Saturday of one month to the
     * following Friday, the third day is the Monday on the 1st, so the title shows that Monday and
     * the new month.
     */
    public void updateWeekHeader(final Activity activity) {

        todayButton.setVisibility(View.VISIBLE);

        String dayName = ((DayItem) weekDays.get(2)).getDayName() + " " + ((DayItem) weekDays.get(2)).getMonthName();

        monthTitle.setText(dayName);

        if (themeMode.equals("DARK_MODE_TOOLBAR")) {
            int colorAccentId = themeHelper.getAccentColor(activity);
            monthTitle.setTextColor(colorAccentId);

        } else {

            themeHelper.applyTextColor(activity, monthTitle);

        }

    }

    /**
     * Shows only rangeStart's year, which in year view is January 1 of that year.
     */
    public void updateYearHeader(final Activity activity) {

        todayButton.setVisibility(View.VISIBLE);

        String year = dataHelper.formatYear(rangeStart);

        monthTitle.setText(year);

        if (themeMode.equals("DARK_MODE_TOOLBAR")) {
            int colorAccentId = themeHelper.getAccentColor(activity);
            monthTitle.setTextColor(colorAccentId);

        } else {

            themeHelper.applyTextColor(activity, monthTitle);

        }

    }

    /**
     * Gives the adapter the current weekDays and redraws the strip. onResume creates the adapter
     * only when someone is signed in; before that, this call fails inside the try and is only
     * logged.
     */
    public void refreshDayAdapter() {

        try {
            dayAdapter.setDays(weekDays);

            dayAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Loads the rows into the event adapter. An empty list shows the no-items text. The recycler's
     * visibility is set only when rows exist.
     */
    public void showEvents(final Activity activity, ArrayList daysOfEvents) {

        try {

            eventAdapter.setData(daysOfEvents);

            eventAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();

        }

        if (daysOfEvents.size() != 0) {

            emptyView.setVisibility(View.GONE);
            eventRecycler.setVisibility(View.VISIBLE);

        } else {

            String alertMsg = activity.getResources().getString(R.string.no_cal_items);
            emptyView.setText(alertMsg);
            emptyView.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Writes one calendar row through the sync-adapter URI. SYNC_EVENTS is set to 1 in both cases,
     * and VISIBLE follows sync: 1 when checked and 0 when unchecked. The Instances query filters
     * on SYNC_EVENTS = 1, so unchecking alone does not remove a calendar from that filter.
     * showList decides whether loadEvents runs afterwards, which lets callers batch several
     * updates into one reload.
     */
    public void updateCalendarSync(Activity activity, int calendarId,
                                   boolean sync, boolean showList) {

        String[] calendarIdArg = new String[]{String.valueOf(calendarId)};

        Uri updateUri = CalendarContract.Calendars.CONTENT_URI;
        ContentValues values = new ContentValues();

        if (sync) {

            values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
            values.put(CalendarContract.Calendars.VISIBLE, 1);

        } else {

            values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
            values.put(CalendarContract.Calendars.VISIBLE, 0);

        }

        Uri builtUri = buildSyncUri(updateUri, accountName, "LOCAL");

        // The update runs synchronously on the calling thread, which is the UI thread when a
        // checkbox listener calls it.
        activity.getContentResolver().update(buildSyncUri(builtUri, accountName, "LOCAL"), values, CalendarContract.Calendars._ID + " = ? ", calendarIdArg);

        if (showList) {

            loadEvents(activity);

        }

    }

    /**
     * Asynchronously lists every provider calendar whose ACCOUNT_NAME equals the signed-in
     * account, in ascending _ID order so the drawer order stays stable. CalendarListQueryHandler
     * builds the drawer from the result and keeps syncAll for when the query completes.
     */
    public void queryCalendars(final Activity activity, boolean syncAll) {

        progressMessage = activity.getResources().getString(R.string.refreshing);

        if (progressDialog != null) {

            progressDialog.setMessage(progressMessage);
        }

        NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);

        if (navigationView.getMenu().findItem(R.id.nav_menu_cal_items) != null) {

            final Uri uri = CalendarContract.Calendars.CONTENT_URI;

            String whereClause = "(" + CalendarContract.Calendars.ACCOUNT_NAME + " = ? ) ";

            final String[] whereArgs = new String[]{accountName};

            calendarQuery = new CalendarListQueryHandler(activity, activity.getContentResolver(), syncAll);

            calendarQuery.startQuery(0, null, uri, null, whereClause, whereArgs, CalendarContract.Calendars._ID + " ASC");
        }

    }

    /**
     * Rebuilds the drawer's calendar submenu from the query result and sorts calendars into
     * regular events, contacts and holidays. It attaches the click and checkbox listeners, then
     * either enables every calendar (syncAll) or applies the stored check state and loads events.
     * With a non-empty result, both paths end in a single loadEvents call.
     */
    private class CalendarListQueryHandler extends AsyncQueryHandler {

        Activity activity;
        boolean syncAllCalendars;
        boolean hasFetched = false;

        public CalendarListQueryHandler(final Activity activity, ContentResolver cr, boolean syncAll) {
            super(cr);

            this.activity = activity;
            syncAllCalendars = syncAll;
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);

            NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);

            if (navigationView.getMenu().findItem(R.id.nav_menu_cal_items) != null) {

                // The submenu, the item lists and calendarInfos are emptied together, so repeated
                // queries do not duplicate entries.
                navigationView.getMenu().findItem(R.id.nav_menu_cal_items).getSubMenu().clear();

                eventItems.clear();
                contactItems.clear();
                holidayItems.clear();
                calendarInfos = new ArrayList();
                calendarInfos.clear();

                if (cursor != null && (cursor.moveToFirst())) {

                    do {
                        int id = cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
                        String ac_name = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME));
                        String displayName = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
                        String ownerAccount = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.OWNER_ACCOUNT));
                        // This local accountName holds the calendar's NAME column and hides the
                        // field of the same name. The signed-in account is reached explicitly as
                        // CalendarEventListFragment.this.accountName.
                        String accountName = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.NAME));
                        String visible = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.VISIBLE));

                        CalendarInfo info = new CalendarInfo();
                        info.setId(id);
                        info.setAccountName(ac_name);
                        info.setDisplayName(displayName);
                        info.setOwnerAccount(ownerAccount);
                        info.setName(accountName);
                        info.setVisible(visible);

                        // Classifies calendars by case-insensitive substring. An owner containing
                        // the signed-in account marks a regular event calendar; failing that,
                        // "contact" marks contacts and "holiday" marks holidays. Every type also
                        // requires the calendar's account name to contain the signed-in account.
                        // Calendars that match none stay untyped but remain in calendarInfos.
                        if ((ownerAccount != null) && (ownerAccount.toLowerCase().contains(CalendarEventListFragment.this.accountName.toLowerCase())) && (ac_name != null) && (ac_name.toLowerCase().contains(CalendarEventListFragment.this.accountName.toLowerCase()))) {

                            info.setType("Events");

                        } else if ((ownerAccount != null) && (ownerAccount.toLowerCase().contains("contact")) && (ac_name != null) && (ac_name.toLowerCase().contains(CalendarEventListFragment.this.accountName.toLowerCase()))) {

                            info.setType("Contacts");

                        } else if ((ownerAccount != null) && (ownerAccount.toLowerCase().contains("holiday")) && (ac_name != null) && (ac_name.toLowerCase().contains(CalendarEventListFragment.this.accountName.toLowerCase()))) {

                            info.setType("Holidays");

                        }

                        calendarInfos.add(info);

                    } while (cursor.moveToNext());

                    // The cursor is closed as soon as it has been read. The final check below then
                    // skips it, because isClosed returns true.
                    cursor.close();

                    ArrayList eventCalendars = new ArrayList();
                    ArrayList contactCalendars = new ArrayList();
                    ArrayList holidayCalendars = new ArrayList();

                    if (calendarInfos.size() != 0) {

                        for (int i = 0; i < calendarInfos.size(); i++) {

                            String ownerAccount = ((CalendarInfo) calendarInfos.get(i)).getOwnerAccount();
                            String accountName = ((CalendarInfo) calendarInfos.get(i)).getAccountName();

                            if ((ownerAccount != null) && (ownerAccount.toLowerCase().contains(CalendarEventListFragment.this.accountName.toLowerCase())) && (accountName != null) && (accountName.toLowerCase().contains(CalendarEventListFragment.this.accountName.toLowerCase()))) {

                                eventCalendars.add((CalendarInfo) calendarInfos.get(i));
                            }
                        }

                        for (int i = 0; i < calendarInfos.size(); i++) {

                            String ownerAccount = ((CalendarInfo) calendarInfos.get(i)).getOwnerAccount();
                            String accountName = ((CalendarInfo) calendarInfos.get(i)).getAccountName();

                            if ((ownerAccount != null) && (ownerAccount.toLowerCase().contains("contact")) && (accountName != null) && (accountName.toLowerCase().contains(CalendarEventListFragment.this.accountName.toLowerCase()))) {

                                contactCalendars.add((CalendarInfo) calendarInfos.get(i));
                            }

                        }

                        for (int i = 0; i < calendarInfos.size(); i++) {

                            String ownerAccount = ((CalendarInfo) calendarInfos.get(i)).getOwnerAccount();
                            String accountName = ((CalendarInfo) calendarInfos.get(i)).getAccountName();

                            if ((ownerAccount != null) && (ownerAccount.toLowerCase().contains("holiday")) && (accountName != null) && (accountName.toLowerCase().contains(CalendarEventListFragment.this.accountName.toLowerCase()))) {

                                holidayCalendars.add((CalendarInfo) calendarInfos.get(i));
                            }
                        }

                        // One running sort order across the three lists puts regular calendars
                        // first, then contacts, then holidays.
                        int menuSortOrder = 1;

                        for (int i = 0; i < eventCalendars.size(); i++) {

                            int calId = ((CalendarInfo) eventCalendars.get(i)).getId();
                            String displayName = ((CalendarInfo) eventCalendars.get(i)).getDisplayName();
                            String visible = ((CalendarInfo) eventCalendars.get(i)).getVisible();

                            // The calendar id doubles as the menu item id. findItem(calId)
                            // therefore returns the row just added, and loadEvents reads calendar
                            // ids straight from getItemId.
                            navigationView.getMenu().findItem(R.id.nav_menu_cal_items).getSubMenu().add(R.id.group_cal_items, calId, menuSortOrder, displayName);

                            MenuItem eventMenuItem = navigationView.getMenu().findItem(R.id.nav_menu_cal_items).getSubMenu().findItem(calId);

                            // Regular calendars all get the generic events title in place of their
                            // display name. Contact and holiday rows keep their display name
                            // unless it is null.
                            eventMenuItem.setTitle(R.string.nav_events);
                            eventMenuItem.setIcon(R.drawable.ic_calendar_blank_green);
                            eventMenuItem.setActionView(R.layout.cal_select);

                            CheckBox cb = (CheckBox) eventMenuItem.getActionView().findViewById(R.id.cbCalSelect);

                            // The tag lets the checkbox listener find the calendar id without
                            // going through the menu item.
                            cb.setTag(calId);

                            // VISIBLE is read as a string, "1" for shown calendars, and only those
                            // rows start ticked.
                            if (visible.equals("1")) {

                                cb.setChecked(true);
                            }

                            eventItems.add(eventMenuItem);

                            menuSortOrder++;

                        }

                        for (int i = 0; i < contactCalendars.size(); i++) {

                            int calId = ((CalendarInfo) contactCalendars.get(i)).getId();
                            String displayName = ((CalendarInfo) contactCalendars.get(i)).getDisplayName();
                            String visible = ((CalendarInfo) contactCalendars.get(i)).getVisible();

                            navigationView.getMenu().findItem(R.id.nav_menu_cal_items).getSubMenu().add(R.id.group_cal_items, calId, menuSortOrder, displayName);

                            MenuItem contactMenuItem = navigationView.getMenu().findItem(R.id.nav_menu_cal_items).getSubMenu().findItem(calId);

                            contactMenuItem.setIcon(R.drawable.ic_address_book_multiple);

                            if (displayName == null) {

                                contactMenuItem.setTitle(R.string.nav_contacts);
                            }

                            contactMenuItem.setActionView(R.layout.cal_select);

                            CheckBox cb = (CheckBox) contactMenuItem.getActionView().findViewById(R.id.cbCalSelect);

                            cb.setTag(calId);

                            if (visible.equals("1")) {

                                cb.setChecked(true);
                            }

                            contactItems.add(contactMenuItem);

                            menuSortOrder++;

                        }

                        for (int i = 0; i < holidayCalendars.size(); i++) {

                            int calId = ((CalendarInfo) holidayCalendars.get(i)).getId();
                            String displayName = ((CalendarInfo) holidayCalendars.get(i)).getDisplayName();
                            String visible = ((CalendarInfo) holidayCalendars.get(i)).getVisible();

                            navigationView.getMenu().findItem(R.id.nav_menu_cal_items).getSubMenu().add(R.id.group_cal_items, calId, menuSortOrder, displayName);

                            MenuItem holidayMenuItem = navigationView.getMenu().findItem(R.id.nav_menu_cal_items).getSubMenu().findItem(calId);

                            holidayMenuItem.setIcon(R.drawable.ic_calendar_star_green);

                            if (displayName == null) {

                                holidayMenuItem.setTitle(R.string.nav_holidays);
                            }

                            holidayMenuItem.setActionView(R.layout.cal_select);

                            CheckBox cb = (CheckBox) holidayMenuItem.getActionView().findViewById(R.id.cbCalSelect);

                            cb.setTag(calId);

                            if (visible.equals("1")) {

                                cb.setChecked(true);
                            }

                            holidayItems.add(holidayMenuItem);

                            menuSortOrder++;

                        }

                    } // if calInfo list > 0

                    if (syncAllCalendars) {

                        checkAllCalendars(activity);

                    }

                    setCalendarClickListeners(activity);

                    setupCalendarCheckboxes(activity);

                    if (syncAllCalendars) {

                        // Every calendar is enabled and made visible, and only the last update
                        // reloads. Three calendars give updates with showList false, false, true,
                        // and so a single loadEvents.
                        for (int i = 0; i < calendarInfos.size(); i++) {

                            if (i == calendarInfos.size() - 1) {

                                updateCalendarSync(activity, ((CalendarInfo) calendarInfos.get(i)).getId(), true, true);

                            } else {

                                updateCalendarSync(activity, ((CalendarInfo) calendarInfos.get(i)).getId(), true, false);

                            }

                        }

                    } else {

                        // Any unticked regular calendar switches the view to the year range before
                        // the load, the same rule the checkbox listener applies.
                        for (int i = 0; i < eventItems.size(); i++) {

                            if (!calendarRepo.isCalendarChecked(activity, ((MenuItem) eventItems.get(i)).getItemId())) {

                                allCalendarsChecked = false;

                                showYearView();

                            }
                        }

                        loadEvents(activity);

                    }

                } else {

                    // A null or empty cursor means the account has no calendars. The alert takes
                    // the list's place, and the dialog is dismissed here because no load follows.
                    dialogHelper.showAlert(activity, activity.getResources().getString(R.string.alert),
                            activity.getResources().getString(R.string.no_cal_sync_cal), true);

                    handler.sendEmptyMessage(HANDLER_HIDE_PROGRESS);

                }
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Filters the adapter with any non-empty text. Empty text leaves the current filter in place;
     * the close listener resets it with an empty string.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {

        if (!TextUtils.isEmpty(s)) {

            if (eventRecycler != null) {

                eventAdapter = (CalendarEventAdapter) eventRecycler.getAdapter();

                if (eventAdapter != null) {

                    eventAdapter.getFilter().filter(s);

                }
            }
        }

        return true; // true if the query has been handled by the listener
    }

    /**
     * Filters on every keystroke in the same way as submit, so results update while typing.
     */
    @Override
    public boolean onQueryTextChange(String s) {

        if (!TextUtils.isEmpty(s)) {

            if (eventRecycler != null) {

                eventAdapter = (CalendarEventAdapter) eventRecycler.getAdapter();

                if (eventAdapter != null) {

                    eventAdapter.getFilter().filter(s);

                }
            }
        }

        return true; // true if the query has been handled by the listener
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Builds the helpers, the progress dialog and the message handler. The range starts at today
     * with the time cleared, and the strip holds seven days from today, so the header and strip
     * have data before onResume restores the saved view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Kept until HANDLER_GOTO_PAGE acts on it after the first load.
        arguments = getArguments();

        app = ((RemindNoteApp) getActivity().getApplicationContext());
        dialogHelper = new AppHelper(getActivity());
        menuHelper = new DeviceHelper(getActivity());
        themeHelper = new ThemeHelper(getActivity());
        dataHelper = new DateFormatter(getActivity());
        calendarRepo = new CalendarSyncHelper(getActivity());

        progressDialog = new ProgressDialog(getActivity());
        progressMessage = getActivity().getResources().getString(R.string.please_wait);

        handler = new MessageHandler(getActivity());

        initDates();

        clearTimeOfDay();

        buildWeekDays();
        if (app == null) {

            app = ((RemindNoteApp) getActivity().getApplicationContext());

        }
    }

    /**
     * Wires the toolbar search view. Opening it hides every other menu item, and losing focus or
     * closing restores them through onPrepareOptionsMenu. Closing also marks the search as
     * collapsed and clears the adapter filter with an empty string, which brings back the full
     * list. The click listener relies on optionsMenu, which onPrepareOptionsMenu stores.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        setHasOptionsMenu(true);

        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));

        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getActivity().getResources().getString(R.string.search_cal_hint));
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int a = 0; a < optionsMenu.size(); a++) {

                    if (!optionsMenu.getItem(a).equals(optionsMenu.findItem(R.id.search))) {

                        optionsMenu.getItem(a).setVisible(false);
                    }
                }
            }
        });

        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean queryTextFocused) {

                if (!queryTextFocused) {

                    onPrepareOptionsMenu(optionsMenu);
                }
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                onPrepareOptionsMenu(optionsMenu);

                searchCollapsed = true;

                if (eventRecycler != null) {

                    eventAdapter = (CalendarEventAdapter) eventRecycler.getAdapter();

                    if (eventAdapter != null) {

                        eventAdapter.getFilter().filter("");

                    }
                }

                return false;
            }
        });


    }


    /**
     * Binds the layout, the activity's toolbar and ad view, reads the signed-in account, and wires
     * the mode buttons, the picker and swipe paging. Each mode button shows the progress dialog,
     * switches the range through a showXView method and reloads; the dialog is dismissed when the
     * load finishes. No events are loaded here; onResume starts that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_calendar_event_list_collaborate, container, false);

        calendarLayout = rootView.findViewById(R.id.rlCalEventList);

        adView = (AdManagerAdView) getActivity().findViewById(R.id.adBottomView);

        toolbar = getActivity().findViewById(R.id.appToolbar);

        setToolbarTitle(getActivity());

        openButton = (ImageView) rootView.findViewById(R.id.ivOpenCal);
        yearButton = (ImageView) rootView.findViewById(R.id.ivYear);
        todayButton = (ImageView) rootView.findViewById(R.id.ivCalEventToday);
        collapseButton = (ImageView) rootView.findViewById(R.id.ivCollapseCal);
        weekButton = (ImageView) rootView.findViewById(R.id.ivWeek);
        monthButton = (ImageView) rootView.findViewById(R.id.ivMonth);
        refreshButton = (ImageView) rootView.findViewById(R.id.ivRefresh);
        weekButton.setVisibility(View.INVISIBLE);
        collapseButton.setVisibility(View.GONE);
        weekRecycler = (RecyclerView) rootView.findViewById(R.id.hrvCal);
        calendarView = (CalendarView) rootView.findViewById(R.id.calView);

        // Below API 22 the CalendarView is stretched to fill its parent, and a failure to do so is
        // ignored.
        if (Build.VERSION.SDK_INT < 22) {

            try {
                ViewGroup.LayoutParams params_1 = calendarView.getLayoutParams();
                params_1.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params_1.height = ViewGroup.LayoutParams.MATCH_PARENT;
                calendarView.setLayoutParams(params_1);

            } catch (Exception e) {
            }
        }

        calendarView.setVisibility(View.GONE);
        monthTitle = (TextView) rootView.findViewById(R.id.tvMonYearText);

        if (app == null) {

            app = ((RemindNoteApp) getActivity().getApplicationContext());

        }

        dialogHelper.applyViewBackground(calendarLayout);

        dialogHelper.setNavCheckedItem(getActivity(), R.id.nav_menu_cal_items);

        // accountName and syncAccount stay null when nobody is signed in, and onResume tries
        // again.
        account = app.getSignInAccount();

        if (account != null) {
            accountName = app.getSignInAccount().getEmail();
            syncAccount = app.getSignInAccount().getAccount();
        }

        eventRecycler = (RecyclerView) rootView.findViewById(R.id.rvCalEvents);
        emptyView = (TextView) rootView.findViewById(R.id.tvEmpty);
        emptyView.setVisibility(View.GONE);

        themeMode = app.getToolbarType();

        if (themeMode.equals("DARK_MODE_TOOLBAR")) {

            applyDarkIcons();

        }

        // Opens the month picker. showMonthView leaves the picker hidden, so the collapse button
        // and the picker are made visible afterwards, and then the month range is loaded.
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                progressMessage = getActivity().getResources().getString(R.string.refreshing);

                if (progressDialog != null) {
                    if (!progressDialog.isShowing()) {

                        showProgress(progressMessage);
                    }
                }

                showMonthView();
                collapseButton.setVisibility(View.VISIBLE);
                openButton.setVisibility(View.GONE);
                calendarView.setVisibility(View.VISIBLE);
                loadEvents(getActivity());

            }
        });

        // Only hides the picker. The range and events do not change, so no reload is needed.
        collapseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseButton.setVisibility(View.GONE);
                openButton.setVisibility(View.VISIBLE);
                calendarView.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);

            }
        });

        weekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.setVisibility(View.GONE);
                weekRecycler.setVisibility(View.VISIBLE);
                openButton.setVisibility(View.VISIBLE);
                collapseButton.setVisibility(View.GONE);
                weekButton.setVisibility(View.INVISIBLE);
                monthButton.setVisibility(View.VISIBLE);
                yearButton.setVisibility(View.GONE);
                monthTitle.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);

                progressMessage = getActivity().getResources().getString(R.string.refreshing);

                showProgress(progressMessage);

                showWeekView();
                loadEvents(getActivity());

            }
        });

        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                progressMessage = getActivity().getResources().getString(R.string.refreshing);

                if (progressDialog != null) {
                    if (!progressDialog.isShowing()) {

                        showProgress(progressMessage);
                    }
                }

                // Resets both ends to today with the time cleared and re-enters the current mode,
                // which recomputes the range from today: a seven-day strip, one month, or the
                // current year.
                initDates();

                clearTimeOfDay();

                calView = app.getCalendarViewMode();

                if (calView != null && calView.equals("CAL_YEARLY")) {

                    showYearView();
                    loadEvents(getActivity());

                } else if (calView != null && calView.equals("CAL_MONTHLY")) {

                    showMonthView();
                    loadEvents(getActivity());

                } else if (calView.equals("CAL_YEARLY")) {

                    showYearView();

                } else {

                    showWeekView();
                    loadEvents(getActivity());

                }

            }
        });

        // In month mode a tap toggles the picker by clicking the open or collapse button. In other
        // modes it switches to the month view starting from the current start.
        monthTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                calView = app.getCalendarViewMode();

                if (calView != null && calView.equals("CAL_MONTHLY")) {

                    if (calendarView.isShown()) {
                        collapseButton.performClick();
                    } else {
                        openButton.performClick();
                    }

                } else {

                    progressMessage = getActivity().getResources().getString(R.string.refreshing);

                    if (progressDialog != null) {
                        if (!progressDialog.isShowing()) {

                            showProgress(progressMessage);
                        }
                    }

                    showMonthView();
                    loadEvents(getActivity());
                }
            }
        });

        monthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                progressMessage = getActivity().getResources().getString(R.string.refreshing);

                if (progressDialog != null) {
                    if (!progressDialog.isShowing()) {

                        showProgress(progressMessage);
                    }
                }

                showMonthView();
                loadEvents(getActivity());
            }
        });

        yearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                progressMessage = getActivity().getResources().getString(R.string.refreshing);

                if (progressDialog != null) {
                    if (!progressDialog.isShowing()) {

                        showProgress(progressMessage);
                    }
                }

                showYearView();
                loadEvents(getActivity());

            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressMessage = getActivity().getResources().getString(R.string.refreshing);

                if (progressDialog != null) {
                    if (!progressDialog.isShowing()) {

                        showProgress(progressMessage);
                    }
                }

                // Reloads the same range without changing the mode.
                loadEvents(getActivity());

            }
        });

        setupWeekScroll();

        setupEventScroll();

        // Picking a date starts a one-month range on that day, for example from the 20th to the
        // 20th of the next month. It closes the picker and saves the monthly mode. Unlike
        // showMonthView, it keeps the picked day instead of restoring a saved start.
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {

                rangeStart.set(Calendar.YEAR, year);
                rangeStart.set(Calendar.MONTH, month);
                rangeStart.set(Calendar.DATE, dayOfMonth);

                rangeEnd.set(Calendar.YEAR, year);
                rangeEnd.set(Calendar.MONTH, month);
                rangeEnd.set(Calendar.DATE, dayOfMonth);
                rangeEnd.add(Calendar.MONTH, 1);

                clearTimeOfDay();
                toolbar.setVisibility(View.VISIBLE);
                calendarView.setVisibility(View.GONE);
                monthTitle.setVisibility(View.VISIBLE);

                collapseButton.setVisibility(View.GONE);
                openButton.setVisibility(View.VISIBLE);

                saveViewMode("CAL_MONTHLY");

                loadEvents(getActivity());

            }
        });

        // Keyboard visibility listener (to show/hide ads)
        createKeyboardListener();

        return rootView;

    }

    /**
     * The sync action starts a sync with syncAll false, so the stored check state is kept after
     * the sync.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_sync_cals) {

            startSync(false);

        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Undoes the registrations made while resumed. onResume adds the layout listener again.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (statusObserver != null) {

            ContentResolver.removeStatusChangeListener(statusObserver);
        }

        if (layoutListener != null && rootView.getViewTreeObserver().isAlive()) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Hides every item, lets DeviceHelper show its items, and then forces search, add and sync
     * visible. The menu is stored for the search listeners. Clearing the query also runs whenever
     * the search listeners call this to restore the items.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        for (int m = 0; m < menu.size(); m++) {
            menu.getItem(m).setVisible(false);
        }

        menuHelper.showMenuItems(menu);

        menu.findItem(R.id.search).setVisible(true);

        menu.findItem(R.id.add_note_event).setVisible(true);

        menu.findItem(R.id.action_sync_cals).setVisible(true);

        optionsMenu = menu;

        searchView.setQuery("", false);
    }


    /**
     * Rebuilds the page on every resume when someone is signed in: new layout managers and
     * adapters, the saved view mode and new drawer item lists. It then starts either a full sync,
     * on the first resume after login when a network is available, or a calendar-list query; both
     * paths lead to loadEvents. Without a sign-in only a toast is shown.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (app == null) {

            app = ((RemindNoteApp) getActivity().getApplicationContext());

        }

        // Mode 0 is Context.MODE_PRIVATE.
        prefs = getActivity().getApplicationContext().getSharedPreferences("apphelper", 0);

        if (account == null) {

            account = app.getSignInAccount();

            if (account != null) {
                accountName = app.getSignInAccount().getEmail();
                syncAccount = app.getSignInAccount().getAccount();
            }
        }

        if (toolbar != null) {

            themeHelper.applyToolbarTheme(getActivity(), toolbar);
            dialogHelper.applyToolbarBackground(getActivity(), toolbar);
        }

        NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);

        // The drawer may be holding another page's menu. The calendar menu is inflated when its
        // section is missing, because the query handlers look that section up.
        if (navigationView.getMenu().findItem(R.id.nav_menu_cal_items) == null) {

            navigationView.getMenu().clear();

            navigationView.inflateMenu(R.menu.calendar_drawer);
        }

        progressMessage = getActivity().getResources().getString(R.string.please_wait);

        if (account != null) {

            weekLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
                    false);

            weekRecycler.setLayoutManager(weekLayoutManager);

            dayAdapter = new DayStripAdapter(getActivity(), weekDays);

            weekRecycler.setAdapter(dayAdapter);

            // The strip is at least two thirds of the screen width, for example 720 px on a 1080
            // px screen.
            weekRecycler.setMinimumWidth(DeviceHelper.screenWidth * 2 / 3);

            eventLayoutManager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.VERTICAL, false);

            eventRecycler.setLayoutManager(eventLayoutManager);

            // The adapter holds listItems itself. processCalendarList refills that list before
            // showEvents passes it again.
            eventAdapter = new CalendarEventAdapter(getActivity(), R.layout.cal_event_list_item_header_adapter, listItems);

            eventRecycler.setAdapter(eventAdapter);

            if (progressDialog != null) {
                if ((!progressDialog.isShowing())) {

                    showProgress(progressMessage);
                }
            }

            calView = prefs.getString("cal_view", "CAL_WEEKLY");

            if (calView != null) {

                if (calView.equals("CAL_WEEKLY")) {

                    showWeekView();

                } else if (calView.equals("CAL_MONTHLY")) {

                    showMonthView();

                } else if (calView.equals("CAL_YEARLY")) {

                    showYearView();

                }

            }

            // New item lists are created before any query can call loadEvents, which reads them.
            holidayItems = new ArrayList();
            eventItems = new ArrayList();
            contactItems = new ArrayList();

            if (app.isLoggedIn()) {

                if (dialogHelper.isNetworkAvailable(getActivity())) {

                    // Sync Calendars
                    startSync(true);

                    // The login flag is cleared so the full sync runs once per login. Without a
                    // network the flag stays set, and a later resume tries the sync again.
                    app.setLoggedIn(false);

                } else {
                    queryCalendars(getActivity(), false);

                }

            } else {

                queryCalendars(getActivity(), false);
            }

        } else {

            String alertMsg = getActivity().getResources().getString(R.string.not_signed_in);

            dialogHelper.showTimedToast(getActivity(), alertMsg, 5500L);

        }

        // layoutListener was created in onCreateView, which runs before onResume.
        if (layoutListener != null && rootView.getViewTreeObserver().isAlive()) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

    }

    /**
     * Removing all callbacks and messages stops the sync polling runnable and any pending progress
     * or page message while the fragment is not visible.
     */
    @Override
    public void onStop() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}
