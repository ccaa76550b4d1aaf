/*
 * Mutable holder for one entry of the component registry: the module and channel it is filed
 * under, the class name that ComponentLoader passes to Class.forName, and a free-text description.
 */
package com.solrotra.sdk.oversea.na.core;

public final class RSComponent {
    /**
     * 模块类型
     */
    private String module;

    /**
     * 渠道类型
     */
    private String channel;

    /**
     * 内容（组件实现类的类名）
     */
    private String value;

    /**
     * 描述
     */
    private String desc;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Prints all four fields; a field that is null appears as the text null.
     */
    @Override
    public String toString() {
        return "RSComponent{" +
                "module='" + module + '\'' +
                ", channel='" + channel + '\'' +
                ", value='" + value + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}
