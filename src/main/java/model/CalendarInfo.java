/*
 * Mutable bean for one calendar: an int id, account, display and owner names, a name, and
 * visibility and type values. Every field is a plain getter and setter pair with no checks, so
 * unset fields stay zero or null.
 */
package model;

/**
 * A calendar of the calendar provider.
 */
public class CalendarInfo {

    private int id;
    private String accountName;
    private String displayName;
    private String ownerAccount;
    private String name;
    /**
     * Visibility is held as a String, not a boolean, so any value passes through without
     * conversion and callers must compare it as text.
     */
    private String visible;
    private String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getOwnerAccount() {
        return ownerAccount;
    }

    public void setOwnerAccount(String ownerAccount) {
        this.ownerAccount = ownerAccount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
