/*
 * Shows the signed-in account's stored default notifications in one of two RecyclerViews, timed or
 * all-day, picked by two radio buttons and at first by the eventListType argument. Checking a
 * radio sets the toolbar title and clicks the refresh button. Refresh shows a progress dialog, and
 * a background thread posts message 0 to the handler, whose handleMessage loads the list for the
 * checked radio. Each load queries DefaultNotificationDao by accountId, reuses or creates that
 * list's adapter, toggles the empty-text view and dismisses the progress dialog. onResume and
 * configuration changes reload directly, and onStop dismisses dialogs and drops pending handler
 * messages.
 */
package app.calendar.event;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.db.DefaultNotificationDao;
import app.helper.DeviceHelper;
import app.helper.ThemeHelper;
import app.helper.AppHelper;

import java.util.ArrayList;

public class NotificationManageFragment extends Fragment {

  /**
   * Receives message 0 from the refresh thread and runs handleMessage on the looper it was created
   * on. Any other what value is ignored.
   */
  private Handler handler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 0) {
        // The radio state is read when the message is handled, not when it was sent, so the most
        // recently checked radio wins.
        if (normalRadio.isChecked()) {
          showNormalList();
        } else if (allDayRadio.isChecked()) {
          showAllDayList();
        }
      }
    }
  };
  SharedPreferences prefs;
  View rootView;
  RemindNoteApp app;
  Toolbar toolbar;
  ThemeHelper toolbarHelper;
  DeviceHelper menuHelper;
  AppHelper uiHelper;
  FragmentManager fragmentManager;
  ProgressDialog progressDialog;
  RadioButton normalRadio, allDayRadio;
  ImageButton refreshButton;
  String eventListType;
  RelativeLayout outsideLayout;
  AdManagerAdView adView;
  int layoutId;
  ArrayList normalItems;
  private RecyclerView normalList;
  ArrayList allDayItems;
  private RecyclerView allDayList;
  private NotificationListAdapter normalAdapter;
  private NotificationListAdapter allDayAdapter;
  String accountId;
  private GoogleSignInAccount account;
  TextView emptyView;

  private void showProgressDialog(String msg) {
    // progressDialog is created in onCreateView; before that, showing a message does nothing.
    if (progressDialog != null) {
      progressDialog.setMessage(msg);
      progressDialog.setIndeterminate(true);
      progressDialog.show();
    }
  }

  private void dismissProgressDialog() {
    Thread t = new Thread(new Runnable() {

      public void run() {
        if (progressDialog != null && progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
      }
    });
    t.start();
  }

  public NotificationManageFragment() {
  }

  /**
   * Needs the views from onCreateView and an attached activity. It is called from the handler,
   * onResume and onConfigurationChanged.
   */
  public void showAllDayList() {
    prefs = getActivity().getApplicationContext().getSharedPreferences(
        "apphelper",
        Context.MODE_PRIVATE);
    allDayList.setVisibility(View.VISIBLE);
    normalList.setVisibility(View.GONE);

    LinearLayoutManager layoutMgr = new LinearLayoutManager(getActivity());
    layoutMgr.setOrientation(layoutMgr.VERTICAL);
    allDayList.setLayoutManager(layoutMgr);

    // Rows are fetched again on every call, so a deletion or account change shows on the next
    // load.
    allDayItems = new DefaultNotificationDao(
        getActivity()).getAllDayDefaultNotifications(accountId);
    layoutId = R.layout.manage_event_notification_list_adapter;

    // An adapter already attached is reused, so a refresh only swaps the list and notifies rather
    // than rebuilding the view.
    allDayAdapter = (NotificationListAdapter) allDayList.getAdapter();
    if (allDayAdapter == null) {
      allDayAdapter = new NotificationListAdapter(getActivity(), layoutId, allDayItems);
      allDayList.setAdapter(allDayAdapter);
    }
    allDayAdapter.setItems(allDayItems);
    allDayAdapter.notifyDataSetChanged();

    // With no rows, both lists are hidden and only the empty text shows.
    if (allDayItems.size() != 0) {
      allDayList.setVisibility(View.VISIBLE);
      normalList.setVisibility(View.GONE);
      emptyView.setVisibility(View.GONE);
    } else {
      allDayList.setVisibility(View.GONE);
      normalList.setVisibility(View.GONE);
      emptyView.setText(R.string.no_deleted_notes);
      emptyView.setVisibility(View.VISIBLE);
    }

    dismissProgressDialog();
  }

  /**
   * Same flow as showAllDayList for timed notifications, with its own empty message.
   */
  public void showNormalList() {
    prefs = getActivity().getApplicationContext().getSharedPreferences(
        "apphelper",
        Context.MODE_PRIVATE);
    normalList.setVisibility(View.VISIBLE);
    allDayList.setVisibility(View.GONE);

    LinearLayoutManager layoutMgr = new LinearLayoutManager(getActivity());
    layoutMgr.setOrientation(layoutMgr.VERTICAL);
    normalList.setLayoutManager(layoutMgr);

    // The query uses accountId exactly as set in onCreateView.
    normalItems = new DefaultNotificationDao(
        getActivity()).getTimedDefaultNotifications(accountId);
    layoutId = R.layout.event_notification_list_adapter;

    normalAdapter = (NotificationListAdapter) normalList.getAdapter();
    if (normalAdapter == null) {
      normalAdapter = new NotificationListAdapter(getActivity(), layoutId, normalItems);
      normalList.setAdapter(normalAdapter);
    }
    normalAdapter.setItems(normalItems);
    normalAdapter.notifyDataSetChanged();

    if (normalItems.size() != 0) {
      normalList.setVisibility(View.VISIBLE);
      allDayList.setVisibility(View.GONE);
      emptyView.setVisibility(View.GONE);
    } else {
      normalList.setVisibility(View.GONE);
      allDayList.setVisibility(View.GONE);
      emptyView.setText(R.string.no_deleted_reminders);
      emptyView.setVisibility(View.VISIBLE);
    }

    dismissProgressDialog();
  }

  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Any configuration change reloads the list that matches the checked radio.
    if (allDayRadio.isChecked()) {
      showAllDayList();
    } else {
      showNormalList();
    }
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    fragmentManager = getFragmentManager();

    toolbarHelper = new ThemeHelper(getActivity());
    menuHelper = new DeviceHelper(getActivity());
    uiHelper = new AppHelper(getActivity());

    // The delete path in NotificationListAdapter passes "ALLDAY" or "NORMAL". A bundle without the
    // key leaves null, which onCreateView treats like NORMAL.
    Bundle bundle = this.getArguments();
    if (bundle != null) {
      eventListType = (String) bundle.get("eventListType");
    } else {
      eventListType = "NORMAL";
    }

    setHasOptionsMenu(true);
  }

  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    setHasOptionsMenu(true);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(
        R.layout.manage_event_notification_list,
        container, false);
    outsideLayout = (RelativeLayout) rootView.findViewById(
        R.id.rlManageListOutside);
    // The ad view and the toolbar are looked up in the host activity, not in rootView, so that
    // activity's layout must contain them.
    adView = (AdManagerAdView) getActivity().findViewById(R.id.adBottomView);

    toolbar = (Toolbar) getActivity().findViewById(R.id.appToolbar);
    toolbar.setTitle(getActivity().getResources().getString(R.string.man_event_notif_page_title));
    normalRadio = (RadioButton) rootView.findViewById(R.id.rbNormal);
    allDayRadio = (RadioButton) rootView.findViewById(R.id.rbAllDay);
    refreshButton = (ImageButton) rootView.findViewById(R.id.ibRefresh);

    if (app == null) {
      app = (RemindNoteApp) getActivity().getApplicationContext();
    }
    account = app.getSignInAccount();
    // accountId stays an empty string when no account is signed in, and is passed to the DAO
    // unchanged.
    accountId = "";
    if (account != null) {
      accountId = account.getEmail();
    }

    uiHelper.applyViewBackground(outsideLayout);

    normalRadio.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

      public void onCheckedChanged(CompoundButton buttonView,
                                   boolean isChecked) {
        // Only the true transition acts, since unchecking the other radio in the group also fires
        // this listener with false.
        if (isChecked) {
          toolbar.setTitle(getActivity().getResources().getString(R.string.man_event_notif_page_title));
          refreshButton.performClick();
        }
      }
    });

    allDayRadio.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

      public void onCheckedChanged(CompoundButton buttonView,
                                   boolean isChecked) {
        if (isChecked) {
          toolbar.setTitle(getActivity().getResources().getString(R.string.man_allday_event_notif_title));
          refreshButton.performClick();
        }
      }
    });

    progressDialog = new ProgressDialog(getActivity());

    normalList = (RecyclerView) rootView.findViewById(R.id.rvNormalNotifications);
    allDayList = (RecyclerView) rootView.findViewById(R.id.rvAllDayEventNotifications);
    emptyView = (TextView) rootView.findViewById(R.id.tvEmpty);
    emptyView.setVisibility(View.GONE);

    refreshButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        String progressMsg =
            getResources().getString(R.string.refreshing);
        // This skips re-showing a dialog that a refresh still in progress already has on screen.
        if (progressDialog != null &&
                !progressDialog.isShowing()) {
          showProgress(NotificationManageFragment.this, progressMsg);
        }

        // The thread only posts the message; the actual loading happens in the handler's
        // handleMessage.
        Thread t = new Thread(new Runnable() {

          public void run() {
            getHandler(NotificationManageFragment.this).sendEmptyMessage(0);
          }
        });
        t.start();
      }
    });

    // This runs after every listener above is installed, so checking a radio here (when its state
    // changes) sets the title and starts the first refresh.
    if (eventListType == null) {
      toolbar.setTitle(getActivity().getResources().getString(R.string.man_event_notif_page_title));
      normalRadio.setChecked(true);
    } else {
      if (eventListType.equals("ALLDAY")) {
        toolbar.setTitle(getActivity().getResources().getString(R.string.man_allday_event_notif_title));
        allDayRadio.setChecked(true);
      } else {
        toolbar.setTitle(getActivity().getResources().getString(R.string.man_event_notif_page_title));
        normalRadio.setChecked(true);
      }
    }

    return rootView;

  }

  public void onDestroy() {
    super.onDestroy();
  }

  public void onPause() {
    super.onPause();
  }

  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    // All items are hidden first, then DeviceHelper shows its set, and add_note_event is forced
    // visible last.
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      item.setVisible(false);
    }

    menuHelper.showMenuItems(menu);

    MenuItem preferenceMenuItem = menu.findItem(R.id.add_note_event);
    preferenceMenuItem.setVisible(true);
  }

  @Override
  public void onResume() {
    super.onResume();
    app = (RemindNoteApp) getActivity().getApplicationContext();

    prefs =
        getActivity().getApplicationContext().getSharedPreferences(
            "apphelper",
            Context.MODE_PRIVATE);

    // toolbar is null until onCreateView runs, so theming is skipped before then.
    if (toolbar != null) {
      toolbarHelper.applyToolbarTheme(getActivity(), toolbar);
      uiHelper.applyToolbarBackground(getActivity(), toolbar);
    }

    // Reloads on every resume, so the list reflects changes made while the fragment was in the
    // background.
    if (allDayRadio.isChecked()) {
      showAllDayList();
    } else {
      showNormalList();
    }
  }

  @Override
  public void onStop() {

    if (app != null) {
      if (app.getOptionsMenu() != null) {
        app.getOptionsMenu().dismiss();
      }
    }

    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }

    if (handler != null) {
      // Passing null removes every pending message, so a refresh queued before the stop does not
      // reload the list afterwards.
      handler.removeCallbacksAndMessages(null);
    }

    super.onStop();
  }

  /**
   * Static bridge so the refresh listener can reach the private showProgressDialog.
   */
  static void showProgress(NotificationManageFragment fragment,
                           String msg) {
    fragment.showProgressDialog(msg);
  }

  /**
   * Static accessor the refresh thread uses to post to the private handler.
   */
  static Handler getHandler(NotificationManageFragment fragment) {
    return fragment.handler;
  }
}
