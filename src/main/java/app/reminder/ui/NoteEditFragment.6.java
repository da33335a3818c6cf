package app.reminder.ui;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import model.VoiceFile;
import model.Note;
import model.Category;
import model.DrawingRecord;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;
import com.teldemex.app.remindnote.util.NotifierAlarmReceiver;

import adapter.ImageSpinnerAdapter;
import app.db.DrawingDao;
import app.db.NoteCategoryDao;
import app.db.NoteDao;
import app.db.NoteListItemDao;
import app.db.ReminderDao3;
import app.db.VoiceFileDao;
import app.helper.AppHelper;
import app.helper.StringListener;
import app.helper.ThemeHelper;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Edits the note whose id is in noteId: builds the view, loads the note with its reminders, list
 * items, voice file and drawing, then wires every control. When no note matches, it returns no
 * view and wires nothing.
 */
public class NoteEditFragment extends Fragment implements View.OnClickListener, StringListener, DrawListener
{

	Switch switchForAlarmEnableDisable;
	int categoryId;
	ListPopupWindow popUpWindow;
	Button enableViews;
	LinearLayout listItemsLayout;
	ListPopupWindow popUpWindow2;
	CheckBox advRemCheckBox;
	TextView tvListItemPrompt;
	ListPopupWindow popUpWindow3;
	TextView deleteImageText;
	RemindNoteApp app;
	String savedNoteColor;
	TextView deleteDrawingText;
	Toolbar toolbar;
	ThemeHelper themeHelper;
	TextView recordMessage;
	String createdOn;
	TextView playMessage;
	ImageView drawingPreview;
	EditText notesName;
	ArrayList categories;
	Bitmap drawingBitmap;
	EditText notesDetails;
	EditText contactName;
	EditText contactNumber;
	Switch voiceMessages;
	EditText advRemPeriod;
	ImageButton markNormalOrStarred;
	ImageView attachmentImage;
	ImageButton contactImage;
	ImageButton deleteImage;
	View rootView;
	ImageButton discardDrawing;
	Note note;
	ImageButton infoImage;
	ArrayList listItems2;
	ImageButton speakInfo;
	String toolbarName;
	ImageButton deleteContact;
	RelativeLayout voiceNoteLayout;
	AdManagerAdView adView;
	RelativeLayout voicePlayLayout;
	FrameLayout contentFrame;
	ImageButton recordAudio;
	FrameLayout adBottomFrame;
	ImageButton stopRecord;
	ImageButton decreaseDate;
	String remindTimeText;
	ImageButton playAudio;
	TextView dateText;
	String repeatText;
	ImageButton stopAudio;
	TextView categoryNameDisplay;
	String tillDateText;
	ImageButton pauseAudio;
	TextView previousDate;
	ImageButton resetAudio;
	TextView voiceNoteCheck;
	String intervalText;
	TextView dateTimePopUp;
	String categoryName;
	TextView timePopUp;
	TextView repeatPopUp;
	ImageButton addImage;
	ImageButton addAlarm;
	Chronometer chmRecord;
	ImageButton addRepeat;
	LinearLayout reminderControls;
	Chronometer chmPlay;
	ImageView clearNotesName;
	VoiceFile voiceFile;
	ImageView clearNotesDetails;
	DrawingRecord drawingFile;
	Spinner categorySpinner;
	Bitmap bitmap;
	Spinner interval;
	TextView tvBefore;
	TextView customDate;
	RadioButton foreverOption;
	RadioButton tillButton;
	RelativeLayout rlRepeatOptions;
	RelativeLayout rlSelectTillDate;
	CheckBox checkListItems;
	TextView tvTillDate;
	CheckBox checkDetails;
	LinearLayout contactLayout;
	CheckBox checkVoiceNote;
	int noteId;
	ImageButton imageCrop;
	LinearLayout addSubTaskLayout;
	SharedPreferences prefs;
	RelativeLayout notesMessageLayout;
	RelativeLayout paintDrawLayout;
	ScrollView scrollView;
	RelativeLayout rlDrawViewControl;
	RelativeLayout rlInterval;
	ImageButton addNoteListItem;
	LinearLayout categoryLayout;
	ImageButton extraButton;
	AppHelper appHelper;
	/**
	 * A color chosen but not yet saved. It takes precedence over the note's saved color when the
	 * view is rebuilt.
	 */
	String pendingColorChange = null;
	boolean modified = false;
	boolean voicePlaying = false;
	boolean hasContact = false;
	/**
	 * 1 means starred, 0 means normal.
	 */
	int starred = 0;
	String noteColor = "white_note";
	String selectedValue = null;
	ArrayList listItems = new ArrayList<>();
	Calendar dateTime = Calendar.getInstance();
	int periodType = 0;
	int advanceMinute = 0;
	int period = 0;
	NotifierAlarmReceiver notifierAlarm = new NotifierAlarmReceiver();
	List tempSubItems = new ArrayList<>();
	List tempItems = new ArrayList<>();
	private String lastInput = null;
	byte[] imageBytes = null;
	byte[] drawingBytes = null;
	byte[] audioBytes = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// false because the fragment manager attaches the returned view itself.
		rootView = inflater.inflate(R.layout.fragment_notes_edit, container, false);
		// These views belong to the host activity, not to rootView, so they are looked up there.
		contentFrame = (FrameLayout) getActivity().findViewById(R.id.content_frame);
		adBottomFrame = (FrameLayout) getActivity().findViewById(R.id.fl_ad_bottom);
		adView = (AdManagerAdView) getActivity().findViewById(R.id.adBottomView);
		scrollView = (ScrollView) rootView.findViewById(R.id.svNotesEdit);
		contactLayout = (LinearLayout) rootView.findViewById(R.id.llContactDetails);
		drawingPreview = (ImageView) rootView.findViewById(R.id.ivCanvasDrawing);
		toolbar = (Toolbar) getActivity().findViewById(R.id.appToolbar);
		toolbar.setTitle(getActivity().getResources().getString(R.string.edit_page_title));
		// Read from the private "apphelper" file. A missing key counts as "WHITE_TOOLBAR".
		prefs = getActivity().getApplicationContext().getSharedPreferences("apphelper", Context.MODE_PRIVATE);
		toolbarName = prefs.getString("TOOLBAR_TYPE", "WHITE_TOOLBAR");
		// This only sets the fallback color. A color saved on the note still takes precedence
		// later.
		if (toolbarName.equals("DARK_MODE_TOOLBAR"))
		{
			noteColor = "black_note";
		}
		appHelper.applyViewBackground(scrollView);
		infoImage = (ImageButton) rootView.findViewById(R.id.ibSpeak1);
		speakInfo = (ImageButton) rootView.findViewById(R.id.ibSpeak2);
		notesName = (EditText) rootView.findViewById(R.id.etNotesName);
		recordMessage = (TextView) rootView.findViewById(R.id.tvVoiceRecordText);
		playMessage = (TextView) rootView.findViewById(R.id.tvVoicePlayText);
		playMessage.setVisibility(View.GONE);
		notesDetails = (EditText) rootView.findViewById(R.id.etNotesDetails);
		clearNotesName = (ImageView) rootView.findViewById(R.id.ivClearNotesName);
		clearNotesDetails = (ImageView) rootView.findViewById(R.id.ivClearNotesDetails);
		clearNotesName.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				notesName.setText("");
			}
		});
		clearNotesDetails.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				notesDetails.setText("");
			}
		});
		categoryLayout = (LinearLayout) rootView.findViewById(R.id.llCat);
		categorySpinner = (Spinner) rootView.findViewById(R.id.spNoteCategory);
		interval = (Spinner) rootView.findViewById(R.id.spAdvRemInterval);
		advRemPeriod = (EditText) rootView.findViewById(R.id.etAdvRemPeriod);
		voiceMessages = (Switch) rootView.findViewById(R.id.swVoiceAlert);
		markNormalOrStarred = (ImageButton) rootView.findViewById(R.id.ibStar);
		dateText = (TextView) rootView.findViewById(R.id.tvRemindDate);
		categoryNameDisplay = (TextView) rootView.findViewById(R.id.tvReminderCategoryText);
		dateTimePopUp = (TextView) rootView.findViewById(R.id.tvSelectDateText);
		dateTimePopUp.setOnClickListener(this);
		addImage = (ImageButton) rootView.findViewById(R.id.ibSelectDate);
		addImage.setOnClickListener(this);
		timePopUp = (TextView) rootView.findViewById(R.id.tvSelectTimeText);
		timePopUp.setOnClickListener(this);
		addAlarm = (ImageButton) rootView.findViewById(R.id.ibSelectTime);
		addAlarm.setOnClickListener(this);
		repeatPopUp = (TextView) rootView.findViewById(R.id.tvSelectIntervalText);
		repeatPopUp.setOnClickListener(this);
		addRepeat = (ImageButton) rootView.findViewById(R.id.ibSelectInterval);
		addRepeat.setOnClickListener(this);
		previousDate = (TextView) rootView.findViewById(R.id.tvPreviousRemindDate);
		decreaseDate = (ImageButton) rootView.findViewById(R.id.ibMinusReminder);
		checkListItems = (CheckBox) rootView.findViewById(R.id.cbPlusList);
		checkDetails = (CheckBox) rootView.findViewById(R.id.cbPlusDetails);
		checkVoiceNote = (CheckBox) rootView.findViewById(R.id.cbPlusVoiceNote);
		imageCrop = (ImageButton) rootView.findViewById(R.id.ibEditDrawing);
		chmRecord = (Chronometer) rootView.findViewById(R.id.cnTimerRecord);
		chmPlay = (Chronometer) rootView.findViewById(R.id.cnTimerPlay);
		chmRecord.setVisibility(View.GONE);
		chmPlay.setVisibility(View.GONE);
		recordAudio = (ImageButton) rootView.findViewById(R.id.ibRecordStart);
		stopRecord = (ImageButton) rootView.findViewById(R.id.ibRecordStop);
		playAudio = (ImageButton) rootView.findViewById(R.id.ibAudioPlay);
		resetAudio = (ImageButton) rootView.findViewById(R.id.ibAudioDelete);
		stopAudio = (ImageButton) rootView.findViewById(R.id.ibAudioStop);
		pauseAudio = (ImageButton) rootView.findViewById(R.id.ibAudioPause);
		reminderControls = (LinearLayout) rootView.findViewById(R.id.reminderLayout);
		addSubTaskLayout = (LinearLayout) rootView.findViewById(R.id.taskListLayout);
		listItemsLayout = (LinearLayout) rootView.findViewById(R.id.notelistitem_rows_layout);
		addNoteListItem = (ImageButton) rootView.findViewById(R.id.ibPlusListItem);
		tvListItemPrompt = (TextView) rootView.findViewById(R.id.tvListItemPrompt);
		notesMessageLayout = (RelativeLayout) rootView.findViewById(R.id.notesDetailLayout);
		voiceNoteLayout = (RelativeLayout) rootView.findViewById(R.id.voiceRecordLayout);
		voicePlayLayout = (RelativeLayout) rootView.findViewById(R.id.voicePlayLayout);
		paintDrawLayout = (RelativeLayout) rootView.findViewById(R.id.paintDrawLayout);
		rlDrawViewControl = (RelativeLayout) rootView.findViewById(R.id.rlDrawViewControl);
		voiceNoteCheck = (TextView) rootView.findViewById(R.id.tvVoiceNoteCheck);
		voiceNoteCheck.setVisibility(View.GONE);
		customDate = (TextView) rootView.findViewById(R.id.tvCustom);
		customDate.setVisibility(View.GONE);
		tvBefore = (TextView) rootView.findViewById(R.id.tvBefore);
		// INVISIBLE, not GONE, so the advance row keeps its width before the checkbox is ticked.
		tvBefore.setVisibility(View.INVISIBLE);
		rlInterval = (RelativeLayout) rootView.findViewById(R.id.rlInterval);
		foreverOption = (RadioButton) rootView.findViewById(R.id.rbForever);
		tillButton = (RadioButton) rootView.findViewById(R.id.rbTill);
		tvTillDate = (TextView) rootView.findViewById(R.id.tvTillDate);
		rlRepeatOptions = (RelativeLayout) rootView.findViewById(R.id.rlRepeatOptions);
		rlSelectTillDate = (RelativeLayout) rootView.findViewById(R.id.rlSelectTillDateText);
		tillButton.setOnClickListener(this);
		foreverOption.setOnClickListener(this);
		categories = new ArrayList<>();
		NoteCategoryDao ctDb = new NoteCategoryDao(getActivity());
		categories = ctDb.getAllCategories();
		// With no categories, the defaults are created and the list is read again. The spinner
		// then has entries to show.
		if (categories.size() == 0)
		{
			// no categories yet: create the defaults and read them again
			appHelper.createDefaultCategories();
			categories = ctDb.getAllCategories();
		}
		ImageSpinnerAdapter adapter = new ImageSpinnerAdapter(getActivity(), R.layout.spinner_vals_image_text_item, categories);
		adapter.setDropDownViewResource(R.layout.spinner_vals_image_text_item);
		categorySpinner.setAdapter(adapter);
		if (categories.size() > 0)
		{
			categoryName = ((Category) categories.get(0)).getName();
		}
		// The spinner holds the same list, so this gives the same first name as the check above.
		// It only applies when the adapter reports entries.
		if (categorySpinner.getCount() > 0)
		{
			categoryName = ((Category) categorySpinner.getItemAtPosition(0)).getName();
		}
		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				categoryName = ((Category) parent.getItemAtPosition(pos)).getName();
				// the "Tasks" category turns on the checklist
				if (categoryName != null && categoryName.equals("Tasks"))
				{
					if (!checkListItems.isChecked())
					{
						checkListItems.setChecked(true);
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
				// Do nothing
			}
		});
		// Passing false selects without animation. The first entry stands until the note's
		// category is applied below.
		categorySpinner.setSelection(0, false);
		switchForAlarmEnableDisable = (Switch) rootView.findViewById(R.id.switchRepeat);
		enableViews = (Button) rootView.findViewById(R.id.bCustomRem);
		switchForAlarmEnableDisable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Only checking shows the custom button. Unchecking leaves it as it is and only
				// forwards the state.
				if (isChecked)
				{
					enableViews.setVisibility(View.VISIBLE);
				}
				forwardEnabledState(NoteEditFragment.this,isChecked);
			}
		});
		enableViews.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				stopRecordingSafely(NoteEditFragment.this);
				// setChecked fires the switch listener only when the state changes, so an already
				// on switch is left alone.
				if (!switchForAlarmEnableDisable.isChecked())
				{
					switchForAlarmEnableDisable.setChecked(true);
				}
			}
		});
		advRemCheckBox = (CheckBox) rootView.findViewById(R.id.cbAdvRem);
		deleteImage = (ImageButton) rootView.findViewById(R.id.ibDelete);
		discardDrawing = (ImageButton) rootView.findViewById(R.id.ibDrawDelete);
		attachmentImage = (ImageView) rootView.findViewById(R.id.ivHintImage);
		deleteImageText = (TextView) rootView.findViewById(R.id.tvImageViewText);
		deleteDrawingText = (TextView) rootView.findViewById(R.id.tvDrawViewText);
		contactName = (EditText) rootView.findViewById(R.id.etContactName);
		contactNumber = (EditText) rootView.findViewById(R.id.etContactNumber);
		contactImage = (ImageButton) rootView.findViewById(R.id.ibPickContact);
		deleteContact = (ImageButton) rootView.findViewById(R.id.ibMinusContact);
		// Runs after all icon views above are found, so each one can be recolored.
		if (toolbarName.equals("DARK_MODE_TOOLBAR"))
		{
			applyDarkModeIcons();
		}
		// Every attachment section starts hidden, and the details section starts visible. The
		// loaders below reveal what the note holds.
		paintDrawLayout.setVisibility(View.GONE);
		rlDrawViewControl.setVisibility(View.GONE);
		addSubTaskLayout.setVisibility(View.GONE);
		listItemsLayout.setVisibility(View.GONE);
		notesMessageLayout.setVisibility(View.VISIBLE);
		voicePlayLayout.setVisibility(View.GONE);
		recordMessage.setVisibility(View.GONE);
		voiceNoteLayout.setVisibility(View.GONE);
		playMessage.setVisibility(View.GONE);
		hasContact = false;
		voicePlaying = false;
		// The panel shows only when both the bytes and the decoded bitmap exist. On a new instance
		// both start null, so the panel stays hidden until it is filled.
		if (imageBytes != null && bitmap != null)
		{
			deleteImageText.setVisibility(View.VISIBLE);
			attachmentImage.setVisibility(View.VISIBLE);
			attachmentImage.setImageBitmap(bitmap);
			deleteImage.setVisibility(View.VISIBLE);
		}
		else
		{
			deleteImageText.setVisibility(View.GONE);
			attachmentImage.setVisibility(View.GONE);
			attachmentImage.setImageBitmap(null);
			deleteImage.setVisibility(View.GONE);
		}
		// Same rule as the image panel: both the drawing bytes and the bitmap are needed to show
		// the drawing controls.
		if (drawingBytes != null && drawingBitmap != null)
		{
			rlDrawViewControl.setVisibility(View.VISIBLE);
			paintDrawLayout.setVisibility(View.VISIBLE);
			deleteDrawingText.setVisibility(View.VISIBLE);
			drawingPreview.setVisibility(View.VISIBLE);
			drawingPreview.setImageBitmap(drawingBitmap);
			discardDrawing.setVisibility(View.VISIBLE);
			imageCrop.setVisibility(View.VISIBLE);
		}
		else
		{
			rlDrawViewControl.setVisibility(View.GONE);
			paintDrawLayout.setVisibility(View.GONE);
			deleteDrawingText.setVisibility(View.GONE);
			drawingPreview.setVisibility(View.GONE);
			drawingPreview.setImageBitmap(null);
			discardDrawing.setVisibility(View.GONE);
			imageCrop.setVisibility(View.GONE);
		}
		// Every lookup here uses noteId. A null note sends control to the final branch, which
		// returns null.
		note = new NoteDao(getActivity()).getNote(noteId);
		// Replaces the empty list from the field initializer with this note's reminders.
		listItems = new ReminderDao3(getActivity()).getReminders(noteId);
		listItems2 = new NoteListItemDao(getActivity()).getListItems(noteId);
		voiceFile = new VoiceFileDao(getActivity()).getVoiceFile(noteId);
		drawingFile = new DrawingDao(getActivity()).getDrawing(noteId);
		if (note != null)
		{
			savedNoteColor = note.getColor();
			createdOn = note.getCreatedOn();
			starred = note.getStarred();
			// Color order: a pending change wins, then the color saved on the note, then the
			// default. The default is "black_note" only when the dark toolbar is set.
			if (pendingColorChange != null)
			{
				onResult(pendingColorChange);
			}
			else if (savedNoteColor != null)
			{
				onResult(savedNoteColor);
			}
			else
			{
				onResult(noteColor);
			}
			notesName.setText(note.getTitle());
			notesDetails.setText(note.getDetails());
			categoryId = note.getCategoryId();
			Category category = new NoteCategoryDao(getActivity()).getCategory(categoryId);
			if (category != null)
			{
				categoryName = category.getName();
			}
			else
			{
				// Used when categoryId matches no category, for example one that was deleted.
				categoryName = ((Category) categories.get(0)).getName();
			}
			// The loop has no break. If two categories share a name, the last one wins.
			for (int i = 0; i < categories.size(); i++)
			{
				if (categoryName.equals(((Category) categories.get(i)).getName()))
				{
					categorySpinner.setSelection(i, false);
				}
			}
			// Runs after the category is selected, so the reminder state is applied over the final
			// category.
			applyReminders(listItems);
			loadContact();
			loadVoice();
			loadDrawing();
			contactImage.setOnClickListener(this);
			deleteContact.setOnClickListener(this);
			decreaseDate.setOnClickListener(this);
			imageCrop.setOnClickListener(this);
			tvListItemPrompt.setOnClickListener(this);
			addNoteListItem.setOnClickListener(this);
			recordAudio.setOnClickListener(this);
			stopRecord.setOnClickListener(this);
			playAudio.setOnClickListener(this);
			resetAudio.setOnClickListener(this);
			stopAudio.setOnClickListener(this);
			pauseAudio.setOnClickListener(this);
			playAudio.setVisibility(View.VISIBLE);
			resetAudio.setVisibility(View.VISIBLE);
			stopAudio.setVisibility(View.GONE);
			pauseAudio.setVisibility(View.GONE);
			stopRecord.setVisibility(View.GONE);
			chmRecord.setVisibility(View.GONE);
			deleteImage.setOnClickListener(this);
			discardDrawing.setOnClickListener(this);
			infoImage.setOnClickListener(this);
			speakInfo.setOnClickListener(this);
			app = (RemindNoteApp) getActivity().getApplicationContext();
			// hand each popup to the app instance
			popUpWindow = showDayPopup(dateTimePopUp);
			// Each listener is set before the popup is handed to the app, so the stored popup
			// already reacts to clicks.
			popUpWindow.setOnItemClickListener(new DateItemClickListener());
			app.setFolderPopup(popUpWindow);
			popUpWindow2 = showTimePopup(timePopUp);
			popUpWindow2.setOnItemClickListener(new TimeItemClickListener());
			app.setLanguagePopup(popUpWindow2);
			popUpWindow3 = showIntervalPopup(repeatPopUp);
			popUpWindow3.setOnItemClickListener(new RepeatItemClickListener());
			app.setPriorityPopup(popUpWindow3);
			showAttachmentMenu();
			setupActionMenu();
			// 2131231285 is the starred icon, 2131231284 the normal one
			if (starred == 1)
			{
				markNormalOrStarred.setImageResource(2131231285);
			}
			else
			{
				markNormalOrStarred.setImageResource(2131231284);
			}
			markNormalOrStarred.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// starred only moves between 0 and 1. Any other stored value makes the click
					// do nothing. The toast says the change takes effect on save.
					if (starred == 1)
					{
						starred = 0;
						appHelper.showTimedToast(getActivity(), getActivity().getResources().getString(R.string.mark_normal_on_save), 3000L);
						markNormalOrStarred.setImageResource(2131231284);
					}
					else if (starred == 0)
					{
						starred = 1;
						appHelper.showTimedToast(getActivity(), getActivity().getResources().getString(R.string.mark_starred_on_save), 3000L);
						markNormalOrStarred.setImageResource(2131231285);
					}
				}
			});
			attachmentImage.setOnClickListener(new View.OnClickListener()
			{
				File attachmentFile;
				@Override
				public void onClick(View v)
				{
					appHelper.createAppDirs(getActivity());
					if (imageBytes != null)
					{
						// write the image to a temp file and open it in an external viewer
						Bitmap image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
						// The file name is fixed, so each tap overwrites the previous temp image.
						String name = getActivity().getExternalFilesDir("RemindNote/Temp").getAbsolutePath() + File.separator + "view_image.jpeg";
						attachmentFile = new File(name);
						try
						{
							FileOutputStream out = new FileOutputStream(attachmentFile);
							image.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.flush();
							out.close();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						if (name.toString().contains(".jpeg"))
						{
							// The authority must equal the package name plus ".provider", or
							// FileProvider cannot resolve the file.
							Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", attachmentFile);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(uri, "image/*");
							// Lets the receiving viewer read the content URI without storage
							// permission.
							intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							// When no app can take the intent, a toast shows for 3000 ms, which is
							// 3 seconds.
							if (!forwardIntentCheck(NoteEditFragment.this,intent))
							{
								String message = getActivity().getResources().getString(R.string.download_image_viewer);
								appHelper.showTimedToast(getActivity(), message, 3000L);
							}
						}
					}
				}
			});
			drawingPreview.setOnClickListener(new View.OnClickListener()
			{
				File attachmentFile;
				@Override
				public void onClick(View v)
				{
					appHelper.createAppDirs(getActivity());
					// The bitmap on screen is preferred, so an edited drawing is what opens. The
					// cast needs the preview to hold a BitmapDrawable.
					BitmapDrawable dr = (BitmapDrawable) drawingPreview.getDrawable();
					if (dr != null)
					{
						drawingBitmap = dr.getBitmap();
					}
					if (drawingBitmap != null)
					{
						// write the drawing to a temp file and open it in an external viewer
						String name = getActivity().getExternalFilesDir("RemindNote/Temp").getAbsolutePath() + File.separator + "view_drawing.jpeg";
						attachmentFile = new File(name);
						try
						{
							FileOutputStream out = new FileOutputStream(attachmentFile);
							drawingBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.flush();
							out.close();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						if (name.toString().contains(".jpeg"))
						{
							Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", attachmentFile);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(uri, "image/*");
							intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							if (!forwardIntentCheck(NoteEditFragment.this,intent))
							{
								String message = getActivity().getResources().getString(R.string.download_image_viewer);
								appHelper.showTimedToast(getActivity(), message, 3000L);
							}
						}
					}
				}
			});
			// Title gets focus first, so the keyboard listener installed next sees the field in
			// use.
			notesName.requestFocus();
			installKeyboardListener();
			advRemCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked)
				{
					if (isChecked)
					{
						advRemPeriod.setVisibility(View.VISIBLE);
						interval.setVisibility(View.VISIBLE);
						tvBefore.setVisibility(View.VISIBLE);
						// A nonzero advanceMinute means an advance time is already stored, so the
						// header is refreshed instead of reset.
						if (advanceMinute != 0)
						{
							forwardHeaderRefresh(NoteEditFragment.this);
						}
						else
						{
							// Default advance is 15, with the unit at spinner position 0.
							// selectAll lets typing replace the value.
							advRemPeriod.setText("15");
							advRemPeriod.selectAll();
							interval.setSelection(0);
						}
					}
					else
					{
						// INVISIBLE keeps the row's space, so the layout does not jump when the
						// box is toggled.
						advRemPeriod.setVisibility(View.INVISIBLE);
						interval.setVisibility(View.INVISIBLE);
						tvBefore.setVisibility(View.INVISIBLE);
					}
				}
			});
			interval.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					// Each unit choice resets the amount: minutes gives 15, hours and days give 1.
					// Matching uses the localized strings, which must equal the spinner entries.
					if (interval.getSelectedItem().equals(getActivity().getResources().getString(R.string.mins)))
					{
						advRemPeriod.setText("15");
					}
					else if (interval.getSelectedItem().equals(getActivity().getResources().getString(R.string.hrs)))
					{
						advRemPeriod.setText("1");
					}
					else if (interval.getSelectedItem().equals(getActivity().getResources().getString(R.string.days)))
					{
						advRemPeriod.setText("1");
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0)
				{
				}
			});
			// Runs before checkDetails is set below, so any change listener installed there sees
			// that change.
			setupListeners();
			// setChecked(false) on a box that is already unchecked fires no change listener. So
			// that case hides the details layout and tints the box here instead.
			if (note.getDetails() == null || note.getDetails().equals(""))
			{
				if (checkDetails.isChecked())
				{
					checkDetails.setChecked(false);
				}
				else
				{
					notesMessageLayout.setVisibility(View.GONE);
					themeHelper.tintCheckBox(getActivity(), checkDetails);
				}
			}
			else
			{
				// Setting true fires the change listener only if the box was unchecked.
				checkDetails.setChecked(true);
			}
			return rootView;
		}
		else
		{
			return null;
		}
	}

	private class DateItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3)
		{
			// Get the selected item text from ListView
			String selectedItem = adapter.getItemAtPosition(position).toString();
			String itemKey = appHelper.getItemKey(getActivity(), selectedItem);
			// Only the "Pick A Date" key opens the picker. Every other key is passed to
			// forwardRepeatSummary.
			if (itemKey.equals("Pick A Date"))
			{
				Calendar calendar = getDateHelper(NoteEditFragment.this).toCalendar(dateTimeText);
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				// Calendar.MONTH is zero based, and DatePickerDialog takes the same range. March
				// is 2 in both, so no adjustment is needed.
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				// date picker dialog
				Dialog datePickerDialog = new DatePickerDialog(getActivity(), getDateListener(NoteEditFragment.this), year, month, day);
				datePickerDialog.setOnCancelListener(getRecordCancelListener(NoteEditFragment.this));
				datePickerDialog.setOnDismissListener(getRecordDismissListener(NoteEditFragment.this));
				datePickerDialog.show();
			}
			else
			{
				forwardRepeatSummary(NoteEditFragment.this,itemKey);
			}
			// Dismissed on both paths. The date picker is already shown by then.
			popUpWindow.dismiss();
		}
	}

}
