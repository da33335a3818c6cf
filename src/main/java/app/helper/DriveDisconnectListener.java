/*
 * Receives the failure of a Google Play services task and hands it to DriveDisconnectRunnable on
 * the activity's UI thread, which then shows the drive-disconnected alert.
 */
package app.helper;

import android.app.Activity;

import com.google.android.gms.tasks.OnFailureListener;

class DriveDisconnectListener implements OnFailureListener
{
        final Activity   activity;
        final AppHelper appHelper;

        DriveDisconnectListener( AppHelper helper, Activity activity )
        {
                this.appHelper = helper;
                this.activity = activity;
        }

        @Override
        public void onFailure( Exception result ) {
                // The exception is ignored. Only the UI-thread hop matters, since the alert is a
                // view operation.
                activity.runOnUiThread( new DriveDisconnectRunnable( this ) );
        }
}
