package base;

import android.app.Application;

/**
 * Base class of the Application (RemindNoteApp). The app casts getApplicationContext() to
 * RemindNoteApp, so this must be an android.app.Application; it adds nothing of its own.
 */
public class CalendarEventAdapter extends Application {
}
