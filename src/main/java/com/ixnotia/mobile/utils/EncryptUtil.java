/*
 * Converts strings to and from uppercase hex DES ciphertext, hashes text to an uppercase hex MD5
 * digest, and builds the sorted name=value string used for request signing. encryptDes and
 * decryptDes undo each other only when given the same mKey, because that key's UTF-8 bytes serve
 * as both the DES key and the CBC IV. bytesToHex and hexToBytes carry ciphertext to and from text.
 * buildSignContent filters a parameter map into pairs and hands them to buildQueryString, which
 * sorts and joins them.
 */
package com.ixnotia.mobile.utils;

import android.util.Log;

import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EncryptUtil {

    private final static String TAG = "EncryptUtil";

    private static final String EQUALS_SIGN = "=";
    private static final String AMPERSAND = "&";

    public static String decryptDes(String data, String mKey) throws Exception {

        // hexToBytes reads two characters per byte and parses them as base 16, so the uppercase
        // output of encryptDes decodes as well as lowercase hex.
        byte[] buf = hexToBytes(data);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // DESKeySpec takes the first 8 bytes of the key and throws if there are fewer. The IV uses
        // the whole byte array, and DES in CBC mode needs exactly 8 bytes there, so mKey must
        // encode to exactly 8 UTF-8 bytes.
        DESKeySpec desKeySpec = new DESKeySpec(mKey.getBytes("utf-8"));
        AlgorithmParameterSpec iv = new IvParameterSpec(mKey.getBytes("utf-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(desKeySpec);
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        // PKCS5 padding is checked and stripped here. A wrong key or corrupted hex usually fails
        // with a padding exception, which reaches the caller.
        byte[] b = cipher.doFinal(buf);
        return new String(b, "utf-8");
    }

    public static String encryptDes(String data, String mKey) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        DESKeySpec desKeySpec = new DESKeySpec(mKey.getBytes("utf-8"));
        AlgorithmParameterSpec iv = new IvParameterSpec(mKey.getBytes("utf-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(desKeySpec);
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        byte[] b = cipher.doFinal(data.getBytes("utf-8"));
        String hexStr = bytesToHex(b);
        // bytesToHex emits lowercase digits, so this call fixes the output case: byte 0xAB becomes
        // "AB".
        return hexStr.toUpperCase();
    }

    public static byte[] hexToBytes(String hexStr) {

        // The length is halved with integer division, so a trailing odd character is ignored:
        // "0A1" gives one byte, 0x0A. Non-hex characters throw NumberFormatException.
        byte[] b = new byte[hexStr.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    public static String bytesToHex(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {

            // Masking with 0xFF turns a negative byte into 0..255 before formatting, so -1 becomes
            // "ff" and not "ffffffff". Single digits are zero-padded below, so every byte takes
            // two characters.
            String s = Integer.toHexString(b[i] & 0xFF);
            if (s.length() < 2) {
                s = "0" + s;
            }
            sb.append(s);
        }
        return sb.toString();
    }

    public static String md5(String msg)
    {
        char hexDigits[] ={'0','1','2','3','4','5','6','7','8','9',
                'A','B','C','D','E','F'};
        try
        {
            byte[] btInput = msg.getBytes("utf-8");
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++)
            {
                byte byte0 = md[i];
                // >>> binds tighter than &, so this takes the byte's high nibble. For 0xAB, the
                // sign-extended int 0xFFFFFFAB shifts to 0x0FFFFFFA and masks to 0xA, giving 'A'.
                // A 16-byte MD5 digest yields 32 characters.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Callers get null, not an exception, when encoding or digest lookup fails.
            return null;
        }
    }

    public static String buildSignContent(Map<String, Object> parameters){
        List<NameValuePair> veriParams = new ArrayList<>();
        for (String key : parameters.keySet()) {

            // The "sign" entry, matched in any case, and null values are dropped, so the signed
            // content never includes the signature itself.
            if ("sign".equalsIgnoreCase(key)
                    || null == parameters.get(key)) {
                continue;
            }
            String value = String.valueOf(parameters.get(key));
            veriParams.add(new BasicNameValuePair(key, value));
        }

        String content = buildQueryString(veriParams);
        Log.d(TAG, "content=" + content);
        return content;
    }

    public static String buildQueryString(final List<NameValuePair> params) {
        if (params == null) {
            return null;
        }
        // Sorting is case-insensitive on names only and changes the caller's list in place.
        // Collections.sort is stable, so names that are equal ignoring case keep their incoming
        // order.
        Collections.sort(params, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return this.compareByName((NameValuePair)lhs, (NameValuePair)rhs);
            }

            public int compareByName(NameValuePair lhs, NameValuePair rhs) {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });
        StringBuffer buffer = new StringBuffer();
        Iterator result = params.iterator();

        while (result.hasNext()) {

            NameValuePair nvp = (NameValuePair) result.next();

            // Null and empty values are left out. For example, {b=2, A=1, c=""} becomes "A=1&b=2".
            if (nvp.getValue() == null || "".equals(nvp.getValue())) {
                continue;
            }

            buffer.append(nvp.getName());
            buffer.append(EQUALS_SIGN);
            buffer.append(nvp.getValue());
            buffer.append(AMPERSAND);
        }
        String result1 = buffer.toString();
        // Each pair is followed by "&", so the last one is trimmed. An empty list yields "".
        if (buffer.toString().endsWith(AMPERSAND)) {
            result1 = buffer.substring(0, buffer.length() - 1);
        }

        return result1;
    }


}
