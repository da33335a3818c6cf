/*
 * Mutable holder tying a note's int id to a calendar event's long id, with sharing details; each
 * accessor touches one field directly, with no checks.
 */
package model;

/**
 * A row of the REM_SHARED_EVENT table: a note shared as a calendar event.
 */
public class SharedEvent {

    private int id;
    /**
     * A long, like the event ids in EventModel, while id and noteId are ints.
     */
    private long eventId;
    /**
     * All attendees in one String rather than a list, so splitting and joining are up to callers,
     * unlike EventModel, which keeps attendees as a list.
     */
    private String attendeesList;
    private int hasReminders;
    private int noteId;
    private String accOwner;
    /**
     * A String, not a date; calExPropId is also a String although the other ids here are numbers.
     */
    private String sharedDateTime;
    private String calExPropId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public String getAttendeesList() {
        return attendeesList;
    }

    public void setAttendeesList(String attendeesList) {
        this.attendeesList = attendeesList;
    }

    public void setHasReminders(int hasReminders) {
        this.hasReminders = hasReminders;
    }

    public int getNoteId() {
        return noteId;
    }

    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }

    public String getAccOwner() {
        return accOwner;
    }

    public void setAccOwner(String accOwner) {
        this.accOwner = accOwner;
    }

    public String getSharedDateTime() {
        return sharedDateTime;
    }

    public void setSharedDateTime(String sharedDateTime) {
        this.sharedDateTime = sharedDateTime;
    }

    public String getCalExPropId() {
        return calExPropId;
    }

    public void setCalExPropId(String calExPropId) {
        this.calExPropId = calExPropId;
    }
}
