/*
 * Holder for one alert of a calendar event: the event's long id, the minutes and an int method,
 * each set and read directly; all three read 0 until set.
 */
package model;

/**
 * A reminder (alert) of a calendar event.
 */
public class Reminder {

    private long eventId;
    private int minutes;
    private int method;

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }
}
