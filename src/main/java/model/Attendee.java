/*
 * Mutable bean for one event attendee: an id, an email, a numeric status and a type string, with
 * no checks, so unset fields stay zero or null.
 */
package model;

/**
 * An attendee of a calendar event.
 */
public class Attendee {

    private long id;
    private String email;
    /**
     * A bare int code with no range check.
     */
    private int status;
    private String attendeeType;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAttendeeType() {
        return attendeeType;
    }

    public void setAttendeeType(String attendeeType) {
        this.attendeeType = attendeeType;
    }
}
