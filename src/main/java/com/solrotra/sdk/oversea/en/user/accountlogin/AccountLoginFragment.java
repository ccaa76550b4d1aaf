/*
 * Drives a sign-in screen with two modes, password and emailed verification code, and hands
 * checked input to a LoginContract presenter. The Boolean tag on changeTypeButton holds the mode:
 * refreshLoginMode flips it and swaps the visible containers, and isPasswordLogin reads it back to
 * pick the checks and to choose between loginWithPassword and loginWithCode. onClick sends every
 * button to its action by view id. The validate methods trim the fields into the account, password
 * and vcode fields just before the presenter call that reads them. A Handler on the creating
 * thread runs a once-per-second countdown on the send-code button, which onSendCodeFailed and
 * onDestroyView cancel.
 */
package com.solrotra.sdk.oversea.en.user.accountlogin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotra.sdk.library.utils.RegexUtils;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.module.imagetoggle.IconTextWatcher;
import com.solrotra.sdk.oversea.en.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.en.user.activity.RSLoginActivity;
import com.solrotra.sdk.oversea.en.user.contract.LoginContract;
import com.solrotra.sdk.oversea.en.user.presenter.EmailLoginPresenter;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.framework.utils.CommonUtil;

/**
 * 用户登录UI
 */
public class AccountLoginFragment extends BaseFragment implements Handler.Callback, LoginContract.LoginView {
    /**
     * Message code for one countdown tick; arg1 carries the seconds still to show.
     */
    private final static int MSG_COUNTDOWN = 1;

    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText vcodeEdit;
    private ImageButton pwdVisibilityButton;
    private Button getVcodeButton;
    private Button signInButton;
    private TextView tipsView;

    /**
     * Trimmed copies of the inputs, written by validateAccount, validatePassword and validateVcode
     * and read only by the presenter calls that follow a passing check.
     */
    private String account;
    private String password;
    private String vcode;

    private View pwdContainer;
    private View vcodeContainer;

    private Button changeTypeButton;
    private Button registerButton;
    private Button forgetPwdButton;

    /**
     * Filled in onCreate from a string resource followed by " %ds", so String.format(resendFormat,
     * 42) puts " 42s" after the resource text.
     */
    private String resendFormat = "";
    /**
     * Bound to the looper of the thread that creates the fragment, with this fragment as callback,
     * so every countdown tick is handled in handleMessage on that thread.
     */
    private Handler handler = new Handler(Looper.myLooper(), this);

    /**
     * TYPE_LOGIN is passed on to the presenter as true in loginWithPassword and loginWithCode.
     */
    private int dialogType = RSLoginActivity.TYPE_LOGIN;

    /**
     * Set to an EmailLoginPresenter in onCreate; setPresenter or bindPresenter can replace it, and
     * it must be set before any sign-in or send-code click reaches it.
     */
    private LoginContract.LoginPresenter presenter;

    @Override
    public void setPresenter(Object presenter) {
        // An object that is not a LoginContract.LoginPresenter makes this cast throw
        // ClassCastException.
        bindPresenter((LoginContract.LoginPresenter) presenter);
    }

    /**
     * With a null bundle no arguments are set, so onCreate keeps TYPE_LOGIN and the register and
     * reset screens opened later receive null arguments.
     */
    public static AccountLoginFragment newInstance(Bundle bundle) {
        AccountLoginFragment fragment = new AccountLoginFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A bundle without the EXTRA_DIALOG_TYPE key also falls back to TYPE_LOGIN.
            dialogType = bundle.getInt(RSLoginActivity.EXTRA_DIALOG_TYPE, RSLoginActivity.TYPE_LOGIN);
        }

        bindPresenter(new EmailLoginPresenter(getActivity(), this));
        resendFormat = getString(R.string.rastar_sdk_resend) + " %ds";
    }

    /**
     * 登录界面的layout文件是rastar_sdk_fragment_account_login
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.rastar_sdk_fragment_account_login, container, false);
        initViews(parent);
        return parent;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the pending tick stops handleMessage from updating the button of a view that
        // has been torn down; a rebuilt view starts with the button as its layout defines it.
        if (handler != null) {
            if (handler.hasMessages(MSG_COUNTDOWN)) {
                handler.removeMessages(MSG_COUNTDOWN);
            }
        }
    }

    @Override
    public void showToast(String msg) {
        // Errors and notices go to the inline tips view, not a system toast; the next click or any
        // edit in the three fields hides it again.
        tipsView.setText(msg);
        tipsView.setVisibility(View.VISIBLE);
    }

    /**
     * The inputs are cleared, RESULT_OK is set, and the fragment exits.
     */
    @Override
    public void onLoginSuccess() {
        accountEdit.setText("");
        passwordEdit.setText("");
        vcodeEdit.setText("");

        setResult(Activity.RESULT_OK);
        exit();
    }

    @Override
    public void onLoginStart() {

    }

    @Override
    public void onLoginFailed(String error) {
        showToast(error);
    }

    @Override
    public void onCodeSent(String message) {
        showToast(message);
        getVcodeButton.requestLayout();
        // The countdown started by the send-code click keeps running; only the focus moves, to the
        // code field.
        vcodeEdit.requestFocus();
    }

    @Override
    public void onSendCodeFailed(String message) {
        showToast(message);

        // Cancelling the pending tick ends the countdown early, and the button is reset the same
        // way as when the count reaches zero.
        if (handler != null) {
            if (handler.hasMessages(MSG_COUNTDOWN)) {
                handler.removeMessages(MSG_COUNTDOWN);
            }
        }

        getVcodeButton.setText(R.string.rastar_sdk_send);
        getVcodeButton.setEnabled(true);
        getVcodeButton.requestLayout();
    }

    public void bindPresenter(LoginContract.LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every click first clears the previous tip and hides the soft keyboard, whichever action
        // follows.
        tipsView.setVisibility(View.GONE);
        CommonUtil.hideSoftKeyboard(v.getContext(), v);
        if (v.getId() == RSTitleBar.leftButtonId) {
            // Only the account and password are cleared before going back; the code field keeps
            // its text.
            accountEdit.setText("");
            passwordEdit.setText("");
            back();
        } else if (v.getId() == signInButton.getId()) {
            // Which fields are checked and which presenter call runs depends on the mode tag read
            // by isPasswordLogin().
            if (validateAccount()) {
                if (isPasswordLogin()) {
                    if (validatePassword()) {
                        presenter.loginWithPassword(account, password, dialogType == RSLoginActivity.TYPE_LOGIN);
                    }
                } else {
                    if (validateVcode()) {
                        presenter.loginWithCode(account, vcode, dialogType == RSLoginActivity.TYPE_LOGIN);
                    }
                }
            }

        } else if (v.getId() == changeTypeButton.getId()) {
            refreshLoginMode();
        } else if (v.getId() == forgetPwdButton.getId()) {
            accountEdit.setText("");
            passwordEdit.setText("");
            // The reset screen receives this fragment's own arguments, so it sees the same dialog
            // type.
            openNewFragmentWithoutAnimation(ResetPwdVerifyFragment.newInstance(getArguments()));
        } else if (v.getId() == pwdVisibilityButton.getId()) {
            if (isPasswordVisible()) {
                // The tag records the current state, true meaning plain text; after the
                // transformation changes, the cursor is put back at the end so typing continues
                // after the last character.
                pwdVisibilityButton.setTag(false);
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordEdit.setSelection(passwordEdit.getText().length());
                pwdVisibilityButton.setImageResource(R.mipmap.rastar_sdk_ic_input_eye_2);
            } else {
                pwdVisibilityButton.setTag(true);
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordEdit.setSelection(passwordEdit.getText().length());
                pwdVisibilityButton.setImageResource(R.mipmap.rastar_sdk_ic_input_eye);
            }
        } else if (v.getId() == getVcodeButton.getId()) {
            // In code mode validateAccount demands an email address, so a failed check leaves the
            // button enabled and starts no countdown.
            vcodeEdit.setText("");
            if (validateAccount()) {
                getVcodeButton.setEnabled(false);
                // The first tick is sent at once with 60 in arg1, so the label changes
                // immediately; the code request is made after the countdown is queued.
                handler.sendMessage(handler.obtainMessage(MSG_COUNTDOWN, 60, 0));
                presenter.requestCode(account);
            }
        } else if (v.getId() == registerButton.getId()) {
            openNewFragmentWithoutAnimation(RegisterFragment.newInstance(getArguments()));
        } else if (v.getId() == R.id.rs_ibtn_account_login_account_clear) {
            accountEdit.setText("");
        }
    }

    /**
     * 验证码按钮的倒计时，每秒刷新一次，归零后恢复可点击
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;
        switch (msg.what) {
            case MSG_COUNTDOWN:
                if (getVcodeButton != null) {
                    // Each tick with count n shows the resend label with n and queues n - 1 one
                    // second later: 60, 59, … 1, then 0 restores the send label and re-enables the
                    // button, about 60 seconds after the click.
                    int count = msg.arg1;
                    if (count == 0) {
                        getVcodeButton.setText(R.string.rastar_sdk_send);
                        getVcodeButton.setEnabled(true);
                        getVcodeButton.requestLayout();
                    } else {
                        getVcodeButton.setText(String.format(resendFormat, count));
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_COUNTDOWN, count - 1, 0), 1000);
                    }
                }
                break;
            default:
                // Returning false for other codes lets the Handler fall back to its own
                // handleMessage.
                handled = false;
                break;
        }
        return handled;
    }

    private void initViews(View parent) {
        accountEdit = parent.findViewById(R.id.rs_et_account_login_account);
        passwordEdit = parent.findViewById(R.id.rs_et_account_login_pwd);
        vcodeEdit = parent.findViewById(R.id.rs_et_account_login_vcode);
        pwdVisibilityButton = parent.findViewById(R.id.rs_ibtn_account_login_pwd_visibility);
        getVcodeButton = parent.findViewById(R.id.rs_btn_account_login_get_vcode);
        signInButton = parent.findViewById(R.id.rs_btn_account_login_sign_in);
        changeTypeButton = parent.findViewById(R.id.rs_btn_account_login_change_type);
        registerButton = parent.findViewById(R.id.rs_btn_account_login_register_account);
        forgetPwdButton = parent.findViewById(R.id.rs_btn_account_login_forget_pwd);
        pwdContainer = parent.findViewById(R.id.rs_ll_account_login_pwd_container);
        vcodeContainer = parent.findViewById(R.id.rs_ll_account_login_vcode_container);
        tipsView = parent.findViewById(R.id.rs_tv_account_login_tips);

        View accountClearButton = parent.findViewById(R.id.rs_ibtn_account_login_account_clear);

        // The clear button gets this fragment as its click listener directly; its clicks are
        // matched in onClick by resource id.
        accountClearButton.setOnClickListener(this);

        // The account field takes email-style text; the password field is masked from the start
        // and also passed to forbidCNInput.
        accountEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        forbidCNInput(passwordEdit);

        materialRippleLayout(signInButton, this);
        materialRippleLayout(changeTypeButton, this);
        materialRippleLayout(forgetPwdButton, this);
        materialRippleLayout(getVcodeButton, this);
        materialRippleLayout(pwdVisibilityButton, this);
        materialRippleLayout(registerButton, this);

        ImageView accountIcon = parent.findViewById(R.id.rs_iv_account_login_account_icon);
        ImageView pwdIcon = parent.findViewById(R.id.rs_iv_account_login_pwd_icon);
        ImageView vcodeIcon = parent.findViewById(R.id.rs_iv_account_login_vcode_icon);

        TextWatcher tipWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change in the account, code or password field hides the current tip.
                tipsView.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        accountEdit.addTextChangedListener(tipWatcher);
        vcodeEdit.addTextChangedListener(tipWatcher);
        passwordEdit.addTextChangedListener(tipWatcher);
        accountEdit.addTextChangedListener(new IconTextWatcher(accountIcon, R.mipmap.rastar_sdk_ic_input_account, R.mipmap.rastar_sdk_ic_input_account_s));
        vcodeEdit.addTextChangedListener(new IconTextWatcher(vcodeIcon, R.mipmap.rastar_sdk_ic_input_vcode, R.mipmap.rastar_sdk_ic_input_vcode_s));
        passwordEdit.addTextChangedListener(new IconTextWatcher(pwdIcon, R.mipmap.rastar_sdk_ic_input_pwd, R.mipmap.rastar_sdk_ic_input_pwd_s));

        // With the tag set to false, isPasswordLogin() returns false, so the refresh below shows the
        // password layout first and flips the tag to true.
        changeTypeButton.setTag(false);
        refreshLoginMode();
    }

    private void refreshLoginMode() {
        // Switching modes wipes all three fields and the tip, so text typed in one mode is never
        // carried into the other.
        accountEdit.setText("");
        passwordEdit.setText("");
        vcodeEdit.setText("");
        tipsView.setVisibility(View.GONE);
        // Tag true means the password layout is showing: it switches to code mode and stores
        // false. Tag false switches to password mode and stores true. The button label and the
        // account hint follow the new mode.
        if (isPasswordLogin()) {
            pwdContainer.setVisibility(View.GONE);
            vcodeContainer.setVisibility(View.VISIBLE);
            forgetPwdButton.setVisibility(View.VISIBLE);
            changeTypeButton.setText(R.string.rastar_sdk_sign_in_password);
            accountEdit.setHint(R.string.rastar_sdk_please_input_email);
            changeTypeButton.setTag(false);
        } else {
            pwdContainer.setVisibility(View.VISIBLE);
            vcodeContainer.setVisibility(View.GONE);
            forgetPwdButton.setVisibility(View.VISIBLE);
            changeTypeButton.setText(R.string.rastar_sdk_sign_in_vcode);
            accountEdit.setHint(R.string.rastar_sdk_please_input_account_or_email);
            changeTypeButton.setTag(true);
        }
    }

    private boolean isPasswordLogin() {
        // A missing tag counts as password login; a non-null tag is read through its string form,
        // so only a value that prints as "true", in any letter case, gives true.
        boolean isEmail = true;
        Object tag = changeTypeButton.getTag();
        if (tag != null) {
            try {
                isEmail = Boolean.parseBoolean(String.valueOf(tag));
            } catch (Exception ce) {
            }
        }
        return isEmail;
    }

    private boolean isPasswordVisible() {
        boolean visibility = false;
        // Read the same way as the mode tag, except that a missing tag means the password is
        // hidden.
        Object tag = pwdVisibilityButton.getTag();
        if (tag != null) {
            try {
                visibility = Boolean.parseBoolean(String.valueOf(tag));
            } catch (Exception ce) {
            }
        }
        return visibility;
    }

    /**
     * The input is trimmed before checking. When isPasswordLogin() is true only a non-empty value is
     * needed; otherwise it must also match RegexUtils.isEmail.
     */
    private boolean validateAccount() {
        boolean valid = true;
        account = accountEdit.getText().toString().trim();
        if (isPasswordLogin()) {
            if (TextUtils.isEmpty(account)) {
                valid = false;
                showToast(getString(R.string.rastar_sdk_account_incorrect_tips));
            }
        } else {
            if (TextUtils.isEmpty(account)) {
                valid = false;
                showToast(getString(R.string.rastar_sdk_email_incorrect_tips));
            } else if (!RegexUtils.isEmail(account)) {
                valid = false;
                showToast(getString(R.string.rastar_sdk_email_incorrect_tips));
            }
        }
        return valid;
    }

    private boolean validatePassword() {
        boolean valid = true;
        // Because of the trim, a password of only spaces is rejected, and spaces at either end are
        // never sent.
        password = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            valid = false;
            showToast(getString(R.string.rastar_sdk_password_incorrect_tips));
        }
        return valid;
    }

    private boolean validateVcode() {
        boolean valid = true;
        // Only a blank code is rejected here; its length and characters are not checked.
        vcode = vcodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(vcode)) {
            valid = false;
            showToast(getString(R.string.rastar_sdk_vcode_incorrect_tips));
        }
        return valid;
    }
}
