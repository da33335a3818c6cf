package app.reminder.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.util.NotifierAlarmReceiver;

import app.db.ReminderIntervalDao;
import app.db.ReminderTypeDao;
import app.helper.AppHelper;
import helper.AppPermissions;
import app.helper.DateFormatter;
import app.helper.DeviceHelper;
import app.helper.RecurrenceCalculator;
import app.helper.StringListener;
import app.helper.ThemeHelper;
import app.helper.VoiceRecorder;
import model.ChecklistItem;
import model.DrawingRecord;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment for editing the note
 */
public class NoteEditFragment extends Fragment implements View.OnClickListener,
		StringListener, DrawListener {

	AppHelper mReminderHelper;
	ThemeHelper mNoteStore;
	VoiceRecorder mReminderStore;
	private DateFormatter mDateHelper;
	/**
	 * The colour name defaults to "white_note". onResult replaces it with the chosen name.
	 */
	String mThemeName, mNoteColor = "white_note";
	int mDayCount = 0;

	Calendar mCal = Calendar.getInstance();
	/**
	 * An mAdvDOM of 0 means no advanced reminder is scheduled.
	 */
	int mAdvInterval = 0, mAdvDOM = 0;
	NotifierAlarmReceiver mAlarm = new NotifierAlarmReceiver();
	Intent mAlarmIntent;
	List<View> mPendingItems = new ArrayList<View>(),
			mCheckItems = new ArrayList<View>();
	byte[] imageInByte = null;
	String mTitle = null;
	boolean mHasContact = false, mHasAudio = false, mHasDrawing = false;
	int mNoteId = 0;
	int mIsFavourite;
	long mTimerBase = 0;
	boolean mIsRecurrent = false, mIsEnableNotifyNeeded = false;
	String mNoteType, mDateText, mEndDate, mCategoryName,
			mDateTimeitem;
	TextView mDetailsText;
	TextView mEndDateTv, mDrawLabel;
	TextView mRecordStatusText;
	Toolbar mToolbar;
	ListPopupWindow mDropdownPopup, mDaysDropdown;
	ImageView mImageView;
	Chronometer mRecordTimer, mPlayTimer;
	ScrollView mScroll;
	RelativeLayout mVoiceLayout;
	LinearLayout mItemsLayout;
	CheckBox mNoteEnabledCb;
	Switch mSwitch;
	SharedPreferences mDatePreferences;
	EditText mNoteListItemNameEt;
	ImageButton mRemoveNoteListItemIBtn, mRecordVoiceIBtn, mRecordDoneIBtn,
			mPlayVoiceNoteIBtn, mStopPlayIBtn, mPausePlayIBtn,
			mDeleteVoiceNoteIBtn;
	ImageButton mInsertAttachmentIBtn, mCaptureAttachmentIBtn,
			mCropAttachmentIBtn, mExtraIBtn;
	RelativeLayout mContentMainLayout;
	View mDlgView;

	SharedPreferences mAppSharedPreferences;

	private String mVoiceNoteFileText, mVoiceNoteTempFileText;
	FrameLayout mNbMainFrame, mNbFlMainFrame;
	AdManagerAdView mAdMangermAdView;

	/**
	 * Check the occurrence boxes and the selected weekday of the repeat view
	 */
	private void setRepeatCheckboxes(View aView, ArrayList<Integer> occurence,
			int aDay) {
		CheckBox firstOccurence = (CheckBox) aView
				.findViewById(R.id.cbFirstOccurence);
		CheckBox secondOccurence = (CheckBox) aView
				.findViewById(R.id.cbSecondOccurence);
		CheckBox thirdOccurence = (CheckBox) aView
				.findViewById(R.id.cbThirdOccurence);
		CheckBox fourthOccurence = (CheckBox) aView
				.findViewById(R.id.cbFourthOccurence);

		RadioButton mon = (RadioButton) aView.findViewById(R.id.rbMon);
		RadioButton tue = (RadioButton) aView.findViewById(R.id.rbTue);
		RadioButton wed = (RadioButton) aView.findViewById(R.id.rbWed);
		RadioButton thu = (RadioButton) aView.findViewById(R.id.rbThu);
		RadioButton fri = (RadioButton) aView.findViewById(R.id.rbFri);
		RadioButton sat = (RadioButton) aView.findViewById(R.id.rbSat);
		RadioButton sun = (RadioButton) aView.findViewById(R.id.rbSun);

		// Occurrence boxes are only ever checked here, and numbers outside 1 to 4 are ignored.
		if (occurence.contains(1))
			firstOccurence.setChecked(true);
		if (occurence.contains(2))
			secondOccurence.setChecked(true);
		if (occurence.contains(3))
			thirdOccurence.setChecked(true);
		if (occurence.contains(4))
			fourthOccurence.setChecked(true);

		// Each day button not matching aDay is cleared, so at most one weekday stays selected.
		if (aDay == 1) {
			sun.setChecked(true);
		} else if (sun.isChecked()) {
			sun.setChecked(false);
		}
		if (aDay == 2) {
			mon.setChecked(true);
		} else if (mon.isChecked()) {
			mon.setChecked(false);
		}
		if (aDay == 3) {
			tue.setChecked(true);
		} else if (tue.isChecked()) {
			tue.setChecked(false);
		}
		if (aDay == 4) {
			wed.setChecked(true);
		} else if (wed.isChecked()) {
			wed.setChecked(false);
		}
		if (aDay == 5) {
			thu.setChecked(true);
		} else if (thu.isChecked()) {
			thu.setChecked(false);
		}
		if (aDay == 6) {
			fri.setChecked(true);
		} else if (fri.isChecked()) {
			fri.setChecked(false);
		}
		if (aDay == 7) {
			sat.setChecked(true);
		} else if (sat.isChecked()) {
			sat.setChecked(false);
		}
	}

	public void setupDayPicker() {
		NumberPicker daysPicker = (NumberPicker) mDlgView
				.findViewById(R.id.npDays);
		daysPicker.setMinValue(2);
		daysPicker.setMaxValue(5);
		// Wrapping is turned off before setValue, so a value outside 2 to 5 is clamped rather than
		// wrapped. The starting mDayCount of 0 therefore shows as 2, while mDayCount itself stays
		// 0 until the user moves the picker.
		daysPicker.setWrapSelectorWheel(false);
		daysPicker.setValue(mDayCount);
		daysPicker
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						// Every change rebuilds the combined date text and reopens the postpone
						// dialog with the new count.
						mDateTimeitem = mDateText + " " + mEndDate;
						mDayCount = newVal;
						showPostponeDialog(NoteEditFragment.this);
					}
				});
	}

	/**
	 * Date picker
	 */
	public void setupDatePickers() {
		final ImageView dateImageView = (ImageView) mDlgView
				.findViewById(R.id.ivPickCustomStartDate);
		final ImageView timeImageView = (ImageView) mDlgView
				.findViewById(R.id.ivPickCustomTime);
		if (mThemeName.equals("DARK_MODE_TOOLBAR")) {
			dateImageView.setImageResource(2131231311);
			timeImageView.setImageResource(2131231311);
		}
		dateImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Use the current date as the default date in the picker
				final int day = mCal.get(Calendar.DAY_OF_MONTH);
				final int month = mCal.get(Calendar.MONTH);
				final int year = mCal.get(Calendar.YEAR);
				// Create a new instance of DatePickerDialog and show it
				DatePickerDialog dateDlg = new DatePickerDialog(getActivity(),
						getDateSetListener(NoteEditFragment.this), year, month,
						day);
				dateDlg.setOnCancelListener(getCancelListener(NoteEditFragment.this));
				dateDlg.setOnDismissListener(getDismissListener(NoteEditFragment.this));
				dateDlg.show();
			}
		});

		timeImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Use the current time as the default values for the picker
				final int hour = mCal.get(Calendar.HOUR_OF_DAY);
				final int minute = mCal.get(Calendar.MINUTE);
				mDatePreferences = PreferenceManager
						.getDefaultSharedPreferences(getActivity()
								.getApplicationContext());
				// A missing "time_format" preference means a 12-hour picker.
				final boolean isDateSystem24 = mDatePreferences.getBoolean(
						"time_format", false);

				// Create a new instance of TimePickerDialog and show it
				TimePickerDialog timeDlg;
				if (isDateSystem24) {
					timeDlg = new TimePickerDialog(getActivity(),
							getTimeSetListener2(NoteEditFragment.this), hour, minute, true);
				} else {
					timeDlg = new TimePickerDialog(getActivity(),
							getTimeSetListener2(NoteEditFragment.this), hour, minute, false);
				}

				timeDlg.setOnCancelListener(getAlertCancelListener(NoteEditFragment.this));
				timeDlg.setOnDismissListener(getAlertDismissListener(NoteEditFragment.this));
				timeDlg.show();
			}
		});
	}

	/**
	 * Set the reminder using alarm; set the advanced reminder here
	 * 
	 * @param aCal
	 * @param aNotesMap
	 * @param aRemindersMap
	 */
	public void scheduleReminder(Calendar aCal,
			HashMap<String, String> aNotesMap,
			HashMap<String, String> aRemindersMap) {
		// A missing or non-numeric id throws NumberFormatException. The ids are trimmed because
		// they arrive as strings.
		int reminderId = Integer.parseInt((String) aRemindersMap.get(
				"reminderId").trim());
		String intervalId = (String) aRemindersMap
				.get("reminder_interval_id_fk");
		String typeId = (String) aRemindersMap
				.get("reminder_type_id_fk");
		ReminderIntervalDao rDao = new ReminderIntervalDao(getActivity());
		rDao.getIntervalName(Integer.parseInt(intervalId));
		ReminderTypeDao rTypeDao = new ReminderTypeDao(getActivity());
		rTypeDao.getTypeName(Integer.parseInt(typeId));
		int notificationId = Integer.parseInt((String) aRemindersMap.get(
				"notificationId").trim());
		// The same intent carries the reminder and notification ids for both the main alarm and
		// the advanced alarm.
		mAlarmIntent = new Intent(getActivity(), NotifierAlarmReceiver.class);
		mAlarmIntent.putExtra("REMINDER_ID", reminderId);
		mAlarmIntent.putExtra("NOTIFICATION_ID", notificationId);
		int noteId = Integer.parseInt((String) aNotesMap.get("noteId")
				.trim());
		String title = (String) aNotesMap.get("noteName");
		String content = (String) aNotesMap.get("noteDetails");
		mAlarm.scheduleActionAlarm(getActivity(), aCal, mAlarmIntent,
				"com.teldemex.app.remindnote.ACTION_PING");
		// An mAdvDOM of 0 means no advanced reminder, so only the main alarm is scheduled.
		if (mAdvDOM != 0) {
			mAlarm.scheduleAdvancedAlarm(getActivity(), aCal, mAlarmIntent,
					mAdvDOM, "com.teldemex.app.remindnote.ACTION_ADV_REM");
		}
	}

	/**
	 * Set the date
	 * 
	 * @param aYear
	 *            the year to set
	 * @param aMonth
	 *            month to set
	 * @param aDate
	 *            date to set
	 */
	public void setDate(int aYear, int aMonth, int aDate) {
		// aMonth is zero-based, so January is 0. Calendar resolves the fields leniently, so a day
		// past the month's end rolls into the next month, for example 31 in April becomes 1 May.
		mCal.set(Calendar.MONTH, aMonth);
		mCal.set(Calendar.YEAR, aYear);
		mCal.set(Calendar.DAY_OF_MONTH, aDate);
	}

	/**
	 * Set the time
	 * 
	 * @param aHours
	 *            the hours
	 * @param aMinutes
	 *            the minutes
	 */
	public void setTime(int aHours, int aMinutes) {
		mCal.set(Calendar.HOUR_OF_DAY, aHours);
		mCal.set(Calendar.MINUTE, aMinutes);
		// Seconds and milliseconds are zeroed so the alarm fires at the start of the minute.
		// Leftover seconds from Calendar.getInstance() would otherwise affect before()
		// comparisons.
		mCal.set(Calendar.SECOND, 0);
		mCal.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Start playing the voice note
	 * 
	 * @param path
	 *            the attached filePath
	 */
	public void playVoiceNote(String path) {
		mReminderHelper.createAppDirs(getActivity());
		mPlayTimer.setVisibility(View.VISIBLE);
		// The timer starts before playback is attempted. If playback fails, the tick listener sees
		// isPlaying() as false on the next tick and restores the controls.
		mPlayTimer.start();
		try {
			mReminderStore.startPlayback(path);
		} catch (Exception e) {
			mReminderHelper.showTimedToast(getActivity(),
					"Error Playing", 3000L);
		}
		mContentMainLayout.setVisibility(View.GONE);
		mRecordStatusText.setVisibility(View.GONE);
		mPlayTimer
				.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
					@Override
					public void onChronometerTick(Chronometer cArg) {
						// This listener is the only place that restores the voice controls once
						// playback ends.
						if (!mReminderStore.isPlaying()) {
							mPlayTimer.stop();
							mTimerBase = 0;
							mDetailsText.setVisibility(View.VISIBLE);
							mDetailsText
									.setText(R.string.voice_play_text);
							mPausePlayIBtn.setVisibility(View.GONE);
							mStopPlayIBtn.setVisibility(View.GONE);
							mPlayVoiceNoteIBtn.setVisibility(View.VISIBLE);
							mDeleteVoiceNoteIBtn.setVisibility(View.VISIBLE);
							mContentMainLayout.setVisibility(View.VISIBLE);
							mRecordStatusText.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	private String mCurrentVoiceNote;

	/**
	 * Recording functionality here
	 * 
	 * @param audioFile
	 * @param selectedAudioFile
	 */
	public void startRecording(String audioFile, String selectedAudioFile) {
		String[] permissions = AppPermissions.AUDIO_PERMISSIONS;
		// Let's check the permission.
		if (ContextCompat.checkSelfPermission(getActivity(),
				permissions[0]) == PackageManager.PERMISSION_GRANTED) {

			mReminderHelper.createAppDirs(getActivity());
			String tempPathToDownloadedFiles = getActivity()
					.getExternalFilesDir("RemindNote/VoiceNote")
					+ File.separator;
			String downloadedFilePath = tempPathToDownloadedFiles + selectedAudioFile;
			File tempFile = new File(downloadedFilePath);
			// When a note already has a recording, the new one goes to "Temp" plus the name, so
			// the saved file is not overwritten until the note is saved. For example, "a.3gp"
			// records to "Tempa.3gp".
			if (selectedAudioFile != null) {
				mVoiceNoteTempFileText = "Temp" + audioFile;
				audioFile = mVoiceNoteTempFileText;
			}
			// The name is stored unless the selected file exists and already equals the temp name.
			// With no selected file it is always stored.
			if (!tempFile.exists()
					|| (selectedAudioFile == null || !audioFile
							.equals(selectedAudioFile))) {
				mAppSharedPreferences = getActivity()
						.getApplicationContext()
						.getSharedPreferences(
								"apphelper",
								Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = mAppSharedPreferences.edit();
				editor.putString(
						"RECORDED_FILE_NOT_SAVED",
						audioFile);
				// commit() writes synchronously, so the unsaved name is persisted before recording
				// begins.
				editor.commit();
			}

			mRecordTimer.setVisibility(View.VISIBLE);
			mRecordTimer.start();
			try {
				mReminderStore.startRecording(audioFile);
			} catch (Exception e) {
				mReminderHelper.showTimedToast(getActivity(),
						"Error recording", 3000L);
			}
			// This is set even when startRecording threw.
			mCurrentVoiceNote = audioFile;
		} else {

			String appInfo = getResources().getString(R.string.need_perm_text,
					"RECORD AUDIO");
			// Request code 1 identifies the audio permission request.
			mReminderHelper.showPermissionDialog(getActivity(), appInfo,
					permissions, 1, false);
		}
	}

	public void resetVoiceView() {
		try {
			mReminderStore.resetPlayback();
		} catch (Exception e) {
			mReminderHelper.showTimedToast(getActivity(),
					"Error accessing file", 3000L);
		}
		mPlayTimer.stop();
		mPlayTimer.setBase(SystemClock.elapsedRealtime());
		mPlayTimer.setVisibility(View.GONE);
		mContentMainLayout.setVisibility(View.VISIBLE);
		mRecordStatusText.setVisibility(View.VISIBLE);

		// A temp recording takes precedence over the saved voice note. The saved file is shown
		// only when the temp file is absent.
		if (mHasAudio) {

			if (mVoiceNoteTempFileText != null) {
				String tempPathToDownloadedFiles = String
						.valueOf(getActivity().getExternalFilesDir(
								"RemindNote/VoiceNote"))
						+ File.separator;
				String downloadedFilePath = tempPathToDownloadedFiles
						+ mVoiceNoteTempFileText;
				File downloadedFileTemp = new File(downloadedFilePath);
				if (downloadedFileTemp.exists()) {
					mCurrentVoiceNote = mVoiceNoteTempFileText;
					mVoiceLayout.setVisibility(View.VISIBLE);
					mDetailsText.setVisibility(View.VISIBLE);
					mPausePlayIBtn.setVisibility(View.GONE);
					mStopPlayIBtn.setVisibility(View.GONE);
					mPlayVoiceNoteIBtn.setVisibility(View.VISIBLE);
					mDeleteVoiceNoteIBtn.setVisibility(View.VISIBLE);
					mDetailsText.setVisibility(View.VISIBLE);
					mDetailsText.setText(R.string.voice_play_text);
				} else {
					if (mVoiceNoteFileText != null) {
						String fileNMae = getActivity()
								.getExternalFilesDir(
										"RemindNote/VoiceNote")
								+ File.separator + mVoiceNoteFileText;
						File newFile = new File(fileNMae);
						if (newFile.exists()) {
							mCurrentVoiceNote = mVoiceNoteFileText;
							mVoiceLayout.setVisibility(View.VISIBLE);
							mDetailsText.setVisibility(View.VISIBLE);
							mPausePlayIBtn.setVisibility(View.GONE);
							mStopPlayIBtn.setVisibility(View.GONE);
							mPlayVoiceNoteIBtn.setVisibility(View.VISIBLE);
							mDeleteVoiceNoteIBtn.setVisibility(View.VISIBLE);
							mDetailsText.setVisibility(View.VISIBLE);
							mDetailsText.setText(R.string.voice_play_text);
						}
					}
				}
			} else {
				if (mVoiceNoteFileText != null) {
					String fileNMae = getActivity()
							.getExternalFilesDir(
									"RemindNote/VoiceNote")
							+ File.separator + mVoiceNoteFileText;
					File file = new File(fileNMae);
					if (file.exists()) {
						mCurrentVoiceNote = mVoiceNoteFileText;
						mVoiceLayout.setVisibility(View.VISIBLE);
						mDetailsText.setVisibility(View.VISIBLE);
						mPausePlayIBtn.setVisibility(View.GONE);
						mStopPlayIBtn.setVisibility(View.GONE);
						mPlayVoiceNoteIBtn.setVisibility(View.VISIBLE);
						mDeleteVoiceNoteIBtn.setVisibility(View.VISIBLE);
						mDetailsText.setVisibility(View.VISIBLE);
						mDetailsText.setText(R.string.voice_play_text);
					} else {
						mVoiceLayout.setVisibility(View.GONE);
						mDetailsText.setVisibility(View.GONE);
					}
				}
			}
		} else {
			mVoiceLayout.setVisibility(View.GONE);
			mDetailsText.setVisibility(View.GONE);
			mContentMainLayout.setVisibility(View.GONE);
			mRecordStatusText.setVisibility(View.GONE);
		}

	}

	/**
	 * User has stopped recording
	 */
	public void stopRecording() {
		// Let's check the permission.
		if (ContextCompat.checkSelfPermission(getActivity(),
				AppPermissions.AUDIO_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {

			mRecordTimer.setVisibility(View.GONE);
			// Without the audio permission, stopRecording does nothing and the record timer keeps
			// running.
			mRecordTimer.stop();
			try {
				mReminderStore.stopRecording();
			} catch (Exception e) {
				mReminderHelper.showTimedToast(getActivity(),
						"Error recording", 3000L);
			}
			// Both branches set the same text and differ only in whether it is shown.
			if (mHasAudio) {
				mRecordStatusText.setVisibility(View.VISIBLE);
				mRecordStatusText.setText(R.string.start_record_text);
			} else {
				mRecordStatusText.setVisibility(View.GONE);
				mRecordStatusText.setText(R.string.start_record_text);
			}
			mRecordVoiceIBtn.setVisibility(View.VISIBLE);
			mRecordDoneIBtn.setVisibility(View.GONE);
			mRecordTimer.setVisibility(View.GONE);
			if (mVoiceNoteFileText != null) {
				mVoiceLayout.setVisibility(View.VISIBLE);
				mPlayVoiceNoteIBtn.setVisibility(View.VISIBLE);
				mDeleteVoiceNoteIBtn.setVisibility(View.VISIBLE);
				mDetailsText.setVisibility(View.VISIBLE);
				// A temp recording next to a saved note means the user re-recorded, so the
				// re-record prompt is shown instead of the play prompt.
				if (mVoiceNoteTempFileText != null) {
					mDetailsText.setText(R.string.voice_rerecord_text);
				} else {
					mDetailsText.setText(R.string.voice_play_text);
				}
			}
		}
	}

	@Override
	public void onResult(String result) {
		mNoteColor = result;
		mTitle = result;
		int bColor = mNoteStore.getNoteColor(getActivity(), result);
		
		mNbFlMainFrame.setBackgroundColor(bColor);
		mAdMangermAdView.setBackgroundColor(bColor);
		mNbMainFrame.setBackgroundColor(bColor);
		mScroll.setBackgroundColor(bColor);
		
		int borderColor = mNoteStore.getNoteHighlightColor(
				getActivity(), mNoteColor);
		mNoteStore.applyColorBorder(mItemsLayout, borderColor);
		mNoteStore.applyNoteToolbar(getActivity(),
				mToolbar, mNoteColor);

		// The status bar follows the colour name without the "_note" suffix
		if (result.contains("_note")) {
			// indexOf finds the first "_note", so "blue_note" gives "blue".
			String str = result.substring(0,
					result.indexOf("_note"));
			mNoteStore.applyStatusBarColor(getActivity(), str);
		} else {
			mNoteStore.applyStatusBarColor(getActivity(), "white");
		}
	}

	public ListPopupWindow createDayPopup(View mEndDlgTextView) {
		mDaysDropdown = new ListPopupWindow(getActivity());
		mDaysDropdown.setAnchorView(mEndDlgTextView);
		String[] array = getActivity().getResources().getStringArray(
				R.array.select_day);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_vals_only_text_item, array);
		mDaysDropdown.setAdapter(adapter);
		adapter.setDropDownViewResource(R.layout.spinner_vals_only_text_item);
		int screenHeight = DeviceHelper.screenHeight;
		int screenWidth = DeviceHelper.screenWidth;
		// Integer arithmetic caps the popup at three eighths of the screen height in pixels. For
		// example, 1920 gives 1920 / 2 = 960, then 960 * 3 / 4 = 720.
		int maxHeight = screenHeight / 2 * 3 / 4;
		// Each row is counted as 35dp plus 5dp of padding, converted to pixels below. For example,
		// 7 days gives 250dp.
		int itemsHeight = array.length * 35 + 5;
		int popupHeight = Math.min(maxHeight, mReminderHelper.dpToPx(itemsHeight));
		mDaysDropdown.setHeight(popupHeight);
		// The popup width is three fifths of the screen, for example 1080 gives 648 px.
		mDaysDropdown.setWidth(screenWidth * 3 / 5);
		mDaysDropdown.setModal(true);
		return mDaysDropdown;
	}

	ArrayList<String> mListItems;

	@Override
	public void onToggle(boolean isToggled) {
		// The flag is only recomputed when the toggle turns on; turning it off leaves mHasDrawing
		// as it was.
		if (isToggled) {

			if (mDrawingBitmap != null) {
				mHasDrawing = true;
			} else {
				mHasDrawing = false;
			}
		}
	}

	Bitmap mDrawingBitmap;
	DrawingRecord mDrwRec;

	@Override
	public void onBitmapsReady(Bitmap foreground, Bitmap background,
			Bitmap zoomed) {
		mDrawLabel.setVisibility(View.VISIBLE);
		mImageView.setVisibility(View.VISIBLE);
		mCaptureAttachmentIBtn.setVisibility(View.VISIBLE);
		mCropAttachmentIBtn.setVisibility(View.VISIBLE);

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// JPEG has no alpha channel. Decoding the compressed bytes back makes the preview show
		// exactly what imageInByte stores.
		foreground.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		imageInByte = stream.toByteArray();

		mDrawingBitmap = BitmapFactory.decodeByteArray(imageInByte, 0,
				imageInByte.length);
		mImageView.setImageBitmap(mDrawingBitmap);
		mergeDrawings(background, zoomed);
	}

	/**
	 * Returns the next reminder date based on the starting date when the
	 * starting date has already passed
	 * 
	 * @param aInterval
	 *            the reminder interval
	 * @param aStartDateTimeStr
	 *            the reminder date and time string
	 * @param aAdvDate
	 *            the time to advance the reminder
	 * @return the reminder date as string
	 */
	public String getNextAlarm(String aInterval, String aStartDateTimeStr,
			int aAdvDate) {
		String nextDate = aStartDateTimeStr;
		Calendar currentDateTime = Calendar.getInstance();
		Calendar startCalendar = mDateHelper.parseCalendar(aStartDateTimeStr);
		// The string is returned unchanged when the start is not yet past. It is also returned
		// unchanged when the interval matches none of the exact, case-sensitive names below.
		if (startCalendar.before(currentDateTime)) {
			RecurrenceCalculator rCal = new RecurrenceCalculator(getActivity());
			if (aInterval.equals("Hourly")) {
				nextDate = rCal.nextHourlyDate(currentDateTime,
						startCalendar, aAdvDate);

			} else if (aInterval.equals("Daily")) {
				nextDate = rCal.nextDailyDate(currentDateTime, startCalendar,
						aAdvDate);

			} else if (aInterval.equals("Weekly")) {
				nextDate = rCal.nextWeeklyDate(currentDateTime, startCalendar,
						aAdvDate);
			} else if (aInterval.equals("Every Two Weeks")) {
				nextDate = rCal.nextBiWeeklyDate(currentDateTime, startCalendar,
						aAdvDate);
			} else if (aInterval.equals("Monthly")) {
				nextDate = rCal.nextMonthlyDate(currentDateTime, startCalendar,
						aAdvDate);

			} else if (aInterval.equals("Quarterly")) {
				nextDate = rCal.nextQuarterlyDate(currentDateTime, startCalendar,
						aAdvDate);

			} else if (aInterval.equals("HalfYearly")) {
				nextDate = rCal.nextHalfYearlyDate(currentDateTime, startCalendar,
						aAdvDate);

			} else if (aInterval.equals("Yearly")) {
				nextDate = rCal.nextYearlyDate(currentDateTime, startCalendar,
						aAdvDate);
			}
		}
		return nextDate;
	}

	public ListPopupWindow createIntervalPopup(View mEndDlgTextView) {
		mDropdownPopup = new ListPopupWindow(getActivity());
		mDropdownPopup.setAnchorView(mEndDlgTextView);
		mListItems = new ArrayList<String>();
		Collections.addAll(
				mListItems,
				getActivity().getResources().getStringArray(
						R.array.select_repeat_interval));
		String customizeText = getResources().getString(
				R.string.sp_reminderInterval_customize);
		// The customize entry is appended last, so its position equals the length of the string
		// array.
		mListItems.add(customizeText);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_vals_only_text_item, mListItems);
		mDropdownPopup.setAdapter(adapter);
		adapter.setDropDownViewResource(R.layout.spinner_vals_only_text_item);

		int screenHeight = DeviceHelper.screenHeight;
		int screenWidth = DeviceHelper.screenWidth;
		// This popup is capped at half the screen height, unlike the day popup.
		int maxHeight = screenHeight / 2;
		int itemsHeight = mListItems.size() * 35 + 5;
		int popupHeight = Math.min(maxHeight, mReminderHelper.dpToPx(itemsHeight));
		mDropdownPopup.setHeight(popupHeight);
		mDropdownPopup.setWidth(screenWidth * 3 / 5);
		mDropdownPopup.setModal(true);
		return mDropdownPopup;
	}

	public ArrayList<ChecklistItem> collectListItems() {

		// Pending rows are moved into mCheckItems first, so rows added since the last call are
		// included once. Clearing the pending list keeps them from being added twice.
		mCheckItems.addAll(mPendingItems);
		mPendingItems.clear();
		ArrayList<ChecklistItem> items = new ArrayList<ChecklistItem>();
		for (int i = 0; i < mCheckItems.size(); i++) {

			View aView = (View) mCheckItems.get(i);

			// The member fields are reused per row, so after the loop they refer to the last row's
			// views. Every row view must contain these ids, and with no rows an empty list is
			// returned.
			mNoteEnabledCb = (CheckBox) aView
					.findViewById(R.id.cbSelectNoteListItem);

			mNoteListItemNameEt = (EditText) aView
					.findViewById(R.id.etNoteListListItemName);

			mRemoveNoteListItemIBtn = (ImageButton) aView
					.findViewById(R.id.ibRemoveNoteListItem);
			ChecklistItem listItem = new ChecklistItem();
			listItem.setName(mNoteListItemNameEt.getText().toString());
			listItem.setChecked(mNoteEnabledCb.isChecked());
			items.add(listItem);
		}
		return items;
	}
}
