/*
 * Builds a two-button alert with an optional title and message, configured through chained setters
 * before it is shown. The setters only store text, listeners and the hasPositive/hasNegative
 * flags. setUiBeforeShow copies them into the views inflated by onCreateView and wraps each button
 * with a click handler. updateButtons then decides which buttons and whether the divider appear.
 * Empty text hides a title, message or button, so a dialog with nothing set shows none of these
 * views.
 */
package com.solrotra.sdk.oversea.en.module.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.na.framework.view.dialog.BaseDialog;

/**
 * <p/>
 * 通用的 alter 弹窗
 */
public class CommonAlertDialog extends BaseDialog<CommonAlertDialog> {

    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private View dividerView;

    private View positiveContainer;
    private View negativeContainer;

    private CharSequence title = "";
    private CharSequence message = "";

    private CharSequence negativeText = "";
    private CharSequence positiveText = "";

    private DialogInterface.OnClickListener negativeListener = null;
    private DialogInterface.OnClickListener positiveListener = null;

    /**
     * Derived from the text given to the button setters; true only for non-empty text or a
     * non-zero resource id.
     */
    private boolean hasNegative = false;
    private boolean hasPositive = false;

    /**
     * When true, either button closes the dialog after its listener runs.
     */
    private boolean dismissOnClick = true;

    public CommonAlertDialog(Context context) {
        super(context);
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater
                .from(getContext())
                .inflate(R.layout.rastar_sdk_alert_dialog, null);

        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.rsdk_tv_alert_dialog_title);
        messageView = view.findViewById(R.id.rsdk_tv_alert_dialog_msg);
        positiveButton = view.findViewById(R.id.rsdk_btn_alert_dialog_positive);
        negativeButton = view.findViewById(R.id.rsdk_btn_alert_dialog_negative);
        dividerView = view.findViewById(R.id.rsdk_view_alert_dialog_btn_divider);

        // Every view starts hidden; setUiBeforeShow reveals only those with content.
        titleView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
    }

    @Override
    public void setUiBeforeShow() {
        // TextUtils.isEmpty treats null like an empty string, so a null title or message passed to
        // a setter just hides its view.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
        negativeButton.setText(negativeText);

        // A button without a listener only closes the dialog (when dismissOnClick is set).
        negativeContainer = materialRippleLayout(negativeButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(CommonAlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                if (dismissOnClick) {
                    dismiss();
                }
            }
        });
        positiveButton.setText(positiveText);

        positiveContainer = materialRippleLayout(positiveButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(CommonAlertDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                if (dismissOnClick) {
                    dismiss();
                }
            }
        });
        // Runs after both containers are assigned from materialRippleLayout, so button visibility
        // follows the hasPositive and hasNegative flags.
        updateButtons();
    }

    public CommonAlertDialog setTitleText(CharSequence title) {
        this.title = title;
        return this;
    }

    public CommonAlertDialog setTitleRes(int title) {
        // getString returns plain text, while setMessageRes uses getText, which keeps any styling
        // spans in the resource.
        this.title = getContext().getString(title);
        return this;
    }

    public CommonAlertDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public CommonAlertDialog setMessageRes(int message) {
        this.message = getContext().getText(message);
        return this;
    }

    public CommonAlertDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // Example: setPositiveButton("OK", null) with no negative button shows only OK and hides
        // the divider, and a tap just dismisses the dialog.
        this.hasPositive = !TextUtils.isEmpty(text);
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public CommonAlertDialog setPositiveButtonRes(int textId, DialogInterface.OnClickListener listener) {
        // A zero id marks the button absent.
        this.hasPositive = (textId != 0);
        this.positiveText = textId == 0 ? "" : getContext().getText(textId);
        this.positiveListener = listener;
        return this;
    }

    public CommonAlertDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.hasNegative = !TextUtils.isEmpty(text);
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public CommonAlertDialog setNegativeButtonRes(int textId, DialogInterface.OnClickListener listener) {
        // As with the positive button, a zero id hides the button and leaves its text empty.
        this.hasNegative = (textId != 0);
        this.negativeText = textId == 0 ? "" : getContext().getText(textId);
        this.negativeListener = listener;
        return this;
    }

    public CommonAlertDialog setDismissOnClick(boolean value) {
        this.dismissOnClick = value;
        return this;
    }

    private void updateButtons() {
        if (positiveContainer != null) {
            positiveButton.setVisibility(hasPositive ? View.VISIBLE : View.GONE);
        }

        if (negativeContainer != null) {
            negativeButton.setVisibility(hasNegative ? View.VISIBLE : View.GONE);
        }

        // The divider separates two buttons, so it appears only when both are present; with one or
        // none it stays hidden.
        dividerView.setVisibility(hasPositive && hasNegative ? View.VISIBLE : View.GONE);
    }
}
