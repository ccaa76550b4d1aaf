/*
 * Collects a new password twice and submits it through a presenter, either as a forgotten-password
 * reset or as a change, as chosen by EXTRA_TYPE. onCreate reads the type and email and creates a
 * ResetPwdPresenter, which reports back through the PasswordView callbacks. Clicks go through
 * onClick: the title bar's left button offers to abandon, the eye buttons toggle masking, and
 * submit validates and then calls the presenter. On success it opens PasswordSuccessFragment one
 * back level deeper. On failure it clears both fields and shows the message in the inline tip.
 */
package com.solrotra.sdk.oversea.en.user.accountlogin;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.module.dialog.CommonAlertDialog;
import com.solrotra.sdk.oversea.en.module.imagetoggle.IconTextWatcher;
import com.solrotra.sdk.oversea.en.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.en.user.contract.PasswordContract;
import com.solrotra.sdk.oversea.en.user.presenter.ResetPwdPresenter;
import com.solrotra.sdk.oversea.na.base.BaseFragment;

public class SetPasswordFragment extends BaseFragment implements PasswordContract.PasswordView {
    public static final int TYPE_FORGET = 1;
    public static final int TYPE_CHANGE = 2;

    /**
     * Bundle key for TYPE_FORGET or TYPE_CHANGE. When the key is absent, the fragment acts as
     * TYPE_FORGET.
     */
    public static final String EXTRA_TYPE = "extra_type";

    private EditText passwordEdit;
    private ImageButton passwordVisibilityButton;
    private EditText confirmPasswordEdit;
    private ImageButton confirmVisibilityButton;
    private Button submitButton;
    private TextView tipsText;

    private PasswordContract.PasswordPresenter presenter;

    /**
     * Any value other than the two constants leaves the title unset and makes submit do nothing
     * after validation.
     */
    private int type = 1;
    /**
     * Filled from the "extra_email" argument and passed to the presenter as is. It stays empty
     * when there are no arguments.
     */
    private String email = "";

    public static SetPasswordFragment newInstance(Bundle args) {
        SetPasswordFragment frag = new SetPasswordFragment();
        if (args != null) {
            frag.setArguments(args);
        }
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt(EXTRA_TYPE, TYPE_FORGET);
            email = args.getString("extra_email", "");
        }
        // The presenter gets this fragment as its view, so results come back through
        // onSubmitSuccess, onSubmitFailed and showToast.
        bindPresenter(new ResetPwdPresenter(getActivity(), this));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rastar_sdk_fragment_set_pwd, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void showToast(final String msg) {
        // The message goes into the inline tips view rather than a toast, and stays until a click
        // or an edit hides it.
        tipsText.setText(msg);
        tipsText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSubmitStart(int type) {

    }

    @Override
    public void onSubmitSuccess(int type) {
        passwordEdit.setText("");
        confirmPasswordEdit.setText("");

        // The success page receives every original argument plus two overrides. Its view type is
        // TYPE_CHANGE_PWD for both the forget and change flows, and its back level is this
        // fragment's level plus one, so 2 becomes 3.
        Bundle bundle = new Bundle();
        if (getArguments() != null) {
            bundle.putAll(getArguments());
        }
        bundle.putInt(PasswordSuccessFragment.ARG_VIEW_TYPE, PasswordSuccessFragment.TYPE_CHANGE_PWD);
        bundle.putInt("param_back_level", mBackLevel + 1);
        openNewFragmentWithoutAnimation(PasswordSuccessFragment.newInstance(bundle));
    }

    @Override
    public void onSubmitFailed(int type, String msg) {
        passwordEdit.setText("");
        confirmPasswordEdit.setText("");
        showToast(msg);
    }

    public void bindPresenter(PasswordContract.PasswordPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setPresenter(Object presenter) {
        // Throws ClassCastException if the object is not a PasswordContract.PasswordPresenter.
        bindPresenter((PasswordContract.PasswordPresenter) presenter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every click first hides the previous tip, so the tip shows only the newest message.
        tipsText.setVisibility(View.GONE);
        if (v.getId() == RSTitleBar.leftButtonId) {
            // Both entries are cleared before the dialog appears, so choosing to continue also
            // leaves the fields empty.
            passwordEdit.setText("");
            confirmPasswordEdit.setText("");
            new CommonAlertDialog(getActivity())
                    .setMessageRes(R.string.rastar_sdk_not_reset_password_yet)
                    .setNegativeButtonRes(R.string.rastar_sdk_reset_next_time, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Leaving unwinds mBackLevel screens. The continue button's handler is
                            // empty and does nothing more.
                            back(mBackLevel);
                        }
                    })
                    .setPositiveButtonRes(R.string.rastar_sdk_continue_reset_password, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();

        } else if (v.getId() == passwordVisibilityButton.getId()) {
            // The tag records whether the text is shown. If it is shown, the field goes back to
            // masked with the eye_2 icon; otherwise it becomes plain text with the other icon.
            // Either way the caret is put at the end of the text.
            if (isEyeShown(passwordVisibilityButton)) {
                passwordVisibilityButton.setTag(false);
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordEdit.setSelection(passwordEdit.getText().length());
                passwordVisibilityButton.setImageResource(R.mipmap.rastar_sdk_ic_input_eye_2);
            } else {
                passwordVisibilityButton.setTag(true);
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordEdit.setSelection(passwordEdit.getText().length());
                passwordVisibilityButton.setImageResource(R.mipmap.rastar_sdk_ic_input_eye);
            }
        } else if (v.getId() == confirmVisibilityButton.getId()) {
            // The same toggle for the confirmation field, tracked by its own button's tag.
            if (isEyeShown(confirmVisibilityButton)) {
                confirmVisibilityButton.setTag(false);
                confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                confirmPasswordEdit.setSelection(confirmPasswordEdit.getText().length());
                confirmVisibilityButton.setImageResource(R.mipmap.rastar_sdk_ic_input_eye_2);
            } else {
                confirmVisibilityButton.setTag(true);
                confirmPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                confirmPasswordEdit.setSelection(confirmPasswordEdit.getText().length());
                confirmVisibilityButton.setImageResource(R.mipmap.rastar_sdk_ic_input_eye);
            }
        } else if (v.getId() == submitButton.getId()) {
            // The password is trimmed as it was during validation, so " abc " is sent as "abc".
            if (validateInputs()) {
                if (TYPE_FORGET == type) {
                    presenter.resetPassword(email, passwordEdit.getText().toString().trim());
                } else if (TYPE_CHANGE == type) {
                    presenter.changePassword(email, passwordEdit.getText().toString().trim());
                }

            }
        }
    }

    private void initViews(View rootView) {
        RSTitleBar titleBar = rootView.findViewById(R.id.rs_tb_set_pwd);
        passwordEdit = rootView.findViewById(R.id.rs_et_set_pwd_pwd);
        passwordVisibilityButton = rootView.findViewById(R.id.rs_ibtn_set_pwd_pwd_visibility);
        confirmPasswordEdit = rootView.findViewById(R.id.rs_et_set_pwd_again_pwd);
        confirmVisibilityButton = rootView.findViewById(R.id.rs_ibtn_set_pwd_again_pwd_visibility);
        tipsText = rootView.findViewById(R.id.rs_tv_set_pwd_tips);
        submitButton = rootView.findViewById(R.id.rs_btn_set_pwd_submit);

        switch (type) {
            case TYPE_FORGET:
                titleBar.setTitle(R.string.rastar_sdk_forget_password);
                break;
            case TYPE_CHANGE:
                titleBar.setTitle(R.string.rastar_sdk_change_pwd);
                break;
            default:
                break;
        }

        // Password text; masking is enforced by the transformation method set next.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        forbidCNInput(passwordEdit);
        forbidCNInput(confirmPasswordEdit);

        materialRippleLayout(passwordVisibilityButton, this);
        materialRippleLayout(confirmVisibilityButton, this);
        materialRippleLayout(submitButton, this);

        ImageView passwordIcon = rootView.findViewById(R.id.rs_iv_set_pwd_pwd_icon);
        ImageView confirmIcon = rootView.findViewById(R.id.rs_iv_set_pwd_again_pwd_icon);

        // A single watcher shared by both fields hides the tip as soon as either text changes.
        TextWatcher watcher = new TextWatcher() {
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
        passwordEdit.addTextChangedListener(watcher);
        confirmPasswordEdit.addTextChangedListener(watcher);

        passwordEdit.addTextChangedListener(new IconTextWatcher(passwordIcon, R.mipmap.rastar_sdk_ic_input_pwd, R.mipmap.rastar_sdk_ic_input_pwd_s));
        confirmPasswordEdit.addTextChangedListener(new IconTextWatcher(confirmIcon, R.mipmap.rastar_sdk_ic_input_pwd, R.mipmap.rastar_sdk_ic_input_pwd_s));
        tipsText.setVisibility(View.GONE);
    }

    /**
     * A null tag, or a tag whose string is not "true" in any letter case, counts as masked. So the
     * first click on a fresh button reveals the text.
     */
    private boolean isEyeShown(View v) {
        boolean isShown = false;
        Object tag = v.getTag();
        if (tag != null) {
            try {
                isShown = Boolean.parseBoolean(String.valueOf(tag));
            } catch (Exception ignored) {
            }
        }

        return isShown;
    }

    /**
     * Checks stop at the first failure and show one message, in this order: empty new password,
     * empty confirmation, then mismatch. Both values are trimmed first, so "   " counts as empty
     * and "abc " matches "abc".
     */
    private boolean validateInputs() {
        final String newPwd = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast(getString(R.string.rastar_sdk_enter_new_pwd));
            return false;
        }

        final String twoTimesNewPwd = confirmPasswordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(twoTimesNewPwd)) {
            showToast(getString(R.string.rastar_sdk_enter_new_pwd_again));
            return false;
        }

        if (!twoTimesNewPwd.equals(newPwd)) {
            showToast(getString(R.string.rastar_sdk_two_times_pwd_no_match));
            return false;
        }

        return true;
    }
}
