/*
 * Manages default notification rows in DEF_NOTIFICATIONS, keyed by the owning account in
 * defNotificationAcOwner. Rows are split into all-day ones (isAllDay = 1) and timed ones (isAllDay
 * = 0). A showInDefNotificationSettings flag separates rows listed in the settings from hidden
 * ones. Existence checks count matching rows, and list getters map every matching row by column
 * position into NotificationItem objects. Inserts take a string map, while deletes and visibility
 * changes work by row id.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.helper.DateFormatter;
import app.helper.NoteDatabaseHelper;

import model.NotificationItem;

import java.util.ArrayList;
import java.util.HashMap;

public class DefaultNotificationDao {

    private Context context;
    private DateFormatter helper;
    private NoteDatabaseHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * Opens the shared writable database once. A failure is rethrown, so no instance exists
     * without a database handle.
     */
    public DefaultNotificationDao(Context context) {
        this.context = context;
        this.helper = new DateFormatter(context);
        try {
            this.dbHelper = NoteDatabaseHelper.getInstance(this.context);
            this.database = dbHelper.getWritableDatabase();
        } catch (SQLException ex) {
            throw ex;
        }
    }

    public void deleteDefaultNotification(int id) {
        String sqlQuery = "DELETE FROM DEF_NOTIFICATIONS WHERE defNotificationId = " + id;
        this.database.execSQL(sqlQuery);
    }

    /**
     * True when the owner has at least one timed row, whether visible or hidden.
     */
    public boolean hasTimedDefaultNotification(String calendarEmail) {
        boolean hospitalCode = false;
        String sql = "SELECT count(*) FROM DEF_NOTIFICATIONS WHERE defNotificationAcOwner = ?" +
                " AND isAllDay = 0";
        Cursor cursor = this.database.rawQuery(sql, new String[] { String.valueOf(calendarEmail) });
        // moveToFirst is checked before reading the count. A count of 0 leaves the result false.
        if (cursor.moveToFirst() && cursor.getInt(0) > 0 ) hospitalCode = true;
        cursor.close();
        return hospitalCode;
    }

    /**
     * Same count test as the timed check, but for rows with isAllDay = 1.
     */
    public boolean hasAllDayDefaultNotification(String calendarEmail) {
        boolean hospitalCode = false;
        String sql = "SELECT count(*) FROM DEF_NOTIFICATIONS WHERE defNotificationAcOwner = ?" +
                " AND isAllDay = 1";
        Cursor cursor = this.database.rawQuery(sql, new String[] { String.valueOf(calendarEmail) });
        if (cursor.moveToFirst() && cursor.getInt(0) > 0 ) hospitalCode = true;
        cursor.close();
        return hospitalCode;
    }

    /**
     * Checks for an exact duplicate: same owner, all-day flag, minutes and method. The method text
     * is turned into a stored number: "EMAIL" becomes 2, and any other value becomes 1. For
     * example, ("a@b", 0, 30, "POPUP") looks for isAllDay 0, minutes 30, method 1. method must not
     * be null, since equals is called on it.
     */
    public boolean hasDefaultNotification(String calendarEmail, int isAllDay, int epoch, String method) {
        boolean hospitalCode = false;
        int methodId = 1;
        if ( method.equals("EMAIL")) methodId = 2;

        String sql = "SELECT count(*) FROM DEF_NOTIFICATIONS WHERE defNotificationAcOwner = ?" +
                " AND isAllDay = " + isAllDay +  " AND defNotificationMinutes = " + epoch +
                " AND defNotificationMethod = " + methodId;

        // String.valueOf turns a null email into the text "null", which is then matched as an
        // owner value.
        Cursor cursor = this.database.rawQuery(sql, new String[] { String.valueOf(calendarEmail) });
        if (cursor.moveToFirst() && cursor.getInt(0) > 0 ) hospitalCode = true;
        cursor.close();
        return hospitalCode;
    }

    // All Day Default Notifications
    public ArrayList getAllDayDefaultNotifications(String calendarEmail) {
        // Only the owner is bound as a parameter. Each row is read by position: 0 id, 1 owner, 2
        // minutes, 3 method (read as text), 4 all-day flag, 5 visibility flag. The list is empty
        // when nothing matches.
        String selectQuery = "SELECT * FROM DEF_NOTIFICATIONS WHERE" +
                " defNotificationAcOwner = ?" +
                " AND isAllDay = 1";
        ArrayList notificationList = new ArrayList();
        Cursor cursor = this.database.rawQuery(selectQuery, new String[] { String.valueOf(calendarEmail) });
        if (cursor.moveToFirst()) {
            do {
                NotificationItem obj = new NotificationItem();
                obj.setId(cursor.getInt(0));
                obj.setDefNotificationAcOwner(cursor.getString(1));
                obj.setMinutes(cursor.getInt(2));
                obj.setMethod(cursor.getString(3));
                obj.setIsAllDay(cursor.getInt(4));
                obj.setShowInDefNotificationSettings(cursor.getInt(5));
                notificationList.add(obj);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return notificationList;
    }

    // Timed Default Notifications
    public ArrayList getTimedDefaultNotifications(String calendarEmail) {
        // Returns every timed row for the owner, hidden or not. The trailing spaces in the SQL do
        // not affect the result.
        String selectQuery = "SELECT * FROM DEF_NOTIFICATIONS WHERE" +
                " defNotificationAcOwner = ?" + " AND isAllDay = 0 " + " ";
        ArrayList notificationList = new ArrayList();
        Cursor cursor = this.database.rawQuery(selectQuery, new String[] { String.valueOf(calendarEmail) });
        if (cursor.moveToFirst()) {
            do {
                NotificationItem obj = new NotificationItem();
                obj.setId(cursor.getInt(0));
                obj.setDefNotificationAcOwner(cursor.getString(1));
                obj.setMinutes(cursor.getInt(2));
                obj.setMethod(cursor.getString(3));
                obj.setIsAllDay(cursor.getInt(4));
                obj.setShowInDefNotificationSettings(cursor.getInt(5));
                notificationList.add(obj);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return notificationList;
    }

    /**
     * max() returns one row, so the 0 default stays only if no row comes back.
     */
    public int getMaxDefaultNotificationId() {
        int contactId = 0;
        String selectMaxQuery = "SELECT max(defNotificationId) from DEF_NOTIFICATIONS";
        Cursor cursor = this.database.rawQuery(selectMaxQuery, null);
        if (cursor.moveToFirst()) {
            contactId = cursor.getInt(0);
        }
        cursor.close();
        return contactId;
    }

    // All Day Default Notifications shown in the settings
    public ArrayList getVisibleAllDayDefaultNotifications(String calendarEmail) {
        // Returns only the all-day rows whose visibility flag is 1, which is the subset that the
        // settings list shows.
        String selectQuery = "SELECT * FROM DEF_NOTIFICATIONS WHERE" +
                " defNotificationAcOwner = ?" +
                " AND isAllDay = 1 AND showInDefNotificationSettings = 1 ";
        ArrayList notificationList = new ArrayList();
        Cursor cursor = this.database.rawQuery(selectQuery, new String[] { String.valueOf(calendarEmail) });
        if (cursor.moveToFirst()) {
            do {
                NotificationItem obj = new NotificationItem();
                obj.setId(cursor.getInt(0));
                obj.setDefNotificationAcOwner(cursor.getString(1));
                obj.setMinutes(cursor.getInt(2));
                obj.setMethod(cursor.getString(3));
                obj.setIsAllDay(cursor.getInt(4));
                obj.setShowInDefNotificationSettings(cursor.getInt(5));
                notificationList.add(obj);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return notificationList;
    }

    // Timed Default Notifications shown in the settings
    public ArrayList getVisibleTimedDefaultNotifications(String calendarEmail) {
        // The timed counterpart of the visible all-day query, using the same column-position
        // mapping.
        String selectQuery = "SELECT * FROM DEF_NOTIFICATIONS WHERE" +
                " defNotificationAcOwner = ?" + " AND isAllDay = 0" +
                " AND showInDefNotificationSettings = 1 " + " ";
        ArrayList notificationList = new ArrayList();
        Cursor cursor = this.database.rawQuery(selectQuery, new String[] { String.valueOf(calendarEmail) });
        if (cursor.moveToFirst()) {
            do {
                NotificationItem obj = new NotificationItem();
                obj.setId(cursor.getInt(0));
                obj.setDefNotificationAcOwner(cursor.getString(1));
                obj.setMinutes(cursor.getInt(2));
                obj.setMethod(cursor.getString(3));
                obj.setIsAllDay(cursor.getInt(4));
                obj.setShowInDefNotificationSettings(cursor.getInt(5));
                notificationList.add(obj);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return notificationList;
    }

    /**
     * Every value goes in as text from the map, and a missing key stores null for that column. The
     * id is not supplied and comes from the table. The caller must pass the method in its stored
     * form, because no "EMAIL" to 2 conversion happens here.
     */
    public void insertDefaultNotification(HashMap<String, String> queryValues) {
        ContentValues values = new ContentValues();
        values.put("defNotificationAcOwner", queryValues.get("defNotificationAcOwner"));
        values.put("defNotificationMinutes", queryValues.get("defNotificationMinutes"));
        values.put("defNotificationMethod", queryValues.get("defNotificationMethod"));
        values.put("isAllDay", queryValues.get("isAllDay"));
        values.put("showInDefNotificationSettings",
                queryValues.get("showInDefNotificationSettings"));
        this.database.insert("DEF_NOTIFICATIONS", null, values);
    }

    /**
     * Sets the visibility flag of a single row. A row hidden with 0 still counts in the
     * has...DefaultNotification checks and the unfiltered getters.
     */
    public void updateNotificationVisibility(int notificationId, int visibility) {
        String updateQuery = "UPDATE DEF_NOTIFICATIONS " +
                " SET showInDefNotificationSettings =  " + visibility +
                " WHERE defNotificationId = " + notificationId;
        this.database.execSQL(updateQuery);
    }

}
