package com.solrotra.sdk.oversea.na.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    @Test
    public void backGoesBackItsLevelButNotPastTheFirstPageThenCloses() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        activity.setContainerId(container.getId());
        FragmentManager manager = activity.getSupportFragmentManager();
        final List<View> clicks = new ArrayList<>();
        BaseFragment[] pages = new BaseFragment[4];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = new BaseFragment() {
                @Override
                public void onClick(View v) {
                    clicks.add(v);
                }
            };
            if (i == 3) {
                Bundle args = new Bundle();
                args.putInt("param_back_level", 2);
                pages[i].setArguments(args);
            }
            activity.addFragmentToStackWithoutAnimation(pages[i]);
            manager.executePendingTransactions();
        }
        // a title-bar click reaches the page on top
        activity.onClick(container);
        assertEquals(1, clicks.size());

        pages[3].back();
        manager.executePendingTransactions();
        assertSame(pages[1], manager.findFragmentById(container.getId()));

        pages[1].back(5);
        manager.executePendingTransactions();
        assertSame(pages[0], manager.findFragmentById(container.getId()));

        pages[0].back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forbidCNInputDropsChineseCharacters() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        EditText edit = new EditText(activity);
        new BaseFragment().forbidCNInput(edit);
        edit.setText("ab中文c1");
        assertEquals("abc1", edit.getText().toString());
    }
}
