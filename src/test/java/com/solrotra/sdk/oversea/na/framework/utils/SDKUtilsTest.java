package com.solrotra.sdk.oversea.na.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class SDKUtilsTest {

    @Test
    public void storedDataComesBackAsItWasWritten() {
        String json = "{\"uid\":\"42\",\"name\":\"Zoë 星\"}";
        String encoded = SDKUtils.encodeSpecial(json);
        assertNotEquals(json, encoded);
        assertEquals(json, SDKUtils.decodeSpecial(encoded));
        assertEquals(json, SDKUtils.decodeLocalInfo(SDKUtils.encodeLocalInfo(json)));
    }

    @Test
    public void missingDataDecodesToEmpty() {
        assertEquals("", SDKUtils.decodeSpecial(""));
        assertEquals("", SDKUtils.decodeSpecial(null));
    }
}
