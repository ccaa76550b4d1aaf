/*
 * Full-screen activity that hosts the login fragment and is started by LoginUser.showLoginDialog.
 * It reads the dialog type from its intent and hands it to LoginFragment. On back it returns a
 * cancel result that carries its original extras. When it is destroyed it clears LoginUser's flag
 * so the activity can be opened again.
 */
package com.solrotra.sdk.oversea.en.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.user.LoginUser;
import com.solrotra.sdk.oversea.en.user.accountlogin.LoginFragment;
import com.solrotra.sdk.oversea.na.base.BaseActivity;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;

/**
 * 功能描述:全局对话框页
 */
public class RSLoginActivity extends BaseActivity {

    public static final String EXTRA_DIALOG_TYPE = "extra_login_dialog_type";
    public static final String EXTRA_EMAIL = "extra_email";

    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_SWITCH_ACCOUNT = 2;

    /**
     * This default applies when there is no intent or the intent has no type extra.
     */
    private int dialogType = TYPE_LOGIN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rastar_sdk_activity_login);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // make dialog cover the screen
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        Intent intent = getIntent();
        if (intent != null) {
            dialogType = intent.getIntExtra(EXTRA_DIALOG_TYPE, TYPE_LOGIN);
        }

        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_DIALOG_TYPE, dialogType);
        // Every type, including unknown ones, gets the same fragment; the type travels only
        // through the bundle.
        switch (dialogType) {
            case TYPE_LOGIN:
            case TYPE_SWITCH_ACCOUNT:
            default:
                addFragmentToStackWithoutAnimation(LoginFragment.newInstance(bundle));

        }

    }

    @Override
    protected int getContainerId() {
        return R.id.rastar_sdk_fl_login_container;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs however the activity ends, so showLoginDialog is never blocked by a stale flag.
        LoginUser.getInstance().setDialogShowing(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results of activities started from here to the callback manager; the returned
        // flag is not acted on.
        if (!RSCallbackManager.getInstance().onActivityResult(requestCode, resultCode, data)) {
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before finish; it carries the dialog type, so LoginUser reports
        // a cancelled new login (2003) or a cancelled switch (2006).
        setResultWithExtras(RESULT_CANCELED, getIntent().getExtras());
        exit();
    }

    @Override
    public void exit() {
        finish();
        // Suppresses the closing animation to match the one suppressed at launch.
        overridePendingTransition(0, 0);
    }

    /**
     * Does not finish; callers must call exit afterwards.
     */
    public void setResultWithExtras(int resultCode, Bundle bundle) {
        Intent intent = new Intent();
        // A null bundle still yields an empty intent. LoginUser then sees non-null data with no
        // type extra and treats the cancel as a new-login cancel.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        setResult(resultCode, intent);
    }

}
