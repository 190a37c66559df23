package com.ixnotia.mobile.utils;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密/解密算法帮助类<br />
 * 使用方法<br />
 * DesCipherHelper dc = new DesCipherHelper(key); // key是密钥<br />
 * String str = dc.encrypt("123"); // 加密"123"<br />
 * System.out.println(str + "<br />" + dc.decrypt(str)); // 解密字符串
 *
 */
public class DesCipherHelper{

    private Key secretKey;
    private String keySeed;

    public DesCipherHelper(String keySeed){
        this.keySeed = keySeed;
    }

    protected void initKey(String strKey){
        try{
            KeyGenerator generator = KeyGenerator.getInstance("DES");
            generator.init(new SecureRandom(strKey.getBytes()));
            DESKeySpec spec = new DESKeySpec(strKey.getBytes());
            secretKey = SecretKeyFactory.getInstance("DES").generateSecret(spec);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * encrypt string
     * @param str to be encrypted
     * @return result string(hex) if success ,else return ""
     */
    public String encrypt(String str){
        String result = "";
        try{
            result = bytesToHex(encryptBytes(str.getBytes()));
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }


    /**
     * decrypt the string that encrypted
     * @param str hex string to be decrypted
     * @return result string if success, else return ""
     */
    public String decrypt(String str){
        String result = "";
        try{
            result = new String(decryptBytes(hexToBytes(str.getBytes())));
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    private void ensureKey(){
        if (secretKey == null) {
            initKey(keySeed);
        }
    }

    private byte[] encryptBytes(byte[] buf){
        byte[] result = null;
        try{
            ensureKey();
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            result = cipher.doFinal(buf);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Decrypt bytes.
     * @param buf bytes to be decrytped
     * @return result bytes if success,esle return null
     */
    private byte[] decryptBytes(byte[] buf){
        byte[] result = null;
        try{
            ensureKey();
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            result = cipher.doFinal(buf);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 从字节数组到十六进制字符串转换
     *
     * @param b byte[]
     * @return String
     */
    public static String bytesToHex(byte[] b){
        String result = "";
        for (int i = 0; i < b.length; i++){
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1){
                result += ('0' + hex);
            }else{
                result += hex;
            }
        }
        return result.toUpperCase();
    }

    /**
     *
     * 从十六进制字符串到字节数组转换
     *
     * @param hexstr byte[]
     */
    public static byte[] hexToBytes(byte[] hexstr){
        byte[] b = null;
        if (hexstr.length % 2 != 0){
            throw new IllegalArgumentException("length error");
        }else{
            b = new byte[hexstr.length / 2];
            for (int i = 0; i < hexstr.length; i += 2){
                String item = new String(hexstr, i, 2);
                b[i / 2] = (byte) Integer.parseInt(item, 16);
            }
        }
        return b;
    }
}
