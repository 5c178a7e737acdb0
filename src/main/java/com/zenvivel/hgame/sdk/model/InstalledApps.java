/*
 * Models the installed-apps report. The outer class is the server's code/msg reply,
 * InstalledAppDeviceInfo carries device identifiers under Gson keys, and Input builds the UTF-8
 * form body for the upload. Input posts list and info only after their setters have run, so
 * callers set those fields first and then call buildEntity.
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

public class InstalledApps {
	@SerializedName("code")
	public int code = 0;
	@SerializedName("msg")
	public String message = "";
	
	public int getCode() {
		return code;
	}
	public String getMessage() {
		return message;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
	static public class InstalledAppDeviceInfo {
		@SerializedName("info")
		public String info = "";

		@SerializedName("pt")
		public String pt = "";

		@SerializedName("appid")
		public String appid = "";

		@SerializedName("id")
		public String id = "";

		/**
		 * Writes the appid field despite the underscore in the setter's name.
		 */
		public void setApp_id(String id) {
			this.appid = id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setInfo(String info) {
			this.info = info;
		}

		public void setPt(String string) {
			this.pt = string;
		}
	}
	
	static public class Input implements InputBuilder {
		@Override
		public HttpEntity buildEntity() throws UnsupportedEncodingException {
			// Delegates with a null appendixs list.
			return buildEntity(null);
		}
		@Override
		public HttpEntity buildEntity(ArrayList<NameValueObj> appendixs)
				throws UnsupportedEncodingException {
			List<NameValuePair> postParams = new LinkedList<NameValuePair>();
	    	// When both are set, list is added before info, so the encoded body reads
	    	// list=a&info=b for list "a" and info "b".
	    	if(inputMap.containsKey("list"))
	    		postParams.add(new BasicNameValuePair("list",list));
	    	if(inputMap.containsKey("info"))
	    		postParams.add(new BasicNameValuePair("info",info));
	    	return new UrlEncodedFormEntity(postParams,"utf-8");
		}
		@SerializedName("list")
		public String list = "";
		
		@SerializedName("info")
		public String info = "";
		
		/**
		 * Records which setters have run; the keys matter and the value 1 is never read.
		 */
		private HashMap<String, Integer> inputMap = new HashMap<String, Integer>();
		public void setInfo(String info) {
			this.info = info;
			inputMap.put("info", 1);
		}
		public void setList(String list) {
			this.list = list;
			inputMap.put("list", 1);
		}
		
		
	}
}
