/*
 * Mutable holder that mirrors the columns of a calendar event and, through begin and end, of one
 * occurrence, plus three child lists for attendees, reminders and extended properties. Every
 * getter and setter reads or writes its field directly with no checks or derivation, so numbers
 * stay 0 and strings and lists null until set, and lists are shared by reference with the caller.
 */
package model;

import java.util.ArrayList;

/**
 * A calendar event (or one instance of it) read from or written to the calendar provider.
 */
public class EventModel {

    /**
     * Kept apart from eventId so a row whose own id differs from the event it belongs to, as
     * Instances rows do in CalendarContract, can hold both.
     */
    private long id;
    private long eventId;
    private String title;
    private String description;
    private String organizer;
    private String calendarName;
    /**
     * This and the other flag-like ints, such as hasAlarm and the guest permissions, match the
     * provider's 0/1 integer columns, so they copy to and from a cursor unchanged.
     */
    private int allDay;
    /**
     * Longs, the provider's type for millisecond UTC times. For a repeating event CalendarContract
     * takes DURATION instead of DTEND, so the length may come from duration rather than dtEnd
     * minus dtStart.
     */
    private long dtStart;
    private long dtEnd;
    /**
     * Bounds of a single occurrence: for a one-hour event with dtStart 1,000,000, its first
     * occurrence has begin 1,000,000 and end 4,600,000.
     */
    private long begin;
    private long end;
    /**
     * Never derived from the numeric times here, so changing dtStart or begin leaves it stale
     * until it is set again.
     */
    private String eventTime;
    private int availability;
    private int guestsCanSeeGuests;
    private int guestsCanInviteOthers;
    private int guestsCanModify;
    /**
     * The whole repeat rule as one string, while until, occurrenceCount and byMonthDay hold pieces
     * of a rule; nothing keeps the string and the pieces in step.
     */
    private String rrule;
    private int repeatByKind;
    private int recurring;
    /**
     * A String, the type of CalendarContract's DURATION column, which takes RFC 5545 text such as
     * P3600S for one hour.
     */
    private String duration;
    private long until;
    private int occurrenceCount;
    private String byMonthDay;
    /**
     * Each has-flag is independent of its list: setting attendees does not change hasAttendeeData,
     * so a caller writing to the provider must set both.
     */
    private int hasAttendeeData;
    private ArrayList<Attendee> attendees;
    private int hasAlarm;
    private ArrayList<Reminder> reminders;
    private int hasExtendedProperties;
    private ArrayList<EventProperty> extendedProperties;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOrganizer() {
        return organizer;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public String getCalendarName() {
        return calendarName;
    }

    public void setCalendarName(String calendarName) {
        this.calendarName = calendarName;
    }

    public int getAllDay() {
        return allDay;
    }

    public void setAllDay(int allDay) {
        this.allDay = allDay;
    }

    public long getDtStart() {
        return dtStart;
    }

    public void setDtStart(long dtStart) {
        this.dtStart = dtStart;
    }

    public long getDtEnd() {
        return dtEnd;
    }

    public void setDtEnd(long dtEnd) {
        this.dtEnd = dtEnd;
    }

    public long getBegin() {
        return begin;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public int getAvailability() {
        return availability;
    }

    public void setAvailability(int availability) {
        this.availability = availability;
    }

    public int getGuestsCanSeeGuests() {
        return guestsCanSeeGuests;
    }

    public void setGuestsCanSeeGuests(int guestsCanSeeGuests) {
        this.guestsCanSeeGuests = guestsCanSeeGuests;
    }

    public int getGuestsCanInviteOthers() {
        return guestsCanInviteOthers;
    }

    public void setGuestsCanInviteOthers(int guestsCanInviteOthers) {
        this.guestsCanInviteOthers = guestsCanInviteOthers;
    }

    public int getGuestsCanModify() {
        return guestsCanModify;
    }

    public void setGuestsCanModify(int guestsCanModify) {
        this.guestsCanModify = guestsCanModify;
    }

    public String getRrule() {
        return rrule;
    }

    public void setRrule(String rrule) {
        this.rrule = rrule;
    }

    public void setRepeatByKind(int repeatByKind) {
        this.repeatByKind = repeatByKind;
    }

    public int getRecurring() {
        return recurring;
    }

    public void setRecurring(int recurring) {
        this.recurring = recurring;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public long getUntil() {
        return until;
    }

    public void setUntil(long until) {
        this.until = until;
    }

    public int getOccurrenceCount() {
        return occurrenceCount;
    }

    public void setOccurrenceCount(int occurrenceCount) {
        this.occurrenceCount = occurrenceCount;
    }

    public String getByMonthDay() {
        return byMonthDay;
    }

    public void setByMonthDay(String byMonthDay) {
        this.byMonthDay = byMonthDay;
    }

    public int getHasAttendeeData() {
        return hasAttendeeData;
    }

    public void setHasAttendeeData(int hasAttendeeData) {
        this.hasAttendeeData = hasAttendeeData;
    }

    public ArrayList<Attendee> getAttendees() {
        return attendees;
    }

    public void setAttendees(ArrayList<Attendee> attendees) {
        this.attendees = attendees;
    }

    public int getHasAlarm() {
        return hasAlarm;
    }

    public void setHasAlarm(int hasAlarm) {
        this.hasAlarm = hasAlarm;
    }

    public ArrayList<Reminder> getReminders() {
        return reminders;
    }

    public void setReminders(ArrayList<Reminder> reminders) {
        this.reminders = reminders;
    }

    public int getHasExtendedProperties() {
        return hasExtendedProperties;
    }

    public void setHasExtendedProperties(int hasExtendedProperties) {
        this.hasExtendedProperties = hasExtendedProperties;
    }

    public ArrayList<EventProperty> getExtendedProperties() {
        return extendedProperties;
    }

    public void setExtendedProperties(ArrayList<EventProperty> extendedProperties) {
        this.extendedProperties = extendedProperties;
    }
}
