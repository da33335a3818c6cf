/*
 * Shows the scheduled reminders in a RecyclerView, filtered by a category spinner, an interval
 * spinner and a starred-only radio button, and ordered by a sort code kept in shared preferences.
 * The spinner selections, the sort and starred buttons, the list and grid menu items and a
 * confirmed bulk delete all end in a click on the refresh button, which opens a progress dialog
 * and calls reloadReminders. reloadReminders reads and delocalizes the spinner filters, queries
 * ReminderDao3, picks a linear or staggered grid layout from the IS_GRID preference, fills the
 * adapter and toggles the empty view, then posts a message to refreshHandler to close the dialog.
 * The search view filters the adapter in place. A layout listener, added in onResume and removed
 * in onPause, tracks the soft keyboard to collapse search and hide the bottom ad. onCreateView
 * must run before reloadReminders, because it builds the spinners, adapters and listeners the
 * reload reads.
 */
package app.reminder.list;

import android.app.AlertDialog;
import android.app.Fragment;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import adapter.ImageSpinnerAdapter;
import app.db.NoteCategoryDao;
import app.db.ReminderDao3;
import app.helper.DeviceHelper;
import app.helper.SwipeDeleteCallback;
import app.helper.ThemeHelper;
import app.helper.AppHelper;
import model.Category;

import java.util.ArrayList;
import java.util.Collections;

public class ReminderListFragment extends Fragment implements SearchView.OnQueryTextListener {
	ThemeHelper styleHelper;
	RemindNoteApp app;
	Toolbar toolbar;
	AppHelper uiHelper;
	DeviceHelper displayHelper;
	View rootView;
	Spinner intervalSpinner, categorySpinner;
	TextView emptyView;
	/**
	 * After a reload these hold the delocalized values that were passed to the DAO, not the
	 * displayed spinner text.
	 */
	String categoryFilter, intervalFilter;
	private ReminderListAdapter5 adapter;
	/**
	 * Replaced by a new list from the DAO on every reload, and handed to the adapter through
	 * updateReminders.
	 */
	ArrayList reminders;
	SearchView searchView;
	ItemTouchHelper.Callback touchCallback;
	ArrayList categories, intervals;
	SwipeRefreshLayout swipeRefresh;
	RadioButton lastModifiedButton, reminderDateButton, starredButton;
	ImageButton refreshButton;
	/**
	 * Set in onCreateView and reused when reloadReminders has to create the adapter.
	 */
	int adapterLayout;
	boolean isGrid=false;
	ItemTouchHelper itemTouchHelper;
	private RecyclerView recyclerView;
	private StaggeredGridLayoutManager gridLayoutManager;
	private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
	RelativeLayout listLayout;
	String theme;
	LinearLayout topBar;
	/**
	 * Becomes false once the keyboard is seen open while search is expanded. It is set back to
	 * true when search closes or when the layout listener collapses it.
	 */
	private boolean keyboardHidden = true;
	/**
	 * Captured in onPrepareOptionsMenu. The search click and focus listeners use it, so the menu
	 * must have been prepared before search is used.
	 */
	private Menu optionsMenu;
	/**
	 * A Handler built without a Looper binds to the looper of the thread that creates the
	 * fragment. Only message 0, sent at the end of reloadReminders, is acted on.
	 */
	private Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {

			//this use only due to the refresh trigger
			if (msg.what == 0) {

				ReminderListFragment.this.dismissProgress();

			}

		}

	};
	int progressColor = 0;

	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	AdManagerAdView adView;
	ProgressDialog progressDialog;

	/**
	 * Either "LMDT" or "REMDT". It is overwritten from the "sch_list_sort_order" preference in
	 * onCreateView and passed to getFilteredNotes.
	 */
	String sortOrder = "LMDT";
	/**
	 * 1 limits the query to starred reminders and 0 shows all. Unlike the sort order, it is never
	 * written to preferences.
	 */
	int starredOnly = 0;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Reloading rebuilds the layout manager with a fresh DeviceHelper, so the grid span count
		// follows the new orientation.
		reloadReminders();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		app = (RemindNoteApp) getActivity().getApplicationContext();
		uiHelper = new AppHelper(getActivity());
		displayHelper = new DeviceHelper(getActivity());
		styleHelper = new ThemeHelper(getActivity());
		// Without this flag the framework would not call onCreateOptionsMenu or
		// onPrepareOptionsMenu for this fragment.
		setHasOptionsMenu(true);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		setHasOptionsMenu(true);

		// Nothing is inflated here, so the search item must already be in the menu passed in.
		MenuItem menuItemSearch = menu.findItem(R.id.search);

		searchView = (SearchView) MenuItemCompat.getActionView(menuItemSearch);

		searchView.setOnQueryTextListener(this);
		searchView.setQueryHint(getActivity().getResources().getString(R.string.search_sch_rem_hint));

		searchView.setOnSearchClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While search is expanded, every other item is hidden. Focus loss or close calls
				// onPrepareOptionsMenu, which shows them again.
				for (int i = 0; i < optionsMenu.size(); i++) {
					if (!optionsMenu.getItem(i).equals(optionsMenu.findItem(R.id.search))) {
						optionsMenu.getItem(i).setVisible(false);
					}
				}

			}
		});
		searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {

					onPrepareOptionsMenu(optionsMenu);

				}

			}
		});
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				onPrepareOptionsMenu(optionsMenu);

				keyboardHidden = true;

				if (recyclerView != null) {
					adapter = (ReminderListAdapter5) recyclerView.getAdapter();

					if (adapter != null) {
						// onQueryTextChange skips empty text, so clearing the query alone leaves
						// the adapter filtered. This empty filter restores the full list.
						adapter.getFilter().filter("");
					}
				}

				// Returning false lets SearchView carry out its default collapse.
				return false;
			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_reminder_list, container, false);
		listLayout = rootView.findViewById(R.id.rlRemList);

		// The ad view and toolbar belong to the host activity's layout, not to rootView. The
		// keyboard listener toggles the ad view.
		adView = getActivity().findViewById(R.id.adBottomView);

		toolbar = getActivity().findViewById(R.id.appToolbar);
		toolbar.setTitle(getActivity().getResources().getString(R.string.sch_rem_page_title));

		theme = app.getToolbarType();
		// A single dialog serves both refreshes and bin moves. showProgress only changes its
		// message.
		progressDialog = new ProgressDialog(getActivity());

		topBar = rootView.findViewById(R.id.topBar);
		styleHelper.applyOutlineBorder(topBar);

		recyclerView = rootView.findViewById(R.id.rvReminders);

		// A placeholder; the DAO query further down replaces it.
		reminders = new ArrayList();

		swipeRefresh = rootView.findViewById(R.id.srlRems);
		refreshButton = rootView.findViewById(R.id.ibRefresh);
		lastModifiedButton = rootView.findViewById(R.id.rbLastModifiedDateTime);
		reminderDateButton = rootView.findViewById(R.id.rbReminderDateTime);
		starredButton = rootView.findViewById(R.id.rbStarred);
		emptyView = rootView.findViewById(R.id.tvEmpty);
		emptyView.setVisibility(View.GONE);
		// The "apphelper" file holds both the saved sort order and the IS_GRID flag read in
		// reloadReminders and onPrepareOptionsMenu.
		prefs = getActivity().getApplicationContext().getSharedPreferences("apphelper", Context.MODE_PRIVATE);

		intervalSpinner = rootView.findViewById(R.id.spReminderInterval);
		categorySpinner = rootView.findViewById(R.id.spNoteCategory);

		if (theme.equals("DARK_MODE_TOOLBAR")) {
			applyDarkModeIcon();
		}

		uiHelper.applyViewBackground(listLayout);

		// Any stored value other than "LMDT" checks the reminder-date button.
		sortOrder = prefs.getString("sch_list_sort_order", "LMDT");

		if (sortOrder.equals("LMDT")) {
			lastModifiedButton.setChecked(true);
		} else {
			reminderDateButton.setChecked(true);
		}

		// The check state is restored before these listeners are attached, so restoring it neither
		// saves nor refreshes.
		lastModifiedButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking saves the code and refreshes. The unchecked branch only sets the field
				// to the partner button's code, without saving or refreshing.
				if (isChecked) {
					sortOrder = "LMDT";

					prefsEditor = prefs.edit();
					prefsEditor.putString("sch_list_sort_order", sortOrder);
					// commit writes synchronously, so the saved order is in place before the
					// refresh runs.
					prefsEditor.commit();

					refreshButton.performClick();
				} else {
					sortOrder = "REMDT";
				}

			}
		});

		reminderDateButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					sortOrder = "REMDT";

					prefsEditor = prefs.edit();
					prefsEditor.putString("sch_list_sort_order", sortOrder);
					prefsEditor.commit();

					refreshButton.performClick();
				} else {
					sortOrder = "LMDT";
				}

			}
		});

		// Both states trigger a refresh, so toggling star filtering reloads at once either way.
		starredButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					starredOnly = 1;
					refreshButton.performClick();
				} else {
					starredOnly = 0;
					refreshButton.performClick();
				}
			}
		});

		app = (RemindNoteApp) getActivity().getApplicationContext();
		// The spinners have no adapters yet, so the first query uses fixed English filter values
		// instead of spinner selections.
		reminders = new ReminderDao3(getActivity())
				.getFilteredNotes("All Types", "All Intervals", sortOrder, starredOnly);
		// This adapter is not set on the recycler view here. reloadReminders attaches one if
		// getAdapter returns null.
		adapterLayout = R.layout.fragment_reminder_list_adapter;
		adapter = new ReminderListAdapter5(getActivity(), adapterLayout, reminders, app);
		categories = new ArrayList<Category>();

		// Adds a synthetic "all" entry at index 0 with a localized name. reloadReminders
		// delocalizes that name before querying.
		Category cat0 = new Category();
		cat0.setIconName("ic_spinner_all");
		cat0.setName(getActivity().getResources().getString(R.string.sp_cat_all));
		categories.add(cat0);

		NoteCategoryDao categoryDao = new NoteCategoryDao(getActivity());

		categories.addAll(categoryDao.getAllCategories());

		ImageSpinnerAdapter categoryAdapter = new ImageSpinnerAdapter(getActivity(),
				R.layout.spinner_vals_image_text_item, categories);

		categoryAdapter.setDropDownViewResource(R.layout.spinner_vals_image_text_item);
		categorySpinner.setAdapter(categoryAdapter);

		// Index 0 is always the synthetic "all" entry added above.
		Category getCategory = (Category) categorySpinner.getItemAtPosition(0);
		categoryFilter = getCategory.getName();

		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				refreshButton.performClick();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}

		});

		// Order: all, on date, each entry of the repeat-interval array, then custom. Its size is 3
		// plus the array length, which limitSpinnerHeights uses.
		intervals = new ArrayList();

		intervals.add(getActivity().getResources().getString(R.string.sp_reminderInterval_all));
		intervals.add(getActivity().getResources().getString(R.string.sp_reminderInterval_ondate));
		Collections.addAll(intervals,
				getActivity().getResources().getStringArray(R.array.select_repeat_interval));
		intervals.add(getActivity().getResources().getString(R.string.sp_cust_interval));

		ArrayAdapter<String> intervalAdapter = new ArrayAdapter<>(getActivity(),
				R.layout.spinner_vals_only_text_item, intervals);

		intervalAdapter.setDropDownViewResource(R.layout.spinner_vals_only_text_item);
		intervalSpinner.setAdapter(intervalAdapter);

		String getInterval = intervalSpinner.getItemAtPosition(0).toString();
		intervalFilter = getInterval;

		intervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				refreshButton.performClick();

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}

		});

		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String refreshMsg = getResources().getString(R.string.refreshing);

				// The dialog opens only if it is not already showing, so rapid triggers from
				// several listeners do not reopen it.
				if ((progressDialog != null) && !progressDialog.isShowing()) {
					showProgress(refreshMsg);
				}
				reloadReminders();
			}
		});

		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The theme color is read on each pull, so the indicator matches the current
				// theme.
				progressColor = styleHelper.getThemeSelectableColor(getActivity());
				swipeRefresh.setProgressBackgroundColorSchemeColor(progressColor);

				// reloadReminders stops the refresh indicator itself once the data is loaded.
				reloadReminders();
			}
		});

		// Only builds the listener; onResume registers it and onPause removes it.
		initKeyboardListener();

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();

		// IS_GRID is not written here. The refresh only reloads, and reloadReminders reads
		// whatever the preference holds.
		if (itemId == R.id.list || itemId == R.id.grid) {
			refreshButton.performClick();

		} else if (itemId == R.id.delete_all_sch_rem) {

			// Bulk delete runs only when the starred filter is off; otherwise an alert explains
			// why nothing happens.
			if (!(starredButton.isChecked())) {

				final String binMessage = getResources()
						.getString(R.string.moving_to_reminders_bin);

				// Get all the scheduled reminders
				final ArrayList scheduledNotes = new ReminderDao3(getActivity())
						.getActiveReminderStatuses();

				// The confirmation text joins the bin message, the seven-day notice and the
				// question, with a line break before the question.
				String deleteScheduled = getActivity().getResources().getString(
						R.string.moving_to_reminders_bin) + getActivity().getResources()
						.getString(R.string.days_7_bin) + "\n" + getActivity()
						.getResources().getString(R.string.alert_quest);

				// With an empty list no dialog is shown, only an informational alert.
				if (scheduledNotes.size() > 0) {

					// Show a confirmation dialog

					AlertDialog alert = new AlertDialog.Builder(
							getActivity()).setTitle(R.string.delete_all_scheduled_title)
							.setMessage(deleteScheduled)
							.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {

								public void onClick(DialogInterface dialog, int whichButton) {
									// Move scheduled reminders to the bin on OK
									dialog.dismiss();

									// The dialog opens only if it is not already up; the refresh
									// click at the end of this handler closes it through the
									// handler.
									if ((progressDialog != null)

											&& !progressDialog.isShowing()) {
										showProgress(binMessage);
									}

									// The DAO call runs on the UI thread before the toast and
									// refresh, so the reload already sees the moved reminders.
									moveToBin(scheduledNotes);

									String getResultMsg = getResources().getString(R.string.moved_to_reminders_bin);

									uiHelper.showTimedToast(getActivity(), getResultMsg,
											4000L);
									// The starred flag is reset and the saved sort order reread
									// before refreshing, so the reload uses the stored order with
									// no star filter.
									starredOnly = 0;
									sortOrder = prefs.getString("sch_list_sort_order", "LMDT");
									refreshButton.performClick();
								}
							}).setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {

								public void onClick(DialogInterface dialog, int whichButton) {
									//Take no action
									dialog.dismiss();
								}
							}).create();
					alert.show();
					// Styling is applied after show, when the dialog's views exist.
					uiHelper.styleDialog(alert, getActivity(), true);


				} else {

					// Just show a message that there are none

					String nothingToDeleteScheduled = getResources()
							.getString(R.string.no_scheduled_to_delete);

					String alertScheduled = getResources()
							.getString(R.string.check_shared_reminders);

					uiHelper.showAlert(getActivity(), alertScheduled,
							nothingToDeleteScheduled, true);
				}

			} else {
				// The literal "Scheduled" fills the format argument of the in_starred_rem string.
				String messageStarred = getActivity().getResources().getString(
						R.string.in_starred_rem, "Scheduled");

				uiHelper.showAlert(getActivity(), getActivity().getResources().
						getString(R.string.alert), messageStarred, true);


			}

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {

		super.onPause();

		// Removing a listener from an observer that is no longer alive throws
		// IllegalStateException, hence the isAlive check.
		if (keyboardListener != null && rootView.getViewTreeObserver().isAlive()) {
			rootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Hides every item first, then re-enables only those this screen uses.
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setVisible(false);
		}

		displayHelper.showMenuItems(menu);

		menu.findItem(R.id.search).setVisible(true);
		menu.findItem(R.id.add_note_event).setVisible(true);
		menu.findItem(R.id.delete_all_sch_rem).setVisible(true);

		// Shows the switch to the other mode: grid mode shows the list item, list mode shows the
		// grid item.
		isGrid = prefs.getBoolean("IS_GRID", false);

		if (isGrid) {
			menu.findItem(R.id.grid).setVisible(false);
			menu.findItem(R.id.list).setVisible(true);
		} else {
			menu.findItem(R.id.grid).setVisible(true);
			menu.findItem(R.id.list).setVisible(false);
		}

		optionsMenu = menu;

		// Clears the query on each preparation without submitting. onQueryTextChange then gets
		// empty text and ignores it.
		searchView.setQuery("", false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (app == null) {
			app = (RemindNoteApp) getActivity().getApplicationContext();
		}

		if (toolbar != null) {
			styleHelper.applyToolbarTheme(getActivity(), toolbar);
			uiHelper.applyToolbarBackground(getActivity(), toolbar);

		}

		// Any exception from resizing the spinner popups is swallowed, so resume continues with
		// default popup heights.
		try {
			limitSpinnerHeights();
		} catch (Exception e) {

		}

		uiHelper.setNavCheckedItem(getActivity(), R.id.nav_scheduled);

		// Reloads on every resume, so changes made on other screens appear on return.
		reloadReminders();

		if (keyboardListener != null && rootView.getViewTreeObserver().isAlive()) {
			rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
		}
	}

	@Override
	public void onStop() {

		// Dismisses the popup options menu held by the application object, if any, before the
		// fragment stops.
		if (app != null && app.getOptionsMenu() != null) {
			app.getOptionsMenu().dismiss();
		}

		if (adapter != null) {
			// Stops the timers of the adapter the field currently refers to, which reloadReminders
			// keeps in step with the recycler view.
			adapter.stopTimers();
		}

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public boolean onQueryTextChange(String newText) {

		// called when the action bar search text has changed
		if (!TextUtils.isEmpty(newText)) {
			// The field is reread from the recycler view so filtering applies to the adapter
			// actually on screen.
			if (recyclerView != null) {
				adapter = (ReminderListAdapter5) recyclerView.getAdapter();

				if (adapter != null) {
					adapter.getFilter().filter(newText);
				}
			}
		}

		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {

		// Submitting applies the same filter as typing; empty submissions are ignored.
		if (!TextUtils.isEmpty(query)) {
			if (recyclerView != null) {
				adapter = (ReminderListAdapter5) recyclerView.getAdapter();

				if (adapter != null) {
					adapter.getFilter().filter(query);
				}
			}
		}

		return true;
	}

	private void applyDarkModeIcon() {
		// The same theme check as the caller in onCreateView, so calling it in other modes does
		// nothing.
		if (theme.equals("DARK_MODE_TOOLBAR")) {

			if (refreshButton != null) {
				refreshButton.setImageResource(R.drawable.ic_action_refresh);
			}
		}
	}

	private void initKeyboardListener() {
		keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Example: root height 2000 px and visible bottom 1200 give keypadHeight 800,
				// above the 300 px threshold (15%), so the keyboard counts as open. A bottom of
				// 1950 gives 50, so it counts as closed.
				Rect r = new Rect();

				rootView.getWindowVisibleDisplayFrame(r);
				int screenHeight = rootView.getRootView().getHeight();

				// r.bottom is the position above soft keypad or device button.
				// If keypad is shown, the r.bottom is smaller than that before.
				int keypadHeight = screenHeight - r.bottom;

				// Search is collapsed only on the open-to-closed transition. Expanding search
				// before the keyboard appears does not collapse it straight away.
				if (searchView != null && !searchView.isIconified()) {
					if (keypadHeight > screenHeight * 0.15) {

						keyboardHidden = false;
					}

					if (keypadHeight < screenHeight * 0.15 && !keyboardHidden) {
						searchView.setIconified(true);
						searchView.clearFocus();
						keyboardHidden = true;

					}
				}

				// At exactly 15% neither branch runs, so the ad keeps its current visibility.
				if (keypadHeight > screenHeight * 0.15) {
					// hide ad

					adView.setVisibility(View.GONE);

				} else if (keypadHeight < screenHeight * 0.15) {
					//Show ad

					adView.setVisibility(View.VISIBLE);

				}
			}
		};
	}

	/**
	 * Uses reflection to reach the spinner's private mPopup field and cap each dropdown's height.
	 * Each spinner has its own try block, so one failure leaves the other unaffected.
	 */
	private void limitSpinnerHeights() {

		// limit category spinner height... helpful for xxhdpi displays
		try {

			boolean appCompat = false;
			java.lang.reflect.Field popup;

			// The runtime class name decides whether to read the AppCompatSpinner or the framework
			// Spinner field, since the two store different popup types.
			if (categorySpinner.getClass().getName().contains("AppCompatSpinner")) {
				appCompat = true;
				popup = AppCompatSpinner.class.getDeclaredField("mPopup");
			} else {
				popup = Spinner.class.getDeclaredField("mPopup");
			}

			// Get private mPopup member variable and try to set its
			// height and ensure it modal
			int maxDisplayPercent = DeviceHelper.screenHeight * 60 / 100;

			// 60% of height as max

			int categoriesSpinnerHeight = (categories.size() * 35) + 5;
			int categoryHeight = uiHelper.dpToPx(categoriesSpinnerHeight);

			int categoryAbsHeight = Math.min(maxDisplayPercent, categoryHeight);

			if (popup != null) {
				popup.setAccessible(true);
				if (appCompat) {
					// If mPopup holds some other popup type, the cast throws, and the catch below
					// leaves the default height.
					ListPopupWindow catPopupWindow = (ListPopupWindow) popup.get(categorySpinner);
					catPopupWindow.setHeight(categoryAbsHeight);
					// set popupWindow is modal so you Perform a click on
					// PopupWindow dismiss it
					catPopupWindow.setModal(true);
				} else {
					android.widget.ListPopupWindow catPopupWindow = (android.widget.ListPopupWindow) popup.get(categorySpinner);
					catPopupWindow.setHeight(categoryAbsHeight);
					// set popupWindow is modal so you Perform a click on
					// PopupWindow dismiss it
					catPopupWindow.setModal(true);

				}

			}
		} catch (NoClassDefFoundError | Exception ignored) {

		}

		// limit interval spinner height... helpful for xxhdpi displays
		try {
			// Same steps as the category block, applied to the interval spinner.
			java.lang.reflect.Field popup;
			boolean appCompat = false;

			if (intervalSpinner.getClass().getName().contains("AppCompatSpinner")) {
				appCompat = true;
				popup = AppCompatSpinner.class.getDeclaredField("mPopup");
			} else {
				popup = Spinner.class.getDeclaredField("mPopup");
			}

			int maxDisplayPercent = DeviceHelper.screenHeight * 60 / 100;

			// 60% of height as max

			int intervalsSpinnerHeight = (intervals.size() * 35) + 5;
			int intervalHeight = uiHelper.dpToPx(intervalsSpinnerHeight);

			int intervalAbsHeight = Math.min(maxDisplayPercent, intervalHeight);

			if (popup != null) {
				popup.setAccessible(true);
				if (appCompat) {
					ListPopupWindow intPopupWindow = (ListPopupWindow) popup.get(intervalSpinner);
					intPopupWindow.setHeight(intervalAbsHeight);
					// set popupWindow is modal so you Perform a click on
					// PopupWindow dismiss it
					intPopupWindow.setModal(true);
				} else {
					android.widget.ListPopupWindow intPopupWindow = (android.widget.ListPopupWindow) popup.get(intervalSpinner);
					intPopupWindow.setHeight(intervalAbsHeight);
					// set popupWindow is modal so you Perform a click on
					// PopupWindow dismiss it
					intPopupWindow.setModal(true);

				}

			}
		} catch (NoClassDefFoundError | Exception ignored) {
		}
	}

	private void moveToBin(ArrayList scheduledNotes) {
		new ReminderDao3(getActivity()).moveToTrash(scheduledNotes);

	}

	/**
	 * An indeterminate dialog, since a reload gives no progress count. Does nothing if the dialog
	 * is null.
	 */
	private void showProgress(String progressMessage) {
		if (progressDialog != null) {
			progressDialog.setMessage(progressMessage);
			progressDialog.setIndeterminate(true);
			progressDialog.show();

		}

	}

	/**
	 * Public so callers outside the fragment can reload too. It needs the spinners and recycler
	 * view from onCreateView.
	 */
	public void reloadReminders() {

		if (reminders != null) {
			// Empties the previous list object before the field points to a new one from the DAO.
			reminders.clear();
		}

		// check and get category filter
		if (categorySpinner.getSelectedItem() != null) {

			Category getCatSelected = (Category) categorySpinner.getSelectedItem();
			categoryFilter = getCatSelected.getName();

		} else {

			Category getCategory = (Category) categorySpinner.getItemAtPosition(0);
			categoryFilter = getCategory.getName();
		}

		//get interval filter
		if (intervalSpinner.getSelectedItem() != null) {
			String getIntervalSelected = intervalSpinner.getSelectedItem().toString();
			intervalFilter = getIntervalSelected;

		} else {

			String getInterval = intervalSpinner.getItemAtPosition(0).toString();
			intervalFilter = getInterval;
		}

		// If an item has a null name, fixed English values are used before delocalizing.
		if (categoryFilter == null) {
			categoryFilter = "All Types";
		}

		if (intervalFilter == null) {

			intervalFilter = "All Intervals";
		}

		// The DAO receives what the delocalize helpers return rather than the displayed text.
		categoryFilter = uiHelper.delocalizeCategory(getActivity(), categoryFilter);

		intervalFilter = uiHelper.delocalizeInterval(getActivity(), intervalFilter);

		reminders = new ReminderDao3(getActivity()).getFilteredNotes(categoryFilter,
				intervalFilter, sortOrder, starredOnly);

		// Preferences are reread here so IS_GRID changes made elsewhere take effect on this
		// reload.
		prefs = getActivity().getApplicationContext().getSharedPreferences("apphelper", Context.MODE_PRIVATE);

		isGrid = prefs.getBoolean("IS_GRID", false);

		if (isGrid) {

			// A new DeviceHelper is built each time, so getOrientationMode reflects the current
			// orientation and sets the grid span count.
			displayHelper = new DeviceHelper(getActivity());
			gridLayoutManager = new StaggeredGridLayoutManager(displayHelper.getOrientationMode(), StaggeredGridLayoutManager.VERTICAL);
			recyclerView.setLayoutManager(gridLayoutManager);

		} else {

			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
			linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			recyclerView.setLayoutManager(linearLayoutManager);

		}

		// The attached adapter is reused; one is created only when none is set yet.
		adapter = (ReminderListAdapter5) recyclerView.getAdapter();

		if (adapter == null) {

			adapter = new ReminderListAdapter5(
					getActivity(), adapterLayout, reminders, app);

			recyclerView.setAdapter(adapter);
		}

		adapter.updateReminders(reminders);

		adapter.notifyDataSetChanged();

		if (reminders.size() != 0) {


			recyclerView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			// Swipe-to-delete is set up only for a non-empty list. The previous helper is detached
			// first, so only one helper is attached at a time.
			touchCallback = new SwipeDeleteCallback(adapter);

			if (itemTouchHelper != null) {
				itemTouchHelper.attachToRecyclerView(null);
			}
			itemTouchHelper = new ItemTouchHelper(touchCallback);
			itemTouchHelper.attachToRecyclerView(recyclerView);

		} else {

			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);

			//update empty view text if starred only selected
			if (starredOnly == 1) {

				emptyView.setText(getActivity().getResources().getString(R.string.no_starred_reminders));

			} else {


				emptyView.setText(getActivity().getResources().getString(R.string.no_reminders));

			}

		}

		// Stops the pull-to-refresh indicator when the reload came from a swipe.
		if (swipeRefresh.isRefreshing()) {
			swipeRefresh.setRefreshing(false);
		}

		// Sent after every reload, even if no dialog is open. dismissProgress checks isShowing
		// first.
		refreshHandler.sendEmptyMessage(0);

	}

	/**
	 * Dismisses the progress dialog only if it is showing, so extra calls do nothing.
	 */
	private void dismissProgress() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if ((progressDialog != null) && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}


			}
		}).start();
	}

}
