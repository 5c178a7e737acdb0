/*
 * Gson-mapped pay request; either field stays null when the JSON leaves it out.
 */
package com.zenvivel.hgame.sdk.plugin.ext.pay;

import com.google.gson.annotations.SerializedName;

/**
 * showPayView 的参数，由 HGameExposedJsApi.showPayView 组装
 */
public class PayArguments {
    @SerializedName("payData")
    public String payData;
    @SerializedName("payType")
    public String payType;
}
