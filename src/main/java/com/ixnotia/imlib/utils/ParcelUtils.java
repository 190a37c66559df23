/*
 * Writes and reads nullable Long, String and Integer values on a Parcel by putting an int flag
 * before each one. Reads must happen in the same order and with the same types as the writes.
 */
package com.ixnotia.imlib.utils;

import android.os.Parcel;

/**
 * Parcel helpers for nullable values: each value is written behind a 0/1 flag, so null comes back
 * as null.
 */
public class ParcelUtils {

    public static void write(Parcel dest, Long value) {
        // For example, null writes a single int 0, and 5L writes int 1 and then long 5, so a null
        // costs only the flag.
        dest.writeInt(value == null ? 0 : 1);
        if (value != null) {
            dest.writeLong(value);
        }
    }

    public static void write(Parcel dest, String value) {
        dest.writeInt(value == null ? 0 : 1);
        if (value != null) {
            dest.writeString(value);
        }
    }

    public static void write(Parcel dest, Integer value) {
        dest.writeInt(value == null ? 0 : 1);
        if (value != null) {
            dest.writeInt(value);
        }
    }

    public static Long readLong(Parcel src) {
        // Only flag 1 means present; any other flag yields null without consuming a payload.
        return src.readInt() == 1 ? src.readLong() : null;
    }

    public static String readString(Parcel src) {
        return src.readInt() == 1 ? src.readString() : null;
    }

    public static Integer readInt(Parcel src) {
        return src.readInt() == 1 ? src.readInt() : null;
    }
}
