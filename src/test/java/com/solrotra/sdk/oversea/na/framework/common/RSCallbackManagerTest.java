package com.solrotra.sdk.oversea.na.framework.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RSCallbackManagerTest {

    private static RSCallbackManagerImpl.Callback recorder(final List<Integer> results) {
        return new RSCallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                results.add(resultCode);
                return true;
            }
        };
    }

    @Test
    public void resultReachesOnlyTheCallbackOfItsCodeAndItStaysRegistered() {
        int login = RSCallbackManagerImpl.RequestCodeOffset.RSLoginDialog.toRequestCode();
        int billing = RSCallbackManagerImpl.RequestCodeOffset.GGIabBilling.toRequestCode();
        List<Integer> loginResults = new ArrayList<>();
        List<Integer> billingResults = new ArrayList<>();
        RSCallbackManager.getInstance().registerCallbackImpl(login, recorder(loginResults));
        RSCallbackManager.getInstance().registerCallbackImpl(billing, recorder(billingResults));

        assertTrue(RSCallbackManager.getInstance().onActivityResult(billing, 7, null));
        assertTrue(RSCallbackManager.getInstance().onActivityResult(billing, 8, null));
        assertFalse(RSCallbackManager.getInstance().onActivityResult(0x7fff, 9, null));

        assertEquals(0, loginResults.size());
        assertEquals(2, billingResults.size());
        assertEquals(8, (int) billingResults.get(1));
    }

    @Test
    public void aLaterRegistrationReplacesTheEarlierOne() {
        int code = RSCallbackManagerImpl.RequestCodeOffset.PICK_FILE.toRequestCode();
        List<Integer> first = new ArrayList<>();
        List<Integer> second = new ArrayList<>();
        RSCallbackManager.getInstance().registerCallbackImpl(code, recorder(first));
        RSCallbackManager.getInstance().registerCallbackImpl(code, recorder(second));

        RSCallbackManager.getInstance().onActivityResult(code, 1, null);

        assertEquals(0, first.size());
        assertEquals(1, second.size());
    }

    @Test
    public void requestCodesAreDistinctAndFitSixteenBits() {
        Set<Integer> codes = new HashSet<>();
        for (RSCallbackManagerImpl.RequestCodeOffset offset : RSCallbackManagerImpl.RequestCodeOffset.values()) {
            int code = offset.toRequestCode();
            assertTrue(code > 0 && code <= 0xffff);
            assertTrue(codes.add(code));
        }
    }
}
