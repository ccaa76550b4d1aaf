package com.solrotra.sdk.oversea.na.core.init;

import com.solrotra.sdk.oversea.na.core.RSComponent;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 描述：模块配置类
 */
final class ModuleConfig {
    //配置文件版本
    private String version;
    //渠道-模块-组件
    private SortedMap<String, SortedMap<String, RSComponent>> supportedComponents =
            new TreeMap<>();

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * This returns the live map rather than a copy. loadChannelConfigs relies on that when it
     * merges the maps with putAll.
     */
    public SortedMap<String, SortedMap<String, RSComponent>> getSupportedComponents() {
        return supportedComponents;
    }

    public void setSupportedComponents(
            SortedMap<String, SortedMap<String, RSComponent>> supportedComponents
    ) {
        this.supportedComponents = supportedComponents;
    }

    /**
     * Components are grouped by channel, then by module. A later comp with the same channel and
     * module replaces the earlier one. A null component, from a comp tag with no attributes, or
     * one without a channel or module, is ignored.
     */
    public void addComponent(RSComponent component) {
        if (component == null || component.getChannel() == null || component.getModule() == null) return;
        String channel = component.getChannel();
        if (supportedComponents.containsKey(channel)) {
            supportedComponents.get(channel).put(component.getModule(), component);
        } else {
            TreeMap<String, RSComponent> channelComponents = new TreeMap<>();
            channelComponents.put(component.getModule(), component);
            supportedComponents.put(channel, channelComponents);
        }
    }

    @Override
    public String toString() {
        return "RSModuleConfig{" +
                "version='" + version + '\'' +
                ", supportedComponents=" + supportedComponents +
                '}';
    }
}
