/*
 * Models a new-game lookup. The outer class is the Gson-parsed reply with code, message and a
 * NewGameData payload, and Input builds the UTF-8 form body that requests it. Input sends appkey
 * only after setAppKey has run, then appends any caller-supplied pairs in list order.
 */
package com.zenvivel.hgame.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class NewGameRequest {
	@SerializedName("code")
	public int code = 0;
	@SerializedName("message")
	public String message = "";
	/**
	 * data starts as an empty NewGameData, so a reply without a "data" key still gives a non-null
	 * payload.
	 */
	@SerializedName("data")
	public NewGameData data = new NewGameData();
	
	public int getCode() {
		return code;
	}
	public String getMessage() {
		return message;
	}
	public NewGameData getNewGameData() {
		return data;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setNewGameData(NewGameData data) {
		this.data = data;
	}
	
	static public class NewGameData {
		@SerializedName("id")
		public int id = 0;
		@SerializedName("name")
		public String name = "";
		@SerializedName("url")
		public String url = "";
		@SerializedName("logo")
		public String logo = "";
		@SerializedName("summary")
		public String summary = "";
	}
	
	static public class Input implements InputBuilder {
		@Override
		public HttpEntity buildEntity() throws UnsupportedEncodingException {
			return buildEntity(null);
		}
		@Override
		public HttpEntity buildEntity(ArrayList<NameValueObj> appendixs)
				throws UnsupportedEncodingException {
			List<NameValuePair> postParams = new LinkedList<NameValuePair>();
	    	if(inputSet.containsKey("appkey"))
				postParams.add(new BasicNameValuePair("appkey",appkey));
	    	// Extra pairs come after appkey in list order. With appkey "k" and one pair
	    	// ("page","2"), the body encodes as appkey=k&page=2. A pair keyed "appkey" is added as
	    	// a second entry, not merged.
	    	if(appendixs!=null){
	    		for(NameValueObj obj:appendixs){
	    			postParams.add(new BasicNameValuePair(obj.key, obj.value));
	    		}
	    	}
			return new UrlEncodedFormEntity(postParams,"utf-8");
		}
		@SerializedName("appkey")
		public String  appkey = "";
		public String getAppkey(){
			return this.appkey;
		}
		/**
		 * Package-private set marker; only its keys are checked.
		 */
		HashMap<String, Integer> inputSet = new HashMap<String, Integer>();
		public void setAppKey(String appkey){
	    	this.appkey = appkey;
	    	inputSet.put("appkey", 1);
	    }
	}
}
