/*
 * Implements the floating window's change-password screen: it collects a new password twice,
 * checks the two entries, and asks a ChangePwdContract presenter to change the password of the
 * account's bound e-mail. onCreate creates the presenter and reads that e-mail, and onCreateView
 * wires the inputs, so both must run before any click reaches onClick. The presenter reports back
 * through onPasswordChanged, which clears the form and opens SuccessFragment, or through
 * onChangeFailed, which shows its text in the shared tip line. One tip TextView carries validation
 * errors and server messages alike, and any click or edit hides it.
 */
package com.solrotra.sdk.oversea.en.module.floatwindow.account;

import android.os.Bundle;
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

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.module.floatwindow.contract.ChangePwdContract;
import com.solrotra.sdk.oversea.en.module.floatwindow.presenter.PasswordResetPresenterImpl;
import com.solrotra.sdk.oversea.en.module.imagetoggle.IconTextWatcher;
import com.solrotra.sdk.oversea.en.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.framework.utils.CommonUtil;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

/**
 * 修改密码界面
 */

public class ChangePwdFragment extends BaseFragment implements ChangePwdContract.View {

    private EditText pwdInput;
    private EditText confirmPwdInput;
    private ImageButton pwdVisibilityButton;
    private ImageButton confirmPwdVisibilityButton;
    private Button submitButton;
    private TextView tipsView;

    private ChangePwdContract.Presenter presenter;

    /**
     * Stays null when there is no current account info or it has no user detail; in that case
     * changePassword is still called, with a null account.
     */
    public String account = null;

    /**
     * @param bundle 启动Bundle
     * @return 当前Fragment实例
     */
    public static ChangePwdFragment newInstance(Bundle bundle) {
        ChangePwdFragment fragment = new ChangePwdFragment();

        // A null bundle leaves the fragment with no arguments at all, not an empty Bundle.
        if (null != bundle) {
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册 Presenter
        attachPresenter(new PasswordResetPresenterImpl(getActivity(), this));

        // The password changed is the one of the e-mail the account is bound to.
        AccountInfo accountInfo = InternalAPI.getCurrentAccountInfo();
        if (accountInfo != null && accountInfo.getUserDetail() != null) {
            account = accountInfo.getUserDetail().getBind_v("email");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rastar_sdk_fragment_float_change_pwd, container, false);
        initViews(rootView);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Every click first hides the tip and the soft keyboard, so a message from an earlier
        // attempt never stays visible after a new action.
        tipsView.setVisibility(View.GONE);

        if (getActivity() != null) {
            CommonUtil.hideSoftKeyboard(getActivity(), view);
        }

        int resId = view.getId();
        if (resId == RSTitleBar.leftButtonId) {
            // 返回上一级页面
            back();

        } else if (resId == RSTitleBar.rightButtonId) {
            // 退出
            exit();

        } else if (resId == R.id.rs_ibtn_float_change_pwd_pwd_visibility) {
            // 切换密码是否可见
            Object tag = pwdVisibilityButton.getTag();
            // The button's tag records whether the text is shown. A null tag counts as hidden,
            // matching the masked state set in initViews, so the first tap reveals the text and
            // sets the tag to true.
            if (null != tag && (boolean) tag) {
                pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                // Moves the cursor to the end of the text after the transformation change, so
                // typing resumes after the last character.
                pwdInput.setSelection(pwdInput.getText().length());
                pwdVisibilityButton.setImageResource(R.mipmap.rastar_sdk_ic_input_eye_2);
                pwdVisibilityButton.setTag(false);

            } else {
                pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                pwdInput.setSelection(pwdInput.getText().length());
                pwdVisibilityButton.setImageResource(R.mipmap.rastar_sdk_ic_input_eye);
                pwdVisibilityButton.setTag(true);
            }

        } else if (resId == R.id.rs_ibtn_float_change_pwd_confirm_pwd_visibility) {
            // 切换确认密码是否可见
            Object tag = confirmPwdVisibilityButton.getTag();
            // Same toggle as above, but for the confirmation field and its own button tag; the two
            // fields switch independently.
            if (null != tag && (boolean) tag) {
                confirmPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                confirmPwdInput.setSelection(confirmPwdInput.getText().length());
                confirmPwdVisibilityButton.setImageResource(R.mipmap.rastar_sdk_ic_input_eye_2);
                confirmPwdVisibilityButton.setTag(false);

            } else {
                confirmPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                confirmPwdInput.setSelection(confirmPwdInput.getText().length());
                confirmPwdVisibilityButton.setImageResource(R.mipmap.rastar_sdk_ic_input_eye);
                confirmPwdVisibilityButton.setTag(true);
            }

        } else if (resId == R.id.rs_btn_float_change_pwd_submit) {
            // 提交修改
            if (validateInput()) {
                // Only the confirmation text is sent; validateInput has already made sure it
                // equals the first field after trimming.
                presenter.changePassword(account, confirmPwdInput.getText().toString().trim());

                // Hides the keyboard again, anchored on the submit button, once the request is
                // handed to the presenter; the outcome comes back later through onPasswordChanged
                // or onChangeFailed.
                if (getActivity() != null) {
                    CommonUtil.hideSoftKeyboard(getActivity(), submitButton);
                }
            }

        }
    }

    /**
     * 初始化 View
     *
     * @param rootView 根 View
     */
    private void initViews(View rootView) {
        // Every view field is assigned here, and onClick, validateInput and the presenter
        // callbacks all use them without null checks, so these lookups must succeed against the
        // inflated layout.
        pwdInput = rootView.findViewById(R.id.rs_et_float_change_pwd_pwd);
        confirmPwdInput = rootView.findViewById(R.id.rs_et_float_change_pwd_confirm_pwd);
        pwdVisibilityButton = rootView.findViewById(R.id.rs_ibtn_float_change_pwd_pwd_visibility);
        confirmPwdVisibilityButton = rootView.findViewById(R.id.rs_ibtn_float_change_pwd_confirm_pwd_visibility);
        tipsView = rootView.findViewById(R.id.rs_float_change_pwd_tips);
        submitButton = rootView.findViewById(R.id.rs_btn_float_change_pwd_submit);

        // 设置密码 EditView 输入属性
        pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Both fields start masked, which is the state the untagged visibility buttons are read as
        // in onClick.
        confirmPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // 设置点击事件
        materialRippleLayout(pwdVisibilityButton, this);
        materialRippleLayout(confirmPwdVisibilityButton, this);
        // Routes clicks on the two eye buttons and the submit button to this fragment's onClick.
        materialRippleLayout(submitButton, this);

        // 添加输入监听
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A single watcher is attached to both fields, so typing in either one clears a
                // tip left over from a failed check or a failed request.
                tipsView.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // do nothing
            }
        };
        pwdInput.addTextChangedListener(watcher);
        confirmPwdInput.addTextChangedListener(watcher);

        // 显示密码框状态图标
        ImageView ivPwd = rootView.findViewById(R.id.rs_iv_float_change_pwd_pwd_icon);
        ImageView ivConfirmPwd = rootView.findViewById(R.id.rs_iv_float_change_pwd_confirm_pwd_icon);
        // Each field gets its own IconTextWatcher bound to its own icon view, so the two icons
        // change independently.
        pwdInput.addTextChangedListener(new IconTextWatcher(ivPwd, R.mipmap.rastar_sdk_ic_input_pwd, R.mipmap.rastar_sdk_ic_input_pwd_s));
        confirmPwdInput.addTextChangedListener(new IconTextWatcher(ivConfirmPwd, R.mipmap.rastar_sdk_ic_input_pwd, R.mipmap.rastar_sdk_ic_input_pwd_s));

        // 禁止输入中文
        forbidCNInput(pwdInput);
        forbidCNInput(confirmPwdInput);
    }

    /**
     * 验证输入
     *
     * @return 输入格式是否正确
     */
    private boolean validateInput() {
        // Checks in a fixed order and stops at the first failure, showing only one tip. Trimming
        // means "abc " and "abc" count as equal, while a field of spaces only counts as empty.
        String pwd = pwdInput.getText().toString().trim();

        if (TextUtils.isEmpty(pwd)) {
            tipsView.setText(R.string.rastar_sdk_enter_new_pwd);
            tipsView.setVisibility(View.VISIBLE);
            return false;

        } else {
            String confirmPwd = confirmPwdInput.getText().toString().trim();
            if (TextUtils.isEmpty(confirmPwd)) {
                tipsView.setText(R.string.rastar_sdk_enter_new_pwd_again);
                tipsView.setVisibility(View.VISIBLE);
                return false;

            } else if (!pwd.equals(confirmPwd)) {
                // 两次密码不一致
                tipsView.setText(R.string.rastar_sdk_two_times_pwd_no_match);
                tipsView.setVisibility(View.VISIBLE);
                return false;
            }
        }

        // Reached only when both trimmed entries are non-empty and equal.
        return true;
    }

    /**
     * 注册 Presenter
     *
     * @param presenter Presenter 实例
     */
    public void attachPresenter(ChangePwdContract.Presenter presenter) {
        // Called from onCreate and from setPresenter; whichever call comes last decides which
        // presenter onClick uses.
        this.presenter = presenter;
    }

    @Override
    public void showMessage(String message) {
        // Also used by onChangeFailed, so server failure text appears in the same place as local
        // validation tips.
        tipsView.setText(message);
        tipsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError(int errorId) {
        // do nothing
    }

    /**
     * Clears both fields and then opens the success page.
     */
    @Override
    public void onPasswordChanged() {
        // 清空数据
        pwdInput.setText("");
        // Setting the text fires both watchers, which also hide the tip; the explicit hide below
        // keeps the tip hidden even without them.
        confirmPwdInput.setText("");
        tipsView.setVisibility(View.GONE);

        // 打开成功界面
        Bundle data = new Bundle();
        data.putInt(SuccessFragment.KEY_SUCCESS_VIEW_TYPE, SuccessFragment.TYPE_CHANGE_PWD);
        // Passes a back level one higher than this fragment's own, for the success page's return
        // logic.
        data.putInt("param_back_level", mBackLevel + 1);
        openNewFragmentWithoutAnimation(SuccessFragment.newInstance(data));
    }

    @Override
    public void onChangeFailed(String message) {
        showMessage(message);
    }

    /**
     * Casts to ChangePwdContract.Presenter and hands the result to attachPresenter.
     */
    @Override
    public void setPresenter(Object presenter) {
        // The cast throws ClassCastException if the object is not a ChangePwdContract.Presenter.
        attachPresenter((ChangePwdContract.Presenter) presenter);
    }
}
