/*
 * Collects an email, verification code and password to bind an email, or to replace a bound one
 * when started with TYPE_CHANGE and the old address. onCreate reads bindType, oldEmail and
 * backLevel from the arguments and attaches an EmailBindPresenterImpl. Clicks validate the input
 * and call the presenter, which answers through showMessage, onCodeSent, showError and
 * onBindSuccess. The send-code button starts a 60-second countdown on a Handler, each message
 * reposting itself with one second less until zero. On success it opens SuccessFragment with the
 * bind type and a back level one higher than the one it received.
 */
package com.solrotra.sdk.oversea.en.module.floatwindow.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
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
import com.solrotra.sdk.oversea.en.module.floatwindow.contract.BindAccountContract;
import com.solrotra.sdk.oversea.en.module.floatwindow.presenter.EmailBindPresenterImpl;
import com.solrotra.sdk.oversea.en.module.imagetoggle.IconTextWatcher;
import com.solrotra.sdk.oversea.en.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.framework.utils.CommonUtil;

/**
 * 绑定邮箱
 */
public class BindEmailFragment extends BaseFragment implements Handler.Callback,BindAccountContract.View {

    /**邮箱绑定*/
    public static final int TYPE_BIND = 0x01;
    /**邮箱换绑*/
    public static final int TYPE_CHANGE = 0x02;

    /**
     * Argument keys read in onCreate; missing keys fall back to a bind, an empty old email and a
     * back level of 1.
     */
    public static final String ARG_BIND_TYPE = "param_bind_type";
    public static final String ARG_OLD_EMAIL = "param_old_email";
    public static final String ARG_BACK_LEVEL = "param_back_level";

    /**倒计时消息*/
    private static final int MSG_COUNTDOWN = 0x01;

    /**
     * Called in click handlers and onDestroyView without a null check, so it must be attached in
     * onCreate before the view exists.
     */
    public BindAccountContract.Presenter presenter;

    private RSTitleBar titleBar;
    private TextView tipsText;
    private EditText emailInput;
    private EditText codeInput;
    private Button getCodeButton;
    private EditText passwordInput;
    private ImageButton passwordToggle;
    /**
     * Trimmed copies written only by the validate methods, so they hold the last validated input
     * rather than the live field text.
     */
    private String email;
    private String code;
    private String password;

    /**发送验证码计时*/
    private String countdownFormat = "";
    /**
     * Created when the fragment is constructed, on the Looper of the constructing thread, with
     * this fragment's handleMessage as callback for the countdown messages.
     */
    private Handler handler = new Handler(Looper.myLooper(), this);
    /*换绑相关*/
    private int bindType = TYPE_BIND;
    private String oldEmail = "";
    private int backLevel = 1;

    public static BindEmailFragment newInstance(Bundle argBundle) {
        BindEmailFragment fragment = new BindEmailFragment();
        if (argBundle != null) {
            fragment.setArguments(argBundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachPresenter(new EmailBindPresenterImpl(getActivity(), this));

        Bundle args = getArguments();
        if (args != null) {
            bindType = args.getInt(ARG_BIND_TYPE, TYPE_BIND);
            oldEmail = args.getString(ARG_OLD_EMAIL, "");
            backLevel = args.getInt(ARG_BACK_LEVEL, 1);
        }

        // Built once. With a label of "Resend", a countdown value of 60 is shown as "Resend 60s".
        countdownFormat = getString(R.string.rastar_sdk_resend) + " %ds";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rastar_sdk_fragment_float_bind_email, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unsubscribes the presenter and drops any pending countdown message, so no tick runs
        // after the view is gone.
        presenter.unSubscribe();

        if (handler != null && handler.hasMessages(MSG_COUNTDOWN))
            handler.removeMessages(MSG_COUNTDOWN);
    }

    @Override
    public void setPresenter(Object presenter) {
        // Casts without checking, so any object that is not a BindAccountContract.Presenter throws
        // ClassCastException.
        attachPresenter((BindAccountContract.Presenter) presenter);
    }

    public void attachPresenter(BindAccountContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;
        switch (msg.what) {
            case MSG_COUNTDOWN: {
                if (getCodeButton != null) {
                    int countdown = msg.arg1;
                    if (countdown == 0) {
                        getCodeButton.setText(R.string.rastar_sdk_send);
                        getCodeButton.setEnabled(true);
                        getCodeButton.requestLayout();
                    } else {
                        getCodeButton.setText(String.format(countdownFormat, countdown));
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_COUNTDOWN, --countdown, 0), 1000);
                    }
                }
            }
            break;

            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        // Every click hides the tips first; a validation failure or a presenter reply can show
        // them again.
        tipsText.setVisibility(View.GONE);
        int id = view.getId();
        if (id == RSTitleBar.leftButtonId) {
            if (getActivity() != null) CommonUtil.hideSoftKeyboard(getActivity(), titleBar);
            back();
        } else if (id == RSTitleBar.rightButtonId) {
            exit();
        } else if (id == R.id.rs_ibtn_float_bind_email_email_clear) {
            emailInput.setText("");
        }  else if (id == R.id.rs_btn_float_bind_email_get_code) {
            // The button is disabled and the countdown started before the request, so taps during
            // the countdown cannot request another code; showError with code 1 undoes both.
            if(validateEmail()) {
                getCodeButton.setEnabled(false);
                handler.sendMessage(handler.obtainMessage(MSG_COUNTDOWN, 60, 0));

                // The scene string sent depends on bindType: "change_bind" for TYPE_CHANGE, "bind"
                // otherwise.
                if (TYPE_CHANGE == bindType)
                    presenter.requestCode(email, "change_bind");
                else
                    presenter.requestCode(email, "bind");
            }

        } else if (id == R.id.rs_ibtn_float_bind_email_pwd_visibility) {
            // The tag records whether the password is shown as plain text. A null tag, as on the
            // first tap, counts as hidden, so the first tap reveals the password. Each switch
            // keeps the cursor at the end of the text.
            Object object = passwordToggle.getTag();
            if (object != null && (Boolean) object) {
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordInput.setSelection(passwordInput.getText().length());
                passwordToggle.setImageResource(R.mipmap.rastar_sdk_ic_input_eye_2);
                passwordToggle.setTag(false);
            } else {
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordInput.setSelection(passwordInput.getText().length());
                passwordToggle.setImageResource(R.mipmap.rastar_sdk_ic_input_eye);
                passwordToggle.setTag(true);
            }
        } else if (id == R.id.rs_btn_float_bind_email_bind) {
            if (getActivity() != null) CommonUtil.hideSoftKeyboard(getActivity(), passwordInput);
            // The checks short-circuit, so only the first failing field's tip appears. The change
            // flow also sends the oldEmail taken from the arguments.
            if(validateEmail() && validateCode() && validatePassword()) {
                if (TYPE_CHANGE == bindType)
                    presenter.changeBindEmail(oldEmail,email, code, password);
                else
                    presenter.bindEmail(email, code, password);
            }
        }
    }

    @Override
    public void showMessage(String message) {
        tipsText.setVisibility(View.VISIBLE);
        tipsText.setText(message);
    }

    /**
     * The presenter's loading signal has no visual effect here.
     */
    @Override
    public void showLoading() {

    }

    /**
     * Focus moves to the code field so the code just sent can be typed straight away.
     */
    @Override
    public void onCodeSent(String message) {
        tipsText.setVisibility(View.VISIBLE);
        tipsText.setText(message);
        codeInput.requestFocus();
    }


    @Override
    public void onBindSuccess() {
        // A bind shows success type 1, anything else type 5.
        Bundle bundle = new Bundle();
        if (TYPE_BIND == bindType)
            bundle.putInt(SuccessFragment.KEY_SUCCESS_VIEW_TYPE, SuccessFragment.TYPE_BIND_EMAIL);
        else
            bundle.putInt(SuccessFragment.KEY_SUCCESS_VIEW_TYPE, SuccessFragment.TYPE_CHANGE_BOUND_EMAIL);

        // The back level passed on is one more than the one received; with the default of 1,
        // SuccessFragment receives 2.
        int level = backLevel + 1;
        bundle.putInt(ARG_BACK_LEVEL, level);

        openNewFragmentWithoutAnimation(SuccessFragment.newInstance(bundle));
    }

    @Override
    public void showError(int errorCode, String errorMsg) {
        // Only error code 1 is handled: its message is shown and the countdown is cancelled,
        // restoring the send button so a new code can be requested. Other codes are ignored here.
        if (1 == errorCode) {
            tipsText.setVisibility(View.VISIBLE);
            tipsText.setText(errorMsg);

            if (handler != null && handler.hasMessages(MSG_COUNTDOWN))
                handler.removeMessages(MSG_COUNTDOWN);

            getCodeButton.setText(R.string.rastar_sdk_send);
            getCodeButton.setEnabled(true);
            getCodeButton.requestLayout();
        }
    }

    private void initViews(View view) {
        titleBar = view.findViewById(R.id.rs_tb_float_bind_email);
        emailInput = view.findViewById(R.id.rs_et_float_bind_email_email);
        codeInput = view.findViewById(R.id.rs_et_float_bind_email_verification_code);
        getCodeButton = view.findViewById(R.id.rs_btn_float_bind_email_get_code);
        passwordInput = view.findViewById(R.id.rs_et_float_bind_email_pwd);
        passwordToggle = view.findViewById(R.id.rs_ibtn_float_bind_email_pwd_visibility);
        tipsText = view.findViewById(R.id.rs_tv_float_bind_email_tips);

        // The clear button gets a plain click listener, while the other buttons are wrapped by
        // materialRippleLayout with this fragment as listener.
        view.findViewById(R.id.rs_ibtn_float_bind_email_email_clear).setOnClickListener(this);
        materialRippleLayout(getCodeButton, this);
        materialRippleLayout(passwordToggle, this);

        View bindButton = view.findViewById(R.id.rs_btn_float_bind_email_bind);
        materialRippleLayout(bindButton, this);

        forbidCNInput(passwordInput);

        // One watcher is shared by all three fields and hides the tips as soon as any of them
        // changes.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tipsText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        emailInput.addTextChangedListener(textWatcher);
        codeInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);

        ImageView emailIcon = view.findViewById(R.id.rs_iv_float_bind_email_email_icon);
        ImageView verificationCodeIcon = view.findViewById(R.id.rs_iv_float_bind_email_vcode_icon);
        ImageView passwordIcon = view.findViewById(R.id.rs_iv_float_bind_email_pwd_icon);
        // A second watcher per field switches that field's icon between the two drawables given.
        emailInput.addTextChangedListener(new IconTextWatcher(emailIcon, R.mipmap.rastar_sdk_ic_input_email, R.mipmap.rastar_sdk_ic_input_email_s));
        codeInput.addTextChangedListener(new IconTextWatcher(verificationCodeIcon, R.mipmap.rastar_sdk_ic_input_vcode, R.mipmap.rastar_sdk_ic_input_vcode_s));
        passwordInput.addTextChangedListener(new IconTextWatcher(passwordIcon, R.mipmap.rastar_sdk_ic_input_pwd, R.mipmap.rastar_sdk_ic_input_pwd_s));

        // The password starts masked, which matches the toggle's initial null tag.
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        tipsText.setVisibility(View.GONE);

        // The title is chosen by bindType; any other value leaves the title from the layout.
        if(bindType == TYPE_BIND)
            titleBar.setTitle(R.string.rastar_sdk_bind_email);
        else if(bindType == TYPE_CHANGE)
            titleBar.setTitle(R.string.rastar_sdk_change_bound_email);
    }

    /**
     * Stores the trimmed email in the email field and accepts it only if it is non-empty and
     * passes RegexUtils.isEmail; on failure it shows the email tip.
     */
    private boolean validateEmail() {
        boolean isValidate = false;
        email = emailInput.getText().toString().trim();
        if (!TextUtils.isEmpty(email) && RegexUtils.isEmail(email)) {
            isValidate = true;
        } else {
            tipsText.setText(R.string.rastar_sdk_email_incorrect_tips);
            tipsText.setVisibility(View.VISIBLE);
        }
        return isValidate;
    }

    /**
     * A code only has to be non-empty after trimming; its format is not checked here.
     */
    private boolean validateCode() {
        boolean isValidate = false;
        code = codeInput.getText().toString().trim();
        if (!TextUtils.isEmpty(code)) {
            isValidate = true;
        } else {
            tipsText.setText(R.string.rastar_sdk_vcode_incorrect_tips);
            tipsText.setVisibility(View.VISIBLE);
        }
        return isValidate;
    }

    /**
     * Trimming before the check means a password made only of spaces fails, and leading or
     * trailing spaces are never sent.
     */
    private boolean validatePassword() {
        boolean isValidate = false;
        password = passwordInput.getText().toString().trim();
        if (!TextUtils.isEmpty(password)) {
            isValidate = true;
        } else {
            tipsText.setText(R.string.rastar_sdk_password_incorrect_tips);
            tipsText.setVisibility(View.VISIBLE);
        }
        return isValidate;
    }

}
