package model;

import java.util.ArrayList;

/**
 * The events of one day in the event list.
 */
public class CalendarGroup {

    private String name;
    private ArrayList events;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList getEvents() {
        return events;
    }

    public void setEvents(ArrayList events) {
        this.events = events;
    }
}
