/*
 * Verifies an account and an emailed code before a password is reset. The get-code button checks
 * that the account field is not empty, starts a 60-second countdown driven by self-reposting
 * handler messages, and asks a ForgetPwdCodePresenter to send a code to the trimmed account text.
 * Next validates both fields and calls verifyCode. Results come back through onStepSuccess and
 * onStepFailed, keyed by step, and every message is shown in tipsView.
 */
package com.solrotra.sdk.oversea.en.user.accountlogin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.module.imagetoggle.IconTextWatcher;
import com.solrotra.sdk.oversea.en.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.en.user.contract.ForgetPwdContract;
import com.solrotra.sdk.oversea.en.user.presenter.ForgetPwdCodePresenter;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.framework.utils.CommonUtil;

/**
 * First reset-password step: checks an account and its emailed code, then opens SetPasswordFragment.
 */
public class ResetPwdVerifyFragment extends BaseFragment implements Handler.Callback, ForgetPwdContract.ForgetPwdView {
    /**
     * The what-code of countdown messages; arg1 carries the seconds left.
     */
    private static final int MSG_COUNTDOWN = 1;
    /**
     * Countdown ticks run on the looper of the thread that constructs the fragment, and this
     * fragment handles them.
     */
    private Handler handler = new Handler(Looper.myLooper(), this);

    private ForgetPwdContract.ForgetPwdPresenter presenter;

    private EditText accountInput;
    private EditText verifyCodeInput;
    private Button getCodeButton;
    private TextView tipsView; // 提示
    private Button nextButton;

    /**
     * Set, trimmed, by validateAccount and validateVerifyCode, and sent by the next button.
     */
    private String account;
    private String verifyCode;
    /**
     * Filled in onCreate as the resend string plus " %ds"; with 5 seconds left it formats to the
     * resend text followed by " 5s".
     */
    private String resendFormat = "";

    @Override
    public void setPresenter(Object presenter) {
        bindPresenter((ForgetPwdContract.ForgetPwdPresenter) presenter);
    }

    public static ResetPwdVerifyFragment newInstance(Bundle bundle) {
        ResetPwdVerifyFragment fragment = new ResetPwdVerifyFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new presenter is bound on every create; setPresenter or bindPresenter can replace it.
        bindPresenter(new ForgetPwdCodePresenter(getActivity(), this));

        resendFormat = getString(R.string.rastar_sdk_resend) + " %ds";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.rastar_sdk_fragment_reset_pwd_verify, container, false);
        bindViews(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removing the pending tick ends the countdown, since each tick is reposted only from
        // handleMessage.
        if (handler != null && handler.hasMessages(MSG_COUNTDOWN)) {
            handler.removeMessages(MSG_COUNTDOWN);
        }
    }

    @Override
    public void showText(String text) {
        // Shows both success and failure messages. Each click hides it again.
        tipsView.setText(text);
        tipsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStepStart(int step) {
    }

    /**
     * After STEP_SEND_CODE the message is shown as text. After STEP_VERIFY_CODE the message
     * becomes "extra_email" and EXTRA_TYPE TYPE_FORGET for the next fragment.
     */
    @Override
    public void onStepSuccess(int step, String message) {
        switch (step) {
            case STEP_SEND_CODE:
                // The countdown keeps running here, so the get-code button stays disabled until it
                // reaches zero.
                showText(message);
                verifyCodeInput.requestFocus();
                getCodeButton.requestLayout();
                break;
            case STEP_VERIFY_CODE:
                accountInput.setText("");
                verifyCodeInput.setText("");
                // Reuses this fragment's own argument bundle when it has one, so any entries it
                // already holds go on to SetPasswordFragment with the two added keys.
                Bundle arguments = getArguments();
                if (arguments == null)
                    arguments = new Bundle();
                arguments.putString("extra_email", message);
                arguments.putInt(SetPasswordFragment.EXTRA_TYPE, SetPasswordFragment.TYPE_FORGET);

                openNewFragmentWithoutAnimation(SetPasswordFragment.newInstance(arguments));
                break;
        }
    }

    @Override
    public void onStepFailed(int step, String message) {
        // Every failure message is shown. After a failed STEP_VERIFY_CODE the countdown keeps
        // running, and the user can retry with the same code field.
        showText(message);
        switch (step) {
            case STEP_SEND_CODE:
                // Stops the countdown and enables sending again after a failed code
                // request.
                if (handler != null && handler.hasMessages(MSG_COUNTDOWN)) {
                    handler.removeMessages(MSG_COUNTDOWN);
                }
                getCodeButton.setText(R.string.rastar_sdk_send);
                getCodeButton.setEnabled(true);
                getCodeButton.requestLayout();
                break;
        }
    }

    public void bindPresenter(ForgetPwdContract.ForgetPwdPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        CommonUtil.hideSoftKeyboard(v.getContext(), v);

        tipsView.setVisibility(View.GONE);
        // The title bar's back button clears both fields before going back.
        if (v.getId() == RSTitleBar.leftButtonId) {
            accountInput.setText("");
            verifyCodeInput.setText("");
            back();
        } else if (v.getId() == getCodeButton.getId()) {
            verifyCodeInput.setText("");
            verifyCodeInput.requestFocus();
            // The code is requested for the account text. The button stays disabled until the
            // countdown reaches zero or a failed send re-enables it, and the first tick, carrying
            // 60, is sent at once.
            if (validateAccount()) {
                getCodeButton.setEnabled(false);
                handler.sendMessage(handler.obtainMessage(MSG_COUNTDOWN, 60, 0));
                presenter.requestCode(accountInput.getText().toString().trim());
            }
        } else if (v.getId() == nextButton.getId()) {
            // Because && short-circuits, an empty account is reported before an empty code, and
            // verifyCode is called only when both are filled.
            if (validateAccount() && validateVerifyCode()) {
                presenter.verifyCode(account, verifyCode);
            }
        } else if (v.getId() == R.id.rs_ibtn_reset_pwd_account_clear) {
            accountInput.setText("");
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;
        switch (msg.what) {
            case MSG_COUNTDOWN:
                if (getCodeButton != null) {
                    int time = msg.arg1;
                    // Worked case: 60 shows "… 60s" and posts 59 a second later, and so on. The
                    // tick carrying 0 restores the send label and re-enables the button.
                    if (time == 0) {
                        getCodeButton.setText(R.string.rastar_sdk_send);
                        getCodeButton.setEnabled(true);
                        getCodeButton.requestLayout();
                    } else {
                        getCodeButton.setText(String.format(resendFormat, time));
                        // The pre-decrement makes the next message carry one second less than the
                        // one just shown.
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_COUNTDOWN, --time, 0), 1000);
                    }
                }
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    private void bindViews(View root) {
        accountInput = root.findViewById(R.id.rs_et_reset_pwd_account);
        verifyCodeInput = root.findViewById(R.id.rs_et_reset_pwd_verify_code);
        getCodeButton = root.findViewById(R.id.rs_btn_reset_pwd_verify_get_code);
        tipsView = root.findViewById(R.id.rs_tv_reset_pwd_verify_tips);
        nextButton = root.findViewById(R.id.rs_btn_reset_pwd_verify_next);

        root.findViewById(R.id.rs_ibtn_reset_pwd_account_clear).setOnClickListener(this);

        // 设置格式
        accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        materialRippleLayout(getCodeButton, this);
        materialRippleLayout(nextButton, this);

        ImageView accountIcon = root.findViewById(R.id.rs_iv_reset_pwd_account_icon);
        ImageView vcodeIcon = root.findViewById(R.id.rs_iv_reset_pwd_vcode_icon);

        // 根据字符串变化动态改变icon
        accountInput.addTextChangedListener(new IconTextWatcher(accountIcon, R.mipmap.rastar_sdk_ic_input_account, R.mipmap.rastar_sdk_ic_input_account_s));
        verifyCodeInput.addTextChangedListener(new IconTextWatcher(vcodeIcon, R.mipmap.rastar_sdk_ic_input_vcode, R.mipmap.rastar_sdk_ic_input_vcode_s));

        // The tips line starts hidden until a message arrives.
        tipsView.setVisibility(View.GONE);
    }

    private boolean validateAccount() {
        account = accountInput.getText().toString().trim();
        // Only emptiness after trimming is checked; an empty account shows the incorrect-account
        // tip.
        if (TextUtils.isEmpty(account)) {
            showText(getString(R.string.rastar_sdk_account_incorrect_tips));
            return false;
        }
        return true;
    }

    private boolean validateVerifyCode() {
        verifyCode = verifyCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            showText(getString(R.string.rastar_sdk_vcode_incorrect_tips));
            return false;
        }
        return true;
    }
}
