package model;

/**
 * A note row of the NOTE table together with the DismissedAction rows of its reminders.
 */
public class NoteReminder extends Note {
}
