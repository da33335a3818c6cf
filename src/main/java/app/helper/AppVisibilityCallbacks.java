package app.helper;

import android.content.Context;

import com.teldemex.app.remindnote.RemindNoteApp;

/**
 * H and m both turn notifications on, refetching the app object if it is null. The other overrides
 * do nothing or only call super.
 */
public class AppVisibilityCallbacks extends r1.c_2 {
	private Context context;
    RemindNoteApp app;

        
        
	/**
	 * The application context must be a RemindNoteApp, otherwise the cast throws
	 * ClassCastException.
	 */
	public AppVisibilityCallbacks(Context context) {
		this.context = context;
		this.app = (RemindNoteApp)this.context.getApplicationContext();
	}

	@Override
	public void H() {
		if (app == null) {
			app = (RemindNoteApp)this.context.getApplicationContext();
		}
		app.setNotificationsEnabled(true);
		
	}

	@Override
	public void d() {
		
	}

	@Override
	public void e(r1.l_2 arg0) {
		super.e(arg0);
	}

	@Override
	public void g() {
		super.g();
	}

	@Override
	public void i() {
		
	}

	@Override
	public void m() {
		if (app == null) {
			app = (RemindNoteApp)this.context.getApplicationContext();
		}
        app.setNotificationsEnabled(true);
	}

}
