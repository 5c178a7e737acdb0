/*
 * Runs the launcher start sequence: channel SDK init, config setup, channel login, then opening
 * the game. startMicroClient starts channel init through a ThirdPTBaseHandler, creating it if
 * needed, and the handler answers through the HGameResultCallback methods here. onInitSuccess runs
 * the INIT task, which loads MCConfig, registers share keys and client info, then asks for login
 * content, which logs in or restarts init depending on mCurrentInitState. onLoginSuccess picks a
 * URL and starts the X5 game task. Activity lifecycle calls are forwarded to the handler, and
 * state changes are reported to an optional listener.
 */
package com.zenvivel.hgame;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenvivel.hgame.sdk.HGameSDKAndroid;
import com.zenvivel.hgame.sdk.browser.base.HGameBaseFactory;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginCallbackContext;
import com.zenvivel.hgame.thirdsdk.HGameResultCallback;
import com.zenvivel.hgame.thirdsdk.HGameThirdSDKImpl;

import rx.Observable;

/**
 * 微端开始游戏管理类
 * 控制初始化，渠道登录，启动游戏的流程
 */
public class MicroClientManager implements HGameResultCallback {

    /**
     * Channel init progress. Only INIT_IDLE lets initPTEnv start an init; with PROGRESS, SUCCESS
     * or FAIL it does nothing, and SHOW_LOGIN_CONTENT reads this value to choose between logging
     * in and starting init.
     */
    private static final int INIT_IDLE = 0;                  // 初始始化状态
    private static final int INIT_PROGRESS = -1;                     // 进行中
    private static final int INIT_SUCCESS = 1;                       // 成功
    private static final int INIT_FAIL = 2;                          // 失败

    /**
     * 空闲状态
     */
    protected static final int MICRO_CLIENT_STATE_IDLE = 0;

    /**
     * 初始化状态
     */
    protected static final int MICRO_CLIENT_STATE_INIT = 1;

    /**
     * 请求更新状态
     */
    protected static final int MICRO_CLIENT_STATE_REQUEST_UPDATE = 2;

    /**
     * 文件更新状态
     */
    protected static final int MICRO_CLIENT_STATE_UPDATE_DOWNLOAD = 3;

    /**
     * 安装中状态
     */
    protected static final int MICRO_CLIENT_STATE_INSTALL = 4;

    /**
     * 启动游戏状态
     */
    protected static final int MICRO_CLIENT_STATE_OPEN_GAME = 5;

    /**
     * 本地检查状态
     */
    protected static final int MICRO_CLIENT_STATE_CHECK_LOCAL = 6;

    /**
     * 请求Xwalk下载
     */
    protected static final int MICRO_CLIENT_STATE_REQUEST_XWALK_DOWNLOAD = 7;

    /**
     * Xwalk下载状态
     */
    protected static final int MICRO_CLIENT_STATE_XWALK_DOWNLOAD = 8;

    /**
     * 显示登录入口状态
     */
    protected static final int MICRO_CLIENT_STATE_LOGIN_CONTENT = 9;

    /**
     * 等待渠道登录状态
     */
    protected static final int MICRO_CLIENT_STATE_WAITING_LOGIN = 16;

    /**
     * 结束渠道登录
     */
    protected static final int MICRO_CLIENT_STATE_FINISH_LOGIN = 17;

    /**
     * 重新渠道登录
     */
    protected static final int MICRO_CLIENT_STATE_RELOGIN = 18;

    /**
     * 初始化
     */
    protected static final int MICRO_CLIENT_TASK_INIT = 0;

    /**
     * 启动游戏正常模式
     */
    protected static final int MICRO_CLIENT_TASK_START_GAME_NORMAL = 6;

    /**
     * 启动游戏x5模式
     */
    protected static final int MICRO_CLIENT_TASK_START_GAME_X5 = 8;

    /**
     * 显示登录
     */
    protected static final int MICRO_CLIENT_TASK_SHOW_LOGIN_CONTENT = 21;

    /**
     * 渠道登录
     */
    protected static final int MICRO_CLIENT_TASK_LOGIN_WITH_PT = 20;

    /**
     * 渠道初始化
     */
    protected static final int MICRO_CLIENT_TASK_PT_INIT = 22;

    /**
     * 假任务
     */
    protected static final int MICRO_CLIENT_TASK_DUMMY = 23;

    /**
     * Open type passed to openGameView when startGameImmediately has no URL to load.
     */
    public static final int OPEN_GAME_TYPE_X5 = 2;

    /**
     * 渠道处理类
     */
    private ThirdPTBaseHandler mPtHandler;

    /**
     * 当前状态
     */
    private int mCurrentState = MICRO_CLIENT_STATE_IDLE;

    /**
     * 当前初始化状态
     */
    private int mCurrentInitState = INIT_IDLE;

    /**
     * Optional; changeCurrentState notifies it only when set.
     */
    private MicroClientStatusChangeListener mMicroClientStatusChangeListener;
    /**
     * Hosting activity, used as the Context and for loadUrl, finish and showReloginScreen.
     */
    private MainActivity mContext;


    public MicroClientManager(MainActivity context) {
        mContext = context;
    }

    /**
     * 初始化渠道环境
     */
    private void initPTEnv() {
        if (mCurrentInitState == INIT_IDLE) {
            if (mPtHandler != null) {
                mPtHandler.init();
                mCurrentInitState = INIT_PROGRESS;
            } else {
                // Builds the handler with this manager as its callback and a JSON product config;
                // onCreate builds the same handler if it runs first, in which case the other
                // branch is taken.
                mPtHandler = new ThirdPTBaseHandler(mContext, this, "{\"product_code\":\"YOUR_PRODUCT_CODE\",\"product_key\":\"YOUR_PRODUCT_KEY\"}");
                // Marked in progress before init() so that a success or failure callback fired
                // during init() is not overwritten afterwards.
                mCurrentInitState = INIT_PROGRESS;
                mPtHandler.init();
            }
        }
    }

    /**
     * 初始化渠道环境
     */
    private void requestPTInit() {
        initPTEnv();
    }

    /**
     * 改变当前状态
     *
     * @param state 目标状态
     */
    public void changeCurrentState(int state) {
        // The state is stored and then sent to the listener with no check for a repeated value, so
        // setting the same state twice notifies twice.
        mCurrentState = state;
        if (mMicroClientStatusChangeListener != null) {
            mMicroClientStatusChangeListener.onMicroClientStatusChange(state);
        }
    }

    /**
     * 退出应用
     */
    public void exitApplication() {
        // Does nothing if the handler has not been created yet by onCreate or init.
        if (mPtHandler != null) {
            mPtHandler.exitApplication();
        }
    }

    /**
     * 初始化Config
     */
    public Observable<MCConfig> initMCConfig() {
        // 初始化渠道参数
        final MCConfig config = MCConfig.getInstance(mContext);

        // 初始化分享
        MCConfig.MCShareItem wx = MCConfig.getInstance(mContext).getShareItem("wx");
        // Each share platform is registered only if the config has an entry for it, so a missing
        // entry just skips that platform.
        if (wx != null) {
            HGameSDKAndroid.initWX(wx.getId(), wx.getKey());
        }

        MCConfig.MCShareItem weibo = MCConfig.getInstance(mContext).getShareItem("weibo");
        if (weibo != null) {
            HGameSDKAndroid.initWeibo(weibo.getId(), weibo.getCallback(), weibo.getScope());
        }

        MCConfig.MCShareItem qq = MCConfig.getInstance(mContext).getShareItem("qq");
        if (qq != null) {
            HGameSDKAndroid.initQQ(qq.getId(), qq.getScope());
        }
        // 初始化游戏参数
        HGameSDKAndroid.setMicroClientInfo(MCConfig.getInstance(mContext).getMcName(), MCConfig.getInstance(mContext).getMcAppVersion(),
                MCConfig.getInstance(mContext).getMcGameId(), MCConfig.getInstance(mContext).getMcAppId(),
                MCConfig.getInstance(mContext).getMcCoreType(), MCConfig.getInstance(mContext).getMcOpenGameType());

        // The icon is looked up by name, iconName plus iconSuffix, with iconType as the resource
        // type in this package; Android returns 0 when no such resource exists.
        HGameSDKAndroid.setIcon(mContext.getResources().getIdentifier(MCConfig.getInstance(mContext).getIconName() + MCConfig.getInstance(mContext).getIconSuffix(), MCConfig.getInstance(mContext).getIconType(), mContext.getPackageName()));

        // When reached from the INIT task, init has already succeeded, so this call does nothing.
        requestPTInit();

        // All setup above runs at call time; the Observable only emits the already loaded config
        // instance.
        return Observable.just(config);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPtHandler != null) {
            mPtHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (mPtHandler != null) {
            mPtHandler.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Creates the handler on first call so that later lifecycle forwards and initPTEnv reuse the
     * same instance.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        if (mPtHandler == null) {
            mPtHandler = new ThirdPTBaseHandler(mContext, this, "{\"product_code\":\"YOUR_PRODUCT_CODE\",\"product_key\":\"YOUR_PRODUCT_KEY\"}");
        }
        if (mPtHandler != null) {
            mPtHandler.onCreate(activity, savedInstanceState);
        }
    }

    public void onDestroy() {
        if (mPtHandler != null) {
            mPtHandler.onDestroy();
        }
    }

    public void onExecuteExtPlugin(String event, String data, HGamePluginCallbackContext callbackContext) {
        if (mPtHandler != null) {
            mPtHandler.onExecuteExtPlugin(event, data, callbackContext);
        }
    }

    @Override
    public void onExit() {
    }

    @Override
    public void onInitFail() {
        // After a failure SHOW_LOGIN_CONTENT ignores its task and initPTEnv will not start init
        // again.
        mCurrentInitState = INIT_FAIL;
    }

    @Override
    public void onInitSuccess() {
        mCurrentInitState = INIT_SUCCESS;
        // Continues the start sequence: config setup, then the login request.
        startTask(new Task(MICRO_CLIENT_TASK_INIT));
    }

    @Override
    public void onLoginCancel() {
        // Cancel and failure both move to the relogin state, which is only reported to the
        // listener.
        changeCurrentState(MICRO_CLIENT_STATE_RELOGIN);
    }

    @Override
    public void onLoginFail() {
        changeCurrentState(MICRO_CLIENT_STATE_RELOGIN);
    }

    @Override
    public void onLoginSuccess(HGameThirdSDKImpl.PTLoginData userData) {
        // Version code is parsed as an int and compared with the value from checkIsAbandon; for
        // example version 12 with abandon 10 builds the game URL from the index URL and user data,
        // while abandon 12 or more gives the abandon page. A non-numeric version code makes
        // parseInt throw NumberFormatException.
        int abandon=new RequestApi(mContext).checkIsAbandon();
        String url=Integer.parseInt(MCConfig.getInstance(mContext).getMcVersionCode())>abandon ?mPtHandler.createIndexUrl(MCConfig.getInstance(mContext).getMcIndexUrl(), userData):MCConfig.getInstance(mContext).getAbandonPage();
        // The URL travels as task data; a null or empty URL falls back to startGameImmediately.
        startTask(new Task(MICRO_CLIENT_TASK_START_GAME_X5, url));
    }

    @Override
    public void onPayCancel() {
    }

    @Override
    public void onPayFail() {

    }

    @Override
    public void onPaySuccess() {

    }

    @Override
    public void onRelogin() {
        mContext.showReloginScreen();
    }

    public void onNewIntent(Intent intent) {
        if (mPtHandler != null) {
            mPtHandler.onNewIntent(intent);
        }
    }

    public void onPause() {
        if (mPtHandler != null) {
            mPtHandler.onPause();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mPtHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onRestart() {
        if (mPtHandler != null) {
            mPtHandler.onRestart();
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (mPtHandler != null) {
            mPtHandler.onRestoreInstanceState(savedInstanceState);
        }
    }

    public void onResume() {
        if (mPtHandler != null) {
            mPtHandler.onResume();
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        if (mPtHandler != null) {
            mPtHandler.onSaveInstanceState(outState);
        }
    }

    public void onStart() {
        if (mPtHandler != null) {
            mPtHandler.onStart();
        }
    }

    public void onStop() {
        if (mPtHandler != null) {
            mPtHandler.onStop();
        }
    }

    public void setMicroClientStatusChangeListener(MicroClientStatusChangeListener listener) {
        mMicroClientStatusChangeListener = listener;
    }

    /**
     * 直接开始游戏，不重更新文件
     */
    public void startGameImmediately() {
        // 启动游戏
        HGameSDKAndroid.openGameView(mContext, MCConfig.getInstance(mContext).getMcIndexUrl(), OPEN_GAME_TYPE_X5, false);
        // The launcher activity is closed once the game view is opened.
        mContext.finish();
    }

    /**
     * 直接开始游戏，不重更新文件-WithUrl
     */
    public void startGameImmediatelyWithUrl(String url) {
        // Loads into the current activity with the X5 core and leaves it open, unlike
        // startGameImmediately.
        mContext.loadUrl(url, HGameBaseFactory.HGameCoreType.X5_WEB_VIEW, false);
    }

    /**
     * 通过启动器启动更新/启动游戏
     */
    public void startMicroClient() {
        // Entry point of the start sequence; the INIT task follows only after the handler reports
        // success.
        startTask(new Task(MICRO_CLIENT_TASK_PT_INIT));
    }

    /**
     * 开始任务

     * @param task 任务
     */
    public void startTask(Task task) {
        // Dispatches on the action code; nested startTask calls run synchronously, and unknown
        // codes do nothing.
        if (task.getTaskAction() == MICRO_CLIENT_TASK_PT_INIT) {
            requestPTInit();
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_INIT) {
            initMCConfig();
            // The extra data 2 is not read by the SHOW_LOGIN_CONTENT branch.
            startTask(new Task(MICRO_CLIENT_TASK_SHOW_LOGIN_CONTENT, 2));
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_START_GAME_X5) {
            // 开始游戏
            changeCurrentState(MICRO_CLIENT_STATE_OPEN_GAME);
            // Task data must be a String or null; any other type makes this cast throw
            // ClassCastException.
            if (TextUtils.isEmpty((String) task.getTaskData())) {
                startGameImmediately();
            } else {
                startGameImmediatelyWithUrl((String) task.getTaskData());
            }
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_LOGIN_WITH_PT) {
            // Login and pay are prepared before login starts; the result comes back through
            // onLoginSuccess, onLoginFail or onLoginCancel.
            mPtHandler.initLogin();
            mPtHandler.initPay();
            mPtHandler.login();
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_SHOW_LOGIN_CONTENT) {
            // Before init, channel init is started first. While init is in progress or has failed
            // the task is dropped; a later onInitSuccess starts the login path again.
            if (mCurrentInitState == INIT_SUCCESS) {
                startTask(new Task(MICRO_CLIENT_TASK_LOGIN_WITH_PT));
            } else if ((mCurrentInitState == INIT_IDLE)) {
                // Only the idle state restarts channel init; INIT_PROGRESS and INIT_FAIL drop the
                // task.
                startTask(new Task(MICRO_CLIENT_TASK_PT_INIT));
            }
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_DUMMY) {
            // 假任务，不做任何处理
        }
    }

    /**
     * Mutable holder for an action code, an untyped payload and an extra string; startTask reads
     * only the code and the payload.
     */
    public static class Task {
        private int taskAction;
        private Object taskData;
        private String taskStrData;

        public Task(int taskAction) {
            this(taskAction, null);
        }

        public Task(int taskAction, Object taskData) {
            this(taskAction, taskData, null);
        }

        public Task(int taskAction, Object taskData, String taskStrData) {
            this.taskAction = taskAction;
            this.taskData = taskData;
            this.taskStrData = taskStrData;
        }

        public int getTaskAction() {
            return taskAction;
        }

        public Object getTaskData() {
            return taskData;
        }

        public String getTaskStrData() {
            return taskStrData;
        }

        public void setTaskAction(int taskAction) {
            this.taskAction = taskAction;
        }

        public void setTaskData(Object taskData) {
            this.taskData = taskData;
        }

        public void setTaskStrData(String taskStrData) {
            this.taskStrData = taskStrData;
        }
    }

    /**
     * Receives the MICRO_CLIENT_STATE_* values passed to changeCurrentState.
     */
    public interface MicroClientStatusChangeListener {
        void onMicroClientStatusChange(int status);
    }
}
