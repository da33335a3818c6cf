/*
 * Inserts three names through a RowWriter and reads them back with a pooled QueryStatement. The
 * test checks that the bound arguments filter the rows as expected and that releasing the
 * statement returns it to the pool for reuse.
 */
package db.query;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RowWriterTest {
    @Test
    public void insertWritesRowsAndQueryStatementBindsArguments() {
        NamesDb db = NamesDb.open(RuntimeEnvironment.getApplication());
        RowWriter writer = db.nameWriter();
        writer.insert("Ann");
        writer.insert("Bob");
        writer.insert("Cy");

        // Capacity 2 matches the two placeholders; with rows 1 Ann, 2 Bob and 3 Cy, id > 1 leaves
        // Bob and Cy, and name <> 'Cy' leaves only Bob.
        QueryStatement query = QueryStatement.acquire("SELECT name FROM names WHERE id > ? AND name <> ? ORDER BY id", 2);
        query.bindLong(1, 1);
        query.bindString(2, "Cy");
        try (Cursor c = db.query(query)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Bob", c.getString(0));
        }
        query.release();
        // A released statement of the same capacity is handed out again.
        assertEquals(query, QueryStatement.acquire("SELECT 1", 2));
        db.close();
    }
}
