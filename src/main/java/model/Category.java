/*
 * Mutable bean for one note category: an int id, a name and an icon name, left at zero or null
 * until set.
 */
package model;

/**
 * A note category row of the NOTE_CAT table.
 */
public class Category {

    private int id;
    private String name;
    private String iconName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }
}
