/*
 * An ad listener that sets the application object's notifications flag to true when an ad is
 * clicked or opened. The other callbacks add nothing beyond the base listener.
 */
package app.helper;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import com.teldemex.app.remindnote.RemindNoteApp;

public class AppVisibilityCallbacks extends AdListener {
	private Context context;
    RemindNoteApp app;

        
        
	public AppVisibilityCallbacks(Context context) {
		this.context = context;
		this.app = (RemindNoteApp)this.context.getApplicationContext();
	}

	@Override
	public void onAdClicked() {
		// Re-resolves the application object if the field is null before using it.
		if (app == null) {
			app = (RemindNoteApp)this.context.getApplicationContext();
		}
		app.setNotificationsEnabled(true);
		
	}

	@Override
	public void onAdClosed() {
		
	}

	@Override
	public void onAdFailedToLoad(LoadAdError arg0) {
		super.onAdFailedToLoad(arg0);
	}

	@Override
	public void onAdImpression() {
		super.onAdImpression();
	}

	@Override
	public void onAdLoaded() {
		
	}

	@Override
	public void onAdOpened() {
		if (app == null) {
			app = (RemindNoteApp)this.context.getApplicationContext();
		}
        app.setNotificationsEnabled(true);
	}

}
