package app.helper;

import android.app.Activity;

import app.api.ApiCallback;
import app.api.ApiResult;

/**
 * Only failures are handled. The alert is posted with runOnUiThread because dialogs must be shown
 * on the UI thread.
 */
class DriveDisconnectListener implements ApiCallback
{
        final Activity   activity;
        final AppHelper appHelper;

        DriveDisconnectListener( AppHelper helper, Activity activity )
        {
                this.appHelper = helper;
                this.activity = activity;
        }

        @Override
        public void onFailure( ApiResult result ) {
                activity.runOnUiThread( new DriveDisconnectRunnable( this ) );
        }
}
