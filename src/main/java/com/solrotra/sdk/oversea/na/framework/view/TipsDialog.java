/*
 * A dialog with a title, a message and one confirm button, whose layout and views are looked up by
 * resource name. showTipsDialog builds and shows it only while SdkConfig.tipsEnabled is set.
 * onCreateView inflates the layout, keeps the three views and sizes the root to a fraction of the
 * screen width. setUiBeforeShow then fills the texts and wires the button, so it depends on the
 * views that onCreateView stored.
 */
package com.solrotra.sdk.oversea.na.framework.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solrotra.sdk.library.utils.ScreenUtils;
import com.solrotra.sdk.oversea.na.core.SdkConfig;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.framework.view.dialog.BaseDialog;

public class TipsDialog extends BaseDialog<TipsDialog> {
    private TextView mTvTitle;
    private TextView mTvMsg;
    private Button mBtnConfirm;

    /**
     * The only constructor always overwrites these defaults with its arguments.
     */
    private String title = "no bug";
    private String msg = "nothing happen!";
    private DialogInterface.OnClickListener mListener;

    public TipsDialog(Context context, String title, String msg, DialogInterface.OnClickListener onClickListener) {
        super(context);
        this.title = title;
        this.msg = msg;
        this.mListener = onClickListener;
    }

    /**
     * When tips are disabled nothing is created or shown, and the listener is never called.
     */
    public static void showTipsDialog(Context context,String title, String msg, DialogInterface.OnClickListener onClickListener) {
        if (SdkConfig.tipsEnabled) {
            TipsDialog dialog = new TipsDialog(context, title, msg, onClickListener);
            dialog.show();
        }

    }


    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResourcesUtils.getResourcesID("rastar_sdk_tips_dialog", "layout", mContext), null);

        mTvTitle = (TextView) view.findViewById(ResourcesUtils.getResourcesID("rs_tv_tips_dialog_title", "id", mContext));
        mTvMsg = (TextView) view.findViewById(ResourcesUtils.getResourcesID("rs_tv_tips_dialog_msg", "id", mContext));
        mBtnConfirm = (Button) view.findViewById(ResourcesUtils.getResourcesID("rs_btn_tips_dialog_confirm", "id", mContext));

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

        // Integer math multiplies before dividing: a 1920 px landscape width gives 1440, and a
        // 1080 px portrait width gives 864.
        int windowWidth = 0;

        if (ScreenUtils.isLandscape(getContext())) {
            windowWidth = metrics.widthPixels * 3 / 4;
        } else {
            windowWidth = metrics.widthPixels * 4 / 5;
        }

        ViewGroup.LayoutParams params = view.getLayoutParams();

        // Inflating with a null parent leaves the root without layout params, so new ones with
        // height WRAP_CONTENT are built here.
        if (params == null) {
            params = new ViewGroup.LayoutParams(windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params.width = windowWidth;
        }

        view.setLayoutParams(params);

        return view;
    }

    @Override
    public void setUiBeforeShow() {
        mTvTitle.setText(title);
        mTvMsg.setText(msg);
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener, if any, gets BUTTON_POSITIVE before the dialog closes; the dialog
                // closes even without a listener.
                if (mListener != null) {
                    mListener.onClick(TipsDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                TipsDialog.this.dismiss();
            }
        });
    }


}
