/*
 * Static helpers for the IM kit: Chinese relative-time labels from a Date or a millisecond
 * timestamp, and MD5 digests as lowercase hex. Also converts between Bundle and JSONObject for
 * String and Integer values only, and cuts a string at its first '@'. The message adapter compares
 * these time labels to decide which rows show a time header.
 */
package com.ixnotia.imkit.util;

import android.os.Bundle;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM相关的工具类，包括MD5加密、时间格式化、Bundle与Json的转换
 */
public class ImUtils {
    /**
     * 十六进制输出用的字符集
     */
	private static final String[] hexDigits = {"0","1","2","3","4","5","6","7","8","9","a","b","c","d","e","f"};

    /**
     * 将给出的时间按照当前系统时间格式化为相对字符串
     * @param aSendTime
     * @return
     */
	public static String formatRelativeTime(Date aSendTime)
	{
        String strRet;
        if (aSendTime == null)
        {
            strRet = "";
        }
        else
        {
            long sendTimeMs = aSendTime.getTime();
            long currTimeMs = System.currentTimeMillis();

            // Whole minutes elapsed, truncated, so a future time or one under a minute old gives 0
            // or less and reads "刚刚". Bands use 60 minutes per hour, 1440 per day, 10080 per week,
            // 43200 per 30-day month and 525600 per 365-day year, each divided down. Examples: 90
            // minutes gives "1小时前" and 3000 gives "2天前".
            long mins = (currTimeMs - sendTimeMs)/60000;
            if (mins <= 0)
            {
                strRet = "刚刚";
            }
            else if (mins < 60)
            {
                strRet = mins + "分钟前";
            }
            else if (mins >= 60 && mins < 1440)
            {
                strRet = (mins/60) + "小时前";
            }
            else if (mins >= 1440 && mins < 10080)
            {
                strRet = (mins/1440) + "天前";
            }
            else if (mins >= 10080 && mins < 43200)
            {
                strRet = (mins/10080) + "星期前";
            }
            else if (mins >= 43200 && mins < 525600)
            {
                strRet = (mins/43200) + "个月前";
            }
            else
            {
                strRet = (mins/525600) + "年前";
            }
        }

        return strRet;
	}

    /**
     * 将毫秒时间戳格式化为相对时间字符串
     * @param timeInMillis 时间戳（以毫秒为单位）
     * @return
     */
	public static String formatRelativeTimeMillis(long timeInMillis)
	{
		// Wraps the timestamp in a Date, so this path never reaches the null case and any long is
		// accepted.
		Date sendTime = new Date();
		sendTime.setTime(timeInMillis);
		return formatRelativeTime(sendTime);
	}

    /**
     * MD5加密
     * @param strSrc 要加密的字符串
     * @return
     */
	public static String md5(String strSrc)
	{
		String strRet = null;
		MessageDigest md5 = null;
		try {
			// Returns null when the runtime has no MD5; otherwise the 16-byte digest becomes 32
			// hex characters.
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			return strRet;
		}

		// getBytes encodes with the platform default charset before hashing.
		byte[] buffer = md5.digest(strSrc.getBytes());
		strRet = toHex(buffer);

		return strRet;
	}

    /**
     * 将字节数组转化为字符串16进制形式输出
     * @param buffer
     * @return
     */
	private static String toHex(byte[] buffer)
	{
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < buffer.length; i++){
			sb.append(byteToHex(buffer[i]));
		}
		return sb.toString();
	} 

    /**
     * 将字节由两个16进制数字表示（正数）
     * @param b
     * @return
     */
	private static String byteToHex(byte b)
	{
		// Java bytes are signed, so negatives shift into 0..255. Example: -1 becomes 255, which
		// prints as "ff"; every byte yields exactly two digits.
		int n = b;
		if (n < 0){
			n = 256 + n;
		}
		int d1 = n / 16;
		int d2 = n % 16;
		return hexDigits[d1] + hexDigits[d2];
	} 

    /**
     * Bundle对象转Json对象，用于传递跳转参数，目前只支持String和Integer
     * @param bundle
     * @return
     */
	public static JSONObject bundleToJson(Bundle bundle)
	{
		JSONObject jsonData = new JSONObject();
		Set<String> keys = bundle.keySet();
		for(String key : keys)
		{
			Object value = bundle.get(key);
			// Any value that is not an Integer or String, null included, aborts the whole
			// conversion with a RuntimeException.
			if (value instanceof Integer || value instanceof String){
				try{
					jsonData.put(key, value);
				}catch (JSONException e){}
			}else{
				throw new RuntimeException("only Integer and String can be extracted");
			}
		}
		return jsonData;
	}

    /**
     * Json对象转Bundle对象，用于传递跳转参数，目前只支持String和Integer
     * @param json
     * @return
     */
	public static Bundle jsonToBundle(JSONObject json)
	{
		Bundle bundle = new Bundle();
		Iterator<String> keys = json.keys();
		while(keys.hasNext()){
			String key = keys.next();
			try{
				Object value = json.get(key);
				// Only String and Integer values are copied; any other JSON value type, such as a
				// boolean or a nested object, throws a RuntimeException.
				if(value instanceof String){
					bundle.putString(key, (String)value);
				}else if(value instanceof Integer){
					bundle.putInt(key, (Integer)value);
				}else{
					throw new RuntimeException("only Integer and String can be re-extracted");
				}
			}catch (JSONException e){}
		}
		return bundle;
	}

    /**
     * 将给出的字符串去掉@符号之后的部分并返回，传入的字符串中不存在@符号时直接返回
     * @param aContent
     * @return
     */
    public static String removeAtSuffix(String aContent)
    {
        String strRet;
        if (aContent == null)
        {
            strRet = null;
        }
        else
        {
            String regular = "@";
            // split takes a regular expression, and "@" matches itself. The first piece is kept,
            // so "abc@xyz" gives "abc" and "@xyz" gives "".
            String[] substrings = aContent.split(regular);
            if (substrings.length > 0)
            {
                strRet = substrings[0];
            }
            else
            {
                // Reached for the input "@" alone, whose split drops both empty pieces and returns
                // no elements, so the input comes back unchanged.
                strRet = aContent;
            }
        }

        return strRet;
    }

}
