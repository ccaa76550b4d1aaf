/*
 * Common page behavior for fragments hosted by BaseActivity or any other activity: back navigation
 * by counting back-stack entries, opening further pages, passing results and toasts to the host
 * activity, and an input filter. The back depth is read once from the arguments in onCreate.
 * back() and onBackPressed use it and fall through to exit() when nothing is left to pop, which
 * asks the host to close.
 */
package com.solrotra.sdk.oversea.na.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solrotra.sdk.oversea.na.framework.view.ripple.MaterialRippleLayout;

/**
 * Base of the SDK's fragment pages. A page opened with the argument "param_back_level" = n goes
 * back n pages at once (back()), so a flow of several pages returns to where it started.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    public static final String PARAM_BACK_LEVEL = "param_back_level";

    protected int mBackLevel = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Missing arguments and a missing key both give 1, a plain one-page back.
        mBackLevel = args == null ? 1 : args.getInt(PARAM_BACK_LEVEL, 1);
    }

    @Override
    public void onClick(View v) {
    }

    public void onBackPressed() {
        back();
    }

    /**
     * Wraps the view in a MaterialRippleLayout (reusing one it already sits in); clicks reach the
     * listener with the view itself. Returns the wrapper, or null for a null view.
     */
    protected View materialRippleLayout(View view, View.OnClickListener listener) {
        return MaterialRippleLayout.wrap(view, listener);
    }

    /**
     * Drops Chinese (CJK) characters typed or pasted into the field, keeping its other filters.
     */
    protected void forbidCNInput(EditText editText) {
        InputFilter[] old = editText.getFilters();
        // The new array is one longer than the old: existing filters keep their order and run
        // first, this one last.
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                boolean dropped = false;
                // Only the inserted range start..end is checked; dest, the text already in the
                // field, is left alone.
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
                    if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                            || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                            || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                            || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION) {
                        dropped = true;
                    } else {
                        kept.append(c);
                    }
                }
                // Returning null accepts the input unchanged; a builder is returned only when
                // something was removed, so typing "a中b" keeps "ab".
                return dropped ? kept : null;
            }
        };
        editText.setFilters(filters);
    }

    protected void openNewFragmentWithoutAnimation(Fragment fragment) {
        FragmentActivity activity = getActivity();
        // Inside BaseActivity the page goes into the activity's container; elsewhere it replaces
        // this fragment's own container. Both paths add to the back stack so back() can count the
        // page.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).addFragmentToStackWithoutAnimation(fragment);
        } else if (getFragmentManager() != null) {
            // getId() is the container this fragment was placed in, so the new page takes its
            // place.
            getFragmentManager().beginTransaction().replace(getId(), fragment).addToBackStack(null).commit();
        }
    }

    protected void back() {
        back(mBackLevel);
    }

    /**
     * Goes back level pages, but never past the first page; with no page to go back to, the host
     * closes.
     */
    protected void back(int level) {
        FragmentManager manager = getFragmentManager();
        int count = manager == null ? 0 : manager.getBackStackEntryCount();
        // count - 1 keeps the first page: with 3 entries and level 5, pops is 2; with 1 entry pops
        // is 0 and the host exits.
        int pops = Math.min(level, count - 1);
        if (pops <= 0) {
            exit();
            return;
        }
        // Popping inclusively back to entry count - pops removes pops entries in one step: with
        // count 4 and pops 2, entries 2 and 3 go and the page at index 1 is on top.
        manager.popBackStack(manager.getBackStackEntryAt(count - pops).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    protected boolean canGoBack() {
        // More than one entry means a page lies below this one; the first page alone cannot go
        // back.
        return getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 1;
    }

    protected void exit() {
        Activity activity = getActivity();
        // Going through BaseActivity.exit lets a subclass change how the host closes.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).exit();
        } else if (activity != null) {
            activity.finish();
        }
    }

    protected void setResult(int resultCode) {
        setResult(resultCode, null);
    }

    protected void setResult(int resultCode, Intent data) {
        if (getActivity() != null) {
            // Does nothing once the fragment is detached and has no activity.
            getActivity().setResult(resultCode, data);
        }
    }

    protected void showShortToast(int resId) {
        toast(getString(resId), Toast.LENGTH_SHORT);
    }

    protected void showLongToast(int resId) {
        toast(getString(resId), Toast.LENGTH_LONG);
    }

    protected void showLongToast(String msg) {
        toast(msg, Toast.LENGTH_LONG);
    }

    private void toast(final String msg, final int duration) {
        // Captured before posting: a detached fragment has no activity, and then no toast is
        // shown.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Posting to the main looper lets these toast helpers be called from a worker thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, duration).show();
            }
        });
    }
}
