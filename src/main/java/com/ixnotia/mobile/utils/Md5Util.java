/*
 * Produces lowercase hex MD5 digests and signs or verifies strings by hashing them in UTF-8 with
 * "&key=" and a key appended.
 */
package com.ixnotia.mobile.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    private static Md5Util instance;
    private Md5Util() {
    }

    public static Md5Util getInstance() {
        if (instance == null) {
            return new Md5Util();
        }
        return instance;
    }

    private static final String HEX_DIGITS[] = { "0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

    private String toHexString(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            sb.append(toHexPair(b[i]));
        }
        return sb.toString();
    }

    /**
     * Maps a signed byte to two hex digits: -1 becomes 255, giving 15 and 15, so "ff"; 10 gives
     * "0a", so every byte yields exactly two characters.
     */
    private String toHexPair(byte b) {
        int x = b;
        if (x < 0) {
            x = x + 256;
        }
        int i = x / 16;
        int j = x % 16;
        return HEX_DIGITS[i] + HEX_DIGITS[j];
    }

    /**
     * Returns 32 hex characters for any input, or null when the platform has no MD5
     * implementation.
     */
    public String digest(byte[] b) {
        String ret = null;
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e1) {
            return ret;
        }

        byte[] copy = md.digest(b);
        ret = toHexString(copy);
        return ret;
    }

    public static void main(String[] args) {
        try {
            System.out.println(Md5Util.getInstance().digest(
                    "111111".getBytes("iso8859-1")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * MD5编码
     * @param input     待编码的字符串
     * @param key       密钥串
     * @return 编码纯字符串
     */
    public String sign(String input, String key) {
        String sign = null;
        // For input "a=1" and key "k" the hashed text is "a=1&key=k"; verify builds the same text,
        // so signer and verifier must pass identical input strings.
        String text = input + "&key=" + key;
        try {
            sign = digest(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sign;
    }

    /**
     * 字符串编码校对
     * @param input         待编码的字符串
     * @param sign          已进行编码的字符串
     * @param key           密钥串
     * @return              校对结果
     */
    public boolean verify(String input, String sign, String key) {
        boolean ret = false;
        String text = input + "&key=" + key;
        try {
            String result = digest(text.getBytes("UTF-8"));
            // A null sign is always false; the byte comparison is case-sensitive, so an uppercase
            // hex form of the same digest does not match.
            ret = sign != null && MessageDigest.isEqual(result.getBytes("UTF-8"), sign.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }


}
