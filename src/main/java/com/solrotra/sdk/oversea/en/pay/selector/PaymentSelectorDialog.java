/*
 * Lets the user choose how to pay for one item, showing its name and price with a close button and
 * Google Pay and other-payment options. The static show is the only way to build it: it stores the
 * PayInfo and result callback, sets the selection listener and shows the dialog. Each option
 * dismisses the dialog and reports one RSUIHolder button code to the listener. Closing by the
 * button or the back key also sends SDK_PAY_CANCEL to the callback.
 */
package com.solrotra.sdk.oversea.en.pay.selector;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.RSUIHolder;
import com.solrotra.sdk.oversea.na.framework.view.dialog.BaseDialog;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;

import java.util.Currency;

/**
 * <p/>
 * sdk支付账单选择界面
 * 选择结果回调 which：1 取消，2 Google Pay，3 其他支付
 */
public class PaymentSelectorDialog extends BaseDialog<PaymentSelectorDialog> implements View.OnClickListener {

    private PayInfo payInfo;

    private TextView goodsNameView;
    private TextView goodsMoneyView;

    private DialogInterface.OnClickListener selectListener;
    /**
     * Used without a null check on both cancel paths, so show needs a non-null callback.
     */
    private RastarCallback callback;

    private PaymentSelectorDialog(Context context) {
        super(context);
    }

    public static PaymentSelectorDialog show(@NonNull Context context, @NonNull PayInfo payInfo,
                                             DialogInterface.OnClickListener selectListener,
                                             RastarCallback callback) {
        PaymentSelectorDialog paymentSelectorDialog = new PaymentSelectorDialog(context);
        paymentSelectorDialog.setData(payInfo, callback);
        paymentSelectorDialog.setSelectListener(selectListener);
        paymentSelectorDialog.show();
        return paymentSelectorDialog;
    }

    private void setData(PayInfo payInfo, RastarCallback callback) {
        this.payInfo = payInfo;
        this.callback = callback;
    }

    private void setSelectListener(DialogInterface.OnClickListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.rastar_sdk_dialog_payment_selector, null);
        goodsNameView = view.findViewById(R.id.rs_tv_pay_selector_goods_name);
        goodsMoneyView = view.findViewById(R.id.rs_tv_pay_selector_goods_money);

        View close = view.findViewById(R.id.rs_ibtn_pay_selector_close);
        materialRippleLayout(close, this);

        View googlePay = view.findViewById(R.id.rs_ll_pay_selector_google_pay);
        materialRippleLayout(googlePay, this);

        View otherPay = view.findViewById(R.id.rs_ll_pay_selector_other_pay);
        materialRippleLayout(otherPay, this);

        setCancelable(true);
        // The back key cancels the dialog and reaches this listener; dismiss() calls from onClick
        // do not, so the close button reports the cancel itself.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogUtils.d("user cancel pay. on click back key down.");
                callback.onResult(new RastarResult(StatusCode.SDK_PAY_CANCEL, null, "user cancel pay."));
            }
        });
        // Outside touches do not close the dialog, so only the back key and the three views end
        // it.
        setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        goodsNameView.setText(payInfo.getGoodsName());
        // Currency.getInstance needs a valid ISO 4217 code and throws for an unknown one. Example:
        // currency "USD" and money 4.99 give "$ 4.99" under a US default locale, since getSymbol
        // depends on the default locale.
        Currency currency = Currency.getInstance(payInfo.getCurrency());
        goodsMoneyView.setText(String.format("%s %s", currency.getSymbol(), payInfo.getMoney()));
    }

    @Override
    public void setMaxHeight() {
        // The dialog may grow to the full display height, replacing whatever limit the base class
        // would set.
        mMaxHeight = mDisplayMetrics.heightPixels;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.rs_ibtn_pay_selector_close == id) {
            dismiss();
            LogUtils.d("user cancel pay. on click cancel btn.");
            // The cancel result goes to the callback before the listener hears BUTTON_PAY_CLOSE;
            // the two payment options only notify the listener and send nothing to the callback.
            callback.onResult(new RastarResult(StatusCode.SDK_PAY_CANCEL, null, "user cancel pay."));
            if (selectListener != null) {
                selectListener.onClick(this, RSUIHolder.BUTTON_PAY_CLOSE);
            }
        } else if (R.id.rs_ll_pay_selector_google_pay == id) {
            dismiss();
            if (selectListener != null) {
                selectListener.onClick(this, RSUIHolder.BUTTON_GOOGLE_PAY);
            }
        } else if (R.id.rs_ll_pay_selector_other_pay == id) {
            dismiss();
            if (selectListener != null) {
                selectListener.onClick(this, RSUIHolder.BUTTON_OTHER_PAY);
            }
        }
    }
}
