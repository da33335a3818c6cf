// Stand-in for Android's calendar provider (com.android.providers.calendar.CalendarProvider2, authority
// "com.android.calendar"), which Robolectric does not have. A plain ContentProvider over an in-memory SQLite
// database holding the CalendarContract tables the app reads and writes: Calendars, Events (with the
// exception URI), Instances (expanded from DTSTART/DTEND or RRULE/DURATION for the range in the URI, minus
// cancelled exceptions), Reminders, Attendees, ExtendedProperties and CalendarAlerts. Like the Google
// account's sync adapter, it gives the signed-in account (sign-in stand-in) its own calendar. Like the real
// provider, an alert reminder row adds a CalendarAlerts row (one per alarm time) for the next instance and arms an alarm that broadcasts
// CalendarContract.ACTION_EVENT_REMINDER with data content://com.android.calendar/<alarmTime>.
// The start and the tests register it, e.g. Robolectric.setupContentProvider(CalendarProvider2.class,
// CalendarContract.AUTHORITY).
package com.android.providers.calendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalendarProvider2 extends ContentProvider {
    private static final String EVENT_COLS = "calendar_id, title, description, eventLocation, dtstart, dtend, duration, "
            + "rrule, allDay, eventTimezone, organizer, hasAlarm, availability, hasExtendedProperties, hasAttendeeData, "
            + "guestsCanInviteOthers, guestsCanSeeGuests, guestsCanModify, eventColor, eventStatus, original_id, "
            + "originalInstanceTime";
    private static final String CAL_COLS = "account_name, account_type, ownerAccount, calendar_displayName, name, visible, sync_events";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null name makes SQLiteOpenHelper open an in-memory database, so every calendar, event
        // and reminder is gone once the provider is created again, unlike the real provider, which
        // keeps a database file.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
                        + " ownerAccount TEXT, calendar_displayName TEXT, name TEXT, visible INTEGER DEFAULT 1,"
                        + " sync_events INTEGER DEFAULT 1, calendar_color INTEGER, calendar_access_level INTEGER DEFAULT 700)");
                d.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT,"
                        + " description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER, duration TEXT, rrule TEXT,"
                        + " allDay INTEGER DEFAULT 0, eventTimezone TEXT, organizer TEXT, hasAlarm INTEGER DEFAULT 0,"
                        + " availability INTEGER DEFAULT 0, hasExtendedProperties INTEGER DEFAULT 0,"
                        + " hasAttendeeData INTEGER DEFAULT 0, guestsCanInviteOthers INTEGER DEFAULT 1,"
                        + " guestsCanSeeGuests INTEGER DEFAULT 1, guestsCanModify INTEGER DEFAULT 0, eventColor INTEGER,"
                        + " eventStatus INTEGER DEFAULT 1, original_id INTEGER, originalInstanceTime INTEGER,"
                        + " deleted INTEGER DEFAULT 0)");
                d.execSQL("CREATE TABLE Reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER,"
                        + " method INTEGER DEFAULT 0)");
                d.execSQL("CREATE TABLE Attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, attendeeName TEXT,"
                        + " attendeeEmail TEXT, attendeeStatus INTEGER DEFAULT 0, attendeeRelationship INTEGER DEFAULT 0,"
                        + " attendeeType INTEGER DEFAULT 0)");
                d.execSQL("CREATE TABLE ExtendedProperties (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                        + " name TEXT, value TEXT)");
                d.execSQL("CREATE TABLE CalendarAlerts (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                        + " begin INTEGER, end INTEGER, alarmTime INTEGER, creationTime INTEGER, receivedTime INTEGER DEFAULT 0,"
                        + " notifyTime INTEGER DEFAULT 0, state INTEGER DEFAULT 0, minutes INTEGER)");
                d.execSQL("CREATE TABLE Instances (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, begin INTEGER,"
                        + " end INTEGER, startDay INTEGER, endDay INTEGER, startMinute INTEGER, endMinute INTEGER)");
                d.execSQL("CREATE VIEW EventsView AS SELECT Events._id AS _id, " + EVENT_COLS + ", Events.deleted AS deleted, "
                        + CAL_COLS + " FROM Events JOIN Calendars ON Events.calendar_id = Calendars._id");
                d.execSQL("CREATE VIEW InstancesView AS SELECT Instances._id AS _id, Instances.event_id AS event_id, begin, end,"
                        + " startDay, endDay, startMinute, endMinute, " + EVENT_COLS + ", " + CAL_COLS
                        + " FROM Instances JOIN Events ON Instances.event_id = Events._id"
                        + " JOIN Calendars ON Events.calendar_id = Calendars._id");
                d.execSQL("CREATE VIEW AlertsView AS SELECT CalendarAlerts._id AS _id, CalendarAlerts.event_id AS event_id,"
                        + " begin, end, alarmTime, creationTime, receivedTime, notifyTime, state, minutes, " + EVENT_COLS + ", "
                        + CAL_COLS + " FROM CalendarAlerts JOIN Events ON CalendarAlerts.event_id = Events._id"
                        + " JOIN Calendars ON Events.calendar_id = Calendars._id");
            }
            @Override public void onUpgrade(SQLiteDatabase d, int o, int n) { }
        }.getWritableDatabase();
        return true;
    }

    /** The URI's first path segment names the table; "instances/when/<begin>/<end>" and "exception/<id>" too. */
    private static String table(Uri uri) {
        List<String> seg = uri.getPathSegments();
        String first = seg.isEmpty() ? "" : seg.get(0);
        switch (first) {
            case "calendars": return "Calendars";
            case "events": return "Events";
            case "reminders": return "Reminders";
            case "attendees": return "Attendees";
            case "extendedproperties": return "ExtendedProperties";
            case "calendar_alerts": return "CalendarAlerts";
            case "instances": return "Instances";
            case "exception": return "Exception";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** The row id of "events/7" (7), or null. */
    private static String rowId(Uri uri, String table) {
        List<String> seg = uri.getPathSegments();
        if (seg.size() == 2 && !table.equals("Instances") && seg.get(1).matches("\\d+")) {
            return seg.get(1);
        }
        return null;
    }

    /** "events/7" narrows the selection to row 7: "_id = ?" here, the 7 last in withIdArgs. */
    private static String withId(Uri uri, String table, String selection) {
        return rowId(uri, table) == null ? selection : and(selection, "_id = ?");
    }

    private static String[] withIdArgs(Uri uri, String table, String[] selectionArgs) {
        String id = rowId(uri, table);
        if (id == null) {
            return selectionArgs;
        }
        String[] args = selectionArgs == null ? new String[1] : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
        args[args.length - 1] = id;
        return args;
    }

    /** Like the Google account's sync adapter: the signed-in account gets its own calendar. */
    private void ensureAccountCalendar() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getContext());
        if (account == null || account.getEmail() == null) return;
        String email = account.getEmail();
        Cursor c = db.rawQuery("SELECT _id FROM Calendars WHERE account_name = ?", new String[]{email});
        boolean has = c.moveToFirst();
        c.close();
        if (!has) {
            ContentValues v = new ContentValues();
            v.put("account_name", email);
            v.put("account_type", "com.google");
            v.put("ownerAccount", email);
            v.put("name", email);
            v.put("calendar_displayName", email);
            v.put("visible", 1);
            v.put("sync_events", 1);
            db.insert("Calendars", null, v);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ensureAccountCalendar();
        String table = table(uri);
        String source;
        switch (table) {
            case "Instances": {
                List<String> seg = uri.getPathSegments();
                // Any instances path is read here as millisecond begin and end from its last two
                // segments, so instances/whenbyday, whose bounds the real provider takes as Julian
                // day numbers, is also parsed as milliseconds.
                expandInstances(Long.parseLong(seg.get(seg.size() - 2)), Long.parseLong(seg.get(seg.size() - 1)));
                source = "InstancesView";
                break;
            }
            case "Events":
                source = "EventsView";
                selection = and(selection, "deleted = 0");
                break;
            case "CalendarAlerts":
                source = "AlertsView";
                break;
            default:
                source = table;
        }
        Cursor c = db.query(source, projection, withId(uri, table, selection), withIdArgs(uri, table, selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    private static String and(String selection, String more) {
        return selection == null || selection.trim().isEmpty() ? more : "(" + selection + ") AND " + more;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ensureAccountCalendar();
        String table = table(uri);
        ContentValues v = new ContentValues(values);
        if (table.equals("Exception")) {
            return insertException(Long.parseLong(uri.getPathSegments().get(1)), v);
        }
        // Rows go in without the real provider's checks, which reject an event insert lacking
        // calendar_id, dtstart, eventTimezone, or one of dtend and duration, with
        // IllegalArgumentException.
        long id = db.insert(table, null, v);
        // Values naming a column this schema lacks, such as exdate, rdate or sync columns, make
        // SQLiteDatabase.insert fail and return -1, so the caller gets null, where the real
        // provider stores them.
        if (id == -1) return null;
        if (table.equals("Reminders") && v.getAsLong("event_id") != null) {
            rescheduleAlerts(v.getAsLong("event_id"));
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(baseUri(uri), id);
    }

    private static Uri baseUri(Uri uri) {
        return Uri.parse("content://" + CalendarContract.AUTHORITY + "/" + uri.getPathSegments().get(0));
    }

    /** An exception to a series: a copy of the original event for one instance (status 2 cancels it). */
    private Uri insertException(long originalId, ContentValues v) {
        Cursor c = db.rawQuery("SELECT " + EVENT_COLS + " FROM Events WHERE _id = ?", new String[]{String.valueOf(originalId)});
        if (!c.moveToFirst()) {
            c.close();
            return null;
        }
        ContentValues row = new ContentValues();
        for (int i = 0; i < c.getColumnCount(); i++) {
            if (c.getType(i) == Cursor.FIELD_TYPE_INTEGER) row.put(c.getColumnName(i), c.getLong(i));
            else row.put(c.getColumnName(i), c.getString(i));
        }
        c.close();
        Long instanceTime = v.getAsLong(CalendarContract.Events.ORIGINAL_INSTANCE_TIME);
        long length = lengthOf(row.getAsLong("dtstart"), row.getAsLong("dtend"), row.getAsString("duration"));
        row.putNull("rrule");
        row.put("original_id", originalId);
        if (instanceTime != null) {
            row.put("dtstart", instanceTime);
            row.put("dtend", instanceTime + length);
        }
        row.putAll(v);
        long id = db.insert("Events", null, row);
        getContext().getContentResolver().notifyChange(CalendarContract.Events.CONTENT_URI, null);
        return ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ensureAccountCalendar();
        String table = table(uri);
        ContentValues v = new ContentValues(values);
        String where = withId(uri, table, selection);
        String[] args = withIdArgs(uri, table, selectionArgs);
        List<Long> events = table.equals("Events") ? ids("Events", where, args) : new ArrayList<Long>();
        int n = db.update(table, v, where, args);
        for (Long id : events) rescheduleAlerts(id);
        if (n > 0) getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ensureAccountCalendar();
        String table = table(uri);
        String where = withId(uri, table, selection);
        String[] args = withIdArgs(uri, table, selectionArgs);
        int n;
        if (table.equals("Events")) {
            List<Long> events = ids("Events", where, args);
            n = 0;
            for (Long id : events) {
                String[] arg = {String.valueOf(id)};
                for (String child : new String[]{"Reminders", "Attendees", "ExtendedProperties", "CalendarAlerts"}) {
                    db.delete(child, "event_id = ?", arg);
                }
                db.delete("Events", "original_id = ?", arg);
                n += db.delete("Events", "_id = ?", arg);
            }
        } else {
            List<Long> events = table.equals("Reminders") ? eventIdsOf("Reminders", where, args) : new ArrayList<Long>();
            n = db.delete(table, where, args);
            for (Long id : events) rescheduleAlerts(id);
        }
        if (n > 0) getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    private List<Long> ids(String table, String where, String[] args) {
        return column(db.query(table, new String[]{"_id"}, where, args, null, null, null));
    }

    private List<Long> eventIdsOf(String table, String where, String[] args) {
        return column(db.query(table, new String[]{"event_id"}, where, args, null, null, null));
    }

    private static List<Long> column(Cursor c) {
        List<Long> out = new ArrayList<Long>();
        while (c.moveToNext()) out.add(c.getLong(0));
        c.close();
        return out;
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub, unlike the real CalendarProvider2, which returns MIME types
        // such as vnd.android.cursor.dir/event for events and vnd.android.cursor.item/event for a
        // single event.
        return null;
    }

    // ---- alerts -------------------------------------------------------------------------------------------

    /**
     * Re-arms the event's pending alerts: for each alert reminder, the first instance whose alarm time
     * (begin minus the reminder's minutes) is still ahead gets a CalendarAlerts row and an alarm.
     */
    private void rescheduleAlerts(long eventId) {
        db.delete("CalendarAlerts", "event_id = ? AND state = 0", new String[]{String.valueOf(eventId)});
        // As the real provider: only alert (or default) reminders ring, and one alert per alarm time.
        Cursor r = db.rawQuery("SELECT DISTINCT minutes FROM Reminders WHERE event_id = ? AND method IN (0, 1)", new String[]{String.valueOf(eventId)});
        long now = System.currentTimeMillis();
        while (r.moveToNext()) {
            int minutes = r.getInt(0);
            long lead = minutes * 60000L;
            for (long[] occ : occurrences(eventId, now, now + 366L * 86400000L)) {
                if (occ[0] - lead < now) continue;
                ContentValues a = new ContentValues();
                a.put("event_id", eventId);
                a.put("begin", occ[0]);
                a.put("end", occ[1]);
                a.put("alarmTime", occ[0] - lead);
                a.put("creationTime", now);
                a.put("minutes", minutes);
                a.put("state", 0);
                db.insert("CalendarAlerts", null, a);
                armAlarm(occ[0] - lead);
                break;
            }
        }
        r.close();
    }

    private void armAlarm(long alarmTime) {
        Context context = getContext();
        Intent intent = new Intent(CalendarContract.ACTION_EVENT_REMINDER,
                Uri.parse("content://" + CalendarContract.AUTHORITY + "/" + alarmTime));
        intent.setPackage(context.getPackageName());
        PendingIntent pi = PendingIntent.getBroadcast(context, (int) (alarmTime / 1000), intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pi);
    }

    // ---- instances ----------------------------------------------------------------------------------------

    /** Refills the Instances table with every instance that overlaps [begin, end]. */
    private void expandInstances(long begin, long end) {
        db.delete("Instances", null, null);
        Cursor c = db.rawQuery("SELECT _id FROM Events WHERE deleted = 0 AND eventStatus != 2", null);
        List<Long> events = column(c);
        for (Long id : events) {
            for (long[] occ : occurrences(id, begin, end)) {
                ContentValues v = new ContentValues();
                v.put("event_id", id);
                v.put("begin", occ[0]);
                v.put("end", occ[1]);
                Calendar s = Calendar.getInstance();
                s.setTimeInMillis(occ[0]);
                Calendar e = Calendar.getInstance();
                e.setTimeInMillis(occ[1]);
                v.put("startDay", julianDay(s));
                v.put("endDay", julianDay(e));
                v.put("startMinute", s.get(Calendar.HOUR_OF_DAY) * 60 + s.get(Calendar.MINUTE));
                v.put("endMinute", e.get(Calendar.HOUR_OF_DAY) * 60 + e.get(Calendar.MINUTE));
                db.insert("Instances", null, v);
            }
        }
    }

    private static long julianDay(Calendar c) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis() / 86400000L + 2440588L;
    }

    /** The event's instances [begin, end] that overlap [from, to], minus cancelled exceptions. */
    private List<long[]> occurrences(long eventId, long from, long to) {
        List<long[]> out = new ArrayList<long[]>();
        Cursor c = db.rawQuery("SELECT dtstart, dtend, duration, rrule, eventTimezone, allDay FROM Events WHERE _id = ?"
                + " AND deleted = 0 AND eventStatus != 2", new String[]{String.valueOf(eventId)});
        if (!c.moveToFirst()) {
            c.close();
            return out;
        }
        long dtstart = c.getLong(0);
        Long dtend = c.isNull(1) ? null : c.getLong(1);
        String duration = c.getString(2);
        String rrule = c.getString(3);
        String tz = c.getString(4);
        boolean allDay = c.getInt(5) == 1;
        c.close();
        long length = lengthOf(dtstart, dtend, duration);
        if (rrule == null || rrule.trim().isEmpty()) {
            if (dtstart <= to && dtstart + length >= from) out.add(new long[]{dtstart, dtstart + length});
            return out;
        }
        List<Long> cancelled = column(db.rawQuery("SELECT originalInstanceTime FROM Events WHERE original_id = ?"
                + " AND originalInstanceTime IS NOT NULL", new String[]{String.valueOf(eventId)}));
        TimeZone zone = allDay ? TimeZone.getTimeZone("UTC") : (tz == null ? TimeZone.getDefault() : TimeZone.getTimeZone(tz));
        for (long start : new Rule(rrule, zone).starts(dtstart, to)) {
            if (start + length >= from && !cancelled.contains(start)) out.add(new long[]{start, start + length});
        }
        return out;
    }

    private static long lengthOf(Long dtstart, Long dtend, String duration) {
        if (dtend != null && dtstart != null && dtend > 0) return dtend - dtstart;
        return parseDuration(duration);
    }

    /** RFC 5545 durations as the app writes them: "+PT1H30M", "+P1D", "+P1W1DT0H0M", "P3600S". */
    static long parseDuration(String duration) {
        if (duration == null) return 0;
        Matcher m = Pattern.compile("(\\d+)([WDHMS])").matcher(duration.toUpperCase(Locale.ROOT));
        long ms = 0;
        while (m.find()) {
            long n = Long.parseLong(m.group(1));
            switch (m.group(2).charAt(0)) {
                case 'W': ms += n * 7 * 86400000L; break;
                case 'D': ms += n * 86400000L; break;
                case 'H': ms += n * 3600000L; break;
                case 'M': ms += n * 60000L; break;
                default: ms += n * 1000L;
            }
        }
        return duration.trim().startsWith("-") ? -ms : ms;
    }

    /** The parts of an RRULE the app writes: FREQ, INTERVAL, COUNT, UNTIL, BYDAY (plain or "+2MO"), BYMONTHDAY. */
    static class Rule {
        String freq = "DAILY";
        int interval = 1;
        int count = 0;
        long until = Long.MAX_VALUE;
        List<int[]> byDay = new ArrayList<int[]>();   // {ordinal (0 = every), Calendar weekday}
        List<Integer> byMonthDay = new ArrayList<Integer>();
        final TimeZone zone;

        Rule(String rrule, TimeZone zone) {
            this.zone = zone;
            // Only FREQ, INTERVAL, COUNT, UNTIL, BYDAY and BYMONTHDAY are kept; any other key,
            // such as BYMONTH, is dropped and has no effect on the expansion, unlike Android's
            // RecurrenceProcessor, which applies BYMONTH.
            for (String part : rrule.replace("RRULE:", "").split(";")) {
                String[] kv = part.split("=", 2);
                if (kv.length < 2) continue;
                String key = kv[0].trim().toUpperCase(Locale.ROOT), val = kv[1].trim();
                try {
                    switch (key) {
                        case "FREQ": freq = val.toUpperCase(Locale.ROOT); break;
                        case "INTERVAL": interval = Math.max(1, Integer.parseInt(val)); break;
                        case "COUNT": count = Integer.parseInt(val); break;
                        case "UNTIL": until = parseUntil(val); break;
                        case "BYDAY":
                            for (String d : val.split(",")) {
                                Matcher m = Pattern.compile("([+-]?\\d*)([A-Za-z]{2})").matcher(d.trim());
                                if (!m.matches()) continue;
                                int ord = m.group(1).isEmpty() || m.group(1).equals("+") ? 0 : Integer.parseInt(m.group(1).replace("+", ""));
                                byDay.add(new int[]{ord, weekday(m.group(2))});
                            }
                            break;
                        case "BYMONTHDAY":
                            for (String d : val.split(",")) if (!d.trim().isEmpty()) byMonthDay.add(Integer.parseInt(d.trim()));
                            break;
                        default:
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }

        private long parseUntil(String val) {
            String v = val.toUpperCase(Locale.ROOT);
            // As Android's RecurrenceProcessor: a date-only UNTIL is midnight UTC of that date.
            boolean utc = v.endsWith("Z") || v.length() < 15;
            Calendar c = Calendar.getInstance(utc ? TimeZone.getTimeZone("UTC") : zone);
            c.clear();
            c.set(Integer.parseInt(v.substring(0, 4)), Integer.parseInt(v.substring(4, 6)) - 1, Integer.parseInt(v.substring(6, 8)));
            if (v.length() >= 15 && v.charAt(8) == 'T') {
                c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(v.substring(9, 11)));
                c.set(Calendar.MINUTE, Integer.parseInt(v.substring(11, 13)));
                c.set(Calendar.SECOND, Integer.parseInt(v.substring(13, 15)));
            }
            return c.getTimeInMillis();
        }

        private static int weekday(String two) {
            String[] days = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
            for (int i = 0; i < days.length; i++) if (days[i].equalsIgnoreCase(two)) return i + 1;
            return Calendar.SUNDAY;
        }

        /** Starts of the occurrences from dtstart up to "to" (and UNTIL / COUNT). */
        List<Long> starts(long dtstart, long to) {
            List<Long> out = new ArrayList<Long>();
            Calendar first = Calendar.getInstance(zone);
            first.setTimeInMillis(dtstart);
            int made = 0;
            for (int period = 0; period < 20000; period++) {
                List<Calendar> candidates = periodCandidates(first, period);
                if (candidates == null) break;
                for (Calendar c : candidates) {
                    long t = c.getTimeInMillis();
                    if (t < dtstart) continue;
                    if (t > until || (count > 0 && made >= count) || t > to) return out;
                    made++;
                    out.add(t);
                }
            }
            return out;
        }

        /** The candidate starts in the n-th period (day, week, month or year) of the rule, in order. */
        private List<Calendar> periodCandidates(Calendar first, int n) {
            List<Calendar> list = new ArrayList<Calendar>();
            Calendar base = (Calendar) first.clone();
            switch (freq) {
                case "DAILY":
                    base.add(Calendar.DATE, n * interval);
                    if (byDay.isEmpty() || hasWeekday(base.get(Calendar.DAY_OF_WEEK))) list.add(base);
                    return list;
                case "WEEKLY":
                    base.add(Calendar.DATE, 7 * n * interval);
                    if (byDay.isEmpty()) {
                        list.add(base);
                        return list;
                    }
                    Calendar weekStart = (Calendar) base.clone();
                    weekStart.add(Calendar.DATE, -(weekStart.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
                    for (int d = 0; d < 7; d++) {
                        Calendar day = (Calendar) weekStart.clone();
                        day.add(Calendar.DATE, d);
                        if (hasWeekday(day.get(Calendar.DAY_OF_WEEK))) list.add(day);
                    }
                    return list;
                case "MONTHLY": {
                    Calendar month = (Calendar) first.clone();
                    month.set(Calendar.DAY_OF_MONTH, 1);
                    month.add(Calendar.MONTH, n * interval);
                    int max = month.getActualMaximum(Calendar.DAY_OF_MONTH);
                    if (!byMonthDay.isEmpty()) {
                        for (int d = 1; d <= max; d++) if (byMonthDay.contains(d)) list.add(day(month, d));
                    } else if (!byDay.isEmpty()) {
                        for (int d = 1; d <= max; d++) {
                            Calendar day = day(month, d);
                            int wd = day.get(Calendar.DAY_OF_WEEK);
                            for (int[] b : byDay) {
                                int nth = (d - 1) / 7 + 1, fromEnd = -((max - d) / 7 + 1);
                                if (b[1] == wd && (b[0] == 0 || b[0] == nth || b[0] == fromEnd)) {
                                    list.add(day);
                                    break;
                                }
                            }
                        }
                    } else if (first.get(Calendar.DAY_OF_MONTH) <= max) {
                        list.add(day(month, first.get(Calendar.DAY_OF_MONTH)));
                    }
                    return list;
                }
                case "YEARLY":
                    base.add(Calendar.YEAR, n * interval);
                    if (base.get(Calendar.DAY_OF_MONTH) == first.get(Calendar.DAY_OF_MONTH)) list.add(base);
                    return list;
                default:
                    return null;
            }
        }

        private static Calendar day(Calendar month, int d) {
            Calendar c = (Calendar) month.clone();
            c.set(Calendar.DAY_OF_MONTH, d);
            return c;
        }

        private boolean hasWeekday(int wd) {
            for (int[] b : byDay) if (b[1] == wd) return true;
            return false;
        }
    }
}
