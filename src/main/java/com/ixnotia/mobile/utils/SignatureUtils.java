package com.ixnotia.mobile.utils;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Static helpers for MD5 hex digests and RSA signing and checking. Every method catches its own
 * exceptions, prints them and returns null or false.
 */
public class SignatureUtils {
	
	/**
	 * 计算MD5摘要并输出32个字符的16进制字符串
	 * 
	 * @param input
	 *            要计算摘要的字节
	 */
	public static String md5Hex(byte[] input) {
		// Stays null if MD5 is not available, so callers get null rather than an exception.
		String result = null;
		
		char hexDigits[] = { // 用来将字节转换成 16 进制表示的字符
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(input);
			byte[] mdbytes = md5.digest(); // MD5 的计算结果
			// 把密文转换成十六进制的字符串形式
			char[] str = new char[16 * 2];
			int k = 0; // 表示转换结果中对应的字符位置
			for (int i = 0; i < 16; i++) { // 从第一个字节开始，对 MD5 的每一个字节
											// 转换成 16 进制字符的转换
				byte byte0 = mdbytes[i]; // 取第 i 个字节
				// The byte is widened to a signed int before the shift, so the & 0xf keeps the
				// index in 0..15. For example, byte 0xAB (-85) gives "ab".
				str[k++] = hexDigits[byte0 >>> 4 & 0xf]; // 取字节中高 4
															// 位的数字转换, >>>
															// 为逻辑右移，将符号位一起右移
				str[k++] = hexDigits[byte0 & 0xf]; // 取字节中低 4 位的数字转换
			}
			result = new String(str); // 换后的结果转换为字符串
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * @param alg 签名算法  MD5withRSA、SHA1withRSA
	 * @param inStr 被签名的字符串，
	 * @param privateKey 私钥
	 * @return 签名字符串
	 */
	public static String sign(String alg, String inStr, PrivateKey privateKey) {
		// Returns null if the algorithm, key or signing fails.
		String base64Sign = null;
		try {
			Signature sig = Signature.getInstance(alg);
			sig.initSign(privateKey);
			// getBytes() here uses the platform default charset, while verify encodes with UTF-8.
			sig.update(inStr.getBytes());
			byte[] signature = sig.sign();
			base64Sign = Base642.encode(signature); // 签名
		} catch (Exception e) {
			e.printStackTrace();
		}
		return base64Sign;
	}
	
	/**
	 * @param inStr 被签名的字符串，
	 * @param alg 签名算法（未使用，固定为 SHA1withRSA）
	 * @param privateKeyStr 私钥的String类型
	 * @return 签名字符串
	 */
	public static String signWithKeyString(String inStr, String alg,
			String privateKeyStr) {
		// A Base64 key sent in a URL or form can have '+' decoded as a space, so spaces are turned
		// back into '+'.
		String privateKeyBaseStr = privateKeyStr.replace(' ', '+');
		String sign = null;
		PKCS8EncodedKeySpec pkcs8KeySpec = null;
		try {
			pkcs8KeySpec = new PKCS8EncodedKeySpec(
					Base642.decode(privateKeyBaseStr));
			// Asks for the "BC" provider by name. If that provider is not registered, the
			// exception is caught and null is returned.
			KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");
			PrivateKey priKey = keyFactory.generatePrivate(pkcs8KeySpec);
			sign = sign("SHA1withRSA", inStr, priKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sign;
	}

	/**
	 * @param srcStr 原字符串
	 * @param signStr 签名，Base64 String
	 * @param publicKeyStr  公钥    Base64 String 
	 * @return  true：验证通过， false：验证失败
	 */
	public static boolean verify(String srcStr, String signStr, String publicKeyStr) {
		// Any decoding, key or signature failure leaves this false.
		boolean verify = false;

		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");

			// 跟密钥生成进行转换
			byte[] publicKeyBytes = Base642.decode(publicKeyStr);
			X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);
			PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);

			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(publicKey);
			signature.update(srcStr.getBytes("utf-8"));
			verify = signature.verify(Base642.decode(signStr));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return verify;
	}

}
