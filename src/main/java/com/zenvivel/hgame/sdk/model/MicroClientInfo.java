package com.zenvivel.hgame.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * 最新小客户端信息
 */
public class MicroClientInfo {
	
	/**
	 * Every field is a string, so versions and ids arrive as text and default to empty.
	 */
	@SerializedName("mcVersion")
	public String mcVersion = "";
	@SerializedName("sdkVersion")
	public String sdkVersion = "";
	@SerializedName("mcCoreType")
	public String mcCoreType = "";
	@SerializedName("mcName")
	public String mcName = "";
	@SerializedName("mcGameId")
	public String mcGameId = "";
	@SerializedName("mcAppId")
	public String mcAppId = "";
	
}
