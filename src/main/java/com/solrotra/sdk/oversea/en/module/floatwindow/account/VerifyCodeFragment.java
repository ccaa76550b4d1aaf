/*
 * Runs the verification-code step for changing the bound e-mail ("change_bind") or the password
 * ("forget_pwd"); the type comes from the KEY_TYPE argument. The send button asks the presenter to
 * send a code and starts a 60-second countdown driven by self-posted Handler messages. The next
 * button checks that a code was typed, locks the inputs, and asks the presenter to verify it.
 * Presenter callbacks then unlock the inputs and either show a message or, on acceptance, open
 * BindEmailFragment or ChangePwdFragment depending on the type.
 */
package com.solrotra.sdk.oversea.en.module.floatwindow.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.module.floatwindow.contract.VerifyCodeContract;
import com.solrotra.sdk.oversea.en.module.floatwindow.presenter.VerificationCodePresenterImpl;
import com.solrotra.sdk.oversea.en.module.imagetoggle.IconTextWatcher;
import com.solrotra.sdk.oversea.en.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.framework.utils.CommonUtil;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码输入界面
 */

public class VerifyCodeFragment extends BaseFragment implements Handler.Callback, VerifyCodeContract.View {

    /**
     * Argument key for the flow type; an empty or missing value makes onCreate leave the page when
     * going back is possible.
     */
    public static final String KEY_TYPE = "extra_type";

    /**
     * Each message's arg1 holds the seconds left; handleMessage posts the next message itself
     * until it reaches 0.
     */
    private static final int MSG_COUNTDOWN = 1;

    private RSTitleBar titleBar;
    private EditText codeInput;
    private Button sendButton;
    private TextView errorText;
    private Button nextButton;

    private VerifyCodeContract.Presenter presenter;

    /**
     * Set by validateCode just before verification, and passed to the presenter unchanged.
     */
    private String inputCode;

    /**
     * Built on the thread that creates the fragment, with this fragment as the callback, so
     * countdown messages reach handleMessage here.
     */
    private Handler handler = new Handler(Looper.myLooper(), this);

    private String type = "";

    // 重新发送格式
    private String resendFormat = "";

    /**
     * @param bundle 启动Bundle
     * @return 当前Fragment实例
     */
    public static VerifyCodeFragment newInstance(Bundle bundle) {
        VerifyCodeFragment fragment = new VerifyCodeFragment();

        if (null != bundle) {
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册Presenter
        attachPresenter(new VerificationCodePresenterImpl(getActivity(), this));

        // 重新发送格式
        resendFormat = getString(R.string.rastar_sdk_resend) + " %ds";

        Bundle argument = getArguments();
        if (null != argument) {
            // Read in onCreate, before onCreateView, so initViews can already use the type to pick
            // the title.
            type = argument.getString(KEY_TYPE, "");
        }

        // A page without a type has no flow to run, so it goes back right away when it can; if it
        // cannot, it stays with an empty type.
        if (TextUtils.isEmpty(type) && canGoBack()) {
            back();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rastar_sdk_fragment_float_verify_code, container, false);
        initViews(rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // 取消倒计时
        if (null != handler && handler.hasMessages(MSG_COUNTDOWN)) {
            // Removes the pending tick so the countdown does not keep touching the send button
            // after the view is destroyed.
            handler.removeMessages(MSG_COUNTDOWN);
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        boolean result = true;

        switch (message.what) {
            case MSG_COUNTDOWN:
                // 倒计时显示
                if (null != sendButton) {
                    // Example: starting from 60, the label reads "resend 60s", then 59s a second
                    // later, and so on down to 1s. The message with 0 restores the send text and
                    // enables the button, about 60 seconds after the click.
                    int count = message.arg1;
                    if (count == 0) {
                        sendButton.setText(R.string.rastar_sdk_send);
                        sendButton.setEnabled(true);
                        sendButton.requestLayout();
                    } else {
                        sendButton.setText(String.format(resendFormat, count));
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_COUNTDOWN, count - 1, 0), 1000);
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
        // 隐藏错误信息
        errorText.setVisibility(View.GONE);

        int resId = view.getId();
        if (getActivity() != null) {
            CommonUtil.hideSoftKeyboard(getActivity(), view);
        }

        // The title bar buttons are handled first; the send and next buttons are handled by the id
        // checks below.
        if (resId == RSTitleBar.leftButtonId) {
            // 返回上一级页面
            back();

        } else if (resId == RSTitleBar.rightButtonId) {
            // 退出
            exit();
        } else if (resId == R.id.rs_btn_float_verify_code_send) {
            // 发送
            sendButton.setEnabled(false);
        }

        // Disables the button before starting the countdown, so repeated taps cannot send several
        // codes while a countdown is running.
        if (view.getId() == sendButton.getId()) {
            // 发送验证码(倒计时)
            sendButton.setEnabled(false);
            handler.sendMessage(handler.obtainMessage(MSG_COUNTDOWN, 60, 0));

            presenter.sendCode(type);
        } else if (view.getId() == nextButton.getId() && validateCode()) {
            // 提交验证码
            if (getActivity() != null) {
                CommonUtil.hideSoftKeyboard(getActivity(), nextButton);
            }

            // 禁用 view
            codeInput.setEnabled(false);
            // All inputs stay locked while verification is pending; onCodeAccepted or
            // onCodeRejected unlock them.
            sendButton.setEnabled(false);
            nextButton.setEnabled(false);

            // Uses the trimmed code that validateCode stored.
            presenter.verifyCode(type, inputCode);
        }
    }

    /**
     * 注册 Presenter
     *
     * @param presenter Presenter 实例
     */
    public void attachPresenter(VerifyCodeContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 初始化视图
     *
     * @param rootView 根 View
     */
    private void initViews(View rootView) {
        // The title bar is looked up here and later given a title based on the type; any other
        // type keeps the layout's title.
        titleBar = rootView.findViewById(R.id.rs_tb_float_verify_code);
        codeInput = rootView.findViewById(R.id.rs_et_float_verify_code_vcode);
        sendButton = rootView.findViewById(R.id.rs_btn_float_verify_code_send);
        errorText = rootView.findViewById(R.id.rs_tv_verify_code_error_tips);
        nextButton = rootView.findViewById(R.id.rs_btn_float_verify_code_next);
        ImageView icon = rootView.findViewById(R.id.rs_iv_float_verify_code_icon);

        // 设置点击事件
        materialRippleLayout(sendButton, this);
        materialRippleLayout(nextButton, this);

        // 输入框
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                errorText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // do nothing
            }
        };
        codeInput.addTextChangedListener(watcher);
        // The icon watcher changes the code field's icon, while the plain watcher above clears the
        // error text on every edit.
        codeInput.addTextChangedListener(new IconTextWatcher(icon, R.mipmap.rastar_sdk_ic_input_vcode, R.mipmap.rastar_sdk_ic_input_vcode_s));

        // 设置弹窗标题
        if ("change_bind".equals(type)) {
            titleBar.setTitle(R.string.rastar_sdk_change_bound_email);

        } else if ("forget_pwd".equals(type)) {
            titleBar.setTitle(R.string.rastar_sdk_change_pwd);
        }
    }

    /**
     * 验证验证码输入格式
     *
     * @return 验证码格式是否合法
     */
    private boolean validateCode() {
        // Only emptiness is checked after trimming; any non-blank text counts as valid and is
        // stored for verifyCode.
        inputCode = codeInput.getText().toString().trim();

        if (!TextUtils.isEmpty(inputCode)) {
            return true;
        } else {
            errorText.setText(R.string.rastar_sdk_vcode_incorrect_tips);
            errorText.setVisibility(View.VISIBLE);
            return false;
        }
    }

    @Override
    public void onCodeSent(String message) {
        // Uses the error text view to show the presenter's confirmation message as well as errors.
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(message);
    }

    @Override
    public void onSendCodeFailed(String message) {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(message);

        // 取消倒计时
        if (null != handler && handler.hasMessages(MSG_COUNTDOWN)) {
            // A failed send stops the countdown and restores the send button at once, so the user
            // can retry without waiting.
            handler.removeMessages(MSG_COUNTDOWN);
        }
        sendButton.setEnabled(true);
        sendButton.setText(R.string.rastar_sdk_send);
        sendButton.requestLayout();
    }

    @Override
    public void onCodeAccepted(String oldData) {
        Bundle data = new Bundle();

        // 取消禁用
        codeInput.setEnabled(true);
        // Unlocks the inputs before navigating, so they are usable if the user comes back to this
        // page.
        sendButton.setEnabled(true);
        nextButton.setEnabled(true);

        if ("change_bind".equals(type)) {
            // 更改绑定邮箱
            data.putInt(BindEmailFragment.ARG_BIND_TYPE, BindEmailFragment.TYPE_CHANGE);
            // The e-mail change flow passes a fixed back level of 2, unlike the password flow
            // below, which passes one more than this page's own level.
            data.putInt("param_back_level", 2);

            // 旧邮箱信息
            if (!TextUtils.isEmpty(oldData)) {
                // The old data is decoded and parsed as JSON. Only a non-empty "old_bind_v" value
                // is passed on as the old e-mail.
                oldData = SDKUtils.decodeSpecial(oldData);
                try {
                    JSONObject jsonObject = new JSONObject(oldData);
                    String oldEmail = jsonObject.optString("old_bind_v");
                    if (!TextUtils.isEmpty(oldEmail)) {
                        data.putString("param_old_email", oldEmail);
                    }
                } catch (JSONException e) {
                    // If parsing fails, BindEmailFragment still opens, only without the old
                    // e-mail.
                    e.printStackTrace();
                }
            }

            // 打开绑定邮箱界面
            openNewFragmentWithoutAnimation(BindEmailFragment.newInstance(data));
        } else if ("forget_pwd".equals(type)) {
            // 忘记密码
            data.putInt("param_back_level", mBackLevel + 1);

            // 打开密码修改界面
            openNewFragmentWithoutAnimation(ChangePwdFragment.newInstance(data));
        }
    }

    @Override
    public void onCodeRejected(String message) {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(message);

        // 取消禁用
        codeInput.setEnabled(true);
        // The send button is enabled again only if no countdown message is pending; during an
        // active countdown the countdown itself enables it when it reaches 0.
        sendButton.setEnabled(!handler.hasMessages(MSG_COUNTDOWN));
        nextButton.setEnabled(true);
    }

    @Override
    public void showLoading() {
        // do nothing
    }

    @Override
    public void setPresenter(Object presenter) {
        // The cast fails with ClassCastException if the object is not a
        // VerifyCodeContract.Presenter.
        attachPresenter((VerifyCodeContract.Presenter) presenter);
    }

}
