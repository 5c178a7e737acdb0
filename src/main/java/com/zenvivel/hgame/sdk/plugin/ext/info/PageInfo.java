/*
 * Gson target for the page settings reply. String fields that the reply leaves out keep their ""
 * initializers rather than becoming null.
 */
package com.zenvivel.hgame.sdk.plugin.ext.info;

import com.google.gson.annotations.SerializedName;

/**
 * 服务器页面配置
 */
public class PageInfo {
	/**
	 * Server page settings. overBackButton is false when the reply leaves it out.
	 */
	@SerializedName("pageType")
	public String pageType = "";
	@SerializedName("overBackButton")
	public boolean overBackButton = false;
	@SerializedName("display")
	public String display = "";
}
