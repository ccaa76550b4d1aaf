/*
 * The contract for the SDK's UI layer. Each show method presents one kind of dialog or view, and
 * the dialog methods return the BaseDialog they show. The user's choice comes back through the
 * DialogInterface.OnClickListener passed in. The payment dialog reports the button constants
 * declared here as the which argument.
 */
package com.solrotra.sdk.oversea.na.core;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.core.init.entity.LogoutDialogData;
import com.solrotra.sdk.oversea.na.framework.permission.RSPermissionWrapper;
import com.solrotra.sdk.oversea.na.framework.view.dialog.BaseDialog;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.user.entity.UserDetail;

import java.util.List;

public interface RSUIHolder {
    /**
     * Button identifiers in the payment dialog, passed as the "which" argument of the click
     * listener; the values must stay distinct.
     */
    int BUTTON_PAY_CLOSE = 1;
    int BUTTON_GOOGLE_PAY = 2;
    int BUTTON_OTHER_PAY = 3;

    BaseDialog showPermissionRationaleDialog(
            @NonNull Context context,
            @NonNull List<RSPermissionWrapper> wrapperList,
            DialogInterface.OnClickListener onClickListener);

    BaseDialog showPermissionStatementDialog(
            @NonNull Context context,
            @NonNull List<RSPermissionWrapper> wrapperList,
            DialogInterface.OnClickListener onClickListener);

    /**
     * Unlike the other two permission dialogs, this one also takes a request code. All three
     * receive the full list of permission wrappers rather than a single one.
     */
    BaseDialog showPermissionSettingDialog(
            @NonNull Context context,
            @NonNull List<RSPermissionWrapper> wrapperList,
            DialogInterface.OnClickListener onClickListener,
            int requestCode);

    void showLoginSuccessView(int loginMode, UserDetail userDetail);

    BaseDialog showExitDialog(@NonNull Context context, @Nullable LogoutDialogData logoutDialogData, DialogInterface.OnClickListener onClickListener);

    /**
     * Unlike the show methods, this returns only a message string for the given context and
     * presents nothing.
     */
    String getCommonErrorMsg(@NonNull Context context);

    /**
     * Takes two listeners, one for the click action and a separate one for cancellation, while the
     * other message dialogs take only one.
     */
    BaseDialog showAccountFrozenDialog(@NonNull Context context,
                                       @NonNull CharSequence message,
                                       DialogInterface.OnClickListener onClickListener,
                                       DialogInterface.OnClickListener cancelListener);

    BaseDialog showForbidPayDialog(@NonNull Context context,
                                   @NonNull CharSequence message,
                                   DialogInterface.OnClickListener onClickListener);

    /**
     * Besides the click listener, it receives the PayInfo to present and the caller's
     * RastarCallback.
     */
    BaseDialog showPaymentSelectedDialog(@NonNull Context context,
                                         @NonNull PayInfo payInfo,
                                         DialogInterface.OnClickListener onClickListener,
                                         RastarCallback callback);

    void dispose();
}
