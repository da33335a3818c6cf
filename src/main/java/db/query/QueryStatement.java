/*
 * Records SQL argument bindings in parallel arrays indexed from 1, tagged 1 null, 2 long, 3
 * double, 4 string and 5 blob, and replays them onto another program in bindTo. acquire reuses a
 * pooled statement of sufficient capacity or builds a new one; release returns the statement to
 * the pool.
 */
package db.query;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class QueryStatement implements SupportSQLiteQuery, SupportSQLiteProgram {

  // Released statements, keyed by capacity, kept for reuse
  static final TreeMap pool = new TreeMap();

  public static QueryStatement acquire(String query, int argCount) {
    synchronized (pool) {
      // Takes the smallest pooled statement whose capacity is at least argCount. With keys 2, 5
      // and 8 and an argCount of 3, the statement of capacity 5 is removed and reused.
      Map.Entry entry = pool.ceilingEntry(argCount);
      if (entry != null) {
        pool.remove(entry.getKey());
        QueryStatement min = (QueryStatement) entry.getValue();
        min.init(query, argCount);
        return min;
      }
    }
    // When nothing fits, a new statement sized exactly to argCount is built outside the lock.
    QueryStatement min = new QueryStatement(argCount);
    min.init(query, argCount);
    return min;
  }

  /**
   * Called with the pool lock held. Above 15 entries, it drops the largest capacities until 10
   * remain; for example, 16 entries lose 6.
   */
  private static void trimPool() {
    if (pool.size() > 15) {
      int toRemove = pool.size() - 10;
      Iterator iterator = pool.descendingKeySet().iterator();
      while ((toRemove--) > 0) {
        iterator.next();
        iterator.remove();
      }
    }
  }

  private volatile String query;
  final long[] longs;
  final double[] doubles;
  final String[] strings;
  final byte[][] blobs;
  private final int[] types;
  final int capacity;
  /**
   * Can be below capacity on a reused statement; bindTo replays only slots 1 to argCount.
   */
  int argCount;


  private QueryStatement(int capacity) {
    this.capacity = capacity;
    // args are indexed from 1
    types = new int[capacity + 1];
    longs = new long[capacity + 1];
    doubles = new double[capacity + 1];
    strings = new String[capacity + 1];
    blobs = new byte[capacity + 1][];
  }

  void init(String query, int argCount) {
    this.query = query;
    this.argCount = argCount;
  }

  public void release() {
    synchronized (pool) {
      pool.put(capacity, this);
      QueryStatement.trimPool();
    }
  }

  @Override
  public void bindLong(int index, long v) {
    types[index] = 2;
    longs[index] = v;
  }

  @Override
  public void bindBlob(int v, byte[] value) {
    types[v] = 5;
    blobs[v] = value;
  }

  @Override
  public void bindTo(SupportSQLiteProgram program) {
    // Slots whose tag is outside 1 to 5, such as 0 in a fresh statement that was never bound, are
    // skipped.
    for (int v = 1; v <= argCount; v++) {
      int type = types[v];
      switch (type) {
        case 1 -> program.bindNull(v);
        case 2 -> program.bindLong(v, longs[v]);
        case 3 -> program.bindDouble(v, doubles[v]);
        case 4 -> program.bindString(v, strings[v]);
        case 5 -> program.bindBlob(v, blobs[v]);
      }
    }
  }

  @Override
  public int getArgCount() {
    return argCount;
  }

  @Override
  public void clearBindings() {
    // Every slot goes back to null (tag 1) and drops its string and blob.
    Arrays.fill(types, 1);
    Arrays.fill(strings, null);
    Arrays.fill(blobs, null);
  }

  @Override
  public void close() {
  }

  @Override
  public String getSql() {
    return query;
  }

  @Override
  public void bindString(int v, String value) {
    types[v] = 4;
    strings[v] = value;
  }

  @Override
  public void bindNull(int v) {
    types[v] = 1;
  }

  @Override
  public void bindDouble(int v, double value) {
    types[v] = 3;
    doubles[v] = value;
  }
}
