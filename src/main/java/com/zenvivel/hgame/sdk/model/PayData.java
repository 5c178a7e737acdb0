/*
 * Holds a payment request's fields for Gson under snake-case keys. The three text fields default
 * to empty; app_key, signature and open_id stay null, and timestamp and total_fee stay zero until
 * assigned.
 */
package com.zenvivel.hgame.sdk.model;

import com.google.gson.annotations.SerializedName;

public class PayData {
	@SerializedName("app_key")
	public String app_key;
	@SerializedName("signature")
	public String signature;
	@SerializedName("timestamp")
	public long timestamp;
	@SerializedName("description")
	public String description = "";
	@SerializedName("subject")
	public String subject = "";
	@SerializedName("orderno")
	public String orderno = "";
	@SerializedName("total_fee")
	public double total_fee;
	@SerializedName("open_id")
	public  String open_id;
	
}
