/*
 * Runs email registration: the user enters an optional account name, an email, an emailed
 * verification code and a password. The register button is enabled only while both agreement boxes
 * are checked. The get-code button validates the email, starts a 60-second countdown driven by
 * self-reposting handler messages, and asks an EmailRegisterPresenter for a code; a failed send
 * stops the countdown. Register validates the email, code and password, then either registers at
 * once (empty account name) or runs checkUserName first and submits from onUserNameAccepted
 * through pendingSubmit. accountChecking is shared by the focus-loss check and the register path.
 */
package com.solrotra.sdk.oversea.en.user.accountlogin;

import android.app.Activity;
import android.graphics.Paint;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotra.sdk.library.utils.RegexUtils;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.module.dialog.FullWebviewDialog;
import com.solrotra.sdk.oversea.en.module.imagetoggle.IconTextWatcher;
import com.solrotra.sdk.oversea.en.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.en.user.activity.RSLoginActivity;
import com.solrotra.sdk.oversea.en.user.contract.AccountContract;
import com.solrotra.sdk.oversea.en.user.presenter.EmailRegisterPresenter;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.utils.CommonUtil;

public class RegisterFragment extends BaseFragment implements Handler.Callback, CompoundButton.OnCheckedChangeListener, AccountContract.AccountView {
    /**
     * The what-code of countdown messages; arg1 carries the seconds left.
     */
    private static final int MSG_COUNTDOWN = 1;
    /**
     * Countdown ticks run on the looper of the thread that constructs the fragment, and this
     * fragment handles them.
     */
    private Handler handler = new Handler(Looper.myLooper(), this);
    private EditText emailInput;
    private EditText verifyCodeInput;
    private EditText passwordInput;
    private Button getCodeButton;
    private Button registerButton;
    private TextView tipsView;

    private AccountContract.AccountPresenter presenter;

    /**
     * Each is set, trimmed, by its validate method. register sends these stored copies, so it uses
     * the text as of the latest validation, not the current field contents.
     */
    private String email;
    private String password;
    private String verifyCode;
    /**
     * Filled in onCreate as the resend string plus " %ds"; with 42 seconds left it formats to the
     * resend text followed by " 42s".
     */
    private String resendFormat = "";
    /**
     * Comes from the "extra_login_dialog_type" argument; only TYPE_LOGIN makes register get
     * true as its last flag.
     */
    private int dialogType = RSLoginActivity.TYPE_LOGIN;

    private ImageButton passwordToggle;

    private CheckBox mUserProtocol; // 用户协议选中框
    private CheckBox mPrivateProtocol; // 隐私协议选中框

    private EditText accountInput; // 账号输入
    private TextView accountTips;

    /**
     * True while a name check started by leaving the account field is outstanding. Acceptance and
     * rejection both reset it.
     */
    private boolean accountChecking = false;

    /**
     * Trimmed account name from the last validateAccount call; an empty value means the user gave
     * no name.
     */
    private String account;

    /**
     * Set when register was pressed but submission waits on the account check; onUserNameAccepted
     * consumes it.
     */
    private boolean pendingSubmit = false;

    @Override
    public void setPresenter(Object presenter) {
        bindPresenter((AccountContract.AccountPresenter) presenter);
    }

    public static RegisterFragment newInstance(Bundle bundle) {
        RegisterFragment fragment = new RegisterFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            dialogType = arguments.getInt(RSLoginActivity.EXTRA_DIALOG_TYPE, RSLoginActivity.TYPE_LOGIN);
        }

        // A new presenter is bound on every create; setPresenter or bindPresenter can replace it.
        bindPresenter(new EmailRegisterPresenter(getActivity(), this));

        resendFormat = getString(R.string.rastar_sdk_resend) + " %ds";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.rastar_sdk_fragment_account_register, container, false);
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
    public void showError(String message) {
        // Shows both errors and success messages such as onCodeSent's. Each click and each edit in
        // the four inputs hides it again.
        tipsView.setText(message);
        tipsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRegisterSuccess() {
        // Closes the dialog with RESULT_OK.
        setResult(Activity.RESULT_OK, null);
        exit(); // 关闭注册dialog
    }

    @Override
    public void onRegisterStart() {

    }

    @Override
    public void onRegisterFailed(String message) {
        showError(message);
    }

    @Override
    public void onCodeSent(String message) {
        // The presenter's message reuses the tips line, and focus moves to the code field so the
        // user can type the code.
        showError(message);
        verifyCodeInput.requestFocus();
    }

    @Override
    public void onSendCodeFailed(String message) {
        showError(message);

        // Stops the countdown and restores the send label, so another code can be requested at
        // once.
        if (handler != null && handler.hasMessages(MSG_COUNTDOWN)) {
            handler.removeMessages(MSG_COUNTDOWN);
        }
        getCodeButton.setText(R.string.rastar_sdk_send);
        getCodeButton.setEnabled(true);
        getCodeButton.requestLayout();
    }

    @Override
    public void onUserNameAccepted() {
        accountChecking = false;
        accountTips.setText("");
        accountTips.setVisibility(View.GONE);

        getCodeButton.requestLayout();

        // Submits the values captured when register was pressed. The flag is then cleared, so a
        // later accepted check does not register a second time.
        if (pendingSubmit) {
            presenter.register(account, email, password, verifyCode, (dialogType == RSLoginActivity.TYPE_LOGIN));
            pendingSubmit = false;
        }
    }

    @Override
    public void onUserNameRejected(String message) {
        // The rejection text appears under the account field, not in the general tips line.
        accountTips.setText(message);
        accountTips.setVisibility(View.VISIBLE);
        accountChecking = false;
        getCodeButton.requestLayout();
    }

    public void bindPresenter(AccountContract.AccountPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        tipsView.setVisibility(View.GONE);

        CommonUtil.hideSoftKeyboard(v.getContext(), v);

        int id = v.getId();

        // The title bar's back button clears only the email and password fields before going back.
        if (id == RSTitleBar.leftButtonId) {
            emailInput.setText("");
            passwordInput.setText("");
            back();
        } else if (id == R.id.rs_ibtn_account_register_account_clear) {
            accountInput.setText("");
            accountTips.setVisibility(View.GONE);
        } else if (id == R.id.rs_ibtn_account_register_email_clear) {
            emailInput.setText("");
        } else if (id == getCodeButton.getId()) {
            // Clears any old code and moves focus there, whether or not the email passes
            // validation.
            verifyCodeInput.setText("");
            verifyCodeInput.requestFocus();

            if (validateEmail()) {
                // The button stays disabled until the countdown reaches zero or onSendCodeFailed
                // re-enables it. The first tick, carrying 60, is sent at once.
                getCodeButton.setEnabled(false);
                handler.sendMessage(handler.obtainMessage(MSG_COUNTDOWN, 60, 0));
                presenter.requestCode(emailInput.getText().toString().trim());
            }
        } else if (id == passwordToggle.getId()) {
            // The toggle's tag records whether the password is shown. The selection is moved to
            // the end so the caret stays after the last character when the display changes.
            if (isPasswordVisible()) {
                passwordToggle.setTag(false);
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordInput.setSelection(passwordInput.getText().length());
                passwordToggle.setImageResource(R.mipmap.rastar_sdk_ic_input_eye_2);
            } else {
                passwordToggle.setTag(true);
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordInput.setSelection(passwordInput.getText().length());
                passwordToggle.setImageResource(R.mipmap.rastar_sdk_ic_input_eye);
            }
        } else if (id == registerButton.getId()) {
            // Because && short-circuits, the checks run in the order email, code, password, and
            // only the first one that fails shows its message.
            if (validateEmail() && validateVerifyCode() && validatePassword()) {
                // 账号校验中时，等校验结果返回后再提交
                if (accountChecking) {
                    // A check already running from focus loss submits later through
                    // onUserNameAccepted.
                    pendingSubmit = true;
                } else {
                    pendingSubmit = true;
                    // A filled account name is checked first and submitted from onUserNameAccepted; an
                    // empty one is optional and goes straight to register with an empty
                    // account.
                    if (validateAccount()) {
                        presenter.checkUserName(account);
                    } else {
                        pendingSubmit = false;
                        presenter.register(account, email, password, verifyCode, (dialogType == RSLoginActivity.TYPE_LOGIN));
                    }
                }
            } else {
                pendingSubmit = false;
            }
        } else if (id == R.id.rs_tv_account_register_user_protocol) {
            // The agreement pages open in a full-screen web dialog loaded from the ApiUrl
            // addresses.
            FullWebviewDialog.show(getActivity(), null, ApiUrl.API_USER_PROTOCOL);
        } else if (id == R.id.rs_tv_account_register_private_protocol) {
            FullWebviewDialog.show(getActivity(), null, ApiUrl.API_PRIVETE_PROTOCOL);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();

        if (id == R.id.rs_cb_account_register_user_protocol) {
            // Register is enabled only when both boxes are checked; unchecking either one disables
            // it.
            registerButton.setEnabled(!(!mUserProtocol.isChecked() || !mPrivateProtocol.isChecked()));
        } else if (id == R.id.rs_cb_account_register_private_protocol) {
            registerButton.setEnabled(!(!mUserProtocol.isChecked() || !mPrivateProtocol.isChecked()));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;
        switch (msg.what) {
            case MSG_COUNTDOWN:
                if (getCodeButton != null) {
                    // Worked case: arg1 60 shows "… 60s" and posts 59 one second later, and so on.
                    // The tick carrying 0 restores the send label and re-enables the button, about
                    // 60 seconds after the tap.
                    int time = msg.arg1;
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

        accountInput = root.findViewById(R.id.rs_et_account_register_account);
        accountTips = root.findViewById(R.id.rs_tv_account_register_account_tips);
        emailInput = root.findViewById(R.id.rs_et_account_register_email);
        verifyCodeInput = root.findViewById(R.id.rs_et_account_register_verification_code);
        getCodeButton = root.findViewById(R.id.rs_btn_account_register_get_code);
        passwordInput = root.findViewById(R.id.rs_et_account_register_pwd);
        passwordToggle = root.findViewById(R.id.rs_ibtn_account_register_pwd_visibility);
        mUserProtocol = root.findViewById(R.id.rs_cb_account_register_user_protocol);
        mPrivateProtocol = root.findViewById(R.id.rs_cb_account_register_private_protocol);
        registerButton = root.findViewById(R.id.rs_btn_account_register_register);
        tipsView = root.findViewById(R.id.rs_tv_account_register_tips);

        root.findViewById(R.id.rs_ibtn_account_register_account_clear).setOnClickListener(this);
        root.findViewById(R.id.rs_ibtn_account_register_email_clear).setOnClickListener(this);

        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // 禁止中文输入
        forbidCNInput(passwordInput);

        ImageView accountIcon = root.findViewById(R.id.rs_iv_account_register_account_icon);
        ImageView emailIcon = root.findViewById(R.id.rs_iv_account_register_email_icon);
        ImageView vcodeIcon = root.findViewById(R.id.rs_iv_account_register_vcode_icon);
        ImageView pwdIcon = root.findViewById(R.id.rs_iv_account_register_pwd_icon);

        String accountHintFormat = "%s(%s)";
        // The hint is the account prompt followed by the optional-field string in parentheses,
        // which marks the account name as optional.
        accountInput.setHint(String.format(accountHintFormat, getString(R.string.rastar_sdk_please_input_account), getString(R.string.rastar_sdk_nullable)));

        //设置下划线
        TextView userProtocolTV = root.findViewById(R.id.rs_tv_account_register_user_protocol);
        TextView privateProtocolTV = root.findViewById(R.id.rs_tv_account_register_private_protocol);

        userProtocolTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        userProtocolTV.getPaint().setAntiAlias(true);//抗锯齿

        privateProtocolTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        privateProtocolTV.getPaint().setAntiAlias(true);//抗锯齿

        //设置水波纹效果
        materialRippleLayout(getCodeButton, this);
        materialRippleLayout(passwordToggle, this);
        materialRippleLayout(registerButton, this);
        materialRippleLayout(userProtocolTV, this);
        materialRippleLayout(privateProtocolTV, this);

        // One shared watcher hides the tips line as soon as any of the four inputs is edited.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                tipsView.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };

        accountInput.addTextChangedListener(textWatcher);
        emailInput.addTextChangedListener(textWatcher);
        verifyCodeInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);

        // 根据字符串变化动态改变icon
        accountInput.addTextChangedListener(new IconTextWatcher(accountIcon, R.mipmap.rastar_sdk_ic_input_account, R.mipmap.rastar_sdk_ic_input_account_s));
        emailInput.addTextChangedListener(new IconTextWatcher(emailIcon, R.mipmap.rastar_sdk_ic_input_email, R.mipmap.rastar_sdk_ic_input_email_s));
        verifyCodeInput.addTextChangedListener(new IconTextWatcher(vcodeIcon, R.mipmap.rastar_sdk_ic_input_vcode, R.mipmap.rastar_sdk_ic_input_vcode_s));
        passwordInput.addTextChangedListener(new IconTextWatcher(pwdIcon, R.mipmap.rastar_sdk_ic_input_pwd, R.mipmap.rastar_sdk_ic_input_pwd_s));

        // Leaving the account field starts one server check of a non-empty name; accountChecking
        // prevents a second check while the first is pending.
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Runs only when focus leaves the field; gaining focus does nothing.
                if (!b) {
                    accountTips.setVisibility(View.GONE);

                    if (!accountChecking) {
                        if (validateAccount()) {
                            accountChecking = true;
                            presenter.checkUserName(accountInput.getText().toString().trim());
                        }
                    }
                }
            }
        });

        View userProtocolContainer = root.findViewById(R.id.rs_ll_account_register_user_protocol_container);
        View privateProtocolContainer = root.findViewById(R.id.rs_ll_account_register_private_protocol_container);

        // An agreement row is hidden when its page address is empty.
        userProtocolContainer.setVisibility(TextUtils.isEmpty(ApiUrl.API_USER_PROTOCOL) ? View.GONE : View.VISIBLE);
        privateProtocolContainer.setVisibility(TextUtils.isEmpty(ApiUrl.API_PRIVETE_PROTOCOL) ? View.GONE : View.VISIBLE);

        mUserProtocol.setOnCheckedChangeListener(this);
        mPrivateProtocol.setOnCheckedChangeListener(this);

        // Both boxes start checked, so a hidden agreement row never needs user action. The
        // listener is attached first, so it sees these changes.
        mUserProtocol.setChecked(true);
        mPrivateProtocol.setChecked(true);
    }

    private boolean isPasswordVisible() {
        boolean result = false;
        // With no tag yet (before the first toggle) the password counts as hidden. setTag stores a
        // Boolean, which String.valueOf turns into "true" or "false".
        Object tag = passwordToggle.getTag();
        if (tag != null) {
            try {
                result = Boolean.parseBoolean(String.valueOf(tag));
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    private boolean validateEmail() {
        email = emailInput.getText().toString().trim();
        // An empty or non-matching email shows the incorrect-email tip and returns false; the
        // trimmed value is still stored in email.
        if (TextUtils.isEmpty(email) || !RegexUtils.isEmail(email)) {
            showError(getString(R.string.rastar_sdk_email_incorrect_tips));
            return false;
        }
        return true;
    }

    private boolean validatePassword() {
        // Only emptiness is checked, after trimming; " abc " is stored as "abc".
        password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            showError(getString(R.string.rastar_sdk_password_incorrect_tips));
            return false;
        }
        return true;
    }

    private boolean validateVerifyCode() {
        verifyCode = verifyCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            showError(getString(R.string.rastar_sdk_vcode_incorrect_tips));
            return false;
        }
        return true;
    }

    private boolean validateAccount() {
        // Shows no error because the account name is optional. As a side effect it stores the
        // trimmed name that both the check and register paths send.
        account = accountInput.getText().toString().trim();
        return !TextUtils.isEmpty(account);
    }
}
