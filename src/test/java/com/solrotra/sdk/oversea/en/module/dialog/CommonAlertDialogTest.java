package com.solrotra.sdk.oversea.en.module.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.solrotra.sdk.oversea.en.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonAlertDialogTest {

    @Test
    public void reportsThePressedButtonAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> pressed = new ArrayList<>();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pressed.add(which);
            }
        };
        for (int button : new int[]{R.id.rsdk_btn_alert_dialog_positive, R.id.rsdk_btn_alert_dialog_negative}) {
            CommonAlertDialog dialog = new CommonAlertDialog(activity)
                    .setTitleRes(R.string.rastar_sdk_prompt)
                    .setMessageRes(R.string.rastar_sdk_ask_confirm_sign_out)
                    .setPositiveButtonRes(R.string.rastar_sdk_confirm, listener)
                    .setNegativeButtonRes(R.string.rastar_sdk_cancel, listener);
            dialog.show();
            View divider = dialog.findViewById(R.id.rsdk_view_alert_dialog_btn_divider);
            assertEquals(View.VISIBLE, divider.getVisibility());
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) pressed.get(0));
        assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) pressed.get(1));
    }
}
