/*
 * Writes typed fields into an Android Parcel, each preceded by an int header whose low 16 bits
 * hold the field number. Fixed-size values use one header with the byte length in the high 16
 * bits. Variable-size values instead write a 0xFFFF marker header plus a placeholder length, which
 * writeHeaderEnd fills in once the payload is written. Callers open an outer block with
 * beginHeader, write fields, then pass the returned offset to finishHeader so that block's length
 * is patched in. A null object writes either nothing or a zero-length header, depending on
 * verifySize.
 */
package app.parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public abstract class ParcelWriter {
  // 写入头部
  public static int beginHeader(Parcel parcel) {
    // Opens the outer block with a fixed field value; the returned offset must be kept and passed
    // to finishHeader after all fields are written.
    return writeHeaderStart(parcel, 20293);
  }

  public static void finishHeader(Parcel parcel, int i) {
    writeHeaderEnd(parcel, i);
  }

  // boolean
  public static void writeBoolean(Parcel parcel, int field, boolean b) {
    // Booleans are stored as a 4-byte int, 1 or 0, so field 2 gets the header 0x00040002.
    writeHeader(parcel, field, 4);
    parcel.writeInt(b ? 1 : 0);
  }

  // Bundle
  public static void writeBundle(Parcel parcel, int field, Bundle bundle, boolean verifySize) {
    // With verifySize, a null value still leaves a zero-length header, so the field is recorded as
    // present but empty; without it, the field is skipped entirely.
    if (bundle == null) {
      if (verifySize) {
        writeHeader(parcel, field, 0);
      }
      return;
    }

    int offset = writeHeaderStart(parcel, field);
    parcel.writeBundle(bundle);
    writeHeaderEnd(parcel, offset);
  }

  // byte array
  public static void writeByteArray(Parcel parcel, int field, byte[] data, boolean verifySize) {
    if (data == null) {
      if (verifySize) {
        writeHeader(parcel, field, 0);
      }
      return;
    }

    int offset = writeHeaderStart(parcel, field);
    parcel.writeByteArray(data);
    writeHeaderEnd(parcel, offset);
  }

  // float
  public static void writeFloat(Parcel parcel, int field, float f) {
    writeHeader(parcel, field, 4);
    parcel.writeFloat(f);
  }

  // IBinder
  public static void writeBinder(Parcel parcel, int field, IBinder iBinder, boolean verifySize) {
    if (iBinder == null) {
      if (verifySize) {
        writeHeader(parcel, field, 0);
      }

      return;
    }

    int offset = writeHeaderStart(parcel, field);
    parcel.writeStrongBinder(iBinder);
    writeHeaderEnd(parcel, offset);
  }

  // int
  public static void writeInt(Parcel parcel, int field, int value) {
    writeHeader(parcel, field, 4);
    parcel.writeInt(value);
  }

  // int[]
  public static void writeIntArray(Parcel parcel, int field, int[] data, boolean verifySize) {
    if (data == null) {
      if (verifySize) {
        writeHeader(parcel, field, 0);
      }

      return;
    }

    int offset = writeHeaderStart(parcel, field);
    parcel.writeIntArray(data);
    writeHeaderEnd(parcel, offset);
  }

  // 写入 int array list.
  public static void writeIntList(Parcel parcel, int field, List<Integer> list, boolean verifySize) {
    if (list == null) {
      if (verifySize) {
        writeHeader(parcel, field, 0);
      }
      return;
    }

    int offset = writeHeaderStart(parcel, field);
    // The payload is the element count followed by one int per element; elements are unboxed, so a
    // null entry throws NullPointerException.
    int count = list.size();
    parcel.writeInt(count);
    for (int i = 0; i < count; i++) {
      parcel.writeInt(list.get(i));
    }

    writeHeaderEnd(parcel, offset);
  }

  // long
  public static void writeLong(Parcel parcel, int field, long value) {
    writeHeader(parcel, field, 8);
    parcel.writeLong(value);
  }

  public static void writeLongObject(Parcel parcel, int field, Long value, boolean verifySize) {
    if (value == null) {
      if (verifySize) {
        writeHeader(parcel, field, 0);
      }
      return;
    }

    // A non-null Long is written as a fixed 8-byte field, the same layout writeLong produces.
    writeHeader(parcel, field, 8);
    parcel.writeLong(value);
  }

  // Parcelable
  public static <T extends Parcelable> void writeParcelable(Parcel parcel, int field,
                                                            T parcelable, int flags,
                                                            boolean verifySize) {
    if (parcelable == null) {
      if(verifySize) {
        writeHeader(parcel, field, 0);
      }
      return;
    }

    int offset = writeHeaderStart(parcel, field);
    parcelable.writeToParcel(parcel, flags);
    writeHeaderEnd(parcel, offset);
  }

  // String
  public static void writeString(Parcel parcel, int field, String msg, boolean verifySize) {
    if (msg == null) {
      if (verifySize) {
        writeHeader(parcel, field, 0);
      }
      return;
    }

    int offset = writeHeaderStart(parcel, field);
    parcel.writeString(msg);
    writeHeaderEnd(parcel, offset);
  }

  // String Array
  public static void writeStringArray(Parcel parcel, int field, String[] data, boolean verifySize) {
    if (data == null) {
      if (verifySize) {
        writeHeader(parcel, field, 0);
      }
      return;
    }

    int offset = writeHeaderStart(parcel, field);
    parcel.writeStringArray(data);
    writeHeaderEnd(parcel, offset);
  }

  // String List
  public static void writeStringList(Parcel parcel, int field, List<String> list, boolean verifySize) {
    if (list == null) {
      if (verifySize) {
        writeHeader(parcel, field, 0);
      }
      return;
    }

    int offset = writeHeaderStart(parcel, field);
    parcel.writeStringList(list);
    writeHeaderEnd(parcel, offset);
  }

  // Parcelable 对象数组
  public static <T extends Parcelable> void writeParcelableArray(Parcel parcel, int field,
                                                                 T[] data, int flags,
                                                                 boolean verifySize) {
    if (data == null) {
      if (verifySize) {
        writeHeader(parcel, field, 0);
      }
      return;
    }

    int offset = writeHeaderStart(parcel, field);
    // After the count, each element gets a leading int: 0 for null, otherwise its byte length
    // followed by the element's own bytes.
    final int count = data.length;
    parcel.writeInt(count);
    for (int i = 0; i < count; i++) {
      T t = data[i];
      if (t == null) {
        parcel.writeInt(0);
      } else {
        writeParcelableWithSize(parcel, t, flags);
      }
    }

    writeHeaderEnd(parcel, offset);
  }

  // Parcelable List
  public static <T extends Parcelable> void writeParcelableList(Parcel parcel, int field,
                                                                List<T> list, boolean verifySize) {
    if (list == null) {
      if (verifySize) {
        writeHeader(parcel, field, 0);
      }
      return;
    }

    int offset = writeHeaderStart(parcel, field);
    int count = list.size();
    parcel.writeInt(count);
    for (int i = 0; i < count; i++) {
      T t = list.get(i);
      if (t == null) {
        parcel.writeInt(0);
      } else {
        // Elements are always written with flags 0, unlike writeParcelableArray, which passes the
        // caller's flags.
        writeParcelableWithSize(parcel, t, 0);
      }
    }

    writeHeaderEnd(parcel, offset);
  }

  //  写入头部开始标记
  // 头部第一个 int: 前16位为 0xFFFF（表示长度写在下一个 int 中），后16位为字段标记.
  // 头部第二个 int length,代表后面数据长度.
  private static int writeHeaderStart(Parcel parcel, int field) {
    parcel.writeInt(0xFFFF0000 | field); // 使用这个方法写入头部.这个方法前16位是1111 1111 1111 1111 0000 0000 0000 0000 意思就是前16位都为1, 后16位为0
    parcel.writeInt(0); // 写入一个0,用于占住位置.
    // The returned position is where the payload starts, just after the 4-byte placeholder.
    return parcel.dataPosition();
  }

  // 写入头部结束标记
  private static void writeHeaderEnd(Parcel  parcel, int start) {
    // For example, with the header at 0, the payload starting at 8 and ending at 20, 12 is written
    // at offset 4 and writing resumes at 20.
    int end = parcel.dataPosition();
    // 设置写入的标记长度
    parcel.setDataPosition(start - 4);
    // 写入数据长度
    parcel.writeInt(end - start);
    // 重新设置读取,写入位置
    parcel.setDataPosition(end);
  }

  // 写入头部长度
  private static void writeHeader(Parcel parcel, int field, int length) {
    // Both values must fit in 16 bits; a field above 0xFFFF would spill into the length bits.
    parcel.writeInt(length << 16 | field);
  }

  // 将一个 Parcelable 对象写入 Parcel 中，并在其前面添加该对象的大小（以字节为单位）
  private static <T extends Parcelable> void writeParcelableWithSize(Parcel parcel, T parcelable,
                                                                     int flags) {
    // The 1 is a placeholder later overwritten with the payload size, e.g. pos 40, payload from 44
    // to 60 stores 16 at 40 and resumes writing at 60.
    int pos = parcel.dataPosition();
    parcel.writeInt(1);
    int size = parcel.dataPosition();
    parcelable.writeToParcel(parcel, flags);
    int end = parcel.dataPosition();

    // Write total size
    parcel.setDataPosition(pos);
    parcel.writeInt(end - size);
    parcel.setDataPosition(end);
  }
}
