package model;

/**
 * A group header row of the event list; its title is the formatted day of the group.
 */
public class GroupHeaderItem extends CalendarItem {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getType() {
        return TYPE_HEADER;
    }
}
