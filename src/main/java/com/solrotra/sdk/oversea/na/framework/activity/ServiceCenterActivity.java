package com.solrotra.sdk.oversea.na.framework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.solrotra.sdk.oversea.en.module.floatwindow.account.FloatWebFragment;
import com.solrotra.sdk.oversea.na.base.BaseActivity;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;

/**
 * Customer service: shows the page of the "url" extra full screen (FloatWebFragment, with the JS
 * bridge and the file chooser); its close button or back finishes the activity.
 */
public class ServiceCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container is built in code and has no layout id, so it gets a generated one for the
        // fragment to attach to.
        container.setId(View.generateViewId());
        setContentView(container);
        // The container id is set before showFragment is called.
        setContainerId(container.getId());
        // All intent extras, "url" among them, go to the fragment. getExtras is null when the
        // intent carries none.
        showFragment(FloatWebFragment.newInstance(getIntent().getExtras()));
    }

    @Override
    public void onBackPressed() {
        // Back goes through exit() instead of the default back handling.
        exit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the page's file chooser gets its result through the registered callback
        RSCallbackManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
