/*
 * Holds a game's id, URL, display value, name and logo as read by Gson; the id defaults to 0 and
 * the text fields to empty.
 */
package com.zenvivel.hgame.sdk.plugin.ext.info;

import com.google.gson.annotations.SerializedName;

public class GameInfo {
	@SerializedName("gameId")
	public int gameId = 0;
	@SerializedName("gameUrl")
	public String gameUrl = "";
	@SerializedName("gameDisplay")
	public String gameDisplay = "";
	@SerializedName("gameName")
	public String gameName = "";
	@SerializedName("gameLogo")
	public String gameLogo = "";
}
