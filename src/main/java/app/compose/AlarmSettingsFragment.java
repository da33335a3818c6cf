/*
 * Builds the settings screen from the preferences XML resource and keeps each preference's summary
 * and visibility in step with the values stored in the default shared preferences. onCreate
 * inflates the resource and creates the helpers. onCreateView then applies dark-theme icons, fills
 * in summaries and attaches change and click listeners. The alarm type choice adds or removes the
 * full screen, sound and buzz duration preferences, and removed ones are kept in "saved" fields so
 * they can be added back later. Turning on the secure lock goes through a confirmation dialog that
 * either opens the system security settings, whose result returns through onActivityResult, or
 * restarts the app through a relaunch activity. A single ProgressDialog is shown during restarts
 * and background clean-up, and it is dismissed when the clean-up ends or in onStop.
 */
package app.compose;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.preference.SwitchPreference;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.teldemex.app.remindnote.ExitAndReLaunchActivity;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;
import com.teldemex.app.remindnote.util.AutoTroubleshootPreference;
import com.teldemex.app.remindnote.util.FontSelectionDP;
import com.teldemex.app.remindnote.util.FontSizeDialogPreference;
import com.teldemex.app.remindnote.util.SnoozeIntervalPreference;

import app.helper.AppConstants;
import app.helper.AppHelper;
import app.helper.DateFormatter;
import app.helper.DeviceHelper;
import app.helper.StorageCleaner;
import app.helper.ThemeHelper;

/**
 * Preferences are added with addPreferencesFromResource and looked up by key with findPreference.
 * Most fields below cache those lookups and are reassigned several times, so a field can become
 * null after its preference has been removed from the hierarchy.
 */
public class AlarmSettingsFragment extends PreferenceFragment {
	/**
	 * Action tags passed to showConfirmDialog. After OK, SETTING opens the security settings and
	 * RESTART shows progress and relaunches the app.
	 */
	final String SETTING = "SETTINGS";
	final String RESTART = "RESTART";
	AppHelper dialogHelper;
	ThemeHelper toolbarHelper;
	Toolbar toolbar;
	/**
	 * prefs is the default shared preferences and appHelperPrefs is the private "apphelper" file.
	 * Both are assigned only in onCreateView, so code that reads them needs that method to have
	 * run first.
	 */
	SharedPreferences prefs, appHelperPrefs;
	SharedPreferences.Editor prefsEditor, appHelperEditor;
	FontSelectionDP fontPref;
	/**
	 * Created in onCreate and shared by the restart, troubleshooting and onStop paths.
	 */
	ProgressDialog progressDialog;
	DeviceHelper menuHelper;
	PreferenceScreen screen;
	/**
	 * Set in onActivityResult from the actual keyguard state after the user returns from the
	 * security settings.
	 */
	boolean securePending = false;
	/**
	 * True when the stored alarm type equals the second entry of the alarm_type array. It controls
	 * whether the buzz duration preference can be shown.
	 */
	boolean insistentAlarm = false;
	/**
	 * savedAudioPref keeps the audio preference after it has been removed, so showAlarmTypeOptions
	 * can add the same instance back.
	 */
	RingtonePreference audioPref, savedAudioPref;
	Preference appNotificationPref;
	/**
	 * buzzDurationPref and savedBuzzPref work as a pair: the saved copy survives removal of the
	 * preference from the category, so it can be re-added later.
	 */
	ListPreference buzzDurationPref, savedBuzzPref, alarmTypePref, lockWhenPref, 
	landingPagePref, dateFormatPref;
	DateFormatter dateFormatter;
	/**
	 * Parsed from the string value stored under pref_lock_when, which defaults to "5".
	 */
	int lockWhen;
	String alarmType, lockWhenSummary, themeMode;
	String[] alarmTypes, lockWhenLabels, lockWhenValues;
	SwitchPreference secureLockPref, fullScreenAlarmPref, savedFullScreenPref, 
			  backupPref, alarmInsistentPref, alarmNotePref, voiceNotePref, 
			  timeFormatPref, doNotDisturbPref, vibrateOnCallPref;
	SwitchPreference  autoTroubleshootSwitch,  titleVoicePref, detailedVoicePref;
	PreferenceCategory alarmTypeCategory, secureLockCategory, oreoNotiCategory, alarmNotiCategory;
	PreferenceCategory fontCategory;
	SnoozeIntervalPreference snoozeIntervalPref;
	AutoTroubleshootPreference autoTroubleshootPref;
	FontSizeDialogPreference noteTitleSizePref;
	FontSizeDialogPreference noteDetailSizePref;
	RemindNoteApp app;
	Bundle arguments;
	/**
	 * Read from the "fc" fragment argument in onResume.
	 */
	boolean hasFcArgument = false;

	/**
	 * Shows an indeterminate spinner with the given message. Callers dismiss it when their work
	 * ends, or onStop does.
	 */
	private void showProgress(String progressMsg) {
		progressDialog.setMessage(progressMsg);
		progressDialog.setIndeterminate(true);
		progressDialog.show();
	}

	/**
	 * Hides the full screen alarm sound switch and, on Android 8.0 and
	 * later, the alarm sound preference
	 */
	private void hideAlarmTypeOptions() {
		// The category is looked up again on each call because the field is also reassigned
		// elsewhere.
		alarmTypeCategory = (PreferenceCategory) screen.findPreference("pref_choose_alarm_type_cat");
		if (fullScreenAlarmPref != null) {
			// Keeps the instance before removing it, so showAlarmTypeOptions can add it back.
			savedFullScreenPref = fullScreenAlarmPref;
			alarmTypeCategory.removePreference(fullScreenAlarmPref);
		}
		if (alarmInsistentPref != null) {
			// The buzz duration decision depends on insistentAlarm, so callers set that flag
			// before calling this method.
			updateAlarmBuzzVisibility();
		}
		// The audio preference is removed only on API 26 and above. On older versions it stays on
		// screen for every alarm type.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (audioPref != null) {
            	savedAudioPref = audioPref;
				screen.removePreference(audioPref);
            }
		}
	}

	private void showAlarmTypeOptions() {
		alarmTypeCategory = (PreferenceCategory) screen.findPreference("pref_choose_alarm_type_cat");
		// Re-adds the saved instance only when a fresh lookup found no full screen preference.
		// This avoids adding the preference twice when it is already present.
		if (fullScreenAlarmPref == null && savedFullScreenPref != null) {
			alarmTypeCategory.addPreference(savedFullScreenPref);
		}
		if (alarmInsistentPref != null) {
			updateAlarmBuzzVisibility();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Same rule for the sound preference: re-add only when it is absent from the screen
            // and a saved instance exists.
            if (audioPref == null && savedAudioPref != null) {
				screen.addPreference(savedAudioPref);
			}
		}
	}

	/* Opens the Android security settings so the user can set up a
	secure lock screen; the result arrives in onActivityResult
	 */
	private void openSecuritySettings() {
		// This request code must equal the one checked in onActivityResult.
		int REQUEST_SECURITY_SETTINGS = 333;

		try {
			// Any exception, such as no activity handling the action, is caught and ignored. In
			// that case the switch keeps the value written by the confirmation dialog.
			startActivityForResult(new Intent("android.settings.SECURITY_SETTINGS")
					.putExtra("android.provider.extra.APP_PACKAGE", getActivity().getPackageName()), REQUEST_SECURITY_SETTINGS);
		} catch (Exception anfe) {
		}
	}

	/**
	 * Looks up the label whose numeric value equals when. Labels at indexes strictly between the
	 * first and the last get the of_app_bg text appended, while the first and last labels are used
	 * bare. For example, with four values, a match at index 1 or 2 gets the suffix and a match at
	 * index 0 or 3 does not. If nothing matches, the previous value of the lockWhenSummary field
	 * is returned.
	 */
	private String buildLockWhenSummary(int when) {
		lockWhenLabels = getActivity().getResources().getStringArray(R.array.lock_when);
		lockWhenValues = getActivity().getResources().getStringArray(R.array.lock_when_values);

		for (int i = 0; i < lockWhenValues.length; i++) {
			// Each entry of lock_when_values must parse as an integer, or parseInt throws.
			if (when == Integer.parseInt(lockWhenValues[i])) {
				if (i > 0 && i < lockWhenValues.length-1) {
					lockWhenSummary = lockWhenLabels[i] + " " +
							getActivity().getResources().getString(R.string.of_app_bg);
				} else {
					lockWhenSummary = lockWhenLabels[i];
				}
			}
		}
		return lockWhenSummary;
	}

	/**
	 * Stores the current time as an ISO timestamp under latest_troubleshoot_date in the apphelper
	 * file. It is called both from the UI thread and from the runTroubleshoot worker thread, and
	 * commit writes synchronously.
	 */
	private void saveTroubleshootDate() {
		long timeStamp = System.currentTimeMillis();
		String isoTimeStamp = dateFormatter.formatIsoDateTimeMillis(timeStamp);
		appHelperEditor = appHelperPrefs.edit();
		appHelperEditor.putString("latest_troubleshoot_date", isoTimeStamp);
		appHelperEditor.commit();
	}


	private void setupAudioPreference() {
        // The preference is absent once hideAlarmTypeOptions has removed it on API 26 and above,
        // so there is nothing to wire.
        audioPref = (RingtonePreference) screen.findPreference("audio");
        if (audioPref == null) {
            return;
        }
        audioPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Tells the application not to show its lock when the user comes back from the
                // ringtone picker. Returning false lets the default picker open.
                app.setSkipLockOnReturn(true);
                return false;
            }
        });
        audioPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Uri uri;
                String val = (String) newValue;
                // A null or empty value is shown with the title of the system default alarm tone.
                if (val == null || val.equals("")) {
                    uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                } else {
                    uri = Uri.parse(val);
                }
                Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), uri);
                // getRingtone can return null for an unresolvable URI, and in that case the
                // summary is left unchanged.
                if (ringtone != null) {
                    String title = ringtone.getTitle(getActivity());
                    preference.setSummary(title);
                }
                // Returning true lets the new value be stored.
                return true;
            }
        });
    }

    /**
     * Returns the KeyguardManager's isKeyguardSecure result, which is true when the device lock
     * uses a PIN, pattern or password.
     */
    private boolean hasSecureLockscreen() {
		boolean itDoes = false;
		KeyguardManager keyguardManager =
				(KeyguardManager) getActivity().getSystemService(Context. KEYGUARD_SERVICE);
		if (keyguardManager.isKeyguardSecure()) {
			itDoes = true;
		}
		return itDoes;
	}

	/**
	 * Opens the system notification settings for this package. The skip-lock flag is set before
	 * leaving so the app does not show its lock on return.
	 */
	private void openAppNotificationSettings() {
		Intent openSettings = new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
				.putExtra("android.provider.extra.APP_PACKAGE", getActivity().getPackageName());
		app.setSkipLockOnReturn(true);
		startActivity(openSettings);
	}

	/**
	 * Hands the progress dialog to the application object and sets FLAG_SECURE on the window. It
	 * then starts the relaunch activity with causeKey as a boolean extra set to true. Every
	 * exception is caught and ignored.
	 */
	private void restartApp(String causeKey) {
		try {
			app.setSyncDialog(progressDialog);
			getActivity().getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE,
					android.view.WindowManager.LayoutParams.FLAG_SECURE);
			Intent restartActivity = new Intent(getActivity().getApplicationContext(),
					ExitAndReLaunchActivity.class);
			restartActivity.putExtra(causeKey, true);
			startActivity(restartActivity);
		} catch (Exception anfe) {
		}
	}

	/**
	 * Acts only in the dark toolbar theme. Every preference is looked up afresh and gets an icon
	 * only if found, because a key missing from the XML yields null. These lookups run before
	 * onCreateView removes any preferences, and onCreateView reassigns most of these fields later.
	 */
	private void applyPreferenceIcons() {

		String darkModeToolbar = "DARK_MODE_TOOLBAR";
		if (themeMode.equals(darkModeToolbar)) {
			alarmTypeCategory = (PreferenceCategory) screen.findPreference("pref_choose_alarm_type_cat");
			secureLockPref = (SwitchPreference) screen.findPreference("pref_secure_lock");
			lockWhenPref = (ListPreference) screen.findPreference("pref_lock_when");
			backupPref = (SwitchPreference) screen.findPreference("remind_backup");
			fontPref = (FontSelectionDP) screen.findPreference("choose_font");
			noteTitleSizePref =  (FontSizeDialogPreference) screen.findPreference("prefCustomNoteTitleSize");
			noteDetailSizePref =  (FontSizeDialogPreference) screen.findPreference("prefCustomNoteDetailSize");

			alarmTypePref = (ListPreference) alarmTypeCategory.findPreference("pref_alarm_type");
			fullScreenAlarmPref = (SwitchPreference) alarmTypeCategory.findPreference("full_screen_alarm_sound");
			audioPref = (RingtonePreference) screen.findPreference("audio");
			buzzDurationPref = (ListPreference) alarmTypeCategory.findPreference("alarm_buzz_duration");

			appNotificationPref = screen.findPreference("app_notification_settings");
			alarmNotePref = (SwitchPreference) screen.findPreference("alarm_note");
			doNotDisturbPref = (SwitchPreference) screen.findPreference("do_not_disturb");
			// The fragment's findPreference searches the same root screen as
			// screen.findPreference.
			snoozeIntervalPref = (SnoozeIntervalPreference) findPreference(
					"prefCustomSnoozeInterval");
			vibrateOnCallPref = (SwitchPreference) screen.findPreference("vibrate_on_call");
			alarmInsistentPref = (SwitchPreference) screen.findPreference("alarm_insistent");
			voiceNotePref = (SwitchPreference) screen.findPreference("voice_note");
			titleVoicePref = (SwitchPreference) screen.findPreference("title_voice_note");
			detailedVoicePref = (SwitchPreference) screen.findPreference("detailed_voice_note");
			autoTroubleshootSwitch = (SwitchPreference) findPreference("auto_troubleshoot");
			autoTroubleshootPref = (AutoTroubleshootPreference) findPreference(
					"auto_troubleshoot_interval");
			landingPagePref = (ListPreference) screen.findPreference("pref_landing_page");
			timeFormatPref = (SwitchPreference) findPreference("time_format");
			dateFormatPref = (ListPreference) screen.findPreference("date_format");

			if (secureLockPref != null) {
				secureLockPref.setIcon(R.drawable.ic_lock_outlined);
			}
			if (lockWhenPref != null) {
				lockWhenPref.setIcon(R.drawable.ic_pause);
			}
			if (backupPref != null) {
				backupPref.setIcon(R.drawable.ic_settings_backup);
			}
			if (fontPref != null) {
				fontPref.setIcon(R.drawable.ic_font);
			}
			if (noteTitleSizePref != null) {
				noteTitleSizePref.setIcon(R.drawable.ic_format_size);
			}
			if (noteDetailSizePref != null) {
				noteDetailSizePref.setIcon(R.drawable.ic_format_size);
			}
			if (alarmTypePref != null) {
				alarmTypePref.setIcon(R.drawable.ic_alarm);
			}
			if (fullScreenAlarmPref != null) {
				fullScreenAlarmPref.setIcon(R.drawable.ic_fullscreen);
			}
			if (audioPref != null) {
				audioPref.setIcon(R.drawable.ic_audio);
			}
			if (buzzDurationPref != null) {
				buzzDurationPref.setIcon(R.drawable.ic_alarm_on);
			}
			if (appNotificationPref != null) {
				appNotificationPref.setIcon(R.drawable.ic_notifications_outlined);
			}
			if (alarmNotePref != null) {
				alarmNotePref.setIcon(R.drawable.ic_alarm);
			}
			if (doNotDisturbPref != null) {
				doNotDisturbPref.setIcon(R.drawable.ic_do_not_disturb_on_outlined);
			}
			if (snoozeIntervalPref != null) {
				snoozeIntervalPref.setIcon(R.drawable.ic_snooze);
			}
			if (vibrateOnCallPref != null) {
				vibrateOnCallPref.setIcon(R.drawable.ic_vibration_outlined);
			}
			if (alarmInsistentPref != null) {
				alarmInsistentPref.setIcon(R.drawable.ic_alarm_on);
			}
			if (voiceNotePref != null) {
				voiceNotePref.setIcon(R.drawable.ic_record_voice);
			}
			if (titleVoicePref != null) {
				titleVoicePref.setIcon(R.drawable.ic_text_fields_outlined);
			}
			if (detailedVoicePref != null) {
				detailedVoicePref.setIcon(R.drawable.ic_notes_outlined);
			}
			if (autoTroubleshootSwitch != null) {
				autoTroubleshootSwitch.setIcon(R.drawable.ic_autorenew);
			}
			if (autoTroubleshootPref != null) {
				autoTroubleshootPref.setIcon(R.drawable.ic_help);
			}
			if (landingPagePref != null) {
				landingPagePref.setIcon(R.drawable.ic_home);
			}
			if (timeFormatPref != null) {
				timeFormatPref.setIcon(R.drawable.ic_access_time);
			}
			if (dateFormatPref != null) {
				dateFormatPref.setIcon(R.drawable.ic_date_range);
			}
		}

	}

	/**
	 * Does a linear search of date_format_values for newValue. The label at the matching index,
	 * prefixed with the "like" string, becomes the summary. If nothing matches, j stays 0 and the
	 * first label is used. If values repeat, the last match wins.
	 */
	private void updateDateFormatSummary(Preference preference, String newValue) {
		String val = newValue;
		String[] dateFormats, dateFormats_values;
		dateFormats = getActivity().getResources().getStringArray(R.array.date_format);
		dateFormats_values = getActivity().getResources().getStringArray(R.array.date_format_values);
		int i, j;
		j = 0;
		for (i = 0; i < dateFormats_values.length; i++) {
			if (val.equals(dateFormats_values[i])) {
				j = i;
			}
		}
		// If the labels array is shorter than the values array, the index exception is caught and
		// the summary is left as it was.
		try {
			preference.setSummary(getActivity().getResources().getString(R.string.like) +
					dateFormats[j]);
		} catch (Exception e) {
		}
	}

	/**
	 * The buzz duration preference is visible only when insistentAlarm is true and the insistent
	 * switch is off. In every other case it is removed.
	 */
	private void updateAlarmBuzzVisibility() {
		alarmTypeCategory = (PreferenceCategory) screen.findPreference("pref_choose_alarm_type_cat");
		// Example: insistentAlarm false gives removal whatever the switch says. Insistent type
		// with the switch on also gives removal. Insistent type with the switch off gives display.
		if (alarmInsistentPref.isChecked() || !insistentAlarm) {
			if (buzzDurationPref != null) {
				savedBuzzPref = buzzDurationPref;
				alarmTypeCategory.removePreference(buzzDurationPref);
			} else {
				// When the field is null, it is restored from the saved copy before removal.
				// removePreference does nothing if the preference is already absent.
				if (savedBuzzPref != null) {
					buzzDurationPref = savedBuzzPref;
					alarmTypeCategory.removePreference(buzzDurationPref);
				}
			}
		} else {
			// Adds the preference back, using the saved copy when the field lost it.
			if (buzzDurationPref == null) {
				if (savedBuzzPref != null) {
					buzzDurationPref = savedBuzzPref;
					alarmTypeCategory.addPreference(savedBuzzPref);
				}
			} else {
				savedBuzzPref = buzzDurationPref;
				alarmTypeCategory.addPreference(buzzDurationPref);
			}
		}
		// The listener is replaced on each call. It repeats the rule above using newValue, because
		// during the change callback isChecked still returns the old value.
		alarmInsistentPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (!(boolean) newValue && insistentAlarm) {
					if (buzzDurationPref == null) {
						if (savedBuzzPref != null) {
							buzzDurationPref = savedBuzzPref;
							alarmTypeCategory.addPreference(buzzDurationPref);
						}
					} else {
						savedBuzzPref = buzzDurationPref;
						alarmTypeCategory.addPreference(buzzDurationPref);
					}
				} else {
					if (buzzDurationPref != null) {
						savedBuzzPref = buzzDurationPref;
						alarmTypeCategory.removePreference(buzzDurationPref);
					} else {
						if (savedBuzzPref != null) {
							buzzDurationPref = savedBuzzPref;
							alarmTypeCategory.removePreference(buzzDurationPref);
						}
					}
				}
				return true;
			}
		});
		// Rebuilds the summary from the chosen string value. For example, "20" gives summary1
		// formatted with 20, and "0" or a negative value gives summary2. A value that is not
		// numeric makes parseInt throw.
		buzzDurationPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int val = Integer.parseInt((String) newValue);
				String summary;
				if (val > 0) {
					summary = getActivity().getResources().getString(R.string.alarm_buzz_duration_summary1, val);
					preference.setSummary(summary);
				} else {
					summary = getActivity().getResources().getString(R.string.alarm_buzz_duration_summary2);
					preference.setSummary(summary);
				}
				return true;
			}
		});
	}

	/**
	 * Reads the stored tone, defaulting to the system alarm alert URI, and maps an empty value to
	 * the default alarm tone. The preference is looked up again first because it may have been
	 * removed.
	 */
	private void updateAudioSummary() {
		audioPref = (RingtonePreference) screen.findPreference("audio");
		if (audioPref == null) {
			return;
		}
		Uri ringtoneUri = null;
		String alarmTone = prefs.getString("audio", "content://settings/system/alarm_alert");
		if (!alarmTone.equals("")) {
			ringtoneUri = Uri.parse(alarmTone);
		} else {
			ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		}
		Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), ringtoneUri);
		if (ringtone != null) {
			String title = ringtone.getTitle(getActivity());
			// getTitle can return null, and in that case the existing summary is kept.
			if (title != null) {
				audioPref.setSummary(title);
			}
		}
		// Re-attaches the click and change listeners to the preference instance found now, which
		// may be a re-added saved instance.
		setupAudioPreference();
	}

	/**
	 * A modal dialog with no cancel by back or outside touch, so the user must choose OK or
	 * Cancel. OK stores true for the switch's key and then runs the action. Cancel stores false.
	 * Both use commit, so the value is written before the next step.
	 */
	private void showConfirmDialog(final Activity activity, final String title,
								   final String msg,
								   final SwitchPreference preference,
								   final String action) {
		boolean isCancelable = false;
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setIcon(R.mipmap.ic_launcher)
				.setMessage(msg)
				.setCancelable(isCancelable)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					// do something when the OK button is clicked
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						preference.setChecked(true);
						prefsEditor = prefs.edit();
						prefsEditor.putBoolean(preference.getKey(), true);
						prefsEditor.commit();
						// Any action other than SETTING or RESTART only stores the value.
						if (action.equals(SETTING)) {
							openSecuritySettings();
						} else  if (action.equals(RESTART)) {
							String progressMsg = getResources().getString(R.string.restart_app);
							showProgress(progressMsg);
							restartApp("SETTING_SECURITY");
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						preference.setChecked(false);
						prefsEditor = prefs.edit();
						prefsEditor.putBoolean(preference.getKey(), false);
						prefsEditor.commit();
						dialog.dismiss();
					}
				})
				.create();
		// Places the dialog from the top at a sixth of the screen height. For example, a 1920
		// pixel screen gives (1920 / 2) / 3 = 320 pixels.
		if(dialog.getWindow() != null) {
			//Retrieve the valid window attributes
			WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
			//Assign gravity value to the retrieved attributes
			wmlp.gravity = (Gravity.TOP);
			//Assign the y coordinate
			wmlp.y = ( DeviceHelper. screenHeight / 2 ) / 3;
		}
		dialog.show();


		// Set related properties and style
		dialogHelper.styleDialog(dialog, activity, true);

	}

	/*
	 * Runs the AutoTroubleshoot clean-up on a background thread and
	 * dismisses the progress dialog when it is done
	 */
	public void runTroubleshoot() {
		// Gets the cleaner from the application context, so it does not hold a reference to the
		// activity.
		final StorageCleaner cleaner = StorageCleaner
				.getInstance(getActivity().getApplicationContext());
		final Runnable myRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				try {
					// If cleanUp throws, saveTroubleshootDate is skipped and the exception is
					// ignored. The progress dialog is dismissed below in either case.
					cleaner.cleanUp();
					saveTroubleshootDate();
				} catch (Exception e) {
				}
				// The fragment may have been detached while the thread ran. Then getActivity is
				// null and this path skips the dismiss, which onStop also performs.
				Activity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Dialog calls must run on the UI thread, so the dismiss is posted
							// there.
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					});
				}
			}
		};
		// launch thread
		new Thread(myRunnable).start();
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Must equal the request code used by openSecuritySettings.
        int REQUEST_SECURITY_SETTINGS = 333;

        if (requestCode == REQUEST_SECURITY_SETTINGS) {
            // resultCode is not used. The decision rests on whether the device now has a secure
            // lock, whatever way the user left the settings.
            if (this.hasSecureLockscreen()) {
                // Secure lock screen is set up. Update our settings value
                securePending = true;
                if (secureLockPref != null) {
                    // Marks the switch on, then shows progress and relaunches the app so the
                    // secure lock takes effect.
                    secureLockPref.setChecked(true);
					String progressMsg = getResources().getString(R.string.set_pin_restart_app);
					showProgress(progressMsg);
                    this.restartApp("SETTING_SECURITY");
                }
            } else {
                // User closed settings without securing lock screen
                securePending = false;
                if (secureLockPref != null) {
                    // No secure lock was set up, so the switch goes back off.
                    secureLockPref.setChecked(false);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is available here. Inflating the resource in onCreate means
        // getPreferenceScreen is already filled by the time onCreateView runs.
        dialogHelper = new AppHelper(getActivity());
        toolbarHelper = new ThemeHelper(getActivity());
        menuHelper = new DeviceHelper(getActivity());
		progressDialog = new ProgressDialog(getActivity());
		dateFormatter = new DateFormatter(getActivity());
		// The cast requires the manifest's application class to be RemindNoteApp.
		app = (RemindNoteApp) getActivity().getApplicationContext();
		addPreferencesFromResource(R.xml.preferences);
		// Required so that onPrepareOptionsMenu is called for this fragment.
		setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
    	// The hosting activity must contain a Toolbar with id appToolbar, or the next line throws.
    	toolbar = (Toolbar) getActivity().findViewById(R.id.appToolbar);
		toolbar.setTitle(getActivity().getResources().getString(R.string.settings_page_title));

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		appHelperPrefs = getActivity().getApplicationContext().getSharedPreferences("apphelper", Context.MODE_PRIVATE);
		dialogHelper = new AppHelper(getActivity());

		screen = getPreferenceScreen();				
		// themeMode must be read before applyPreferenceIcons, which checks it again.
		themeMode = app.getToolbarType();
		dialogHelper.applyViewBackground(v);
		if (themeMode.equals("DARK_MODE_TOOLBAR")) {
			applyPreferenceIcons();
		}

        int sdkVersion = Build.VERSION.SDK_INT;

		// Customize Font
		fontCategory = (PreferenceCategory) screen.findPreference("pref_key_font_prefs");
		fontPref = (FontSelectionDP) screen.findPreference("choose_font");
		// Underscores in the stored font key become spaces. For example, the default "default"
		// shows as "default font".
		String font = prefs.getString("choose_font", "default");
		String fontName = font.replace("_", " ");
		fontPref.setSummary(fontName + " font");

		// Set Landing Page -- where app opens by default
		landingPagePref = (ListPreference) screen.findPreference("pref_landing_page");
		final String[] landingPages = getActivity().getResources().getStringArray(R.array.landing_page_array);
		// Falls back to the first landing page when nothing is stored.
		String currentLandingPage = prefs.getString("pref_landing_page", landingPages[0]);
		landingPagePref.setSummary(currentLandingPage);
		landingPagePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean result = true;
				final String toastMsg;
				String newPage = newValue.toString();

				// Requires at least five entries in landing_page_array. The fifth entry is matched
				// with contains, so a substring of it also counts.
				if (landingPages[4].contains(newPage)) {
					if (app.getSignInAccount() == null) {
						// No gmail account. So, cannot set Gmail page as landing page
						toastMsg = getActivity().getResources()
								.getString(R.string.not_signed_in_gmail);
						// Without a signed-in account the change is refused. Returning false keeps
						// the stored value and leaves the summary unchanged.
						dialogHelper.showTimedToast(getActivity(),toastMsg,5500);
						// We do not want UI to reflect change as we do not
						// want the preference value to change from default
						result = false;
					} else {
						landingPagePref.setSummary(newPage);
					}
				} else {
					landingPagePref.setSummary(newPage);
				}
				return result;
			}
		});

		// Set Date Format
		dateFormatPref = (ListPreference) screen.findPreference("date_format");
		final String[] dateFormats_values = getActivity().getResources().getStringArray(R.array.date_format_values);
		String currentDateFormat = prefs.getString("date_format", dateFormats_values[0]);
		// Shows the summary for the stored format, falling back to the first value.
		updateDateFormatSummary(dateFormatPref, currentDateFormat);
		dateFormatPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String val = newValue.toString();
				updateDateFormatSummary(preference, val);
				return true;
			}
		});

		// Customize Security Preferences
		secureLockCategory = (PreferenceCategory) screen.findPreference("pref_key_secure_lock_cat");
		secureLockPref = (SwitchPreference) screen.findPreference("pref_secure_lock");
		// Looks inside the secure lock category. This dereferences the category before the null
		// checks below.
		lockWhenPref = (ListPreference) secureLockCategory.findPreference("pref_lock_when");		

		if (secureLockCategory != null) {
			secureLockCategory.setSelectable(true);
		}
		if (secureLockPref != null) {
			secureLockPref.setSelectable(true);
		}
		
		if (secureLockCategory != null && secureLockPref != null) {
			secureLockPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {                
	            public boolean onPreferenceChange(Preference preference, Object newValue) {
					String notSecureMsg = getActivity().getResources()
							.getString(R.string.secure_effect_msg_not_sec);
					String dialogTitle = getActivity().getResources()
							.getString(R.string.alert);
					String secureMsg = getActivity().getResources()
							.getString(R.string.secure_effect_msg_sec);
	            	// The keyguard state is read on each toggle, because the user may have changed
	            	// the device lock since the screen opened.
	            	boolean hasSecureLock = hasSecureLockscreen();
	
	                if ((Boolean) newValue == true) {
	                	// User wants secure lock screen,
	                	// but does device have PIN-protected lockscreen?
	                	if (!hasSecureLock) {
	                		// No device lock yet, so OK in the dialog leads to the security
	                		// settings through the SETTING action.
	                		showConfirmDialog(getActivity(),dialogTitle,notSecureMsg,secureLockPref,SETTING);
	                	} else {
	                		// Device has PIN-protected lockscreen
	                		if (hasSecureLock) {
								// The skip-lock flag is set before the dialog, because OK restarts
								// the app through the RESTART action.
								app.setSkipLockOnReturn(true);
								showConfirmDialog(getActivity(),dialogTitle,secureMsg,secureLockPref,RESTART);
	                		}
	                	}
					} else {
	                	// User does not want FC secure lock
	                	secureLockPref.setChecked(false);
	                	// Turning the lock off removes the lock-when choice, resets its stored
	                	// value to "5" and clears FLAG_SECURE, so screenshots and the recents
	                	// preview are allowed again.
	                	if (lockWhenPref != null) {
	                		secureLockCategory.removePreference(lockWhenPref);
	                		prefsEditor = prefs.edit();
	                		prefsEditor.putString("pref_lock_when", "5");
	                		prefsEditor.commit();
	                	}
	                	getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
	                }
	                // Returning true stores the new value at once. The dialogs write the value
	                // again once the user answers.
	                return true;
	            }
	        });        
	        
		    // Set correct preference visibility
			if (secureLockCategory != null) {
				if (secureLockPref != null) {
					// When the lock is on, the lock-when preference is enabled and its summary is
					// built from the stored value, which defaults to "5".
					if (secureLockPref.isChecked()) {
						if (lockWhenPref != null) {
							lockWhenPref.setSelectable(true);
							lockWhenPref.setEnabled(true);
							secureLockPref.setSummary(getActivity().getResources()
									.getString(R.string.secure_lock_summary));

							lockWhenLabels = getActivity().getResources().getStringArray(R.array.lock_when);
							lockWhenValues = getActivity().getResources().getStringArray(R.array.lock_when_values);
							lockWhen = Integer.parseInt(prefs.getString("pref_lock_when", "5"));						
							lockWhenSummary = buildLockWhenSummary(lockWhen);
							lockWhenPref.setSummary(lockWhenSummary);
							
					        lockWhenPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {                
					            public boolean onPreferenceChange(Preference preference, Object newValue) {
							        // The summary is rebuilt from the newly chosen value, and the
							        // new value is then stored.
							        lockWhenSummary = buildLockWhenSummary(Integer.parseInt((String) newValue));
							        lockWhenPref.setSummary(lockWhenSummary);
					                return true;
					            }
					        });   
						}
					} else {
						// When the lock is off, the lock-when preference is hidden and the window
						// loses FLAG_SECURE.
						if (lockWhenPref != null) {
							secureLockCategory.removePreference(lockWhenPref);
							getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
						}
					}
				}
			}
		}
		
		// Display Android >= 8.0 oreoNotiCategory 
		if (sdkVersion >= Build.VERSION_CODES.O) {
			oreoNotiCategory = (PreferenceCategory) screen.findPreference("pref_key_oreo_noti_settings");
			alarmNotiCategory = (PreferenceCategory) screen.findPreference("pref_key_alarm_noti_settings");
			appNotificationPref = screen.findPreference("app_notification_settings");
			if (alarmNotiCategory != null) {
				screen.removePreference(alarmNotiCategory);
			}
		} else {
			oreoNotiCategory = (PreferenceCategory) screen.findPreference("pref_key_oreo_noti_settings");
			alarmNotiCategory = (PreferenceCategory) screen.findPreference("pref_key_alarm_noti_settings");
			appNotificationPref = screen.findPreference("app_notification_settings");
			if (oreoNotiCategory != null) {
				screen.removePreference(oreoNotiCategory);
			}
		}

		// AutoTroubleshoot
		autoTroubleshootSwitch = (SwitchPreference) findPreference("auto_troubleshoot");
		autoTroubleshootPref = (AutoTroubleshootPreference) findPreference("auto_troubleshoot_interval");
		if (autoTroubleshootSwitch != null) {
			autoTroubleshootSwitch.setSelectable(true);
		}
		if (autoTroubleshootPref != null) {
			autoTroubleshootPref.setSelectable(true);
		}
		// Example: a stored interval of 15, also the default, gives the summary text followed by a
		// line "Current Interval is 15 Days".
		String troubleShootSummary = getActivity().getResources()
				.getString(R.string.auto_troubleshooot_interval_summary) +
				"\n" + "Current Interval is " + prefs.getInt("auto_troubleshoot_interval", 15) +
				" Days";
		autoTroubleshootPref.setSummary(troubleShootSummary);
		autoTroubleshootSwitch.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean result = true;
				// User toggles Auto-Troubleshoot
				if ((boolean)newValue) {
					autoTroubleshootSwitch.setChecked(true);
					StorageCleaner cleaner = StorageCleaner
							.getInstance(getActivity().getApplicationContext());
					if (cleaner.hasPendingCleanup()) {
						String progressMsg = getResources()
								.getString(R.string.auto_troubleshoot_progress);
						showProgress(progressMsg);
						runTroubleshoot();
					} else {
						saveTroubleshootDate();
					}
				} else {
					autoTroubleshootSwitch.setChecked(false);
					// Turning it off resets the stored interval to 15 days.
					prefsEditor = prefs.edit();
					prefsEditor.putInt("auto_troubleshoot_interval",15);
					prefsEditor.commit();
				}
				return result;
			}
		});

		// Setup Snooze Interval Preference
		snoozeIntervalPref = (SnoozeIntervalPreference) findPreference("prefCustomSnoozeInterval");
		// Defaults to 5 minutes when nothing is stored.
		int snoozeTime = prefs.getInt("prefCustomSnoozeInterval", 5);
		String snoozeIntervalSummary = getActivity().getResources()
				.getString(R.string.si_summary) +
				"\n" + "Current Interval is " + snoozeTime + " Minutes";
		snoozeIntervalPref.setSummary(snoozeIntervalSummary);

		// Set App Notification Type
		if (appNotificationPref != null) {
			appNotificationPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					openAppNotificationSettings();
					// Returning true marks the click as handled.
					return true;
				}
			});
		}

		// Customize Alarm Type Preferences
		alarmTypeCategory = (PreferenceCategory) screen.findPreference("pref_choose_alarm_type_cat");
		alarmInsistentPref = (SwitchPreference) screen.findPreference("alarm_insistent");		
		alarmTypePref = (ListPreference) alarmTypeCategory.findPreference("pref_alarm_type");
		fullScreenAlarmPref = (SwitchPreference) alarmTypeCategory.findPreference("full_screen_alarm_sound");
		audioPref = (RingtonePreference) screen.findPreference("audio");
		buzzDurationPref = (ListPreference) alarmTypeCategory.findPreference("alarm_buzz_duration");

		// The duration is stored as a string, defaulting to "20". A value of 0 or less selects the
		// second summary.
		int alarmBuzzDuration = Integer.parseInt(prefs.getString("alarm_buzz_duration", "20"));
		String buzzDurationSummary;
		if (alarmBuzzDuration > 0) {
			buzzDurationSummary = getActivity().getResources().getString(R.string.alarm_buzz_duration_summary1, alarmBuzzDuration);
		} else {
			buzzDurationSummary = getActivity().getResources().getString(R.string.alarm_buzz_duration_summary2);
		}
		if (buzzDurationPref != null) {
			buzzDurationPref.setSummary(buzzDurationSummary);
			// Seeds the saved copy so updateAlarmBuzzVisibility can restore the preference after
			// it has been removed.
			savedBuzzPref = buzzDurationPref;
		}
		
		alarmTypes = getActivity().getResources().getStringArray(R.array.alarm_type);		
		// Defaults to the first alarm type. The first entry hides the extra options and the second
		// shows them. Any other stored value leaves both the flag and the visibility unchanged.
		alarmType = prefs.getString("pref_alarm_type", alarmTypes[0]);
		alarmTypePref.setSummary(alarmType + "\n\n" + getActivity().getResources()
				.getString(R.string.full_screen_alarm_summary));
		if (alarmType.equals(alarmTypes[0])) {
			insistentAlarm = false;
			hideAlarmTypeOptions();
		} else if (alarmType.equals(alarmTypes[1])) {
			insistentAlarm = true;
			showAlarmTypeOptions();
		}
		updateAudioSummary();

		// Setup alarmTypePref; see also updateAudioSummary()
		alarmTypeCategory = (PreferenceCategory) screen.findPreference("pref_choose_alarm_type_cat");
		// Each change looks up the preferences again, because earlier hide calls may have removed
		// them. A null field is what tells showAlarmTypeOptions to re-add the saved instance.
		alarmTypePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				alarmType = newValue.toString();
				alarmTypeCategory = (PreferenceCategory) screen.findPreference("pref_choose_alarm_type_cat");
				fullScreenAlarmPref = (SwitchPreference) alarmTypeCategory.findPreference("full_screen_alarm_sound");
				audioPref = (RingtonePreference) screen.findPreference("audio");
				buzzDurationPref = (ListPreference) alarmTypeCategory.findPreference("alarm_buzz_duration");

				alarmTypePref.setSummary(alarmType + "\n\n" + getActivity().getResources()
						.getString(R.string.full_screen_alarm_summary));
				if (alarmType.equals(alarmTypes[0])) {
					insistentAlarm = false;
					hideAlarmTypeOptions();
				} else if (alarmType.equals(alarmTypes[1])) {
					insistentAlarm = true;
					showAlarmTypeOptions();

					// We need phone state permission to use alarm type
					if (ContextCompat.checkSelfPermission(getActivity(),
							AppConstants.phoneStatePermission[0]) !=
							PackageManager.PERMISSION_GRANTED ) {
						String msg = getResources().getString(R.string.need_perm_ph_state,
								"READ_PHONE_STATE");
						dialogHelper.showPermissionDialog(getActivity(),
								msg,
								AppConstants.phoneStatePermission,
								1,
								false);
					}
				} 
                // Refreshes the sound summary and listeners for whichever audio preference is now
                // on screen.
                updateAudioSummary();                
                return true;
            }
        });		
		return v;
	}

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides every item first, then lets menuHelper show its own items. The last two lines
        // override that choice for the add and settings items.
        int startId = 0;
		int endId = menu.size();
		for (int i = startId; i < endId; i++) {
			menu.getItem(i).setVisible(false);
		}
		menuHelper.showMenuItems(menu);
        menu.findItem(R.id.add_note_event).setVisible(true);
        menu.findItem(R.id.action_settings).setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
		// Gets the application object again if the field is empty.
		if (app == null) {
			app = (RemindNoteApp) getActivity().getApplicationContext();
		}
		// Style the toolbar
		if (toolbar != null) {
			toolbarHelper.applyToolbarTheme(getActivity(), toolbar);
			dialogHelper.applyToolbarBackground(getActivity(), toolbar);
		}

        // Apply fonts if we have an arguments
        arguments = getArguments();
		// Arguments persist across resumes, so the font picker opens on each resume while "fc" is
		// true. fontPref must already be set by onCreateView.
		if (arguments != null) {
			hasFcArgument = arguments.getBoolean("fc");
			if (hasFcArgument == true) {
				applyFontSelection();
			}
		}	        
    }

    @Override
	public void onStop() {
		// Dismisses any progress dialog still showing, on the UI thread, before the fragment
		// stops.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
		super.onStop();
	}

	/**
	 * Relies on fontPref, which is assigned in onCreateView, so it must not be called before the
	 * view exists.
	 */
	public void applyFontSelection() {
		fontPref.showFontPicker();
	}
}
