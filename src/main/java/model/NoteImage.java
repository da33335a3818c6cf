/*
 * Holder pairing one image's bytes with two int ids; the byte array is stored and returned by
 * reference, so changing the returned array changes this record's content.
 */
package model;

/**
 * A picture row of the PIC table.
 */
public class NoteImage {

    private int id;
    private byte[] imageBytes;
    private int noteId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

    public int getNoteId() {
        return noteId;
    }

    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }
}
