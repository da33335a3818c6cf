package model;

import java.util.ArrayList;

/**
 * A note row of the NOTE table together with the DismissedAction rows of its reminders.
 */
public class NoteReminder {

    private int id;
    private String title;
    private String details;
    private String color;
    private String status;
    private int starred;
    private String lastModifiedOn;
    private int categoryId;
    private ArrayList reminders;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getStarred() {
        return starred;
    }

    public void setStarred(int starred) {
        this.starred = starred;
    }

    public String getLastModifiedOn() {
        return lastModifiedOn;
    }

    public void setLastModifiedOn(String lastModifiedOn) {
        this.lastModifiedOn = lastModifiedOn;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public ArrayList getReminders() {
        return reminders;
    }

    public void setReminders(ArrayList reminders) {
        this.reminders = reminders;
    }
}
