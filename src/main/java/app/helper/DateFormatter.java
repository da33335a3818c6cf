/*
 * Converts between the app's stored date strings (mostly "yyyy-MM-dd HH:mm", sometimes
 * "yyyy-MM-dd" or with seconds), epoch milliseconds and Calendar objects, and turns them into
 * display text. Each method builds its own SimpleDateFormat, mostly in the locale captured at
 * construction, so no formatter is shared between calls. The date-shifting methods all parse
 * through parseCalendar, move one field with Calendar.add and format back to the stored pattern.
 * Display methods read the "time_format" boolean (false, the default, means 12-hour) and sometimes
 * the "date_format" pattern from default shared preferences on every call, so a changed setting
 * shows without rebuilding the object. Each parsing method catches ParseException and prints it.
 */
package app.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.teldemex.app.remindnote.R;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter {

    Context context;
    SharedPreferences preferences; // used to get date, time format from preferences

    /**
     * Captured once in the constructor and used by every locale-aware formatter below, so a later
     * change of the default locale is not seen by this instance.
     */
    Locale locale;

    /**
     * Only the preferences handle is fetched here; the values inside it are read again on each
     * formatting call.
     */
    public DateFormatter(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        this.locale = Locale.getDefault();
    }



    // date key in the form yyyyMMdd
    public String formatDateKey(long dateFor) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        String finalDate = null;
        // The calendar uses the default time zone, so the key names the local calendar day of the
        // instant.
        Calendar calendarFor = Calendar.getInstance();
        calendarFor.setTimeInMillis(dateFor);
        try {

            String year = String.valueOf(calendarFor.get(Calendar.YEAR));
            String month = String.valueOf(calendarFor.get(Calendar.MONTH) + 1);
            String day = String.valueOf(calendarFor.get(Calendar.DAY_OF_MONTH));

            // Calendar months are zero-based, hence the +1. Single digits get a leading zero so
            // keys keep a fixed width, e.g. month 3 and day 5 become "03" and "05", a key ending
            // in "0305".
            if ((calendarFor.get(Calendar.MONTH)+ 1) < 10) {
                month = "0" + month;
            }

            if ((calendarFor.get(Calendar.DAY_OF_MONTH)) < 10) {
                day = "0" + day;
            }

            String dateFinal = year + month + day;

            finalDate = dateFinal;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalDate;
    }




    /**
     * Takes an "HH:mm" time and renders it in the clock the user chose, e.g. "18:05" stays "18:05"
     * when 24-hour is on and becomes "6:05 PM" otherwise in an English locale; null when the input
     * does not parse.
     */
    public String formatTimePreference(String date, Context context){
        SimpleDateFormat formatTwentyFour = new SimpleDateFormat("HH:mm", locale);
        SimpleDateFormat formatTwelve = new SimpleDateFormat("h:mm a", locale);
        String formatted = null;

        try {
            boolean is24Hour = preferences.getBoolean("time_format", false);
            Date time = formatTwentyFour.parse(date);
            if(is24Hour){
                formatted = formatTwentyFour.format(time);
            }else{
                formatted = formatTwelve.format(time);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formatted;
    }



    /**
     * Calendar.add clamps the day to the target month's length, e.g. the 31st of August plus six
     * months lands on the 28th or 29th of February.
     */
    public String addSixMonths(String theDate) {

        Calendar calendarFor = parseCalendar(theDate);

        calendarFor.add(Calendar.MONTH, 6);
        Date dateGet = calendarFor.getTime();

        //time format
        SimpleDateFormat formatThree = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        String formatted = formatThree.format(dateGet);
        return formatted;
    }

    /**
     * Adding HOUR_OF_DAY rolls the date too, e.g. 23:30 becomes 00:30 of the next day.
     */
    public String addOneHour(String theDate) {

        Calendar calendar = parseCalendar(theDate);


        calendar.add(Calendar.HOUR_OF_DAY, 1);
        Date dateGet = calendar.getTime();
        //time format
        SimpleDateFormat formatThree = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        String formatted = formatThree.format(dateGet);
        return formatted;
    }

    /**
     * Drops the time and shows "d MMM yyyy", e.g. the 5th of September becomes "5 Sep" followed by
     * the year; null if parsing fails.
     */
    public String formatDateShort(String theDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        String finalDate = null;
        try {

            Date date = format.parse(theDate);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMM yyyy", locale);

            String strDate = simpleDateFormat.format(date);
            finalDate = strDate;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return finalDate;
    }

    /**
     * Full month name. This formatter is built without the locale field, so it follows the
     * platform's default format locale at call time rather than the one captured in the
     * constructor.
     */
    public String getMonthName(Calendar calendarFor ) {
        Date dateGet = calendarFor.getTime();
        String dayOfTheWeek = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM");
            dayOfTheWeek = sdf.format(dateGet);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dayOfTheWeek;
    }

    /**
     * The day is clamped as in addSixMonths, e.g. the 31st of January becomes the last day of
     * February.
     */
    public String addOneMonth(String theDate) {

        Calendar calendar = parseCalendar(theDate);

        calendar.add(Calendar.MONTH, 1);
        Date dateGet = calendar.getTime();

        //time format
        SimpleDateFormat formatThree = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        String formatted = formatThree.format(dateGet);
        return formatted;
    }

    /**
     * Same clamping, e.g. the 31st of March plus three months becomes the 30th of June.
     */
    public String addThreeMonths(String theDate) {

        Calendar calendarFor = parseCalendar(theDate);


        calendarFor.add(Calendar.MONTH, 3);
        Date dateGet = calendarFor.getTime();

        //time format
        SimpleDateFormat formatThree = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        String formatted = formatThree.format(dateGet);
        return formatted;
    }

    /**
     * Produces the stored pattern that parseCalendar and the add methods read back. Only the
     * Calendar's instant is used: its own time zone is ignored and the formatter's default zone
     * applies. Seconds are dropped.
     */
    public String formatDateTime(Calendar calendar) {
        Date dateGet = calendar.getTime();

        //time format
        SimpleDateFormat formatThree = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        String formatted = formatThree.format(dateGet);
        return formatted;
    }

    /**
     * Epoch-millis form of the stored pattern; seconds are truncated, e.g. 06:30:59 gives "06:30".
     */
    public String formatMillisDateTime(long datetimeInMillis){
        SimpleDateFormat simpleDateFormatThree = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        String formatted = simpleDateFormatThree.format(new Date(datetimeInMillis));
        return formatted;
    }
    /**
     * Keeps seconds, giving the pattern parseCalendarWithSeconds reads back.
     */
    public String formatMillisDateTimeSeconds(long datetimeInMillis){
        SimpleDateFormat simpleDateFormatThree = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
        String formatted = simpleDateFormatThree.format(new Date(datetimeInMillis));
        return formatted;
    }

    /**
     * Zero-padded 24-hour time of the calendar's instant in the default zone, e.g. 9:05 in the
     * morning gives "09:05".
     */
    public String formatTime24(Calendar calendar) {
        Date dateGet = calendar.getTime();

        SimpleDateFormat simpleDateFormatThree = new SimpleDateFormat("HH:mm", locale);
        String formatted = simpleDateFormatThree.format(dateGet);
        return formatted;
    }

    /**
     * Round-trips through "HH:mm" to pad the value, e.g. "9:5" comes back as "09:05". Parsing is
     * lenient, so "24:30" comes back as "00:30". The catch does not return early, so the input
     * must parse.
     */
    public String normalizeTime(String time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", locale);
        Date date = null;
        try {

            date = format.parse(time);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        String formatted = format.format(date);
        return formatted;
    }

    // "yyyy-MM-dd HH:mm" to a 12-hour time
    public String toTime12Hour(String dateTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        SimpleDateFormat formatTwelve = new SimpleDateFormat("h:mm a", locale);
        Date date = null;
        try {

            date = format.parse(dateTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached even when parsing failed, so the input must match the pattern; e.g. a value
        // ending in "18:05" gives "6:05 PM" in an English locale.
        String formatted = formatTwelve.format(date);
        return formatted;
    }


    /**
     * Same as normalizeTime with seconds, e.g. "9:5:7" becomes "09:05:07".
     */
    public String normalizeTimeWithSeconds(String time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", locale);
        Date date = null;
        try {

            date = format.parse(time);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        String formatted = format.format(date);
        return formatted;
    }



    /**
     * The hour is not padded, so 09:05 shows as "9:05 AM" in an English locale.
     */
    public String formatTime12Hour(Calendar calendarFor) {
        SimpleDateFormat formatter = new SimpleDateFormat("h:mm a", locale);
        Date date = calendarFor.getTime();
        String localTime = "";
        if (date != null) {
            localTime = formatter.format(date);
        }
        return localTime;
    }

    /**
     * Adding DATE keeps the local wall-clock time, so across a daylight-saving change the result
     * is one hour more or less than 168 real hours later.
     */
    public String addSevenDays(String theDate) {
        Calendar calendarFor = parseCalendar(theDate);


        calendarFor.add(Calendar.DATE, 7);
        Date dateGet = calendarFor.getTime();

        //time format
        SimpleDateFormat formatThree = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        String formatted = formatThree.format(dateGet);
        return formatted;
    }

    /**
     * Like getMonthName, this formatter uses the platform default format locale rather than the
     * locale field.
     */
    public String formatYear(Calendar calendarFor) {
        Date dateGet = calendarFor.getTime();
        String dayOfTheWeek = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
             dayOfTheWeek = sdf.format(dateGet);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dayOfTheWeek;
    }

    /**
     * A start on the 29th of February clamps to the 28th of February the next year.
     */
    public String addOneYear(String theDate) {
        Calendar calendar = parseCalendar(theDate);

        calendar.add(Calendar.YEAR, 1);
        Date dateGet = calendar.getTime();

        //time format
        SimpleDateFormat formatThree = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        String formatted = formatThree.format(dateGet);
        return formatted;
    }


    /**
     * Shifts a local millis value by the zone's offset at the given instant, the raw offset plus
     * any DST in effect then. The zone is the current default zone.
     */
    public long toUtcMillis(long localDateMillis, boolean startOrEndOfDay) {

        long millis = localDateMillis;

        Date date = new Date(millis);

        // Calendar.getInstance() carries the default zone; its ID is then looked up again to get
        // the offset.
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        String tzId = tz.getID();

        // The offset is taken at the input instant, e.g. in a zone at UTC+2 the value drops by
        // 7,200,000 ms; when startOrEndOfDay is true a further 1000 ms is removed, giving a value
        // one second earlier.
        Date convertedDate = !startOrEndOfDay ? new Date(date.getTime() - TimeZone.getTimeZone(tzId).getOffset(date.getTime())) :
                new Date(date.getTime() - TimeZone.getTimeZone(tzId).getOffset(date.getTime()) - 1000);

        return convertedDate.getTime();
    }


    /**
     * Compares against now to the millisecond. The input has no seconds, so a time in the current
     * minute already counts as past once that minute has begun, e.g. "10:30" at 10:30:20. A string
     * that fails to parse gives false.
     */
    public boolean isPastDate(String dateToCheck, Context context) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        boolean isPast = false;
        try {

            Date selectedDate = simpleDateFormat.parse(dateToCheck);
            Date currentDate = new Date();
            long diffInMillis = selectedDate.getTime() - currentDate.getTime();
            if (diffInMillis < 0) {
                isPast = true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return isPast;
    }

    /**
     * Strictly later than now, so a value equal to the current instant is neither future here nor
     * past in isPastDate.
     */
    public boolean isFutureDate(String datePicked){
        boolean isFutureDate = false;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        Date date = null;
        try {
            date = simpleDateFormat.parse(datePicked);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar dateSetCalendar = Calendar.getInstance();
        dateSetCalendar.setTime(date);
        Calendar currentCalendar = Calendar.getInstance();
        if(dateSetCalendar.after(currentCalendar)){
            isFutureDate = true;
        }

        return isFutureDate;
    }


    /**
     * Keeps the local calendar date but rebuilds it as midnight UTC, so the result no longer
     * depends on the device zone; e.g. 01:00 on the 15th in a UTC+2 zone (23:00 on the 14th in
     * UTC) maps to 00:00 UTC on the 15th.
     */
    public long  startOfDayUtc(long dateInMillis) {

        Date date = new Date(dateInMillis);
        Calendar calendar =Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        Calendar myCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Clearing is required because getInstance() starts at the current time; without it the
        // hour, minute, second and millisecond of now would remain in the result.
        myCalendar.clear();
        myCalendar.set(year, month, day);

        long dateInMillisUTC = myCalendar.getTimeInMillis();
        return dateInMillisUTC;
    }


    /**
     * Output is "d MMM yyyy", two spaces, then "HH:mm:ss", e.g. "5 Sep", the year, two spaces and
     * "06:30:00".
     */
    public String formatLongDate(long dateGivenInMillis) {
        String finalDate = null;

        Date date = new Date(dateGivenInMillis);

        String dateFinal = "d MMM yyyy" + "  HH:mm:ss";
        SimpleDateFormat formatOne = new SimpleDateFormat(dateFinal, locale);
        finalDate = formatOne.format(date);

        return finalDate;
    }


    public String formatDayTime(long dateToFormat, Context context) {//Sat, Sep 15, 6:30 AM
        Date date = new Date(dateToFormat);
        String dateString = null;
        try {
            // A missing "time_format" key counts as false, i.e. 12-hour time.
            boolean is24Hour = preferences.getBoolean("time_format", false);
            String dateFormat = "EEE', 'MMM d";
            String timeFormatPost = ", h:mm a";
            String timeFormat24 = ", HH:mm";

            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat + timeFormatPost, locale);
            SimpleDateFormat timePreferenceReturnFormat = new SimpleDateFormat(dateFormat + timeFormat24, locale);

            dateString = (is24Hour) ? timePreferenceReturnFormat.format(date) : formatter.format(date);

        } catch (Exception e) {
            e.printStackTrace();
        }
       return dateString;
    }

    /**
     * Start and end use the clock chosen in preferences. The long values go straight to
     * Format.format, which a date format accepts as epoch milliseconds.
     */
    public String formatDateRange(long timeInMillisFrom, long timeInMillisTo, Context context){
        Date dateFrom = new Date(timeInMillisFrom);
        Date dateTo = new Date(timeInMillisTo);
        Format formatterStart = null, formatterEnd = null;
        Format formatterStart24 = null, formatterEnd24 = null;

        String dateStr = null;
        try {
            boolean is24Hour = preferences.getBoolean("time_format", false);
            String dateFormat = "MMM d";
            String timeFormatPost = ", h:mm a";
            String timeFormat24 = ", HH:mm";

            formatterStart = new SimpleDateFormat(dateFormat + timeFormatPost, locale);

            formatterStart24 = new SimpleDateFormat(dateFormat + timeFormat24, locale);

            String startDate = (is24Hour)? formatterStart24.format(timeInMillisFrom): formatterStart.format(timeInMillisFrom);
            String endDate = null;
            // The local date keys are compared. Only when the end falls on a later day does the
            // end repeat the date. Otherwise only its time is shown, as in "Sep
            // 15, 9:00 AM - 11:00 AM".
            if(formatDateKey(timeInMillisTo).compareTo(formatDateKey(timeInMillisFrom)) > 0){
                formatterEnd = new SimpleDateFormat(dateFormat + timeFormatPost, locale);
                formatterEnd24 = new SimpleDateFormat(dateFormat + timeFormat24, locale);
                endDate = (is24Hour)? formatterEnd24.format(timeInMillisTo): formatterEnd.format(timeInMillisTo);
            }
            else{
                formatterEnd = new SimpleDateFormat("h:mm a", locale);
                formatterEnd24 = new SimpleDateFormat("HH:mm", locale);
                endDate = (is24Hour)? formatterEnd24.format(timeInMillisTo):formatterEnd.format(timeInMillisTo);
            }
            // A span into the next day repeats the date, e.g. "Sep 15, 11:00 PM - Sep 16, 1:00
            // AM".
            dateStr = startDate + " - " + endDate;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateStr;
    }

    public String formatIsoDateTime(Calendar calendar) {
        Date dateGet = calendar.getTime();

        //time format
        SimpleDateFormat formatThree = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        String formatted = formatThree.format(dateGet);
        return formatted;
    }

    /**
     * Time of day of an epoch value in the chosen clock, e.g. 18:05 local gives "18:05" or "6:05
     * PM".
     */
    public String formatTimeOfDay(long timeUnformatted, Context context) {
        Date timeReq = new Date(timeUnformatted);
        String formatted = null;
        try{
            boolean is24Hour = preferences.getBoolean("time_format", false);
            SimpleDateFormat sdf12Hr = new SimpleDateFormat("h:mm a", locale);
            SimpleDateFormat sdf24Hr = new SimpleDateFormat("HH:mm", locale);
            formatted = (is24Hour)? sdf24Hr.format(timeReq): sdf12Hr.format(timeReq);
        } catch (Exception e){
            e.printStackTrace();
        }
        return formatted;
    }

    public String formatIsoDateTimeMillis(long dateInMillis) {
        Date date = new Date(dateInMillis);
        //time format
        SimpleDateFormat formatThree = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        String formatted = formatThree.format(date);
        return formatted;
    }

    /**
     * Shared parser for every add and shift method; the result is a Calendar in the default zone
     * and locale. On a failed parse date stays null and is still passed to setTime, so inputs must
     * match "yyyy-MM-dd HH:mm". parse ignores text after the minutes, so a value with seconds
     * still parses with the seconds dropped.
     */
    public Calendar parseCalendar(String theDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        Date date = null;

        try {
            date = format.parse(theDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendarFor = Calendar.getInstance();
        calendarFor.setTime(date);

        return calendarFor;

    }
    /**
     * Reads the output of formatMillisDateTimeSeconds; a string without seconds does not parse
     * with this pattern.
     */
    public Calendar parseCalendarWithSeconds(String dateString){
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
        Date date1 = null;
        try {
            date1 = format1.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendarFor = Calendar.getInstance();
        calendarFor.setTime(date1);
        return calendarFor;
    }

    /**
     * The % 60 keeps only the minutes left after whole hours, e.g. 10:00 to 11:30 gives "30
     * minutes " and exactly two hours gives "0 minutes ". Division truncates toward zero, so an
     * end 90 minutes before the start gives "-30 minutes ". The trailing space is part of the
     * result.
     */
    public String getDurationMinutes(String startString, String endString) {
        Date startDate = null;
        Date endDate = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        try {
            startDate = simpleDateFormat.parse(startString);
            endDate = simpleDateFormat.parse(endString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long diff = endDate.getTime() - startDate.getTime();
        long diffMinutes = diff / (60 * 1000) % 60;

        String durationMinutes = diffMinutes + " minutes ";

        return durationMinutes;
    }

    /**
     * Two weeks is fourteen calendar days, rolling over month and year ends.
     */
    public String addTwoWeeks(String theDate) {
        Calendar calendarFor = parseCalendar(theDate);

        calendarFor.add(Calendar.WEEK_OF_YEAR, 2);
        Date dateGet = calendarFor.getTime();

        //time format
        SimpleDateFormat formatThree = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        String formatted = formatThree.format(dateGet);
        return formatted;
    }

    /**
     * The current instant in the stored pattern, seconds dropped.
     */
    public String nowIsoDateTime() {
        SimpleDateFormat simpleDateFormatThree = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        String formatted = simpleDateFormatThree.format(new Date());
        return formatted;
    }

    /**
     * Period names must match exactly, case included; any other value leaves the instant unchanged
     * and only reformats it. diff may be negative, e.g. -2 with "Hourly" turns 10:00 into 08:00 of
     * the same day. period must not be null because equals is called on it.
     */
    public String shiftByPeriod(String theDate, int diff, String period) {

        Calendar calendar = parseCalendar(theDate);
        if (period.equals("Hourly")) {
            calendar.add(Calendar.HOUR_OF_DAY, diff);
        } else if (period.equals("Daily")) {
            calendar.add(Calendar.DATE, diff);
        } else if (period.equals("Weekly")) {
            calendar.add(Calendar.WEEK_OF_YEAR, diff);
        } else if (period.equals("Monthly")) {
            calendar.add(Calendar.MONTH, diff);
        } else if (period.equals("Yearly")) {
            calendar.add(Calendar.YEAR, diff);
        }
        Date dateGet = calendar.getTime();

        //time format
        SimpleDateFormat formatThree = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        String formatted = formatThree.format(dateGet);
        return formatted;
    }

    /**
     * Adds one calendar day, keeping the local time of day.
     */
    public String addOneDay(String theDate) {
        Calendar calendar = parseCalendar(theDate);

        calendar.add(Calendar.DATE, 1);
        Date dateGet = calendar.getTime();

        //time format
        SimpleDateFormat formatThree = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        String formatted = formatThree.format(dateGet);
        return formatted;
    }

    /**
     * Parsing and formatting again pads the value to "yyyy-MM-dd", e.g. a month "3" and day "5"
     * come back as "03" and "05". parse ignores anything after the date, so a "yyyy-MM-dd HH:mm"
     * value loses its time.
     */
    public String formatIsoDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", locale);
        Date datePut = null;
        try {
            datePut = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", locale);
        String strDate = simpleDateFormat.format(datePut);
        return strDate;
    }


    /**
     * Returns null when parsing fails, whereas parseMillis returns 0.
     */
    public Date parseDateTime(String dateString){
        Date date = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        try {
            date = simpleDateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }


    /**
     * A result of 0 on failure is the same as the epoch instant, so callers cannot tell a bad
     * string from the epoch.
     */
    public long parseMillis(String startDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        long dateInMillis = 0;
        Date date = null;
        try {
            date = format.parse(startDate);
            dateInMillis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateInMillis;
    }


    /**
     * Calendar counterpart of formatDateShort, with the same "d MMM yyyy" output.
     */
    public String formatDateLong(Calendar calendar){

        Date date = calendar.getTime();
        String strDate = null;
        try{
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMM yyyy", locale);
            strDate = simpleDateFormat.format(date);
        }catch (Exception e){
            e.printStackTrace();
        }
        return strDate;
    }

    /**
     * Cuts a stored date-time down to its "yyyy-MM-dd" date; null if the input does not parse.
     */
    public String toIsoDate(String value){

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        Date date = null;
        SimpleDateFormat simpleDateFormat = null;
        String strDate = null;
        try {
            date = format.parse(value);
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", locale);
            strDate = simpleDateFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strDate;
    }


    /**
     * The quoted comma has a space on each side, so output reads like "Sat , 15 Sep" followed by
     * the year. This is also the default "date_format" pattern used below.
     */
    public String formatDayNameDate(long timeInMillis){
        String finalDate = null;
        Date date = null;
        try {
            date = new Date(timeInMillis);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE ',' d MMM yyyy", locale);
            finalDate  = simpleDateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalDate;
    }


    /**
     * Two-digit day of month, e.g. the 5th gives "05"; null on a parse failure.
     */
    public String getDayOfMonth(String dateString) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        String dateInFormDate = null;
        try {
            Date date = df.parse(dateString);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd", locale);
            dateInFormDate = simpleDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateInFormDate;
    }

    /**
     * Abbreviated weekday such as "Sat" in English; like getMonthName, it uses the platform
     * default format locale rather than the locale field.
     */
    public String getDayName(Calendar calendar) {
        Date dateGet = calendar.getTime();

        String dayOfTheWeek = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("EEE");
            dayOfTheWeek = sdf.format(dateGet);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dayOfTheWeek;
    }


    /**
     * Shows the absolute gap between the given time and now, so past and future read alike, with
     * unit words from R.string. Under one minute shows seconds, up to 60 whole minutes shows
     * minutes, up to 24 whole hours shows hours, and beyond that days lead. A gap under one second
     * or a parse failure returns the empty string.
     */
    public String formatRelativeTime(String date, Context context) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        String remaining = "";
        try {
            Date selectedDate = simpleDateFormat.parse(date);
            Date currentDate = new Date();
            long diffInMillis = selectedDate.getTime() - currentDate.getTime();
            if (diffInMillis < 0) {
                diffInMillis = currentDate.getTime() - selectedDate.getTime();
            }
            long seconds = diffInMillis / 1000;
            long minutes = seconds / 60;
            long hours = minutes / 60;
            long dayInMillis = 1000 * 60 * 60 * 24;
            long days = hours / 24;

            String hrsString = context.getResources().getString(R.string.hrs);
            String minsString = context.getResources().getString(R.string.mins);
            String secString = context.getResources().getString(R.string.secs);
            String daysString = context.getResources().getString(R.string.days);

            if (minutes > 0) {
                if (minutes > 60) {
                    // hours > 24 needs at least 25 whole hours; a gap of 24 h 10 min still takes
                    // the hours branch and shows 24 hours 10 minutes.
                    if (hours > 24) {
                        // Each step takes one unit and keeps the remainder for the next, e.g.
                        // 90,061,000 ms splits into 1 day, 1 hour, 1 minute and 1 second.
                        long daysDisplay = diffInMillis / dayInMillis;
                        diffInMillis = diffInMillis % dayInMillis;
                        long hoursDisplay = diffInMillis / (1000 * 60 * 60);
                        diffInMillis = diffInMillis % (1000 * 60 * 60); // in ms
                        long minutesDisplay = diffInMillis / (1000 * 60);
                        diffInMillis = diffInMillis % (1000 * 60); // remainder in ms
                        long secondsDisplay = diffInMillis / (1000);

                        // Zero leftover minutes hide the seconds as well, so 2 days 3 hours 0
                        // minutes 40 seconds shows only days and hours.
                        if (minutesDisplay > 0) {
                            if (secondsDisplay > 0) {
                                remaining = String.valueOf(daysDisplay) + " " + daysString + " " + String.valueOf(hoursDisplay) + " " + hrsString + " "
                                        + String.valueOf(minutesDisplay) + " " + minsString + " " + String.valueOf(secondsDisplay) + " " + secString;
                            } else {
                                remaining = String.valueOf(daysDisplay) + " " + daysString + " " + String.valueOf(hoursDisplay) + " " + hrsString + " "
                                        + String.valueOf(minutesDisplay) + " " + minsString;

                            }
                        } else {
                            remaining = String.valueOf(daysDisplay) + " " + daysString + " " + String.valueOf(hoursDisplay) + " " + hrsString;

                        }

                    } else {

                        // Same split without days, e.g. 2 h 5 min 0 s shows hours and minutes,
                        // because zero seconds are left out.
                        long hoursDisplay = diffInMillis / (1000 * 60 * 60);
                        diffInMillis = diffInMillis % (1000 * 60 * 60); // in ms
                        long minutesDisplay = diffInMillis / (1000 * 60);
                        diffInMillis = diffInMillis % (1000 * 60); // remaining in ms
                        long secondsDisplay = diffInMillis / (1000);

                        if (minutesDisplay > 0) {
                            if (secondsDisplay > 0) {
                                remaining = String.valueOf(hoursDisplay) + " " + hrsString + " " + String.valueOf(minutesDisplay) + " " + minsString + " "
                                        + String.valueOf(secondsDisplay) + " " + secString;
                            } else {
                                remaining = String.valueOf(hoursDisplay) + " " + hrsString + " " + String.valueOf(minutesDisplay) + " " + minsString;

                            }
                        } else {
                            remaining = String.valueOf(hoursDisplay) + " " + hrsString;
                        }

                    }

                } else {

                    // Here minutes lies between 1 and 60, e.g. a gap of 125 seconds shows 2
                    // minutes 5 seconds.
                    long minutesDisplay = diffInMillis / (1000 * 60);

                    diffInMillis = diffInMillis % (1000 * 60); // remainder in ms
                    long secondsDisplay = diffInMillis / (1000);
                    if (minutesDisplay > 0) {
                        if (secondsDisplay > 0) {
                            remaining = String.valueOf(minutesDisplay) + " " + minsString + " " + String.valueOf(secondsDisplay) + " " + secString;
                        } else {
                            remaining = String.valueOf(minutesDisplay) + " " + minsString;

                        }
                    } else {
                        remaining = String.valueOf(minutes) + " " + minsString;

                    }
                }
            } else {
                // Under one minute only seconds appear; a gap under 1000 ms leaves the result
                // empty.
                if (seconds > 0) {
                    remaining = String.valueOf(seconds) + " " + secString;
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return remaining;
    }



    //DATE CONVERSION
    public String formatDateWithPreference(String returnedDate, Context context){

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", locale);
        String formatted = null;
        try {
            Date date = simpleDateFormat.parse(returnedDate);
            String dateFormat = preferences.getString("date_format", "EEE ',' d MMM yyyy");
            SimpleDateFormat simpleDateFormatOutput = new SimpleDateFormat(dateFormat, locale);
            formatted = simpleDateFormatOutput.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formatted;
    }
    //DATE CONVERSION
    public String formatDateTimeLocal(String returnedDate, Context context){

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        String formatted = null;
        try {
            Date date = simpleDateFormat.parse(returnedDate);
            String dateFormat = "d MMM yyyy";
            boolean is24Hour = preferences.getBoolean("time_format", false);
            String timeFormatPost = " h:mm a";
            String timeFormat24 = " HH:mm";
            SimpleDateFormat simpleDateFormatOutput = new SimpleDateFormat(dateFormat + timeFormatPost, locale);
            SimpleDateFormat timePreferenceReturnFormat = new SimpleDateFormat(dateFormat + timeFormat24, locale);
            formatted = (is24Hour) ? timePreferenceReturnFormat.format(date) : simpleDateFormatOutput.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formatted;
    }

    /**
     * Same output as formatDateTimeLocal, but starts from a Date, so nothing is parsed.
     */
    public String formatDateTimePreference(Date date, Context context){

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        String formatted = null;
        try {
            String dateFormat = "d MMM yyyy";
            boolean is24Hour = preferences.getBoolean("time_format", false);
            String timeFormatPost = " h:mm a";
            String timeFormat24 = " HH:mm";
            SimpleDateFormat simpleDateFormatOutput = new SimpleDateFormat(dateFormat + timeFormatPost, locale);
            SimpleDateFormat timePreferenceReturnFormat = new SimpleDateFormat(dateFormat + timeFormat24, locale);
            formatted = (is24Hour) ? timePreferenceReturnFormat.format(date) : simpleDateFormatOutput.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return formatted;
    }


    /**
     * Both halves come from preferences: the stored date pattern, a space, then the chosen clock.
     */
    public String formatDateTimeUserPref(String returnedDate){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        String formatted = null;
        try {
            Date date = simpleDateFormat.parse(returnedDate);

            boolean is24Hour = preferences.getBoolean("time_format", false);
            String dateFormat = preferences.getString("date_format", "EEE ',' d MMM yyyy");
            String timeFormatPost = " h:mm a";
            String timeFormat24 = " HH:mm";
            SimpleDateFormat simpleDateFormatOutput = new SimpleDateFormat(dateFormat + timeFormatPost, locale);
            SimpleDateFormat timePreferenceReturnFormat = new SimpleDateFormat(dateFormat + timeFormat24, locale);

            formatted = (is24Hour)? timePreferenceReturnFormat.format(date): simpleDateFormatOutput.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatted;
    }

    /**
     * Ignores the time_format preference and always uses 24-hour time with a literal " Hrs"
     * suffix, e.g. "Sat , 15 Sep", the year, then " , 06:30 Hrs".
     */
    public String formatDayDateAndTime(Calendar calendarFor){
        Date date = calendarFor.getTime();
        SimpleDateFormat simpleDateFormatDate = null, simpleDateFormatTime = null;
        String strDate = null;
        try{
            simpleDateFormatDate = new SimpleDateFormat("EEE ',' d MMM yyyy", locale);
            simpleDateFormatTime = new SimpleDateFormat("HH:mm", locale);
            strDate = simpleDateFormatDate.format(date) +" , " + simpleDateFormatTime.format(date) + " Hrs";
        }catch (Exception e){
            e.printStackTrace();
        }
        return strDate;
    }

    //DATE CONVERSION
    public String formatUserDateTime(long timeInMillis){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        Date date = new Date(timeInMillis);
        String formatted = null;
        try {

            boolean is24Hour = preferences.getBoolean("time_format", false);
            String dateFormat = preferences.getString("date_format", "EEE ',' d MMM yyyy");
            String timeFormatPost = " h:mm a";
            String timeFormat24 = " HH:mm";

            SimpleDateFormat simpleDateFormatOutput = new SimpleDateFormat(dateFormat + timeFormatPost, locale);
            SimpleDateFormat timePreferenceReturnFormat = new SimpleDateFormat(dateFormat + timeFormat24, locale);
            formatted = (is24Hour) ? timePreferenceReturnFormat.format(date) : simpleDateFormatOutput.format(date);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return formatted;
    }

    /**
     * Like formatDateWithPreference, but always uses the fixed default pattern instead of the
     * user's.
     */
    public String formatDateFriendly(String theDate){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", locale);
        String formatted = null;
        try {
            Date dateInstance = simpleDateFormat.parse(theDate);
            SimpleDateFormat simpleDateFormatOutput = new SimpleDateFormat("EEE ',' d MMM yyyy", locale);
            formatted = simpleDateFormatOutput.format(dateInstance);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return formatted;
    }

    /**
     * String-input counterpart of formatDayTime with the same layout; the time is 24-hour when the
     * preference is set.
     */
    public String formatDayMonthTime(String returnedDate, Context context){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        String formatted = null;
        try {
            Date date = simpleDateFormat.parse(returnedDate);
            boolean is24Hour = preferences.getBoolean("time_format", false);
            String dateFormat = "EEE', 'MMM d";
            String timeFormatPost = ", h:mm a";
            String timeFormat24 = ", HH:mm";
            SimpleDateFormat simpleDateFormatOutput = new SimpleDateFormat(dateFormat + timeFormatPost, locale);
            SimpleDateFormat timePreferenceReturnFormat = new SimpleDateFormat(dateFormat + timeFormat24, locale);
            formatted = (is24Hour)? timePreferenceReturnFormat.format(date): simpleDateFormatOutput.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatted;
    }




}
