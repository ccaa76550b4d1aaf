package com.solrotra.sdk.oversea.en.user.userinfo;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.na.user.entity.UserDetail;

/**
 * Welcome notice after a login: a short toast that names the account, so the game keeps input.
 * The instance is reused; each show replaces the previous notice.
 */
public class UserInfoDialog {
    private Toast toast;

    /**
     * The activity is not used. Each show takes its own activity.
     */
    public UserInfoDialog(Activity activity) {
    }

    public void show(Activity activity, int loginType, UserDetail userDetail) {
        // Nothing is shown for a finishing activity or when there is no user detail.
        if (activity.isFinishing() || userDetail == null) {
            return;
        }
        // An empty user name falls back to the uid.
        String name = TextUtils.isEmpty(userDetail.getUname()) ? userDetail.getUid() : userDetail.getUname();
        // The previous toast is cancelled so notices do not queue up.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(activity, activity.getString(R.string.rastar_sdk_welcome_account, name), Toast.LENGTH_SHORT);
        toast.show();
    }
}
