/*
 * Stand-in for Facebook Login, the FACEBOOK/USER channel component. It logs in one Facebook user
 * per device and answers 2001 with the keys ApiParamBuilder reads, "access_token" and "name"; it
 * cancels (2003) with the Google stand-in it is built on.
 */
package com.solrotra.sdk.oversea.facebook.user;

import android.app.Activity;

import com.solrotra.sdk.oversea.google.user.RSGGUser;

import java.util.HashMap;
import java.util.Map;

public class RSFBUser extends RSGGUser {

    @Override
    protected Map<String, String> signIn(Activity activity) {
        String user = "facebook-" + deviceId(activity);
        Map<String, String> data = new HashMap<>();
        data.put("access_token", "fb:" + user);
        data.put("name", user);
        return data;
    }
}
