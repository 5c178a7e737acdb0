/*
 * Holds a shortcut's name, target URL and logo URL for Gson, each defaulting to an empty string.
 */
package com.zenvivel.hgame.sdk.plugin.ext.shortcut;

import com.google.gson.annotations.SerializedName;

public class ShortCutData {
	
	@SerializedName("name")
    public String name = "";
	
	@SerializedName("url")
    public String url = "";
	
	@SerializedName("logoUrl")
    public String logoUrl = "";
}
