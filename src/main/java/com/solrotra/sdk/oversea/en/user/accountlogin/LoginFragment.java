/*
 * Shows the first screen of the login dialog, which offers Google, Facebook, guest and account
 * login. onCreate reads the dialog type from the arguments and binds a PlatformLoginPresenter.
 * Google, Facebook and guest clicks go to that presenter with a type code, while the account
 * option opens AccountLoginFragment with the same arguments. The presenter answers through the
 * DialogView callbacks: success closes with RESULT_OK, failure fills the tips line, and a cancel
 * shows a toast. Back closes with RESULT_CANCELED and carries the dialog type.
 */
package com.solrotra.sdk.oversea.en.user.accountlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.user.activity.RSLoginActivity;
import com.solrotra.sdk.oversea.en.user.contract.DialogContract;
import com.solrotra.sdk.oversea.en.user.presenter.PlatformLoginPresenter;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;

public class LoginFragment extends BaseFragment implements DialogContract.DialogView {
    private DialogContract.DialogPresenter presenter;
    private ImageView logoView;
    private TextView tipsView;

    /**
     * Read from EXTRA_DIALOG_TYPE in onCreate. It stays TYPE_LOGIN when there are no arguments or
     * the key is missing. It sets the presenter's login flag and is returned with the cancel
     * result on back.
     */
    private int dialogType = RSLoginActivity.TYPE_LOGIN;

    /**
     * Holds the views returned by materialRippleLayout, so bindViews can hide a provider's button
     * when its component is unsupported.
     */
    private View googleButton;
    private View facebookButton;

    @Override
    public void setPresenter(Object presenter) {
        bindPresenter((DialogContract.DialogPresenter) presenter);
    }

    public static LoginFragment newInstance(Bundle bundle) {
        LoginFragment fragment = new LoginFragment();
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
        // A new presenter is bound on every create; setPresenter or bindPresenter can replace it
        // later.
        bindPresenter(new PlatformLoginPresenter(getActivity(), this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.rastar_sdk_fragment_login, container, false);
        bindViews(root);
        return root;
    }

    /**
     * Closes the dialog with RESULT_OK whatever the type.
     */
    @Override
    public void onLoginSuccess(int type) {
        setResult(Activity.RESULT_OK, null);
        exit();
    }

    @Override
    public void onLoginStart(int typeOfLogin) {

    }

    @Override
    public void onLoginFailed(int typeOfLogin, String message) {
        // The message stays visible until the next click, because onClick hides the tips line
        // first.
        tipsView.setVisibility(View.VISIBLE);
        tipsView.setText(message);
    }

    @Override
    public void onLoginCanceled(int typeOfLogin) {
        showShortToast(R.string.rastar_sdk_user_canceled);
    }

    public void bindPresenter(DialogContract.DialogPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onBackPressed() {
        // The cancel result carries the dialog type under "extra_login_dialog_type". It is set
        // before the base back handling runs.
        Intent data = new Intent();
        data.putExtra("extra_login_dialog_type", dialogType);
        setResult(Activity.RESULT_CANCELED, data);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Hides any earlier failure message before a new attempt starts.
        tipsView.setVisibility(View.GONE);

        int id = v.getId();
        if (R.id.rs_ll_login_google == id) {
            // Type codes: 1 Google, 2 Facebook, 4 guest; the flag is true only when dialogType is
            // TYPE_LOGIN.
            presenter.login(1, dialogType == RSLoginActivity.TYPE_LOGIN);
        }else if (R.id.rs_ll_login_facebook == id) {
            presenter.login(2, dialogType == RSLoginActivity.TYPE_LOGIN);
        } else if (R.id.rs_ll_login_rastar == id) {
            // Passes this fragment's own arguments on, so the account screen reads the same dialog
            // type.
            openNewFragmentWithoutAnimation(AccountLoginFragment.newInstance(getArguments()));
        } else if (R.id.rs_ll_login_guest == id) {
            presenter.login(4, dialogType == RSLoginActivity.TYPE_LOGIN);
        }
    }

    private void onLoginEvent(int type) {
    }

    private void bindViews(View root) {
        logoView = root.findViewById(R.id.rs_iv_login_logo);
        View googleLayout = root.findViewById(R.id.rs_ll_login_google);
        View facebookLayout = root.findViewById(R.id.rs_ll_login_facebook);
        View rastarLayout = root.findViewById(R.id.rs_ll_login_rastar);
        View guestLayout = root.findViewById(R.id.rs_ll_login_guest);

        tipsView = root.findViewById(R.id.rs_tv_login_tips);

        googleButton = materialRippleLayout(googleLayout, this);
        facebookButton = materialRippleLayout(facebookLayout, this);
        materialRippleLayout(rastarLayout, this);
        materialRippleLayout(guestLayout, this);

        tipsView.setVisibility(View.GONE);

        // The SDK core is asked about each provider with the "USER" component. An unsupported
        // provider's button is set to GONE, so it takes no space in the layout.
        if (facebookButton != null) {
            facebookButton.setVisibility(RastarSdkCore.getInstance().isComponentSupported("FACEBOOK", "USER") ? View.VISIBLE : View.GONE);
        }

        if (googleButton != null) {
            googleButton.setVisibility(RastarSdkCore.getInstance().isComponentSupported("GOOGLE", "USER") ? View.VISIBLE : View.GONE);
        }
    }
}
