package com.ixnotia.mobile.utils;

/**
 * DES 加密，见 EncryptUtil.encryptDes；DES 的密钥和 IV 都是 8 字节，较长的 key 取前 8 个字符。
 */
public class Encryptor {

    public static String encrypt(String data, String key) throws Exception {
        return EncryptUtil.encryptDes(data, key.length() > 8 ? key.substring(0, 8) : key);
    }
}
