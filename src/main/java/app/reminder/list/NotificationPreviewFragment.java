/*
 * Shows one reminder and its note on a read-only screen, from which the user can snooze it, mark
 * it done, edit, delete or share it, and export or open its image and drawing. onCreate reads the
 * reminder id, date-time and future-validity flag from the arguments. onCreateView binds the views
 * and calls loadReminder, which fetches the reminder and note; loadNote and showReminderDetails
 * then fill in the screen and set the shared fields that later handlers read, such as
 * reminderCategory, scheduleType, repeatType, imageBytes, drawingBitmap, voiceNote and
 * noteListItems. onResume renders the checklist, reapplies the colour and prepares a fresh
 * MediaPlayer for the voice note. onClick, playVoice, pauseVoice and stopVoice drive that player,
 * and onStop releases it. Leaving the screen replaces the activity's content frame with another
 * fragment.
 */
package app.reminder.list;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import app.helper.AppHelper;
import app.helper.DateFormatter;
import app.helper.DeviceHelper;
import app.helper.StringListener;
import app.helper.ThemeHelper;

import app.compose.GreetingSmsFragment;
import app.db.ContactDao;
import app.db.DrawingDao;
import app.db.NoteCategoryDao;
import app.db.NoteDao;
import app.db.NoteListItemDao;
import app.db.PicDao;
import app.db.ReminderDao2;
import app.db.ReminderDao3;
import app.db.ReminderIntervalDao;
import app.db.VoiceFileDao;
import app.filebrowser.FileListDialog;
import app.reminder.ui.NoteEditFragment;

import model.ChecklistItem;
import model.Category;
import model.ContactInfo;
import model.DrawingRecord;
import model.Note;
import model.NoteImage;
import model.Reminder2;
import model.ReminderInterval;
import model.VoiceFile;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;
import com.teldemex.app.remindnote.util.NotifierAlarmReceiver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class NotificationPreviewFragment extends Fragment implements View.OnClickListener, StringListener {
	private ImageButton callButton;
	ImageView categoryImage, intervalImage, canvasDrawingImage, retrievedHintImage, voiceAlertIcon;
	Bitmap drawingBitmap;
	TextView advReminderText, reminderIdText, reminderNameText, reminderDetailsText, imageViewText, drawViewText, noteCategoryText, voiceNoteCheckText, todayReminderText, remindDateText, lastModifiedText, contactNameText, contactNumberText, contactNameLabel;
	private Button doneButton, snoozeButton;
	Button greetButton, exportImageButton, exportDrawingButton, showExplorerButton, showDrawingFolderButton;
	AppHelper db;
	private DateFormatter textFormatter;
	DeviceHelper categoryHelper;
	ThemeHelper themeHelper;
	Calendar calendar = Calendar.getInstance();
	Intent alarmIntent;
	FragmentManager fragmentManager;
	private String voiceFileName;
	/**
	 * repeatType holds the first reminder's "remind me till" value: "Forever", "Onetime" or a
	 * date-time string. reminderCategory and scheduleType are filled by showReminderDetails and
	 * read later by loadNote and showRepeatStatus.
	 */
	String reminderStatus, reminderCategory, scheduleType, repeatIntervalText = null, repeatType, reminderDateTime;
	private HashMap extras;
	private AdManagerAdView adRectView;
	AdManagerAdView bottomAdView;
	FrameLayout contentFrame, adBottomContainer;
	LinearLayout noteListLayout, contactsLayout;
	Toolbar toolbar;
	CheckBox selectCheckBox;
	TextView noteListItemName;
	/**
	 * themeName starts as "white_note" and afterwards holds the last name passed to onResult, so
	 * onResume can reapply the same colour.
	 */
	String themeName = "white_note", voiceFilePath = null;
	/**
	 * noteListViews collects the inflated checklist rows. noteListItems holds the ChecklistItem
	 * objects that loadNote reads; onResume renders them and buildShareText numbers them.
	 */
	List noteListViews = new ArrayList();
	ArrayList noteListItems = new ArrayList();
	/**
	 * The handler and progressUpdater form the seek bar refresh loop started by playVoice; onStop
	 * removes pending callbacks.
	 */
	Handler handler = new Handler();
	Runnable progressUpdater;
	private MediaPlayer mediaPlayer;
	RelativeLayout voicePlayLayout;
	ImageButton playButton, stopButton, pauseButton;
	ScrollView scrollView;
	SeekBar audioSeekBar;
	VoiceFile voiceNote;
	int reminderId, noteId;
	String noteText = "";
	/**
	 * imageBytes is the stored note picture. drawingHeader comes from getDrawingBytes and
	 * drawingData from getBackgroundBytes; overlayBitmaps combines the two into drawingBitmap.
	 */
	byte[] imageBytes, drawingHeader, drawingData;
	/**
	 * validityTime is 0 for "Forever" and "Onetime" and otherwise holds the millisecond value
	 * parsed from the till date.
	 */
	long validityTime = (long) 0;
	private boolean playbackCompleted = false;
	View rootView;
	Note note;
	/**
	 * validForFuture comes from the "isValidForFuture" argument and decides whether the Done
	 * button dismisses the occurrence or marks the reminder done.
	 */
	boolean validForFuture = false;
	RemindNoteApp app;
	String themeMode;
	/**
	 * tempImageFile is the JPEG that shareNote writes for attachments; onActivityResult deletes
	 * it.
	 */
	private File tempImageFile;
	ArrayList reminderList;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {      
	    super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);        
	    // Request code 0 is the one shareNote passes when it starts the chooser, so this branch
	    // removes the temporary share image after the chooser returns.
	    if (requestCode == 0) {
	    	tempImageFile.delete();
	    }
	}
		
	@Override
	public void onClick(View arg0) {
		// Only the three audio buttons are routed here. The visibility swaps keep Play visible
		// while paused or stopped, and Pause plus Stop visible while playing; any other view id
		// does nothing.
		switch (arg0.getId()) {
		case R.id.ibAudioPlay:
			// Starts the player that onResume prepared and begins the 250 ms seek bar refresh
			// loop.
			playVoice(voiceFileName);
			playButton.setVisibility(View.GONE);
			stopButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.VISIBLE);
			break;
		case R.id.ibAudioStop:
			playButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.GONE);
			stopButton.setVisibility(View.GONE);
			stopVoice();
			break;
		case R.id.ibAudioPause:
			pauseVoice(voiceFileName);
			stopButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.GONE);
			playButton.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper objects all take the activity, so they are built here in onCreate, before any
		// view or data work that uses them.
		db = new AppHelper(getActivity());
		categoryHelper = new DeviceHelper(getActivity());
		themeHelper = new ThemeHelper(getActivity());
		textFormatter = new DateFormatter(getActivity());
		app = (RemindNoteApp) getActivity().getApplicationContext();
		// Without this call, onPrepareOptionsMenu and onOptionsItemSelected would not be called
		// for this fragment.
		setHasOptionsMenu(true);
		// getArguments must not be null. Bundle returns 0 for a missing int key and false for a
		// missing boolean, so a missing "reminderId" makes loadReminder look up id 0.
		Bundle bundle = this.getArguments();
		reminderId = bundle.getInt("reminderId");
		reminderDateTime = bundle.getString("reminderDateTime");
		validForFuture = bundle.getBoolean("isValidForFuture");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	private String formatReminderDate(Reminder2 reminder) {
		// Used by showNextReminderText to print each pending reminder's next occurrence in the
		// local date-time format.
		return textFormatter.formatDateTimeLocal(reminder.getNextReminderDateTime(), getActivity());
	}
	
	/**
	 * Sets the skip-lock flag before the app leaves the foreground, then wraps the intent in a
	 * chooser. It returns false only when no activity can handle the intent, so callers can show
	 * the "download an image viewer" toast.
	 */
	private boolean launchChooser(Intent intent) {
		try {
			app.setSkipLockOnReturn(true);
			getActivity().startActivity(Intent.createChooser(intent, "Select App to Open the File:"));
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_notification_preview, container, false);
		adRectView = rootView.findViewById(R.id.adRectView);
		// The toolbar, the content frame and the bottom ad views belong to the hosting activity's
		// layout, not to rootView, so the activity must contain these ids.
		toolbar = (Toolbar) getActivity().findViewById(R.id.appToolbar);
		toolbar.setTitle(getActivity().getResources().getString(R.string.view_page_title));
		contentFrame = (FrameLayout) getActivity().findViewById(R.id.content_frame);
		adBottomContainer = (FrameLayout) getActivity().findViewById(R.id.fl_ad_bottom);
		bottomAdView = (AdManagerAdView) getActivity().findViewById(R.id.adBottomView);
		// loadAdView looks the rect ad up through rootView, so it must run after rootView has been
		// inflated.
		loadAdView();
		scrollView = (ScrollView) rootView.findViewById(R.id.svNotificationPreview);
		audioSeekBar = (SeekBar) rootView.findViewById(R.id.sbAudio);
		audioSeekBar.setVisibility(View.GONE);
		// This first player only exists until onResume, which releases it and creates the one that
		// is actually used.
		mediaPlayer = new MediaPlayer();
		noteListLayout = rootView.findViewById(R.id.notelistitem_rows_layout);
		contactsLayout = rootView.findViewById(R.id.contactsLayout);
		voicePlayLayout = (RelativeLayout) rootView.findViewById(R.id.voicePlayLayout);
		playButton = (ImageButton) rootView.findViewById(R.id.ibAudioPlay);
	    stopButton = (ImageButton) rootView.findViewById(R.id.ibAudioStop);
	    pauseButton = (ImageButton) rootView.findViewById(R.id.ibAudioPause);
		reminderIdText = (TextView) rootView.findViewById(R.id.tvReminderId);
		reminderNameText = (TextView) rootView.findViewById(R.id.tvReminderName);
		reminderDetailsText = (TextView) rootView.findViewById(R.id.tvReminderDetails);
		todayReminderText = (TextView) rootView.findViewById(R.id.tvTodayReminder);
		lastModifiedText = (TextView) rootView.findViewById(R.id.tvLastModifiedDate);
		doneButton = (Button) rootView.findViewById(R.id.bDone);
		snoozeButton = (Button) rootView.findViewById(R.id.bSnooze);
		greetButton = (Button) rootView.findViewById(R.id.bGreet);
		exportImageButton = (Button) rootView.findViewById(R.id.bExportImage);
		exportDrawingButton = (Button) rootView.findViewById(R.id.bExportDrawing);
		showExplorerButton = (Button) rootView.findViewById(R.id.bShowExplorer);
		showDrawingFolderButton = (Button) rootView.findViewById(R.id.bShowDrawingFolder);
		greetButton.setVisibility(View.GONE);
		callButton  = (ImageButton) rootView.findViewById(R.id.ibPlaceCall);
		noteCategoryText  = (TextView) rootView.findViewById(R.id.tvNoteCategory);
		voiceNoteCheckText = (TextView) rootView.findViewById(R.id.tvVoiceNoteCheck);
		imageViewText = (TextView) rootView.findViewById(R.id.tvImageViewText);
		drawViewText = (TextView) rootView.findViewById(R.id.tvDrawViewText);
		intervalImage = (ImageView) rootView.findViewById(R.id.ivIntervalImage);
		retrievedHintImage = (ImageView) rootView.findViewById(R.id.ivReminderHintRetrieved);
		categoryImage = (ImageView) rootView.findViewById(R.id.ivCatImage);
		canvasDrawingImage = (ImageView) rootView.findViewById(R.id.ivCanvasDrawing);
		contactNameLabel  = (TextView) rootView.findViewById(R.id.tvContactNameText);
		contactNameText  = (TextView) rootView.findViewById(R.id.tvContactName);
		contactNumberText  = (TextView) rootView.findViewById(R.id.tvContactNumber);
		remindDateText = (TextView) rootView.findViewById(R.id.tvRemindDate);
		advReminderText = (TextView) rootView.findViewById(R.id.tvAdvReminder);
		voiceAlertIcon = (ImageView) rootView.findViewById(R.id.ivVoiceAlert);

		// themeMode must be set before loadReminder runs, because loadNote and showReminderDetails
		// choose icons by it. applyDarkIcons runs only after every button it touches has been
		// found.
		themeMode = app.getToolbarType();
		// The dark toolbar mode is read from the app's getToolbarType value; the same check picks
		// dark icons throughout this class.
		if (themeMode.equals("DARK_MODE_TOOLBAR")) {
			applyDarkIcons();
		}
		
		alarmIntent = new Intent(getActivity(), NotifierAlarmReceiver.class);
		// showReminderDetails later replaces this text with the category name followed by the
		// alert suffix.
		noteCategoryText.setText(reminderCategory);
		advReminderText.setVisibility(View.GONE);
		// Contact views start hidden. loadNote reveals the name only when a contact exists, and
		// the number and call button only when the number is non-empty.
		contactsLayout.setVisibility(View.GONE);
		contactNameLabel.setVisibility(View.GONE);
		callButton.setVisibility(View.GONE);
		contactNameText.setVisibility(View.GONE);
		contactNumberText.setVisibility(View.GONE);
		playButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);
		playButton.setVisibility(View.VISIBLE);
		stopButton.setVisibility(View.GONE);
		pauseButton.setVisibility(View.GONE);
		// Runs last, because it writes into every view field bound above.
		loadReminder();

		return rootView;
	}

	@Override
	public void onDestroy() {
		// Only the rect ad inside this fragment's layout is torn down; the bottom ad view belongs
		// to the activity and is left alone.
		if (adRectView != null) {
			if (adRectView != null) {
				adRectView.removeAllViews();
			    adRectView.destroy();
			}
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// The reminder is read again on every menu selection, so a reminder removed elsewhere
		// produces the "not available" toast instead of acting on stale data. super's result is
		// returned for every item.
		Reminder2 reminder = new ReminderDao2(getActivity()).findById(reminderId);
		if (reminder != null) {
			final int noteId = reminder.getNoteId();
			switch (menuItem.getItemId()) {
			// Pushes the editor for the reminder's note onto the back stack, so Back returns to
			// this preview.
			case R.id.edit:
				Bundle bundle = new Bundle();
				bundle.putInt("noteId", noteId);
				Fragment noteEditFragment = new NoteEditFragment();
				noteEditFragment.setArguments(bundle);
				fragmentManager = getActivity().getFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.addToBackStack(null);
				transaction.replace(R.id.content_frame, noteEditFragment).commit();
				break;

			case R.id.share_note:
				shareNote();	
				break;
	    	
			// Deletion is confirmed first. OK cancels both the ping alarm and the advance alarm,
			// using the reminder id and notification id, moves the note to trash and opens the
			// scheduled list without a back-stack entry.
			case R.id.delete:
				AlertDialog deleteNoteMessage = new AlertDialog.Builder(getActivity())
					.setTitle(R.string.delete_note)
					.setMessage(getActivity().getResources().getString(R.string.del_rem_7_days_message) + "\n" + getActivity().getResources().getString(R.string.alert_quest))
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							extras = new HashMap();
							extras.put("reminderId", reminderId);
							extras.put("notificationId", reminder.getNotificationId());

							NotifierAlarmReceiver notifierAlarmReceiver = new NotifierAlarmReceiver();
							notifierAlarmReceiver.cancelPingAlarm(getActivity(), extras, noteId);
							notifierAlarmReceiver.cancelAdvancedReminder(getActivity(), extras, noteId);
							// Trashes the note held in the field that loadReminder loaded, not a
							// note looked up from the reminder fetched in this handler.
							new NoteDao(getActivity()).moveNoteToTrash(note.getId());
							Bundle args = new Bundle();
							db.setNavCheckedItem(getActivity(), R.id.nav_scheduled);
							Fragment reminderListFragment = new ReminderListFragment();
							fragmentManager = getActivity().getFragmentManager();
							FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
							fragmentTransaction.replace(R.id.content_frame, reminderListFragment, null).commit();
							String message = getActivity().getResources().getString(R.string.del_rem_7_days_message);
							db.showTimedToast(getActivity(), message, 4000);
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
				deleteNoteMessage.show();
				// Styling is applied after show(), once the dialog's views have been created.
				db.styleDialog(deleteNoteMessage, getActivity(), true);
				break;
			}
		} else {
			String message = getActivity().getResources().getString(R.string.rem_not_available);
			db.showTimedToast(getActivity(), message, 3000);
		}
		return super.onOptionsItemSelected(menuItem);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	    if (adRectView != null) {
	    	adRectView.pause();
	    }
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		for (int index = 0; index < menu.size(); index++) {
	        MenuItem item = menu.getItem(index);
	        item.setVisible(false);
	    }
		categoryHelper.showMenuItems(menu);
		// Each of the nine items gets an icon resource chosen by toolbar mode, so all nine ids
		// must exist in the inflated menu.
		if (app.getToolbarType().equals("DARK_MODE_TOOLBAR")) {
			menu.findItem(R.id.archive).setIcon(2131230893);
			menu.findItem(R.id.unarchive).setIcon(2131230927);
			menu.findItem(R.id.edit).setIcon(2131231038);
			menu.findItem(R.id.delete).setIcon(2131231012);
			menu.findItem(R.id.make_a_copy).setIcon(2131231124);
			menu.findItem(R.id.share_note).setIcon(2131230923);
			menu.findItem(R.id.restore_note).setIcon(2131230917);
			menu.findItem(R.id.erase).setIcon(2131230902);
			menu.findItem(R.id.collaborate).setIcon(2131230897);			
		} else {
			menu.findItem(R.id.archive).setIcon(2131230892);
			menu.findItem(R.id.unarchive).setIcon(2131230926);
			menu.findItem(R.id.edit).setIcon(2131231037);
			menu.findItem(R.id.delete).setIcon(2131231009);
			menu.findItem(R.id.make_a_copy).setIcon(2131231123);
			menu.findItem(R.id.share_note).setIcon(2131230922);
			menu.findItem(R.id.restore_note).setIcon(2131230916);
			menu.findItem(R.id.erase).setIcon(2131230901);
			menu.findItem(R.id.collaborate).setIcon(2131230896);			
		}
		menu.findItem(R.id.edit).setVisible(true);
		menu.findItem(R.id.delete).setVisible(true);
		menu.findItem(R.id.share_note).setVisible(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		// app can be null if onCreate has not assigned it yet, so it is fetched again here.
		// List-view mode stays on while this screen is visible and onStop turns it off.
		if (this.app == null) {
			this.app = (RemindNoteApp) getActivity().getApplicationContext();
		}
		this.app.setListViewMode(true);

	    if (adRectView != null) {
	    	adRectView.resume();
	    }

	    // onStop releases the player, and a released MediaPlayer cannot be used again, so a new
	    // one is created on every resume.
	    if (mediaPlayer != null) {
	    	mediaPlayer.release();
	    }
	    mediaPlayer = new MediaPlayer();
	    // Reapplies the last colour passed to onResult, which after loadNote is the note's own
	    // colour when it has one.
	    if (themeName != null) {
	    	onResult(themeName);
	    }

	    // Checklist rows are built here rather than in loadNote. A checkbox change re-runs
	    // loadReminder and then onResume, which rebuilds the rows from fresh data.
	    if (noteListItems.size() != 0) {
	    	noteListLayout.setVisibility(View.VISIBLE);
        	showNoteList(noteListItems);
        }
    
        if (voiceNote != null) {
        	// voiceFileName must be set before getVoiceFilePath, which reads the field rather than
        	// taking an argument.
        	voiceFileName = voiceNote.getFileName();
        	voiceFilePath = getVoiceFilePath();
    		File voiceFile = new File(voiceFilePath);
    		if (voiceFile.exists()) {
    			mediaPlayer.release();
    			mediaPlayer = new MediaPlayer();
				// playbackCompleted is cleared for the new player; the completion listener sets it
				// again when a track ends.
				playbackCompleted = false;
				audioSeekBar.setVisibility(View.VISIBLE);
				audioSeekBar.setProgress(0);
	            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	            	public void onPrepared(MediaPlayer mp) {
	            		// The seek bar range is set to the track duration in milliseconds, which
	            		// matches the positions that updatePlaybackProgress writes.
	            		audioSeekBar.setMax(mediaPlayer.getDuration());
	            	}
	            });
	            
            	audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Only user drags move the player. The refresh loop calls setProgress with
						// fromUser false, so its updates do not feed back into seekTo.
						if (mediaPlayer != null && fromUser) {
							boolean isPlaying = mediaPlayer.isPlaying();
							try {
								if (isPlaying) {
									mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
								} else {
									mediaPlayer.seekTo(progress);
								}
							} catch (Exception e) {}
						}
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});

            	// When a track ends, the controls reset to Play only, and the same file is reset
            	// and prepared again so Play works without another resume. An IOException shows a
            	// file error toast, and other failures are ignored.
            	mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						audioSeekBar.setProgress(0);
						pauseButton.setVisibility(View.GONE);
						stopButton.setVisibility(View.GONE);
						playButton.setVisibility(View.VISIBLE);
						playbackCompleted = true;
						try {
							mediaPlayer.reset();
							mediaPlayer.setDataSource(voiceFilePath);
							mediaPlayer.prepare();
						} catch (IllegalStateException e) {
						} catch (IOException e) {
							db.showTimedToast(getActivity(), "File Error, Check if File Exists", 3000);
						} catch (Exception e) {
						}
					}
				});
	            
            	// This is the first prepare of the new player. On IOException the player section
            	// is hidden and the voice error text is shown, the same result as when the file is
            	// missing.
            	try {  
	            	mediaPlayer.reset();
	            	mediaPlayer.setDataSource(voiceFilePath);
	            	mediaPlayer.prepare();
	            	voicePlayLayout.setVisibility(View.VISIBLE);
		        } catch (IOException e) {
		        	audioSeekBar.setVisibility(View.GONE);
		        	voiceNoteCheckText.setText(getActivity().getResources().getString(R.string.voice_file_error));
		        	voicePlayLayout.setVisibility(View.GONE);
		        }

    		// The voice file is missing.
    		} else {
    			audioSeekBar.setVisibility(View.GONE);
	    		String voiceFileErrorMsg = getActivity().getResources().getString(R.string.voice_file_error);
    			voiceNoteCheckText.setText(voiceFileErrorMsg);
    			voicePlayLayout.setVisibility(View.GONE);
    		}
    	} else {
    		voicePlayLayout.setVisibility(View.GONE);
    	}

		// Hides any soft keyboard left open by the previous screen. Failures, for example when
		// there is no window token yet, are ignored.
		try {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
			rootView.clearFocus();
		} catch (Exception e) {}
	}

	@Override
	public void onStop() {
		// app is fetched again if still null before list-view mode is turned off.
		if (this.app == null) {
			this.app = (RemindNoteApp) getActivity().getApplicationContext();
		}
		this.app.setListViewMode(false);

		// The refresh loop is stopped before the player is released, so a queued update cannot
		// touch a released player.
		if (handler != null && progressUpdater != null) {
	    	handler.removeCallbacks(progressUpdater);
		}

		if (mediaPlayer != null) {
			// stop() throws IllegalStateException when the player was never prepared, so failures
			// are swallowed and teardown goes on to the UI reset.
			try {
				audioSeekBar.setProgress(0);
				mediaPlayer.stop();
		        mediaPlayer.reset();
		        mediaPlayer.release();
			} catch (Exception e) {}
		}   
		voicePlayLayout.setVisibility(View.GONE);
		playButton.setVisibility(View.VISIBLE);
		pauseButton.setVisibility(View.GONE);
		stopButton.setVisibility(View.GONE);	
		super.onStop();
	}
	
	@Override
	public void onResult(String resultText) {
		// Acts both as the StringListener callback and as the internal colour setter. It stores
		// the name, paints five backgrounds and the toolbar, and derives the status bar colour
		// from the part of the name before "_note": "white_note" gives "white".
		themeName = resultText;
		int color = themeHelper.getNoteColor(getActivity(), resultText);
		adBottomContainer.setBackgroundColor(color);
        bottomAdView.setBackgroundColor(color);
		contentFrame.setBackgroundColor(color);
		scrollView.setBackgroundColor(color);
		noteListLayout.setBackgroundColor(color);
		themeHelper.applyNoteToolbar(getActivity(), toolbar, resultText);
		if (resultText.contains("_note")) {
			String themeColor = resultText.substring(0, resultText.indexOf("_note"));
			themeHelper.applyStatusBarColor(getActivity(), themeColor);
		} else if (themeMode.equals("DARK_MODE_TOOLBAR")) {
			themeHelper.applyStatusBarColor(getActivity(), "black");
		} else {
			themeHelper.applyStatusBarColor(getActivity(), "white");
		}
	}

	private void applyDarkIcons() {
		// The null checks let this run even if some buttons have not been bound; onCreateView
		// calls it after all of them have been found. Each button gets a dark-variant icon
		// resource.
		if (themeMode.equals("DARK_MODE_TOOLBAR")) {
			if (playButton != null) {
				playButton.setImageResource(2131230951);
			}
			if (stopButton != null) {
				stopButton.setImageResource(2131230953);
			}
			if (pauseButton != null) {
				pauseButton.setImageResource(2131230949);
			}
			if (callButton != null) {
				callButton.setImageResource(2131230972);
			}
			if (exportImageButton != null) {
				exportImageButton.setCompoundDrawablesWithIntrinsicBounds(0, 2131231049, 0, 0);
			}
			if (showExplorerButton != null) {
				showExplorerButton.setCompoundDrawablesWithIntrinsicBounds(0, 2131231341, 0, 0);
			}
			if (exportDrawingButton != null) {
				exportDrawingButton.setCompoundDrawablesWithIntrinsicBounds(0, 2131231049, 0, 0);
			}
			if (showDrawingFolderButton != null) {
				showDrawingFolderButton.setCompoundDrawablesWithIntrinsicBounds(0, 2131231341, 0, 0);
			}
			if (doneButton != null) {
				doneButton.setCompoundDrawablesWithIntrinsicBounds(0, 2131231126, 0, 0);
			}
			if (snoozeButton != null) {
				snoozeButton.setCompoundDrawablesWithIntrinsicBounds(0, 2131231345, 0, 0);
			}
			if (greetButton != null) {
				greetButton.setCompoundDrawablesWithIntrinsicBounds(0, 2131231062, 0, 0);
			}
		}
	}
	
	private void loadReminder() {
		// noteId stays 0 when the reminder is missing, and the note is then looked up with id 0.
		// If no note is found, the reminder list is shown with a "not available" toast.
		Reminder2 reminder = new ReminderDao2(getActivity()).findById(reminderId);
		noteId = 0;
		if (reminder != null) {
			noteId = reminder.getNoteId();
		}
		note = new NoteDao(getActivity()).getNoteById(noteId);

    	if (note != null) {
			loadNote();
			// The reminder id and notification id are copied into finals so the Snooze and Done
			// listeners below can capture them.
			final int remId = reminder.getReminderId();	
			final String title = note.getTitle();
			final int notifId = reminder.getNotificationId();
	    	
	    	SharedPreferences settingsPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
	    	// The snooze length is read from default shared preferences and is 5 minutes when the
	    	// user has not set it.
	    	final int snoozeMinutes = settingsPreferences.getInt("prefCustomSnoozeInterval", 5);
	    	
	    	// Snooze schedules the receiver with the preview snooze action at now plus the snooze
	    	// length (09:58 with 5 minutes gives 10:03), records the new time through
	    	// snoozeReminder, and replaces this screen with the dashboard.
	    	snoozeButton.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			NotifierAlarmReceiver alarmReceiver = new NotifierAlarmReceiver();
	    			Calendar calendar = Calendar.getInstance();
	    			calendar.add(Calendar.MINUTE, snoozeMinutes);
	    			Intent intent = new Intent(getActivity(), NotifierAlarmReceiver.class);
	    			intent.setAction("com.teldemex.app.remindnote.ACTION_SNOOZE_PREVIEW");
	    			intent.putExtra("REMINDER_ID", remId);
	    			intent.putExtra("NOTIFICATION_ID", notifId);
	    			alarmReceiver.scheduleAlarm(getActivity(), calendar, intent);
	    			db = new AppHelper(getActivity());
	    			db.snoozeReminder(remId, calendar);
	    			String remSnoozed = getActivity().getResources().getString(R.string.reminder_snooze);
					db.showTimedToast(getActivity(), remSnoozed, 3000);
			    	DashboardFragment dashboardFragment = new DashboardFragment();
			    	fragmentManager = getFragmentManager();
					fragmentManager.beginTransaction().replace(R.id.content_frame, dashboardFragment).commit();
	    		}
	    	});
	    	
	    	// Done cancels the alarm built with the same action and extras. With validForFuture it
	    	// marks this occurrence "Dismissed"; otherwise markReminderDone runs with
	    	// reminderDateTime passed twice. The dashboard then replaces this screen.
	    	doneButton.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			NotifierAlarmReceiver alarmReceiver = new NotifierAlarmReceiver();
	    			Intent intent = new Intent(getActivity(), NotifierAlarmReceiver.class);
	    			intent.setAction("com.teldemex.app.remindnote.ACTION_SNOOZE_PREVIEW");
	    			intent.putExtra("REMINDER_ID", remId);
	    			intent.putExtra("NOTIFICATION_ID", notifId);
	    			alarmReceiver.cancelAlarm(getActivity(), intent);
	    			String remDone = getActivity().getResources().getString(R.string.rem_done);
	    			db.showTimedToast(getActivity(), remDone, 3000);	    	
	    			if (validForFuture) {
	    				db.updateReminderStatus(noteId, remId, reminderDateTime, "Dismissed");
	    			} else {
	    				db.markReminderDone(noteId, remId, reminderDateTime, reminderDateTime);
	    			}
			    	DashboardFragment dashboardFragment = new DashboardFragment();
			    	fragmentManager = getFragmentManager();
					fragmentManager.beginTransaction().replace(R.id.content_frame, dashboardFragment).commit();
	    		}
	    	});

			// Export and view listeners are attached only when a note was loaded.
			setExportClickListeners();
    	} else {
			String remUnavail = getActivity().getResources().getString(R.string.rem_not_available);
			ReminderListFragment reminderListFragment = new ReminderListFragment();
			fragmentManager = getActivity().getFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.content_frame, reminderListFragment).commit();
			db.setNavCheckedItem(getActivity(), R.id.nav_scheduled);
			db.showTimedToast(getActivity(), remUnavail, 3000);
    	}
	}
	
	private void loadNote() {
		// Index 0 is read, so the note must have at least one reminder. The first reminder of the
		// sorted list supplies the interval type id and the voice-alert flag used by this screen.
		ReminderDao3 reminderList1 = new ReminderDao3(getActivity());
		reminderList = reminderList1.getSortedRemindersOfNote(noteId);
		int intervalId = ((Reminder2) reminderList.get(0)).getReminderTypeId();
		int priority = ((Reminder2) reminderList.get(0)).getReminderVoiceAlert();
		// A voice-alert flag of 1 selects one icon pair and any other value selects the other;
		// within each pair, the icon depends on toolbar mode.
		if (priority == 1) {
			if (themeMode.equals("DARK_MODE_TOOLBAR")) {
				voiceAlertIcon.setImageResource(2131231367);
			} else {
				voiceAlertIcon.setImageResource(2131231362);
			}
		} else {
			if (themeMode.equals("DARK_MODE_TOOLBAR")) {
				voiceAlertIcon.setImageResource(2131231364);
			} else {
				voiceAlertIcon.setImageResource(2131231363);
			}
		}
		
    	PicDao picDao;

		// noteListItems is replaced here but only drawn by onResume.
		noteListItems = new NoteListItemDao(getActivity()).getItemsForNote(noteId);
		VoiceFileDao voiceFileDao = new VoiceFileDao(getActivity());
		voiceNote = voiceFileDao.findByNoteId(noteId);
		// Archived and deleted notes show their status after the title, for example "Shopping -
		// (Archived ) ".
		if (note.getStatus().equals("Archived")) {
			reminderNameText.setText(note.getTitle() +  " - (" + note.getStatus() + " ) ");
		} else if (note.getStatus().equals("Deleted")) {
			reminderNameText.setText(note.getTitle() +  " - (" + note.getStatus() + " ) ");
		} else {
			reminderNameText.setText(note.getTitle());
		}
		String noteBackgroundColor = note.getColor();
		// The note's own colour takes priority; without one, the current themeName is reapplied.
		if (noteBackgroundColor != null) {
			onResult(noteBackgroundColor);
		} else {
			onResult(themeName);
		}
		
		// Details that are null or only whitespace hide the details view entirely.
		if (note.getDetails() != null && !note.getDetails().trim().equals("")) {
			reminderDetailsText.setVisibility(View.VISIBLE);
			reminderDetailsText.setText(note.getDetails());
		} else {
			reminderDetailsText.setVisibility(View.GONE);
		}
		
		// This must run before the Birthday/Anniversary check below, because it sets
		// reminderCategory.
		showReminderDetails(reminderList, intervalId);
		
		ContactDao contactDao = new ContactDao(getActivity());
		ContactInfo contactInfo = contactDao.getContactForNote(noteId);
		if (contactInfo != null) {
				contactsLayout.setVisibility(View.VISIBLE);
				contactNameLabel.setVisibility(View.VISIBLE);
				contactNameText.setVisibility(View.VISIBLE);
				contactNameText.setText(contactInfo.getName());
			if (!contactInfo.getNumber().equals("")) {
				callButton.setVisibility(View.VISIBLE);
				contactNumberText.setVisibility(View.VISIBLE);
				contactNumberText.setText(contactInfo.getNumber());
				if (contactNumberText.getText().toString() != null) {
					final String number = contactNumberText.getText().toString();
					callButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							// ACTION_DIAL opens the dialer with the number filled in and does not
							// place the call itself; launch failures are only printed.
							Intent callIntent = new Intent(Intent.ACTION_DIAL);
							callIntent.setData(Uri.parse("tel:"+number));
							try {
								app.setSkipLockOnReturn(true);
								getActivity().startActivity(callIntent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		}
		
		// The timestamps are compared as strings; when they are identical the label reads "Never
		// Modified" instead of a date.
		if (!note.getLastModifiedOn().equals(note.getCreatedOn())) {
			lastModifiedText.setVisibility(View.VISIBLE);
			lastModifiedText.setText(textFormatter.formatDateTimeLocal(note.getLastModifiedOn(), getActivity()));
		} else {
			lastModifiedText.setVisibility(View.VISIBLE);
			lastModifiedText.setText("Never Modified");
		}
		
		// The greeting button appears only for the Birthday and Anniversary categories. It opens
		// GreetingSmsFragment for this note without adding a back-stack entry.
		if (reminderCategory.equals("Birthday") || reminderCategory.equals("Anniversary")) {
			greetButton.setVisibility(View.VISIBLE);
			greetButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Bundle args = new Bundle();
					args.putInt("noteId", noteId);
			    	Fragment fragment = new GreetingSmsFragment();
			    	fragment.setArguments(args);
					FragmentManager fragmentManager = getFragmentManager();
					fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
					String greetPageOpen = getActivity().getResources().getString(R.string.greeting_page_open);
					db.showTimedToast(getActivity(), greetPageOpen, 3000);
			    }
			});
		} else {
			greetButton.setVisibility(View.GONE);
		}
				
		String createdDateTime = textFormatter.formatDateTimeLocal(note.getCreatedOn(), getActivity());
		todayReminderText.setText(createdDateTime);
		// The image views are hidden first and shown again only when picture bytes exist, so
		// reloading after a checkbox change clears any earlier state.
		imageViewText.setVisibility(View.GONE);
		retrievedHintImage.setVisibility(View.GONE);
		exportImageButton.setVisibility(View.GONE);
		showExplorerButton.setVisibility(View.GONE);
		picDao = new PicDao(getActivity());
		NoteImage imageRecord = picDao.getPicByNote(noteId);
		if (imageRecord != null) {
	    	imageBytes = imageRecord.getImageBytes();
			Bitmap bitmap;
			if (imageBytes != null) {
			    bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(imageBytes));
			    imageViewText.setVisibility(View.VISIBLE);
			    retrievedHintImage.setVisibility(View.VISIBLE);
			    exportImageButton.setVisibility(View.VISIBLE);
				showExplorerButton.setVisibility(View.VISIBLE);
			    retrievedHintImage.setImageBitmap(bitmap);
			}
		}

		// The same hide-then-show pattern applies to the drawing. The overlay runs only when both
		// the drawing bytes and the background bytes are present.
		drawViewText.setVisibility(View.GONE);
		canvasDrawingImage.setVisibility(View.GONE);
		exportDrawingButton.setVisibility(View.GONE);
		showDrawingFolderButton.setVisibility(View.GONE);
		DrawingDao drawingDao = new DrawingDao(getActivity());
		final DrawingRecord drawingRecord = drawingDao.getDrawingByNoteId(noteId);
		if (drawingRecord != null) {
			drawingHeader = drawingRecord.getDrawingBytes();
			if (drawingHeader != null) {
				drawingHeader = drawingRecord.getDrawingBytes();
				drawingData = drawingRecord.getBackgroundBytes();
				if (drawingData != null) {
					try {
						// Out-of-memory and other failures are shown as toasts and leave
						// drawingBitmap at its earlier value.
						drawingBitmap = db.overlayBitmaps(drawingData, drawingHeader);
					} catch(OutOfMemoryError error) {
	    				db.showTimedToast(getActivity(), getActivity().getResources().getString(R.string.oom), 4000);
	    			} catch (Exception e) {
	    				db.showTimedToast(getActivity(), getActivity().getResources().getString(R.string.looks_oom), 4000);
	    			}
				}
				drawViewText.setVisibility(View.VISIBLE);
				canvasDrawingImage.setVisibility(View.VISIBLE);
				canvasDrawingImage.setImageBitmap(drawingBitmap);
				exportDrawingButton.setVisibility(View.VISIBLE);
				showDrawingFolderButton.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void showNoteList(ArrayList items) {
		// Existing rows and row references are cleared first, so repeated calls do not duplicate
		// rows. selectCheckBox and noteListItemName end up pointing at the last row built.
		noteListLayout.removeAllViewsInLayout();
		noteListViews.clear();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int index = 0; index < items.size(); index++) {
			View noteListRowView = inflater.inflate(R.layout.note_list_row_item_view_adapter, null);
			selectCheckBox = (CheckBox) noteListRowView.findViewById(R.id.cbSelectNoteListItem);
			noteListItemName = (TextView) noteListRowView.findViewById(R.id.tvNoteListItemName);
			// The item id is stored as the checkbox tag so the shared listener knows which
			// database row to update.
			selectCheckBox.setTag(((ChecklistItem) items.get(index)).getId());
			selectCheckBox.setChecked(((ChecklistItem) items.get(index)).isChecked());
			noteListItemName.setText(((ChecklistItem) items.get(index)).getName());
			// Checked items are shown struck through.
			if (((ChecklistItem) items.get(index)).isChecked()) {
				noteListItemName.setPaintFlags(noteListItemName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			} else if (!((ChecklistItem) items.get(index)).isChecked()) {
				noteListItemName.setPaintFlags(noteListItemName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			}
			// The listener is attached after setChecked, so setting the initial state does not
			// trigger a database write.
			selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// After the new checked state is saved, loadReminder and onResume reload the
					// whole screen, which rebuilds this list with the new strike-through state.
					new NoteListItemDao(getActivity()).setItemChecked((Integer) buttonView.getTag(), isChecked);
					loadReminder();
					onResume();
			    }
			});
			noteListViews.add(noteListRowView);
			noteListLayout.addView(noteListRowView);
		}
	}	
		
	private String buildShareText()  {
		// Reads the text already shown on screen, so it must run after loadNote and
		// showReminderDetails have filled the views.
		String reminderTitle =  reminderNameText.getText().toString();
		String reminderDetails =  reminderDetailsText.getText().toString();
		String noteChecklistDetails = "";
        // Checklist lines are numbered from 1, e.g. "(1) Milk - ( Checked )\n(2) Bread\n".
        for (int j = 0; j < noteListItems.size(); j++) {
        	int tempNotification = j+1;
			noteChecklistDetails += "(" + tempNotification + ") " + ((ChecklistItem) noteListItems.get(j)).getName();
        	if (((ChecklistItem) noteListItems.get(j)).isChecked()) {
        		noteChecklistDetails += " - ( Checked )";
        	}
        	noteChecklistDetails += "\n";
        }
		String contactName =  contactNameText.getText().toString();
		String contactNumber =  contactNumberText.getText().toString();
		StringBuilder sb = new StringBuilder();
		sb.append("Hi There ! ");
		sb.append("\n");	
		sb.append("\n" + "Please find note / reminder details shared from Remind Note App : ");
		sb.append("\n\n" + "Note Title :");
		sb.append("\n" + reminderTitle);
		sb.append("\n\n"  + "Note / List Details :");
		// Note details take precedence over the checklist; when both are empty, "Not available" is
		// written.
		if (reminderDetails != null && !reminderDetails.equals("")) {
			sb.append("\n" + reminderDetails);
			sb.append("\n");
		} else if (noteChecklistDetails != null && !noteChecklistDetails.equals("")) {
			sb.append("\n" + noteChecklistDetails);
			sb.append("\n");
		} else {
			sb.append("\n" + "Not available");
			sb.append("\n");
		}
		sb.append("\n"  + "\n" + remindDateText.getText().toString());
		sb.append("\n");
		sb.append("\n"  + "\n" + "Reminder Category :");
		sb.append("\n" + noteCategoryText.getText().toString());
		// The contact name and number sections are added only when their views hold non-empty
		// text.
		if (contactName != null && !contactName.equals("")) {
			sb.append("\n"  + "\n" + "Contact Name :");
			sb.append("\n" + contactName);
			sb.append("\n");
		}
		if (contactNumber != null && !contactNumber.equals("")) {
			sb.append("\n"  + "\n" + "Contact Number :");
			sb.append("\n" + contactNumber);
			sb.append("\n");
		}
		sb.append("\n"  + "\n" + "Any captured image in the note would be in attachments, if this note is shared in email, else attachments are not available.");
		sb.append("\n");
		sb.append("\n"  + "\n" + "Thanks And Regards");
		sb.append("\n");
		return sb.toString();
	}

	private void showReminderDetails(ArrayList reminderList, int intervalId) {
		// Only the first reminder of the list supplies the repeat, interval, category and advance
		// settings.
		int categoryId = note.getCategoryId();
		Reminder2 reminder = (Reminder2) reminderList.get(0);
		if (reminder != null) {
			repeatType = reminder.getReminderMeTill();
			// A null repeatType leaves validityTime at its previous value.
			if (repeatType != null && repeatType.equals("Forever")) {
				validityTime = (long) 0;
			} else if (repeatType != null && repeatType.equals("Onetime")) {
				validityTime = (long) 0;
			} else if (repeatType != null){
				validityTime = textFormatter.parseMillis(repeatType);
			}
		
			String advanceInterval = reminder.getReminderDateTime();
			ReminderIntervalDao intervalDao = new ReminderIntervalDao(getActivity());
            // The interval and the category are looked up by id, and both must exist, because
            // their names are read directly.
            ReminderInterval interval = intervalDao.findById(reminder.getReminderIntervalId());
            int id = categoryId;
            Category category = new NoteCategoryDao(getActivity()).getCategoryById(id);
            reminderCategory = category.getName();

			String categoryType = category.getIconName();
            scheduleType = interval.getName();
			// "On Date" schedules use one icon pair and every other schedule uses the other; each
			// pair is chosen by toolbar mode.
			if (scheduleType.equals("On Date")) {
				if (themeMode.equals("DARK_MODE_TOOLBAR")) {
					intervalImage.setImageResource(2131231297);
				} else {
					intervalImage.setImageResource(2131231296);
				}
			} else {
				if (themeMode.equals("DARK_MODE_TOOLBAR")) {
					intervalImage.setImageResource(2131231328);
				} else {
					intervalImage.setImageResource(2131231327);
				}
			}

			int numberIntervals = reminder.getReminderIntervalXPeriod();
			int advReminderMins = reminder.getInAdvRemMinutes();
		
			// Advance minutes are shown in the largest whole unit, using integer division: 1500
			// becomes 1 days, 90 becomes 1 hrs, 30 stays 30 mins. The time in the text is computed
			// from the full minute count.
			if (advReminderMins != 0) {
				String timeUnit = "";
				int advReminderTime = advReminderMins;
				if (advReminderMins >= 1440) {
					advReminderTime = advReminderMins/1440;
					timeUnit = getActivity().getResources().getString(R.string.days);
				} else if (advReminderMins >=60 && advReminderMins < 1440) {
					advReminderTime = advReminderMins/60;
					timeUnit = getActivity().getResources().getString(R.string.hrs);
				} else {
					timeUnit = getActivity().getResources().getString(R.string.mins);
				}
				String advanceEventReminder = db.formatMinutesBefore(advanceInterval, advReminderMins);
				String advReminderView = getActivity().getResources().getString(R.string.adv_rem_text_view, advReminderTime, timeUnit) + " @ " + advanceEventReminder;
				advReminderText.setVisibility(View.VISIBLE);
				advReminderText.setText(advReminderView);
			} else {
				advReminderText.setVisibility(View.GONE);
			}
	       	noteCategoryText.setText(reminderCategory + " " + getActivity().getResources().getString(R.string.alert));	
			
	       	// The category icon is looked up by name among the mipmap resources; a null icon name
	       	// falls back to the general category icon.
	       	if (categoryType != null) {
				categoryImage.setImageResource(categoryHelper.getResourceId(categoryType, "mipmap"));
			} else {
				categoryImage.setImageResource(R.mipmap.ic_cat_general);
			}
			reminderStatus = reminder.getReminderStatus();
            String nextReminder = reminder.getNextReminderDateTime();
            // Type 1 writes a single-schedule status through showRepeatStatus. The other types
            // build a rule description and then list every pending date through
            // showNextReminderText.
            if (intervalId == 1) {
				showRepeatStatus(reminder, numberIntervals, nextReminder, repeatType, reminderStatus);
			} else if (intervalId != 1) {				
				repeatIntervalText = db.getIntervalUnit(scheduleType);
				String alertViewText;
				if (intervalId == 2) {
					// Type 2 lists weekday names collected from all reminders, and type 3
					// describes a monthly rule.
					ArrayList repeatWeekDays = db.collectWeekdayNumbers(reminderList, getActivity());
					alertViewText = getActivity().getResources().getString(R.string.xDaysOfWeek) + " " + db.buildWeekdayNames(repeatWeekDays, getActivity());				
				} else if (intervalId == 3) {
					String repeatMonthDays = db.describeMonthlyRule(reminderList, getActivity());
					alertViewText = getActivity().getResources().getString(R.string.xWeekDaysOfMonth) + " " + repeatMonthDays;				    
				} else if (intervalId == 4) {
			        // Type 4 shows the day of month and 12-hour time of the note's earliest
			        // reminder date, together with db.getFirstDay over the list.
			        ReminderDao2 reminderDao = new ReminderDao2(getActivity());
			        String nextDate = reminderDao.getEarliestReminderDate(noteId);
					int day = db.getFirstDay(reminderList);
					alertViewText = getActivity().getResources().getString(R.string.custom_dr_days_in_every_month_text, textFormatter.getDayOfMonth(nextDate), textFormatter.toTime12Hour(nextDate), day);				    
				} else if (intervalId == 5) {
					alertViewText = getActivity().getResources().getString(R.string.repeats_xInterval, numberIntervals, repeatIntervalText);	    	
				} else {
					alertViewText = "";
				}
			    showNextReminderText(reminderList, alertViewText, remindDateText, repeatType);
			}
		}
	}

	private void showRepeatStatus(Reminder2 reminder, int number, String reminderDate, String repeatType, String reminderStatus) {
		// "On Date" schedules print the reminder's own date-time, while other schedules print the
		// next date-time. The status chooses between the validity-over text, the completed text
		// and the active text; only the active repeat text includes formatNextReminder's output.
		repeatIntervalText = db.getIntervalUnit(scheduleType);
		String nextReminderText = formatNextReminder(reminderDate);
		if (scheduleType.equals("On Date")) {
			String setOnDateReminderText = getString(R.string.set_ondate_rem_view_text, textFormatter.formatDateTimeUserPref(reminder.getReminderDateTime()));
			String setOnDateReminderTextCompleted = getString(R.string.set_ondate_rem_completed_view_text, textFormatter.formatDateTimeUserPref(reminder.getReminderDateTime()));
			String setRemindValidityOver = getString(R.string.set_ondate_rem_validity_over_view_text, textFormatter.formatDateTimeUserPref(reminder.getReminderDateTime()));
			if (reminderStatus.equals("ValidityOver")) {
				remindDateText.setText(setRemindValidityOver);
			} else if (reminderStatus.equals("Completed")) {
				remindDateText.setText(setOnDateReminderTextCompleted);
			} else {
				remindDateText.setText(setOnDateReminderText);
			}
		} else {
			String remindValidityOver = getString(R.string.set_repeat_rem_validity_over_view_text, textFormatter.formatDateTimeUserPref(reminder.getNextReminderDateTime()));
			String setRemindCompletedOver = getString(R.string.set_repeat_rem_completed_view_text, textFormatter.formatDateTimeUserPref(reminder.getNextReminderDateTime()));
			String setRepeatReminderText = getString(R.string.set_repeat_rem_view_text, scheduleType, textFormatter.formatDateTimeUserPref(reminder.getReminderDateTime()), nextReminderText);
			if (reminderStatus.equals("ValidityOver")) {
				remindDateText.setText(remindValidityOver);
			} else if (reminderStatus.equals("Completed")) {
				remindDateText.setText(setRemindCompletedOver);
			} else {
				remindDateText.setText(setRepeatReminderText);
			}
		}
	}

	private String formatNextReminder(String nextReminder) {
		// "Forever" yields the next time plus "Forever" unless the reminder is completed, in which
		// case it falls through to "". "Onetime" yields the next time whatever the status. A till
		// date yields the next time plus the formatted till date, or a completion line once
		// completed. A null repeatType yields "".
		if (repeatType != null && repeatType.equals("Forever")) {
			if (!reminderStatus.equals("Completed")) {				
				String nextReminderView = getString(R.string.next_rem_format_with_till_text, textFormatter.formatDateTimeUserPref(nextReminder), repeatType);
				return nextReminderView;
			} 
		} else if (repeatType != null && repeatType.equals("Onetime")) {
			String nextReminderView = getString(R.string.next_rem_format_text, textFormatter.formatDateTimeUserPref(nextReminder));
			return nextReminderView;
		} else if (repeatType != null) {
			if (!reminderStatus.equals("Completed")) {				
				String nextReminderView = getString(R.string.next_rem_format_with_till_text, textFormatter.formatDateTimeUserPref(nextReminder), textFormatter.formatDateTimeUserPref(repeatType));
				return nextReminderView;
			} else {
				String reminderCompleteView = getString(R.string.rem_complete_format_text, textFormatter.formatDateTimeUserPref(nextReminder));
				return reminderCompleteView;
			}
		}
		return "";
	}

		
	private String getVoiceFilePath() {
		// The file sits in the "RemindNote/VoiceNote" folder under the app's external files
		// directory.
		String voiceFilePath = getActivity().getExternalFilesDir("RemindNote/VoiceNote").getAbsolutePath() + File.separator + voiceFileName;
		return voiceFilePath;
	}

	private void loadAdView() {
	    // The view is looked up again here, and db.loadAd handles the ad request for it.
	    adRectView = rootView.findViewById(R.id.adRectView);
	    db.loadAd(adRectView, getActivity());
	}
	
    /**
     * Each call writes the current position in milliseconds to the seek bar and posts
     * progressUpdater again after 250 ms, so the bar moves about four times a second while
     * playing. onStop removes pending callbacks.
     */
    public void updatePlaybackProgress() {
    	try {
    		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
        	    audioSeekBar.setProgress(mediaPlayer.getCurrentPosition());
        	    progressUpdater = new Runnable() {
        	        public void run() {
        	        	updatePlaybackProgress();
        	        }
        	    };
        	}
    	} catch (Exception e) {
    	}
    	handler.postDelayed(progressUpdater, 250);
    }

    public void pauseVoice(String voiceFileName) {
    	if (mediaPlayer != null) {
    		// pause() keeps the playback position, so the next Play resumes from the same point.
    		mediaPlayer.pause();
	    }
    }
	
	public void playVoice(String voiceFileName) {
		if (mediaPlayer != null) {
			mediaPlayer.start();
        	updatePlaybackProgress();
		}
	}

    public void stopVoice() {
    	if (mediaPlayer != null){
    		// After stop(), MediaPlayer needs reset, setDataSource and prepare before start() can
    		// be called again, so the same file is prepared here. Errors are ignored, and the seek
    		// bar returns to 0.
    		mediaPlayer.stop();
    		audioSeekBar.setProgress(0);
    	    try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(voiceFilePath);
				mediaPlayer.prepare();
			} catch (Exception e) {
			}
		}
    }

	private void setExportClickListeners() {
		// Both export buttons write a JPEG at quality 100 to a path from buildScanFilePath, with
		// the prefix "IMG" or "DRW", and show the path in a toast for 5.5 s. try-with-resources
		// closes the stream even when compressing or writing fails.
		exportImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (imageBytes != null) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
					String mediaPath = db.buildScanFilePath("IMG");			
					File imageFile = new File(mediaPath);
					try (FileOutputStream fos = new FileOutputStream(imageFile)) {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
						String exportImage = getActivity().getResources().getString(R.string.image_export, mediaPath);
						db.showTimedToast(getActivity(), exportImage, 5500);
					} catch (Exception e) {
						db.showTimedToast(getActivity(), "Export failed, check storage", 3000);
					}
				}
			}
		});
		
		exportDrawingButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (drawingBitmap != null) {
					String mediaPath = db.buildScanFilePath("DRW");			
					File imageFile = new File(mediaPath);
					try (FileOutputStream fos = new FileOutputStream(imageFile)) {
						drawingBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
						String exportImage = getActivity().getResources().getString(R.string.image_export, mediaPath);
						db.showTimedToast(getActivity(), exportImage, 5500);
					} catch (Exception e) {
						db.showTimedToast(getActivity(), "Export failed, check storage", 3000);
					}
				}
			}
		});
		
		// Both folder buttons open the same exported-files dialog.
		showExplorerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				openExportedFiles();
			}
		});

		showDrawingFolderButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				openExportedFiles();
			}
		});
		
		// Tapping the picture rewrites a fixed temporary file, "view_image.jpeg", on every tap,
		// and opens it in a viewer. The content URI authority is the package name plus
		// ".provider", which must match a FileProvider declared for the app, and the read grant
		// lets the chosen viewer open it.
		retrievedHintImage.setOnClickListener(new View.OnClickListener() {
			File imageFile;
			public void onClick(View v) {
				String tempPath;
				if (imageBytes != null) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
					tempPath = getActivity().getExternalFilesDir("RemindNote/Temp") + File.separator + "view_image.jpeg";
					imageFile = new File(tempPath);
					try {
						FileOutputStream fos = new FileOutputStream(imageFile);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

			        if (tempPath.toString().contains(".jpeg")) {
			        	Uri imageUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", imageFile);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(imageUri, "image/*");
						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						if (!launchChooser(intent)) {
					    	db.showTimedToast(getActivity(), getActivity().getResources().getString(R.string.download_image_viewer), 3000);
						}
	    			}
				}
			}
		});
		
		canvasDrawingImage.setOnClickListener(new View.OnClickListener() {
			File imageFile;
			public void onClick(View v) {
				String tempPath;
				// Temporary folders are cleared through db.deleteTempFolders before the drawing is
				// written to "view_drawing.jpeg" and opened the same way as the picture.
				db.deleteTempFolders();
				if (drawingBitmap != null) {
					tempPath = getActivity().getExternalFilesDir("RemindNote/Temp") + File.separator + "view_drawing.jpeg";
					imageFile = new File(tempPath);
					try {
						FileOutputStream fos = new FileOutputStream(imageFile);
						drawingBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
			        if (tempPath.toString().contains(".jpeg")) {
			        	Uri imageUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", imageFile);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(imageUri, "image/*");
						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						if (!launchChooser(intent)) {
							String dowldImageVw = getActivity().getResources().getString(R.string.download_image_viewer);
							db.showTimedToast(getActivity(), dowldImageVw, 3000);
						}
	    			}
				}
			}
		});						
	}

	// Shares the note text with the note image and voice note as attachments.
    private void shareNote() {

		// Attachments for email apps.
		ArrayList imageUris = new ArrayList();

		// The picture attachment is written to a fixed temporary file; onActivityResult deletes it
		// after the chooser returns.
		String fullPath = getActivity().getExternalFilesDir("RemindNote/Temp").getAbsolutePath() + File.separator + "reminder_note.jpeg";
		if (imageBytes != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
	    	FileOutputStream fos = null;
			tempImageFile = new File(fullPath);
			try {
				fos = new FileOutputStream(tempImageFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Attachments are passed as FileProvider content URIs rather than file paths, so the
			// receiving app can read them with the granted permission.
			imageUris.add(FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", tempImageFile));  
		}

		// Attach the voice note when its file exists.
		if (voiceNote != null) {
			voiceFileName = voiceNote.getFileName();
			// The voice note is attached only when its file exists in the voice-note folder.
			String voiceNoteLocationPath = getActivity().getExternalFilesDir("RemindNote/VoiceNote").getAbsolutePath() + File.separator + voiceFileName;
			File voiceFile = new File(voiceNoteLocationPath);
			if (voiceFile.exists()) {
				voiceFile.getAbsoluteFile();
				imageUris.add(FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", voiceFile));  
			}
		}

		// Setup some allowed applications for mail and text.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this

		PackageManager packageManager = getActivity().getPackageManager();
		// A "mailto:" query finds the installed email apps. Each one gets its own
		// ACTION_SEND_MULTIPLE intent, targeted by package, carrying the subject, the body and
		// every attachment URI.
		List<ResolveInfo> availableEmailApps = packageManager.queryIntentActivities(emailIntent, 0);
		boolean isEmailAppInstalled = availableEmailApps.size() > 0;

		List allowedApplications = new ArrayList();
		String textMessageBody = buildShareText();
		if (isEmailAppInstalled) {
		    for (ResolveInfo resInfo : availableEmailApps) {
		        String packageName = resInfo.activityInfo.packageName;
		        Intent mailSendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		        mailSendIntent.setPackage(packageName);
		        mailSendIntent.setType("*/*");
		        mailSendIntent.putExtra(Intent.EXTRA_SUBJECT, "Shared a reminder / note with you - \n");
		        mailSendIntent.putExtra(Intent.EXTRA_TEXT, textMessageBody);
		        mailSendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		        mailSendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);  
		        allowedApplications.add(mailSendIntent);
		    }
		}
		
		// Only a few chat apps are offered, with the text alone.
		Intent textIntent = new Intent();
		textIntent.setData(Uri.parse("imto:"));
		textIntent.putExtra(Intent.EXTRA_TEXT, textMessageBody);
		textIntent.setType("text/plain");
		// A plain-text query finds the chat apps. Only packages whose names contain one of three
		// fixed substrings get a targeted ACTION_SEND with the text alone, without attachments.
		List<ResolveInfo> whatsappApps = packageManager.queryIntentActivities(textIntent, 0);
		if (whatsappApps.size() > 0) {
			for (ResolveInfo res : whatsappApps) {
				String packageName = res.activityInfo.packageName;
				boolean whatsApp = packageName.contains("com.whatsapp");
				boolean skype = packageName.contains("com.skype.raider");
				boolean wechat = packageName.contains("com.tencent.mm");
			    if (whatsApp == true || skype == true || wechat == true) {
			    	Intent textSendIntent = new Intent(Intent.ACTION_SEND).setData(Uri.parse("imto:")).putExtra(Intent.EXTRA_TEXT, textMessageBody).setPackage(packageName).setType("text/plain");
			    	allowedApplications.add(textSendIntent);
			    }
			}
		}

        // The SMS intent is the chooser's main intent and is also added to the extra list; the
        // body goes in the "sms_body" extra.
        Intent allIntent = new Intent(Intent.ACTION_SENDTO);
        allIntent.setData(Uri.parse("smsto:"));
        allIntent.putExtra("sms_body", textMessageBody);
        allowedApplications.add(allIntent);
        
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INTENT, allIntent);
        chooser.putExtra(Intent.EXTRA_TITLE, "Choose An App");
        chooser.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        
        // EXTRA_INITIAL_INTENTS places the targeted email and chat intents in the chooser
        // alongside the SMS target.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) allowedApplications.toArray(new Parcelable[allowedApplications.size()]));
        app.setSkipLockOnReturn(true);
        // The chooser is started with request code 0, the code onActivityResult checks before
        // deleting the temporary image.
        getActivity().startActivityForResult(chooser, 0);
        
    }
    
    private void openExportedFiles() {
		Bundle args = new Bundle();
		// The "Folder" argument set to "Exported" tells FileListDialog which folder to list.
		args.putString("Folder", "Exported");
		fragmentManager = getActivity().getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
   	    // Any dialog already shown under the same tag is removed in the same transaction, so only
   	    // one file list is open at a time; show() commits the transaction.
   	    Fragment prev = getFragmentManager().findFragmentByTag("fileListDialog");
	    if (prev != null) {
	        fragmentTransaction.remove(prev);
	    }
		FileListDialog fileListDialog = new FileListDialog();
		fileListDialog.setArguments(args);
		fileListDialog.show(fragmentTransaction, "fileListDialog");
		// List-view mode and vibration are turned off while the dialog is open.
		app.setListViewMode(false);
		app.setVibrateEnabled(false);
    }

	private void showNextReminderText(ArrayList reminderList, String alertViewText, TextView remindAt, String repeatTypeValue) {
		String dates = "";
		String completedText = getActivity().getResources().getString(R.string.some_rem_completed);
		boolean reminderCompleted = false;
		String validTill = "";
		
		// Pending reminders are joined as "d1 , d2 , ", including a trailing separator. Completed
		// reminders are left out but set a flag that appends the "some reminders completed" line.
		for (int val = 0; val < reminderList.size(); val++) {
			if (!((Reminder2) reminderList.get(val)).getReminderStatus().equals("Completed"))  {
				dates = dates + formatReminderDate((Reminder2) reminderList.get(val)) + " , ";
			} else {
				reminderCompleted = true;
			}
		}
		
		// The validity line names "Forever" directly, shows a formatted till date for a date
		// value, and is empty for "Onetime" or null.
		if (repeatTypeValue != null && repeatTypeValue.equals("Forever")) {
			validTill = getString(R.string.valid_till_text, repeatTypeValue);
		} else if (repeatTypeValue != null && repeatTypeValue.equals("Onetime")) {
			validTill = "";
		} else if (repeatTypeValue != null) {
			validTill = getString(R.string.valid_till_text, textFormatter.formatDateTimeUserPref(repeatTypeValue));
		} else {
			validTill = "";
		}

	    if (reminderCompleted) {
	    	validTill = validTill + "\n" + completedText;
	    }

		if (dates != null) {
			// The rule text, the joined dates and the validity line fill the three slots of the
			// custom reminder format string.
			remindAt.setText(getString(R.string.next_cus_rem_format_text, alertViewText, dates, validTill));
		} else {
			remindAt.setText("");
		}
	}
}
