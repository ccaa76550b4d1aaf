/*
 * Shows the exit prompt either as text tips or as a remote image, chosen from the optional
 * LogoutDialogData set before display. setUiBeforeShow picks the text view when the data or its
 * dialog URL is null or empty; otherwise it loads that URL into the image view with Picasso. Taps
 * on the two buttons report to the exit listener, and a tap on the image opens the data's target
 * URL. Every tap then dismisses the dialog.
 */
package com.solrotra.sdk.oversea.en.module.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.na.core.init.entity.LogoutDialogData;
import com.solrotra.sdk.oversea.na.framework.view.dialog.BaseDialog;
import com.squareup.picasso.Picasso;

/**
 * <p/>
 * 退出 Dialog
 * 1、分离 展示文本/图片 两种情况下的 UI
 * 2、根据图片url 是否为null/empty 显示两种UI
 */
public class ExitDialog extends BaseDialog<ExitDialog> implements View.OnClickListener {

    public ExitDialog(Context context) {
        super(context);
    }

    public ExitDialog(Context context, boolean isAlert) {
        super(context, isAlert);
    }

    private String TAG = "ExitDialog";

    private TextView tipsView;
    private ImageView imageView;

    @Nullable
    private LogoutDialogData dialogData;
    private DialogInterface.OnClickListener clickListener;

    @Override
    public View onCreateView() {

        View rootView = LayoutInflater.from(mContext).inflate(R.layout.rastar_sdk_dialog_exit, null);

        tipsView = rootView.findViewById(R.id.rs_tv_exit_tips);
        imageView = rootView.findViewById(R.id.rs_iv_exit_image);

        materialRippleLayout(rootView.findViewById(R.id.rs_btn_exit_confirm_exit), this);
        materialRippleLayout(rootView.findViewById(R.id.rs_btn_exit_continue_game), this);
        // The image gets a plain listener, while the two buttons are wrapped by
        // materialRippleLayout with this dialog as their listener.
        imageView.setOnClickListener(this);

        // An outside touch or the back key closes the dialog without reaching onClick, so the exit
        // listener is not called.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.rs_iv_exit_image) {
            // Only the target URL matters here; with no data or an empty target URL the tap just
            // dismisses the dialog. The exit listener is never called for the image.
            if (dialogData != null && !TextUtils.isEmpty(dialogData.getTarget_url())) {
                Uri uri = Uri.parse(dialogData.getTarget_url());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(intent);
                LogUtils.d(TAG + ": open target url--" + dialogData.getTarget_url());
            }
            dismiss();
        } else if (viewId == R.id.rs_btn_exit_continue_game) {
            if (this.clickListener != null) {
                // Continue game reports BUTTON_POSITIVE and confirm exit reports BUTTON_NEGATIVE,
                // so a BUTTON_NEGATIVE call is the one that means exit.
                this.clickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
            dismiss();
        } else if (viewId == R.id.rs_btn_exit_confirm_exit) {
            if (this.clickListener != null) {
                this.clickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
            dismiss();
        }
    }

    @Override
    public void setUiBeforeShow() {
        if (dialogData == null) {
            switchContent(true);
            return;
        }

        String url = dialogData.getDialog_url();
        if (TextUtils.isEmpty(url)) {
            switchContent(true);
        } else {
            switchContent(false);
            Picasso.with(mContext).load(url).into(imageView);
        }
    }

    public ExitDialog setDialogData(@Nullable LogoutDialogData dialogData) {
        this.dialogData = dialogData;
        return this;
    }

    public ExitDialog setExitListener(DialogInterface.OnClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    private void switchContent(boolean isText) {
        if (isText) {
            tipsView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else {
            tipsView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
    }
}
