/*
 * Holds a server reply as fastjson reads it: status under Statu, reason under StatusReson, and the
 * payload kept as raw JSON text under BaseModle. The other methods parse that text on demand into
 * an object, a list, a keyed list or a PagingInfo. @JSONType marks PagingInfo and ListResult as
 * ignored so those derived getters are not bound as data.
 */
package com.ixnotia.mobile.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

import java.util.List;

@JSONType(ignores = {"PagingInfo","ListResult"})
public class CallResponse {
	private int status;
	private String statusReson;
	private String result;

	@JSONField(name = "Statu")
	public int getStatus() {
		return status;
	}

	@JSONField(name = "Statu")
	public void setStatus(int status) {
		this.status = status;
	}

	@JSONField(name = "StatusReson")
	public String getStatusReson() {
		return statusReson;
	}

	@JSONField(name = "StatusReson")
	public void setStatusReson(String statusReson) {
		this.statusReson = statusReson;
	}

	@JSONField(name = "BaseModle")
	public String getResult() {
		return result;
	}

	@JSONField(name = "BaseModle")
	public void setResult(String baseModle) {
		this.result = baseModle;
	}

	public <K> K getResult(Class<K> cls) {
		return JSON.parseObject(result, cls);
	}

	// True only for non-empty text that starts with [ and ends with ]; "[1]" counts, while "{}" or
	// "[1]" with a leading space does not.
	public boolean isListResult(){
		return !TextUtils.isEmpty(result)&&result.startsWith("[")&&result.endsWith("]");
	}
	
	public <K> List<K> getResultList(Class<K> cls){
		return JSON.parseArray(result, cls);
	}

	// Returns null when the payload parses to null or the key's value is empty; otherwise parses
	// that value as an array of cls.
	public <K> List<K> getResultList(String key,Class<K> cls){
		JSONObject json = JSON.parseObject(result);
		if(json!=null){
			String arrayStr = json.getString(key);
			if(!TextUtils.isEmpty(arrayStr)){
				return JSON.parseArray(arrayStr,cls);
			}
		}
		return null;
	}

	public boolean containsKey(String key){
		if(TextUtils.isEmpty(result)){
			return false;
		}
		// Array payloads are rejected before parsing, and text that is not a JSON object is caught
		// below, so both count as key absent.
		if(isListResult()){
			return false;
		}
		try {
			JSONObject json = JSON.parseObject(result);
			if(json!=null){
				return json.containsKey(key);
			}
		}catch (JSONException j){
			// not a JSON object: treat as key absent
		}
		return false;
	}
	
	public PagingInfo getPagingInfo(){
		if(!TextUtils.isEmpty(result)){
			return JSON.parseObject(result, PagingInfo.class);
		}
		return null;
	}
}
