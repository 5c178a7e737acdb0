package com.zenvivel.hgame.sdk.plugin;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenvivel.hgame.sdk.plugin.core.HGamePlugin;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginCallbackContext;
import com.zenvivel.hgame.sdk.plugin.ext.info.GameInfo;
import com.zenvivel.hgame.sdk.plugin.ext.info.PageInfo;
import com.zenvivel.hgame.sdk.plugin.ext.info.RoleInfo;

import java.util.ArrayList;

import org.json.JSONException;

public class HGameInfoPlugin extends HGamePlugin {

    public static final String PAGE_CONFIG_DISPLAY_PORTRAIT = "0";
    public static final String PAGE_CONFIG_DISPLAY_LANDSCAPE = "1";
    public static final String PAGE_CONFIG_DISPLAY_BOTH = "2";

    private static final int FORCE_SET_ORIENTATION = 1;
    private static final int FORCE_ORIENTATION_PORTRAIT = 0;
    private static final int FORCE_ORIENTATION_LANDSCAPE = 1;
    private static final int FORCE_ORIENTATION_BOTH = 2;

    private static final int RELOAD_WEBVIEW = 1;

    public static final String ACTION_SHOULD_BACK_BUTTON = "shouldOverBackButton";

    private PageInfo mCurrentPageInfo;
    private GameInfo mCurrentGameInfo;
    private RoleInfo mCurrentRoleInfo;

    private Handler mInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == FORCE_SET_ORIENTATION) {
                int[] orientations = {ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_SENSOR};
                mActivityInterface.getActivity().setRequestedOrientation(orientations[msg.arg1]);
            }
        }
    };

    @Override
    public boolean execute(String action, String args, HGamePluginCallbackContext callbackContext) throws JSONException {
        if (action.equals(HGamePluginConfig.PLUGIN_INFO_SERVICE_ACTION_PAGE_INFO)) {
            this.setPageInfo(args);
            return true;
        } else if (action.equals(HGamePluginConfig.PLUGIN_INFO_SERVICE_ACTION_GAME_INFO)) {
            this.setGameInfo(args);
            return true;
        } else if (action.equals(HGamePluginConfig.PLUGIN_INFO_SERVICE_ACTION_ROLE_INFO)) {
            this.setRoleInfo(args);
            mActivityInterface.onExecuteExtPlugin(action, args, callbackContext);
        }
        return super.execute(action, args, callbackContext);
    }

    @Override
    public Object onMessage(String id, Object data) {
        if (id.equals(ACTION_SHOULD_BACK_BUTTON)) {
            return shouldOverBackButton();
        }
        return super.onMessage(id, data);
    }

    /**
     * 设置游戏信息
     *
     * @param gameInfoString GameInfo格式的json数据
     */
    private void setGameInfo(final String gameInfoString) {
        if (TextUtils.isEmpty(gameInfoString)) {
            mCurrentGameInfo = null;
            return;
        }
        Gson gson = new Gson();
        mCurrentGameInfo = gson.fromJson(gameInfoString, GameInfo.class);
    }

    /**
     * 设置页面信息
     *
     * @param pageInfoString PageInfo格式的json数据
     */
    private void setPageInfo(final String pageInfoString) {
        if (TextUtils.isEmpty(pageInfoString)) {
            mCurrentPageInfo = null;
            return;
        }
        Gson gson = new Gson();
        PageInfo pageInfo = gson.fromJson(pageInfoString, PageInfo.class);

        onPageInfoChanged(pageInfo);
    }

    /**
     * 设置游戏角色信息
     */
    private void setRoleInfo(final String roleInfoString) {
        if (TextUtils.isEmpty(roleInfoString)) {
            mCurrentRoleInfo = null;
            return;
        }
        Gson gson = new Gson();
        mCurrentRoleInfo = gson.fromJson(roleInfoString, RoleInfo.class);
    }

    /**
     * 设置PageInfo
     *
     * @param pageInfo PageInfo对象
     */
    private void onPageInfoChanged(final PageInfo pageInfo) {
        if (pageInfo == null) {
            mCurrentPageInfo = null;
            return;
        }
        setDisplayConfig(pageInfo.display);
        //根据display设置横竖屏

        mCurrentPageInfo = pageInfo;
    }

    private void setDisplayConfig(String display) {
        Message message = Message.obtain(mInfoHandler, FORCE_SET_ORIENTATION);
        if (display.equals(PAGE_CONFIG_DISPLAY_PORTRAIT)) {
            message.arg1 = FORCE_ORIENTATION_PORTRAIT;
            Configuration configuration = mActivityInterface.getActivity().getResources().getConfiguration();
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //横屏模式
                message.arg2 = 1;
            }
        } else if (display.equals(PAGE_CONFIG_DISPLAY_LANDSCAPE)) {
            message.arg1 = FORCE_ORIENTATION_LANDSCAPE;
            Configuration configuration = mActivityInterface.getActivity().getResources().getConfiguration();
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                //竖屏模式
                message.arg2 = 1;
            }
        } else if (display.equals(PAGE_CONFIG_DISPLAY_BOTH)) {
            message.arg1 = FORCE_ORIENTATION_BOTH;
        }
        mInfoHandler.sendMessageDelayed(message, 2 * 1000);
    }

    /**
     * 返回当前的PageInfo
     *
     * @return 当前的PageInfo对象
     */
    private PageInfo getCurrentPageInfo() {
        return mCurrentPageInfo;
    }


    /**
     * 清除当前的PageInfo
     */
    private void clearCurrentPageInfo() {
        mCurrentPageInfo = null;
    }

    /**
     * 返回当前的GameInfo
     *
     * @return 当前的GameInfo对象
     */
    private GameInfo getCurrentGameInfo() {
        return mCurrentGameInfo;
    }

    /**
     * handle backButton event
     * true: 不执行back操作
     * false: 执行back操作
     */
    private boolean shouldOverBackButton() {
        if (mCurrentPageInfo == null) {
            return false;
        }
        return mCurrentPageInfo.overBackButton;
    }

    @Override
    public void pluginInitialize() {
        ArrayList<String> actions = new ArrayList<String>();
        actions.add(HGamePluginConfig.PLUGIN_INFO_SERVICE_ACTION_GAME_INFO);
        actions.add(HGamePluginConfig.PLUGIN_INFO_SERVICE_ACTION_PAGE_INFO);
        HGamePluginConfig.registerAction(HGamePluginConfig.PLUGIN_INFO_SERVICE_NAME, actions);
    }
}
