/*
 * Process-wide singleton that holds the application context and drives reminder scheduling.
 * cleanUp collects pending reminders plus due snoozed reminders and hands them to
 * ReminderScheduler in a fixed order: reschedule all, send previews for the snoozed ones, then
 * process all. cleanAll runs the same three steps with null lists. hasPendingCleanup reports
 * whether either kind of alarm exists. The three methods are synchronized on the instance, so
 * their runs never overlap.
 */
package app.helper;

import android.content.Context;

import java.util.ArrayList;

import app.db.ReminderDao3;

public class StorageCleaner {
    private Context context;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile StorageCleaner instance = null;

    private StorageCleaner(Context c) {
        this.context = c;
    }

    public static StorageCleaner getInstance(Context c) {
        if (instance==null) {
            synchronized (StorageCleaner.class) {
                if (instance==null) {
                    // Only the application context is kept, so the singleton does not hold on to
                    // an activity; later calls ignore their argument.
                    instance = new StorageCleaner(c.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public synchronized void cleanUp() {
        ReminderDao3 db = new ReminderDao3(context);
        
        ArrayList scheduledReminders = db.getPendingReminders();
        ArrayList snoozedReminders = db.getDueSnoozedReminders();
        // addAll changes the pending list in place, so scheduledReminders now holds both kinds,
        // while snoozedReminders alone goes to sendSnoozePreviews.
        scheduledReminders.addAll(snoozedReminders);
        // When there is nothing to handle, no scheduler is created.
        if (scheduledReminders.size()>0) {
            ReminderScheduler s = new ReminderScheduler(context);
            s.rescheduleAll(context,scheduledReminders);
            s.sendSnoozePreviews(context,snoozedReminders);
            s.processReminders(context, scheduledReminders);
            
        }
    }

    public synchronized void cleanAll() {
        ReminderScheduler s = new ReminderScheduler(context);
        s.rescheduleAll(context,null);
        s.sendSnoozePreviews(context,null);
        s.processReminders(context,null);
    }

    public synchronized boolean hasPendingCleanup() {
        ReminderDao3 db = new ReminderDao3(context);
        boolean pendingAlarms = db.hasPendingAlarms();
        boolean snoozedAlarms = db.hasSnoozedAlarms();
        return pendingAlarms || snoozedAlarms;
    }
}
