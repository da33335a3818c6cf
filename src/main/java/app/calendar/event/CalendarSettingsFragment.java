/*
 * Shows and edits the default reminders that the signed-in account applies to timed events and to
 * all-day events, with each kind in its own list of rows. When the view is created, the visible
 * defaults are read from DefaultNotificationDao for the account email and turned into rows, and
 * each row's remove button sets that record's visibility flag to 0. The add links build a list
 * dialog from every stored default plus a trailing Customize entry. Picking a stored entry adds a
 * row and sets its flag to 1, while Customize opens a second dialog whose values are saved by
 * saveCustomNotification. The custom dialog, the time picker and the save step share dialogView,
 * reminderTime, eventTime, notifMethod and minutesBefore, so the custom dialog must be built
 * before the other two run.
 */
package app.calendar.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.navigation.NavigationView;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.db.DefaultNotificationDao;
import app.helper.AppHelper;
import app.helper.DateFormatter;
import app.helper.DeviceHelper;
import app.helper.ThemeHelper;
import model.NotificationItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Registered as the click listener for the two add links, so onClick decides which event type the
 * list dialog serves.
 */
public class CalendarSettingsFragment extends Fragment implements OnClickListener{
	
	View rootView;
	private GoogleSignInAccount account;
    private AdManagerAdView adView;
    CalendarSyncHelper notificationFormatter;
	TextView manageAllNotifications,addNotification,addAllDayNotification;
	LinearLayout alarmRowsLayout, allDayAlarmRowsLayout;
	ImageButton manageNotifications,removeNotifButton;
	ImageView addNotifIcon, addAllDayNotifIcon;
	FrameLayout accountContent;
	Fragment fragment = null;
	FragmentManager fragmentManager;
	/**
	 * Hold the inflated row views currently shown, kept in step with alarmRowsLayout and
	 * allDayAlarmRowsLayout; each add appends and each remove button takes its own row out of
	 * both.
	 */
	List timedRows = new ArrayList(), allDayRows = new ArrayList();
	ScrollView scrollView;
	AppHelper uiHelper;
	DeviceHelper menuHelper;
	RemindNoteApp app;
	String theme,accountOwner;
	SharedPreferences appPrefs;
	private DateFormatter timeFormatter;
	EventNotificationAdapter notificationAdapter;
	AlertDialog dialog;
	View dialogView;
	private ThemeHelper themeHelper;

	/**
	 * notifMethod is 1 for an on-screen alert and 2 for email, matching the ALERT and EMAIL
	 * strings stored in the DAO; minutesBefore is the offset that gets saved, and customValue is
	 * the raw number typed in the custom dialog.
	 */
	int notifMethod = 1, minutesBefore = 0,customValue = 0;
	Toolbar toolbar;
	
	String blank = "";
	String reminderTimeText = "09:00";
	/* Time */
	Calendar reminderTime;
	/**
	 * Midnight of the current day, used as the all-day event start that the reminder offset is
	 * measured from.
	 */
	Calendar eventTime;
	SharedPreferences defaultPrefs;
	
	/**
	 * Writes the picked hour and minute into reminderTime and shows the new time in the open
	 * custom dialog; the third argument is the minute, whatever its name says, and dialogView must
	 * already hold the custom dialog layout.
	 */
	private OnTimeSetListener timeSetListener = new OnTimeSetListener(){
		/**
		 * When a reminder time is selected from the time picker.
		*/
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay,int secondOfDay) {
			reminderTimeText = hourOfDay+":"+secondOfDay;
			reminderTime.set(Calendar.HOUR_OF_DAY,hourOfDay);
			reminderTime.set(Calendar.MINUTE,secondOfDay);
			final TextView time = (TextView) dialogView.findViewById(R.id.tvCustomNotifTime);
			time.setText("At "+ timeFormatter.formatTime12Hour(reminderTime));
		}
	}; 
	
	private OnCancelListener cancelListener = new OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
		}
	};

	private OnDismissListener dismissListener = new OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
		}
	};
	
	// This method shows a dialog box for adding a custom notification to all day or non-all day events.
	// It is called when custom notification is selected from the all day or non-all day notification list.
	private void showCustomNotificationDialog(final int evenType){
		// get the current time and date
		eventTime = Calendar.getInstance();
		reminderTime = Calendar.getInstance();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.mipmap.ic_launcher).setTitle(R.string.add_default_notifications);
		final LayoutInflater li = (LayoutInflater)getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		dialogView = li.inflate(R.layout.add_custom_notifications_dialog, null);
		final EditText intervalInput = (EditText)dialogView.findViewById(R.id.etIntervalNumber);
		// Set correct default values
		intervalInput.setText(String.valueOf(10));
		// Selects the default 10 so the first key press replaces it rather than adding to it.
		intervalInput.selectAll();
		final RadioButton rbMinutes = (RadioButton)dialogView.findViewById(R.id.rbMinutes);
		final RadioButton rbHours = (RadioButton)dialogView.findViewById(R.id.rbHours);
		final RadioButton rbOnDay = (RadioButton)dialogView.findViewById(R.id.rbOnDay);
		final RadioButton rbDays = (RadioButton)dialogView.findViewById(R.id.rbDays);
		final RadioButton rbWeeks = (RadioButton)dialogView.findViewById(R.id.rbWeeks);
		
		final RadioButton rbNotification = (RadioButton)dialogView.findViewById(R.id.rbNotification);
		final RadioButton rbEmail = (RadioButton)dialogView.findViewById(R.id.rbEmail);
		final TextView time = (TextView) dialogView.findViewById(R.id.tvCustomNotifTime);
		final ImageButton selectTimeImageButton = (ImageButton) dialogView.findViewById(R.id.ibSelectCustomNotifTime);
		// Reset so an email choice from an earlier dialog does not carry over; it matches
		// rbNotification being checked below.
		notifMethod = 1;
		// The on-day choice means no day offset, so the count is forced to 0 and hidden; switching
		// to another unit puts back the default 10.
		rbOnDay.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					intervalInput.setText("0");
					intervalInput.setVisibility(View.GONE);
				}else{
					intervalInput.setText("10");
					intervalInput.setVisibility(View.VISIBLE);
				}
				
			}
		});
		rbNotification.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				notifMethod = 1;
			}
		}); 
		rbEmail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				notifMethod = 2;
			}
		});
		rbNotification.setChecked(true);
		// if this is an all day event, set all day defaults
		if(evenType ==  1){
			time.setVisibility(View.VISIBLE);
			selectTimeImageButton.setVisibility(View.VISIBLE);
			rbMinutes.setVisibility(View.GONE);
			rbHours.setVisibility(View.GONE);
			rbOnDay.setVisibility(View.VISIBLE);
			rbDays.setChecked(true);
		}else{
			time.setVisibility(View.GONE);
			selectTimeImageButton.setVisibility(View.GONE);
			rbMinutes.setVisibility(View.VISIBLE);
			rbHours.setVisibility(View.VISIBLE);
			rbOnDay.setVisibility(View.GONE);
			rbMinutes.setChecked(true);
		}		
		/*Default times */
		eventTime.set(Calendar.HOUR_OF_DAY,0);
		eventTime.set(Calendar.MINUTE,0);
		eventTime.set(Calendar.SECOND,0);
		eventTime.set(Calendar.MILLISECOND,0);
		
		reminderTime.set(Calendar.HOUR_OF_DAY,9);
		reminderTime.set(Calendar.MINUTE,0);
		reminderTime.set(Calendar.SECOND,0);
		reminderTime.set(Calendar.MILLISECOND,0);	
		builder.setView(dialogView);
		// AlertDialog buttons close the dialog after this handler runs, so an early return only
		// skips the save and shows a toast.
		builder.setPositiveButton(R.string.btn_done, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String notificationInterval = intervalInput.getText().toString().trim();
				if(notificationInterval != null && !notificationInterval.equals(blank)){
					customValue = Integer.parseInt(notificationInterval);
					// On day keeps reminderTime on the event day at the picked time; with the
					// default 09:00, saveCustomNotification later stores 0 minus 540, that is -540
					// minutes.
					if(rbOnDay.isChecked()){
						minutesBefore = customValue;
						// Calculate the reminder time based on the number of minutes before
						// Calendar.add is used to change the day,week,hour etc. above or
						// under a certain value...eg a day is 23:59hrs and 2 hours makes it 1:59 (next day)
						reminderTime.add(Calendar.MINUTE,-minutesBefore);
					}else if(customValue == 0){
						uiHelper.showTimedToast(getActivity(), getActivity().getResources().getString(R.string.empty_val), 3000L);
						return;
					}else{
						// now check what time unit user selected and perform that action
						if(rbMinutes.isChecked()){
							// setting the default value of the number of minutes before to the custom value.
							minutesBefore = customValue;
							// Calculate the reminder time based on the number of minutes before
							// Calendar.add is used to change the day,week,hour etc. above or
							// under a certain value...eg a day is 23:59hrs and 2 hours makes it 1:59 (next day)
							reminderTime.add(Calendar.MINUTE,-minutesBefore);
						}else if(rbHours.isChecked()){
							// Example for timed events: 2 hours gives minutesBefore 120, which is
							// stored unchanged because the save step recomputes only the all-day
							// offset.
							minutesBefore = customValue * 60;
							reminderTime.add(Calendar.HOUR_OF_DAY,-customValue);
						}else if(rbDays.isChecked()){
							// For all-day events this value is replaced during the save: 1 day
							// with the reminder at 09:00 moves reminderTime to 09:00 the day
							// before, and midnight minus that is 900 minutes.
							minutesBefore = customValue * 1440;
							reminderTime.add(Calendar.DATE,-customValue);
						}else if(rbWeeks.isChecked()){
							// Example for all-day events: 1 week at 09:00 is first 10080 here, but
							// the save step measures from midnight and stores 6 days 15 hours,
							// that is 9540 minutes.
							minutesBefore = customValue * 10080;
							reminderTime.add(Calendar.WEEK_OF_YEAR,-customValue);
						}
					}
					saveCustomNotification(evenType);
				}else{
					uiHelper.showTimedToast(getActivity(), getActivity().getResources().getString(R.string.empty_val), 3000L);				
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				notifMethod = 1;
				dialog.dismiss();
			}
		});
		AlertDialog chooseNotificationDialog = builder.create();
		chooseNotificationDialog.show();
		uiHelper.styleDialog(chooseNotificationDialog,getActivity(),false);
		
		// The reminder time controls are visible only in the all-day form, so only that form needs
		// them to open the picker.
		if(evenType ==  1){
			time.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showTimePicker();
				} 
			});	
			selectTimeImageButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showTimePicker();
				}
			});
		}
	}
			
	// This method loads the visible all day default notifications into their rows
	@SuppressWarnings("unchecked")
    private void loadAllDayNotificationRows(){// load existing all day notification preferences
		DefaultNotificationDao db = new DefaultNotificationDao(getActivity());
		ArrayList<NotificationItem> allDayNotifications = db.getVisibleAllDayDefaultNotifications(accountOwner);
		allDayRows.clear();
		allDayAlarmRowsLayout.removeAllViews();
		if(allDayNotifications.size()>0){
			for(int a=0;a<allDayNotifications.size();a++){
				NotificationItem notificationItem = allDayNotifications.get(a);
				int defNotificationId = notificationItem.getId();
				int minutes = notificationItem.getMinutes();
				String methodStr = notificationItem.getMethod();
				int methodInt = 0;
				// Maps the stored method string to the 2 and 1 codes used by the rows; any other
				// string becomes 0.
				if(methodStr.equals("EMAIL")){
					methodInt = 2; 
				}else if(methodStr.equals("ALERT")){
					methodInt = 1; 
				}
				// All-day rows are described with describeReminderTime, while timed rows use
				// describeAlert, so both offsets read in terms of their own event type.
				addAllDayRowView(defNotificationId,notificationFormatter.describeReminderTime(minutes, methodInt),minutes,methodInt);
			}
		}
		
	}

	// This method loads the visible timed default notifications into their rows
	@SuppressWarnings("unchecked")
	private void loadTimedNotificationRows(){
		DefaultNotificationDao db = new DefaultNotificationDao(getActivity());
		ArrayList<NotificationItem> timedNotifications = db.getVisibleTimedDefaultNotifications(accountOwner);
		timedRows.clear();
		alarmRowsLayout.removeAllViews();
		if(timedNotifications.size()>0){
			for(int a=0;a<timedNotifications.size();a++){
				NotificationItem notificationItem = timedNotifications.get(a);
				int defNotificationId = notificationItem.getId();
				int minutes = notificationItem.getMinutes();
				String methodStr = notificationItem.getMethod();
				int methodInt = 0;
				if(methodStr.equals("EMAIL")){
					methodInt = 2; 
				}else if(methodStr.equals("ALERT")){
					methodInt = 1; 
				}
				addTimedRowView(defNotificationId, notificationFormatter.describeAlert(minutes, methodInt),minutes,methodInt);
			}
		}
	}
	
	/* This method shows a dialog that lists the default notification times and you can also add a custom time.
	 * When the user clicks on any of the items, it is added to the matching rows of the main settings page.
	*/
	private void showNotificationListDialog(final int eventType){
		LayoutInflater li = (LayoutInflater)getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View dialogView = li.inflate(R.layout.event_notifications_listview, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.mipmap.ic_launcher).setTitle(R.string.add_default_notifications).setView(dialogView);	
		ListView notificationListView = (ListView)dialogView.findViewById(R.id.lvEventNotificationList);
		notificationListView.setAdapter(notificationAdapter);
		notificationListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int pos,long id) {
				// Each list row carries the record id, minutes and method in hidden text views,
				// which are parsed back here to build the settings row.
				if(view!= null){
					themeHelper.applyThemeSelectableBackground(getActivity(),view);
					TextView id_val = (TextView)view.findViewById(R.id.tvEventNotificationId);
					TextView minutes = (TextView)view.findViewById(R.id.tvEventNotificationMinutes);
					TextView method = (TextView)view.findViewById(R.id.tvEventNotificationMethod);
					TextView description = (TextView)view.findViewById(R.id.tvEventNotificationText);
					ImageView tick = (ImageView)view.findViewById(R.id.ivTick);
					if(theme.equals("DARK_MODE_TOOLBAR")){
						tick.setImageResource(R.drawable.ic_tick_dark);
					}
					tick.setVisibility(View.VISIBLE);
					int defNotificationId =  Integer.parseInt(id_val.getText().toString());
				    int itemMinutes =  Integer.parseInt(minutes.getText().toString());
				    String methodString =  method.getText().toString();
				    String desc = description.getText().toString();
				    // A row whose description reads Customize is the placeholder appended in
				    // onClick and opens the custom dialog instead of adding a stored default.
				    if(!desc.equals("Customize")){
				    	int methodValue = 1;
				    	if(methodString.equals("ALERT")){
				    		methodValue = 1;
				    	}else if(methodString.equals("EMAIL")){
				    		methodValue = 2;	
				    	}
				    	/*This checks the current event type and adds the notification to the relevant list View*/
				    	if(eventType == 1){
				    		addAllDayRowView(defNotificationId, desc,itemMinutes,methodValue);
				    	}else{
				    		addTimedRowView(defNotificationId, desc,itemMinutes,methodValue);
				    	}
				    	// Flag 1 makes the record show up again the next time the rows load from
				    	// getVisible...DefaultNotifications.
				    	updateNotificationFlag(defNotificationId,1);
				    	dialogHandler.sendEmptyMessage(0);
				    }else{
				    	// The custom dialog is a separate local dialog, so the message sent next
				    	// closes only the list dialog held in the dialog field.
				    	showCustomNotificationDialog(eventType);
				    	dialogHandler.sendEmptyMessage(0);
				    }
				}
			}
		});
		dialog = builder.create();
		dialog.show();
		uiHelper.styleDialog(dialog,getActivity(),false);
	}

	// this is the handler that closes the notification list dialog as soon as an item in it is picked
	private Handler dialogHandler = new Handler(){
		@Override    
		public void handleMessage(Message msg) {
			int what = msg.what;
			if(what == 0){
				if(dialog != null){
					dialog.dismiss();
				}
			}
		}
	};
	
	/**
	 * value 1 shows the default on this page and 0 hides it; the record itself stays in the
	 * database.
	 */
	private void updateNotificationFlag(final int defNotificationId,int value){
		DefaultNotificationDao db = new DefaultNotificationDao(getActivity());
		db.updateNotificationVisibility(defNotificationId, value);
	}
	// this method adds all day default notifications 
	private void addAllDayRowView(final int id,String timeTextDetails,final int minutes,int method){
		LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		final View row = layoutInflater.inflate(R.layout.add_default_notification_row_item_adapter, null);
		final TextView notificationId = (TextView)row.findViewById(R.id.tvDefNotificationId);
		final TextView notificationDetail = (TextView)row.findViewById(R.id.tvDefNotificationTimeText);
		final TextView minutesBefore = (TextView)row.findViewById(R.id.tvDefNotificationMinutes);
		final TextView notificationMethod = (TextView)row.findViewById(R.id.tvDefNotificationMethod);
		removeNotifButton = (ImageButton)row.findViewById(R.id.ibDefRemoveNotificationTime);
		// Reads theme, so onCreateView must assign it before any rows are loaded or a null theme
		// would fail here.
		if(theme.equals("DARK_MODE_TOOLBAR")){
			removeNotifButton.setImageResource(R.drawable.ic_remove_button_dark);
		}
		notificationId.setText(String.valueOf(id));
		notificationDetail.setText(timeTextDetails);
		minutesBefore.setText(String.valueOf(minutes));
		notificationMethod.setText(String.valueOf(method));
		allDayRows.add(row);
		removeNotifButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				allDayRows.remove(row);
				allDayAlarmRowsLayout.removeView(row);
				updateNotificationFlag(id,0);
			}
		});	
		allDayAlarmRowsLayout.addView(row);
	}

	// This method adds the new custom notification entered via the user to the list view
	private void saveCustomNotification(int eventType){
		DefaultNotificationDao db = new DefaultNotificationDao(getActivity());
		// The largest id so far; read again after the insert below, so a new row's remove button
		// hides that new row.
		int notificationId = db.getMaxDefaultNotificationId();
		// Whole minutes from reminderTime up to the event's midnight, for example 09:00 the day
		// before gives 900; it is used only for all-day events.
		int minutes = (int)((eventTime.getTimeInMillis()-reminderTime.getTimeInMillis())/1000/60);
		if(eventType == 1){
			minutesBefore = minutes;
		}		
		String textDescription = "";
		if(eventType == 1){
			textDescription = notificationFormatter.describeReminderTime(minutesBefore, notifMethod);
		}else{
			textDescription = notificationFormatter.describeAlert(minutesBefore, notifMethod);
		}
		String method = "ALERT";
		
		if(notifMethod == 2){
			method = "EMAIL";
		}		
		// Matching is on account, event type, minutes and method, so the same offset with email
		// and with alert count as two different defaults.
		boolean notificationExists = db.hasDefaultNotification(accountOwner, eventType, minutesBefore, method);
		if(notificationExists == false){
			// Add custom notification to repository if it is new
			HashMap<String,String> newDefaultNotification = new HashMap<String,String>();
			newDefaultNotification.put("defNotificationAcOwner", accountOwner);
			newDefaultNotification.put("defNotificationMinutes", String.valueOf(minutesBefore));
			newDefaultNotification.put("defNotificationMethod", method);
			newDefaultNotification.put("isAllDay", String.valueOf(eventType));
			// Mark as 1 so it is shown in the settings page
			newDefaultNotification.put("showInDefNotificationSettings", "1");
			db.insertDefaultNotification(newDefaultNotification);	
			notificationId = db.getMaxDefaultNotificationId();
		}else{
			// Finds the already stored record with the same minutes and method so its id can be
			// made visible again instead of inserting a duplicate.
			ArrayList<NotificationItem> existing = eventType == 1 ? db.getAllDayDefaultNotifications(accountOwner) : db.getTimedDefaultNotifications(accountOwner);
			for(NotificationItem item : existing){
				if(item.getMinutes() == minutesBefore && method.equals(item.getMethod())){
					notificationId = item.getId();
					updateNotificationFlag(notificationId,1);
					break;
				}
			}
		}
		if(eventType == 1){
			addAllDayRowView(notificationId,textDescription,minutesBefore,notifMethod);
		}else{
			addTimedRowView(notificationId,textDescription,minutesBefore,notifMethod);
		}
	}
	
	
	// this method adds default non-all day or timed notifications.
	private void addTimedRowView(final int id,String timeTextDetails,final int minutes,int method){
		LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		final View row = layoutInflater.inflate(R.layout.add_default_notification_row_item_adapter, null);
		final TextView notificationId = (TextView)row.findViewById(R.id.tvDefNotificationId);
		final TextView notificationDetail = (TextView)row.findViewById(R.id.tvDefNotificationTimeText);
		final TextView minutesBefore = (TextView)row.findViewById(R.id.tvDefNotificationMinutes);
		final TextView notificationMethod = (TextView)row.findViewById(R.id.tvDefNotificationMethod);
		removeNotifButton = (ImageButton)row.findViewById(R.id.ibDefRemoveNotificationTime);
		if(theme.equals("DARK_MODE_TOOLBAR")){
			removeNotifButton.setImageResource(R.drawable.ic_remove_button_dark);
		}
		notificationId.setText(String.valueOf(id));
		notificationDetail.setText(timeTextDetails);
		minutesBefore.setText(String.valueOf(minutes));
		notificationMethod.setText(String.valueOf(method));
		timedRows.add(row);
		removeNotifButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				timedRows.remove(row);
				alarmRowsLayout.removeView(row);
				updateNotificationFlag(id,0);
			}});	
		alarmRowsLayout.addView(row);
	}

	
	/**
	 * Called from onCreateView only when uiHelper reports that ads are not disabled.
	 */
	private void loadAdView() {
		adView = rootView.findViewById(R.id.adRectView);
		uiHelper.loadAd(adView,getActivity());
	}
	
	/**
	 * Opens at the hour and minute already in reminderTime; the time_format preference set to true
	 * gives a 24-hour clock, false or missing gives a 12-hour one.
	 */
	private void showTimePicker(){
		int hour = reminderTime.get(Calendar.HOUR_OF_DAY);
		int minute = reminderTime.get(Calendar.MINUTE);
		TimePickerDialog tpd;
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		if(defaultPrefs.getBoolean("time_format", false)){
			tpd = new TimePickerDialog(getActivity(),timeSetListener, hour,minute,true);
		}else{
			tpd = new TimePickerDialog(getActivity(),timeSetListener, hour,minute,false);	
		}
		tpd.setOnCancelListener(cancelListener);
		tpd.setOnDismissListener(dismissListener);
		tpd.show();
	}
	/**
	 * Swaps in the dark icons for the page controls; each is checked for null so the method can
	 * run before the views are found.
	 */
	private void applyDarkModeIcons(){
		if(theme.equals("DARK_MODE_TOOLBAR")){
			if(manageNotifications!=null){manageNotifications.setImageResource(R.drawable.ic_forward_dark);}
			if(addNotifIcon!=null){addNotifIcon.setImageResource(R.drawable.ic_add_notification_dark);}
			if(addAllDayNotifIcon!=null){addAllDayNotifIcon.setImageResource(R.drawable.ic_add_notification_dark);}		
		}
	}
	@Override
	public void onClick(View v) {
		fragmentManager = getActivity().getFragmentManager();
		int viewId = v.getId();
		if (viewId == R.id.tvAddNotification) {
			// initialize the adapter with default values
			ArrayList<NotificationItem> timedNotifications = new DefaultNotificationDao(getActivity()).getTimedDefaultNotifications(accountOwner);
			// add a record representing the custom notification from user.
		    final NotificationItem notificationItem = new NotificationItem();
		    notificationItem.setMethod("Customize");
		    timedNotifications.add(notificationItem);
			notificationAdapter = new EventNotificationAdapter(getActivity(),R.layout.event_notification_list_adapter, timedNotifications);
			showNotificationListDialog(0);
		} else if (viewId == R.id.tvAllDayAddNotification) {
			// initialize the adapter with default values
			ArrayList<NotificationItem> allDayNotifications = new DefaultNotificationDao(getActivity()).getAllDayDefaultNotifications(accountOwner);
			// show all day option for customize
		    final NotificationItem addCustomAllDayNotificationItem = new NotificationItem();
		    addCustomAllDayNotificationItem.setMethod("Customize");
		    allDayNotifications.add(addCustomAllDayNotificationItem);			
			notificationAdapter = new EventNotificationAdapter(getActivity(),R.layout.event_notification_list_adapter, allDayNotifications);
			showNotificationListDialog(1);
		}
	}
	
	public CalendarSettingsFragment() {}
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		app = (RemindNoteApp)getActivity().getApplicationContext();
		uiHelper = new AppHelper(getActivity());
		menuHelper = new DeviceHelper(getActivity());
		timeFormatter = new DateFormatter(getActivity());
		themeHelper = new ThemeHelper(getActivity());
        appPrefs  = getActivity().getApplicationContext().getSharedPreferences("apphelper", getActivity().getApplicationContext().MODE_PRIVATE);
		notificationFormatter = new CalendarSyncHelper(getActivity());
		// this fragment adjusts the options menu
		setHasOptionsMenu(true);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_cal_settings, container,false);
		adView = (AdManagerAdView)rootView.findViewById(R.id.adRectView);
		scrollView = (ScrollView)rootView.findViewById(R.id.svMainLayout);
		app = (RemindNoteApp)getActivity().getApplicationContext();
		toolbar = (Toolbar)getActivity().findViewById(R.id.appToolbar);
		toolbar.setTitle(getActivity().getResources().getString(R.string.cal_settings_page_title));
		// With no signed-in account, accountOwner stays null and the DAO lookups below receive
		// null.
		account = app.getSignInAccount();
		if(account!=null){
			accountOwner = account.getEmail();
		}
		accountContent = (FrameLayout)rootView.findViewById(R.id.fl_account_content);
		
		// Control objects on the page
		manageAllNotifications = (TextView)rootView.findViewById(R.id.tvManageAllNotifications);
		manageNotifications = (ImageButton)rootView.findViewById(R.id.ibManageNotifications);
		addNotifIcon = (ImageView)rootView.findViewById(R.id.ivAddNotification);
		addAllDayNotifIcon = (ImageView)rootView.findViewById(R.id.ivAddAllDayNotification);
		addNotification = (TextView)rootView.findViewById(R.id.tvAddNotification);
		addAllDayNotification = (TextView)rootView.findViewById(R.id.tvAllDayAddNotification);
		alarmRowsLayout = (LinearLayout)rootView.findViewById(R.id.notification_alarm_rows_layout);
		allDayAlarmRowsLayout = (LinearLayout)rootView.findViewById(R.id.notification_allday_alarm_rows_layout);

		menuHelper = new DeviceHelper(getActivity());
		themeHelper = new ThemeHelper(getActivity());
		theme = app.getToolbarType();
		uiHelper.applyViewBackground(scrollView);

		if(theme.equals("DARK_MODE_TOOLBAR")){
			applyDarkModeIcons();
		}
		// Apply a click event listener 
		addNotification.setOnClickListener(this);
		addAllDayNotification.setOnClickListener(this);
		if(!uiHelper.isAdDisabled(getActivity())){
			loadAdView();
		}

		//Load timed and all day notifications
		timedRows.clear();
		allDayRows.clear();
		loadTimedNotificationRows();
		loadAllDayNotificationRows();
		// Add click event listener that opens the notification management page
		manageAllNotifications.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment fragment = new NotificationManageFragment();
				Bundle bundle = new Bundle();
			    bundle.putString("eventListType", "NORMAL");
				fragment.setArguments(bundle);
				fragmentManager = getFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit(); 
			}
		});
		
		// Add click event listener that opens the notification management page
		manageNotifications.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment fragment = new NotificationManageFragment();
				Bundle bundle = new Bundle();
			    bundle.putString("eventListType", "NORMAL");
				fragment.setArguments(bundle);
				fragmentManager = getFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit(); 
			}
		});
		
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		// remove any pending dialog handler messages
		if(dialogHandler != null){
			dialogHandler.removeCallbacksAndMessages(null);
		}
		// release the ad view
		if(adView != null){
			if (adView != null) {
				adView.removeAllViews();
				adView.destroy();
			}
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}
	// Controls the visibility/invisibility of menu items in this page
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		for(int i=0;i<menu.size();i++){
			menu.getItem(i).setVisible(false);
		}
		menuHelper.showMenuItems(menu);
		menu.findItem(R.id.add_note_event).setVisible(true);
	}
	@Override
	public void onResume() {
		super.onResume();
		if(app == null){
			app = (RemindNoteApp)getActivity().getApplicationContext();
		}
		// Set theme
		if(toolbar != null){
			themeHelper.applyToolbarTheme(getActivity(),toolbar);
			uiHelper.applyToolbarBackground(getActivity(),toolbar);
		}
		account = app.getSignInAccount();
		if (adView != null) {
			adView.resume();
		}
		if(fragmentManager == null){
			fragmentManager = getActivity().getFragmentManager();
		}
		final NavigationView navigationView = (NavigationView)getActivity().findViewById(R.id.nav_view);
		// Puts back the calendar drawer menu if another page replaced it, detected by its calendar
		// item being missing.
		if(navigationView.getMenu().findItem(R.id.nav_menu_cal_items)==null){
			navigationView.getMenu().clear();
			navigationView.inflateMenu(R.menu.calendar_drawer);
		}
		if(account!=null){
			accountOwner = account.getEmail();
		}

		if(toolbar.getVisibility() == View.GONE){
			toolbar.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onStop() {
		// remove any dialog handler messages that may be in the queue
		if(dialogHandler != null){
			dialogHandler.removeCallbacksAndMessages(null);
		}
		super.onStop();
	}


	
}
