/*
 * Holder for one recording: an int id, the fileName String and an int noteId, all set and read
 * directly. Only the name is kept here, not the audio bytes.
 */
package model;

/**
 * A voice recording row of the VOICEFILE table.
 */
public class VoiceFile {

    private int id;
    private String fileName;
    private int noteId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getNoteId() {
        return noteId;
    }

    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }
}
