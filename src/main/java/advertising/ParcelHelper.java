package advertising;

import android.os.Parcel;

/**
 * Booleans in the advertising-ID binder calls travel as a 4-byte int, 1 for true and 0 for false
 * (the way Play services' ads-identifier library writes them).
 */
final class ParcelHelper {
    private ParcelHelper() {
    }

    static boolean readBoolean(Parcel parcel) {
        return parcel.readInt() != 0;
    }

    static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }
}
