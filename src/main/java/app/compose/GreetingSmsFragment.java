/*
 * A screen that composes a greeting for a reminder and sends it through dial, SMS, chat-share or
 * email apps using intents. onCreate reads the noteId argument. onCreateView wires the views,
 * loads the note, its contact and its category to prefill the fields and the greeting, then builds
 * a keyboard listener. That listener is attached in onResume and removed in onPause, so it only
 * acts between those calls. Contact picking and speech input return through onActivityResult,
 * matched by request code, and fill the fields; every outgoing intent first calls
 * app.setSkipLockOnReturn(true).
 */
package app.compose;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import model.Category;
import model.ContactInfo;
import model.Note;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.db.ContactDao;
import app.db.NoteCategoryDao;
import app.db.NoteDao;
import app.helper.AppConstants;
import app.helper.AppHelper;
import app.helper.DeviceHelper;
import app.helper.ThemeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GreetingSmsFragment extends Fragment implements
		View.OnClickListener, View.OnFocusChangeListener {

	RemindNoteApp app;
	String theme;

	Button smsButton;
	Button emailButton;
	Button placeCallButton;
	Button chatButton;
	
	ImageButton pickContactButton;
	ImageButton speakButton;
	ImageButton templateButton;

	EditText contactNameField;
	EditText contactNumberField;
	TextView reminderNameView;
	EditText emailField;
	EditText smsTextField;

	ImageView clearContactView;
	ImageView clearGreetingView;
	
	/**
	 * Id taken from the "noteId" argument; it stays 0 when the fragment has no arguments, and
	 * onCreateView uses it to look up the note and its contact.
	 */
	int noteId;

	String phoneNumber;
	String smsText;
	/**
	 * Used as the email subject. onCreateView replaces it with a category greeting for Birthday or
	 * Anniversary notes; editing the text field does not change it.
	 */
	String greetingText ="Greetings !";

	// Variables to handle speech input
	private static final int speechRequestCode = 100;

	ThemeHelper toolbarHelper;
	DeviceHelper menuHelper;

	View rootView;

	/**
	 * Found in the activity layout, not in rootView; the keyboard listener hides it while the soft
	 * keyboard is open.
	 */
	AdManagerAdView bottomAdView;
	/**
	 * Built once by setupKeyboardListener, then added in onResume and removed in onPause.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

	Toolbar appToolbar;
	private AppHelper utils;
	RelativeLayout mainLayout;

	public GreetingSmsFragment() {
		// Empty constructor required for Fragment subclasses
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		utils = new AppHelper(getActivity());
		toolbarHelper = new ThemeHelper(getActivity());
		menuHelper = new DeviceHelper(getActivity());
		app = (RemindNoteApp) getActivity().getApplicationContext();
		setHasOptionsMenu(true);

		// Check if we are connecting to an existing reminder
		Bundle bundle = getArguments();
		// Without arguments noteId keeps its default of 0.
		if (bundle != null) {
			noteId = bundle.getInt("noteId");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the Fragment framework adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_sms_screen, container,
				false);
		
		// Set an app background
		mainLayout = (RelativeLayout) rootView.findViewById(R.id.rlMainLayout);
		utils.applyViewBackground(mainLayout);
		
		// Get the ad view.
		bottomAdView = (AdManagerAdView) getActivity().findViewById(R.id.adBottomView);

		// Set the toolbar title
		appToolbar = (Toolbar) getActivity().findViewById(R.id.appToolbar);
		// The toolbar belongs to the host activity, so this screen sets its shared title.
		appToolbar.setTitle(getActivity().getResources().getString(R.string.greetings_page_title));

		// Get all the views
		contactNameField = (EditText) rootView.findViewById(R.id.etContactName);
		contactNameField.setOnFocusChangeListener(this);

		contactNumberField = (EditText) rootView.findViewById(R.id.etContactNumber);
		contactNumberField.setOnFocusChangeListener(this);

		reminderNameView = (TextView) rootView.findViewById(R.id.tvReminderName);

		emailField = (EditText) rootView.findViewById(R.id.etEMailId);
		emailField.setOnFocusChangeListener(this);

		smsTextField = (EditText) rootView.findViewById(R.id.etSMSText);
		smsTextField.setOnFocusChangeListener(this);
		smsTextField.setText("");

		speakButton = (ImageButton) rootView.findViewById(R.id.ibSpeakSMSText);
		pickContactButton = (ImageButton) rootView.findViewById(R.id.ibPickContact);
		templateButton = (ImageButton) rootView.findViewById(R.id.ibGreetingTemplate);

		clearContactView = (ImageView) rootView.findViewById(R.id.ivClearContact);
		clearGreetingView = (ImageView) rootView.findViewById(R.id.ivClearGreetingText);
		
		placeCallButton = (Button) rootView.findViewById(R.id.bPlaceCall);
		
		theme = app.getToolbarType();
		// With the dark toolbar theme the icons are swapped for white variants to stay visible.
		if (theme.equals("DARK_MODE_TOOLBAR")) {
			applyDarkModeIcons();
		}

		// Capture button clicks
		placeCallButton.setOnClickListener(this);
		pickContactButton.setOnClickListener(this);
		speakButton.setOnClickListener(this);
		templateButton.setOnClickListener(this);

		// Clear the input fields
		clearContactView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				contactNameField.setText("");;
				contactNumberField.setText("");
				emailField.setText("");
			}
		});

		clearGreetingView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				smsTextField.setText("");
			}
		});

		smsButton = (Button) rootView.findViewById(R.id.bSMS);
		smsButton.setOnClickListener(this);

		chatButton = (Button) rootView.findViewById(R.id.bChat);
		chatButton.setOnClickListener(this);

		emailButton = (Button) rootView.findViewById(R.id.bEmail);
		emailButton.setOnClickListener(this);

		// A null note means no prefill: the reminder name, contact and greeting stay empty or at
		// their defaults.
		NoteDao noteDao = new NoteDao(getActivity());
        Note note= noteDao.getNoteById(noteId);
        if (note != null) {
        	int noteCategoryId = note.getCategoryId();
        	reminderNameView.setText(note.getTitle());

        	// Lookup contact info associated with the note
        	ContactDao contactDao = new ContactDao(getActivity());
            // A note may have no linked contact, in which case the name and number fields stay
            // empty.
            ContactInfo contact = contactDao.getContactForNote(noteId);
            if (contact != null) {
            	contactNameField.setText(contact.getName());
            	contactNumberField.setText(contact.getNumber());
            }

            //Set the template greeting message
            NoteCategoryDao noteCategoryDao = new NoteCategoryDao(getActivity());
            Category category = noteCategoryDao.getCategoryById(noteCategoryId);
            // Category names are matched exactly after trimming, e.g. " Birthday " matches but
            // "birthday" does not; any other category keeps "Greetings !" as the subject and
            // leaves the text field empty.
            if (category.getName().trim().equals("Birthday")) {
            	greetingText = getString(R.string.happy_birthday);
            	smsTextField.setText(greetingText);
            } else if (category.getName().trim().equals("Anniversary")) {
            	greetingText = getString(R.string.happy_anniversary);
            	smsTextField.setText(greetingText);
            }
        }

		// Position the cursor to the sms Text field and listen for keyboard
        // close event
		smsTextField.setFocusable(true);
		// The focus change is reported to onFocusChange, which asks the input method to show the
		// keyboard for this field.
		smsTextField.requestFocus();

        // Hide ad view if Keyboard is on screen
        setupKeyboardListener();

		return rootView;
	}

	/**
	 * Null checks let this run even if a layout lacks one of these views.
	 */
	private void applyDarkModeIcons() {
		if (theme.equals("DARK_MODE_TOOLBAR")) {
			if (pickContactButton != null)
				pickContactButton.setImageResource(R.drawable.ic_pick_contact_white);
			if (speakButton != null)
				speakButton.setImageResource(R.drawable.ic_action_mic_white);
			if (clearContactView != null)
				clearContactView.setImageResource(R.drawable.ic_clear_text_white);
			if (clearGreetingView != null)
				clearGreetingView.setImageResource(R.drawable.ic_clear_text_white);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Recreates the helper with the now-attached activity.
		utils = new AppHelper(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// The listener is removed only while the observer is alive, so a paused screen stops
		// toggling the activity's ad view.
		if (keyboardListener != null) {
			ViewTreeObserver vto = rootView.getViewTreeObserver();
			if (vto.isAlive())
				rootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Restore the instance if app was closed APP in background
		if (app == null) {
			app = (RemindNoteApp) getActivity().getApplicationContext();
		}

		// Toolbar styling is reapplied on every resume so theme changes made elsewhere show up
		// here.
		if (appToolbar != null) {
			// Apply the toolbar styling
			toolbarHelper.applyToolbarTheme(getActivity(), appToolbar);
			utils.applyToolbarBackground(getActivity(), appToolbar);
		}

		if (keyboardListener != null) {
			ViewTreeObserver vto = rootView.getViewTreeObserver();
			if (vto.isAlive())
				rootView.getViewTreeObserver().
		    		addOnGlobalLayoutListener(keyboardListener);
		}
	}

    /**
     * On every layout pass, compares the root view's height with the bottom of the visible window
     * frame. Example: root height 2000 and r.bottom 1200 give 800, above 300 (15%), so the ad is
     * hidden; r.bottom 1950 gives 50, below 300, so it is shown again. At exactly 15% neither
     * branch acts and the visibility stays as it was.
     */
    private void setupKeyboardListener() {
        // Record keyboard close event and hide ad view so that main layout 
    	// can move up to avoid buttons getting hidden
        keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {   
            public void onGlobalLayout() {
            	
            	 Rect r = new Rect();
                 rootView.getWindowVisibleDisplayFrame(r);
                 int screenHeight = rootView.getRootView().getHeight();

                 // r.bottom is the position above soft keypad or device button. 
                 // If keypad is shown, then the height difference will be bigger 
            	 // than 15% of current visible screen height.
                 double keypadHeight = screenHeight - r.bottom;
                
                 if (keypadHeight > screenHeight * 0.15 ) {
                	 // keyboard is opened
                	bottomAdView.setVisibility(View.GONE);
                 } else {
                	 // Keyboard is closed
                	 if (keypadHeight < screenHeight * 0.15) {
                		 bottomAdView.setVisibility(View.VISIBLE);
                	 }
                 } 
            }
       };
   }
    
	/**
	 * An EditText gaining focus requests the keyboard with SHOW_IMPLICIT; any other view, or focus
	 * being lost, hides it using that view's window token. Exceptions from the input method
	 * manager are ignored.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		InputMethodManager imm;
		if (view instanceof EditText && hasFocus) {
			imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			try {
				imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			} catch (Exception e) {
			}
		} else {
			imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			try {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			} catch (Exception e) {
			}
		}
	}

	// Override onPrepare method to set action bar appearance
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Order matters: every item is hidden first, then menuHelper re-shows its set, then
		// add_note_event is forced visible, so later calls override earlier ones.
		super.onPrepareOptionsMenu(menu);

		// Hide all the menu items
		for (int i = 0; i < menu.size(); i++)
			menu.getItem(i).setVisible(false);
		menuHelper.showMenuItems(menu);
		// Show 'add reminder action bar menu item
		menu.findItem(R.id.add_note_event).setVisible(true);
	}

	@Override
	public void onClick(View view) {
		// The number and text are read fresh on each click and used by the chat and SMS branches.
		phoneNumber = contactNumberField.getText().toString();
		smsText = smsTextField.getText().toString();

		// All views registered here are buttons, so any click closes the keyboard before an action
		// starts.
		if (!(view instanceof EditText)) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			try {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			} catch (Exception e) {
			}
		}

		switch (view.getId()) {
		// Only the first entry of contactsPermission is checked. Request code 1 here must match
		// the contact branch in onActivityResult; the permission dialog is given the same code 1.
		case R.id.ibPickContact: 
			// Pick a contact
			// Check if the necessary permission is given
            if (ContextCompat.checkSelfPermission(getActivity(),
            		AppConstants.contactsPermission[0]) ==
            				PackageManager.PERMISSION_GRANTED) {
    			Intent intent = new Intent(Intent.ACTION_PICK,
    					ContactsContract.Contacts.CONTENT_URI);
    			app.setSkipLockOnReturn(true);
    			// Start an Activity that returns a result
    			startActivityForResult(intent, 1);
            } else {
            	// Display a dialog box to grant permission
            	String message = getResources().getString(
            			R.string.need_perm_text, "ACCESS CONTACTS");
            	utils.showPermissionDialog(getActivity(), message, 
            			AppConstants.contactsPermission, 1, false);
            }
			
			break;

		// ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
		// An empty number shows the pick_number toast instead.
		case R.id.bPlaceCall:
			// Place a call to given number
			if (!contactNumberField.getText().toString().equals("")
					&& contactNumberField.getText().toString() != null) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + contactNumberField.getText().toString()));
				try {
					app.setSkipLockOnReturn(true);
					getActivity().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				String noNumber = getActivity().getResources().getString(R.string.pick_number);
				utils.showTimedToast(getActivity(), noNumber, 3000);
			}
			break;

		// Needs non-empty text; otherwise an enter_message toast is shown and nothing starts.
		case R.id.bChat: // Chat to the number
			if (smsTextField.getText().toString().equals("") ||
					smsTextField.getText().toString() == null) {
				String message = getActivity().getResources().getString(R.string.enter_message);
				utils.showTimedToast(getActivity(), message,3000);
			} else {
				// Get a list of share options
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
		        shareIntent.setData(Uri.parse("imto:"));
		        shareIntent.setType("text/plain");
		        PackageManager pm = getActivity().getPackageManager();
		        // Lists every activity that handles ACTION_SEND with text/plain; an empty list
		        // leaves targetShareIntents empty and the chooser shows only the generic intent.
		        List<ResolveInfo> shareAppList = pm.queryIntentActivities(
		        		(shareIntent), 0);
		        boolean hasapps = shareAppList.size()>0? true:false;

		        // Add the apps that support chat
				List<Intent> targetShareIntents = new ArrayList<Intent>();
		        if(hasapps)
		        {
		        	String intentPackagename ="";
		        	ArrayList<String> intentPackageList = new ArrayList<String>();
		            for(int i=0; i<shareAppList.size(); i++ )
		            {
		                intentPackagename =
		                		shareAppList.get(i).activityInfo.packageName;
		                // Matches package names against a fixed list of substrings and skips
		                // packages already added. Example: two share activities from one package
		                // yield only one targeted intent, carrying smsText as EXTRA_TEXT.
		                if((intentPackagename.contains("com.whatsapp") ||
		                		intentPackagename.contains("com.google.android.talk") ||
		                		intentPackagename.contains("com.google.android.apps.plus") ||
		                		intentPackagename.contains("com.facebook.katana") ||
		                		intentPackagename.contains("com.twitter.android") ||
		                		intentPackagename.contains("com.skype.raider") ||
		                		intentPackagename.contains("com.tencent.mm")) &&
		                			!intentPackageList.contains(intentPackagename)) {

		                	Intent tempIntent = new Intent(android.content.Intent.ACTION_SEND).
		                			setData(Uri.parse("imto:")).
		                			putExtra(Intent.EXTRA_TEXT, smsText).
		                			setPackage(intentPackagename).setType("text/plain");
		                	targetShareIntents.add(tempIntent);
		                	intentPackageList.add(intentPackagename);
		                }
		            }
		        }

		        // Then show a chooser to let the user select the app
		        Intent openInChooser = Intent.createChooser(shareIntent, "Choose A Chat App");
		        // The filtered intents are offered as initial choices on top of the chooser for
		        // the generic share intent.
		        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(
		        		new Parcelable[targetShareIntents.size()]));
				app.setSkipLockOnReturn(true);
		        // Started through the activity, so result code 2 goes to the activity's
		        // onActivityResult rather than this fragment's.
		        getActivity().startActivityForResult(openInChooser, 2);
			}
			break;

		case R.id.bSMS: // Send an SMS

			// Checks the number first, then the text; each failure shows its toast and leaves the
			// switch early with break.
			if (contactNumberField.getText().toString().equals("")
					|| contactNumberField.getText().toString() == null) {
				String query= getActivity().getResources().getString(R.string.pick_number);
				utils.showTimedToast(getActivity(), query, 3000);
				break;
			}
			if (smsTextField.getText().toString().equals("")
					|| smsTextField.getText().toString() == null) {
				String message = getActivity().getResources().getString(R.string.enter_message);
				utils.showTimedToast(getActivity(), message,3000);
				break;
			}

			// Construct URI
			Uri uri = Uri.parse("smsto:" + phoneNumber);
			// ACTION_SENDTO with an smsto: URI opens an SMS app addressed to the number, with the
			// body passed in the "sms_body" extra.
			Intent i = new Intent(Intent.ACTION_SENDTO, uri);
			i.putExtra("sms_body", smsText);
			app.setSkipLockOnReturn(true);
			startActivity(i);
			break;

		case R.id.bEmail: // Send an Email
			// Three checks run in order: address present, text present, address valid per
			// utils.isValidEmail; the first one that fails shows its toast and stops.
			if (emailField.getText().toString().equals("")
					|| emailField.getText().toString() == null) {
				String noMailAdd = getActivity().getResources().getString(R.string.enter_email);
				utils.showTimedToast(getActivity(), noMailAdd,3000);
				break;
			}
			if (smsTextField.getText().toString().equals("")
					|| smsTextField.getText().toString() == null) {
				String message = getActivity().getResources().getString(R.string.enter_message);
				utils.showTimedToast(getActivity(), message,3000);
				break;
			}
			if (!utils.isValidEmail(emailField.getText().toString())) {
				String message = getActivity().getResources().getString(R.string.invalid_mail_address);
				utils.showTimedToast(getActivity(),message, 3000);
				break;
			} else {

				// The address is trimmed; the body is the text plus a fixed sign-off, and the
				// subject is greetingText plus a newline.
				String[] emailAddresses = new String[] { emailField.getText().toString().trim() };
				String msgPadding = "\n\nThanks And Regards\n\n";
				String message = smsTextField.getText().toString() + msgPadding;
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
				emailIntent.setData(Uri.parse("mailto:"));
				emailIntent.putExtra(Intent.EXTRA_EMAIL, emailAddresses);	
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, 
						greetingText + "\n");
				emailIntent.putExtra(Intent.EXTRA_TEXT, message);

				try {
					app.setSkipLockOnReturn(true);
					// A chooser over mailto: ACTION_SENDTO offers email apps only; an
					// ActivityNotFoundException is caught and ignored.
					startActivityForResult(Intent.createChooser(
							emailIntent, "Choose eMail Client"), 0);

				} catch (android.content.ActivityNotFoundException ex) {

				}
			}
			break;

		case R.id.ibGreetingTemplate: 
			// Display a list of preset greetings
			final String[] greetings = getResources().getStringArray(R.array.select_greeting);
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        builder.setTitle(R.string.pick_greeting)
	          	.setItems(R.array.select_greeting, new DialogInterface.OnClickListener() {
	           		public void onClick(DialogInterface dialog, int which) {
	           			//Set the text associated with selection
	           			smsTextField.setText(greetings[which]);
	           		}
	           });
	        AlertDialog alert = builder.create();
    		alert.show();
    		// The size is set after show(), to full screen width and two thirds of the screen
    		// height from DeviceHelper's static values.
    		alert.getWindow().setLayout(
    				DeviceHelper.screenWidth, DeviceHelper.screenHeight * 2 / 3);
    		utils.styleDialog(alert, getActivity(), true);
			break;

		case R.id.ibSpeakSMSText:
			startVoiceInput("name");
			break;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Uri contactUri;
		// Request code 1 is the contact picker started in onClick; the helper is rebuilt before
		// reading the picked contact's name and phone.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				// Get the URI that points to the selected contact
				utils = new AppHelper(getActivity());
				contactUri = data.getData();
				String contactName = utils.getDisplayName(getActivity(), contactUri);

				// Check for a valid phone number
				String contactNumber = utils.getContactPhone(getActivity(),	contactUri);
				contactNameField.setText(contactName);
				contactNumberField.setText(contactNumber);
			}
		} else if (requestCode == speechRequestCode) {
			// Request code speechRequestCode is the recognizer; only its first, top-ranked result
			// is used.
			if (resultCode == Activity.RESULT_OK && null != data) {
				// Fill the voice input in the right EditText field for input
				ArrayList<String> result = data.
						getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (!(result.get(0) == null)) {
					// Title Case the input after speech recognition
					String speechResult = Character.toUpperCase(result.get(0).charAt(0)) + 
							result.get(0).substring(1);
					smsTextField.setText(speechResult);
				} else {
					String voiceFail= getActivity().getResources().getString(
							R.string.voice_text_fail);
					utils.showTimedToast(getActivity(), voiceFail,3000);
				}
			}
		}
	}
	
	/**
	 * Showing Speech Recognition input
	 * */
	private void startVoiceInput(String recognizerHint) {
		// Asks for free-form recognition in the device's default locale with a prompt string; if
		// no recognizer app exists, a speech_not_supported toast is shown instead.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM); 
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				getString(R.string.speech_prompt));
		
		try {
			app.setSkipLockOnReturn(true);
			startActivityForResult(intent, speechRequestCode);
		} catch (ActivityNotFoundException a) {
			String noSupport = getString(R.string.speech_not_supported);
			utils.showTimedToast(getActivity(), noSupport,3000);
		}
	}

}
