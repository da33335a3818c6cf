/*
 * Mutable holder for one default notification setting; each setter stores its argument directly,
 * with no checks.
 */
package model;

/**
 * A default event notification row of the DEF_NOTIFICATIONS table.
 */
public class NotificationItem {

    private int id;
    private String defNotificationAcOwner;
    /**
     * An int count of minutes; 0 is also its value before setMinutes runs, so an unset row and a
     * zero-minute one read the same.
     */
    private int minutes;
    /**
     * A String here, while Reminder keeps its method as an int, so moving a value between the two
     * needs an explicit mapping.
     */
    private String method;
    /**
     * An int flag rather than a boolean; it reads 0 until set.
     */
    private int isAllDay;
    private int showInDefNotificationSettings;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDefNotificationAcOwner(String defNotificationAcOwner) {
        this.defNotificationAcOwner = defNotificationAcOwner;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public int getIsAllDay() {
        return isAllDay;
    }

    public void setIsAllDay(int isAllDay) {
        this.isAllDay = isAllDay;
    }

    public void setShowInDefNotificationSettings(int showInDefNotificationSettings) {
        this.showInDefNotificationSettings = showInDefNotificationSettings;
    }
}
