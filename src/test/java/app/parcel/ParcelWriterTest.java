/*
 * Checks that ParcelWriter's field encoding reads back through Play services' SafeParcelReader.
 * roundTrip writes an object header, six numbered fields and the closing header into a fresh
 * Parcel, rewinds it and reads each field by its id into a six-slot array, and the test compares
 * slots 1 to 5 with the inputs.
 */
package app.parcel;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelWriterTest {
    /** Writes five fields with ParcelWriter, then reads them back with Play services' SafeParcelReader. */
    public static Object[] roundTrip(int number, String text, boolean flag, List<Integer> list, long big) {
        Parcel parcel = Parcel.obtain();
        // beginHeader returns the position finishHeader needs to fill in the object's length once
        // all fields are written; validateObjectHeader later turns that length into the loop's
        // end.
        int start = ParcelWriter.beginHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, number);
        ParcelWriter.writeString(parcel, 2, text, false);
        ParcelWriter.writeBoolean(parcel, 3, flag);
        ParcelWriter.writeIntList(parcel, 4, list, false);
        ParcelWriter.writeLong(parcel, 5, big);
        // Field 6 is a null string; the reader has no case for id 6, so any bytes written for it
        // go through skipUnknownField and read[6] stays null.
        ParcelWriter.writeString(parcel, 6, null, false);
        ParcelWriter.finishHeader(parcel, start);
        // Without rewinding to 0 the reader would start after the written data.
        parcel.setDataPosition(0);
        Object[] read = new Object[6];
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Each header carries a field id and size, so fields are matched by id rather than by the
        // order they were written.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: read[1] = SafeParcelReader.readInt(parcel, header); break;
                case 2: read[2] = SafeParcelReader.createString(parcel, header); break;
                case 3: read[3] = SafeParcelReader.readBoolean(parcel, header); break;
                case 4: read[4] = SafeParcelReader.createIntegerList(parcel, header); break;
                case 5: read[5] = SafeParcelReader.readLong(parcel, header); break;
                default: SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        parcel.recycle();
        return read;
    }

    @Test
    public void readerReadsBackWhatWasWritten() {
        // 1L << 40 is 1099511627776, more than 32 bits, so a long field that lost its high word
        // would fail the check on slot 5.
        Object[] read = roundTrip(42, "note", true, Arrays.asList(3, 1, 4), 1L << 40);
        assertEquals(42, read[1]);
        assertEquals("note", read[2]);
        assertEquals(true, read[3]);
        assertEquals(Arrays.asList(3, 1, 4), read[4]);
        assertEquals(1L << 40, read[5]);
    }
}
