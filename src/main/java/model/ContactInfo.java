/*
 * Plain mutable holder whose getters and setters read and write the four fields directly, with no
 * checks. The number is a String, so any formatting it arrives with is stored unchanged; unset
 * ints read 0 and unset strings null.
 */
package model;

/**
 * A contact row of the CONTACT table.
 */
public class ContactInfo {

    private int id;
    private String name;
    private String number;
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

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getNoteId() {
        return noteId;
    }

    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }
}
