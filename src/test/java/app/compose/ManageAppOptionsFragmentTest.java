package app.compose;

import static org.junit.Assert.*;

import com.teldemex.app.remindnote.BackupHostTest;
import com.teldemex.app.remindnote.R;

import org.junit.Test;

import app.db.NoteDao;

public class ManageAppOptionsFragmentTest extends BackupHostTest {

    /** Manage App's "Check" (confirmed), then its report. */
    String check() throws Exception {
        menu(R.id.manage_app);
        act.findViewById(R.id.btnCheckIfBackUpExists).performClick();
        // Confirms the dialog that the check button opens; the check report only follows that
        // confirmation.
        ok();
        // The report title is awaited before message() is read, so the returned text comes from
        // the check report and not from an earlier dialog.
        await(() -> title().equals("BackUp Check Report"));
        return message();
    }

    @Test public void driveBackupCheckedRestoredDeletedAndCheckedAgain() throws Exception {
        signIn("ann@example.com");
        addNote(1, "Groceries");
        menu(R.id.backup);
        choose(R.id.cbGDrive, R.id.cbBackUpDb);
        await(() -> title().equals("BackUp Report"));
        assertTrue(check().contains(act.getString(R.string.gdrive_backup_exists, "RemindNote")));

        // The note is deleted locally, so the name assertion after the restore can only pass if
        // the restore brought it back from Drive.
        new NoteDao(act).deleteNote(1);
        menu(R.id.restore);
        choose(R.id.rbGDrive, R.id.cbBackUpDb);
        await(() -> title().equals("Restore Report"));
        assertEquals("Groceries", noteName(1));

        // The report is ignored here; the call only brings Manage App up again with its delete
        // button.
        check();
        act.findViewById(R.id.btnDeleteBackUpGDrive).performClick();
        ok(); // no Drive access yet: grant it
        // Answers the access request the first delete raised; the delete click is then repeated
        // and confirmed.
        answer(444, null);
        act.findViewById(R.id.btnDeleteBackUpGDrive).performClick();
        ok();
        await(() -> title().equals("BackUp Deletion Report"));
        assertTrue(message().contains(act.getString(R.string.deleted_gdrive_backup)));
        // An empty file list shows the deletion removed every file the backup put on Drive.
        assertTrue(drive.files().isEmpty());
        assertTrue(check().contains(act.getString(R.string.no_gdrive_backup_exists, "RemindNote")));
    }

    @Test public void signOutFromTheDrawerAndDisconnectFromManageApp() throws Exception {
        signIn("ann@example.com");
        act.findViewById(R.id.bSignOut).performClick();
        // Lets the sign-out reach the drawer header before its text is read.
        idle();
        assertEquals(act.getString(R.string.nav_sign_in), text(R.id.tvAccountInfo));
        signIn("ann@example.com");
        menu(R.id.manage_app);
        act.findViewById(R.id.btnDisconnectGoogle).performClick();
        ok();
        // The disconnect updates this text later, so the test waits for it instead of reading it
        // at once.
        await(() -> text(R.id.tvSignInCheck).equals(act.getString(R.string.not_signed_in_for_features)));
        assertEquals(act.getString(R.string.nav_sign_in), text(R.id.tvAccountInfo));
    }

    /**
     * There is no signIn call, so every Drive action below runs signed out.
     */
    @Test public void signedOutDriveActionsAskForSignIn() {
        menu(R.id.manage_app);
        assertEquals(act.getString(R.string.not_signed_in_for_features), text(R.id.tvSignInCheck));
        assertFalse(act.findViewById(R.id.btnCheckIfBackUpExists).isEnabled());
        // performClick calls the click listener even on a disabled view, so the sign-in toast is
        // still expected.
        act.findViewById(R.id.btnCheckIfBackUpExists).performClick();
        idle();
        assertEquals(act.getString(R.string.not_signed_in_for_features), lastToast());
        menu(R.id.backup);
        assertFalse(dialog(R.id.cbGDrive).findViewById(R.id.cbGDrive).isEnabled());
    }
}
