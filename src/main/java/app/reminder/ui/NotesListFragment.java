/*
 * Shows the active notes as a list or staggered grid, narrowed by a category spinner, a starred
 * filter and a search box in the toolbar menu. Nearly every control ends in loadNotes, either
 * directly or by clicking the refresh button: spinner picks, radio changes, grid/list menu items,
 * configuration changes and onResume. loadNotes reads the grid preference, chooses a layout
 * manager, queries NoteDao with the delocalized category and filterMode, pushes the rows into the
 * adapter and rebinds swipe handling. It then posts message 0 so refreshHandler hides the progress
 * dialog. A global layout listener estimates soft keyboard height to hide the ad view and collapse
 * the search box; it is added on resume and when search opens, and removed on pause and when
 * search closes.
 */
package app.reminder.ui;

import android.app.AlertDialog;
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
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import adapter.ImageSpinnerAdapter;
import app.db.NoteCategoryDao;
import app.db.NoteDao;
import app.helper.AppHelper;
import app.helper.DeviceHelper;
import app.helper.SwipeDeleteCallback;
import app.helper.ThemeHelper;
import model.Category;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Implements the query listener so text typed in the toolbar SearchView goes straight to the note
 * adapter's filter.
 */
public class NotesListFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Replaced with a fresh NoteDao result on every loadNotes; the earlier list is cleared first.
     */
    ArrayList notes;
    View rootView;
    /**
     * After loadNotes this holds the delocalized category name that was passed to the DAO, not the
     * spinner's display text.
     */
    String selectedCategory;
    NoteListAdapter adapter;
    SharedPreferences prefs;
    Toolbar toolbar;
    TextView emptyView;
    RelativeLayout outerLayout;
    private RecyclerView notesView;
    LinearLayout topBar;
    Spinner categorySpinner;
    /**
     * Index 0 is the synthetic "all" entry built in onCreateView, followed by the DAO categories;
     * its size also drives the popup height estimate in limitSpinnerHeight.
     */
    ArrayList categories;
    ImageButton refreshButton;
    RadioButton sortByDateRadio, starredRadio;
    int itemLayout;
    ItemTouchHelper.Callback touchCallback;
    ItemTouchHelper itemTouchHelper;
    RemindNoteApp app;
    /**
     * Mirror of the "IS_GRID" preference, reread in loadNotes and onPrepareOptionsMenu rather than
     * trusted from earlier calls.
     */
    boolean gridMode = false;
    ProgressDialog progressDialog;
    /**
     * Assigned only at the end of onPrepareOptionsMenu; the search open and close listeners read
     * it, so they rely on the menu having been prepared first.
     */
    private Menu optionsMenu;
    DeviceHelper layoutHelper;
    SearchView searchView;
    /**
     * Goes false once the keyboard is seen open while search is expanded; the layout listener then
     * collapses search when the keyboard closes and sets it back to true.
     */
    private boolean iconifyAllowed = true;
    AppHelper uiHelper;
    /**
     * 0 loads all notes, 1 loads starred notes only; passed to getNotesByCategory and used by
     * loadNotes to pick the empty-list text.
     */
    int filterMode = 0;
    ThemeHelper toolbarHelper;
    String theme;
    AdManagerAdView adView;
    /**
     * Built once in onCreateView and reused, so the same instance can be removed and re-added
     * across resume, pause and search open/close.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so the
     * dismissal request from loadNotes is handled after loadNotes returns.
     */
    private Handler refreshHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                dismissProgressDialog();
            }
        }
    };

    /**
     * Rebuilding the layout manager here lets the grid span count from getOrientationMode follow
     * the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        loadNotes();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object must be a RemindNoteApp, or this cast throws ClassCastException.
        app = (RemindNoteApp) getActivity().getApplicationContext();
        layoutHelper = new DeviceHelper(getActivity());
        toolbarHelper = new ThemeHelper(getActivity());
        uiHelper = new AppHelper(getActivity());
        // Without this flag the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        setHasOptionsMenu(true);

        // This method inflates nothing, so the menu must already contain R.id.search with a
        // SearchView action view when it runs.
        View searchActionView = MenuItemCompat.getActionView(menu.findItem(R.id.search));

        searchView = (SearchView) searchActionView;

        searchView.setOnQueryTextListener(this);

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing before adding keeps exactly one registration even if onResume already
                // added the listener.
                if (null != layoutListener && rootView.getViewTreeObserver().isAlive()) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                }
                // While search is open, every item except search is hidden; onClose brings them
                // back through onPrepareOptionsMenu.
                for (int pos = 0; pos < optionsMenu.size(); pos++) {
                    if (!optionsMenu.getItem(pos).equals(optionsMenu.findItem(R.id.search))) {
                        optionsMenu.getItem(pos).setVisible(false);
                    }
                }
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Re-preparing the menu restores the page's items and clears the query; filtering
                // with "" then shows the full list again.
                onPrepareOptionsMenu(optionsMenu);
                iconifyAllowed = true;
                if (notesView != null) {
                    adapter = (NoteListAdapter) notesView.getAdapter();
                    if (adapter != null) {
                        adapter.getFilter().filter("");
                    }
                }
                // The keyboard watcher is only needed while search is open. It is removed here and
                // added again when search opens or in onResume.
                if (null != layoutListener && rootView.getViewTreeObserver().isAlive()) {
                    rootView.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(layoutListener);
                }
                // Returning false lets SearchView do its own collapse after these steps.
                return false;
            }

        });

        searchView.setQueryHint(getActivity().getResources().getString(R.string.search_notes_hint));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notes_list, container, false);
        outerLayout = (RelativeLayout) rootView.findViewById(R.id.rlNotesListOutside);
        // The ad view and toolbar come from the activity layout, not this fragment's view, so the
        // host activity must provide both ids.
        adView = getActivity().findViewById(R.id.adBottomView);
        toolbar = (Toolbar) getActivity().findViewById(R.id.appToolbar);
        toolbar.setTitle(getActivity().getResources().getString(R.string.active_notes_page_title));
        // Mode 0 is Context.MODE_PRIVATE; the same "apphelper" file is read again in loadNotes.
        prefs = getActivity().getApplicationContext().getSharedPreferences("apphelper", 0);
        theme = app.getToolbarType();
        progressDialog = new ProgressDialog(getActivity());
        topBar = rootView.findViewById(R.id.topBar);
        toolbarHelper.applyOutlineBorder(topBar);
        notesView = rootView.findViewById(R.id.rvNotes);
        refreshButton = rootView.findViewById(R.id.ibRefresh);
        categorySpinner = rootView.findViewById(R.id.spNoteCategory);
        sortByDateRadio = rootView.findViewById(R.id.rbLastModifiedDateTime);
        starredRadio = rootView.findViewById(R.id.rbStarred);
        // The value from getToolbarType is compared with a theme key here. Only
        // "DARK_MODE_TOOLBAR" changes the refresh icon.
        if (theme.equals("DARK_MODE_TOOLBAR")) {
            applyDarkToolbarIcon();
        }
        emptyView = rootView.findViewById(R.id.tvEmpty);
        emptyView.setVisibility(View.GONE);
        uiHelper.applyViewBackground(outerLayout);
        notes = new ArrayList<>();
        NoteDao reader = new NoteDao(getActivity());
        // The first query uses the fixed key "All Types" with filterMode 0, the same key loadNotes
        // falls back to when a category name is null.
        notes = reader.getNotesByCategory("All Types", filterMode);
        itemLayout = R.layout.fragment_notes_list_adapter;
        // This adapter is not attached to the RecyclerView here; loadNotes attaches one when the
        // view has none and the result is not empty.
        adapter = new NoteListAdapter
                (getActivity(), itemLayout, notes, app);
        // The "all" entry carries a localized name, which is why loadNotes runs names through
        // delocalizeCategory before querying.
        categories = new ArrayList();
        Category cat = new Category();
        cat.setIconName("ic_spinner_all");
        cat.setName(getActivity().getResources()
                .getString(R.string.sp_cat_all));
        categories.add(cat);
        NoteCategoryDao data = new NoteCategoryDao(getActivity());
        categories.addAll(data.getAllCategories());
        // This local name shadows the adapter field; it is the spinner's image adapter, not the
        // note list adapter.
        ArrayAdapter adapter = new ImageSpinnerAdapter
                (getActivity(), R.layout.spinner_vals_image_text_item, categories);
        adapter.setDropDownViewResource(R.layout.spinner_vals_image_text_item);
        categorySpinner.setAdapter(adapter);
        selectedCategory = ((Category) categorySpinner
                .getItemAtPosition
                        (0)).getName();
        // Each selection goes through the refresh button, so a category change shows the progress
        // dialog and reloads.
        categorySpinner.setOnItemSelectedListener
                (new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        refreshButton.performClick();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
        // Checked before its listener is attached, so this initial state does not trigger a
        // reload.
        sortByDateRadio.setChecked(true);
        sortByDateRadio.setOnCheckedChangeListener
                (new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Only the transition to checked reloads; becoming unchecked is ignored
                        // here.
                        if (b) {
                            refreshButton.performClick();
                        }
                    }

                });
        // filterMode is set before the click so the loadNotes call inside the click reads the new
        // value.
        starredRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    filterMode = 1;
                    refreshButton.performClick();
                } else {
                    filterMode = 0;
                    refreshButton.performClick();
                }

            }
        });

        // The dialog is shown only if not already showing; loadNotes runs on this thread and ends
        // by posting the message that hides it.
        refreshButton.setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String msg = getResources().getString(R.string.refreshing);
                        if (progressDialog != null) {
                            if (!progressDialog.isShowing()) {
                                showProgressDialog(msg);
                            }
                        }
                        loadNotes();
                    }
                });
        // Only creates the listener; onResume is what registers it.
        createLayoutListener();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            // Both items only reload: loadNotes reads IS_GRID, so the layout follows whatever that
            // preference holds at this point.
            case R.id.grid:
                loadNotes();
                break;
            case R.id.list:
                loadNotes();
                break;
            case R.id.delete_all_act_notes:
                // Bulk delete is offered only when the starred filter is off; otherwise an alert
                // explains it, with "Active" formatted into the message.
                if (!starredRadio.isChecked()) {
                    String movingMsg = getActivity().getResources().getString(R.string.moving_to_notes__bin);
                    String warningMessage = getActivity().getResources().getString(R.string.del_note_7_days_message);
                    String alertYes = getActivity().getResources().getString(R.string.alert_quest);
                    String moving = getResources().getString(R.string.moving_to_notes__bin);
                    NoteDao p = new NoteDao(getActivity());
                    // Declared final so the OK callback can use it; an empty result skips the
                    // dialog and shows a 3 second toast instead.
                    final ArrayList notesToDelete = p.getActiveUnremindedNoteStubs();
                    if (notesToDelete.size() > 0) {
                        AlertDialog popup = new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.delete_all_active_notes)
                                .setMessage(R.string.alert_quest)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Order on OK: close the prompt, show progress, move the
                                        // notes to the bin, show a 4 second toast, reset to all
                                        // notes, then reload, which also hides the progress
                                        // dialog.
                                        dialogInterface.dismiss();
                                        showProgressDialog(moving);
                                        deleteNotes(notesToDelete);
                                        String movedMesage = getResources()
                                                .getString(R.string.moved_to_notes_bin);
                                        uiHelper
                                                .showTimedToast(getActivity(), movedMesage, 4000L);
                                        filterMode = 0;
                                        refreshButton.performClick();
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .create();

                        popup.show();
                        // Styling runs after show(), once the dialog's views exist.
                        uiHelper.styleDialog(popup, getActivity(), true);

                    } else {

                        String noNotesMsg = getResources().getString(R.string.no_notes_to_delete);
                        uiHelper.showTimedToast(getActivity(), noNotesMsg, 3000L);

                    }
                } else {
                    String alertTitle = getActivity().getResources()
                            .getString(R.string.alert);
                    String alertMsg = getActivity().getResources()
                            .getString(R.string.in_starred_notes, "Active");

                    uiHelper.showAlert(getActivity(), alertTitle, alertMsg, true);
                }
                break;
        }
        // The super result is returned for every item, so the cases above are not reported as
        // consumed here.
        return super.onOptionsItemSelected(menuItem);

    }

    @Override
    public boolean onQueryTextSubmit(String keyword) {
        // An empty keyword is ignored; clearing the filter happens in the close listener.
        if (!TextUtils.isEmpty(keyword)) {

            if (notesView != null) {

                adapter = (NoteListAdapter) notesView.getAdapter();

                if (adapter != null) {

                    adapter.getFilter().filter(keyword);

                }
            }
        }
        // Returning true tells SearchView the submit was handled, so it takes no default action.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String keyword) {

        // Empty text does not reset the filter, so erasing "ab" one letter at a time leaves the
        // "a" filter in place until search closes.
        if (!TextUtils.isEmpty(keyword)) {

            if (notesView != null) {

                adapter = (NoteListAdapter) notesView.getAdapter();

                if (adapter != null) {

                    adapter.getFilter().filter(keyword);

                }
            }
        }
        return true;
    }

    /**
     * Rebuilds layout and data from current state: IS_GRID, the spinner selection and filterMode.
     */
    public void loadNotes() {
        prefs = getActivity().getApplicationContext().getSharedPreferences("apphelper", 0);
        gridMode = prefs.getBoolean("IS_GRID", false);
        if (!gridMode) {
            LinearLayoutManager layoutMgr = new LinearLayoutManager(getActivity());
            layoutMgr.setOrientation(LinearLayoutManager.VERTICAL);
            notesView.setLayoutManager(layoutMgr);
        } else {
            layoutHelper = new DeviceHelper(getActivity());
            // Span count comes from DeviceHelper.getOrientationMode, so the number of grid columns
            // depends on the device state at load time.
            StaggeredGridLayoutManager layoutMgr = new StaggeredGridLayoutManager(layoutHelper.getOrientationMode(),
                    StaggeredGridLayoutManager.VERTICAL);
            notesView.setLayoutManager(layoutMgr);
        }
        if (notes != null) {
            notes.clear();
        }
        Category sel;
        // With no selection, spinner entry 0 is used; a null name then falls back to "All Types".
        if (categorySpinner.getSelectedItem() != null) {
            sel = (Category) categorySpinner.getSelectedItem();
            selectedCategory = sel.getName();
        } else {
            sel = (Category) categorySpinner.getItemAtPosition(0);
            selectedCategory = sel.getName();
        }
        if (selectedCategory == null) {
            selectedCategory = "All Types";
        }
        // Converts the displayed, possibly translated name into the key the DAO expects.
        selectedCategory = uiHelper.delocalizeCategory(getActivity(), selectedCategory);

        NoteDao reader = new NoteDao(getActivity());
        notes = reader.getNotesByCategory(selectedCategory, filterMode);
        int totalNotes = notes.size();
        if (totalNotes != 0) {
            notesView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter = (NoteListAdapter) notesView.getAdapter();
            // An existing adapter is reused and only its data swapped; one is created and attached
            // only the first time rows are found.
            if (adapter == null) {
                adapter = new NoteListAdapter(getActivity(), itemLayout, notes, app);
                notesView.setAdapter(adapter);
            }
            adapter.setNotes(notes);
            adapter.notifyDataSetChanged();
            // Detaching the previous helper before building a new one keeps a single swipe handler
            // on the view, bound to the current adapter.
            if (itemTouchHelper != null) {
                itemTouchHelper.attachToRecyclerView(null);
            }
            touchCallback = new SwipeDeleteCallback(adapter);
            itemTouchHelper = new ItemTouchHelper(touchCallback);
            itemTouchHelper.attachToRecyclerView(notesView);
        } else {

            notesView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // The empty text follows filterMode: 1 shows the no-starred message, 0 the general
            // one.
            if (filterMode == 1) {
                emptyView.setText(getActivity().getResources().getString(R.string.no_starred_notes));
            } else {
                emptyView.setText(R.string.no_notes);
            }
        }
        // Sent on both branches, so the progress dialog is dismissed whether or not notes were
        // found.
        refreshHandler.sendEmptyMessage(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume so the listener is not active while the page is
        // paused.
        if (null != layoutListener && rootView.getViewTreeObserver().isAlive()) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);
        // hide all items, then show the ones this page uses
        for (int pos = 0; pos < menu.size(); pos++) {

            // Everything is hidden first; showMenuItems decides the shared items, then this page
            // forces search, add and delete-all visible.
            menu.getItem(pos).setVisible(false);

        }
        layoutHelper.showMenuItems(menu);
        MenuItem searchVw = menu.findItem(R.id.search);

        searchVw.setVisible(true);

        MenuItem searchNotesItem = menu.findItem(R.id.add_note_event);
        searchNotesItem.setVisible(true);

        MenuItem trashMenuItem = menu.findItem(R.id.delete_all_act_notes);
        trashMenuItem.setVisible(true);
        // And clear search string:
        searchView.setQuery("", false);

        // The toggle shows the mode you can switch to: in grid mode only "list" is visible, in
        // list mode only "grid".
        gridMode = prefs.getBoolean("IS_GRID", false);
        if (gridMode) {
            MenuItem gridItem = menu.findItem(R.id.grid);
            gridItem.setVisible(false);

            MenuItem listItem = menu.findItem(R.id.list);
            listItem.setVisible(true);
        } else {
            MenuItem gridItem = menu.findItem(R.id.grid);
            gridItem.setVisible(true);

            MenuItem listItem = menu.findItem(R.id.list);
            listItem.setVisible(false);
        }
        // Kept for the search listeners, which hide and restore items outside this callback.
        optionsMenu = menu;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (toolbar != null) {

            toolbarHelper.applyToolbarTheme(getActivity(), toolbar);
            uiHelper.applyToolbarBackground(getActivity(), toolbar);

        }

        // The reflection-based resize can fail on some spinner classes; failure only leaves the
        // popup at its default height.
        try {
            limitSpinnerHeight();
        } catch (Exception ex) {
            // error when limiting category spinner popup height
        }
        uiHelper.setNavCheckedItem(getActivity(), R.id.nav_notes);
        // Reloading on every resume picks up notes changed on other screens before the keyboard
        // listener is re-added.
        loadNotes();
        // Listener added on each resume and removed when search closes or the page pauses.
        if (null != layoutListener && rootView.getViewTreeObserver().isAlive()) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public void onStop() {
        // Dismisses the popup menu held by the application object, if any, when the page stops.
        if (app != null) {
            if (app.getOptionsMenu() != null) {
                app.getOptionsMenu().dismiss();
            }
        }
        super.onStop();
    }

    // Helper functions

    private void applyDarkToolbarIcon() {

        // The theme check is repeated inside, so calling this under any other theme changes
        // nothing.
        if (theme.equals("DARK_MODE_TOOLBAR")) {

            if (refreshButton != null) {

                refreshButton.setImageResource(R.drawable.ic_action_refresh);

            }

        }
    }

    /**
     * With screen height 2000 px the threshold is 300 px; r.bottom 1200 gives 800 px, read as
     * keyboard open, while r.bottom 1950 gives 50 px, read as closed.
     */
    private void createLayoutListener() {
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int ScreenHeight = rootView.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = ScreenHeight - r.bottom;

                // 0.15 ratio is perhaps enough to determine keypad height.
                if (searchView != null && !searchView.isIconified()) {
                    // Two steps: first note that the keyboard appeared, then collapse search once
                    // it goes away. When search has just opened and the keyboard has not yet
                    // shown, iconifyAllowed is still true, so it stays open.
                    if ((double) keypadHeight > ScreenHeight * 0.15) {
                        iconifyAllowed = false;
                    }
                    if ((double) keypadHeight < ScreenHeight * 0.15 && !iconifyAllowed) {
                        searchView.setIconified(true);
                        searchView.clearFocus();
                        iconifyAllowed = true;
                    }
                }
                // Also hide or show the ad view with the keyboard
                if ((double) keypadHeight > ScreenHeight * 0.15) {
                    // keyboard is opened, hide adView
                    adView.setVisibility(View.GONE);
                } else if ((double) keypadHeight < ScreenHeight * 0.15) {
                    // keyboard is closed, show adView
                    adView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * Delegates to trashNotes, which moves the given note stubs to the bin.
     */
    private void deleteNotes(ArrayList notesToDelete) {
        // note: cant actually delete note but move to bin!
        NoteDao dao = new NoteDao(getActivity());
        dao.trashNotes(notesToDelete);
    }

    private void limitSpinnerHeight() {

        // Cap is three fifths of DeviceHelper.screenHeight; with 1920 px that is 1152 px.
        int hpHeightValue = DeviceHelper.screenHeight * 3 / 5;
        try {

            Field popup;
            boolean isAppCompatPopup;
            // The runtime class name decides which class's private mPopup field is read, because
            // the two spinners declare different popup types.
            if (categorySpinner.getClass().getName().contains("AppCompatSpinner")) {

                popup = AppCompatSpinner.class.getDeclaredField("mPopup");
                isAppCompatPopup = true;

            } else {

                popup = Spinner.class.getDeclaredField("mPopup");
                isAppCompatPopup = false;

            }

            // About 35 dp per category plus 5 dp: 10 categories give 355 dp, converted by
            // uiHelper.dpToPx, and the smaller of that and the cap is used.
            int estimatedItemHeight = categories.size() * 35;
            estimatedItemHeight += 5;
            int finalSize = Math.min(hpHeightValue, uiHelper.dpToPx(estimatedItemHeight));

            if (popup != null) {

                // The field is private, so access must be opened before get(); setModal(true) is
                // set along with the new height.
                popup.setAccessible(true);
                // AppCompatSpinner holds an appcompat popup, the framework spinner its own one
                if (isAppCompatPopup) {
                    ListPopupWindow mPopup = (ListPopupWindow) popup.get(categorySpinner);
                    mPopup.setHeight(finalSize);
                    mPopup.setModal(true);

                } else {

                    android.widget.ListPopupWindow popupWindow = (android.widget.ListPopupWindow) popup.get(categorySpinner);
                    popupWindow.setHeight(finalSize);
                    popupWindow.setModal(true);
                }
            }

        } catch (NoClassDefFoundError | Exception ex) {
            // popup height stays unchanged
        }
    }

    /**
     * Indeterminate mode, since loading reports no progress amount.
     */
    private void showProgressDialog(String msg) {
        if (progressDialog != null) {
            progressDialog.setMessage(msg);
            progressDialog.setIndeterminate(true);

            progressDialog.show();

        }

    }

    private void dismissProgressDialog() {
        // The check and dismissal run on a newly started thread, so this method returns before the
        // dialog is closed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }).start();
    }
}
