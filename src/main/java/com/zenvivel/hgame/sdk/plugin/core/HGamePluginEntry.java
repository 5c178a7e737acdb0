package com.zenvivel.hgame.sdk.plugin.core;

/**
 * 自定义插件类
 *
 */
public class HGamePluginEntry {
    /** 服务名 */
    public String service;
    /** 插件类名 */
    public String pluginClass;
    /** 目标插件实例化 */
    public HGamePlugin plugin;
    /** 是否启动时加载 */
    public boolean onLoad;

    /**
     * @param service 服务名
     * @param plugin 目标插件实例
     */
    public HGamePluginEntry(String service, HGamePlugin plugin) {
        // The class name is taken from the instance and onLoad is forced to true; plugin must not
        // be null.
        this(service, plugin.getClass().getName(), true, plugin);
    }

    /**
     * @param service 服务名
     * @param pluginClass  插件类名
     * @param onLoad  是否启动时加载
     */
    public HGamePluginEntry(String service, String pluginClass, boolean onLoad) {
        // No instance yet; HGamePluginManager.getPlugin creates one from pluginClass by reflection
        // on first use.
        this(service, pluginClass, onLoad, null);
    }

    /**
     * @param service 服务名
     * @param pluginClass  插件类名
     * @param onLoad  是否启动时加载
     * @param plugin 目标插件实例化
     */
    public HGamePluginEntry(String service, String pluginClass, boolean onLoad, HGamePlugin plugin) {
        this.service = service;
        this.pluginClass = pluginClass;
        this.onLoad = onLoad;
        this.plugin = plugin;
    }
}
