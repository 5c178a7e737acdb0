/*
 * Models a device-report exchange. The outer class holds the server's code/msg reply, Input turns
 * a device info string into a UTF-8 form body, and DeviceInforRequest carries the device fields
 * that Gson writes under short JSON keys. Input posts a field only after its setter has run, so a
 * field that is never set is left out of the form rather than sent as an empty string.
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

public class DeviceInfo {
	/**
	 * Gson maps the JSON keys "code" and "msg" onto these fields; code starts at 0 and message at
	 * empty if the reply leaves them out.
	 */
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
	
	static public class Input implements InputBuilder{
		/**
		 * Records which setters have run; only the keys are read, and the value 1 is just a
		 * marker.
		 */
		private HashMap<String, Integer> inputMap = new HashMap<String, Integer>();
		@Override
		public HttpEntity buildEntity() throws UnsupportedEncodingException {
			return buildEntity(null);
		}
		@Override
		public HttpEntity buildEntity(ArrayList<NameValueObj> appendixs)
				throws UnsupportedEncodingException {
	        List<NameValuePair> postParams = new LinkedList<NameValuePair>();
	    	// The check reads the marker, not the value, so setInfo("") still posts info= while
	    	// never calling setInfo leaves the key out.
	    	if(inputMap.containsKey("info"))
	    		postParams.add(new BasicNameValuePair("info",info));
	    	return new UrlEncodedFormEntity(postParams,"utf-8");
		}
		@SerializedName("info")
		public String info = "";
		public void setInfo(String info) {
			this.info = info;
			inputMap.put("info", 1);
		}
	}

	/**
	 * Every field defaults to empty except os, which stays "android" unless assigned directly,
	 * since no setter writes it.
	 */
	public static class DeviceInforRequest {
		@SerializedName("ver")
		public String ver = "";

		@SerializedName("info")
		public String info = "";

		@SerializedName("tfc")
		public String lastTrafficBytes = "";

		@SerializedName("nt")
		public String network = "";

		@SerializedName("id")
		public String id = "";

		@SerializedName("im")
		public String imei = "";

		@SerializedName("mac")
		public String mac = "";

		@SerializedName("idmd5")
		public String id_md5 = "";

		@SerializedName("pt")
		public String pt = "";

		@SerializedName("appid")
		public String appid = "";

		@SerializedName("gameid")
		public String gameid = "";

		@SerializedName("os")
		public String os = "android";

		/**
		 * Setter names differ from field names here: setApp_id writes appid, and setIdMd5 below
		 * writes id_md5.
		 */
		public void setApp_id(String id) {
			this.appid = id;
		}

		public void setGameid(String id) {
			this.gameid = id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setIdMd5(String string) {
			this.id_md5 = string;
		}

		public void setImei(String imei) {
			this.imei = imei;
		}

		public void setInfo(String info) {
			this.info = info;
		}

		public void setLastTrafficBytes(String bytes) {
			this.lastTrafficBytes = bytes;
		}

		public void setMac(String string) {
			this.mac = string;
		}

		public void setNetwork(String network) {
			this.network = network;
		}

		public void setPt(String string) {
			this.pt = string;
		}

		public void setVer(String versionName) {
			this.ver = versionName;
		}
	}
}
