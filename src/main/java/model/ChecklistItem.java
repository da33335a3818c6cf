/*
 * Plain mutable holder with one private field per column, each read and written by a getter and
 * setter with no checks. A new instance has id 0, noteId 0, checked false and a null name until
 * set.
 */
package model;

/**
 * A checklist item row of the NOTE_LIST_ITEM table.
 */
public class ChecklistItem {

    private int id;
    private String name;
    private boolean checked;
    private int noteId;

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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getNoteId() {
        return noteId;
    }

    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }
}
