/*
 * Carries one plugin outcome, made of a status, a message, a display message and optional string
 * or JSON data, and packs it into the JSON object the queue sends to js. The enum ordinal is
 * stored, and getStatus folds it into three js codes: 0 for SUCCESS, -1 for CANCEL and -2 for
 * every other status.
 */
package com.zenvivel.hgame.sdk.plugin.core;

import java.util.HashMap;

import org.json.JSONObject;

public class HGamePluginResult {
    /**
     * 定义枚举
     *
     */
    public enum Status {
        /**
         * StatusMessages is indexed by ordinal, so adding or reordering a constant here needs the
         * same change in that array.
         */
        SUCCESS, CANCEL, ERROR, CLASS_NOT_FOUND_EXCEPTION, INVALID_ACTION, JSON_EXCEPTION,
    }

    /** 返回数据格式 字符串 */
    public static final int MESSAGE_TYPE_STRING = 1;
    /** 返回数据格式 JSON 对象 */
    public static final int MESSAGE_TYPE_JSON = 2;
    /** 返回数据格式 NULL */
    public static final int MESSAGE_TYPE_NULL = 3;

    /** Status 中所有成员的描述 */
    public static String[] StatusMessages =
        new String[] {
            "Success", "Cancel", "Error", "Class not found", "Invalid action", "JSON error"
        };
    /** 返回给 js 端的取消 code */
    public static int RESULT_CODE_CANCEL = -1;
    /** 返回给 js 端的失败 code */
    public static int RESULT_CODE_FAIL = -2;
    /** 返回给 js 端的成功 code */
    public static int RESULT_CODE_SUCCESS = 0;

    protected int status;

    protected String message;

    protected String showMessage;
    /** 返回给 js 端的数据 */
    protected String strDataMessage;
    /** 返回数据格式 */
    protected int dataType;
    /** 返回给 js 端的数据 编码 */
    protected String encodeDataMessage;

    /**
     * @param status
     */
    public HGamePluginResult(Status status) {
        this(status, StatusMessages[status.ordinal()]);
    }

    /**
     * @param status
     * @param message
     */
    public HGamePluginResult(Status status, String message) {
        this(status, message, message);
    }

    /**
     * @param status
     * @param message
     * @param showMessage
     */
    public HGamePluginResult(Status status, String message, String showMessage) {
        // An empty data string is passed, so results built through the shorter constructors report
        // MESSAGE_TYPE_STRING rather than MESSAGE_TYPE_NULL.
        this(status, message, showMessage, "");
    }

    /**
     * @param status 状态
     * @param message 结果信息
     * @param showMessage 展示信息
     * @param strData
     */
    public HGamePluginResult(Status status, String message, String showMessage, String strData) {
        this.status = status.ordinal();
        this.message = message;
        this.showMessage = showMessage;
        this.strDataMessage = strData;
        this.dataType = strData == null ? MESSAGE_TYPE_NULL : MESSAGE_TYPE_STRING;
    }

    /**
     * 数据为json类型
     * @param status 状态
     * @param message 结果信息
     * @param showMessage 展示信息
     * @param jsonData 数据
     */
    public HGamePluginResult(Status status, String message, String showMessage, JSONObject jsonData) {
        this.status = status.ordinal();
        this.message = message;
        this.showMessage = showMessage;
        this.dataType = MESSAGE_TYPE_JSON;
        // The JSON is serialized at construction and strDataMessage stays null, so getEncodeData
        // returns this text. A null jsonData throws NullPointerException here.
        this.encodeDataMessage = jsonData.toString();
    }

    public int getDataType() {
        return dataType;
    }

    public String getEncodeData() {
        // JSON-encoded data takes precedence over plain string data.
        return encodeDataMessage != null ? encodeDataMessage : strDataMessage;
    }

    public String getMessage() {
        return this.message;
    }

    public JSONObject getPackageResultJSON() {
        HashMap<String, String> map = new HashMap<String, String>();
        // Every value is a string, so the code travels as text. For example, new
        // HGamePluginResult(Status.INVALID_ACTION) packs code "-2", message and showMessage
        // "Invalid action", and data "".
        map.put("code", getStatus() + "");
        map.put("message", getMessage());
        map.put("showMessage", getShowMessage());
        map.put("data", getEncodeData());
        return new JSONObject(map);
    }

    public String getPackageResultStr() {
        return getPackageResultJSON().toString();
    }

    public String getShowMessage() {
        return this.showMessage;
    }

    public int getStatus() {
        int status = this.status;
     // 设置返回给 js 端的状态码
        if (status == Status.CANCEL.ordinal()) {
            return RESULT_CODE_CANCEL;
        } else if (status == Status.SUCCESS.ordinal()) {
            return RESULT_CODE_SUCCESS;
        } else {
            return RESULT_CODE_FAIL;
        }
    }

    public String getStrData() {
        return strDataMessage;
    }
}
