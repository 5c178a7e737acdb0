/*
 * Keeps a registry of plugin entries by service name and a cache of live plugin objects, creating
 * each plugin from its class name the first time its service is looked up. Calls from the bridge
 * arrive at exec or execSync, which resolve the plugin through getPlugin and hand it the raw
 * argument string. Async results go back through a callback context, and sync results are returned
 * as strings. Lifecycle and message calls fan out over the cached plugins only, so a plugin that
 * was never looked up receives none of them.
 */
package com.zenvivel.hgame.sdk.plugin.core;

import android.content.Intent;
import android.text.TextUtils;

import com.zenvivel.hgame.sdk.browser.HGameInterface;
import com.zenvivel.hgame.sdk.browser.base.HGameWebView;
import com.zenvivel.hgame.sdk.util.LOG;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class HGamePluginManager {
    /** 插件名(简单描述) */
    private static String TAG = "HGamePluginManager";
    /** 当前 webview */
    private HGameWebView mWebView;
    /** 交互类 */
    private HGameInterface mActivityInterface;
    
    /** 指定ID 对应插件 */
    private final HashMap<String, HGamePluginEntry> entryMap = new HashMap<String, HGamePluginEntry>();
    /** 插件运行环境 */
    private final HashMap<String, HGamePlugin> pluginMap = new HashMap<String, HGamePlugin>();

    /**
     * @param webView
     * @param activityInterface
     * @param plugins
     */
    public HGamePluginManager(HGameWebView webView, HGameInterface activityInterface,
            List<HGamePluginEntry> plugins) {
        this.mWebView = webView;
        mActivityInterface = activityInterface;
        // Runs after both fields are set, because addService initializes any plugin instance an
        // entry carries with this webview and interface.
        setPluginEntries(plugins);
    }
    /**
     * 初始化插件
     * @param className 插件类名
     * @return 插件对象
     */
    private HGamePlugin instantiatePlugin(String className) {
        HGamePlugin ret = null;
        try {
            Class<?> c = null;
            if (!TextUtils.isEmpty(className)) {
                c = Class.forName(className);
            }
            // An empty or null name leaves c null. Only subclasses of HGamePlugin are created, and
            // newInstance needs an accessible no-argument constructor; the three caught reflection
            // failures are printed and give null.
            if ((c != null) && HGamePlugin.class.isAssignableFrom(c)) {
                ret = (HGamePlugin) c.newInstance();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
         catch (InstantiationException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 添加指定插件映射<br>
     * 同时加入到 插件运行环境
     * @param entry
     */
    public void addService(HGamePluginEntry entry) {
        this.entryMap.put(entry.service, entry);
        // An entry with a ready instance is initialized and cached at once; an entry with only a
        // class name waits for getPlugin.
        if (entry.plugin != null) {
            entry.plugin.privateInitialize(mWebView, mActivityInterface);
            pluginMap.put(entry.service, entry.plugin);
        }
    }

    /**
     *
     * @param service 服务组件名
     * @param clazz 服务类名
     */
    public void addService(String service, String clazz) {
        // The entry is marked to load at startup but is not created here; startupPlugins or the
        // first getPlugin call creates it.
        HGamePluginEntry entry = new HGamePluginEntry(service, clazz, true);
        addService(entry);
    }

    /**
     * 执行 aysnc call<br>
     * @param service 执行的插件名<br>
     * service 指定了插件名和类名<br>
     * @param action 调用的方法名
     * @param callbackId 回调函数id
     * @param rawArgs 参数
     */
    public void exec(String service, String action, String callbackId, String rawArgs) {
        // An unknown service, or one whose class cannot be created, is only logged, so no result
        // reaches the js callback.
        HGamePlugin plugin = getPlugin(service);
        if (plugin == null) {
            LOG.d(TAG, "exec() call to unknown plugin:" + service);
            return;
        }
        //封装callback上下文
        HGamePluginCallbackContext callbackContext =
                new HGamePluginCallbackContext(callbackId, mWebView);
        try {
            // 如果action 不被插件执行(返回值为false) 则返回 INVALID_ACTION
            boolean wasValidAction = plugin.execute(action, rawArgs, callbackContext);
           
            if (!wasValidAction) {
                HGamePluginResult cr =
                        new HGamePluginResult(HGamePluginResult.Status.INVALID_ACTION);
                callbackContext.sendPluginResult(cr);
            }
        } catch (JSONException e) {
            HGamePluginResult cr = new HGamePluginResult(HGamePluginResult.Status.JSON_EXCEPTION);
            callbackContext.sendPluginResult(cr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行 sync call
     * @param service
     * @param action
     * @param callbackId
     * @param rawArgs
     * @return 
     */
    public String execSync(String service, String action, String callbackId, String rawArgs) {
        HGamePlugin plugin = getPlugin(service);
        if (plugin == null) {
            LOG.d(TAG, "exec() call to unknown plugin:" + service);
            return "";
        }
        try {
            long pluginStartTime = System.currentTimeMillis();
            // No callback context is passed, so a sync action must return its value directly. An
            // unknown service gives "", a JSONException gives null, and a non-String result fails
            // the cast with a ClassCastException that is not caught here.
            String result = (String) plugin.syncExecute(action, rawArgs, null);
            long duration = System.currentTimeMillis() - pluginStartTime;
            LOG.d(TAG, "exec sync duration:" + duration);
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 获得指定插件 运行环境
     * @param service 插件名 简单描述
     * @return 插件运行环境对象
     */
    public HGamePlugin getPlugin(String service) {
        // The cached object is checked first, then the entry's own instance, then a new object
        // built from the class name. A non-null result is initialized once and cached, so later
        // calls return the same object.
        HGamePlugin ret = pluginMap.get(service);
        if (ret == null) {
            HGamePluginEntry pe = entryMap.get(service);
            if (pe == null) {
                return null;
            }
            if (pe.plugin != null) {
                ret = pe.plugin;
            } else {
                ret = instantiatePlugin(pe.pluginClass);
            }
            // 插件类无法实例化
            if (ret == null) {
                return null;
            }
            ret.privateInitialize(mWebView, mActivityInterface);
            pluginMap.put(service, ret);
        }
        return ret;
    }

    /**
     * 初始化插件运行环境
     */
    public void init() {
        // Tears down the same way as setPluginEntries, but entryMap is kept, so startupPlugins
        // rebuilds the onLoad plugins from the existing entries; entries that carry an instance
        // get that same object initialized again.
        onPause(false);
        onDestroy();
        pluginMap.clear();
        startupPlugins();
    }

    /**
     * 遍历所有插件，执行respective return activity result 
     * @param requestCode 系统请求code
     * @param resultCode activity响应code
     * @param intent activity 对应intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        for (HGamePlugin plugin : pluginMap.values()) {
            plugin.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * 遍历所有插件，执行respective return onDestroy
     */
    public void onDestroy() {
        for (HGamePlugin plugin : pluginMap.values()) {
            plugin.onDestroy();
        }
    }

    /**
     * 遍历所有插件，执行respective return onNewIntent
     * @param intent
     */
    public void onNewIntent(Intent intent) {
        for (HGamePlugin plugin : pluginMap.values()) {
            plugin.onNewIntent(intent);
        }
    }

    /**
     * 遍历所有插件，执行respective return onPause
     * @param multitasking
     */
    public void onPause(boolean multitasking) {
        for (HGamePlugin plugin : pluginMap.values()) {
            plugin.onPause(multitasking);
        }
    }

    /**
     * 遍历所有插件，执行respective return onPostResult<br>
     * 线程处理完毕后回调
     * @param id 线程id
     * @param result 线程处理结果
     * @return
     */
    public Object onPostResult(String id, HGamePluginResult result) {
        for (HGamePlugin plugin : pluginMap.values()) {
            // The first non-null answer wins and the remaining plugins are not asked; HashMap
            // order is unspecified, so which plugin is asked first is not fixed.
            Object obj = plugin.onPostResult(id, result);
            if (obj != null) {
                return obj;
            }
        }
        return null;
    }

    /**
     * page reload 或者 page to
     */
    public void onReset() {
        for (HGamePlugin plugin : pluginMap.values()) {
            plugin.onReset();
        }
    }

    /**
     * 遍历所有插件，执行respective return onResume
     * @param multitasking
     */
    public void onResume(boolean multitasking) {
        for (HGamePlugin plugin : pluginMap.values()) {
            plugin.onResume(multitasking);
        }
    }

    public Object postMessage(String id, Object data) {
        // The activity interface answers before any plugin, and a non-null reply from it ends the
        // search.
        Object obj = mActivityInterface.onMessage(id, data);
        if (obj != null) {
            return obj;
        }
        for (HGamePlugin plugin : pluginMap.values()) {
            obj = plugin.onMessage(id, data);
            if (obj != null) {
                return obj;
            }
        }
        return null;
    }

    public void setPluginEntries(List<HGamePluginEntry> pluginEntries) {
        // Live plugins are paused and destroyed before the cache is cleared. entryMap is not
        // cleared, so entries from an earlier list stay registered unless a new entry reuses their
        // service name.
        onPause(false);
        onDestroy();
        pluginMap.clear();
        for (HGamePluginEntry entry : pluginEntries) {
            addService(entry);
        }
    }

    public void startupPlugins() {
        for (HGamePluginEntry entry : entryMap.values()) {
            // getPlugin is called here to create, initialize and cache the plugin; entries with
            // onLoad false stay unloaded until they are first used.
            if (entry.onLoad) {
                getPlugin(entry.service);
            }
        }
    }

}
