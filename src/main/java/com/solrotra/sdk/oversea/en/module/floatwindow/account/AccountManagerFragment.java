/*
 * Shows the floating window's account screen and routes its taps. onCreate attaches a
 * SocialBindPresenterImpl, onCreateView builds and styles the views, and refreshViews reads the
 * current account info and bound-account flags to choose the title, tips and visible rows. Taps on
 * the Google and Facebook rows call the presenter's bind methods unless that account is already
 * bound. The presenter reports back through onBindSuccess, onBindFailed and onBindCanceled. Email
 * binding, password change and email change open further fragments, the protocol links open a
 * full-screen web dialog, and the switch-account button confirms before exiting and starting a new
 * login.
 */
package com.solrotra.sdk.oversea.en.module.floatwindow.account;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.module.dialog.CommonAlertDialog;
import com.solrotra.sdk.oversea.en.module.dialog.FullWebviewDialog;
import com.solrotra.sdk.oversea.en.module.floatwindow.contract.FloatWindowContract;
import com.solrotra.sdk.oversea.en.module.floatwindow.presenter.SocialBindPresenterImpl;
import com.solrotra.sdk.oversea.en.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.en.user.LoginUser;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.module.utils.TypefaceHelper;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.UserDetail;

/**
 * 悬浮窗 账户管理
 */
public class AccountManagerFragment extends BaseFragment implements FloatWindowContract.View {

    /**
     * View references are filled only by initViews during onCreateView, so refreshViews must not
     * run before the view is created or these are still null.
     */
    private RSTitleBar titleBar;
    private TextView tipsText;
    private TextView unameText;
    private TextView emailText;
    private View googleLayout;
    private View facebookLayout;
    private View rastarLayout;
    private View changePwdLayout;
    private View changeEmailLayout;
    private TextView googleStatusText;
    private TextView facebookStatusText;

    private TextView protocolLabel;
    private TextView userProtocolText;
    private TextView privateProtocolText;

    /**
     * Set in onCreate, before any view exists; onClick calls it for Google and Facebook binding
     * without a null check.
     */
    public FloatWindowContract.Presenter presenter;

    /**
     * Arguments are attached only when a bundle is given, so newInstance(null) leaves
     * getArguments() returning null.
     */
    public static AccountManagerFragment newInstance(Bundle argBundle) {
        AccountManagerFragment fragment = new AccountManagerFragment();
        if (argBundle != null) {
            fragment.setArguments(argBundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaching here, before onCreateView, means the presenter is in place before any row can
        // be clicked.
        attachPresenter(new SocialBindPresenterImpl(getActivity(), this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rastar_sdk_fragment_float_account_manager, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        titleBar = view.findViewById(R.id.rs_tb_float_account_manager);
        tipsText = view.findViewById(R.id.rs_tv_float_account_manager_tips);
        unameText = view.findViewById(R.id.rs_tv_float_account_manager_uname);
        emailText = view.findViewById(R.id.rs_tv_float_bind_manager_email);

        googleLayout = view.findViewById(R.id.rs_ll_float_account_manager_google);
        // The field is replaced by what materialRippleLayout returns, so the visibility changes
        // made later in refreshViews act on that returned view rather than on the bare row found
        // by id.
        googleLayout = materialRippleLayout(googleLayout, this);

        facebookLayout = view.findViewById(R.id.rs_ll_float_account_manager_facebook);
        facebookLayout = materialRippleLayout(facebookLayout, this);

        rastarLayout = view.findViewById(R.id.rs_ll_float_account_manager_rastar);
        rastarLayout = materialRippleLayout(rastarLayout, this);

        changePwdLayout = view.findViewById(R.id.rs_ll_float_account_manager_change_pwd);
        changePwdLayout = materialRippleLayout(changePwdLayout, this);

        changeEmailLayout = view.findViewById(R.id.rs_ll_float_account_manager_change_email);
        changeEmailLayout = materialRippleLayout(changeEmailLayout, this);

        googleStatusText = view.findViewById(R.id.rs_tv_float_account_manager_google_status);
        facebookStatusText = view.findViewById(R.id.rs_tv_float_account_manager_facebook_status);
        // Both status labels always hold the bound string in parentheses; refreshViews only
        // toggles their visibility, so a label is either shown with that text or hidden.
        googleStatusText.setText(String.format("(%s)", getString(R.string.rastar_sdk_bound)));
        facebookStatusText.setText(String.format("(%s)", getString(R.string.rastar_sdk_bound)));

        /*设置Google和Facebook标题字体*/
        TypefaceHelper headerHelper = new TypefaceHelper.Builder()
                .loadTypefaceFromAssets(view.getContext(), "Roboto-Medium.ttf").build();

        /*设置Google文字*/
        headerHelper.setTypeface(view.findViewById(R.id.rs_tv_float_account_manager_google_label));

        /*设置Facebook文字*/
        headerHelper.setTypeface(view.findViewById(R.id.rs_tv_float_account_manager_facebook_label));

        /*设置邮箱绑定文字*/
        headerHelper.setTypeface(view.findViewById(R.id.rs_tv_float_account_manager_rastar_label));

        // The protocol label and both links are shown only in guest mode by refreshViews.
        protocolLabel = view.findViewById(R.id.rs_tv_float_account_manager_protocol_label);

        userProtocolText = view.findViewById(R.id.rs_tv_float_account_manager_user_protocol);
        privateProtocolText = view.findViewById(R.id.rs_tv_float_account_manager_private_protocol);

        // Here the return value is ignored and the fields keep the views found by id. setFlags
        // replaces all paint flags, which clears anti-aliasing, so setAntiAlias(true) must come
        // after it.
        materialRippleLayout(userProtocolText, this);
        userProtocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        userProtocolText.getPaint().setAntiAlias(true);

        materialRippleLayout(privateProtocolText, this);
        privateProtocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privateProtocolText.getPaint().setAntiAlias(true);


        // Not kept in a field because refreshViews never changes its visibility.
        View switchButton = view.findViewById(R.id.rs_btn_float_account_manager_switch_account);
        materialRippleLayout(switchButton, this);

        // Runs once every field is set, so the first display already matches the current bind
        // state.
        refreshViews();
    }

    /**
     * Reads all state fresh on each call and has two modes: with no binding at all, a guest
     * bind-account page; with any binding, an account-manager page. Example with only Facebook
     * bound and both platforms supported: the account-manager title shows, the tips invite an
     * email bind, the email-bind row shows, the Google row is hidden, and the Facebook row shows
     * with its status label.
     */
    public void refreshViews() {
        boolean isBoundEmail;
        boolean isBoundGoogle;
        boolean isBoundFacebook;
        boolean isSupportGoogle;
        boolean isSupportFacebook;
        String uname;

        /*登录用户信息*/
        AccountInfo accountInfo = InternalAPI.getCurrentAccountInfo();
        // With no account info or no user detail, unameText keeps whatever text it already had.
        if (accountInfo != null) {
            UserDetail userDetail = accountInfo.getUserDetail();
            if (userDetail != null) {
                uname = userDetail.getUname();

                // Only the label before the colon is greyed. With a label of "Account" and name
                // "bob", the text is "Account: bob", indexOf(':') is 7, and characters 0 to 6 get
                // the grey span while the name keeps the default color.
                String text = String.format("%s: %s", getString(R.string.rastar_sdk_text_account), uname);
                SpannableString spannableString = new SpannableString(text);
                spannableString.setSpan(
                        new ForegroundColorSpan(Color.argb(0xFF, 0x66, 0x66, 0x66)),
                        0,
                        text.indexOf(":"),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                unameText.setText(spannableString);
            }

        }

        // These three flags decide the mode and which rows appear; the two support flags below
        // only gate the Google and Facebook rows.
        isBoundEmail = RastarSdkUser.getInstance().hadBoundAccount(4);
        isBoundGoogle = RastarSdkUser.getInstance().hadBoundAccount(2);
        isBoundFacebook = RastarSdkUser.getInstance().hadBoundAccount(3);

        isSupportGoogle = RastarSdkCore.getInstance().isComponentSupported("GOOGLE", "USER");
        isSupportFacebook = RastarSdkCore.getInstance().isComponentSupported("FACEBOOK", "USER");

        // In guest mode the password and email-change rows are hidden and the email-bind row is
        // shown. Each social row appears if its component is supported. The status labels are left
        // as they were.
        if (!isBoundEmail && !isBoundGoogle && !isBoundFacebook) {    //游客登录
            titleBar.setTitle(R.string.rastar_sdk_bind_account);

            tipsText.setVisibility(View.VISIBLE);
            tipsText.setText(R.string.rastar_sdk_guest_switch_account_tips);

            protocolLabel.setVisibility(View.VISIBLE);
            userProtocolText.setVisibility(View.VISIBLE);
            privateProtocolText.setVisibility(View.VISIBLE);


            googleLayout.setVisibility(isSupportGoogle ? View.VISIBLE : View.GONE);
            facebookLayout.setVisibility(isSupportFacebook ? View.VISIBLE : View.GONE);
            rastarLayout.setVisibility(View.VISIBLE);
            changePwdLayout.setVisibility(View.GONE);
            changeEmailLayout.setVisibility(View.GONE);

        } else {

            // Managed mode: any binding exists, so the guest tips and protocol links are hidden.
            titleBar.setTitle(R.string.rastar_sdk_account_manager);
            tipsText.setVisibility(View.GONE);

            protocolLabel.setVisibility(View.GONE);
            userProtocolText.setVisibility(View.GONE);
            privateProtocolText.setVisibility(View.GONE);

            if (isBoundEmail) {
                // An email binding replaces the email-bind row with the password-change and
                // email-change rows.
                rastarLayout.setVisibility(View.GONE);


                // The email line shows only when the user detail has a non-empty "email" bind
                // value. Without account info or user detail, emailText keeps its previous
                // visibility.
                if (accountInfo != null) {
                    UserDetail userDetail = accountInfo.getUserDetail();
                    if (userDetail != null) {
                        String email = userDetail.getBind_v("email");
                        if (TextUtils.isEmpty(email)) {
                            emailText.setVisibility(View.GONE);

                        } else {
                            emailText.setVisibility(View.VISIBLE);
                            // The address goes through SDKUtils.encryptEmail before display, and
                            // the label before the colon is greyed as on the account line.
                            String emailStr = String.format("%s: %s", getString(R.string.rastar_sdk_email_name), SDKUtils.encryptEmail(email));
                            SpannableString ss = new SpannableString(emailStr);
                            ss.setSpan(new ForegroundColorSpan(Color.argb(0xFF, 0x66, 0x66, 0x66)), 0, emailStr.indexOf(":"), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            emailText.setText(ss);
                        }
                    }
                }


                changePwdLayout.setVisibility(View.VISIBLE);
                changeEmailLayout.setVisibility(View.VISIBLE);

            } else {
                // Without an email binding, the tips text is reused to invite the user to bind an
                // email.
                tipsText.setVisibility(View.VISIBLE);
                tipsText.setText(R.string.rastar_sdk_permit_bind_email);

                rastarLayout.setVisibility(View.VISIBLE);
                changePwdLayout.setVisibility(View.GONE);
                changeEmailLayout.setVisibility(View.GONE);
            }

            // In this branch at least one flag is true, so for an unbound platform the check on
            // email or the other platform is always true and its row is always hidden. Only bound
            // platforms appear here, each with its status label visible.
            if (isSupportGoogle) {
                if (isBoundGoogle) {
                    googleStatusText.setVisibility(View.VISIBLE);
                    googleLayout.setVisibility(View.VISIBLE);
                } else {
                    googleStatusText.setVisibility(View.INVISIBLE);
                    googleLayout.setVisibility(isBoundEmail || isBoundFacebook ? View.GONE : View.VISIBLE);
                }
            } else
                googleLayout.setVisibility(View.GONE);

            if (isSupportFacebook) {
                if (isBoundFacebook) {
                    facebookStatusText.setVisibility(View.VISIBLE);
                    facebookLayout.setVisibility(View.VISIBLE);
                } else {
                    facebookStatusText.setVisibility(View.INVISIBLE);
                    facebookLayout.setVisibility(isBoundEmail || isBoundGoogle ? View.GONE : View.VISIBLE);
                }
            } else
                facebookLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Casts without checking, so any object that is not a FloatWindowContract.Presenter throws
     * ClassCastException.
     */
    @Override
    public void setPresenter(Object presenter) {
        attachPresenter((FloatWindowContract.Presenter) presenter);
    }

    public void attachPresenter(FloatWindowContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Dispatches by view id. Every row was registered with this fragment as its listener through
     * materialRippleLayout.
     */
    @Override
    public void onClick(View view) {
        // The title bar's right button closes the floating screen.
        if (view.getId() == RSTitleBar.rightButtonId) {
            exit();
        } else if (view.getId() == R.id.rs_ll_float_account_manager_google) {    //绑定Google
            // The bound state is checked again at click time, so a tap on an already bound row
            // only shows a toast instead of binding again.
            if (RastarSdkUser.getInstance().hadBoundAccount(2)) {
                showLongToast(R.string.rastar_sdk_already_bound_google);
            } else {
                presenter.bindGoogle();
            }
        } else if (view.getId() == R.id.rs_ll_float_account_manager_facebook) {    //绑定Facebook
            if (RastarSdkUser.getInstance().hadBoundAccount(3)) {
                showLongToast(R.string.rastar_sdk_already_bound_facebook);
            } else {
                presenter.bindFacebook();
            }
        } else if (view.getId() == R.id.rs_ll_float_account_manager_rastar) {    //绑定邮箱
            openNewFragmentWithoutAnimation(BindEmailFragment.newInstance(null));
        } else if (view.getId() == R.id.rs_ll_float_account_manager_change_pwd) {    //修改密码

            // Password change and email change both go through VerifyCodeFragment first; the
            // "extra_type" value ("forget_pwd" or "change_bind") tells it which flow to run.
            Bundle bundle = new Bundle();
            bundle.putString("extra_type", "forget_pwd");
            openNewFragmentWithoutAnimation(VerifyCodeFragment.newInstance(bundle));
        } else if (view.getId() == R.id.rs_ll_float_account_manager_change_email) {    //更换绑定邮箱

            Bundle bundle = new Bundle();
            bundle.putString("extra_type", "change_bind");
            openNewFragmentWithoutAnimation(VerifyCodeFragment.newInstance(bundle));
        } else if (view.getId() == R.id.rs_tv_float_account_manager_user_protocol) {
            // The title argument is null; the two protocol links differ only in the ApiUrl
            // constant they load.
            FullWebviewDialog.show(getActivity(), null, ApiUrl.API_USER_PROTOCOL);
        } else if (view.getId() == R.id.rs_tv_float_account_manager_private_protocol) {
            FullWebviewDialog.show(getActivity(), null, ApiUrl.API_PRIVETE_PROTOCOL);
        } else if (view.getId() == R.id.rs_btn_float_account_manager_switch_account) {
            showSignOutDialog();
        }
    }

    /**
     * Does nothing when no user is logged in. The message depends on whether any account is bound:
     * a sign-out confirmation for bound users, the guest switch warning otherwise.
     */
    private void showSignOutDialog() {
        if (RastarSdkUser.getInstance().hadLogin()) {
            new CommonAlertDialog(getActivity())
                    .setTitleRes(R.string.rastar_sdk_prompt)
                    .setMessageRes(RastarSdkUser.getInstance().hadBoundAccount() ? R.string.rastar_sdk_ask_confirm_sign_out : R.string.rastar_sdk_guest_switch_account_tips)
                    .setPositiveButtonRes(R.string.rastar_sdk_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Nothing runs if the fragment is no longer attached. The activity is
                            // captured in a local before exit(), and reLogin gets that reference,
                            // an empty string and the SDK's global callback.
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                exit();
                                LoginUser.getInstance().reLogin(activity, "", RastarSdkCore.getInstance().getGlobalCallback());
                            }
                        }
                    })
                    .setNegativeButtonRes(R.string.rastar_sdk_cancel, new DialogInterface.OnClickListener() {
                        // Cancel does nothing beyond the dialog's own dismissal.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
    }


    /**
     * The presenter's failure message is shown unchanged in a long toast.
     */
    @Override
    public void onBindFailed(String message) {
        showLongToast(message);
    }

    @Override
    public void onBindSuccess(int accountType) {
        // Account types 2 and 3 open the Google and Facebook success pages; any other value opens
        // SuccessFragment with an empty bundle.
        Bundle bundle = new Bundle();
        if (2 == accountType) {
            bundle.putInt(SuccessFragment.KEY_SUCCESS_VIEW_TYPE, SuccessFragment.TYPE_BIND_GOOGLE);
        } else if (3 == accountType) {
            bundle.putInt(SuccessFragment.KEY_SUCCESS_VIEW_TYPE, SuccessFragment.TYPE_BIND_FACEBOOK);
        }
        openNewFragmentWithoutAnimation(SuccessFragment.newInstance(bundle));
    }

    /**
     * Icon updates from the presenter are ignored on this screen.
     */
    @Override
    public void showIcon(int iconId) {
    }

    /**
     * The same cancel toast appears whatever account type was canceled.
     */
    @Override
    public void onBindCanceled(int accountType) {
        showLongToast(R.string.rastar_sdk_user_canceled);
    }


}
