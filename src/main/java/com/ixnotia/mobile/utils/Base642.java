package com.ixnotia.mobile.utils;

/**
 * Standard-alphabet Base64 with '=' padding and no line breaks. Decoding skips spaces, tabs, CR
 * and LF, and returns null for anything else invalid.
 */
public final class Base642 {

    private static final int DECODE_TABLE_LENGTH = 128;
    private static final int ENCODE_TABLE_LENGTH = 64;
    private static final int BITS_PER_GROUP = 3 * 8;
    private static final int BITS_PER_BYTE = 8;
    private static final int BITS_PER_CHAR = 2 * 8;
    private static final int BITS_PER_NIBBLE = 4;
    /**
     * -128 is 0x80 as a byte, so masking with it tests the sign bit.
     */
    private static final int HIGH_BIT = -128;

    /**
     * The equals sign (=) as a char. Used for denoting padding.
     */
    private static final char PAD = '=';

    private static final boolean URL_SAFE = false;

    /**
     * Base 64 alphabet char to 6-bit integer mappings.
     */
    private static final byte[] DECODE_TABLE = new byte[DECODE_TABLE_LENGTH];

    /**
     * 6-bit integer to base 64 alphabet char mappings.
     */
    private static final char[] ENCODE_TABLE;

    /**
     * Mask used to extract 4 bits
     */
    private static final int MASK_4BITS = 0x0f;

    /**
     * Mask used to extract 6 bits.
     */
    private static final int MASK_6BITS = 0x3f;

    static {
        for (int i = 0; i < DECODE_TABLE_LENGTH; i++) {
            // -1 marks characters outside the alphabet. isBase64Char depends on it, and '=' stays
            // -1.
            DECODE_TABLE[i] = -1;
        }

        for (int i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i-'A');
        }

        for (int i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i-'a' +26);
        }

        for (int i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i-'0' +52);
        }

        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        int i;
        ENCODE_TABLE = new char[ENCODE_TABLE_LENGTH];
        for (i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }

        for (int j = 0; i <= 51; i++, j++) {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }

        for (int j = 0; i <= 61; i++, j++) {
            ENCODE_TABLE[i] = (char) ('0' + j);
        }

        ENCODE_TABLE[i++] = '+';
        ENCODE_TABLE[i]   = '/';
    }

    private static boolean isWhitespace(char octect) {
        return (octect == 0x20 || octect == 0xd || octect == 0xa || octect == 0x9);
    }


    private static boolean isPad(char octect) {
        return (octect == PAD);
    }


    private static boolean isBase64Char(char octect) {
        // The length check keeps the index inside the 128-entry table.
        return octect < DECODE_TABLE_LENGTH && DECODE_TABLE[octect] != -1;
    }

    /**
     * Encodes a byte array into a String.
     *
     * @param pArray a byte array containing binary data
     *
     * @return A String containing only Base64 character data
     */

    public static String encode(byte[] pArray) {
        if (pArray == null) {
            return null;
        }
        int bit_length;
        if ((bit_length = pArray.length * BITS_PER_BYTE) == 0) {
            return "";
        }

        // 24 bits = 3 bytes, which will encode as 4 base64 chars.
        int remaining_bits = bit_length % BITS_PER_GROUP;
        int trim = bit_length / BITS_PER_GROUP;   // the number of full 24 bit chunks to turn into 4 base 64 characters

        // Output is 4 * ceil(n / 3) chars, e.g. 4 bytes: one full group plus 8 bits left gives 8
        // chars.
        char[] encoded_array = new char[4 * (remaining_bits != 0 ? trim + 1 : trim)];

        int array_pos = 0;
        int encoded_pos = 0;
        for (int chunk = 0; chunk < trim; chunk++) {
            byte b1 = pArray[array_pos++];
            byte b2 = pArray[array_pos++];
            byte b3 = pArray[array_pos++];

            byte b4 = (byte) (b2 & MASK_4BITS);
            byte b5 = (byte) (b1 & 3);
            byte b6, b7, b8;

            // Java's >> copies the sign bit into the top. XOR with 0xc0 clears the two copied
            // bits, e.g. 0x80 >> 2 gives 0xE0 as a byte, then 0x20.
            if ((b1 & HIGH_BIT) == 0) {
                b6 = (byte) (b1 >> 2);
            } else {
                // sign ext
                b6 = (byte) ((b1 >> 2) ^ 0xc0);
            }

            // Same correction for a 4-bit shift, e.g. 0xFF gives 0x0F.
            if ((b2 & HIGH_BIT) == 0) {
                b7 = (byte) (b2 >> 4);
            } else {

                // sign ext
                b7 = (byte) ((b2 >> 4) ^ 0xf0);
            }

            // Same correction for a 6-bit shift, leaving only the top two bits of b3.
            if ((b3 & HIGH_BIT) == 0) {
                b8 = (byte) (b3 >> 6);
            } else {

                // sign ext
                b8 = (byte) ((b3 >> 6) ^ 0xfc);
            }

            // The four sextets are: top 6 bits of b1; low 2 of b1 with top 4 of b2; low 4 of b2
            // with top 2 of b3; low 6 of b3.
            encoded_array[encoded_pos++] = ENCODE_TABLE[b6];
            b5 <<= 4;
            encoded_array[encoded_pos++] = ENCODE_TABLE[b7 | b5];
            b4 <<= 2;
            encoded_array[encoded_pos++] = ENCODE_TABLE[b8 | b4];
            encoded_array[encoded_pos++] = ENCODE_TABLE[b3 & MASK_6BITS];
        }


        // Handle the final partial group of 8 or 16 bits, using a partial sextet
        // and one or two pad characters.
        if (remaining_bits == 8) {

            byte b1 = pArray[array_pos];
            byte b2 = (byte) (b1 & 3);
            byte b6;

            if ((b1 & HIGH_BIT) == 0) {
                b6 = (byte) (b1 >> 2);
            } else {
                b6 = (byte) ((b1 >> 2) ^ 0xc0);
            }

            encoded_array[encoded_pos++] = ENCODE_TABLE[b6];
            // The low 2 bits of b1 fill the top of this sextet, and its last four bits are zero.
            encoded_array[encoded_pos++] = ENCODE_TABLE[b2 << 4];


            // two pad characters for the two missing bytes.
            encoded_array[encoded_pos++] = PAD;
            encoded_array[encoded_pos++] = PAD;
        } else if (remaining_bits == 16) { // 16 bits

            byte b1 = pArray[array_pos++];
            byte b2 = pArray[array_pos];

            byte b6, b7;

            byte b3 = (byte) (b2 & MASK_4BITS);
            byte b4 = (byte) (b1 & 3); // b1 is signed.

            if ((b1 & HIGH_BIT) == 0) {
                b6 = (byte) (b1 >> 2);
            } else {
                b6 = (byte) ((b1 >> 2) ^ 0xc0);
            }

            if ((b2 & HIGH_BIT) == 0) {
                b7 = (byte) (b2 >> 4);
            } else {
                b7 = (byte) ((b2 >> 4) ^ 0xf0);
            }

            encoded_array[encoded_pos++] = ENCODE_TABLE[b6];
            encoded_array[encoded_pos++] = ENCODE_TABLE[b7 | (b4 << 4)];
            // The low 4 bits of b2 fill the top of this sextet, and its last two bits are zero.
            encoded_array[encoded_pos++] = ENCODE_TABLE[b3 << 2];

            // one pad character for the missing byte.
            encoded_array[encoded_pos++] = PAD;
        }

        return new String(encoded_array);
    }

    /**
     * Decodes a Base64 string into a byte array.
     *
     * @param pString a String containing Base64 character data
     *
     * @return a byte array containing binary data, or null if the input is invalid
     */
    public static byte[] decode(String pString) {
        if (pString == null) {
            return null;
        }

        char[] c_array = pString.toCharArray();
        // Compacts in place, so only the first c_len chars are meaningful.
        int c_len = removeWhitespace(c_array);

        // An empty or all-whitespace string reaches the e_len check and yields an empty array.
        if (c_len % 4 != 0) {
            return null;
        }

        int e_len = c_len / 4;

        if (e_len == 0) {
            return new byte[0];
        }

        // Sized for full groups. Padded input returns a shorter copy.
        byte[] d_array = new byte[e_len * 3];

        int a1, a2, a3, a4;
        int d_array_pos = 0;
        int i = 0;
        char c1, c2, c3, c4;

        // Every group but the last must be four alphabet chars. An '=' here gives null.
        for (; i < e_len - 1; i++) {
            c1 = c_array[d_array_pos++];
            if (!isBase64Char(c1)) {
                return null;
            }
            c2 = c_array[d_array_pos++];
            if (!isBase64Char(c2)) {
                return null;
            }
            c3 = c_array[d_array_pos++];
            if (!isBase64Char(c3)) {
                return null;
            }
            c4 = c_array[d_array_pos++];
            if (!isBase64Char(c4)) {
                return null;
            }

            a1 = DECODE_TABLE[c1];
            a2 = DECODE_TABLE[c2];
            a3 = DECODE_TABLE[c3];
            a4 = DECODE_TABLE[c4];

            d_array[i * 3]   = (byte) ((a1 << 2) | (a2 >> 4));
            d_array[i * 3 + 1] = (byte) (((a2 & MASK_4BITS) << 4) | ((a3 >> 2) & MASK_4BITS));
            d_array[i * 3 + 2] = (byte) ((a3 << 6) | a4);
        }


        // Final group can mean:
        //   4 chars in - 3 bytes out
        //   3 chars in - 2 bytes out
        //   2 chars in - 1 bytes out
        c1 = c_array[d_array_pos++];
        if (!isBase64Char(c1)) {
            return null;
        }
        c2 = c_array[d_array_pos++];
        if (!isBase64Char(c2)) {
            return null;
        }
        a1 = DECODE_TABLE[c1];
        a2 = DECODE_TABLE[c2];
        c3 = c_array[d_array_pos++];
        c4 = c_array[d_array_pos++];

        // The last group must be four alphabet chars, "xx==" or "xxx=". Any other mix, such as
        // "x=x" followed by a non-pad, falls through to null.
        if (isBase64Char(c3) && isBase64Char(c4)) {  // 4 chars in

            a3 = DECODE_TABLE[c3];
            a4 = DECODE_TABLE[c4];
            d_array[i * 3]   = (byte) ((a1 << 2) | (a2 >> 4));
            d_array[i * 3 + 1] = (byte) (((a2 & 0xf) << 4) | ((a3 >> 2) & 0xf));
            d_array[i * 3 + 2] = (byte) (a3 << 6 | a4);
            return d_array;

        } else if (isPad(c3) && isPad(c4)) {  // 2 chars in
            // Only the top 2 bits of a2 carry data here. Rejecting nonzero spare bits gives each
            // byte string exactly one accepted encoding.
            if ((a2 & 0x0F) != 0) {  // unused bits must be zero
                return null;
            }
            else {
                byte[] tmp = new byte[i * 3 + 1];
                System.arraycopy(d_array, 0, tmp, 0, i * 3);
                tmp[i * 3] = (byte) ((a1 << 2) | (a2 >> 4));
                return tmp;
            }
        } else if (isBase64Char(c3) && isPad(c4)) {  // 3 chars in
            a3 = DECODE_TABLE[c3];
            // Only the top 4 bits of a3 carry data, so its low 2 bits must be zero.
            if ((a3 & 0x03) != 0) {  // unused bits must be zero
                return null;
            }

            byte[] tmp = new byte[i * 3 + 2];
            System.arraycopy(d_array, 0, tmp, 0, i * 3);
            tmp[i * 3]   = (byte) (((a1) << 2) | (a2 >> 4));
            tmp[i * 3 + 1] = (byte) (((a2 & MASK_4BITS) << 4) | ((a3 >> 2) & MASK_4BITS));

            return tmp;
        }
        return null;
    }

    /**
     * Removes whitespace chars from the array by moving the remaining chars to the front.
     * The length of the array remains unchanged and there may be a few trailing junk chars.
     * @return the new length of the array.
     */
    private static int removeWhitespace(char[] pArray) {
        if (pArray == null) {
            return 0;
        }

        int index = 0;

        for (char c_in : pArray) {
            if (!isWhitespace(c_in)) {
                pArray[index++] = c_in;
            }
        }
        return index;
    }


}
