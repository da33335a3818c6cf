/*
 * Runs the startup maintenance steps off the main thread while an indeterminate progress dialog is
 * shown over the given activity. onPreExecute creates the helpers and reads both preference
 * stores. doInBackground then sets up notification channels on Oreo and later, removes expired
 * notes, may run the automatic troubleshooting pass, calls cleanAll on the storage cleaner and
 * posts an overdue-reminders notification. onPostExecute dismisses the dialog. The helper fields
 * are filled only in onPreExecute, so doInBackground repeats the same activity check before using
 * them.
 */
package app.helper;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import app.db.NoteDao;
import app.db.ReminderDao2;

import com.teldemex.app.remindnote.R;

import java.util.ArrayList;

@SuppressWarnings ( "unchecked")
public class StartupChecksTask2 extends AsyncTask<Void, Integer, Void>
{
	String startingMessage;
	DateFormatter dateFormatter;
	AppHelper reminderHelper;
	StorageCleaner troubleshooter;
	// The private "apphelper" store holds the boot-install flag, the skip-prompt flag and the last
	// troubleshoot date; defaultPrefs holds the user's settings.
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	SharedPreferences defaultPrefs;
	NoteDatabaseHelper startupHelper;
	// used for Oreo+
	NotificationCompat.Builder notificationBuilderO;
	NotificationCompat.Builder notificationBuilder;
	boolean skipNewFeaturesPrompt = false;

	private Activity activity;
	private ProgressDialog progressDialog;

	public StartupChecksTask2( Activity activity )
	{
		this.activity = activity;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();

		// A finishing activity gets no dialog, and in that case every helper field stays null.
		if ( activity != null && !activity.isFinishing() ) {
			progressDialog = new ProgressDialog( activity );
			dateFormatter = new DateFormatter( activity.getApplicationContext() );
			reminderHelper = new AppHelper( activity.getApplicationContext() );
			troubleshooter = StorageCleaner.getInstance( activity.getApplicationContext() );
			startupHelper = NoteDatabaseHelper.getInstance( activity.getApplicationContext() );

			defaultPrefs = PreferenceManager.getDefaultSharedPreferences( activity.getApplicationContext() );

			prefs = activity.getApplicationContext().getSharedPreferences( "apphelper",
					Context.MODE_PRIVATE );
			skipNewFeaturesPrompt = prefs.getBoolean( "do_not_show_new_features_again", false );

			startingMessage = activity.getResources().getString( R.string.remindnote_starting_checks );

			progressDialog.setMessage( startingMessage );
			progressDialog.setIndeterminate( true );
			progressDialog.show();
		}
	}

	// Returns the stubs that NoteDao reports as deleted notes, one inner string list per note; the
	// empty list created first is replaced by the DAO result.
	private ArrayList<ArrayList<String>> getReminders( Context context )
	{
		ArrayList<ArrayList<String>> reminderList = new ArrayList<ArrayList<String>>();

		NoteDao getter = new NoteDao( context );
		reminderList = getter.getDeletedNoteStubs();

		return reminderList;
	}

	// do troubleshooting on startup
	// we don't want to run this at boot install, so grab that pref
	private void runAutoTroubleshoot()
	{
		boolean dbLeftoverPresent = false;
		boolean isTroubleshootDue = false;

		// The whole pass is skipped while the boot-install flag is set; a missing flag reads as
		// false, so the pass runs.
		if ( !prefs.getBoolean( "boot_install_run", false ) ) {
			int daysBetween = defaultPrefs.getInt( "auto_troubleshoot_interval", 0 );

			// An interval of 0, the default when unset, disables the due check, and values of 90
			// or more are ignored too. For example, 30 asks reminderHelper whether 30 days have
			// passed, while 120 leaves isTroubleshootDue false.
			if ( daysBetween != 0 ) {
				if ( daysBetween < 90 ) {
					isTroubleshootDue = reminderHelper.isTroubleshootDue( activity.getApplicationContext(),
							daysBetween );
				}
			}

			/*
			 * Run this check regardless of the interval setting.
			 */
			troubleshooter = StorageCleaner.getInstance( activity.getApplicationContext() );
			dbLeftoverPresent = troubleshooter.hasPendingCleanup();

			// Either condition stamps the current time, in ISO form with milliseconds, through a
			// synchronous commit. cleanUp runs only when leftovers were found, so a pass that is
			// merely due just records the date.
			if ( isTroubleshootDue || dbLeftoverPresent ) {
				/*
				 * Record when troubleshooting last ran.
				 */
				String currentDate = dateFormatter.formatIsoDateTimeMillis( System.currentTimeMillis() );

				prefsEditor = prefs.edit();
				prefsEditor.putString( "latest_troubleshoot_date", currentDate );
				prefsEditor.commit();

				if ( dbLeftoverPresent ) {
					troubleshooter.cleanUp();
				}
			}
		}
	}

	// run the startup checks in the background
	@Override
	protected Void doInBackground( Void... params )
	{
		if ( activity != null && !activity.isFinishing() ) {
			// check if we need to setup Oreo notification channels on startup
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
				// setup channels
				OreoChannelSetup channelSetup = new OreoChannelSetup( activity.getApplicationContext() );
				channelSetup.setup();
			}

			// remove expired notes
			ArrayList<ArrayList<String>> deleted = getReminders( activity.getApplicationContext() );

			// The remover is built only when at least one stub came back.
			if ( deleted.size() > 0 ) {
				ExpiredNoteRemover cleaner = new ExpiredNoteRemover( activity.getApplicationContext(), deleted );
				cleaner.deleteOldNotes();
			}

			// The auto_troubleshoot setting counts as on when it has never been set.
			boolean autoTroubleshootOn = defaultPrefs.getBoolean( "auto_troubleshoot", true );

			if ( autoTroubleshootOn ) {
				runAutoTroubleshoot();
			}

			/*
			 * Reschedule all reminders.
			 */
			troubleshooter.cleanAll();

			// This runs last, so the overdue count reflects the database after the steps above.
			showOverdueNotification( activity.getApplicationContext() );
		}

		return null;
	}

	@Override
	protected void onProgressUpdate( Integer... values )
	{
		super.onProgressUpdate( values );
		progressDialog.setProgress( values[0] );
	}

	@Override
	protected void onPostExecute( Void result )
	{
		// Each nested check avoids dismissing a dialog whose activity is finishing or whose window
		// is gone; any exception from dismiss is swallowed.
		if ( activity != null && progressDialog != null ) {
			if ( !activity.isFinishing() ) {
				if ( progressDialog.getWindow() != null ) {
					if ( progressDialog.isShowing() ) {
						try {
							progressDialog.dismiss();
						} catch ( Exception e ) {
							// do nothing
						}
					}
				}
			}
		}
	}

	// show a notification with the number of overdue reminders
	public void showOverdueNotification( Context context )
	{
		int numberOverdue = new ReminderDao2( context ).countDismissed();
		Uri alarmSound = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );

		// vibration pattern in milliseconds
		long[] vibrate = new long[] { 500, 500, 500, 500, 500 };

		// Nothing is posted when the count is zero or less.
		if ( numberOverdue > 0 ) {
			String overdueText = activity.getResources().getString( R.string.overdue_rem );
			String numberOverdueString = "";

			// A count of 1 uses the singular resource, and any other count, such as 3, uses
			// overdue_rem_count; in both cases the count is the format argument.
			if ( numberOverdue == 1 ) {
				numberOverdueString = activity.getResources().getString( R.string.overdue_rem_count_one, numberOverdue );
			} else {
				numberOverdueString = activity.getResources().getString( R.string.overdue_rem_count, numberOverdue );
			}

			// On Oreo and later the builder is tied to channel id "RN_REM_OD_CH_01"; older
			// versions use the plain builder. Both get the default notification sound and five 500
			// ms vibration entries.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
				notificationBuilderO = reminderHelper.buildChannelNotification( context,
						"RN_REM_OD_CH_01", overdueText, numberOverdueString,
						null, alarmSound, vibrate, null );
			} else {
				notificationBuilder = reminderHelper.buildNotification( context,
						overdueText, numberOverdueString, null, alarmSound, vibrate, null, false );
			}

			// With a fixed id, a later overdue notification replaces this one instead of stacking.
			int mNotificationId = 3;

			// Any failure while posting is ignored, so startup continues.
			try {
				NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );

				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
					Notification channelNotification = notificationBuilderO.build();
					// Clearing defaults stops the system default flags from applying on top of the
					// sound and vibration set on the builder.
					channelNotification.defaults = 0;

					mNotifyMgr.notify( mNotificationId, channelNotification );
				} else {
					Notification compatNotification = notificationBuilder.build();
					compatNotification.defaults = 0;

					mNotifyMgr.notify( mNotificationId, compatNotification );
				}
			} catch ( Exception e ) {
				// ignore
			}
		}
	}

}
