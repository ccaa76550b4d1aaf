package com.solrotra.sdk.oversea.na.core.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrotra.sdk.oversea.na.core.RSComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.SortedMap;

@RunWith(RobolectricTestRunner.class)
public class ChannelConfigParserTest {

    @Test
    public void shippedRegistryMapsEachChannelToItsModules() throws Exception {
        ModuleConfig config;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets()
                .open("rsdk/rsdk_channel_config_base.xml")) {
            config = ChannelConfigParser.parseChannelConfig(in);
        }
        SortedMap<String, SortedMap<String, RSComponent>> map = config.getSupportedComponents();
        assertEquals("1", config.getVersion());
        assertEquals("com.solrotra.sdk.oversea.google.pay.RSGGPay", map.get("GOOGLE").get("PAY").getValue());
        SortedMap<String, RSComponent> firebase = map.get("FIREBASE");
        assertTrue(firebase.containsKey("CORE") && firebase.containsKey("PUSH"));
        assertEquals("APPSFLYER", map.get("APPSFLYER").get("CORE").getChannel());
    }
}
