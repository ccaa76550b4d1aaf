package com.solrotra.sdk.oversea.en.module.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.DialogInterface;

import com.solrotra.sdk.oversea.en.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    @Test
    public void exitIsReportedAsNegativeAndContinueAsPositive() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> pressed = new ArrayList<>();
        for (int button : new int[]{R.id.rs_btn_exit_confirm_exit, R.id.rs_btn_exit_continue_game}) {
            ExitDialog dialog = new ExitDialog(activity).setExitListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pressed.add(which);
                }
            });
            dialog.show();
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) pressed.get(0));
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) pressed.get(1));
    }
}
