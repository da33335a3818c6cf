/*
 * Connects the app's event and shared-note models to the Android calendar provider. It creates,
 * updates, shortens and deletes calendar events with their reminders, attendees and extended
 * properties, and keeps the local shared-event table matched to them. The write paths
 * (createSharedEvent, applyEventChange and applyUpdate) first turn a frequency label and a
 * RecurrenceRule into an RRULE and an iCalendar duration, then call insertCalendarEvent or
 * updateCalendarEvent, which write the reminder, attendee and voice-alert rows. The eventId field
 * is shared state: the insert, update and series methods overwrite it, and applyEventChange reads
 * it right after an insert to learn the new id. Each call on the content resolver sits behind a
 * check of two calendar permissions and is skipped when either is missing.
 */
package app.calendar.event;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;

import androidx.core.content.ContextCompat;

import model.Attendee;
import model.EventModel;
import model.EventProperty;
import model.Reminder;
import model.RecurrenceRule;
import model.SharedEvent;
import app.db.NoteDao;
import app.db.SharedEventDao;
import app.helper.AppConstants;
import app.helper.AppHelper;
import model.CalendarInfo;
import app.helper.DateFormatter;

import com.google.android.material.navigation.NavigationView;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class CalendarSyncHelper {
 String syncAccount="";
 /**
  * Id of the event this helper last inserted, updated, truncated or split off as an exception.
  * insertCalendarEvent sets it to the new row id, or to 0 when the provider insert fails, and
  * applyEventChange reads it straight after that call to link the shared record. Many methods
  * overwrite it, so read it immediately after the call whose result you need.
  */
 long eventId=0;
 /**
  * The application context must be a RemindNoteApp or the cast throws ClassCastException. The
  * AppHelper and DateFormatter built here are reused by the methods below for toasts, date keys
  * and time strings.
  */
 public CalendarSyncHelper(Activity parentActivity) {
  activity=parentActivity;
  toaster=new AppHelper(activity.getApplicationContext());
  dateFormatter = new DateFormatter(activity);
  app= (RemindNoteApp) activity.getApplicationContext();
 }

 /**
  * Supplies the content resolver, resources and permission checks for most methods. Methods that
  * take their own Activity parameter use that one for the resolver and toasts instead.
  */
 Activity activity;
 RemindNoteApp app;
 AppHelper toaster;
 private DateFormatter dateFormatter;

 /**
  * Turns a reminder offset in minutes into a localized phrase, picking a string resource by range:
  * under an hour, under a day, under a week, or a week and more. Singular and plural resources are
  * chosen by testing the leading unit against 1. For example, 90 gives hours 1 and minutes 30, so
  * cal_one_hour_minutes_event_before_string is filled with 1 and 30. Any value below 60, negatives
  * included, goes through the minutes branch.
  */
 private String describeOffset(int minutesOffset) {
  String result = "";

  // Zero means the alert fires at the event start and has its own wording.
  if (minutesOffset == 0) {
   result = activity.getResources().getString(R.string.cal_event_at_time);
  } else if (minutesOffset < 60) {
   result = activity.getResources().getString(R.string.cal_minutes_event_before_string, minutesOffset);
  } else if (minutesOffset >= 60 && minutesOffset < 1440) {
   int hours = minutesOffset / 60;
   int minutes = minutesOffset % 60;
   if (minutes == 0) {
    if (hours == 1) {
     result = activity.getResources().getString(R.string.cal_one_hour_event_before_string, hours);
    } else {
     result = activity.getResources().getString(R.string.cal_hours_event_before_string, hours);
    }
   } else {
    if (hours == 1) {
     result = activity.getResources().getString(
      R.string.cal_one_hour_minutes_event_before_string, hours,
      minutes);
    } else {
     result = activity.getResources().getString(
      R.string.cal_hours_minutes_event_before_string, hours,
      minutes);
    }
   }
  } else if (minutesOffset >= 1440 && minutesOffset < 10080) {
   // 1500 minutes give days 1, hours 1, minutes 0, so the one-day-and-hours string is used. When
   // hours is 0, leftover minutes are not shown: 1450 gives days 1, hours 0 and reads as one day.
   int days = minutesOffset / 1440;
   int hours = (minutesOffset % 1440) / 60;
   int minutes = (minutesOffset % 1440) % 60;
   if (hours == 0) {
    if (days == 1) {
     result = activity.getResources().getString(R.string.cal_one_day_event_before_string, days);
    } else {
     result = activity.getResources().getString(R.string.cal_days_event_before_string, days);
    }
   } else {
    if (days == 1) {
     if (minutes != 0) {
      result = activity.getResources().getString(
       R.string.cal_one_day_hours_minutes_event_before_string,
       days, hours, minutes);
     } else {
      result = activity.getResources().getString(
       R.string.cal_one_day_hours_event_before_string, days,
       hours);
     }
    } else {
     if (minutes != 0) {
      result = activity.getResources().getString(
       R.string.cal_days_hours_minutes_event_before_string,
       days, hours, minutes);
     } else {
      result = activity.getResources().getString(
       R.string.cal_days_hours_event_before_string, days,
       hours);
     }
    }
   }
  } else if (minutesOffset >= 10080) {
   // Only weeks and days are shown here, and hours and minutes are dropped. 12960 minutes give
   // weeks 1 and days 2, because 12960 minus 10080 leaves 2880, which is two days of 1440.
   int weeks = minutesOffset / 10080;
   int days = (minutesOffset % 10080) / 1440;
   if (days == 0) {
    if (weeks == 1) {
     result = activity.getResources().getString(R.string.cal_one_week_event_before_string, weeks);
    } else {
     result = activity.getResources().getString(R.string.cal_weeks_event_before_string, weeks);
    }
   } else {
    if (weeks == 1) {
     result = activity.getResources().getString(R.string.cal_one_week_days_event_before_string, weeks, days);
    } else {
     result = activity.getResources().getString(R.string.cal_weeks_days_event_before_string, weeks, days);
    }
   }
  }
  return result;
 }

 /**
  * Gives the same phrase as describeOffset, with the email suffix resource added after a space
  * when the method is METHOD_EMAIL. Any other method value leaves the phrase unchanged.
  */
 public String describeAlert(int minutesOffset,int method) {
  String alertDescription = "";

  alertDescription = describeOffset(minutesOffset);
  if (method == CalendarContract.Reminders.METHOD_EMAIL) {
   alertDescription += " " + activity.getResources().getString(R.string.cal_event_append_email_string);
  }
  return alertDescription;
 }

 /**
  * Splits the rule on semicolons and reads the number after the first '=' of any part that
  * contains INTERVAL=. If several parts match, the last one wins. With no such part the result is
  * 1: FREQ=WEEKLY;INTERVAL=2;COUNT=5 gives 2, and FREQ=DAILY gives 1. A null rule throws
  * NullPointerException, and a non-numeric value throws NumberFormatException.
  */
 public int parseInterval(String rrule) {
  String[] parts = rrule.split(";");
  int interval = 1;
  for (int ruleIndex = 0; ruleIndex < parts.length; ruleIndex++) {
   if (parts[ruleIndex].contains("INTERVAL=")) {
    String intervalPart = parts[ruleIndex];
    intervalPart = intervalPart.substring(intervalPart.indexOf("=") + 1);
    interval = Integer.parseInt(intervalPart);
   }
  }
  return interval;
 }

 /**
  * Builds an RRULE string from a frequency label and a frequencyKind selector. Kind 1 uses the
  * label alone, kind 2 adds the RecurrenceRule's BYDAY clause, kind 3 adds its monthly clause, and
  * kind 4 adds a BYMONTHDAY list. COUNT and then UNTIL are appended when occurrences or
  * seriesUntilMillis are non-zero. For kind 1, Weekly with interval 3 and 5 occurrences gives
  * FREQ=WEEKLY;INTERVAL=3;COUNT=5. A label the chosen kind does not handle leaves the base part
  * null.
  */
 public String buildRRule(String frequency, int frequencyKind,
                          long seriesUntilMillis, int occurrences, RecurrenceRule recurrenceRule) {
  String rrule = null;
  // Every Two Weeks, Quarterly and HalfYearly fix the interval at 2, 3 and 6 and ignore the
  // RecurrenceRule's interval. On Date produces no base rule.
  if (frequencyKind == 1) {
   int intervalParts = recurrenceRule.getInterval();
   if (frequency.equals("On Date")) {
    rrule = null;
   } else if (frequency.equals("Daily")) {
    rrule = "FREQ=DAILY;" + "INTERVAL=" + intervalParts;
   } else if (frequency.equals("Weekly")) {
    rrule = "FREQ=WEEKLY;" + "INTERVAL=" + intervalParts;
   } else if (frequency.equals("Every Two Weeks")) {
    rrule = "FREQ=WEEKLY;" + "INTERVAL=" + 2;
   } else if (frequency.equals("Monthly")) {
    rrule = "FREQ=MONTHLY;" + "INTERVAL=" + intervalParts;
   } else if (frequency.equals("Quarterly")) {
    rrule = "FREQ=MONTHLY;" + "INTERVAL=" + 3;
   } else if (frequency.equals("HalfYearly")) {
    rrule = "FREQ=MONTHLY;" + "INTERVAL=" + 6;
   } else if (frequency.equals("Yearly")) {
    rrule = "FREQ=YEARLY;" + "INTERVAL=" + intervalParts;
   }
  } else if (frequencyKind == 2) {
   int dailyWeeks = recurrenceRule.getInterval();
   recurrenceRule.getWeekDays();
   String dailyBaseRrule = null;
   if (frequency.equals("Daily")) {
    dailyBaseRrule = "FREQ=DAILY;" + "INTERVAL=" + dailyWeeks;
   } else if (frequency.equals("Weekly")) {
    dailyBaseRrule = "FREQ=WEEKLY;" + "INTERVAL=" + dailyWeeks;
   } else if (frequency.equals("Monthly")) {
    dailyBaseRrule = "FREQ=MONTHLY;" + "INTERVAL=" + dailyWeeks;
   } else if (frequency.equals("Yearly")) {
    dailyBaseRrule = "FREQ=YEARLY;" + "INTERVAL=" + dailyWeeks;
   }
   rrule = dailyBaseRrule;
   // The RecurrenceRule supplies the whole BYDAY clause, so this step only joins it with a
   // semicolon. A null clause leaves the base rule as it is.
   String whichDay = recurrenceRule.getByDayRule();
   if (whichDay != null) {
    rrule += ";" + whichDay;
   }
  } else if (frequencyKind == 3) {
   int monthlyWeeks = recurrenceRule.getInterval();
   recurrenceRule.getMonthlyWeekDay();
   recurrenceRule.getMonthlyWeekNumber();
   String monthlyBaseRrule = null;
   if (frequency.equals("Daily")) {
    monthlyBaseRrule = "FREQ=DAILY;" + "INTERVAL=" + monthlyWeeks;
   } else if (frequency.equals("Weekly")) {
    monthlyBaseRrule = "FREQ=WEEKLY;" + "INTERVAL=" + monthlyWeeks;
   } else if (frequency.equals("Monthly")) {
    monthlyBaseRrule = "FREQ=MONTHLY;" + "INTERVAL=" + monthlyWeeks;
   } else if (frequency.equals("Yearly")) {
    monthlyBaseRrule = "FREQ=YEARLY;" + "INTERVAL=" + monthlyWeeks;
   }
   rrule = monthlyBaseRrule;
   // getMonthlyRule supplies the complete clause for this kind, and a null clause leaves the base
   // rule as it is.
   String monthlyWeekCond = recurrenceRule.getMonthlyRule();
   if (monthlyWeekCond != null) {
    rrule += ";" + monthlyWeekCond;
   }
  } else if (frequencyKind == 4) {
   int yearlyInterval = recurrenceRule.getInterval();
   ArrayList<Integer> yearlyDayList = recurrenceRule.getMonthDays();
   recurrenceRule.getMonth();
   String monthDayListString = "";
   int dayIndex;
   String monthWeekParam = "";
   // Joins the month days with commas. Every entry except the last is also tested, and any tested
   // day of 28 or more appends 29,30,31 and BYSETPOS=-1 after the list. For days 5, 30 and 15 the
   // list is 5,30,15 and the clause becomes BYMONTHDAY=5,30,15,29,30,31;BYSETPOS=-1. For days 1
   // and 15 it is just BYMONTHDAY=1,15.
   for (dayIndex = 0; dayIndex < yearlyDayList.size(); dayIndex++) {
    int dayNumber = yearlyDayList.get(dayIndex);
    if (dayIndex < yearlyDayList.size() - 1) {
     monthDayListString += String.valueOf(dayNumber) + ",";
     if (dayNumber >= 28) {
      monthWeekParam = "29,30,31;" + "BYSETPOS=-1";
     }
    } else {
     monthDayListString += String.valueOf(dayNumber);
    }
   }
   String monthAndWeek = "";
   if (monthWeekParam.equals("")) {
    monthAndWeek = "BYMONTHDAY=" + monthDayListString;
   } else {
    monthAndWeek = "BYMONTHDAY=" + monthDayListString + "," + monthWeekParam;
   }
   if (frequency.equals("Daily")) {
    rrule = "FREQ=DAILY;" + "INTERVAL=" + yearlyInterval;
   } else if (frequency.equals("Weekly")) {
    rrule = "FREQ=WEEKLY;" + "INTERVAL=" + yearlyInterval;
   } else if (frequency.equals("Monthly")) {
    rrule = "FREQ=MONTHLY;" + "INTERVAL=" + yearlyInterval;
   } else if (frequency.equals("Yearly")) {
    rrule = "FREQ=YEARLY;" + "INTERVAL=" + yearlyInterval;
   }
   // monthDayListString starts as an empty string and is never set to null, so this clause is
   // appended in every kind-4 call. An empty day list yields BYMONTHDAY= with no values.
   if (monthDayListString != null) {
    rrule += ";" + monthAndWeek;
   }
  }
  // COUNT is placed before UNTIL when both are set. The UNTIL value is whatever
  // DateFormatter.formatDateKey returns for the millisecond time.
  if (occurrences != 0) {
   String countString = "COUNT=" + occurrences;
   rrule += ";" + countString;
  }
  if (seriesUntilMillis != 0) {
   String formattedUntil = dateFormatter.formatDateKey(seriesUntilMillis);
   String untilString = "UNTIL=" + formattedUntil;
   rrule += ";" + untilString;
  }
  return rrule;
 }

 /**
  * Estimates how many occurrences remain. It steps a calendar forward from DTSTART by the rule's
  * period until it is no longer before now, counts the steps, and subtracts the count from the
  * stored occurrence count. The Daily counter starts at 0 and the others at 1. A weekly event
  * whose start lies three weeks and a day back takes four steps, giving 5 and a result of the
  * total minus 5. A daily one started two and a half days ago takes three steps, giving the total
  * minus 3. The do-while takes at least one step even when the start lies in the future.
  */
 public int countRemainingOccurrences(EventModel eventModel) {
  long dtstart = eventModel.getDtStart();
  Calendar eventCal = Calendar.getInstance();
  Calendar nowCal = Calendar.getInstance();
  eventCal.setTimeInMillis(dtstart);

  String rrule = eventModel.getRrule();
  // frequencyOf needs a non-null rule, so a null RRULE throws NullPointerException here.
  String frequency = frequencyOf(rrule);

  int totalOccurrences = eventModel.getOccurrenceCount();
  int remainingOccurrences = 0;

  if (frequency.equals("Daily")) {
   int currentOccurrence = 0;
   do {
    eventCal.add(Calendar.DAY_OF_MONTH, 1);
    currentOccurrence++;

   } while (eventCal.before(nowCal));
   remainingOccurrences = totalOccurrences - currentOccurrence;
  } else if (frequency.equals("Weekly")) {
   int currentOccurrence = 1;
   do {
    // Adding to WEEK_OF_MONTH moves the date by whole weeks across month boundaries, so each step
    // is seven days.
    eventCal.add(Calendar.WEEK_OF_MONTH, 1);
    currentOccurrence++;
   } while (eventCal.before(nowCal));
   remainingOccurrences = totalOccurrences - currentOccurrence;
  } else if (frequency.equals("Every Two Weeks")) {
   int currentOccurrence = 1;
   do {
    eventCal.add(Calendar.WEEK_OF_MONTH, 2);
    currentOccurrence++;
   } while (eventCal.before(nowCal));
   remainingOccurrences = totalOccurrences - currentOccurrence;
  } else if (frequency.equals("Monthly")) {
   int currentOccurrence = 1;
   do {
    eventCal.add(Calendar.MONTH, 1);
    currentOccurrence++;
   } while (eventCal.before(nowCal));
   remainingOccurrences = totalOccurrences - currentOccurrence;
  } else if (frequency.equals("Quarterly")) {
   int currentOccurrence = 1;
   do {
    eventCal.add(Calendar.MONTH, 3);
    currentOccurrence++;
   } while (eventCal.before(nowCal));
   remainingOccurrences = totalOccurrences - currentOccurrence;
  } else if (frequency.equals("HalfYearly")) {
   int currentOccurrence = 1;
   do {
    eventCal.add(Calendar.MONTH, 6);
    currentOccurrence++;
   } while (eventCal.before(nowCal));
   remainingOccurrences = totalOccurrences - currentOccurrence;
  } else if (frequency.equals("Yearly")) {
   int currentOccurrence = 1;
   do {
    eventCal.add(Calendar.YEAR, 1);
    currentOccurrence++;
   } while (eventCal.before(nowCal));
   remainingOccurrences = totalOccurrences - currentOccurrence;
  }
  return remainingOccurrences;
 }

 /**
  * A plain substring test on the raw rule, where a null rule counts as absent. hasCount and
  * hasUntil below follow the same pattern for COUNT= and UNTIL=.
  */
 public boolean hasMonthDay(String rrule) {
  boolean hasMonthDay;
  if (rrule != null && rrule.contains("BYMONTHDAY=")) {
   hasMonthDay = true;
  } else {
   hasMonthDay = false;
  }
  return hasMonthDay;
 }

 public boolean hasCount(String rrule) {
  boolean hasCount;
  if (rrule != null && rrule.contains("COUNT=")) {
   hasCount = true;
  } else {
   hasCount = false;
  }
  return hasCount;
 }

 public boolean hasUntil(String rrule) {
  boolean hasUntil;
  if (rrule != null && rrule.contains("UNTIL=")) {
   hasUntil = true;
  } else {
   hasUntil = false;
  }
  return hasUntil;
 }

 /**
  * Reads the extended properties of the event. For each property whose name contains
  * event_rem_shared_exprop_id and whose value is not null, it calls refreshSharedProperty. The
  * local shared-event record found by that property value then carries this event's current
  * provider id. Nothing happens when the event has no properties or the permissions are missing.
  */
 public void loadSharedProperties(long eventId,
                                  String accountOwner) {
  int rowCount = 0;
  // Both entries of AppConstants.calendarPermissions must be granted. If either is missing, this
  // method and every other one guarded the same way skip the provider work and return their
  // initial value.
  if (ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
   ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
   ContentResolver cr = activity.getContentResolver();
   Uri propertyUri = CalendarContract.ExtendedProperties.CONTENT_URI;
   String selection = "(" + CalendarContract.ExtendedProperties.EVENT_ID + " = ? )";
   String[] selectionArgs = new String[]{String.valueOf(eventId)};
   Cursor refreshRefId = cr.query(propertyUri, null, selection, selectionArgs, null);
   if (refreshRefId.getCount() > 0) {
    rowCount = 1;
   }
   // Rows are first copied into EventProperty objects, and the cursor is closed before
   // refreshSharedProperty touches the local database.
   ArrayList<EventProperty> attendeeList = new ArrayList<EventProperty>();
   while (refreshRefId.moveToNext()) {
    String refName = refreshRefId.getString(refreshRefId.getColumnIndex(CalendarContract.ExtendedProperties.NAME));
    String refValue = refreshRefId.getString(refreshRefId.getColumnIndex(CalendarContract.ExtendedProperties.VALUE));
    EventProperty eventPropertyModel = new EventProperty();
    eventPropertyModel.setEventId(eventId);
    eventPropertyModel.setName(refName);
    eventPropertyModel.setValue(refValue);
    attendeeList.add(eventPropertyModel);
   }
   refreshRefId.close();
   int ch;

   if (rowCount == 1) {
    for (ch = 0; ch < attendeeList.size(); ch++) {
     EventProperty eventPropertyModel = attendeeList.get(ch);
     if (attendeeList.get(ch).getName().contains("event_rem_shared_exprop_id")) {
      String shared_exprop_id = attendeeList.get(ch).getValue();
      if (shared_exprop_id != null) {
       refreshSharedProperty(eventId, shared_exprop_id);
      }
     }
    }
   }
  }
 }

 /**
  * Finds the local shared-event record by its calendar property id. It passes that record's note
  * id, the given event id, its previously stored event id and the property id to
  * SharedEventDao.updateEventId. A missing record does nothing, and any exception from the DAO
  * ends the method with no message.
  */
 private void refreshSharedProperty(long eventId, String shared_exprop_id) {
  long shEvenId;
  SharedEventDao sharedEventDao = new SharedEventDao(activity);
  try {
   SharedEvent sharedEvent = sharedEventDao.findByCalExPropId(shared_exprop_id);
   if (sharedEvent != null) {
    shEvenId = sharedEvent.getEventId();
    sharedEventDao.updateEventId(sharedEvent.getNoteId(), eventId, shEvenId, shared_exprop_id);
   }
  } catch (Exception e) {
  }
 }

 /**
  * Writes a shared note's event to the calendar in one of two modes chosen by frequency2. Insert
  * creates a new event; Update rewrites the event linked to sharedEvent2, but only when the
  * account is the model's organizer. Nothing happens unless the note of sharedEvent still exists
  * in NoteDao. For a recurring model, the RRULE and iCalendar duration are computed first and
  * stored on the model so the write below uses them. Hourly repeats are refused with a toast in
  * either mode.
  */
 public void applyEventChange(SharedEvent sharedEvent, SharedEvent sharedEvent2, String frequency, int frequencyKind
  , EventModel x, RecurrenceRule recurrenceRule, String frequency2, String accountName, boolean enableVoiceAlert) {
  String rrule;
  String duration;
  long start = x.getDtEnd();
  long recurrenceUntil = x.getUntil();
  int totalOccurrences = x.getOccurrenceCount();
  NoteDao noteDao = new NoteDao(activity);
  if (noteDao.getNoteById(sharedEvent.getNoteId()) != null) {
   // Recurrence is flagged by getRecurring equal to STATUS_CONFIRMED, the constant 1, as in
   // createSharedEvent and applyUpdate.
   if (x.getRecurring() == CalendarContract.Instances.STATUS_CONFIRMED) {
    rrule = buildRRule(frequency, frequencyKind, recurrenceUntil, totalOccurrences, recurrenceRule);
    // The duration is the model's end minus its start, so a 90-minute span becomes +PT1H30M
    // through toIcalDuration.
    long durationInMillis = x.getDtEnd() - x.getDtStart();
    duration = toIcalDuration(durationInMillis);
    x.setDuration(duration);
    x.setRrule(rrule);
   }
   if (frequency.equals("Hourly")) {
    String msg = activity.getResources().getString(R.string.hourly_share_not_supported);
    toaster.showTimedToast(activity, msg, 3000);
   } else if (frequency2.equals("Insert")) {
    // insertCalendarEvent reports the new id only through the eventId field, so the shared record
    // must be stamped right after the call. If the provider insert failed, the field is 0.
    insertCalendarEvent(x, accountName, enableVoiceAlert);
    sharedEvent.setEventId(eventId);
    pushSharedEvent(sharedEvent, accountName);
   } else if (frequency2.equals("Update") && sharedEvent2.getNoteId() != 0) {
    if (x.getOrganizer().equals(accountName)) {
     long localEventId = 0;
     if (sharedEvent2.getCalExPropId() != null) {
      String calExPropValue = sharedEvent2.getCalExPropId();
      // The local event is found through its event_rem_shared_exprop_id property, not through a
      // stored id. A result of 0 means no event on this device carries it, and the update falls
      // back to inserting a new event.
      localEventId = findEventIdByProperty(calExPropValue, accountName);
      if (localEventId != 0) {
       refreshSharedProperty(localEventId, calExPropValue);
      }
     }
     if (localEventId != 0) {
      // Existing reminders and attendees are deleted first, because updateCalendarEvent inserts
      // the model's full lists again; without this step the rows would be duplicated. The
      // intermediate counts are overwritten, and only the update's count decides whether the
      // shared record is rewritten.
      int rowCount = deleteReminders(localEventId);
      rowCount = deleteAttendees(localEventId);
      x.setEventId(localEventId);
      rowCount = updateCalendarEvent(activity, x, accountName, enableVoiceAlert);
      if (rowCount != 0) {
       sharedEvent.setEventId(localEventId);
       // Passes sharedEvent as the new record and sharedEvent2 as the stored one to replace.
       // updateSharedEventRecord names them shEvent2 and shEvent1, in that order.
       updateSharedEventRecord(activity, sharedEvent, sharedEvent2, accountName);
      }
     } else {
      insertCalendarEvent(x, accountName, enableVoiceAlert);
      sharedEvent.setEventId(eventId);
      pushSharedEvent(sharedEvent, accountName);
     }
    }
   }
  }
 }

 /**
  * Sets the status of the attendee rows that match both the email and the event id, and returns
  * the provider's count of changed rows. It returns 0 when permissions are missing or nothing
  * matched.
  */
 public int updateAttendeeStatus(String attendeeEmail, long eventId,
                                 int attendeeStatus) {
  int rowCount = 0;
  if (ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
   ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
   ContentResolver cr = activity.getContentResolver();
   ContentValues values = new ContentValues();
   values.put(CalendarContract.Attendees.ATTENDEE_STATUS, attendeeStatus);
   String selection = CalendarContract.Attendees.ATTENDEE_EMAIL + " = ? AND "
    + CalendarContract.Attendees.EVENT_ID + " = ? ";
   String[] selectionArgs = new String[]{attendeeEmail,
    Long.toString(eventId)};
   Uri attendeeUri = CalendarContract.Attendees.CONTENT_URI;
   rowCount = cr.update(attendeeUri, values, selection,
    selectionArgs);
  }
  return rowCount;
 }

 /**
  * Rewrites only the RRULE and DURATION of an existing recurring event. When the rule has a COUNT,
  * every COUNT part is dropped and a new COUNT from countRemainingOccurrences is appended. For
  * example, FREQ=WEEKLY;INTERVAL=1;COUNT=10 becomes FREQ=WEEKLY;INTERVAL=1;COUNT= followed by the
  * remaining number. Returns the provider's updated row count, or -1 when no Events calendar
  * matches the organizer account. Also sets the eventId field to the model's id.
  */
 public int updateSeriesEvent(Activity activity, EventModel x, String organizerAccount) {
  x.getBegin();
  String organizerEmail = x.getOrganizer();
  int rowCount = 0;
  ArrayList<Attendee> attendees = x.getAttendees();
  ArrayList<Reminder> reminders = x.getReminders();
  eventId = x.getEventId();
  long instanceFrom = x.getUntil();
  String duration = x.getDuration();
  int totalOccurrences = x.getOccurrenceCount();
  String rrule = x.getRrule();
  int hasRecurRule = x.getRecurring();
  if (hasCount(rrule)) {
   String[] rruleParts = rrule.split(";");
   String newRRule = "";
   for (int i = 0; i < rruleParts.length; i++) {
    if (!rruleParts[i].contains("COUNT=")) {
     newRRule += rruleParts[i] + ";";
    }
   }
   String countString = "COUNT=" + countRemainingOccurrences(x);
   newRRule += countString;
   rrule = newRRule;
  }
  ContentValues cv = new ContentValues();
  // Values are filled only for a model that has a rule and the recurring flag; otherwise the
  // update is sent with no columns.
  if (rrule != null && hasRecurRule == CalendarContract.Instances.STATUS_CONFIRMED) {
   cv.put(CalendarContract.Events.RRULE, rrule);
   cv.put(CalendarContract.Events.DURATION, duration);
  }
  if (ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
   ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
   ContentResolver cr = activity.getContentResolver();
   TimeZone timeZone = TimeZone.getDefault();
   // The calendar lookup only gates the write. Its id is not put into the values, so the event
   // stays in its calendar.
   int calendar_Id = findCalendarId(activity, organizerAccount, "Events");
   if (calendar_Id == -1) {
    String msg = activity.getResources().getString(R.string.no_cal_for_user, organizerEmail);
    toaster.showTimedToast(activity, msg, 3000);
    return calendar_Id;
   }
   Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
   rowCount = cr.update(uri, cv, null, null);
  }
  return rowCount;
 }

 /**
  * Adds the model's reminders and attendees to the existing event with the model's id, without
  * touching the event row. applyUpdate uses this when the account is not the organizer. A failed
  * insert is printed and skipped so the remaining rows still go in. Returns 0 in every case,
  * including when no calendar is found. Sets the eventId field to the model's id.
  */
 public int insertRemindersAndAttendees(EventModel x, String organizerAccount) {
  String eventTitle = x.getTitle();
  String eventDescription = x.getDescription();
  long dtStart = x.getDtStart();
  long endTime = x.getDtEnd();
  String rrule = x.getRrule();
  String duration = x.getDuration();
  String organizerEmail = x.getOrganizer();
  ArrayList<Attendee> attendees = x.getAttendees();
  ArrayList<Reminder> reminders = x.getReminders();
  int allDay = x.getAllDay();
  int repeatType = x.getRecurring();
  int calEventHasAlarm = x.getHasAlarm();
  int availability = x.getAvailability();
  eventId = x.getEventId();
  int guestsCanInviteOthers = x.getGuestsCanInviteOthers();
  if (ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
   ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
   TimeZone timeZone = TimeZone.getDefault();
   ContentResolver cr = activity.getContentResolver();
   ContentValues values = new ContentValues();
   int calendar_Id = findCalendarId(activity, organizerAccount, "Events");
   if (calendar_Id == -1) {
    String msg = activity.getResources().getString(R.string.no_cal_for_user, organizerEmail);
    toaster.showTimedToast(activity, msg, 4000);
    return 0;
   }
   Uri remindersUri;
   if (reminders.size() > 0) {
    for (int reminderIndex = 0; reminderIndex < reminders.size(); reminderIndex++) {
     Reminder reminder = reminders.get(reminderIndex);
     ContentValues remindersCv = new ContentValues();
     remindersCv.put(CalendarContract.Reminders.EVENT_ID, eventId);
     remindersCv.put(CalendarContract.Reminders.METHOD, reminder.getMethod());
     remindersCv.put(CalendarContract.Reminders.MINUTES, reminder.getMinutes());
     try {
      remindersUri = CalendarContract.Reminders.CONTENT_URI;
      Uri insertRemindersUri = cr.insert(remindersUri, remindersCv);
     } catch (Exception e) {
      e.printStackTrace();
     }
    }
   }
   if (attendees.size() > 0) {
    for (int attendeeIndex = 0; attendeeIndex < attendees.size(); attendeeIndex++) {
     Attendee attendee = attendees.get(attendeeIndex);
     ContentValues attendeesCv = new ContentValues();
     attendeesCv.put(CalendarContract.Attendees.EVENT_ID, eventId);
     // A type of Optional is written as 2 and Required as 1, and a null type as 0. Any other
     // string leaves the type column unset. Each attendee is written with status value 3 and its
     // email.
     String attendeeType = attendee.getAttendeeType();
     if (attendeeType != null) {
      if (attendeeType.equals("Optional")) {
       attendeesCv.put(CalendarContract.Attendees.ATTENDEE_TYPE, 2);
      } else if (attendeeType.equals("Required")) {
       attendeesCv.put(CalendarContract.Attendees.ATTENDEE_TYPE, 1);
      }
     } else {
      attendeesCv.put(CalendarContract.Attendees.ATTENDEE_TYPE, 0);
     }
     attendeesCv.put(CalendarContract.Attendees.ATTENDEE_STATUS, 3);
     attendeesCv.put(CalendarContract.Attendees.ATTENDEE_EMAIL, attendee.getEmail());
     try {
      Uri attendeesUri = CalendarContract.Attendees.CONTENT_URI;
      Uri insertAttendeesUri = cr.insert(attendeesUri, attendeesCv);
     } catch (Exception e) {
      e.printStackTrace();
     }
    }
   }
   // The success toast is shown once the loops finish, even if some inserts failed.
   toaster.showTimedToast(activity, activity.getResources().getString(R.string.cal_event_update_shared), 4000);
  }

  return 0;
 }

 /**
  * Overwrites the main columns of the event with the model's id, then adds the model's reminders
  * and attendees and replaces its voice-alert property. Reminders and attendees are inserted on
  * top of any existing ones; applyEventChange deletes the old ones before calling this. Returns
  * the provider's row count. It returns 0 when permissions are missing, no calendar matches or no
  * row was updated, and in those cases no reminders or attendees are written. CALENDAR_ID is set
  * to the account's Events calendar.
  */
 public int updateCalendarEvent(Activity activity, EventModel x, String organizerAccount, boolean enableVoiceAlert) {
  String eventTitle = x.getTitle();
  String eventDescription = x.getDescription();
  long dtStart = x.getDtStart();
  long endTime = x.getDtEnd();
  String rrule = x.getRrule();
  String duration = x.getDuration();
  String organizerEmail = x.getOrganizer();
  ArrayList<Attendee> attendees = x.getAttendees();
  ArrayList<Reminder> reminders = x.getReminders();
  int allDay = x.getAllDay();
  int repeatType = x.getRecurring();
  int calEventHasAlarm = x.getHasAlarm();
  int hasAttendeeData = x.getHasAttendeeData();
  int availability = x.getAvailability();
  eventId = x.getEventId();
  int guestsCanInviteOthers = x.getGuestsCanInviteOthers();
  int guestsCanModify = x.getGuestsCanModify();
  int guestsCanSeeGuests = x.getGuestsCanSeeGuests();
  int rowCount = 0;
  if (app == null) {
   app = (RemindNoteApp) activity.getApplicationContext();
  }
  if (ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
   ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
   TimeZone timeZone = TimeZone.getDefault();
   ContentResolver cr = activity.getContentResolver();
   ContentValues values = new ContentValues();
   int calendar_Id = findCalendarId(activity, organizerAccount, "Events");
   if (calendar_Id == -1) {
    String msg = activity.getResources().getString(R.string.no_cal_for_user, organizerEmail);
    toaster.showTimedToast(activity, msg, 3000);
    return 0;
   }
   values.put(CalendarContract.Events.CALENDAR_ID, calendar_Id);
   values.put(CalendarContract.Events.TITLE, eventTitle);
   values.put(CalendarContract.Events.DESCRIPTION, eventDescription);
   values.put(CalendarContract.Events.ALL_DAY, allDay);
   // All-day events are stored in the UTC time zone with DTSTART at the start of the UTC day, as
   // the calendar provider expects for all-day rows. Other events use the device's default zone
   // and the exact start time.
   if (allDay == CalendarContract.Instances.STATUS_CONFIRMED) {
    values.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
   } else {
    values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());
   }
   if (allDay == CalendarContract.Instances.STATUS_CONFIRMED) {
    long dayStartUtc = dateFormatter.startOfDayUtc(dtStart);
    values.put(CalendarContract.Events.DTSTART, dayStartUtc);
   } else {
    values.put(CalendarContract.Events.DTSTART, dtStart);
   }
   // The provider takes a recurring event as RRULE plus DURATION and a single event as DTEND, so
   // exactly one of the two forms is written.
   if (rrule != null && repeatType == CalendarContract.Instances.STATUS_CONFIRMED) {
    values.put(CalendarContract.Events.RRULE, rrule);
    values.put(CalendarContract.Events.DURATION, duration);
   } else {
    if (allDay == 1) {
     // This all-day test compares with 1 while the tests above use STATUS_CONFIRMED; both have the
     // value 1, so the branches agree.
     long endUtc = dateFormatter.startOfDayUtc(endTime + DateUtils.MINUTE_IN_MILLIS);
     values.put(CalendarContract.Events.DTEND, endUtc);
    } else {
     values.put(CalendarContract.Events.DTEND, endTime);
    }
   }
   values.put(CalendarContract.Events.ORGANIZER, organizerEmail);
   values.put(CalendarContract.Events.HAS_ALARM, calEventHasAlarm);
   values.put(CalendarContract.Events.AVAILABILITY, availability);
   // HAS_EXTENDED_PROPERTIES is set to 1 on each write, which matches the voice-alert property
   // written afterwards. The colour is fixed to cyan whatever the model holds.
   values.put(CalendarContract.Events.HAS_EXTENDED_PROPERTIES, 1);
   values.put(CalendarContract.Events.HAS_ATTENDEE_DATA, hasAttendeeData);
   values.put(CalendarContract.Events.GUESTS_CAN_INVITE_OTHERS, guestsCanInviteOthers);
   values.put(CalendarContract.Events.GUESTS_CAN_SEE_GUESTS, guestsCanSeeGuests);
   values.put(CalendarContract.Events.GUESTS_CAN_MODIFY, guestsCanModify);
   values.put(CalendarContract.Events.EVENT_COLOR, Color.CYAN);
   try {
    rowCount = 0;
    rowCount = cr.update(
     ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId),
     values, null, null);
    // Only a successful update replaces the voice alert, and a zero count returns at once. If the
    // update throws, the exception is printed and the method continues with rowCount still 0.
    if (rowCount != 0) {
     updateVoiceAlert(eventId, organizerEmail, enableVoiceAlert);
    } else {
     return rowCount;
    }
   } catch (Exception e) {
    e.printStackTrace();
   }
   Uri remindersUri;
   if (reminders.size() > 0) {
    for (int reminderIndex = 0; reminderIndex < reminders.size(); reminderIndex++) {
     Reminder reminder = reminders.get(reminderIndex);
     ContentValues remindersCv = new ContentValues();
     remindersCv.put(CalendarContract.Reminders.EVENT_ID, eventId);
     remindersCv.put(CalendarContract.Reminders.METHOD, reminder.getMethod());
     remindersCv.put(CalendarContract.Reminders.MINUTES, reminder.getMinutes());
     try {
      remindersUri = CalendarContract.Reminders.CONTENT_URI;
      Uri insertRemindersUri = cr.insert(remindersUri, remindersCv);
     } catch (Exception e) {
      e.printStackTrace();
     }
    }
   }
   if (attendees.size() > 0) {
    for (int attendeeIndex = 0; attendeeIndex < attendees.size(); attendeeIndex++) {
     Attendee attendee = attendees.get(attendeeIndex);
     ContentValues attendeesCv = new ContentValues();
     attendeesCv.put(CalendarContract.Attendees.EVENT_ID, eventId);
     String attendeeType = attendee.getAttendeeType();
     if (attendeeType != null) {
      if (attendeeType.equals("Optional")) {
       attendeesCv.put(CalendarContract.Attendees.ATTENDEE_TYPE, 2);
      } else if (attendeeType.equals("Required")) {
       attendeesCv.put(CalendarContract.Attendees.ATTENDEE_TYPE, 1);
      }
     } else {
      attendeesCv.put(CalendarContract.Attendees.ATTENDEE_TYPE, 0);
     }
     attendeesCv.put(CalendarContract.Attendees.ATTENDEE_STATUS, 3);
     attendeesCv.put(CalendarContract.Attendees.ATTENDEE_EMAIL, attendee.getEmail());
     try {
      Uri attendeesUri = CalendarContract.Attendees.CONTENT_URI;
      Uri insertAttendeesUri = cr.insert(attendeesUri, attendeesCv);
     } catch (Exception e) {
      e.printStackTrace();
     }
    }
   }
   toaster.showTimedToast(activity, activity.getResources().getString(R.string.cal_event_update_shared), 4000);
  }
  return rowCount;
 }

 /**
  * Creates an exception for one instance of a recurring event by inserting a row under
  * CONTENT_EXCEPTION_URI for the event id. The row uses the instance's begin time as
  * ORIGINAL_INSTANCE_TIME and carries status value 2. On success the eventId field holds the new
  * exception row's id and 1 is returned. If the provider returns no usable URI, the parse fails
  * quietly and 0 is returned. -1 means no Events calendar matched the organizer account.
  */
 public int createException(Activity activity, EventModel x, String organizerAccount) {
  long exception_originalInstanceTime = x.getBegin();
  String organizerEmail = x.getOrganizer();
  ArrayList<Attendee> attendees = x.getAttendees();
  ArrayList<Reminder> reminders = x.getReminders();
  eventId = x.getEventId();
  int rowCount = 0;
  if (ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
   ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
   TimeZone timeZone = TimeZone.getDefault();
   ContentValues values = new ContentValues();
   Uri exceptionUri = null;
   int calendar_Id = findCalendarId(activity, organizerAccount, "Events");
   if (calendar_Id == -1) {
    String msg = activity.getResources().getString(R.string.no_cal_for_user, organizerEmail);
    toaster.showTimedToast(activity, msg, 3000);
    return calendar_Id;
   }
   values.put(CalendarContract.Events.ORIGINAL_INSTANCE_TIME, exception_originalInstanceTime);
   values.put(CalendarContract.Events.STATUS, 2);
   exceptionUri = Uri.withAppendedPath(CalendarContract.Events.CONTENT_EXCEPTION_URI,
    String.valueOf(eventId));
   ContentResolver cr = activity.getContentResolver();
   Uri createdEvent = cr.insert(exceptionUri, values);
   try {
    eventId = Long.parseLong(createdEvent.getLastPathSegment());
    rowCount = 1;
   } catch (Exception e) {
   }
  }
  return rowCount;
 }


 /**
  * Ends a recurring series at the selected instance by rewriting its RRULE. All UNTIL parts are
  * removed, and UNTIL set to formatDateKey of the instance's begin time is appended. For example,
  * FREQ=DAILY;INTERVAL=1;UNTIL= plus an old key becomes the same rule with the new key. A rule
  * without UNTIL just gets a semicolon and the new UNTIL added. Returns the updated row count, or
  * -1 when no Events calendar matches.
  */
 public int truncateRecurrence(Activity activity, EventModel x, String organizerAccount) {
  long dtstart=x.getBegin();
  String organizerEmail = x.getOrganizer();
  int rowCount = 0;
  ArrayList<Attendee> attendees = x.getAttendees();
  ArrayList<Reminder> reminders = x.getReminders();
  eventId = x.getEventId();
  long instanceFrom = x.getUntil();
  String duration = x.getDuration();
  String rrule = x.getRrule();
  int hasRecurRule = x.getRecurring();
  String newRRule;
  if (hasUntil(rrule)) {
   String[] rruleParts = rrule.split(";");
   newRRule = "";
   for (int i = 0; i < rruleParts.length; i++) {
    if (!rruleParts[i].contains("UNTIL=")) {
     newRRule += rruleParts[i] + ";";
    }
   }
  } else {
   newRRule = rrule + ";";
  }
  String formattedStartDate = dateFormatter.formatDateKey(dtstart);
  String UNTIL = "UNTIL="+formattedStartDate;
  newRRule += UNTIL;
  ContentValues cv = new ContentValues();
  // The new rule is written only when the original rule exists and the recurring flag is set;
  // otherwise the update carries no columns.
  if (rrule != null && hasRecurRule == CalendarContract.Instances.STATUS_CONFIRMED) {
   cv.put(CalendarContract.Events.RRULE, newRRule);
   cv.put(CalendarContract.Events.DURATION, duration);
  }
  if (ContextCompat.checkSelfPermission( activity, AppConstants.calendarPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
   ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
   ContentResolver cr = activity.getContentResolver();
   TimeZone timeZone = TimeZone.getDefault();
   int calendar_Id = findCalendarId(activity, organizerAccount, "Events");
   if (calendar_Id == -1) {
    String msg = activity.getResources().getString(R.string.no_cal_for_user, organizerEmail);
    toaster.showTimedToast(activity, msg, 3000);
    return calendar_Id;
   }
   Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
   rowCount = 0;
   rowCount = cr.update(uri, cv, null, null);
  }
  return rowCount;
 }

 /**
  * Creates a new event from the model in the organizer account's Events calendar, then writes its
  * voice-alert property, reminders and attendees against the new id. The id comes from the last
  * path segment of the URI the provider returns and is kept only in the eventId field. If the
  * insert fails, the field becomes 0 and nothing else is written. When permissions are missing or
  * no calendar matches, the method returns without changing the field.
  */
 public void insertCalendarEvent(EventModel x, String organizerAccount, boolean enableVoiceAlert) {
  String eventTitle = x.getTitle();
  String eventDescription = x.getDescription();
  long dtStart = x.getDtStart();
  long endTime = x.getDtEnd();
  String rrule = x.getRrule();
  String duration = x.getDuration();
  String organizerEmail = x.getOrganizer();
  ArrayList<Attendee> attendees = x.getAttendees();
  ArrayList<Reminder> reminders = x.getReminders();
  int allDay = x.getAllDay();
  int repeatType = x.getRecurring();
  int calEventHasAlarm = x.getHasAlarm();
  int hasAttendeeData = x.getHasAttendeeData();
  int availability = x.getAvailability();
  int guestsCanInviteOthers = x.getGuestsCanInviteOthers();
  int guestsCanModify = x.getGuestsCanModify();
  int guestsCanSeeGuests = x.getGuestsCanSeeGuests();
  if (app == null) {
   app = (RemindNoteApp) activity.getApplicationContext();
  }
  if (ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
   ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
   TimeZone timeZone = TimeZone.getDefault();
   ContentResolver cr = activity.getContentResolver();
   ContentValues values = new ContentValues();
   int calendar_Id = findCalendarId(activity, organizerAccount, "Events");
   if (calendar_Id == -1) {
    String msg = activity.getResources().getString(R.string.no_cal_for_user, organizerEmail);
    toaster.showTimedToast(activity, msg, 3000);
    return;
   }
   values.put(CalendarContract.Events.CALENDAR_ID, calendar_Id);
   values.put(CalendarContract.Events.TITLE, eventTitle);
   values.put(CalendarContract.Events.DESCRIPTION, eventDescription);
   values.put(CalendarContract.Events.ALL_DAY, allDay);
   // Same all-day and recurrence column rules as updateCalendarEvent: UTC zone and UTC day start
   // for all-day rows, RRULE plus DURATION for recurring rows, and DTEND otherwise.
   if (allDay == CalendarContract.Instances.STATUS_CONFIRMED) {
    values.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
   } else {
    values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());
   }
   if (allDay == CalendarContract.Instances.STATUS_CONFIRMED) {
    long dayStartUtc = dateFormatter.startOfDayUtc(dtStart);
    values.put(CalendarContract.Events.DTSTART, dayStartUtc);
   } else {
    values.put(CalendarContract.Events.DTSTART, dtStart);
   }
   if (rrule != null && repeatType == CalendarContract.Instances.STATUS_CONFIRMED) {
    values.put(CalendarContract.Events.RRULE, rrule);
    values.put(CalendarContract.Events.DURATION, duration);
   } else {
    if (allDay == CalendarContract.Instances.STATUS_CONFIRMED) {
     long inclusiveEndMillis = endTime + DateUtils.MINUTE_IN_MILLIS;
     long endUtc = dateFormatter.startOfDayUtc(inclusiveEndMillis);
     values.put(CalendarContract.Events.DTEND, endUtc);
    } else {
     values.put(CalendarContract.Events.DTEND, endTime);
    }
   }
   values.put(CalendarContract.Events.ORGANIZER, organizerEmail);
   values.put(CalendarContract.Events.HAS_ALARM, calEventHasAlarm);
   values.put(CalendarContract.Events.AVAILABILITY, availability);
   values.put(CalendarContract.Events.HAS_EXTENDED_PROPERTIES, 1);
   values.put(CalendarContract.Events.HAS_ATTENDEE_DATA, hasAttendeeData);
   values.put(CalendarContract.Events.GUESTS_CAN_INVITE_OTHERS, guestsCanInviteOthers);
   values.put(CalendarContract.Events.GUESTS_CAN_SEE_GUESTS, guestsCanSeeGuests);
   values.put(CalendarContract.Events.GUESTS_CAN_MODIFY, guestsCanModify);
   values.put(CalendarContract.Events.EVENT_COLOR, Color.CYAN);
   try {
    Uri cUri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
    eventId = Long.parseLong(cUri.getLastPathSegment());
   } catch (Exception e) {
    e.printStackTrace();
    eventId = 0;
    return;
   }
   String accountOwner = x.getOrganizer();
   // The voice-alert property is written under the model's organizer, which is read separately
   // from the organizerAccount used to pick the calendar.
   insertVoiceAlertProperty(eventId, accountOwner, enableVoiceAlert);
   if (reminders.size() > 0) {
    for (int reminderIndex = 0; reminderIndex < reminders.size(); reminderIndex++) {
     Reminder reminder = reminders.get(reminderIndex);
     ContentValues remindersCv = new ContentValues();
     remindersCv.put(CalendarContract.Reminders.EVENT_ID, eventId);
     remindersCv.put(CalendarContract.Reminders.METHOD, reminder.getMethod());
     remindersCv.put(CalendarContract.Reminders.MINUTES, reminder.getMinutes());
     try {
      Uri calAlertUri = CalendarContract.Reminders.CONTENT_URI;
      Uri insertAlertUri = cr.insert(calAlertUri, remindersCv);
     } catch (Exception e) {
      e.printStackTrace();
     }
    }
   }
   if (attendees.size() > 0) {
    // Same type mapping and status value as in insertRemindersAndAttendees. A failed insert is
    // printed and the loop moves on.
    for (int attendeeIndex = 0; attendeeIndex < attendees.size(); attendeeIndex++) {
     Attendee attendee = attendees.get(attendeeIndex);
     ContentValues attendeesCv = new ContentValues();
     attendeesCv.put(CalendarContract.Attendees.EVENT_ID, eventId);
     String attendeeType = attendee.getAttendeeType();
     if (attendeeType != null) {
      if (attendeeType.equals("Optional")) {
       attendeesCv.put(CalendarContract.Attendees.ATTENDEE_TYPE, 2);
      } else if (attendeeType.equals("Required")) {
       attendeesCv.put(CalendarContract.Attendees.ATTENDEE_TYPE, 1);
      }
     } else {
      attendeesCv.put(CalendarContract.Attendees.ATTENDEE_TYPE, 0);
     }
     attendeesCv.put(CalendarContract.Attendees.ATTENDEE_STATUS, 3);
     attendeesCv.put(CalendarContract.Attendees.ATTENDEE_EMAIL, attendee.getEmail());
     try {
      Uri attendeesUri = CalendarContract.Attendees.CONTENT_URI;
      Uri insertAttendeesUri = cr.insert(attendeesUri, attendeesCv);
     } catch (Exception e) {
      e.printStackTrace();
     }
    }
   }
   toaster.showTimedToast(activity, activity.getResources().getString(R.string.cal_event_created_shared), 3000);
  }
 }

 /**
  * Checks for one exact instance. The Instances URI is bounded by dtStart and endTime, and the
  * selection requires the organizer's Events calendar id, the event id, and exactly that begin and
  * end. Returns false when nothing matches or permissions are missing.
  */
 public boolean instanceExists(String accountOwner, long dtStart, long endTime, long eventid) {
  boolean eventExists = false;
  if (ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
   ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
   int accountCalId = findCalendarId(activity,
    accountOwner, "Events");
   // The Instances table is queried by appending the start and end of the time window to the URI
   // path, which this provider table requires.
   Uri.Builder eventUri = CalendarContract.Instances.CONTENT_URI.buildUpon();
   ContentUris.appendId(eventUri, dtStart);
   ContentUris.appendId(eventUri, endTime);
   Uri uri = eventUri.build();
   String selection = "(" +
    CalendarContract.Instances.CALENDAR_ID + " = ? AND "
    + CalendarContract.Instances.EVENT_ID + "= ? "
    + " AND " + CalendarContract.Instances.BEGIN + "= ? "
    + " AND " + CalendarContract.Instances.END + "= ? "
    + ")";

   String[] selectionArgs = new String[]{
    String.valueOf(accountCalId),
    String.valueOf(eventid),
    String.valueOf(dtStart),
    String.valueOf(endTime)};

   ContentResolver cr = activity.getContentResolver();
   Cursor instanceCursor = cr.query(uri, null, selection, selectionArgs, null);
   if (instanceCursor != null && instanceCursor.getCount() > 0) {
    eventExists = true;
   } else {
    eventExists = false;
   }
   if (instanceCursor != null) instanceCursor.close();
  }

  return eventExists;
 }

 /**
  * Creates a calendar event for a shared note. A recurring model gets its RRULE and iCalendar
  * duration built first, Hourly repeats are refused with a toast, and everything else goes to
  * insertCalendarEvent, whose exceptions are printed. The new id is left in the eventId field.
  */
 public void createSharedEvent(String frequency, int frequencyKind, EventModel x, RecurrenceRule recurrenceRule, String organizerEmail, boolean enableVoiceAlert) {
  String rrule;
  String duration;
  long dtEnd = x.getDtEnd();
  long recurrenceUntil = x.getUntil();
  int totalOccurrences = x.getOccurrenceCount();
  int recurrenceType = x.getRecurring();
  if (recurrenceType== CalendarContract.Instances.STATUS_CONFIRMED) {
   rrule = buildRRule(frequency, frequencyKind, recurrenceUntil, totalOccurrences, recurrenceRule);
   long durationInMillis = x.getDtEnd() - x.getDtStart();
   duration = toIcalDuration(durationInMillis);
   x.setDuration(duration);
   x.setRrule(rrule);
  }
  if (frequency.equals("Hourly")) {
   String msg = activity.getResources().getString(R.string.hourly_share_not_supported);
   toaster.showTimedToast(activity, msg, 3000);
  } else {
   ContentResolver cr = activity.getContentResolver();
   try {
    insertCalendarEvent(x, organizerEmail, enableVoiceAlert);
   } catch (Exception e) {
    e.printStackTrace();
   }
  }
 }

 /**
  * Formats a length in milliseconds as an iCalendar duration prefixed with '+', choosing minutes,
  * hours, days or weeks by size. For example, 45 minutes give +PT45M, 120 give +PT2H, 90 give
  * +PT1H30M, and 2880 give +P2D. Seconds below a whole minute are truncated by the conversion.
  */
 private String toIcalDuration(long durationInMillis) {
  String duration = "";
  long totalMinutes = TimeUnit.MILLISECONDS.toMinutes(durationInMillis);
  if (totalMinutes < 60) {
   duration = "+PT" + totalMinutes + "M";
  } else if (totalMinutes >= 60 && totalMinutes < 1440) {
   long hours = (totalMinutes) / 60;
   long minutes = (totalMinutes) % 60;
   if (minutes == 0) {
    duration = "+PT" + hours + "H";
   } else {
    duration = "+PT" + hours + "H" + minutes + "M";
   }
  } else if (totalMinutes >= 1440 && totalMinutes < 10080) {
   long days = totalMinutes / 1440;
   long hours = (totalMinutes % (1440)) / 60;
   // totalMinutes % 60 equals the minutes left after whole days and hours, because 1440 and 10080
   // are both multiples of 60.
   long minutes = (totalMinutes % (60));
   // In the day branch, hours and minutes are dropped only when both are zero, so 1470 minutes
   // give "+P1DT0H30M". In the week branch, days, hours and minutes are dropped only when all are
   // zero, so 10140 gives "+P1W0DT1H0M".
   if (hours == 0 && minutes == 0) {
    duration = "+P" + days + "D";
   } else {
    duration = "+P" + days + "DT" + hours + "H" + minutes + "M";
   }
  } else if (totalMinutes >= 10080) {
   long weeks = totalMinutes / 10080;
   long days = (totalMinutes % (10080)) / 1440;
   long hours = (totalMinutes % (10080)) % 1440 / 60;
   long minutes = (totalMinutes % (60));
   if (days == 0 && hours == 0 && minutes == 0) {
    duration = "+P" + weeks + "W";
   } else {
    duration = "+P" + weeks + "W" + days + "DT" + hours + "H" + minutes + "M";
   }
  }
  return duration;
 }

 /**
  * Removes the event's voice-alert properties, matched by a name LIKE %event_voice_alert% and the
  * event id. The calendar provider lets only sync adapters write extended properties, so the URI
  * carries the sync-adapter flag with the given account and the LOCAL account type. Returns the
  * deleted count. A failure shows the chk_internet toast and returns 0.
  */
 public int deleteVoiceAlert(long eventId, String accountName) {
  int rowCount = 0;
  if (ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
   ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
   try {
    ContentResolver cr = activity.getContentResolver();
    String selection = "(" + CalendarContract.ExtendedProperties.NAME
     + " LIKE  ? AND " + CalendarContract.ExtendedProperties.EVENT_ID
     + "= ? " + ")";
    String[] selectionArgs = new String[]{"%event_voice_alert%",
     Long.toString(eventId)};
    Uri uri = CalendarContract.ExtendedProperties.CONTENT_URI;
    String accountType = "LOCAL";
    rowCount = cr.delete(asSyncAdapter(uri, accountName, accountType),
     selection, selectionArgs);
   } catch (Exception e) {
    toaster.showTimedToast(activity, activity.getResources().getString(R.string.chk_internet), 4000);
   }
  }
  return rowCount;
 }

 // Replaces the voice alert property of the event last written (the eventId field).
 private void updateVoiceAlert( long eventId, String accountName, boolean enableVoiceAlert) {
   if (ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
    ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
    ContentResolver cr = activity.getContentResolver();
    ContentValues values = new ContentValues();
    values.put(CalendarContract.ExtendedProperties.EVENT_ID, eventId);
    values.put(CalendarContract.ExtendedProperties.NAME, "event_voice_alert");
    if (enableVoiceAlert) {
     values.put(CalendarContract.ExtendedProperties.VALUE, String.valueOf(1));
    } else {
     values.put(CalendarContract.ExtendedProperties.VALUE, String.valueOf(0));
    }
    try {
     // Deleting before inserting keeps one voice-alert row per event instead of adding another on
     // each update.
     int rowCount1 = deleteVoiceAlert(this.eventId, accountName);
     insertVoiceAlertProperty(this.eventId,accountName,enableVoiceAlert);
    } catch (Exception e) {
     e.printStackTrace();
    }
   }
  }

 /**
  * Moves a shared record to a new event; shEvent2 is the new record and shEvent1 the stored one.
  * The property with the stored record's calExPropId is deleted, a property for the new record is
  * inserted, and the stored record is updated through SharedEventDao with the new values keyed by
  * column name. hasReminders is written as 1 in every case. A DAO failure is printed, and the
  * provider changes stay in place.
  */
 private void updateSharedEventRecord(Activity activity, final SharedEvent shEvent2,SharedEvent shEvent1, final String accountName) {
  if(shEvent1.getCalExPropId()!=null){
   // The old link is removed by its property value across all events before the new one is
   // written, so a later lookup by the old id finds nothing.
   deleteSharedExprop(shEvent1.getCalExPropId(), accountName);
  }
  insertSharedExprop(shEvent2, accountName);
  HashMap<String, String> sharedEventValues = new HashMap<>();
  sharedEventValues.put("eventId", String.valueOf(shEvent2.getEventId()));
  sharedEventValues.put("attendeesList", shEvent2.getAttendeesList());
  sharedEventValues.put("hasReminders", String.valueOf(1));
  sharedEventValues.put("note_id_fk", String.valueOf(shEvent2.getNoteId()));
  sharedEventValues.put("acc_owner", accountName);
  sharedEventValues.put("sharedDateTime", shEvent2.getSharedDateTime());
  sharedEventValues.put("calExPropId", shEvent2.getCalExPropId());
  try{
  SharedEventDao sharedEventDao = new SharedEventDao(activity);
  sharedEventDao.updateSharedEvent(sharedEventValues,shEvent1);
  }catch (Exception e){
   e.printStackTrace();
  }
 }

 /**
  * Adds an event_voice_alert property whose value is the string 1 or 0, depending on the flag. It
  * does not remove an earlier property, which is why updateVoiceAlert deletes first. A failure
  * shows the chk_internet toast.
  */
 private void insertVoiceAlertProperty(long eventId, String accountName, boolean enableVoiceAlert) {
  if (ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
   ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
   ContentResolver cr = activity.getContentResolver();
   ContentValues values = new ContentValues();
   values.put(CalendarContract.ExtendedProperties.EVENT_ID, eventId);
   values.put(CalendarContract.ExtendedProperties.NAME, "event_voice_alert");
   if (enableVoiceAlert) {
    values.put(CalendarContract.ExtendedProperties.VALUE, String.valueOf(1));
   } else {
    values.put(CalendarContract.ExtendedProperties.VALUE, String.valueOf(0));
   }
   try {
    Uri uri = CalendarContract.ExtendedProperties.CONTENT_URI;
    String accountName1 = accountName;
    String accountType = "LOCAL";
    cr.insert(asSyncAdapter(uri, accountName1, accountType),
     values);
   } catch (Exception e) {
    toaster.showTimedToast(activity, activity.getResources().getString(R.string.chk_internet), 4000);
   }
  }
 }



 /**
  * Tags the record's event with an event_rem_shared_exprop_id property holding its calExPropId.
  * findEventIdByProperty, deleteSharedExprop and loadSharedProperties later find the event through
  * this value. The write goes through the sync-adapter URI for the LOCAL account type.
  */
 private void insertSharedExprop(SharedEvent shEvent, String accountName) {
  if (ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
   ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
   ContentResolver cr = activity.getContentResolver();
   ContentValues values = new ContentValues();
   values.put(CalendarContract.ExtendedProperties.EVENT_ID, shEvent.getEventId());
   values.put(CalendarContract.ExtendedProperties.NAME, "event_rem_shared_exprop_id");
   values.put(CalendarContract.ExtendedProperties.VALUE, shEvent.getCalExPropId());
   try {
    Uri uri = CalendarContract.ExtendedProperties.CONTENT_URI;
    String accountName1 = accountName;
    String accountType = "LOCAL";
    cr.insert(asSyncAdapter(uri, accountName1, accountType),
     values);
   } catch (Exception e) {
    toaster.showTimedToast(activity, activity.getResources().getString(R.string.chk_internet), 3000);
   }
  }
 }

 /**
  * Links a newly created event to its shared record. The property tag goes on the calendar event
  * first, then a new SharedEventDao row is inserted using the same column map as
  * updateSharedEventRecord. A DAO failure is printed and leaves the tag in the calendar.
  */
 private void pushSharedEvent(SharedEvent shEvent, String accountName) {
  insertSharedExprop(shEvent, accountName);
  HashMap<String, String> sharedEventValues = new HashMap<>();
  sharedEventValues.put("eventId", String.valueOf(shEvent.getEventId()));
  sharedEventValues.put("attendeesList", shEvent.getAttendeesList());
  sharedEventValues.put("hasReminders", String.valueOf(1));
  sharedEventValues.put("note_id_fk", String.valueOf(shEvent.getNoteId()));
  sharedEventValues.put("acc_owner", accountName);
  sharedEventValues.put("sharedDateTime", shEvent.getSharedDateTime());
  sharedEventValues.put("calExPropId", shEvent.getCalExPropId());
  try{
   SharedEventDao sharedEventDao = new SharedEventDao(activity);
   sharedEventDao.insertSharedEvent(sharedEventValues);
  }catch (Exception e){
   e.printStackTrace();
  }
 }

 /**
  * Marks a URI as coming from a sync adapter for the given account by adding the
  * CALLER_IS_SYNCADAPTER=true, ACCOUNT_NAME and ACCOUNT_TYPE query parameters. The provider needs
  * all three to accept sync-adapter writes.
  */
 static Uri asSyncAdapter(Uri uri, String account, String accountType) {
  return uri.buildUpon()
   .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
   .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account)
   .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType)
   .build();
 }

 /**
  * Deletes every shared-id property whose value equals the given id, in any event, acting as a
  * sync adapter for the account. Returns the deleted count, or 0 for a null id or missing
  * permissions. A failure shows the chk_internet toast.
  */
 private int deleteSharedExprop(String sharedExpropId, String accountName) {
  int rowCount=0;
  if (ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
   ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
    if(sharedExpropId!=null){
     try {
      ContentResolver cr = activity.getContentResolver();
      String selection = "(" + CalendarContract.ExtendedProperties.NAME
       + " LIKE  ? AND " + CalendarContract.ExtendedProperties.VALUE +
       "= ? " + ")";
      String[] selectionArgs = new String[]{"%event_rem_shared_exprop_id%",
        sharedExpropId};
      Uri calExpropUri = CalendarContract.ExtendedProperties.CONTENT_URI;
      String accountType = "LOCAL";
      Uri expropCalUri = asSyncAdapter(calExpropUri, accountName, accountType);
      rowCount = cr.delete(expropCalUri,
       selection, selectionArgs);
     } catch (Exception e) {
      toaster.showTimedToast(activity, activity.getResources().getString(R.string.chk_internet), 3000);
     }
    }

  }
  return rowCount;
 }


 /**
  * Deletes the event row by id. The local shared-event records for that id are removed only when
  * the provider reports at least one deleted row, so a failed or refused delete keeps them.
  */
 public int deleteEvent(long eventId) {
  int rowCount = 0;

  if (ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
   ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
   ContentResolver cr = activity.getContentResolver();
   String selection = CalendarContract.Events._ID + " =? ";
   String[] selectionArgs = new String[]{Long.toString(eventId)};
   rowCount = cr.delete(CalendarContract.Events.CONTENT_URI, selection, selectionArgs);
  }
  if(rowCount > 0) {
   SharedEventDao sharedEventDao = new SharedEventDao(activity);
   sharedEventDao.deleteByEventId(eventId);
  }
  return rowCount;
 }
 /**
  * Deletes every attendee row of the event and returns the count. applyEventChange calls this
  * before updateCalendarEvent inserts the attendees again.
  */
 public int deleteAttendees(long eventId) {
  int rowCount=0;
  if (ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
   ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
   ContentResolver cr = activity.getContentResolver();
   String selection=CalendarContract.Attendees.EVENT_ID+" = ? ";
   String[] selectionArgs=new String[]{Long.toString(eventId)};
   Uri uri=CalendarContract.Attendees.CONTENT_URI;
   rowCount=cr.delete(uri,selection, selectionArgs);
  }
  return rowCount;
 }

 /**
  * Deletes every reminder row of the event and returns the count, which clears the way for the
  * reminders updateCalendarEvent inserts.
  */
 public int deleteReminders(long eventId) {
  int rowCount=0;
  if (ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
   ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
   ContentResolver cr = activity.getContentResolver();
   String selection=CalendarContract.Reminders.EVENT_ID+" =? ";
   String[] selectionArgs=new String[]{Long.toString(eventId)};
   Uri uri=CalendarContract.Reminders.CONTENT_URI;
   rowCount=cr.delete(uri,selection, selectionArgs);
  }
  return rowCount;
 }

 /**
  * Deletes according to the scope label. All removes the whole event, FromNow ends the series at
  * the model's instance by rewriting UNTIL, and This creates an exception for just that instance.
  * Any other label returns 0. The result is whatever the chosen method returns, so -1 can mean no
  * Events calendar matched. Exceptions are printed, and the result stays 0.
  */
 public int deleteByScope(EventModel eventModel, String sharingScope, String accountName) {
  int rowCount=0;
  if (ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
   ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
   try {
    if (sharingScope.equals("All")) {
     rowCount = deleteEvent(eventModel.getEventId());
    } else if (sharingScope.equals("FromNow")) {
     rowCount=truncateRecurrence(activity, eventModel, accountName);
    } else if (sharingScope.equals("This")) {
     rowCount=createException(activity, eventModel, accountName);
    }
   }
   catch(Exception e){
    e.printStackTrace();
   }

  }

 return rowCount;
 }

 /**
  * Saves an edit of an existing event. When organizerEmail matches the original's organizer, the
  * frequency and scope decide the writes. On Date edits are updated in place. With All, a
  * recurring original is updated in place and a single one is deleted and created again. With
  * FromNow, a recurring original is cut short and the edit is inserted as a new event. With This,
  * the original instance gets an exception and the edit is inserted. If the organizer does not
  * match, only reminders, attendees and the voice alert are written. Hourly repeats are refused.
  */
 public void applyUpdate(String frequency, int frequencyKind,
                         EventModel originalEvent, EventModel editedEvent,
                         String sharingScope, RecurrenceRule recurrenceRule
  , String organizerEmail, boolean enableVoiceAlert) {
  String rrule;

  String duration;
  long oldSharedEventDateTime = editedEvent.getBegin();
  editedEvent.getEnd();
  long dtEnd = editedEvent.getDtEnd();
  long recurrenceUntil = editedEvent.getUntil();
  int totalOccurrences = editedEvent.getOccurrenceCount();
  int recurrenceType = editedEvent.getRecurring();
  // The edited model's RRULE and duration are rebuilt here so the later insert or update writes
  // the new recurrence.
  if (recurrenceType == CalendarContract.Instances.STATUS_CONFIRMED) {
   rrule = buildRRule(frequency, frequencyKind, recurrenceUntil, totalOccurrences, recurrenceRule);
   long durationInMillis = editedEvent.getDtEnd() - editedEvent.getDtStart();
   duration = toIcalDuration(durationInMillis);
   editedEvent.setDuration(duration);
   editedEvent.setRrule(rrule);
  }
  if (frequency.equals("Hourly")) {
   String msg = activity.getResources().getString(R.string.hourly_share_not_supported);
   toaster.showTimedToast(activity, msg, 3000);
  } else {
   if (organizerEmail.equals(originalEvent.getOrganizer()) == true) {
    if (frequency.equals("On Date")) {
     updateCalendarEvent(activity,editedEvent,organizerEmail,enableVoiceAlert);
    } else {
     try {
      if (sharingScope.equals("All")) {
       if(originalEvent.getRecurring()==CalendarContract.Instances.STATUS_CONFIRMED){
        updateCalendarEvent(activity, editedEvent,organizerEmail,enableVoiceAlert);
       }else{
        deleteEvent(originalEvent.getEventId());
        insertCalendarEvent(editedEvent,organizerEmail,enableVoiceAlert);
       }
      } else if (sharingScope.equals("FromNow")) {
       // A FromNow edit of a non-recurring original writes nothing.
       if(originalEvent.getRecurring()==CalendarContract.Instances.STATUS_CONFIRMED){
        // An RRULE may not hold both COUNT and UNTIL. A COUNT-based series is therefore shortened
        // by rewriting COUNT, and one without COUNT gets UNTIL at the selected instance.
        if(hasCount(originalEvent.getRrule())){
         updateSeriesEvent(activity, originalEvent, organizerEmail);
        }else{
         truncateRecurrence(activity, originalEvent, organizerEmail);
        }
        insertCalendarEvent(editedEvent,organizerEmail,enableVoiceAlert);
       }
      } else if (sharingScope.equals("This")) {
       createException(activity, originalEvent, organizerEmail);
       insertCalendarEvent(editedEvent,organizerEmail,enableVoiceAlert);
      }
     } catch (Exception e) {
      e.printStackTrace();
     }
    }
   }else{
    // Here the account is not the organizer. The event row is left alone, the edited reminders and
    // attendees are added, and the voice-alert property moves from the original event id to the
    // edited one.
    insertRemindersAndAttendees(editedEvent,organizerEmail);
    deleteVoiceAlert(originalEvent.getEventId(),editedEvent.getOrganizer());
    insertVoiceAlertProperty(editedEvent.getEventId(),organizerEmail,enableVoiceAlert);
   }
  }
 }

 /**
  * Turns each row of an Instances cursor into an EventModel for a list display. The cursor must
  * also carry DTSTART and DTEND, and it is closed here, so the caller cannot reuse it. The
  * calendar name is Events unless a CalendarInfo with the row's calendar id supplies its type; if
  * several match, the last wins. Only rows in an Events calendar get a time string and a refresh
  * of their shared-event links.
  */
 public ArrayList readEventsFromCursor(Activity activity, Cursor cursor, String accountName
  , ArrayList<CalendarInfo> calendarIdList) {
  ArrayList<EventModel> eventList = new ArrayList<>();
  while (cursor.moveToNext()) {
   EventModel calendarEvent = new EventModel();
   int calId = cursor.getInt(cursor.getColumnIndex(CalendarContract.Instances.CALENDAR_ID));
   int id = cursor.getInt(cursor.getColumnIndex(CalendarContract.Instances._ID));
   long eventId = cursor.getInt(cursor.getColumnIndex(CalendarContract.Instances.EVENT_ID));
   String eventTitle = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.TITLE));
   int allDayFlag = cursor.getInt(cursor.getColumnIndex(CalendarContract.Instances.ALL_DAY));
   String startDateString = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.BEGIN));
   long startDate = Long.parseLong(startDateString);
   String endDateString = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.END));
   long endDate = Long.parseLong(endDateString);
   long dtstart = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTSTART));
   long dtend = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTEND));
   calendarEvent.setId(id);
   calendarEvent.setEventId(eventId);
   calendarEvent.setTitle(eventTitle);
   calendarEvent.setOrganizer(accountName);
   String calendarDisplayName = "Events";
   for (int calNameIndex = 0; calNameIndex < calendarIdList.size(); calNameIndex++) {
    int calendarId = calendarIdList.get(calNameIndex).getId();
    if (calendarId == calId) {
     calendarDisplayName = calendarIdList.get(calNameIndex).getType();
    }
   }
   calendarEvent.setCalendarName(calendarDisplayName);
   calendarEvent.setDtStart(dtstart);
   calendarEvent.setDtEnd(dtend);
   String startDateRef = dateFormatter.formatDateKey(startDate);
   calendarEvent.setBegin(startDate);
   String endDateRef = dateFormatter.formatDateKey(endDate);
   calendarEvent.setEnd(endDate);
   if (calendarDisplayName.equals("Events")) {
    // When start and end share a date key, the text reads as a start time and an end time.
    // Otherwise the end uses formatDayTime so its day is shown too. All-day rows go through
    // toUtcMillis first, with the flag false for the start and true for the end.
    if (startDateRef.equals(endDateRef)) {
     if (allDayFlag == 1) {
      String startTime = dateFormatter.formatTimeOfDay(dateFormatter.toUtcMillis(startDate, false), activity);
      String endTime = dateFormatter.formatTimeOfDay(dateFormatter.toUtcMillis(endDate, true), activity);
      String eventTimeString = startTime + " - " + endTime;
      calendarEvent.setEventTime(eventTimeString);
     } else {
      String startTime = dateFormatter.formatTimeOfDay(startDate, activity);
      String endTime = dateFormatter.formatTimeOfDay(endDate, activity);
      String eventTimeString = startTime + " - " + endTime;
      calendarEvent.setEventTime(eventTimeString);
     }
    } else {
     if (allDayFlag == 1) {
      String startTime = dateFormatter.formatTimeOfDay(dateFormatter.toUtcMillis(startDate, false), activity);
      String endTime = dateFormatter.formatDayTime(dateFormatter.toUtcMillis(endDate, true), activity);
      String eventTimeString = startTime + " - " + endTime;
      calendarEvent.setEventTime(eventTimeString);
     } else {
      String startTime = dateFormatter.formatTimeOfDay(startDate, activity);
      String endTime = dateFormatter.formatDayTime(endDate, activity);
      String eventTimeString = startTime + " - " + endTime;
      calendarEvent.setEventTime(eventTimeString);
     }
    }
    loadSharedProperties(eventId, accountName);
   }
   eventList.add(calendarEvent);
  }
  cursor.close();
  return eventList;
 }

 /**
  * Returns the ids of all calendars on the device as Longs, in ascending order. A query error is
  * ignored and returns the ids read so far. Missing permissions return an empty list.
  */
 public ArrayList listCalendarIds(Context ctx,  String accountName) {
  ArrayList<Long> calendars = new ArrayList<>();
  if (ContextCompat.checkSelfPermission(ctx, AppConstants.calendarPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
   ContextCompat.checkSelfPermission(ctx, AppConstants.calendarPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
   Cursor cursor = null;
   ContentResolver cr = ctx.getContentResolver();

   String[] projection = new String[]{
    CalendarContract.Calendars._ID,
    CalendarContract.Calendars.NAME,
    CalendarContract.Calendars.ACCOUNT_NAME,
    CalendarContract.Calendars.ACCOUNT_TYPE,
    CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
    CalendarContract.Calendars.OWNER_ACCOUNT
   };
   try {
    Uri uri = CalendarContract.Calendars.CONTENT_URI;
    cursor = cr.query(uri, projection, null, null, CalendarContract.Calendars._ID + " ASC");
    if (cursor != null && cursor.moveToFirst()) {
     do {
      long id = cursor.getLong(cursor.getColumnIndex(CalendarContract.Calendars._ID));
      calendars.add(id);
     } while (cursor.moveToNext());
    }
    cursor.close();
   } catch (Exception e) {
   } finally {
    if (cursor != null) {
     cursor.close();
    }
   }
  }
  return calendars;
 }

 /**
  * Reads the checkbox in the action view of the given navigation-drawer menu item, and a missing
  * checkbox counts as unchecked. The activity layout must contain nav_view, and the item must
  * exist and have an action view, or a NullPointerException is thrown.
  */
 public boolean isCalendarChecked(Activity activity, final int menuItemId) {
  NavigationView navigationView = activity.findViewById(R.id.nav_view);
  Menu menu = navigationView.getMenu();
  MenuItem menuItem = menu.findItem(menuItemId);
  CheckBox cb = (CheckBox) menuItem.getActionView().findViewById(R.id.cbCalSelect);
  boolean isChecked = (cb != null && cb.isChecked());
  return isChecked;
 }



 /**
  * Loads one instance with full details. It runs the same exact-instance query as instanceExists,
  * then separate queries for the attendees, reminders and extended properties of the event id read
  * from that row. If several rows match, the last one wins. If none match, null is returned and no
  * further queries run. Recurrence fields are parsed from the RRULE text. hasAttendeeData,
  * hasAlarm and hasExtendedProperties are set from whether their queries returned rows.
  */
 public EventModel findEvent(String accountOwner, long dtStart, long endTime, long eventid) {
  EventModel xEvent = null;
  if (ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
   ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
   int accountCalId = findCalendarId(activity, accountOwner, "Events");
   Uri.Builder eventUri = CalendarContract.Instances.CONTENT_URI.buildUpon();
   ContentUris.appendId(eventUri, dtStart);
   ContentUris.appendId(eventUri, endTime);
   Uri uri = eventUri.build();


   String selection = "(" +
    CalendarContract.Instances.CALENDAR_ID + " = ? AND "
    + CalendarContract.Instances.EVENT_ID + "= ? "
    + " AND " + CalendarContract.Instances.BEGIN + "= ? "
    + " AND " + CalendarContract.Instances.END + "= ? "
    + ")";

   String[] selectionArgs = new String[]{
    String.valueOf(accountCalId),
    String.valueOf(eventid),
    String.valueOf(dtStart),
    String.valueOf(endTime)
   };
   ContentResolver cr = activity.getContentResolver();
   Cursor cursor = cr.query(uri, null, selection, selectionArgs, null);
   String eventTimeString = "";
   while (cursor.moveToNext()) {
    xEvent = new EventModel();
    long id = cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances._ID));
    // The eventid parameter is overwritten with the row's event id, and the follow-up queries use
    // that value.
    eventid = cursor.getInt(cursor.getColumnIndex(CalendarContract.Instances.EVENT_ID));
    String eventTitle = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.TITLE));
    String eventDescription = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.DESCRIPTION));
    String organizer = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.ORGANIZER));
    int allDayFlag = cursor.getInt(cursor.getColumnIndex(CalendarContract.Instances.ALL_DAY));
    long startDate = cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances.BEGIN));
    long endDate = cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances.END));
    String rrule = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.RRULE));
    String duration = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.DURATION));
    long dtstart = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTSTART));
    long dtend = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTEND));
    int availability = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events.AVAILABILITY));
    int guestsCanSeeGuests = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events.GUESTS_CAN_SEE_GUESTS));
    int guestsCanInviteOthers = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events.GUESTS_CAN_INVITE_OTHERS));
    int guestsCanModify = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events.GUESTS_CAN_MODIFY));
    xEvent.setId(id);
    xEvent.setEventId(eventid);
    xEvent.setTitle(eventTitle);
    xEvent.setDescription(eventDescription);
    xEvent.setOrganizer(organizer);
    xEvent.setAllDay(allDayFlag);
    xEvent.setDtStart(dtstart);
    xEvent.setDtEnd(dtend);
    String startDateRef = dateFormatter.formatDateKey(startDate);
    xEvent.setBegin(startDate);
    String endDateRef = dateFormatter.formatDateKey(endDate);
    xEvent.setEnd(endDate);
    xEvent.setAvailability(availability);
    xEvent.setGuestsCanSeeGuests(guestsCanSeeGuests);
    xEvent.setGuestsCanInviteOthers(guestsCanInviteOthers);
    xEvent.setGuestsCanModify(guestsCanModify);
    xEvent.setCalendarName("Events");
    if (rrule != null) {
     xEvent.setRrule(rrule);
     // The repeat kind from bydayKind is stored alongside the raw rule, and any rule text at all
     // sets the recurring flag to 1.
     int bydayType = bydayKind(rrule);
     xEvent.setRepeatByKind(bydayType);
     xEvent.setRecurring(1);
     xEvent.setDuration(duration);
     // UNTIL is read from the text after '=', with any time part from T onward dropped. Its first
     // eight characters give the year, month and day as integers. These are rebuilt as
     // year-month-day 00:00 without zero padding and parsed with DateFormatter.parseMillis, so a
     // value shorter than eight characters throws.
     if (rrule.indexOf("UNTIL=") != -1) {
      String[] xrule = rrule.split(";");
      String untilPart = "";
      for (int ruleIndex = 0; ruleIndex < xrule.length; ruleIndex++) {
       if (xrule[ruleIndex].contains("UNTIL=")) {
        untilPart = xrule[ruleIndex];
       }
      }
      untilPart = untilPart.substring(untilPart.indexOf("=") + 1);
      if (untilPart.contains("T")) {
       untilPart = untilPart.substring(0,untilPart.indexOf("T"));
      }
      int year = Integer.parseInt(untilPart.substring(0, 4));
      int month = Integer.parseInt(untilPart.substring(4, 6));
      int day = Integer.parseInt(untilPart.substring(6, 8));
      String ucDate = year + "-" + month + "-" + day;
      ucDate += " 00:00";
      long uc = dateFormatter.parseMillis(ucDate);
      xEvent.setUntil(uc);
     }
     // COUNT and BYMONTHDAY each take the last matching part. BYMONTHDAY is stored as the raw
     // comma-separated list.
     if (rrule.indexOf("COUNT=") != -1) {
      String[] xrule = rrule.split(";");
      String countPart = "";
      for (int ruleIndex = 0; ruleIndex < xrule.length; ruleIndex++) {
       if (xrule[ruleIndex].contains("COUNT=")) {
        countPart = xrule[ruleIndex];
       }
      }
      countPart = countPart.substring(countPart.indexOf("=") + 1);
      int ocl = Integer.parseInt(countPart);
      xEvent.setOccurrenceCount(ocl);
     }
     if (rrule.indexOf("BYMONTHDAY=") != -1) {
      String[] xrule = rrule.split(";");
      String bymonthdayPart = "";
      for (int ruleIndex = 0; ruleIndex < xrule.length; ruleIndex++) {
       if (xrule[ruleIndex].contains("BYMONTHDAY=")) {
        bymonthdayPart = xrule[ruleIndex];
       }
      }
      bymonthdayPart = bymonthdayPart.substring(bymonthdayPart.indexOf("=") + 1);
      xEvent.setByMonthDay(bymonthdayPart);
     }
    } else {
     xEvent.setRecurring(0);
    }
    if (startDateRef.equals(endDateRef)) {
     if (allDayFlag == 1) {
      String startTime = dateFormatter.formatTimeOfDay(dateFormatter.toUtcMillis
       (startDate, false), activity);
      String endTime2 = dateFormatter.formatTimeOfDay(dateFormatter.toUtcMillis
       (endDate, true), activity);
      eventTimeString = startTime + " - " + endTime2;
      xEvent.setEventTime(eventTimeString);
     } else {
      String startTime = dateFormatter.formatTimeOfDay(startDate, activity);
      String endTime2 = dateFormatter.formatTimeOfDay(endDate, activity);
      eventTimeString = startTime + " - " + endTime2;
      xEvent.setEventTime(eventTimeString);
     }
    } else {
     if (allDayFlag == 1) {
      String startTime = dateFormatter.formatTimeOfDay(dateFormatter.toUtcMillis
       (startDate, false), activity);
      String endTime2 = dateFormatter.formatDayTime(dateFormatter.toUtcMillis
       (endDate, true), activity);
      eventTimeString = startTime + " - " + endTime2;
      xEvent.setEventTime(eventTimeString);
     } else {
      String startTime = dateFormatter.formatTimeOfDay(startDate, activity);
      String endTime2 = dateFormatter.formatDayTime(endDate, activity);
      eventTimeString = startTime + " - " + endTime2;
      xEvent.setEventTime(eventTimeString);
     }
    }
   }
   cursor.close();
   if (xEvent != null) {
    ContentResolver cr2 = activity.getContentResolver();
    Uri attendeeUri = CalendarContract.Attendees.CONTENT_URI;
    String attendeeSelection = "(" + CalendarContract.Attendees.EVENT_ID
     + " = ? )";
    String[] attendeeSelectionArgs = new String[]{String.valueOf(eventid)};
    Cursor attendeesCursor = cr2.query(attendeeUri, null,
     attendeeSelection, attendeeSelectionArgs, null);
    if (attendeesCursor.getCount() > 0) {
     xEvent.setHasAttendeeData(1);
    } else {
     xEvent.setHasAttendeeData(0);
    }
    ArrayList<Attendee> attendeeList = new ArrayList<Attendee>();
    while (attendeesCursor.moveToNext()) {
     long attendeeId = attendeesCursor.getLong(attendeesCursor.getColumnIndex
      (CalendarContract.Attendees._ID));
     String attendeeEmail = attendeesCursor.getString(attendeesCursor.getColumnIndex
      (CalendarContract.Attendees.ATTENDEE_EMAIL));
     int attendeeStatus = attendeesCursor.getInt(attendeesCursor.getColumnIndex
      (CalendarContract.Attendees.ATTENDEE_STATUS));
     String attendeeType = attendeesCursor.getString(attendeesCursor.getColumnIndex
      (CalendarContract.Attendees.ATTENDEE_TYPE));
     Attendee attendeeModel = new Attendee();
     attendeeModel.setId(attendeeId);
     attendeeModel.setEmail(attendeeEmail);
     attendeeModel.setStatus(attendeeStatus);
     attendeeModel.setAttendeeType(attendeeType);
     attendeeList.add(attendeeModel);
    }
    xEvent.setAttendees(attendeeList);
    attendeesCursor.close();
    Uri eventRemindersUri = CalendarContract.Reminders.CONTENT_URI;
    String reminderSelection = "(" + CalendarContract.Reminders.EVENT_ID
     + " = ? )";
    String[] reminderSelectionArgs = new String[]{String.valueOf(eventid)};
    Cursor eventRemindersCursor = cr2.query(eventRemindersUri, null,
     reminderSelection, reminderSelectionArgs, null);
    if (eventRemindersCursor.getCount() > 0) {
     xEvent.setHasAlarm(1);
    } else {
     xEvent.setHasAlarm(0);
    }
    ArrayList<Reminder> reminders = new ArrayList<Reminder>();
    Reminder reminder;
    while (eventRemindersCursor.moveToNext()) {
     int minutes = eventRemindersCursor.getInt(eventRemindersCursor.getColumnIndex
      (CalendarContract.Reminders.MINUTES));
     int method = eventRemindersCursor.getInt(eventRemindersCursor.getColumnIndex
      (CalendarContract.Reminders.METHOD));
     reminder = new Reminder();
     reminder.setEventId(eventid);
     reminder.setMinutes(minutes);
     reminder.setMethod(method);
     reminders.add(reminder);
    }
    xEvent.setReminders(reminders);
    eventRemindersCursor.close();
    // Shared-event links are refreshed here too, before the extended properties are read into the
    // model.
    loadSharedProperties(eventid, accountOwner);
    Uri extPropsUri = CalendarContract.ExtendedProperties.CONTENT_URI;
    String extPropsSelection = "(" + CalendarContract.ExtendedProperties.EVENT_ID
     + " = ? )";
    String[] extPropsSelectionArgs = new String[]{String.valueOf(eventid)};
    Cursor extPropsCursor = cr2.query(extPropsUri, null, extPropsSelection,
     extPropsSelectionArgs, null);
    if (extPropsCursor.getCount() > 0) {
     xEvent.setHasExtendedProperties(1);
    } else {
     xEvent.setHasExtendedProperties(0);
    }
    String extName, extValue;
    ArrayList<EventProperty> eventProperties = new ArrayList<EventProperty>();
    while (extPropsCursor.moveToNext()) {
     extName = extPropsCursor.getString(extPropsCursor.getColumnIndex
      (CalendarContract.ExtendedProperties.NAME));
     extValue = extPropsCursor.getString(extPropsCursor.getColumnIndex
      (CalendarContract.ExtendedProperties.VALUE));
     EventProperty eventPropertyModel = new EventProperty();
     eventPropertyModel.setEventId(eventid);
     eventPropertyModel.setName(extName);
     eventPropertyModel.setValue(extValue);
     eventProperties.add(eventPropertyModel);
    }
    xEvent.setExtendedProperties(eventProperties);
    extPropsCursor.close();
   }
  }
  return xEvent;
 }

 /**
  * Returns the text after '=' in the last BYDAY part, such as 2MO for FREQ=MONTHLY;BYDAY=2MO, or
  * null when there is none. A null rule throws NullPointerException.
  */
 public String extractByDay(String rrule) {
  String[] xrule = rrule.split(";");
  String bydayPart = null;
  for (int ruleIndex = 0; ruleIndex < xrule.length; ruleIndex++) {
   if (xrule[ruleIndex].contains("BYDAY=") == true) {
    bydayPart = xrule[ruleIndex];
    bydayPart = bydayPart.substring(bydayPart.indexOf("=") + 1);
   }
  }
  return bydayPart;
 }

 /**
  * Finds the calendar event tagged with the given shared id by querying extended properties as a
  * sync adapter. Rows come in ascending _id order and the loop keeps the last, so the matching
  * property with the highest _id decides. Returns 0 when none is found or permissions are missing.
  * A failure shows the chk_internet toast.
  */
 public long findEventIdByProperty(String sharedEventRefId, String accountName) {

  long eventId = 0;
  if (ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
   ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
   ContentResolver cr = activity.getContentResolver();
   try {
    String eventsSelection = "(" + CalendarContract.ExtendedProperties.NAME
     + " LIKE  ? AND " + CalendarContract.ExtendedProperties.VALUE +
     "= ? " + ")";

    String[] eventsSelectionArgs = new String[]{
     "%event_rem_shared_exprop_id%",
     sharedEventRefId
    };
    Uri calExpropUri = CalendarContract.ExtendedProperties.CONTENT_URI;
    String accountType = "LOCAL";
    Uri accountCalUri   = asSyncAdapter(calExpropUri, accountName, accountType);
    Cursor eventsCursor = cr.query(accountCalUri, null ,eventsSelection, eventsSelectionArgs, "_id ASC");
    while (eventsCursor.moveToNext()) {
     eventId = eventsCursor.getLong(eventsCursor.getColumnIndex(CalendarContract.ExtendedProperties.EVENT_ID));
    }
    eventsCursor.close();
   } catch (Exception e) {
    toaster.showTimedToast(activity, activity.getResources().getString(R.string.chk_internet), 4000);
   }
  }
  return eventId;
 }


 // Rules that match none of the known patterns fall back to "Daily".
 public String frequencyOf(String rrule) {
  String frequency = "Daily";
  // Weekly rules with other intervals fall to the final else and read as Weekly. Monthly rules
  // with intervals other than 1, 3 or 6 read as Monthly. Yearly rules need INTERVAL=1, so
  // FREQ=YEARLY;INTERVAL=2 keeps the Daily default.
  if (rrule.indexOf("FREQ=DAILY") != -1 && rrule.indexOf("INTERVAL=1") != -1) {
   frequency = "Daily";
  } else if (rrule.indexOf("FREQ=WEEKLY") != -1 && rrule.indexOf("INTERVAL=1") != -1) {
   frequency = "Weekly";
  } else if (rrule.indexOf("FREQ=WEEKLY") != -1 && rrule.indexOf("INTERVAL=2") != -1) {
   frequency = "Every Two Weeks";
  } else if (rrule.indexOf("FREQ=WEEKLY") == -1) {
   if (rrule.indexOf("FREQ=MONTHLY") != -1 && rrule.indexOf("INTERVAL=1") != -1) {
    frequency = "Monthly";
   } else if (rrule.indexOf("FREQ=MONTHLY") != -1 && rrule.indexOf("INTERVAL=3") != -1) {
    frequency = "Quarterly";
   } else if (rrule.indexOf("FREQ=MONTHLY") != -1 && rrule.indexOf("INTERVAL=6") != -1) {
    frequency = "HalfYearly";
   } else if (rrule.indexOf("FREQ=MONTHLY") == -1) {
    if (rrule.indexOf("FREQ=YEARLY") != -1 && rrule.indexOf("INTERVAL=1") != -1) {
     frequency = "Yearly";
    }
   } else {
    frequency = "Monthly";
   }
  } else {
   frequency = "Weekly";
  }
  return frequency;
 }

 /**
  * Returns OWNER_ACCOUNT of the first instance in any calendar that matches the event id, begin
  * and end within that window. Returns null when nothing matches or permissions are missing.
  */
 public String findOwnerAccount(long dtStart, long endTime, long eventId) {
  String accountName = null;
  if (ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
   ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
   Uri.Builder eventUri = null;
   Cursor cur = null;
   ContentResolver cr = activity.getContentResolver();
   eventUri = CalendarContract.Instances.CONTENT_URI.buildUpon();
   ContentUris.appendId(eventUri, dtStart);
   ContentUris.appendId(eventUri, endTime);
   Uri uri = eventUri.build();
   String[] selectionArgs = new String[]{
    String.valueOf(eventId),
    String.valueOf(dtStart),
    String.valueOf(endTime)
   };
   String selection =
    "(" + CalendarContract.Instances.EVENT_ID + "= ? "
     + " AND " + CalendarContract.Instances.BEGIN + "= ? "
     + " AND " + CalendarContract.Instances.END + "= ? "
     + ")";
   cur = cr.query(uri, null, selection, selectionArgs, null);
   if (cur != null && cur.getCount() > 0) {
    if (cur.moveToFirst()) {
     int accountColIndex = cur.getColumnIndex
      (CalendarContract.Instances.OWNER_ACCOUNT);
     accountName = cur.getString(accountColIndex);
    }
   }
   if (cur != null) cur.close();
  }
  return accountName;
 }

 // 1: no BYDAY part, 2: BYDAY with weekdays only, 3: BYDAY with an ordinal (e.g. 2MO).
 public int bydayKind(String rrule) {
  int bydayType = 1;
  if (rrule.indexOf("BYDAY=") != -1) {
   String[] xrule = rrule.split(";");
   for (int ruleIndex = 0; ruleIndex < xrule.length; ruleIndex++) {
    if (xrule[ruleIndex].indexOf("BYDAY=") != -1) {
     // Any digit in the part marks it as ordinal, so BYDAY=-1FR also gives 3. When several BYDAY
     // parts exist, the last one decides.
     if (xrule[ruleIndex].matches(".*\\d.*")) {
      bydayType = 3;
     } else {
      bydayType = 2;
     }
    }
   }
  }
  return bydayType;
 }

 /**
  * Scans all calendars in ascending id order and returns the first row that fits the requested
  * kind. Matching is by case-insensitive substring: Holidays needs an owner containing holiday,
  * Events an owner containing the account name, and Contacts an owner containing contact. Each
  * also needs the account name inside ACCOUNT_NAME. Rows without an owner are skipped. -1 means no
  * match, missing permissions or a query error.
  */
 public int findCalendarId(Activity activity, String accountName, String accountDisplayName) {
  int calendarId = -1;
  if (ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
   ContextCompat.checkSelfPermission(activity, AppConstants.calendarPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
   Cursor cursor = null;
   ContentResolver cr = activity.getContentResolver();

   String[] projection = new String[]{
    CalendarContract.Calendars._ID,
    CalendarContract.Calendars.NAME,
    CalendarContract.Calendars.ACCOUNT_NAME,
    CalendarContract.Calendars.ACCOUNT_TYPE,
    CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
    CalendarContract.Calendars.OWNER_ACCOUNT
   };
   ArrayList<CalendarInfo> calendarIdInfoList = new ArrayList<CalendarInfo>();
   try {
    Uri uri = CalendarContract.Calendars.CONTENT_URI;
    cursor = cr.query(uri, projection, null, null, CalendarContract.Calendars._ID + " ASC");
    if (cursor != null && cursor.moveToFirst()) {
     do {
      calendarId = cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
      String accName = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME));
      String calenderDisplayName = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
      String ownerAccount = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.OWNER_ACCOUNT));
      String calName = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.NAME));
      if (ownerAccount != null) {
       // The kind is tested with contains, so a display name holding several of the words checks
       // each rule in turn for the same row.
       if (accountDisplayName.contains("Holidays")) {
        if (ownerAccount.toLowerCase().contains("holiday")
         && accName.toLowerCase().contains(accountName.toLowerCase())) {
         return calendarId;
        }

       }
       if (accountDisplayName.contains("Events")) {
        if (ownerAccount.toLowerCase().contains(accountName.toLowerCase())
         && accName.toLowerCase().contains(accountName.toLowerCase())) {
         return calendarId;
        }
       }
       if (accountDisplayName.contains("Contacts")) {
        if (ownerAccount.toLowerCase().contains("contact")
         && accName.toLowerCase().contains(accountName.toLowerCase())) {
         return calendarId;
        }
       }

      }
     } while (cursor.moveToNext());
    }
    cursor.close();
   } catch (Exception e) {
   } finally {
    if (cursor != null) {
     cursor.close();
    }
   }
  }
  return -1;
 }

 /**
  * Describes when a reminder fires relative to the event day. Both calendars are set to today's
  * midnight, and the offset is applied to that midnight: positive values land before it and
  * negative ones after it. Only the resulting day and clock time matter. An offset of 600 lands at
  * 14:00 the day before and uses day_before_event with that time. An offset of -540 lands at 09:00
  * the same day and uses on_event_day. Offsets reaching past the following midnight match no
  * branch and give an empty phrase.
  */
 public String describeReminderTime(int minutesOffset, int method) {
  Calendar nowCal = Calendar.getInstance();
  nowCal.set(Calendar.HOUR_OF_DAY, 0);
  nowCal.set(Calendar.MINUTE, 0);
  nowCal.set(Calendar.SECOND, 0);
  nowCal.set(Calendar.MILLISECOND, 0);
  Calendar alarmCal = Calendar.getInstance();
  alarmCal.set(Calendar.HOUR_OF_DAY, 0);
  alarmCal.set(Calendar.MINUTE, 0);
  alarmCal.set(Calendar.SECOND, 0);
  alarmCal.set(Calendar.MILLISECOND, 0);

  boolean reminderAfterStart = false;
  if (minutesOffset < 0) {
   reminderAfterStart = true;
   minutesOffset = Math.abs(minutesOffset);
  }
  if (reminderAfterStart) {
   // minutesOffset * 60000L is evaluated in long, so large offsets do not wrap before being
   // added to the long.
   alarmCal.setTimeInMillis(nowCal.getTimeInMillis() + minutesOffset * 60000L);
  } else {
   alarmCal.setTimeInMillis(nowCal.getTimeInMillis() - minutesOffset * 60000L);
  }

  Calendar yesterdayCal = Calendar.getInstance();
  yesterdayCal.setTimeInMillis(nowCal.getTimeInMillis());
  yesterdayCal.add(Calendar.DAY_OF_MONTH, -1);

  String alertDescription = "";

  if (alarmCal.get(Calendar.DATE) == yesterdayCal.get(Calendar.DATE)) {
   alertDescription =
    activity.getResources().getString(R.string.day_before_event,
     dateFormatter.formatTime12Hour(alarmCal));
  } else if (alarmCal.get(Calendar.DATE) == nowCal.get(Calendar.DATE)) {
   alertDescription =
    activity.getResources().getString(R.string.on_event_day,
     dateFormatter.formatTime12Hour(alarmCal));
  } else if (alarmCal.before(nowCal)) {
   // Adding the alarm's clock time turns the distance to the alarm's own midnight into the
   // distance between the two midnights. For 3060 the alarm falls at 21:00 three days earlier, so
   // describeOffset gets 3060 + 1260 = 4320, which is three whole days, followed by ' @ ' and the
   // time.
   alertDescription =
    describeOffset(minutesOffset + ((alarmCal.get(Calendar.HOUR_OF_DAY) * 60 + alarmCal.get(Calendar.MINUTE)))) + " @ " + dateFormatter.formatTime12Hour(alarmCal);
  }
  if (method == CalendarContract.Reminders.METHOD_EMAIL) {
   alertDescription += " " + activity.getResources().getString(R.string.cal_event_append_email_string);
  }

  return alertDescription;
 }
}
