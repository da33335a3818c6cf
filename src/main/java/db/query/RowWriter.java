/*
 * Base for Room insert statements. insert borrows the shared compiled statement, lets the subclass
 * bind the item, executes the insert, and releases the statement even if binding or execution
 * throws.
 */
package db.query;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class RowWriter extends SharedSQLiteStatement {

  public RowWriter(RoomDatabase db) {
    super(db);
  }

  protected abstract void bind(SupportSQLiteStatement stmt, Object item);

  public final void insert(Object item) {
    SupportSQLiteStatement stmt = acquire();
    try {
      bind(stmt, item);
      stmt.executeInsert();
    } finally {
      release(stmt);
    }
  }
}
