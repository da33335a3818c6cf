package model;

/**
 * An event row of the event list.
 */
public class EventItem extends CalendarItem {

    private EventModel event;

    public EventModel getEvent() {
        return event;
    }

    public void setEvent(EventModel event) {
        this.event = event;
    }

    @Override
    public int getType() {
        return TYPE_EVENT;
    }
}
