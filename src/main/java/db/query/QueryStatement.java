package db.query;

import a1.e_2;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class QueryStatement implements e_2, a1.d_2 {

  // Released statements, keyed by capacity, kept for reuse
  static final TreeMap pool = new TreeMap();

  public static QueryStatement acquire(String query, int argCount) {
    synchronized (pool) {
      // Picks the smallest pooled statement with capacity of at least argCount. Example: pooled
      // capacities 2, 5 and 8 with argCount 3 give 5. A reused statement keeps its larger capacity
      // and any tags and values from earlier binds.
      Map.Entry entry = pool.ceilingEntry(argCount);
      if (entry != null) {
        pool.remove(entry.getKey());
        QueryStatement min = (QueryStatement) entry.getValue();
        min.init(query, argCount);
        return min;
      }
    }
    QueryStatement min = new QueryStatement(argCount);
    min.init(query, argCount);
    return min;
  }

  private static void trimPool() {
    // Above 15 entries, the largest capacities are dropped until 10 remain. Example: 16 entries
    // lose 6. Runs only under the pool lock, from release.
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
  int argCount;


  /**
   * Every array gets capacity+1 slots, so index capacity is valid.
   */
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
      // Keyed by capacity, so a release replaces any pooled statement of equal capacity.
      pool.put(capacity, this);
      QueryStatement.trimPool();
    }
  }

  @Override
  public void F(int index, long v) {
    types[index] = 2;
    longs[index] = v;
  }

  @Override
  public void M(int v, byte[] value) {
    types[v] = 5;
    blobs[v] = value;
  }

  @Override
  public void a(a1.d_2 program) {
    // Replays only indexes 1 to argCount. An index whose tag is still 0 matches no case and is
    // skipped.
    for (int v = 1; v <= argCount; v++) {
      int type = types[v];
      switch (type) {
        // Tag 1 carries no value. Tags 2 to 5 select the long, double, string and blob arrays.
        case 1 -> program.w(v);
        case 2 -> program.F(v, longs[v]);
        case 3 -> program.x(v, doubles[v]);
        case 4 -> program.o(v, strings[v]);
        case 5 -> program.M(v, blobs[v]);
      }
    }
  }

  @Override
  public void close() {
  }

  @Override
  public String e() {
    return query;
  }

  @Override
  public void o(int v, String value) {
    types[v] = 4;
    strings[v] = value;
  }

  @Override
  public void w(int v) {
    types[v] = 1;
  }

  @Override
  public void x(int v, double value) {
    types[v] = 3;
    doubles[v] = value;
  }
}
