package com.ixnotia.mobile.f;

import com.ixnotia.mobile.utils.EncryptUtil;

/**
 * DES 加密，见 EncryptUtil.encryptDes。
 */
public class Encryptor {

    public static String encrypt(String data, String key) throws Exception {
        return EncryptUtil.encryptDes(data, key);
    }
}
