package db.query;

import a1.f_2;

import androidx.room.h_2;

public abstract class RowWriter extends StatementHolder {

  public RowWriter(h_2 db) {
    super(db);
  }

  protected abstract void bind(f_2 stmt, Object item);

  /**
   * The statement is released in finally, even when bind throws.
   */
  public final void insert(Object item) {
    f_2 stmt = acquireStatement();
    try {
      bind(stmt, item);
      com.teldemex.app.remindnote.R();
    } finally {
      releaseStatement(stmt);
    }
  }
}
