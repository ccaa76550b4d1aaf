package com.solrotra.sdk.oversea.na.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * Host of the SDK's fragment pages: one container view, each page pushed onto the back stack
 * (the first page too, so BaseFragment.back can count the pages). Title-bar buttons that name
 * "onClick" in XML reach onClick, which hands the click to the page in the container.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * It is 0 until setContainerId runs. It must be set before any page is added.
     */
    private int containerId;

    protected int getContainerId() {
        return containerId;
    }

    protected void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    /**
     * Each page goes on the back stack, the first one too. commit must not run after the state is
     * saved, or it throws.
     */
    protected void addFragmentToStackWithoutAnimation(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(getContainerId(), fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Shows the fragment as the only page, dropping every page of the back stack.
     */
    protected void showFragment(Fragment fragment) {
        // The null name with INCLUSIVE pops every entry, synchronously, before the new page is
        // added.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        addFragmentToStackWithoutAnimation(fragment);
    }

    /**
     * A click is dropped when the current page is not a click listener.
     */
    @Override
    public void onClick(View v) {
        Fragment current = getSupportFragmentManager().findFragmentById(getContainerId());
        if (current instanceof View.OnClickListener) {
            ((View.OnClickListener) current).onClick(v);
        }
    }

    /**
     * Goes through close, so a subclass can override either.
     */
    public void exit() {
        close();
    }

    public void close() {
        finish();
    }
}
