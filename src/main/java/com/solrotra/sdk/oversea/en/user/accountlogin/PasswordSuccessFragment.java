/*
 * Shows a confirmation page after an account operation succeeds. It leaves the page when the user
 * taps back or when a three-second countdown runs out. The caller's Bundle picks the operation
 * through ARG_VIEW_TYPE. onCreate reads it and builds the timer, onCreateView fills the title and
 * message from it, and onViewCreated starts the timer. Both exits end in goBack, which pops a
 * number of screens that depends on the same view type.
 */
package com.solrotra.sdk.oversea.en.user.accountlogin;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.na.base.BaseFragment;

import java.util.Locale;

public class PasswordSuccessFragment extends BaseFragment {
    /**
     * Bundle key holding one of the TYPE_ constants. If the key or the whole Bundle is missing,
     * viewType stays TYPE_CHANGE_PWD.
     */
    public static final String ARG_VIEW_TYPE = "param_success_view_type";

    public static final int TYPE_BIND_EMAIL = 1;
    public static final int TYPE_BIND_GOOGLE = 2;
    public static final int TYPE_BIND_FACEBOOK = 3;
    public static final int TYPE_CHANGE_PWD = 4;
    public static final int TYPE_CHANGE_BOUND_EMAIL = 5;
    public static final int TYPE_SET_UNAME = 6;

    private TextView countdownText;
    private CountDownTimer countDownTimer;

    private int viewType = TYPE_CHANGE_PWD;

    private Handler handler = new Handler(Looper.getMainLooper());

    public static PasswordSuccessFragment newInstance(Bundle args) {
        PasswordSuccessFragment frag = new PasswordSuccessFragment();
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
            viewType = args.getInt(ARG_VIEW_TYPE, TYPE_CHANGE_PWD);
        }

        // The prefix string plus " %ds" is later filled with the whole seconds left, giving text
        // like "<prefix> 2s".
        final String countdownFormat = getString(R.string.rastar_sdk_exit_in) + " %ds";
        // Runs for 3000 ms and ticks every 1000 ms. It is only built here and is started in
        // onViewCreated.
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(final long millisUntilFinished) {
                if (countdownText != null) {
                    // Each update is posted to the main-looper handler, so the text change runs on
                    // the UI thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Integer division truncates, so 2999 ms remaining shows 2 and 1500 ms
                            // shows 1.
                            countdownText.setText(String.format(Locale.getDefault(), countdownFormat, millisUntilFinished / 1000));
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Running out of time takes the same navigation path as pressing the back
                        // button.
                        goBack();
                    }
                });
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rastar_sdk_fragment_success_page, container, false);
        initViews(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starting here rather than in onCreate means ticks begin only after initViews has bound
        // countdownText.
        countDownTimer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancelling stops further ticks and the onFinish that would post goBack after
            // destruction. Nulling the field makes a repeated call skip the block.
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.rs_btn_success_page_back) {
            goBack();
        }
    }

    private void initViews(View rootView) {
        RSTitleBar titleBar = rootView.findViewById(R.id.rs_tb_success_page);
        TextView operationText = rootView.findViewById(R.id.rs_tv_success_page_operation);
        countdownText = rootView.findViewById(R.id.rs_tv_success_page_goto_countdown);
        Button backButton = rootView.findViewById(R.id.rs_btn_success_page_back);
        // The back button is handed to the base-class helper along with this fragment, whose
        // onClick matches its id.
        materialRippleLayout(backButton, this);

        // Each known type sets the title to the operation name and the message to that name plus
        // the success string. An unknown type leaves both as the layout defines them.
        switch (viewType) {
            case TYPE_BIND_EMAIL:
                titleBar.setTitle(R.string.rastar_sdk_bind_email);
                operationText.setText(String.format("%s %s", getString(R.string.rastar_sdk_bind_email), getString(R.string.rastar_sdk_success_with_exclamation_mark)));
                break;
            case TYPE_BIND_GOOGLE:
                titleBar.setTitle(R.string.rastar_sdk_bind_google);
                operationText.setText(String.format("%s %s", getString(R.string.rastar_sdk_bind_google), getString(R.string.rastar_sdk_success_with_exclamation_mark)));
                break;
            case TYPE_BIND_FACEBOOK:
                titleBar.setTitle(R.string.rastar_sdk_bind_facebook);
                operationText.setText(String.format("%s %s", getString(R.string.rastar_sdk_bind_facebook), getString(R.string.rastar_sdk_success_with_exclamation_mark)));
                break;
            case TYPE_CHANGE_PWD:
                titleBar.setTitle(R.string.rastar_sdk_change_pwd);
                operationText.setText(String.format("%s %s", getString(R.string.rastar_sdk_change_pwd), getString(R.string.rastar_sdk_success_with_exclamation_mark)));
                break;
            case TYPE_CHANGE_BOUND_EMAIL:
                titleBar.setTitle(R.string.rastar_sdk_change_bound_email);
                operationText.setText(String.format("%s %s", getString(R.string.rastar_sdk_change_bound_email), getString(R.string.rastar_sdk_success_with_exclamation_mark)));
                break;
            case TYPE_SET_UNAME:
                titleBar.setTitle(R.string.rastar_sdk_set_uname);
                operationText.setText(String.format("%s %s", getString(R.string.rastar_sdk_set_uname), getString(R.string.rastar_sdk_success_with_exclamation_mark)));
                break;
        }
    }

    /**
     * Maps the view type to how far to unwind. A password change or bound-email change pops three
     * levels and email binding pops two. Google and Facebook binding use plain back, and username
     * setup uses the base class's mBackLevel. Any other value calls exit.
     */
    private void goBack() {
        switch (viewType) {
            case TYPE_CHANGE_PWD:
                back(3);
                break;
            case TYPE_BIND_GOOGLE:
                back();
                break;
            case TYPE_CHANGE_BOUND_EMAIL:
                back(3);
                break;
            case TYPE_SET_UNAME:
                back(mBackLevel);
                break;
            case TYPE_BIND_EMAIL:
                back(2);
                break;
            case TYPE_BIND_FACEBOOK:
                back();
                break;
            default:
                exit();
                break;
        }
    }
}
