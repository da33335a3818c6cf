/*
 * Holder for one name/value pair of an event, linked to it only by the long eventId; all three
 * fields are set and read through plain accessors with no checks, so unset strings stay null.
 */
package model;

/**
 * An extended property (name and value) of a calendar event.
 */
public class EventProperty {

    private long eventId;
    private String name;
    private String value;

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
