package app.reminder.ui;

/**
 * Callback type of the note editor (NoteEditFragment implements it, and keeps one in its
 * noteEditCallback field). The first commit calls no method on it.
 */
public interface ActionCallback {
}
