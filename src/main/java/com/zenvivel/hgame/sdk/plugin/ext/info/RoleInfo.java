package com.zenvivel.hgame.sdk.plugin.ext.info;

/**
 * 页面上报的角色信息，由 Info 插件保存；渠道所需的字段由 HGameThirdSDKImpl 自行解析
 */
public class RoleInfo {
}
