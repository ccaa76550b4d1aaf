/*
 * Reads a channel configuration XML stream with a pull parser and builds a ModuleConfig from it.
 * The val attribute of a version tag sets the config version. The channel, module, value and desc
 * attributes of each comp tag fill an RSComponent, which is handed to addComponent when the comp
 * end tag arrives. Components therefore end up grouped by channel and then by module. Tags with
 * other names, text content and unknown attributes are passed over.
 */
package com.solrotra.sdk.oversea.na.core.init;

import android.util.Xml;

import com.solrotra.sdk.oversea.na.core.RSComponent;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 描述：渠道配置文件(rsdk_channel_config_xxx.xml)解析类
 */
final class ChannelConfigParser {

    private final static String TAG_VERSION = "version";
    private final static String TAG_COMP = "comp";
    private final static String ATTR_VAL = "val";
    private final static String ATTR_CHANNEL = "channel";
    private final static String ATTR_MODULE = "module";
    private final static String ATTR_VALUE = "value";
    private final static String ATTR_DESC = "desc";


    /**
     * Reads the stream in one pass and returns a new config. The stream is not closed here, and
     * parse or read errors reach the caller.
     */
    public static ModuleConfig parseChannelConfig(InputStream inputStream) throws XmlPullParserException, IOException {
        ModuleConfig rsModuleConfig = new ModuleConfig();
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(inputStream, "UTF-8");

        int event = xmlPullParser.getEventType();
        // Holds the comp being built between its start and end tags. It is created at a comp start
        // tag and stored at the matching end tag.
        RSComponent component = null;
        while (XmlPullParser.END_DOCUMENT != event) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String name = xmlPullParser.getName();
                    if (TAG_VERSION.equals(name)) {
                        int version_attr_count = xmlPullParser.getAttributeCount();
                        if (version_attr_count > 0) {
                            for (int i = 0; i < version_attr_count; i++) {
                                // Only the first val attribute is used, because the loop stops
                                // there. A version tag without val leaves the version null.
                                if (ATTR_VAL.equals(xmlPullParser.getAttributeName(i))) {
                                    rsModuleConfig.setVersion(xmlPullParser.getAttributeValue(i));
                                    break;
                                }
                            }
                        }
                    } else if (TAG_COMP.equals(name)) {
                        int comp_attr_count = xmlPullParser.getAttributeCount();
                        if (comp_attr_count > 0) {
                            // A comp tag with no attributes builds no new component here.
                            component = new RSComponent();
                            for (int j = 0; j < comp_attr_count; j++) {
                                // Attribute names are matched exactly and unknown names are
                                // skipped. For example, channel a with module CORE gives a
                                // component stored under a, then under CORE.
                                String value = xmlPullParser.getAttributeValue(j);
                                if (ATTR_CHANNEL.equals(xmlPullParser.getAttributeName(j))) {
                                    component.setChannel(value);
                                } else if (ATTR_MODULE.equals(xmlPullParser.getAttributeName(j))) {
                                    component.setModule(value);
                                } else if (ATTR_VALUE.equals(xmlPullParser.getAttributeName(j))) {
                                    component.setValue(value);
                                } else if (ATTR_DESC.equals(xmlPullParser.getAttributeName(j))) {
                                    component.setDesc(value);
                                }
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // The component read at the comp start tag is stored only once the end tag for
                    // that comp arrives.
                    if (TAG_COMP.equals(xmlPullParser.getName())) {
                        rsModuleConfig.addComponent(component);
                    }
                    break;
                default:
                    break;
            }
            event = xmlPullParser.next();
        }
        return rsModuleConfig;
    }

}
