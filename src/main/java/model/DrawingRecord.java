/*
 * Mutable holder for one drawing: two byte arrays and two ints, each reached by a plain getter and
 * setter. The arrays are stored and returned by reference, so a caller that changes a returned
 * array changes the record's content too.
 */
package model;

/**
 * A drawing row of the DRAWING table.
 */
public class DrawingRecord {

    private int id;
    private byte[] drawingBytes;
    private int noteId;
    /**
     * Held apart from drawingBytes, so either array can be set alone and the other stays null.
     */
    private byte[] backgroundBytes;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public byte[] getDrawingBytes() {
        return drawingBytes;
    }

    public void setDrawingBytes(byte[] drawingBytes) {
        this.drawingBytes = drawingBytes;
    }

    public int getNoteId() {
        return noteId;
    }

    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }

    public byte[] getBackgroundBytes() {
        return backgroundBytes;
    }

    public void setBackgroundBytes(byte[] backgroundBytes) {
        this.backgroundBytes = backgroundBytes;
    }
}
