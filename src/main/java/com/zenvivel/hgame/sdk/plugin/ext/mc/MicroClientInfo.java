/*
 * Carries micro-client details (version, SDK version, core type, name, game id, app id and CPU)
 * for Gson, with camelCase JSON keys mapped onto snake_case fields that each default to empty.
 */
package com.zenvivel.hgame.sdk.plugin.ext.mc;

import com.google.gson.annotations.SerializedName;

/**
 * 最新小客户端信息
 */
public class MicroClientInfo {
	
	@SerializedName("mcVersion")
	public String mc_version = "";
	@SerializedName("sdkVersion")
	public String sdk_version = "";
	@SerializedName("mcCoreType")
	public String mc_core_type = "";
	@SerializedName("mcName")
	public String mc_name = "";
	@SerializedName("mcGameId")
	public String mc_game_id = "";
	@SerializedName("mcAppId")
	public String mc_app_id = "";
	@SerializedName("mcCpu")
	public String mc_cpu = "";
	
}
