/*
 * Sets up a Room database by hand. open builds a DatabaseConfiguration with a null name, so the
 * database is in memory, and init then calls createOpenHelper, whose callback creates the names
 * table when the database is first opened. nameWriter returns a RowWriter on this database whose
 * insert statement and binding write one name per call, so ids follow insertion order.
 */
package db.query;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

/** A one-table in-memory Room database, names(id, name), set up by hand (no Room processor here). */
public class NamesDb extends RoomDatabase {
    public static NamesDb open(Context context) {
        NamesDb db = new NamesDb();
        // By position, the arguments give no name (in memory), the framework SQLite factory, no
        // callbacks, main-thread queries allowed so tests can query on their own thread, TRUNCATE
        // journalling and an inline query executor.
        db.init(new DatabaseConfiguration(context, null, new FrameworkSQLiteOpenHelperFactory(),
                new RoomDatabase.MigrationContainer(), null, true, RoomDatabase.JournalMode.TRUNCATE,
                Runnable::run, false, null));
        return db;
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(new SupportSQLiteOpenHelper.Callback(1) {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        // id INTEGER PRIMARY KEY aliases the rowid, so inserts without an id get
                        // 1, 2, 3 in order, which the query tests rely on.
                        db.execSQL("CREATE TABLE names(id INTEGER PRIMARY KEY, name TEXT)");
                    }

                    @Override
                    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                }).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only the names table is tracked for invalidation.
        return new InvalidationTracker(this, "names");
    }

    @Override
    public void clearAllTables() {
    }

    /** The RowWriter that inserts one name per item. */
    public RowWriter nameWriter() {
        return new RowWriter(this) {
            @Override
            protected String createQuery() {
                return "INSERT INTO names(name) VALUES (?)";
            }

            @Override
            protected void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Object item) {
                // Index 1 is the single placeholder; an item that is not a String makes the cast
                // throw ClassCastException.
                stmt.bindString(1, (String) item);
            }
        };
    }
}
