package com.zenvivel.hgame.sdk.model;

/**
 * 分享参数，Share 插件只判断其是否为空
 */
public class ShareData {
}
