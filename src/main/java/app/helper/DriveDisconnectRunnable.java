/*
 * Shows the drive-disconnected alert on the UI thread, using the helper and activity stored in the
 * listener that created it.
 */
package app.helper;

import android.app.Activity;

import com.teldemex.app.remindnote.R;

class DriveDisconnectRunnable implements Runnable
{
    final DriveDisconnectListener listener;

    DriveDisconnectRunnable(DriveDisconnectListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        // The final true argument is passed through unchanged to AppHelper.showAlert.
        listener.appHelper.showAlert(listener.activity,
                //Title Text
                listener.activity.getResources().getString(R.string.alert),
                //Warning message
                listener.activity.getResources().getString(R.string.gdrive_disconnected_from_rn), true);
    }
}
