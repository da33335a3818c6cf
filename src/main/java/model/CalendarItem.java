package model;

/**
 * A row of the event list: a group header (type 0) or an event (type 1).
 */
public abstract class CalendarItem {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_EVENT = 1;

    public abstract int getType();
}
