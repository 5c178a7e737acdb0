/*
 * Holds the latest micro-client version, download URL, force flag and core type as read by Gson;
 * isForce defaults to false and mcCoreType to null.
 */
package com.zenvivel.hgame.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * 最新小客户端信息
 */
public class UpdateMicroClientInfo {
	
	@SerializedName("mcVersion")
	public String mcVersion = "";
	
	@SerializedName("mcUrl")
	public String mcUrl = "";
	
	@SerializedName("isForce")
	public boolean isForce;
	
	@SerializedName("mcCoreType")
	public String mcCoreType;
	
	
}
