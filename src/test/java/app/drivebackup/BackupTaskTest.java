package app.drivebackup;

import static org.junit.Assert.*;

import com.google.gson.JsonObject;
import com.teldemex.app.remindnote.BackupHostTest;
import com.teldemex.app.remindnote.R;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class BackupTaskTest extends BackupHostTest {

    @Test public void signedInDriveBackupUploadsDatabaseAndVoiceNotes() throws Exception {
        signIn("ann@example.com");
        assertTrue(text(R.id.tvAccountInfo).contains("ann@example.com"));
        addNote(1, "Groceries");
        addVoiceNote("memo.3gp");
        menu(R.id.backup);
        choose(R.id.cbGDrive, R.id.cbBackUpDb, R.id.cbVoiceNote);
        await(() -> title().equals("BackUp Report"));

        Map<String, JsonObject> byName = new HashMap<>();
        // Files are keyed by name, so a second file with the same name would replace the first in
        // the map.
        for (JsonObject f : drive.files()) byName.put(f.get("name").getAsString(), f);
        String root = byName.get("RemindNote").get("id").getAsString();
        assertEquals("appDataFolder", byName.get("RemindNote").getAsJsonArray("parents").get(0).getAsString());
        assertEquals(root, byName.get("BackUpDb").getAsJsonArray("parents").get(0).getAsString());
        // Both sides are JSON elements; their equality compares the id values.
        assertEquals(byName.get("BackUpDb").get("id"), byName.get("REMINDNOTE.db").getAsJsonArray("parents").get(0));
        assertEquals(byName.get("VoiceNote").get("id"), byName.get("memo.3gp").getAsJsonArray("parents").get(0));
        // The recorded size is a JSON value, so it is read as a string and compared with "3".
        assertEquals("3", byName.get("memo.3gp").get("size").getAsString());
    }
}
