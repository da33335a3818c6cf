/*
 * Lists deleted reminders and deleted notes in two RecyclerViews, showing one at a time according
 * to the checked radio button, with a text view for an empty bin. Checking a radio or pressing
 * refresh opens a progress dialog and posts message 2 to messageHandler, which redraws the checked
 * list. Emptying a bin asks for confirmation, purges on a worker thread and posts 0 or 1 so the
 * reload runs on the handler's thread. Both show methods re-read IS_GRID to pick a list or grid
 * layout. A layout listener, active between onResume and onPause, collapses search when the
 * keyboard closes.
 */
package app.deleted;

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

import app.db.NoteDao;
import app.db.ReminderDao3;
import app.helper.DeviceHelper;
import app.helper.NoteCleaner;
import app.helper.ReminderCleaner;
import app.helper.ThemeHelper;
import app.helper.AppHelper;
import app.reminder.list.ReminderListAdapter5;
import app.reminder.ui.NoteListAdapter;

import java.util.ArrayList;

/**
 * Implements OnQueryTextListener so the toolbar SearchView can hand each query to the adapter of
 * the list now visible.
 */
public class DeletedNotesFragment extends Fragment implements SearchView.OnQueryTextListener {
    FragmentManager fm;
    RemindNoteApp app;
    ProgressDialog progressDialog;
    /**
     * Toolbar style from app.getToolbarType(); only DARK_MODE_TOOLBAR changes anything here, by
     * swapping the refresh icon to white.
     */
    String themeMode;
    ThemeHelper themeHelper;
    /**
     * Set by onResume and the show methods; onPrepareOptionsMenu reads IS_GRID from it without
     * reloading, so it relies on one of those having run first.
     */
    SharedPreferences prefs;
    DeviceHelper gridHelper;
    AppHelper uiHelper;
    /**
     * Cached copy of IS_GRID, refreshed from prefs by every show call, by onResume and by
     * onPrepareOptionsMenu.
     */
    boolean isGrid = false;
    int layoutId;
    /**
     * Either DeletedRem or DeletedNote. Taken from the fragment arguments and rewritten by the
     * radio listeners, it picks which radio onCreateView checks.
     */
    String noteStatusType;
    /**
     * Replaced with a fresh DAO result on every show call and after each purge, so a reference
     * kept across those calls sees an old list.
     */
    ArrayList reminders;
    ArrayList notes;

    private ReminderListAdapter5 remindersAdapter;
    private NoteListAdapter notesAdapter;
    private RecyclerView remindersList;
    private RecyclerView notesList;
    private StaggeredGridLayoutManager remindersGridManager;
    private StaggeredGridLayoutManager notesGridManager;
    /**
     * The menu last passed to onPrepareOptionsMenu; the search click listener hides items through
     * this field, so it is null until the menu has been prepared.
     */
    private Menu menu;
    View rootView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * False once the keyboard was seen open while search was expanded; the layout listener uses it
     * to collapse search only on the open-to-closed change, not on every pass with the keyboard
     * down.
     */
    private boolean keyboardClosed = true;

    Toolbar toolbar;
    RadioButton remindersRadio;
    RadioButton notesRadio;
    ImageButton refreshButton;
    AdManagerAdView adView;
    RelativeLayout mainLayout;
    TextView emptyView;
    SearchView searchView;

    /**
     * Bound to the looper of the thread that constructs the fragment; purge workers and the
     * refresh button post here so list updates run on that thread. Message 0 follows a reminder
     * purge, 1 a note purge, 2 a plain refresh.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            // A purge that ends after the fragment has left has no activity to report to.
            if (!isAdded()) return;
            switch (msg.what) {

                case 0: {

                    String resultStatus = getResources().getString(R.string.emptied_reminders_bin);
                    uiHelper.showTimedToast(getActivity(), resultStatus, 3000);
                    reminders.clear();
                    ReminderDao3 dao = new ReminderDao3(getActivity());
                    reminders = dao.getDeletedNotes();
                    // showReminders queries the DAO again and hands the result to the list's
                    // adapter, so the redrawn list reflects the database after the purge.
                    showReminders();
                    break;
                }

                case 1: {

                    String resultStatus = getResources().getString(R.string.emptied_notes_bin);
                    uiHelper.showTimedToast(getActivity(), resultStatus, 3000);

                    notes.clear();
                    NoteDao dao = new NoteDao(getActivity());
                    notes = dao.getDeletedNotes();
                    showNotes();
                    break;
                }

                case 2: {

                    // Message 2 does no loading of its own; the show method for the checked tab
                    // runs the query. With neither radio checked nothing is redrawn and the
                    // progress dialog stays up.
                    if (remindersRadio.isChecked()) {
                        showReminders();
                    } else if (notesRadio.isChecked()) {
                        showNotes();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Switches the screen to the notes list and rebuilds it: picks a layout manager from IS_GRID,
     * loads deleted notes from NoteDao, reuses the adapter already on notesList, creating one only
     * the first time, and swaps in the new data. Ends by closing the progress dialog that refresh
     * and purge open before posting to the handler.
     */
    public void showNotes() {
        prefs = getActivity().getApplicationContext().getSharedPreferences("apphelper", Context.MODE_PRIVATE);
        isGrid = prefs.getBoolean("IS_GRID", false);

        notesList.setVisibility(View.VISIBLE);
        remindersList.setVisibility(View.GONE);

        // A new layout manager is set on every call, so a changed IS_GRID takes effect on the next
        // show; the grid's span count comes from gridHelper.getOrientationMode(), read afresh
        // here.
        if (!isGrid) {
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(RecyclerView.VERTICAL);
            notesList.setLayoutManager(mLayoutManager);
        } else {
            gridHelper = new DeviceHelper(getActivity());
            notesGridManager = new StaggeredGridLayoutManager(gridHelper.getOrientationMode(), StaggeredGridLayoutManager.VERTICAL);
            notesList.setLayoutManager(notesGridManager);
        }

        NoteDao noteRepo = new NoteDao(getActivity());
        notes = noteRepo.getDeletedNotes();
        layoutId = R.layout.fragment_notes_list_adapter;
        // getAdapter() returns null only before the first show, so the adapter is built once and
        // later calls just replace its data; the cast expects nothing else to have set a different
        // adapter on notesList.
        notesAdapter = (NoteListAdapter) notesList.getAdapter();
        if (notesAdapter == null) {
            notesAdapter = new NoteListAdapter(getActivity(), layoutId, notes, app);
            notesList.setAdapter(notesAdapter);
        }
        notesAdapter.setNotes(notes);
        notesAdapter.notifyDataSetChanged();

        // Example: an empty bin hides both lists and shows no_deleted_notes in emptyView; with
        // three notes the list is shown and emptyView hidden.
        if (notes.size() != 0) {
            notesList.setVisibility(View.VISIBLE);
            remindersList.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else {
            notesList.setVisibility(View.GONE);
            remindersList.setVisibility(View.GONE);
            emptyView.setText(R.string.no_deleted_notes);
            emptyView.setVisibility(View.VISIBLE);
        }

        hideProgress();
    }

    /**
     * Counterpart of showNotes for reminders: same layout choice, a ReminderDao3 query, one-time
     * adapter creation on remindersList and the empty state with no_deleted_reminders.
     */
    public void showReminders() {
        prefs = getActivity().getApplicationContext().getSharedPreferences("apphelper", Context.MODE_PRIVATE);
        isGrid = prefs.getBoolean("IS_GRID", false);

        remindersList.setVisibility(View.VISIBLE);
        notesList.setVisibility(View.GONE);

        if (!isGrid) {
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(RecyclerView.VERTICAL);
            remindersList.setLayoutManager(mLayoutManager);
        } else {
            gridHelper = new DeviceHelper(getActivity());
            remindersGridManager = new StaggeredGridLayoutManager(gridHelper.getOrientationMode(), StaggeredGridLayoutManager.VERTICAL);
            remindersList.setLayoutManager(remindersGridManager);
        }

        ReminderDao3 noteRepo = new ReminderDao3(getActivity());

        reminders = noteRepo.getDeletedNotes();
        layoutId = R.layout.fragment_reminder_list_adapter;
        remindersAdapter = (ReminderListAdapter5) remindersList.getAdapter();
        if (remindersAdapter == null) {
            remindersAdapter = new ReminderListAdapter5(getActivity(), layoutId, reminders, app);
            remindersList.setAdapter(remindersAdapter);
        }
        // updateReminders hands the adapter the new list; notifyDataSetChanged then makes
        // RecyclerView rebind every visible row.
        remindersAdapter.updateReminders(reminders);
        remindersAdapter.notifyDataSetChanged();

        if (reminders.size() != 0) {
            remindersList.setVisibility(View.VISIBLE);
            notesList.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else {
            remindersList.setVisibility(View.GONE);
            notesList.setVisibility(View.GONE);
            emptyView.setText(R.string.no_deleted_reminders);
            emptyView.setVisibility(View.VISIBLE);
        }

        hideProgress();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The span count depends on gridHelper.getOrientationMode(), so the checked list is
        // rebuilt with a new layout manager after a configuration change; with notes unchecked the
        // reminders list is shown.
        if (notesRadio.isChecked()) showNotes(); else showReminders();
    }

    /**
     * Runs before onCreateView, so the helpers and app that the view code uses exist by then.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fm = getFragmentManager();

        themeHelper = new ThemeHelper(getActivity());
        gridHelper = new DeviceHelper(getActivity());
        uiHelper = new AppHelper(getActivity());

        app = (RemindNoteApp) getActivity().getApplicationContext();

        // Arguments give the starting tab under noteStatusType, and with no arguments it starts on
        // reminders. Arguments without that key leave it null, which onCreateView also treats as
        // reminders.
        Bundle args = getArguments();
        if (args != null) {
            noteStatusType = (String) args.get("noteStatusType");
        } else {
            noteStatusType = "DeletedRem";
        }

        // Needed so the host calls onCreateOptionsMenu and onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Wires the SearchView in the search item to this fragment; it must run before
     * onPrepareOptionsMenu, which calls searchView.setQuery. Nothing is inflated here, so menu
     * must already hold R.id.search or searchItem is null.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        setHasOptionsMenu(true);

        MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);

        // On expanding the search field the hint follows the checked tab and every other item in
        // the saved menu is hidden, leaving only search in the toolbar.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remindersRadio.isChecked()) {
                    searchView.setQueryHint("Search Deleted Reminders");
                } else if (notesRadio.isChecked()) {
                    searchView.setQueryHint("Search Deleted Notes");
                }
                int i;

                // Each item is compared with the search item by equals, using the menu saved by
                // onPrepareOptionsMenu rather than the one passed in here.
                for (i = 0; i < DeletedNotesFragment.this.menu.size(); i++) {
                    if (!DeletedNotesFragment.this.menu.getItem(i).equals(DeletedNotesFragment.this.menu.findItem(R.id.search))) {
                        DeletedNotesFragment.this.menu.getItem(i).setVisible(false);
                    }
                }
            }
        });

        // Closing search re-runs onPrepareOptionsMenu to bring back the hidden items and clear the
        // query, resets keyboardClosed and clears the reminders adapter's filter with an empty
        // string. Returning false lets SearchView do its default close handling too.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                onPrepareOptionsMenu(DeletedNotesFragment.this.menu);
                keyboardClosed = true;
                if (remindersList != null) {
                    remindersAdapter = (ReminderListAdapter5) remindersList.getAdapter();
                    if (remindersAdapter != null) {
                        remindersAdapter.getFilter().filter("");
                    }
                }

                return false;
            }
        });
    }

    /**
     * Runs on every keystroke and sends the text to the filter of the adapter for the checked tab,
     * skipping a missing list or adapter. Returning true marks the change as handled.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        // An empty query restores the full list.
        if (query != null) {
            if (remindersRadio.isChecked()) {
                if (remindersList != null) {
                    remindersAdapter = (ReminderListAdapter5) remindersList.getAdapter();
                    if (remindersAdapter != null) {
                        remindersAdapter.getFilter().filter(query);
                    }
                }
            } else if (notesRadio.isChecked()) {
                if (notesList != null) {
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
    public boolean onQueryTextSubmit(String query) {
        // Same filtering as onQueryTextChange, but an empty query is ignored. Returning true keeps
        // SearchView from running its own submit action.
        if (!TextUtils.isEmpty(query)) {
            if (remindersRadio.isChecked()) {
                if (remindersList != null) {
                    remindersAdapter = (ReminderListAdapter5) remindersList.getAdapter();
                    if (remindersAdapter != null) {
                        remindersAdapter.getFilter().filter(query);
                    }
                }
            } else if (notesRadio.isChecked()) {
                if (notesList != null) {
                    notesAdapter = (NoteListAdapter) notesList.getAdapter();
                    if (notesAdapter != null) {
                        notesAdapter.getFilter().filter(query);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Binds the views, wires the radio and refresh listeners and then checks the starting radio.
     * Its listener clicks refresh, so the first list is drawn through the handler after this
     * method returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_deleted, container, false);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.rlMainLayout);

        refreshButton = (ImageButton) rootView.findViewById(R.id.ibRefresh);

        // The ad view and toolbar belong to the activity's layout, so they are looked up there
        // rather than in rootView; toolbar must exist or setTitle throws.
        adView = (AdManagerAdView) getActivity().findViewById(R.id.adBottomView);

        toolbar = (Toolbar) getActivity().findViewById(R.id.appToolbar);
        toolbar.setTitle(getActivity().getResources().getString((R.string.sch_rem_page_title)));
        remindersRadio = (RadioButton) rootView.findViewById(R.id.rbReminders);
        notesRadio = (RadioButton) rootView.findViewById(R.id.rbNotes);

        // The theme mode comes from getToolbarType(). refreshButton is assigned above, so the icon
        // swap can find it.
        themeMode = app.getToolbarType();
        if (themeMode.equals("DARK_MODE_TOOLBAR")) {
            applyDarkToolbarIcon();
        }

        uiHelper.applyViewBackground(mainLayout);

        // Retrieve the list of reminders from the database
        ReminderDao3 remRepo = new ReminderDao3(getActivity());
        reminders = remRepo.getDeletedNotes();
        layoutId = R.layout.fragment_reminder_list_adapter;
        remindersAdapter = new ReminderListAdapter5(getActivity(), layoutId, reminders, app);

        // Acts only when this radio becomes checked: sets the title, status and search hint for
        // reminders, then clicks refresh so the progress dialog and message 2 redraw the list.
        remindersRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    toolbar.setTitle(getActivity().getResources().getString((R.string.del_rem_page_title)));
                    noteStatusType = "DeletedRem";
                    if (searchView != null) {
                        searchView.setQueryHint(getActivity().getResources().getString((R.string.search_del_rem_hint)));
                    }
                    // performClick runs the refresh listener set further down; the setChecked
                    // calls below come after it is set, so the initial check does reach it.
                    refreshButton.performClick();
                }
            }

        });

        notesRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    toolbar.setTitle(getActivity().getResources().getString((R.string.del_notes_page_title)));
                    noteStatusType = "DeletedNote";
                    if (searchView != null) {
                        searchView.setQueryHint(getActivity().getResources().getString((R.string.search_del_notes_hint)));
                    }
                    refreshButton.performClick();
                }
            }

        });

        // Created before the setChecked calls below, because the refresh click they trigger shows
        // this dialog at once.
        progressDialog = new ProgressDialog(getActivity());

        // The message posted by the first refresh is handled after onCreateView returns, by which
        // time these lists and emptyView are bound.
        remindersList = (RecyclerView) rootView.findViewById(R.id.rvDeletedReminders);
        reminders = new ArrayList();

        notesList = (RecyclerView) rootView.findViewById(R.id.rvDeletedNotes);
        notes = new ArrayList();

        emptyView = (TextView) rootView.findViewById(R.id.tvEmpty);
        emptyView.setVisibility(View.GONE);

        // Shows the progress dialog unless it is already up, then posts message 2; the redraw and
        // hideProgress happen when the handler runs, not inside this click.
        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String progressMsg = getResources().getString(R.string.refreshing);
                if (progressDialog != null && !progressDialog.isShowing()) {
                    showProgress(progressMsg);
                }
                messageHandler.sendEmptyMessage(2);
            }
        });

        // Both null and DeletedRem start on reminders. Any other value checks neither radio, and
        // onResume then shows reminders because notesRadio is unchecked.
        if (noteStatusType == null) {
            toolbar.setTitle(getActivity().getResources().getString((R.string.del_rem_page_title)));
            remindersRadio.setChecked(true);

        } else if (noteStatusType.equals("DeletedRem")) {
            toolbar.setTitle(getActivity().getResources().getString((R.string.del_rem_page_title)));
            remindersRadio.setChecked(true);

        } else if (noteStatusType.equals("DeletedNote")) {
            toolbar.setTitle(getActivity().getResources().getString((R.string.del_notes_page_title)));
            notesRadio.setChecked(true);

        }

        // Only builds the listener; onResume registers it and onPause removes it, so it is active
        // only while the fragment is resumed.
        createLayoutListener();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The isAlive check is needed because a ViewTreeObserver that is no longer alive throws on
        // add or remove.
        if (layoutListener != null && rootView.getViewTreeObserver().isAlive()) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Rebuilds the checked list on each resume, so the screen reflects the database as it is now,
     * and reloads prefs, which onPrepareOptionsMenu reads.
     */
    @Override
    public void onResume() {
        super.onResume();

        // app is set in onCreate; this covers it being null by the time of resume.
        if (app == null) {
            app = (RemindNoteApp) getActivity().getApplicationContext();
        }

        prefs = getActivity().getApplicationContext().getSharedPreferences("apphelper", Context.MODE_PRIVATE);
        isGrid = prefs.getBoolean("IS_GRID", false);

        // Styling toolbar color/icons
        if (toolbar != null) {
            themeHelper.applyToolbarTheme(getActivity(), toolbar);
            uiHelper.applyToolbarBackground(getActivity(), toolbar);
        }

        if (notesRadio.isChecked()) {
            showNotes();
        } else {
            showReminders();
        }

        if (layoutListener != null && rootView.getViewTreeObserver().isAlive()) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Drops pending handler messages so a queued refresh or purge result is not handled while
     * stopped, closes the progress dialog and the app's options popup, and stops the reminder
     * adapter's timers.
     */
    @Override
    public void onStop() {
        if (app != null && app.getOptionsMenu() != null) {
            app.getOptionsMenu().dismiss();
        }

        if (remindersAdapter != null) {
            remindersAdapter.stopTimers();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }

        super.onStop();
    }

    /**
     * Hides every item, lets gridHelper.showMenuItems show its choice, then forces search, add and
     * empty-bin visible and clears the search text without submitting it. The toggle offers the
     * other layout, e.g. IS_GRID false shows grid and hides list.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        int i;
        for (i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }

        gridHelper.showMenuItems(menu);

        menu.findItem(R.id.search).setVisible(true);
        menu.findItem(R.id.add_note_event).setVisible(true);
        menu.findItem(R.id.empty_rem_recyclebin).setVisible(true);
        searchView.setQuery("", false);

        isGrid = prefs.getBoolean("IS_GRID", false);
        if (isGrid) {
            menu.findItem(R.id.grid).setVisible(false);
            menu.findItem(R.id.list).setVisible(true);
        } else {
            menu.findItem(R.id.grid).setVisible(true);
            menu.findItem(R.id.list).setVisible(false);
        }

        // Saved for the search click listener, which hides items through this field.
        this.menu = menu;
    }

    /**
     * Handles the empty-bin, list and grid items for the checked tab; every case still returns the
     * superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        fm = getFragmentManager();

        final String message;
        final String progressMessage;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.empty_rem_recyclebin:
                // The message and progress text are final locals because the dialog's anonymous
                // listeners capture them.
                if (remindersRadio.isChecked()) {
                    final String xMessage = getActivity().getResources().getString(R.string.empty_reminders_bin) + "\n" + getActivity().getResources().getString(R.string.alert_quest);
                    final String xProgressMessage = getResources().getString(R.string.empty_reminders_bin);
                    final ReminderCleaner cleaner = new ReminderCleaner(getActivity());
                    // Only the size of this list is used: with nothing to purge a toast is shown
                    // and no dialog opens.
                    ArrayList aList = cleaner.loadExpiredReminders();

                    if (aList.size() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.empty_reminder_recyclebin)
                                .setMessage(xMessage)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // On OK the progress dialog is shown, the purge runs on a
                                        // new thread so the UI does not wait, and message 0 brings
                                        // the reload back to the handler's thread.
                                        showProgress(xProgressMessage);
                                        Thread worker = new Thread(new Runnable() {
                                            public void run() {
                                                cleaner.purgeExpiredReminders();
                                                messageHandler.sendEmptyMessage(0);
                                            }
                                        });

                                        worker.start();

                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                        uiHelper.styleDialog(dialog, getActivity(), true);

                    } else {
                        String msg = getResources().getString(R.string.no_del_reminders);
                        uiHelper.showTimedToast(getActivity(), msg, 3000);
                    }

                } else if (notesRadio.isChecked()) {
                    message = getActivity().getResources().getString(R.string.empty_notes_bin) + "\n" + getActivity().getResources().getString(R.string.alert_quest);
                    progressMessage = getResources().getString(R.string.empty_notes_bin);
                    final NoteCleaner cleaner = new NoteCleaner(getActivity());
                    // Same flow as the reminders branch with NoteCleaner: a non-empty trash opens
                    // the confirm dialog, the purge runs on its own thread, and message 1 triggers
                    // the reload.
                    ArrayList aList = cleaner.loadTrashNotes();

                    if (aList.size() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.empty_notes_recyclebin)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        showProgress(progressMessage);
                                        Thread worker = new Thread(new Runnable() {
                                            public void run() {
                                                cleaner.purgeTrash();
                                                messageHandler.sendEmptyMessage(1);
                                            }
                                        });

                                        worker.start();

                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                        uiHelper.styleDialog(dialog, getActivity(), true);

                    } else {
                        String msg = getResources().getString(R.string.no_del_notes);
                        uiHelper.showTimedToast(getActivity(), msg, 3000);
                    }
                }
                break;

            // Both list and grid only rebuild the checked list; the layout comes from IS_GRID as
            // the show methods read it, and this method does not write it.
            case R.id.list:
                if (remindersRadio.isChecked()) {
                    showReminders();
                } else if (notesRadio.isChecked()) {
                    showNotes();
                }
                break;

            case R.id.grid:
                if (remindersRadio.isChecked()) {
                    showReminders();
                } else if (notesRadio.isChecked()) {
                    showNotes();
                }
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    // Progress Dialog methods
    private void showProgress(String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }
    }

    /**
     * Called at the end of both show methods to close the dialog opened by refresh or purge; a
     * dialog that is not showing is left alone.
     */
    private void hideProgress() {
        Thread worker = new Thread(new Runnable() {
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });

        worker.start();
    }

    /**
     * Builds a listener that estimates the keyboard height on each layout pass from the gap
     * between the root view's height and the bottom of the visible window frame.
     */
    private void createLayoutListener() {
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // If keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                //Checking if keyboard was just closed
                //Resetting Searchview, if that's the case
                if (searchView != null) {
                    // Only an expanded search is tracked; while iconified the flag keeps its
                    // value.
                    if (!searchView.isIconified()) {
                        // Example: root height 2000 and r.bottom 1200 give 800, above 15% (300),
                        // so the keyboard counts as open; a later pass with r.bottom 1950 gives
                        // 50, below 300, and because keyboardClosed is false search collapses once
                        // and the flag resets. Exactly 300 changes nothing.
                        if (keypadHeight > screenHeight * 0.15) {
                            keyboardClosed = false;
                        }

                        if (keypadHeight < screenHeight * 0.15) {
                            if (!keyboardClosed) {
                                searchView.setIconified(true);
                                searchView.clearFocus();
                                keyboardClosed = true;
                            }
                        }
                    }
                }

                // Runs on every layout pass whatever the search state, passing the same heights so
                // the ad view can be shown or hidden along with the keyboard.
                uiHelper.toggleAdViews(keypadHeight, screenHeight, new AdManagerAdView[]{adView});
            }
        };

    }

    /**
     * Repeats the theme check so callers need not check first, and skips a null refreshButton.
     */
    private void applyDarkToolbarIcon() {
        if (themeMode.equals("DARK_MODE_TOOLBAR")) {
            if (refreshButton != null) {
                refreshButton.setImageResource(R.drawable.refresh_white);
            }
        }
    }
}
