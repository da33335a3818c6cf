/*
 * Lists the notes whose reminders are completed in a RecyclerView, filtered by category, repeat
 * interval and an optional starred-only flag, and sorted by reminder time or last-modified time.
 * loadReminders is the one path that reads the spinner and radio state, queries ReminderDao and
 * pushes the rows into the ReminderListAdapter. The refresh button, the spinners, the radios and
 * the grid/list menu items reach it through refreshButton.performClick(), while swipe refresh,
 * configuration changes and onResume call it directly. The sort choice is kept in the "apphelper"
 * preferences under "comp_list_sort_order", and the grid flag is read from "IS_GRID" there.
 * onCreateView must run before loadReminders, because it creates every view, list and listener
 * that method touches.
 */
package app.reminder.list;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import adapter.ImageSpinnerAdapter;
import app.db.NoteCategoryDao;
import app.db.ReminderDao;
import app.helper.AppHelper;
import app.helper.DeviceHelper;
import app.helper.ThemeHelper;
import model.Category;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The fragment is its own query listener; onCreateOptionsMenu attaches it to the toolbar
 * SearchView, and both callbacks filter the adapter that is attached to the RecyclerView.
 */
public class CompletedRemindersFragment extends Fragment implements SearchView.OnQueryTextListener{


    AppHelper uiHelper;
    RemindNoteApp app;
    ReminderListAdapter adapter;
    SearchView searchView;
    private Menu optionsMenu;
    private StaggeredGridLayoutManager gridLayoutManager;
    /**
     * Row layout passed to every ReminderListAdapter this fragment builds; loadReminders reuses it
     * when the RecyclerView has no adapter yet.
     */
    int layoutId;
    /**
     * Cached copy of the IS_GRID preference, re-read in loadReminders and onPrepareOptionsMenu
     * rather than trusted between calls.
     */
    boolean isGrid = false;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    private RecyclerView recyclerView;
    Spinner categorySpinner, intervalSpinner;
    ProgressDialog progressDialog;
    /**
     * Result of the latest DAO query; each load replaces the reference with a fresh list instead
     * of appending to it.
     */
    ArrayList reminders;
    /**
     * Backing lists of the two spinners; their sizes also set the popup heights in
     * resizeSpinnerPopups.
     */
    ArrayList categories, intervals;
    String selectedType, selectedInterval, theme;
    TextView emptyText, infoText;
    View rootView;
    RelativeLayout reminderLayout;
    Toolbar toolbar;
    AdManagerAdView adView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    LinearLayout topBar;
    SwipeRefreshLayout swipeRefresh;
    ImageButton refreshButton;
    DeviceHelper layoutHelper;
    ThemeHelper themeHelper;
    /**
     * True until the layout listener sees the keyboard open while search is expanded; the search
     * view then collapses only on an open-then-close change, not on every layout pass with a small
     * height difference.
     */
    private boolean keyboardHidden = true;
    int progressColor = 0;
    RadioButton reminderDateRadio, lastModifiedRadio, starredRadio;
    /**
     * Either "LMDT" or "REMDT"; this initial value is replaced in onCreateView by the stored
     * preference, whose default there is "REMDT".
     */
    String sortOrder = "LMDT";
    /**
     * Passed straight to the DAO: 1 limits the query to starred notes, 0 returns all of them.
     * Unlike the sort order, it is not persisted.
     */
    int starredOnly = 0;
    /**
     * loadReminders posts message 0 when it finishes, and this handler turns that into a progress
     * dialog dismissal; messages with any other what value are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                dismissProgressDialog();
            }
        }
    };



    /**
     * Persists the given list through ReminderDao.moveToTrash. Only the delete-all confirmation
     * calls it.
     */
    private void moveToBin(ArrayList reminders){
        // A new DAO is built on each call from getActivity(), so the fragment must still be
        // attached when the dialog button runs this.
        ReminderDao reminderDao = new ReminderDao(getActivity());
        reminderDao.moveToTrash(reminders);

    }


    private void applyToolbarIcon(){

            // theme is assigned in onCreateView before the only call to this method; a null theme
            // here would throw.
            if(theme.equals("DARK_MODE_TOOLBAR")){
                if (refreshButton != null) {
                    refreshButton.setImageResource(R.drawable.ic_action_refresh_lt);
                }
            }

    }

    // Hides the ad while the soft keyboard is shown and collapses the search view once it closes
    private void createLayoutListener(){
        layoutListener =  new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                // The visible frame's bottom falls when the soft keyboard covers the window, so
                // this difference is roughly the keyboard height in pixels.
                int heightDiff = rootView.getRootView().getHeight() - r.bottom;
                if(searchView != null) {
                    if (!searchView.isIconified()) {
                        // Example: with a root height of 2000 px and a visible bottom of 1400 px,
                        // heightDiff is 600, which exceeds 300 (15%), so the keyboard counts as
                        // shown; a later pass with bottom 2000 gives 0 and collapses the search
                        // view.
                        if (heightDiff > 0.15 * rootView.getRootView().getHeight()) {
                            keyboardHidden = false;
                        }
                        if (heightDiff < 0.15 * rootView.getRootView().getHeight() && !keyboardHidden) {
                            searchView.setIconified(true);
                            searchView.clearFocus();
                            keyboardHidden = true;
                        }
                    }
                }

                // A difference exactly equal to 15% matches neither branch, so the ad keeps its
                // current visibility.
                if(heightDiff > 0.15 * rootView.getRootView().getHeight()){
                    adView.setVisibility(View.GONE);

                }
                else if (heightDiff < 0.15 * rootView.getRootView().getHeight()){
                    adView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    // Limits the height of the spinner drop-downs through their private mPopup field
    private void resizeSpinnerPopups(){

        // Popups are capped at three fifths of the stored screen height; for example, 1920 gives
        // 1152.
        int maxHeight = (DeviceHelper.screenHeight * 3) / 5;
        boolean isCategoryAppCompat = false;

        try{
            Field popup;
            // getDeclaredField finds only fields declared by the exact class named, so the class
            // that declares mPopup is chosen from the spinner's runtime class name.
            if(categorySpinner.getClass().getName().contains("AppCompatSpinner")){
                popup = AppCompatSpinner.class.getDeclaredField("mPopup");
                isCategoryAppCompat=true;
            }
            else
                popup = Spinner.class.getDeclaredField("mPopup");


            // 5 dp plus 35 dp for each row; for example, the "All" entry plus five stored
            // categories gives 215 dp, which is converted to pixels and then capped at maxHeight.
            int categoryPopupHeight = 5 + categories.size() * 35;
            int popupHeight = Math.min(maxHeight, uiHelper.dpToPx(categoryPopupHeight));

            if(popup!=null){
                popup.setAccessible(true);
                if(isCategoryAppCompat) {
                    // The AppCompat field holds the androidx ListPopupWindow and the platform
                    // field holds android.widget.ListPopupWindow; if the cast does not match,
                    // ClassCastException is thrown and the spinner keeps its default popup.
                    ListPopupWindow popupWindow = (ListPopupWindow) popup.get(categorySpinner);
                    popupWindow.setHeight(popupHeight);
                    popupWindow.setModal(true);
                }
                else {
                    android.widget.ListPopupWindow popupWindow = (android.widget.ListPopupWindow) popup.get(categorySpinner);
                    popupWindow.setHeight(popupHeight);
                    popupWindow.setModal(true);
                }
            }
        }
        catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            // silently fail...
        }
        catch (Exception e) {
            // silently fail...
        }


        boolean isIntervalAppCompat = false;

        try{
            Field popup;
            if(intervalSpinner.getClass().getName().contains("AppCompatSpinner")) {
                popup = AppCompatSpinner.class.getDeclaredField("mPopup");
                isIntervalAppCompat = true;
            }
            else
                popup = Spinner.class.getDeclaredField("mPopup");

            // The interval list holds the repeat-interval array plus three fixed entries, so with
            // a four-entry array this is 5 + 7 × 35 = 250 dp before the cap.
            int intervalPopupHeight = 5 + intervals.size() * 35;
            int popupHeight = Math.min(maxHeight, uiHelper.dpToPx(intervalPopupHeight));

            if(popup!=null){
                popup.setAccessible(true);
                if(isIntervalAppCompat) {
                    ListPopupWindow popupWindow = (ListPopupWindow) popup.get(intervalSpinner);
                    popupWindow.setHeight(popupHeight);
                    popupWindow.setModal(true);
                }
                else{
                    android.widget.ListPopupWindow popupWindow = (android.widget.ListPopupWindow) popup.get(intervalSpinner);
                    popupWindow.setHeight(popupHeight);
                    popupWindow.setModal(true);
                }
            }
        }
        catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            // silently fail...
        }
        catch (Exception e) {
            // silently fail...

        }
    }




    @Override
    public boolean onQueryTextSubmit(String query) {

        // An empty submit leaves the current filter in place; the full list comes back only
        // through the close listener's filter("").
        if(!TextUtils.isEmpty(query)){
            if(recyclerView!=null) {
                // The adapter is read back from the RecyclerView because loadReminders may have
                // attached a different instance from the one in the field.
                adapter = (ReminderListAdapter) recyclerView.getAdapter();
                if(adapter!=null)
                    adapter.getFilter().filter(query);
            }

        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Clearing the text to empty does not reset the filter here, so the last non-empty filter
        // stays until the search view closes.
        if(!TextUtils.isEmpty(newText)){
            if(recyclerView!=null) {
                adapter = (ReminderListAdapter) recyclerView.getAdapter();
                if(adapter!=null)
                    adapter.getFilter().filter(newText);
            }

        }
        return true;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // loadReminders builds a new layout manager, so a grid's span count from
        // getOrientationMode is taken again under the new configuration.
        loadReminders();

    }

    /**
     * Does nothing until onCreateView has created the dialog; when it does show, the dialog is
     * indeterminate and uses the given message.
     */
    private void showProgressDialog(String message){
        if(progressDialog!=null){
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }
    }

    private void dismissProgressDialog(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onResume re-reads this application reference if it is null.
        app = (RemindNoteApp) getActivity().getApplicationContext();
        uiHelper = new AppHelper(getActivity());
        layoutHelper = new DeviceHelper(getActivity());
        themeHelper = new ThemeHelper(getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setHasOptionsMenu(true);
        // This method inflates no menu, so the menu passed in must already contain R.id.search
        // with a SearchView as its action view.
        MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getActivity().getResources().getString(R.string.search_comp_rem_hint));

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // optionsMenu is set in onPrepareOptionsMenu; when search expands, every item
                // except search is hidden.
                for (int i = 0; i < optionsMenu.size(); i++) {
                    if (optionsMenu.getItem(i).equals(optionsMenu.findItem(R.id.search)))
                        continue;
                    else
                        optionsMenu.getItem(i).setVisible(false);
                }


            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Re-running onPrepareOptionsMenu restores the visible item set that the search
                // click hid, and filter("") brings back the full list. Returning false lets
                // SearchView collapse as usual.
                onPrepareOptionsMenu(optionsMenu);
                keyboardHidden = true;

                if(recyclerView!=null){
                    adapter = (ReminderListAdapter) recyclerView.getAdapter();
                    if(adapter!= null){
                        adapter.getFilter().filter("");

                    }
                }

                return false;
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_reminder_list, container,false);
        reminderLayout = (RelativeLayout) rootView.findViewById(R.id.rlRemList);
        // The ad view and toolbar come from the host activity's layout, not from this fragment's
        // view, so the activity must contain both ids.
        adView = ((AdManagerAdView) getActivity().findViewById(R.id.adBottomView));
        toolbar = (Toolbar) getActivity().findViewById(R.id.appToolbar);


        toolbar.setTitle(getActivity().getResources().getString(R.string.comp_rem_page_title));


        // The theme key comes from getToolbarType() and is compared against "DARK_MODE_TOOLBAR"
        // here and in applyToolbarIcon.
        theme = app.getToolbarType();


        // Created here, so showProgressDialog does nothing if it is called before onCreateView.
        progressDialog = new ProgressDialog(getActivity());

        topBar = (LinearLayout)rootView.findViewById(R.id.topBar);
        themeHelper.applyOutlineBorder(topBar);

        recyclerView= (RecyclerView) rootView.findViewById(R.id.rvReminders);
        reminders = new ArrayList<>();

        swipeRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.srlRems);
        refreshButton = (ImageButton) rootView.findViewById(R.id.ibRefresh);
        lastModifiedRadio = (RadioButton) rootView.findViewById(R.id.rbLastModifiedDateTime);
        reminderDateRadio = (RadioButton) rootView.findViewById(R.id.rbReminderDateTime);
        starredRadio = (RadioButton) rootView.findViewById(R.id.rbStarred);


        // Mode 0 is Context.MODE_PRIVATE; the same "apphelper" file holds both the sort order and
        // IS_GRID.
        prefs = getActivity().getApplicationContext().getSharedPreferences("apphelper", 0);
        sortOrder= prefs.getString("comp_list_sort_order", "REMDT");
        // The radio is checked before the listeners below are attached, so restoring the saved
        // choice neither writes the preference again nor triggers a refresh. Any stored value
        // other than "REMDT" selects last-modified.
        if(sortOrder.equals("REMDT"))
            reminderDateRadio.setChecked(true);

        else
            lastModifiedRadio.setChecked(true);
        infoText = (TextView) rootView.findViewById(R.id.tvInfoText);
        emptyText= (TextView) rootView.findViewById(R.id.tvEmpty);
        emptyText.setVisibility(View.GONE);
        intervalSpinner = (Spinner) rootView.findViewById(R.id.spReminderInterval);
        categorySpinner = (Spinner) rootView.findViewById(R.id.spNoteCategory);




        uiHelper.applyViewBackground(reminderLayout);
        if(theme.equals("DARK_MODE_TOOLBAR")){
            applyToolbarIcon();
        }

        // When checked, the choice is saved with commit(), which writes synchronously, and the
        // list is reloaded. When unchecked, sortOrder switches to the other key.
        lastModifiedRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    sortOrder = "LMDT";
                    editor = prefs.edit();
                    editor.putString("comp_list_sort_order", sortOrder);
                    editor.commit();
                    refreshButton.performClick();
                }
                else
                    sortOrder = "REMDT";
            }
        });

        reminderDateRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    sortOrder = "REMDT";
                    editor = prefs.edit();
                    editor.putString("comp_list_sort_order", sortOrder);
                    editor.commit();
                    refreshButton.performClick();
                }
                else
                    sortOrder = "LMDT";
            }
        });

        // Each change of the starred radio reloads the list with the matching flag.
        starredRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    starredOnly = 1;
                    refreshButton.performClick();
                }
                else {
                    starredOnly = 0;
                    refreshButton.performClick();
                }
            }
        });

        // The initial query uses the same literal "All Types" and "All Intervals" keys that
        // loadReminders falls back to.
        ReminderDao reminderDao = new ReminderDao(getActivity());
        reminders = reminderDao.getNotesWithCompletedReminders("All Types", "All Intervals", sortOrder, starredOnly);
        layoutId = R.layout.completed_reminder_list_adapter;
        adapter = new ReminderListAdapter(getActivity(), layoutId, reminders, app);


        categories = new ArrayList<Category>();
        // A synthetic "All" entry with a localized name always sits at position 0, so the category
        // spinner is never empty and getItemAtPosition(0) is always valid.
        Category cats = new Category();
        cats.setIconName("ic_spinner_all");        cats.setName(getActivity().getResources().getString(R.string.sp_cat_all));
        categories.add(cats);
        NoteCategoryDao categoryDao =  new NoteCategoryDao(getActivity());
        categories.addAll(categoryDao.getAllCategories());
        ImageSpinnerAdapter spinnerAdapter = new ImageSpinnerAdapter(getActivity(), R.layout.spinner_vals_image_text_item, categories);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_vals_image_text_item);
        categorySpinner.setAdapter(spinnerAdapter);
        selectedType = ((Category)categorySpinner.getItemAtPosition(0)).getName();
        // Every category selection goes through the refresh button, so the progress dialog is
        // shown while the list reloads.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView adapterView, View view, int pos,
                                       long id) {
                refreshButton.performClick();
            }

            @Override
            public void onNothingSelected(AdapterView arg0) {
            }
        });

        // Order is "All", "on date", the repeat-interval array, then "custom"; position 0 is the
        // default that loadReminders falls back to.
        intervals = new ArrayList<String>();
        intervals.add(getActivity().getResources().getString(R.string.sp_reminderInterval_all));
        intervals.add(getActivity().getResources().getString(R.string.sp_reminderInterval_ondate));
        Collections.addAll(intervals, getActivity().getResources().getStringArray(R.array.select_repeat_interval));
        intervals.add(getActivity().getResources().getString(R.string.sp_cust_interval));
        ArrayAdapter<String> intervalSpinAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_vals_only_text_item, intervals);
        intervalSpinAdapter.setDropDownViewResource(R.layout.spinner_vals_only_text_item);
        intervalSpinner.setAdapter(intervalSpinAdapter);
        selectedInterval = intervalSpinner.getItemAtPosition(0).toString();
        intervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView adapterView, View view, int pos,
                                       long id) {
                refreshButton.performClick();
            }

            @Override
            public void onNothingSelected(AdapterView arg0) {
            }
        });

        // The progress dialog is shown only if it is not already showing; the handler message sent
        // at the end of loadReminders dismisses it.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String refreshing = getResources().getString(R.string.refreshing);
                if (progressDialog != null && !progressDialog.isShowing()) {
                    showProgressDialog(refreshing);
                }
                loadReminders();
            }
        });

        // Swipe refresh skips the progress dialog; the indicator colour is taken from the theme on
        // each pull, and loadReminders stops the indicator.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                progressColor = themeHelper.getThemeSelectableColor(getActivity());
                swipeRefresh.setProgressBackgroundColorSchemeColor(progressColor);

                loadReminders();
            }
        });

        // Only creates the listener; onResume registers it and onPause removes it.
        createLayoutListener();

        return  rootView;
    }

    /**
     * Reads the filters from the spinners and the sort and starred fields, queries the DAO, picks
     * a grid or linear layout manager from IS_GRID, fills the adapter, toggles the empty text and
     * then signals the handler to close the progress dialog.
     */
    public void loadReminders() {

        infoText.setVisibility(View.VISIBLE);
        infoText.setText(getString(R.string.comp_info));


        if(reminders!=null)
            reminders.clear();


        // getSelectedItem returns null when nothing is selected; position 0 is then the "All"
        // entry.
        if(categorySpinner.getSelectedItem()!=null)
            selectedType = ((Category)categorySpinner.getSelectedItem()).getName();
        else
            selectedType = ((Category)categorySpinner.getItemAtPosition(0)).getName();

        if(intervalSpinner.getSelectedItem()!=null)
            selectedInterval = intervalSpinner.getSelectedItem().toString();
        else
            selectedInterval = intervalSpinner.getItemAtPosition(0).toString();


        // Null display names fall back to the literal DAO keys before they pass through the
        // delocalize helpers.
        if(selectedType==null)
            selectedType = "All Types";
        if(selectedInterval==null)
            selectedInterval = "All Intervals";

        selectedType = uiHelper.delocalizeCategory(getActivity(), selectedType);
        selectedInterval = uiHelper.delocalizeInterval(getActivity(), selectedInterval);

        ReminderDao reminderDao = new ReminderDao(getActivity());
        reminders = reminderDao.getNotesWithCompletedReminders(selectedType, selectedInterval, sortOrder, starredOnly);
        prefs = getActivity().getApplicationContext().getSharedPreferences("apphelper", 0);
        // This fragment only reads IS_GRID; the grid and list menu items just trigger a reload,
        // which picks up the flag's current value here.
        isGrid = prefs.getBoolean("IS_GRID", false);

        if (isGrid) {

            layoutHelper = new DeviceHelper(getActivity());
            // A new manager is built on every load, with getOrientationMode() as the span count
            // and vertical scrolling.
            gridLayoutManager = new StaggeredGridLayoutManager(layoutHelper.getOrientationMode(), StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(gridLayoutManager);

        } else {
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(llm);
        }

        // The first call finds no adapter on the RecyclerView and attaches a new one; later calls
        // reuse it and only swap its data.
        adapter = (ReminderListAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            adapter = new ReminderListAdapter(getActivity(), layoutId, reminders, app);
            recyclerView.setAdapter(adapter);
        }
        adapter.updateNotes(reminders);
        adapter.notifyDataSetChanged();

        // With no rows, the list is hidden and the empty message depends on the starred flag; for
        // example, starredOnly == 1 shows the no-starred text.
        if(reminders.size()!=0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }

        else {
            recyclerView.setVisibility(View.GONE);
            if(starredOnly == 1)
                emptyText.setText(getActivity().getResources().getString(R.string.no_starred_completed_reminders));
            else
                emptyText.setText(getActivity().getResources().getString(R.string.no_completed_reminders));
            emptyText.setVisibility(View.VISIBLE);
        }
        // Only a load started by a swipe leaves the indicator running, so it is stopped here.
        if(swipeRefresh.isRefreshing())
            swipeRefresh.setRefreshing(false);
        // Sent even when no dialog is showing; dismissProgressDialog checks isShowing first.
        handler.sendEmptyMessage(0);

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int i = item.getItemId();
        if (i == R.id.delete_all_comp_rem) {
            // Delete-all runs only when the starred radio is unchecked; otherwise an alert is
            // shown and nothing is moved.
            if (!starredRadio.isChecked()) {
                final String moveMessage = getResources().getString(R.string.moving_to_reminders_bin);
                ReminderDao reminderDao = new ReminderDao(getActivity());
                // The list to move comes from a separate query with no category, interval or
                // starred arguments, so it can be larger than the filtered list on screen.
                final ArrayList completed = reminderDao.getCompletedRemindersWithNotes();

                String message = getActivity().getResources().getString(R.string.moving_to_reminders_bin) + getActivity().getResources().getString(R.string.days_7_bin) + "\n" + getActivity().getResources().getString(R.string.alert_quest);
                // With nothing to move, a toast shows for 3000 ms and no dialog opens.
                if (completed.size() > 0) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.delete_all_completed)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    if (progressDialog != null && !progressDialog.isShowing()) {
                                        showProgressDialog(moveMessage);
                                    }

                                    // The move runs synchronously inside the button handler,
                                    // before the success toast is shown.
                                    moveToBin(completed);
                                    String movedMessage = getResources().getString(R.string.moved_to_reminders_bin);
                                    uiHelper.showTimedToast(getActivity(), movedMessage, (long) 4000);

                                    // The starred flag is cleared and the sort order is re-read
                                    // from preferences before the reload, so the list is rebuilt
                                    // from the stored sort choice.
                                    starredOnly = 0;
                                    sortOrder = prefs.getString("comp_list_sort_order", "REMDT");

                                    refreshButton.performClick();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            })
                            .create();
                    alertDialog.show();
                    uiHelper.styleDialog(alertDialog, getActivity(), true);


                } else {
                    String message2 = getResources().getString(R.string.no_completed_to_delete);
                    uiHelper.showTimedToast(getActivity(), message2, (long) 3000);

                }
            }
            else {
                // The alert text is built by formatting the string resource with the literal
                // "Completed".
                String message = getActivity().getResources().getString(R.string.in_starred_rem, "Completed");
                uiHelper.showAlert(getActivity(), getActivity().getResources().getString(R.string.alert), message, true);
            }

        } else if (i == R.id.grid) {
            refreshButton.performClick();

        } else if (i == R.id.list) {
            refreshButton.performClick();


        }


        // The item is still handed to the base class, whatever branch ran above.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {

        super.onPause();



        // Removal here pairs with the registration in onResume, so one copy of the listener is
        // registered per resume and none runs while paused.
        if(layoutListener!=null) {
            if (rootView.getViewTreeObserver().isAlive()) {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        }


    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);
        // Every item is hidden first, then the helper's set is shown and the search, add and
        // delete-all items are shown on top; calling the helper before the hide loop would lose
        // its changes.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }


        layoutHelper.showMenuItems(menu);
        menu.findItem(R.id.search).setVisible(true);

        menu.findItem(R.id.add_note_event).setVisible(true);
        menu.findItem(R.id.delete_all_comp_rem).setVisible(true);


        // Clears the text without submitting; the resulting onQueryTextChange gets an empty string
        // and ignores it.
        searchView.setQuery("", false);
        isGrid = prefs.getBoolean("IS_GRID", false);

        // Only the toggle to the other layout is visible; for example, with IS_GRID true the list
        // item is shown and the grid item is hidden.
        if(isGrid){
            menu.findItem(R.id.grid).setVisible(false);
            menu.findItem(R.id.list).setVisible(true);
        }
        else {
            menu.findItem(R.id.grid).setVisible(true);
            menu.findItem(R.id.list).setVisible(false);
        }

        // Stored for the search click and close listeners, which hide and restore items on this
        // menu.
        this.optionsMenu = menu;

    }


    @Override
    public void onResume() {

        super.onResume();

        if(app== null)
            app = (RemindNoteApp) getActivity().getApplicationContext();
        if(toolbar!=null) {
            themeHelper.applyToolbarTheme(getActivity(), toolbar);
            uiHelper.applyToolbarBackground(getActivity(), toolbar);
        }
        // resizeSpinnerPopups catches its own reflection errors; this outer catch also covers
        // anything thrown before those try blocks.
        try {
            resizeSpinnerPopups();
        }
        catch(Exception e){

        }

        uiHelper.setNavCheckedItem(getActivity(), R.id.nav_completed);

        // Reloading on every resume shows changes made while the fragment was off screen.
        loadReminders();


        // The keyboard listener is registered after the load, pairing with its removal in onPause.
        if (layoutListener != null) {
            if (rootView.getViewTreeObserver().isAlive()) {
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
        }

    }

    @Override
    public void onStop(){

        // Closes the application's options popup if one is open, then cancels the adapter's
        // pending work and any showing progress dialog before the base onStop runs.
        if(app!=null){
            if(app.getOptionsMenu()!=null)
                app.getOptionsMenu().dismiss();
        }

        if(adapter!=null)
            adapter.cancelPending();

        if(progressDialog!=null){
            if(progressDialog.isShowing())
                progressDialog.dismiss();
        }

        super.onStop();

    }

    @Override
    public void onDestroy(){
        super.onDestroy();


    }

    /**
     * Adds nothing to the base behaviour; all view setup happens in onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }




}
