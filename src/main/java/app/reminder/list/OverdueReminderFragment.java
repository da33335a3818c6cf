/*
 * Shows the user's overdue reminders from the dismissed-reminder table, filtered by a category
 * spinner, an interval spinner, a sort-order radio pair and a starred radio, and lets the user
 * search the list or mark every loaded reminder as done. Most inputs (spinners, radios, menu
 * items, the mark-all dialog) end in refreshButton.performClick(), which shows a progress dialog
 * and calls refreshList(). refreshList() re-queries the DAO, rebuilds the list or staggered-grid
 * layout from the "IS_GRID" preference, and posts message 0 to the handler to close the dialog.
 * onCreateView must run before onResume, because refreshList() reads the views and spinner items
 * it sets up. A global-layout listener, attached in onResume and removed in onPause, hides the
 * bottom ad and collapses the search view based on the measured keyboard height.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapter.ImageSpinnerAdapter;

import model.Category;
import model.DismissedAction;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.db.DismissedReminderDao;
import app.db.NoteCategoryDao;
import app.db.ReminderIntervalDao;
import app.db.ReminderTypeDao;

import app.helper.AppHelper;
import app.helper.DateFormatter;
import app.helper.DeviceHelper;
import app.helper.ThemeHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class OverdueReminderFragment extends Fragment implements
		SearchView.OnQueryTextListener {

	View rootView;
	RelativeLayout listLayout;
	SearchView searchView;
	/**
	 * Starts true; the layout listener sets it false once the keyboard is seen open during a
	 * search, and it goes back to true when the search collapses or closes.
	 */
	private boolean keyboardHidden = true;
	/**
	 * Holds model.NoteReminder objects, each carrying a list of DismissedAction entries;
	 * refreshList() replaces it with a new query result.
	 */
	ArrayList reminders;
	/**
	 * Hold the delocalized names that are passed to the DAO query, not the labels the spinners
	 * display.
	 */
	String selectedType, selectedInterval;
	TextView emptyView;
	boolean isGridView = false;
	private RecyclerView recyclerView;
	private StaggeredGridLayoutManager gridLayoutManager;
	ReminderListAdapter2 adapter;
	RemindNoteApp app;
	private Menu optionsMenu;
	AppHelper reminderUtils;
	DeviceHelper gridHelper;
	DateFormatter dateHelper;
	SharedPreferences prefs;
	/**
	 * Built in onCreateView, added to the view tree in onResume and removed in onPause.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	AdManagerAdView adView;
	Spinner intervalSpinner, categorySpinner;
	/**
	 * Back the two spinners; their sizes set the popup heights in resizeSpinnerPopups().
	 */
	ArrayList categories, intervals;

	/**
	 * Reads theme, so it must run after onCreateView has loaded theme from the app object.
	 */
	private void applyDarkModeIcon() {
		if (theme.equals("DARK_MODE_TOOLBAR")) {
			if (refreshButton != null)
				refreshButton.setImageResource(R.drawable.ic_list_refresh_icon_white);
		}
	}

	/**
	 * Treats the keyboard as open when the gap below the visible frame is more than 15% of the
	 * root height; for example, a 2000 px root with a visible bottom of 1200 gives 800 > 300, so
	 * it counts as open, while a bottom of 1950 gives 50, so it counts as closed.
	 */
	private void createLayoutListener() {
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {

				Rect r = new Rect();

				rootView.getWindowVisibleDisplayFrame(r);

				int screenHeight = rootView.getRootView().getHeight();

				int keypadHeight = screenHeight - r.bottom;

				// The keyboardHidden check makes the search collapse only after the keyboard was
				// first seen open, so a layout pass that runs before the keyboard appears does not
				// close the search at once.
				if (searchView != null && !searchView.isIconified()) {
					if (keypadHeight > screenHeight * 0.15) {
						keyboardHidden = false;
					}
					if (keypadHeight < screenHeight * 0.15) {
						if (!keyboardHidden) {
							searchView.setIconified(true);
							searchView.clearFocus();
							keyboardHidden = true;
						}
					}
				}

				// Runs whether or not search is active; a gap of exactly 15% matches neither
				// branch and leaves the ad as it was.
				if (keypadHeight > screenHeight * 0.15) {
					adView.setVisibility(View.GONE);
				} else if (keypadHeight < screenHeight * 0.15) {
					adView.setVisibility(View.VISIBLE);
				}
			}
		};
	}

	// Limits the drop-down height of both spinners through their private popup field
	private void resizeSpinnerPopups() {

		// The mPopup field and the ht flag are shared by both spinner blocks; ht of 1 selects the
		// androidx ListPopupWindow cast and 0 selects the platform one.
		Field mPopup = null;

		int ht = 0;
		// Caps each popup at three fifths of the screen, for example 1200 px on a 2000 px screen.
		int maxPopupHeight = (DeviceHelper.screenHeight * 3) / 5;

		if (categorySpinner != null) {
			try {
				try {
					String className = categorySpinner.getClass().getName();
					if (className.contains("AppCompatSpinner")) {
						Class clazz = AppCompatSpinner.class;
						mPopup = clazz.getDeclaredField("mPopup");
						ht = 1;
					} else {
						Class clazz = Spinner.class;
						mPopup = clazz.getDeclaredField("mPopup");
					}

					// Allows 35 dp per row plus 5 dp; 6 categories give 215 dp, which is 430 px at
					// density 2 and stays under the cap.
					int popupHeight = (categories.size() * 35) + 5;
					popupHeight = Math.min(maxPopupHeight,
							reminderUtils.dpToPx(popupHeight));

					if (mPopup != null) {
						mPopup.setAccessible(true);

						if (ht != 0) {
							ListPopupWindow popupWindow = (ListPopupWindow) mPopup
									.get(categorySpinner);

							popupWindow.setHeight(popupHeight);
							popupWindow.setModal(true);
						} else {
							android.widget.ListPopupWindow popupWindow = (android.widget.ListPopupWindow) mPopup
									.get(categorySpinner);

							popupWindow.setHeight(popupHeight);

							popupWindow.setModal(true);
						}
					}

				} catch (NoClassDefFoundError e) {
				}
			} catch (Exception e) {
			}
		}

		if (intervalSpinner != null) {
			try {
				try {
					String className = intervalSpinner.getClass().getName();
					if (className.contains("AppCompatSpinner")) {
						Class clazz = AppCompatSpinner.class;
						mPopup = clazz.getDeclaredField("mPopup");
						ht = 1;
					} else {
						Class clazz = Spinner.class;
						mPopup = clazz.getDeclaredField("mPopup");
						// Reset here so that an AppCompat result from the category block does not
						// force the wrong cast on this spinner.
						ht = 0;
					}

					int popupHeight = (intervals.size() * 35) + 5;
					popupHeight = Math.min(maxPopupHeight,
							reminderUtils.dpToPx(popupHeight));

					if (mPopup != null) {
						mPopup.setAccessible(true);

						if (ht != 0) {
							ListPopupWindow popupWindow = (ListPopupWindow) mPopup
									.get(intervalSpinner);

							popupWindow.setHeight(popupHeight);
							popupWindow.setModal(true);
						} else {
							android.widget.ListPopupWindow popupWindow = (android.widget.ListPopupWindow) mPopup
									.get(intervalSpinner);

							popupWindow.setHeight(popupHeight);

							popupWindow.setModal(true);
						}
					}

				} catch (NoClassDefFoundError e) {
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Does nothing until onCreateView has created the dialog.
	 */
	private void showProgress(String message) {
		if (progressDialog != null) {
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}
	}

	/**
	 * Checks and dismisses the dialog on a newly started thread rather than on the caller's
	 * thread.
	 */
	private void dismissProgressInBackground() {
		new Thread(new Runnable() {
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}).start();
	}

	// Message 0 dismisses the progress dialog once the list is refreshed
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any other message code is ignored.
			if (msg.what == 0) {
				dismissProgressInBackground();
			}
		}
	};

	/**
	 * An empty query leaves the current filter unchanged; the close listener is the code that
	 * clears it with "". Returning true marks the submit as handled.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {

		// Used for Search View
		if (!TextUtils.isEmpty(query)) {
			if (recyclerView != null) {
				adapter = (ReminderListAdapter2) recyclerView.getAdapter();
				if (adapter != null) {
					adapter.getFilter().filter(query);
				}
			}
		}

		return true;

	}

	/**
	 * Deleting the text down to empty keeps the last non-empty filter; the full list comes back
	 * only when the search view closes.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {

		// Used for Search View
		if (!TextUtils.isEmpty(newText)) {
			if (recyclerView != null) {
				adapter = (ReminderListAdapter2) recyclerView.getAdapter();
				if (adapter != null) {
					adapter.getFilter().filter(newText);
				}
			}
		}

		return true;

	}

	/**
	 * On "yes", marks everything currently held in reminders, shows a toast for 3000 ms, then
	 * clicks refresh so the list reloads behind a progress dialog.
	 */
	public void showMarkAllDoneDialog() {
		String alertMsg = getActivity()
				.getResources()
				.getString(
						R.string.alert_rem_mark_all_notes_od_to_done);

		AlertDialog.Builder markAllDone = new AlertDialog.Builder(
				getActivity())
				.setTitle(
						R.string.mark_all_od_as_done_for_all_note)
				.setMessage(alertMsg)
				.setPositiveButton(R.string.alert_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								markAllAsDone(reminders);

								String msg = getActivity()
										.getString(
												R.string.marked_done_for_all_notes);
								reminderUtils.showTimedToast(getActivity(), msg,
										3000L);

								refreshButton.performClick();
							}
						})
				.setNegativeButton(R.string.alert_no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						});

		AlertDialog ald = markAllDone.create();
		ald.show();

		// Styling is applied to the dialog after show() has been called.
		reminderUtils.styleDialog(ald, getActivity(), true);
	}

	/**
	 * For each note and each of its DismissedAction entries, looks up the interval and type names
	 * through new DAO instances, then either closes the reminder or sets it to "Done" so it can
	 * repeat. It runs on the calling thread and casts every element, so the list must contain only
	 * NoteReminder objects holding DismissedAction entries.
	 */
	public void markAllAsDone(ArrayList arrlist) {
		Calendar rightNow = Calendar.getInstance();
		int i, j;
		// Formatted once, so every reminder closed in one pass gets the same completion time.
		String currentDate = dateHelper.formatDateTime(rightNow);

		for (i = 0; i < arrlist.size(); i++) {
			int note_id = ((model.NoteReminder) arrlist.get(i)).getId();
			ArrayList remList = ((model.NoteReminder) arrlist.get(i))
					.getReminders();

			for (j = 0; j < remList.size(); j++) {
				int remId = ((DismissedAction) remList.get(j)).getReminderId();
				int remIntervalID = ((DismissedAction) remList
						.get(j)).getReminder().getReminderIntervalId();
				ReminderIntervalDao interval_db = new ReminderIntervalDao(
						getActivity());
				String remInterval = interval_db
						.findById(remIntervalID).getName();
				int custom_interval = ((DismissedAction) remList
						.get(j)).getReminder().getReminderIntervalXPeriod();
				int rem_type_id = ((DismissedAction) remList
						.get(j)).getReminder().getReminderTypeId();
				ReminderTypeDao rem_type_db = new ReminderTypeDao(
						getActivity());
				String remType = rem_type_db.getTypeName(rem_type_id);
				int days_of_month = ((DismissedAction) remList
						.get(j)).getReminder().getReminderTypeExtraValue();
				String repeat_days = ((DismissedAction) remList
						.get(j)).getReminder().getReminderMeTill();
				String remDate = ((DismissedAction) remList
						.get(j)).getRemDateTime();
				// A one-off reminder has no next occurrence, so it is closed straight away with
				// the current time.
				if (remInterval.equals("On Date")) {
					reminderUtils.markReminderDone(note_id, remId, remDate,
							currentDate);
				} else {
					// For a repeating reminder, the next date is computed from the interval name,
					// custom period, type and day-of-month values; shouldRepeatOn then checks it
					// against the stored repeat-until value to choose between status "Done" and a
					// final close.
					String nextDate = reminderUtils.nextReminderDate(
							remInterval, remDate, custom_interval,
							remType, days_of_month);
					if (reminderUtils.shouldRepeatOn(repeat_days, nextDate,
							remInterval)) {
						reminderUtils.updateReminderStatus(note_id, remId,
								remDate, "Done");
					} else {
						reminderUtils.markReminderDone(note_id, remId, remDate,
								currentDate);
					}
				}
			}

		}
	}

	/**
	 * Needs the spinners, recycler view, empty view and swipe layout from onCreateView. It is
	 * called from onResume, onConfigurationChanged, the refresh button and the swipe gesture.
	 */
	public void refreshList() {

		// Empties the old list object before the field is pointed at the new query result.
		if (reminders != null)
			reminders.clear();

		// Falls back to position 0, which onCreateView fills with the "all" entry, when the
		// spinner has no selection yet.
		if (categorySpinner.getSelectedItem() != null)
			selectedType = ((Category) categorySpinner.getSelectedItem())
					.getName();
		else
			selectedType = ((Category) categorySpinner.getItemAtPosition(0))
					.getName();

		if (intervalSpinner.getSelectedItem() != null)
			selectedInterval = intervalSpinner.getSelectedItem()
					.toString();
		else
			selectedInterval = intervalSpinner.getItemAtPosition(0)
					.toString();

		if (selectedType == null)
			selectedType = "All Types";

		if (selectedInterval == null)
			selectedInterval = "All Intervals";

		// Maps the displayed, possibly translated labels back to the names the DAO query works
		// with.
		selectedType = reminderUtils.delocalizeCategory(getActivity(),
				selectedType);
		selectedInterval = reminderUtils.delocalizeInterval(getActivity(),
				selectedInterval);

		DismissedReminderDao db = new DismissedReminderDao(
				getActivity());
		// Uses the sortOrder and starredFilter values last set by the radio listeners.
		reminders = db.queryDismissed(
				selectedType, selectedInterval, sortOrder,
				starredFilter);
		prefs = getActivity().getApplicationContext().getSharedPreferences(
				"apphelper", Context.MODE_PRIVATE);
		// The layout manager is rebuilt on every refresh, which is how the list/grid menu items
		// (which only click refresh) and orientation changes take effect; the grid span count
		// comes from getOrientationMode().
		isGridView = prefs.getBoolean("IS_GRID", false);
		if (isGridView) {
			gridHelper = new DeviceHelper(getActivity());
			gridLayoutManager = new StaggeredGridLayoutManager(gridHelper.getOrientationMode(),
					StaggeredGridLayoutManager.VERTICAL);
			recyclerView.setLayoutManager(gridLayoutManager);
		} else {
			LinearLayoutManager llm = new LinearLayoutManager(getActivity());
			llm.setOrientation(LinearLayoutManager.VERTICAL);
			recyclerView.setLayoutManager(llm);
		}
		// An adapter already attached to the view is reused and given the new list; otherwise one
		// is created with the layoutId set in onCreateView.
		adapter = (ReminderListAdapter2) recyclerView.getAdapter();
		if (adapter == null) {
			adapter = new ReminderListAdapter2(getActivity(), layoutId,
					reminders, app);
			recyclerView.setAdapter(adapter);
		}
		adapter.setNoteList(reminders);
		adapter.notifyDataSetChanged();

		if (reminders.size() != 0) {
			recyclerView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else {
			recyclerView.setVisibility(View.GONE);

			// The empty-state text depends on whether the starred filter is on.
			if (starredFilter == 1) {
				emptyView.setText(getActivity().getResources().getString(
						R.string.no_starred_overdue_reminders));
			} else {
				emptyView.setText(getActivity().getResources().getString(
						R.string.no_overdue_reminders));
			}

			emptyView.setVisibility(View.VISIBLE);
		}

		// Stops the swipe spinner, then message 0 closes any progress dialog the refresh button
		// opened.
		if (swipeRefresh.isRefreshing())
			swipeRefresh.setRefreshing(false);
		handler.sendEmptyMessage(0);

	}

	SharedPreferences.Editor prefsEditor;
	/**
	 * sortOrder is overwritten in onCreateView from the saved preference, which defaults to
	 * "REMDT".
	 */
	String sortOrder = "LMDT", theme;
	SwipeRefreshLayout swipeRefresh;
	ImageButton refreshButton;
	RadioButton lastModifiedRadio, reminderDateRadio, starredRadio;
	/**
	 * starredFilter is 1 while the starred radio is checked and 0 otherwise, and is passed
	 * straight to the query.
	 */
	int starredFilter = 0, progressColor = 0;
	ProgressDialog progressDialog;
	int layoutId;
	ThemeHelper themeHelper;

	LinearLayout topBar;
	Toolbar toolbar;

	/**
	 * Refreshing rebuilds the layout manager, so the grid picks up the span count for the new
	 * orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		refreshList();

	}

	/**
	 * The helpers are created here because onCreateView and the menu callbacks use them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (RemindNoteApp) getActivity().getApplicationContext();
		reminderUtils = new AppHelper(getActivity());
		gridHelper = new DeviceHelper(getActivity());
		themeHelper = new ThemeHelper(getActivity());
		dateHelper = new DateFormatter(getActivity());
		setHasOptionsMenu(true);
	}

	/**
	 * searchView is set here and is later used by onPrepareOptionsMenu, so this callback must run
	 * before that one.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		setHasOptionsMenu(true);
		MenuItem searchViewItem = menu.findItem(R.id.search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchViewItem);
		searchView.setOnQueryTextListener(this);
		searchView.setQueryHint(getActivity().getResources().getString(
				R.string.search_od_rem_hint));
		searchView.setOnSearchClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int i;

				// Relies on optionsMenu having been stored by onPrepareOptionsMenu; hides every
				// item except search while the search view is open.
				for (i = 0; i < optionsMenu.size(); i++) {
					MenuItem item = optionsMenu.getItem(i);
					if (!item.equals(optionsMenu.findItem(R.id.search))) {
						item.setVisible(false);
					}
				}
			}

		});

		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				// Rebuilds the normal menu, resets the keyboard flag and clears the filter;
				// returning false lets SearchView carry out its own collapse.
				onPrepareOptionsMenu(optionsMenu);
				keyboardHidden = true;

				if (recyclerView != null) {
					adapter = (ReminderListAdapter2) recyclerView.getAdapter();
					if (adapter != null) {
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

		// set the main layout for the overdue reminder list
		rootView = inflater.inflate(R.layout.fragment_reminder_list,
				container, false);

		listLayout = (RelativeLayout) rootView.findViewById(R.id.rlRemList);

		// The ad view belongs to the activity layout; the keyboard listener shows and hides it.
		adView = getActivity().findViewById(R.id.adBottomView);

		toolbar = getActivity().findViewById(
				R.id.appToolbar);

		toolbar.setTitle(getActivity().getResources().getString(
				R.string.od_rem_page_title));

		theme = app.getToolbarType();

		progressDialog = new ProgressDialog(getActivity());

		topBar = rootView.findViewById(R.id.topBar);
		themeHelper.applyOutlineBorder(topBar);

		recyclerView = (RecyclerView) rootView.findViewById(R.id.rvReminders);
		reminders = new ArrayList();
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.srlRems);

		refreshButton = (ImageButton) rootView.findViewById(R.id.ibRefresh);
		lastModifiedRadio = (RadioButton) rootView
				.findViewById(R.id.rbLastModifiedDateTime);
		reminderDateRadio = (RadioButton) rootView
				.findViewById(R.id.rbReminderDateTime);
		starredRadio = (RadioButton) rootView.findViewById(R.id.rbStarred);

		prefs = getActivity().getApplicationContext().getSharedPreferences(
				"apphelper", Context.MODE_PRIVATE);
		sortOrder = prefs.getString(
				"od_list_sort_order",
				"REMDT");

		// The saved sort radio is checked before its listeners are attached below, so restoring it
		// neither writes the preference again nor triggers a refresh.
		if (sortOrder.equals("REMDT")) {
			reminderDateRadio.setChecked(true);
		} else {
			lastModifiedRadio.setChecked(true);
		}

		emptyView = (TextView) rootView.findViewById(R.id.tvEmpty);
		emptyView.setVisibility(View.GONE);

		intervalSpinner = (Spinner) rootView
				.findViewById(R.id.spReminderInterval);
		categorySpinner = (Spinner) rootView
				.findViewById(R.id.spNoteCategory);

		if (theme.equals("DARK_MODE_TOOLBAR")) {
			applyDarkModeIcon();
		}

		reminderUtils.applyViewBackground(listLayout);

		lastModifiedRadio
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// Only the checked side saves the preference and refreshes; the unchecked
						// side just sets sortOrder to the opposite value.
						if (isChecked) {
							sortOrder = "LMDT";
							prefsEditor = prefs.edit();
							prefsEditor.putString(
									"od_list_sort_order",
									sortOrder);
							prefsEditor.commit();
							refreshButton.performClick();
						} else {
							sortOrder = "REMDT";
						}
					}

				});

		reminderDateRadio
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							sortOrder = "REMDT";
							prefsEditor = prefs.edit();
							prefsEditor.putString(
									"od_list_sort_order",
									sortOrder);
							prefsEditor.commit();
							refreshButton.performClick();
						} else {
							sortOrder = "LMDT";
						}
					}

				});

		starredRadio
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// Both states refresh the list, but the starred choice is not saved to
						// preferences.
						if (isChecked) {
							starredFilter = 1;
							refreshButton.performClick();
						} else {
							starredFilter = 0;
							refreshButton.performClick();
						}
					}

				});

		DismissedReminderDao db = new DismissedReminderDao(
				getActivity());
		// The first query uses the "all" filters with the saved sort order.
		reminders = db.queryDismissed(
				"All Types", "All Intervals", sortOrder, starredFilter);
		layoutId = R.layout.overdue_reminder_list_adapter;
		adapter = new ReminderListAdapter2(getActivity(), layoutId, reminders,
				app);

		categories = new ArrayList();
		// The synthetic "all categories" entry goes first, so position 0 is always this entry and
		// the stored categories follow it.
		Category def = new Category();
		def.setIconName("ic_spinner_all");
		def.setName(getActivity().getResources().getString(
				R.string.sp_cat_all));
		categories.add(def);
		NoteCategoryDao categ_db = new NoteCategoryDao(
				getActivity());
		categories.addAll(categ_db.getAllCategories());

		ArrayAdapter catSpinnerAdapter = new ImageSpinnerAdapter(
				getActivity(), R.layout.spinner_vals_image_text_item,
				categories);

		catSpinnerAdapter
				.setDropDownViewResource(R.layout.spinner_vals_image_text_item);
		categorySpinner.setAdapter(catSpinnerAdapter);
		selectedType = ((Category) categorySpinner.getItemAtPosition(0))
				.getName();

		categorySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> adapterView,
							View view, int i, long l) {
						refreshButton.performClick();
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {

					}

				});

		// Order is "all", "on date", the entries from the repeat-interval array, then "custom";
		// position 0 is the fallback used by refreshList().
		intervals = new ArrayList();
		intervals.add(getActivity().getResources().getString(
				R.string.sp_reminderInterval_all));
		intervals.add(getActivity().getResources().getString(
				R.string.sp_reminderInterval_ondate));
		String data[] = getActivity().getResources().getStringArray(
				R.array.select_repeat_interval);
		Collections.addAll(intervals, data);
		intervals.add(getActivity().getResources().getString(
				R.string.sp_cust_interval));

		ArrayAdapter intSpinnerAdapter = new ArrayAdapter(getActivity(),
				R.layout.spinner_vals_only_text_item, intervals);

		intSpinnerAdapter
				.setDropDownViewResource(R.layout.spinner_vals_only_text_item);
		intervalSpinner.setAdapter(intSpinnerAdapter);
		selectedInterval = intervalSpinner.getItemAtPosition(0).toString();

		intervalSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> adapterView,
							View view, int i, long l) {
						refreshButton.performClick();
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {

					}

				});

		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A dialog that is already showing is not shown again; refreshList() finishes by
				// posting message 0, which dismisses it.
				String msg = getResources().getString(R.string.refreshing);
				if (progressDialog != null) {
					if (!progressDialog.isShowing()) {
						showProgress(msg);
					}
				}
				refreshList();

			}
		});

		swipeRefresh
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// The swipe path recolors the indicator and refreshes directly, without
						// the progress dialog.
						progressColor = themeHelper.getThemeSelectableColor(getActivity());
						swipeRefresh
								.setProgressBackgroundColorSchemeColor(progressColor);

						refreshList();

					}
				});

		// The listener is only created here; onResume is what attaches it.
		createLayoutListener();

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.mark_all_od_to_done:
			showMarkAllDoneDialog();
			break;
		// Both list and grid only trigger a refresh; the layout mode itself comes from the
		// "IS_GRID" value that refreshList() reads.
		case R.id.list:
			refreshButton.performClick();
			break;
		case R.id.grid:
			refreshButton.performClick();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// isAlive() is checked first because a ViewTreeObserver that is no longer alive throws
		// when listeners are removed from it.
		if (layoutListener != null && rootView.getViewTreeObserver().isAlive()) {
			rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		int i;

		// Hides every item, lets the helper show its own set, then forces search, add and
		// mark-all-done visible.
		for (i = 0; i < menu.size(); i++) {
			menu.getItem(i).setVisible(false);
		}

		gridHelper.showMenuItems(menu);

		menu.findItem(R.id.search).setVisible(true);
		menu.findItem(R.id.add_note_event).setVisible(true);
		menu.findItem(R.id.mark_all_od_to_done).setVisible(true);
		// Clearing the query here means any rebuild of the menu, including the one run from the
		// search close listener, empties the search text.
		searchView.setQuery("", false);
		isGridView = prefs.getBoolean("IS_GRID", false);

		// Shows only the option that switches to the other layout mode.
		if (isGridView) {
			menu.findItem(R.id.grid).setVisible(false);
			menu.findItem(R.id.list).setVisible(true);
		} else {
			menu.findItem(R.id.grid).setVisible(true);
			menu.findItem(R.id.list).setVisible(false);
		}

		// Stored for the search click and close listeners.
		optionsMenu = menu;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (this.app == null)
			this.app = (RemindNoteApp) getActivity()
					.getApplicationContext();

		if (toolbar != null) {
			themeHelper.applyToolbarTheme(getActivity(), toolbar);
			reminderUtils.applyToolbarBackground(getActivity(), toolbar);
		}

		// Popup resizing failures are ignored so that they cannot block the rest of the resume
		// steps.
		try {
			resizeSpinnerPopups();
		} catch (Exception e) {
		}
		reminderUtils.setNavCheckedItem(getActivity(), R.id.nav_overdue);

		// The list is reloaded on every resume, and the keyboard listener is attached after that
		// reload.
		refreshList();

		if (layoutListener != null && rootView.getViewTreeObserver().isAlive()) {
			rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		}
	}

	@Override
	public void onStop() {

		// Before the fragment stops, closes the app's shared options popup, cancels any adapter
		// refresh that is running and closes the progress dialog.
		if (app != null) {
			if (app.getOptionsMenu() != null) {
				app.getOptionsMenu().dismiss();
			}
		}

		if (null != adapter) {
			adapter.cancelRefresh();
		}

		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

}
