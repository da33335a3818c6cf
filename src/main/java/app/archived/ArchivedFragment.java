/*
 * Shows the archived reminders or the archived notes in one of two RecyclerViews, and two radio
 * buttons choose which one. Each show method re-reads the stored IS_GRID flag, reloads the
 * archived items from its DAO, reuses or installs the adapter, toggles an empty-state text and
 * then closes the progress dialog. The refresh button, the purge threads and the lifecycle
 * callbacks all end in those show methods. The button and the purges reach them through message
 * codes posted to messageHandler. The search view filters whichever adapter the checked radio
 * selects, and a global layout listener watches the soft keyboard while the fragment is resumed.
 */
package app.archived;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.helper.AppHelper;
import app.helper.DeviceHelper;
import app.helper.NoteCleaner;
import app.helper.ReminderCleaner;
import app.helper.ThemeHelper;

import app.reminder.list.ReminderListAdapter5;
import app.reminder.ui.NoteListAdapter;

import java.util.ArrayList;
import java.util.List;

import app.db.NoteDao;
import app.db.ReminderDao3;

@SuppressWarnings({"unused", "unchecked"}) 
public class ArchivedFragment extends Fragment implements SearchView.OnQueryTextListener {

    FragmentManager fragmentManager;
    ThemeHelper themeHelper;
    DeviceHelper layoutHelper;
    AppHelper uiHelper;
    RemindNoteApp app;

    // Shared by both show methods and onCreateView. Each one sets it to its own row layout just
    // before it may create an adapter, so its value reflects whichever list was loaded last.
    int layoutResId;

    private ReminderListAdapter5 reminderAdapter;
    private NoteListAdapter notesAdapter;

    private StaggeredGridLayoutManager remindersGridManager;
    private StaggeredGridLayoutManager notesGridManager;

    RelativeLayout mainLayout;
    ImageButton refreshButton;
    ProgressDialog progressDialog;

    private RecyclerView reminderList;
    private RecyclerView notesList;

    TextView emptyView;

    // Raw lists that each DAO reload replaces. The handler's purge cases clear the old list before
    // fetching the new one.
    ArrayList reminders, notes;

    // Cached copy of the IS_GRID preference. It is re-read in onResume, in both show methods and
    // in onPrepareOptionsMenu rather than relied on between calls.
    boolean isGrid = false;

    SharedPreferences prefs;

    RadioButton reminderRadio, notesRadio;

    String themeName;

    AdManagerAdView adView;

    // Holds "ArchivedRem" or "ArchivedNote" as set by the radio listeners, or the value from the
    // fragment arguments before the view exists. onCreateView uses it to pick the initial radio.
    String noteStatusType;

    Toolbar toolbar;

    // Stays true until the layout listener sees the keyboard open while search is expanded. It
    // gates the auto-collapse, so search closes only after the keyboard was actually shown and
    // then dropped.
    private boolean keyboardClosed = true;

    SearchView searchView;

    View rootView;

    // Built at the end of onCreateView, added in onResume and removed in onPause.
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    // Set at the end of onPrepareOptionsMenu. The search click listener and the close listener
    // both read it, so they depend on the menu having been prepared at least once.
    private Menu optionsMenu;

    // Handler() without a Looper binds to the thread that constructs the fragment, so purge
    // threads can post here and the reloads run on that thread. Code 0 follows a reminder purge, 1
    // a note purge and 2 a refresh request; any other code is ignored.
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A purge that ends after the fragment has left has no activity to report to.
            if (!isAdded()) return;
            int WHAT = msg.what;

            switch (WHAT) {

                case 0: {

                    String movedMsg =
                            getResources().getString(R.string.moved_to_reminders_bin);

                    // Shown for 4000 ms once the purge thread has finished and posted code 0.
                    uiHelper.showTimedToast(getActivity(), movedMsg, 4000L);

                    reminders.clear();
                    ReminderDao3 rDao = new ReminderDao3(getActivity());
                    reminders = rDao.getArchivedNotes();
                    // Reloads from the DAO, rebinds the adapter and closes the progress dialog
                    // that was opened before the purge started.
                    showRemindersList(); break;
                }

                case 1: {

                    String movedMsg =
                            getResources().getString(R.string.moved_to_notes_bin);

                    // Same sequence as code 0 for notes; showNotesList closes the progress dialog
                    // opened before the note purge.
                    uiHelper.showTimedToast(getActivity(), movedMsg, 4000L);
                    notes.clear();
                    NoteDao nDao = new NoteDao(getActivity());
                    notes = nDao.getArchivedNotes();
                    showNotesList(); break;
                }

                case 2: {
                    // Sent by the refresh button. Only the list whose radio is checked is
                    // reloaded, and if neither radio is checked nothing is reloaded.
                    if (reminderRadio.isChecked()) {
                        showRemindersList();
                    } else if (notesRadio.isChecked()) {
                        showNotesList();
                    } break;
                }
            }
        }
    };

    // Android needs a public no-argument constructor to recreate fragments, so input arrives
    // through getArguments() in onCreate instead.
    public ArchivedFragment() {

    }

    /**
     * Initialize the contents of the Activity's standard options menu.  You
     * should place your menu items in to <var>menu</var>.  For this method
     * to be called, you must have first called {@link //setHasOptionsMenu}.  See
     * {@link //Activity#onCreateOptionsMenu(Menu) Activity.onCreateOptionsMenu}
     * for more information.
     *
     * @param menu     The options menu in which you place your items.
     * @see #setHasOptionsMenu
     * @see #onPrepareOptionsMenu
     * @see #onOptionsItemSelected
     */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        setHasOptionsMenu(true);

        MenuItem item = menu.findItem(R.id.search);
        // The search item's action view is cast to the androidx SearchView, and this fragment's
        // query, click and close callbacks are hooked to it here.
        searchView = (SearchView) MenuItemCompat.getActionView(item);

        searchView.setOnQueryTextListener(this);

        // When the search icon is expanded, the hint follows the checked radio. Every other item
        // in optionsMenu is then hidden so only the search field stays in the toolbar; the close
        // listener below brings them back.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reminderRadio.isChecked()) {

                    searchView .setQueryHint(
                    getActivity().getResources()
                    .getString(R.string.search_arch_rem_hint));
                }
                else if (notesRadio.isChecked()) {
                    searchView .setQueryHint(
                    getActivity().getResources()
                    .getString(R.string.search_arch_notes_hint));
                }

                for (int i = 0; i < optionsMenu.size(); ++i) {
                    if (!optionsMenu.getItem(i).equals
                       (optionsMenu.findItem(R.id.search))) {

                        optionsMenu.getItem(i).setVisible(false);
                    }
                }
            }
        });

        // Re-running onPrepareOptionsMenu on the stored menu restores the items that the search
        // click listener hid and clears the query text.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
            // Returning false lets SearchView run its default collapse. Both adapters' filters
            // are reset to an empty query here.
            onPrepareOptionsMenu(optionsMenu);
            // Reset so the layout listener waits for the keyboard to open again before it can
            // collapse search.
            keyboardClosed = true;

            if (null != reminderList) {
                reminderAdapter = (ReminderListAdapter5) reminderList.getAdapter();

                if (null != reminderAdapter) {
                    reminderAdapter.getFilter().filter("");
                }
            }

            if (null != notesList) {
                notesAdapter = (NoteListAdapter) notesList.getAdapter();

                if (null != notesAdapter) {
                    notesAdapter.getFilter().filter("");
                }
            }

            return false;
        } });
    }

    // Builds the keyboard watcher. The visible frame's bottom is compared with the full root
    // height, and a gap above 15% of that height counts as an open soft keyboard. Example: a 2000
    // px root gives a 300 px threshold. A visible bottom of 1100 leaves a gap of 900, so the
    // keyboard counts as open and the ad is hidden. A later bottom of 1950 leaves 50, so an
    // expanded search collapses and the ad shows again.
    private void createLayoutListener() {

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                rootView.getWindowVisibleDisplayFrame(r);

                int rootHeight = rootView.getRootView().getHeight();
                int heightDiff = rootHeight - r.bottom;

                if (searchView != null) {

                    // Only an expanded search view is tracked. keyboardClosed turns false on the
                    // first frame with the keyboard open, and the collapse happens on the first
                    // later frame whose gap falls below the threshold.
                    if (!searchView.isIconified()) {
                        double tHeight = rootHeight;
                        double tKeyH = 0.15 * tHeight;

                        if (heightDiff > tKeyH) {
                            keyboardClosed = false;
                        }

                        if (heightDiff < tKeyH && !keyboardClosed) {

                            searchView.setIconified(true);
                            searchView.clearFocus();
                            keyboardClosed = true;
                        }
                    }
                }

                // hide the bottom ad while the soft keyboard takes up the screen
                if ((heightDiff > (0.15 * rootHeight))) {
                    adView.setVisibility(View.GONE);
                } else if ((heightDiff < (0.15
                        * rootHeight))) {

                    // A gap exactly equal to the threshold matches neither branch, so the ad keeps
                    // its previous visibility. adView comes from the activity's layout, found in
                    // onCreateView.
                    adView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    // Does nothing until onCreateView has created the dialog. After that it reuses the one dialog
    // with a new message and an indeterminate spinner.
    private void showProgressDialog(String message) {
        if (progressDialog != null ) {
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }
    }

    // Called at the end of both show methods, so every reload, whether from refresh, a purge or a
    // lifecycle callback, finishes by closing the dialog if it is showing.
    private void dismissProgressDialog() {

        new Thread(new Runnable() {
        @Override
        public void run() {
        if (progressDialog != null && (progressDialog.isShowing())) {
            progressDialog.dismiss();
        } }}).start();
    }

    // Filters only the adapter of the checked list, and an empty submission is ignored. Returning
    // true marks the submission as handled, so SearchView takes no default action.
    @Override
    public boolean onQueryTextSubmit(String query) {

        if (!TextUtils.isEmpty(query)) {
            if (reminderRadio.isChecked()) {

                if (null != reminderList) {
                    reminderAdapter = (ReminderListAdapter5) reminderList.getAdapter();
                    if (null != reminderAdapter) {
                        reminderAdapter.getFilter().filter(query);
                    }
                }
            } else if (notesRadio.isChecked()) {

                if (null != notesList) {
                    notesAdapter = (NoteListAdapter) notesList.getAdapter();
                    if (notesAdapter != null) {
                        notesAdapter.getFilter().filter(query);
                    }
                }
            }
        }

        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {

        // An empty query leaves the current filter in place. The filters are reset only when the
        // search view closes.
        if (!TextUtils.isEmpty(query)) {
            // Each keystroke filters the adapter currently attached to the checked list. The
            // adapter is read back from the RecyclerView, so the filter reaches whichever instance
            // a show method installed.
            if (reminderRadio.isChecked()) {

                if (null != reminderList) {
                    reminderAdapter = (ReminderListAdapter5) reminderList.getAdapter();
                    if (null != reminderAdapter) {
                        reminderAdapter.getFilter().filter(query);
                    }
                }
            } else if (notesRadio.isChecked()) {

                if (null != notesList) {
                    notesAdapter = (NoteListAdapter) notesList.getAdapter();
                    if (notesAdapter != null) {
                        notesAdapter.getFilter().filter(query);
                    }
                }
            }
        }

        return true;
    }

    // Reloads the archived notes and shows them. A new layout manager is created on every call so
    // that a changed IS_GRID value takes effect. A false value gives a vertical linear list;
    // otherwise it is a staggered vertical grid whose span count comes from
    // layoutHelper.getOrientationMode(). The fragment must be attached and both RecyclerViews must
    // already be found.
    public void showNotesList() {

        prefs = getActivity().getApplicationContext()
                .getSharedPreferences("apphelper",
                        Context.MODE_PRIVATE);

        isGrid = prefs.getBoolean("IS_GRID", false);

        notesList.setVisibility(View.VISIBLE);
        reminderList.setVisibility(View.GONE);

        if (!isGrid) {

            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            notesList.setLayoutManager(llm);
        }
        else {

            // Grid-Layout Manager Class [RecyclerView.LayoutManager]
            notesGridManager =
                    new StaggeredGridLayoutManager
                      (layoutHelper.getOrientationMode(), StaggeredGridLayoutManager.VERTICAL);

            notesList.setLayoutManager(notesGridManager);
        }

        NoteDao notesDao = new NoteDao(getActivity());

        notes = notesDao.getArchivedNotes();

        layoutResId = R.layout.fragment_notes_list_adapter;
        // The adapter already attached to the list is reused and only given the new data. A new
        // one is created and attached only when the list has no adapter yet, as on the first call.
        notesAdapter = (NoteListAdapter) notesList.getAdapter();

        if (notesAdapter == null) {
            notesAdapter = new NoteListAdapter(getActivity(), layoutResId, notes, app);
            notesList.setAdapter(notesAdapter);
        }

        notesAdapter.setNotes(notes);
        notesAdapter.notifyDataSetChanged();

        // An empty result hides both lists and puts the no-archived-notes text in the shared
        // emptyView. Otherwise the notes list is shown and emptyView is hidden.
        if (notes.size() != 0) {
            notesList.setVisibility(View.VISIBLE);
            reminderList.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
        else { //empty
            notesList.setVisibility(View.GONE);
            reminderList.setVisibility(View.GONE);
            emptyView.setText(R.string.no_archived_notes);
            emptyView.setVisibility(View.VISIBLE);
        }

        dismissProgressDialog();
    }

    // Same flow as showNotesList, but for reminders: it uses ReminderDao3, the reminder row
    // layout, updateReminders and the no-archived-reminders text.
    public void showRemindersList() {

        prefs = getActivity().getApplicationContext()
                .getSharedPreferences("apphelper",
                        Context.MODE_PRIVATE);

        isGrid = prefs.getBoolean("IS_GRID", false);

        reminderList.setVisibility(View.VISIBLE);
        notesList.setVisibility(View.GONE);

        if (!isGrid) {

            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            reminderList.setLayoutManager(llm);
        }
        else {

            // Grid-Layout Manager Class [RecyclerView.LayoutManager]
            remindersGridManager =
                    new StaggeredGridLayoutManager
                      (layoutHelper.getOrientationMode(), StaggeredGridLayoutManager.VERTICAL);

            reminderList.setLayoutManager(remindersGridManager);
        }

        ReminderDao3 rDao = new ReminderDao3(getActivity());
        reminders = rDao.getArchivedNotes();

        layoutResId = R.layout.fragment_reminder_list_adapter;
        reminderAdapter = (ReminderListAdapter5) reminderList.getAdapter();

        // As with notes, an adapter is created only when the list has none, and later calls reuse
        // it.
        if (reminderAdapter == null) {
            reminderAdapter = new ReminderListAdapter5(getActivity(), layoutResId, reminders, app);
            reminderList.setAdapter(reminderAdapter);
        }

        reminderAdapter.updateReminders(reminders);
        reminderAdapter.notifyDataSetChanged();

        if (reminders.size() != 0) {
            reminderList.setVisibility(View.VISIBLE);
            notesList.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
        else { //empty
            reminderList.setVisibility(View.GONE);
            notesList.setVisibility(View.GONE);
            emptyView.setText(R.string.no_archived_reminders);
            emptyView.setVisibility(View.VISIBLE);
        }

        dismissProgressDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only when the activity handles the change itself instead of being
        // recreated. The checked list is rebuilt so that a new layout manager, with its span
        // count, is created.
        super.onConfigurationChanged(newConfig);
        // Reloads the list that the checked radio selects.
        if (notesRadio.isChecked()) showNotesList(); else showRemindersList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the helpers from the hosting activity and reads noteStatusType from the
        // arguments. With no arguments it defaults to "ArchivedRem". With arguments that lack the
        // key it becomes null, which onCreateView also treats as reminders.
        super.onCreate(savedInstanceState);

        fragmentManager = getFragmentManager();

        themeHelper = new ThemeHelper(getActivity());
        layoutHelper = new DeviceHelper(getActivity());
        uiHelper = new AppHelper(getActivity());
        app = (RemindNoteApp) getActivity().getApplicationContext();

        Bundle bundleData = getArguments();

        if (bundleData != null) {
            noteStatusType = (String) bundleData.get("noteStatusType");
        }
        else {
            noteStatusType = "ArchivedRem";
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Order matters in this method. Both RecyclerViews, the progress dialog and the refresh
        // click listener are set up before setChecked runs. Checking a radio fires its listener,
        // which changes list visibility and calls refreshButton.performClick().
        rootView = inflater.inflate(R.layout.fragment_archived, container, false);
        mainLayout = rootView.findViewById(R.id.rlMainLayout);
        refreshButton = rootView.findViewById(R.id.ibRefresh);
        // The ad view and toolbar belong to the hosting activity's layout, not to this fragment's
        // root view, so the activity must contain those ids.
        adView = (AdManagerAdView) getActivity().findViewById(R.id.adBottomView);
        toolbar = getActivity().findViewById(R.id.appToolbar);

        reminderRadio = rootView.findViewById(R.id.rbReminders);
        notesRadio = rootView.findViewById(R.id.rbNotes);

        // themeName must be set before applyDarkModeIcon, which reads it again.
        themeName = app.getToolbarType();

        // app.getToolbarType() is compared against a theme key here, and that key switches the
        // refresh icon to its white variant.
        if (themeName.equals("DARK_MODE_TOOLBAR")) {
            applyDarkModeIcon();
        }

        uiHelper.applyViewBackground(mainLayout); //apply theme-based background color

        ReminderDao3 reminderDao = new ReminderDao3(getActivity());

        reminders = reminderDao.getArchivedNotes();
        layoutResId = R.layout.fragment_reminder_list_adapter;
        reminderAdapter = new ReminderListAdapter5(getActivity(), layoutResId, reminders,app);

        // Fires on both check and uncheck, and only the newly checked radio acts. It updates the
        // title, noteStatusType and list visibility, sets a fixed hint if the search view exists
        // yet, and triggers a refresh through the button so the progress dialog and code 2 follow.
        reminderRadio.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                if (isChecked) {
                    toolbar.setTitle(getActivity().getResources().getString(R.string.arch_rem_page_title));
                    noteStatusType = "ArchivedRem";
                    notesList.setVisibility(View.GONE);
                    reminderList.setVisibility(View.VISIBLE);

                    if (null != searchView) {
                        searchView.setQueryHint("Search Archived Reminders");
                    }
                    refreshButton.performClick();
                }
            }
        });

        notesRadio.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                if (isChecked) {
                    toolbar.setTitle(getActivity().getResources().getString(R.string.arch_notes_page_title));
                    noteStatusType = "ArchivedNote";
                    reminderList.setVisibility(View.GONE);
                    notesList.setVisibility(View.VISIBLE);

                    if (null != searchView) {
                    searchView.setQueryHint("Search Archived Notes");
                    }

                    refreshButton.performClick();
                }
            }
        });

        progressDialog = new ProgressDialog(getActivity());
        //Reminders list
        reminderList = (RecyclerView) rootView.findViewById(R.id.rvArchivedReminders);

        reminders = new ArrayList();

        //Notes list
        notesList = (RecyclerView) rootView.findViewById(R.id.rvArchivedNotes);
        notes = new ArrayList();

        emptyView = rootView.findViewById(R.id.tvEmpty);
        emptyView.setVisibility(View.GONE);

        // Shows the dialog unless it is already up, then posts code 2. The reload runs later on
        // the handler's thread, and the show method it reaches closes the dialog.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String refreshingMsg = getResources().
                        getString(R.string.refreshing);

                if (progressDialog != null) {
                    if (!progressDialog.isShowing())
                        showProgressDialog(refreshingMsg);
                }

                messageHandler.sendEmptyMessage
                        (2);

            }});

        // A noteStatusType that is neither null nor one of the two known values checks no radio
        // here. onResume then loads reminders, because the notes radio is unchecked.
        if (noteStatusType == null) { //archived Reminders List by default
            toolbar.setTitle(getActivity().getResources()
                    .getString(R.string.arch_rem_page_title));
            reminderRadio.setChecked(true);
        } else if (noteStatusType.equals("ArchivedRem")) {

            toolbar.setTitle(getActivity().getResources()
                    .getString(R.string.arch_rem_page_title));
            reminderRadio.setChecked(true);

        } else if (noteStatusType.equals("ArchivedNote")) {

            toolbar.setTitle(getActivity().getResources()
                    .getString(R.string.arch_notes_page_title));
            notesRadio.setChecked(true);
        }

        // Built last, once rootView exists, so that onResume can attach it.
        createLayoutListener();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Swaps the refresh icon for its white drawable. It re-checks the theme key, so calling it
    // under any other toolbar type changes nothing.
    private void applyDarkModeIcon() {
        if (themeName.equals("DARK_MODE_TOOLBAR")) {
            if (refreshButton != null) {
                refreshButton.setImageResource(R.drawable.ic_refresh_white_24px);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handles the delete-all, grid and list items. The return always hands the item to the
        // base class, including the items handled above.
        fragmentManager = getFragmentManager();

        // Handle all menu item clicks here
        switch (item.getItemId()) {

            // Delete-all acts on the checked list, and its confirmation text joins three string
            // resources. If the cleaner finds at least one archived reminder, OK shows the
            // progress dialog and purges on a new thread. That thread posts code 0, so the reload
            // and toast run on the handler's thread. With nothing archived, only a three-second
            // toast appears.
            case R.id.delete_all_arch_rem: {

                if (reminderRadio.isChecked()) {

                    String rPurge = getActivity()
                            .getResources()
                            .getString(R.string.moving_to_reminders_bin);

                    String r7Days = getActivity()
                            .getResources()
                            .getString(R.string.days_7_bin);

                    String alert = "\n" + getActivity().getResources()
                            .getString(R.string.alert_quest);

                    String alertMessage = rPurge + r7Days + alert;

                    final String message =
                            getResources().getString(R.string.moving_to_reminders_bin);

                    final ReminderCleaner cleaner = new ReminderCleaner(getActivity());
                    // The archive is loaded on the calling thread only to choose between the
                    // dialog and the toast; the purge itself runs on the new thread.
                    List archives = cleaner.loadArchivedReminders();

                    int listSize = archives.size();

                    if (listSize > 0) {

                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                               .setTitle(R.string.delete_all_archived)
                               .setMessage(alertMessage)
                               .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                                        int which) {

                                        showProgressDialog(message);

                                        new Thread(new Runnable() {
                                        public void run() {
                                        cleaner.purgeArchivedReminders();

                                        messageHandler.sendEmptyMessage
                                           (0);
                                        }}).start();
                                        // The confirm dialog closes at once while the purge thread
                                        // keeps running. The progress dialog stays up until the
                                        // reload that code 0 triggers.
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {

                                                dialog.dismiss();
                                            }
                                        })
                                .create();

                        alertDialog.show();
                        uiHelper.styleDialog(alertDialog, getActivity(), true);
                    }
                    else {
                        String noInbox = getResources()
                                .getString(R.string.no_archived_reminders_to_recycle);

                        uiHelper.showTimedToast(getActivity(), noInbox, 3000L);
                    }
                break;
                }

                else if (notesRadio.isChecked()) {

                    String nPurge = getActivity()
                            .getResources()
                            .getString(R.string.moving_to_notes__bin);

                    String n7Days = getActivity()
                            .getResources()
                            .getString(R.string.del_note_7_days_message);

                    String alert = "\n" + getActivity().getResources()
                            .getString(R.string.alert_quest);

                    String alertMessage = nPurge + n7Days + alert;

                    final String message =
                            getResources().getString(R.string.moving_to_notes__bin);

                    // Same flow for notes through NoteCleaner, ending with code 1 and
                    // showNotesList.
                    final NoteCleaner cleaner = new NoteCleaner(getActivity());
                    List archives = cleaner.loadArchivedNotes();

                    int listSize = archives.size();

                    if (listSize > 0) {

                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                               .setTitle(R.string.delete_all_archived)
                               .setMessage(alertMessage)
                               .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                                        int which) {

                                        showProgressDialog(message);

                                        new Thread(new Runnable() {
                                        public void run() {
                                        cleaner.purgeArchivedNotes();
                                        messageHandler.sendEmptyMessage
                                               (1); }}).start();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {

                                                dialog.dismiss();
                                            }
                                        })
                                .create();

                        alertDialog.show();
                        uiHelper.styleDialog(alertDialog, getActivity(), true);
                    }

                    else {
                        String noInbox = getResources()
                                .getString(R.string.no_archived_notes_to_recycle);

                        uiHelper.showTimedToast(getActivity(), noInbox, 3000L);
                    }
                } break;
            }

            // The grid and list items only reload the checked list. The show methods re-read
            // IS_GRID, so the layout follows whatever value is stored; this handler stores nothing
            // itself.
            case R.id.grid: {

                if (reminderRadio.isChecked()) { showRemindersList(); }

                else if (notesRadio.isChecked()) { showNotesList(); }

                break;
            }

            case R.id.list: {

                if (reminderRadio.isChecked()) { showRemindersList(); }

                else if (notesRadio.isChecked()) { showNotesList(); }

                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Checks isAlive first, because a ViewTreeObserver that is no longer alive throws when a
        // listener is removed from it.
        if (layoutListener != null) {
            if (rootView.getViewTreeObserver().isAlive()) {
                rootView.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(layoutListener);
            }
        }
    }

    /**
     * Prepare the Screen's standard options menu to be displayed.    This is
     * called right before the menu is shown, every time it is shown.    You can
     * use this method to efficiently enable/disable items or otherwise
     * dynamically modify the contents.
     *
     * @param menu The options menu as last shown or first initialized by
     *             onCreateOptionsMenu().
     */

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Hides every item, lets layoutHelper show its own set, then forces search, add and
        // delete-all visible. It needs searchView from onCreateOptionsMenu and prefs from onResume
        // or a show method.
        super.onPrepareOptionsMenu(menu);
        // Cleanup Settings\Options Menu
        for (int i = 0; i < menu.size(); ++i) {
            menu.getItem(i).setVisible(false);
        }

        layoutHelper.showMenuItems(menu);

        menu.findItem(R.id.search).setVisible(true);
        menu.findItem(R.id.add_note_event).setVisible(true);
        menu.findItem(R.id.delete_all_arch_rem).setVisible(true);
        // Clears the query text without submitting it.
        searchView.setQuery("", false);

        isGrid =
        prefs.getBoolean("IS_GRID", false);

        // Grid and list are offered as opposites: with IS_GRID true only list is shown, otherwise
        // only grid.
        if (isGrid) {
            menu.findItem(R.id.grid).setVisible(false);
            menu.findItem(R.id.list).setVisible(true);
        }
        else {
            menu.findItem(R.id.grid).setVisible(true);
            menu.findItem(R.id.list).setVisible(false);
        }
        // Stored so the search click and close listeners can hide and restore items later.
        optionsMenu = menu;
}

    @Override
    public void onResume() {
        super.onResume();
        // Restores app if needed, assigns prefs, themes the toolbar, then reloads the list the
        // checked radio selects, falling back to reminders when the notes radio is unchecked.
        if (app == null)
            app = (RemindNoteApp) getActivity().getApplicationContext();

            prefs =
            getActivity().getApplicationContext().getSharedPreferences("apphelper",
                            Context.MODE_PRIVATE);

            isGrid = prefs.getBoolean("IS_GRID", false);

        if (toolbar != null) {
            themeHelper.applyToolbarTheme(getActivity(), toolbar);
            uiHelper.applyToolbarBackground(getActivity(),toolbar);
        }

        if (notesRadio.isChecked()) {
            showNotesList();
        }
        else {
            // Load Reminders by default
            showRemindersList();
        }

        // Attached here and removed in onPause, so keyboard tracking runs only while the fragment
        // is resumed.
        if (layoutListener != null) {
            if (rootView.getViewTreeObserver().isAlive()) {
                rootView.getViewTreeObserver()
                        .addOnGlobalLayoutListener(layoutListener);
            }
        }

    }

    @Override
    public void onStop() {

        // Tears down what outlives the visible screen: the app-wide options popup, the reminder
        // adapter's timers, the progress dialog and any pending handler messages. A message that
        // is already queued, such as a refresh, is dropped. A purge that finishes later still
        // posts, and the isAdded check in handleMessage covers that case.
        if (app != null) {
            if (app.getOptionsMenu() != null) {
                app.getOptionsMenu().dismiss();
            }
        }

        if (reminderAdapter != null) {
            reminderAdapter.stopTimers();
        }

        if (progressDialog != null && (progressDialog.isShowing())) {
            progressDialog.dismiss();
        }

        if (messageHandler != null) {
            // Passing null removes every pending message and callback on this handler.
            messageHandler.removeCallbacksAndMessages(null);
        }
        super.onStop();
    }
}
