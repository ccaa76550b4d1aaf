/*
 * Shows a confirmation page after an account operation and leaves it on its own after a short
 * countdown. The operation type comes from the KEY_SUCCESS_VIEW_TYPE argument and picks the title
 * and message in onViewCreated. A CountDownTimer built in onCreate and started in onViewCreated
 * updates the label once a second and calls goBack when it finishes. The back button also calls
 * goBack, which cancels the timer so it cannot navigate a second time.
 */
package com.solrotra.sdk.oversea.en.module.floatwindow.account;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.na.base.BaseFragment;

import java.util.Locale;

/**
 * 操作成功页面
 */
public class SuccessFragment extends BaseFragment {

    /**
     * Argument key read in onCreate; callers set it to one of the TYPE_ constants below.
     */
    public static final String KEY_SUCCESS_VIEW_TYPE = "param_success_view_type";

    // 绑定邮箱
    public static final int TYPE_BIND_EMAIL = 1;
    // 绑定Google成功界面
    public static final int TYPE_BIND_GOOGLE = 2;
    // 绑定Facebook成功界面
    public static final int TYPE_BIND_FACEBOOK = 3;
    // 修改密码成功
    public static final int TYPE_CHANGE_PWD = 4;
    // 修改绑定邮箱成功
    public static final int TYPE_CHANGE_BOUND_EMAIL = 5;

    private RSTitleBar titleBar;
    private TextView operationText;
    private TextView countdownText;
    private CountDownTimer countDownTimer;

    /**
     * Bound to the main looper, so label updates from onTick always run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Used when there are no arguments or the key is missing.
     */
    private int viewType = TYPE_BIND_EMAIL;

    /**
     * @param bundle 启动Bundle
     * @return 当前Fragment实例
     */
    public static SuccessFragment newInstance(Bundle bundle) {
        SuccessFragment fragment = new SuccessFragment();

        if (null != bundle) {
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (null != bundle) {
            // Any value outside 1 to 5 is kept, but it falls to the switch's default branch.
            viewType = bundle.getInt(KEY_SUCCESS_VIEW_TYPE, TYPE_BIND_EMAIL);
        }

        // Built once, for example "<exit text> %ds", and filled with the remaining seconds on each
        // tick.
        final String format = getString(R.string.rastar_sdk_exit_in) + " %ds";
        // Runs for 3000 ms with a tick every 1000 ms, so the label counts down for about three
        // seconds before onFinish calls goBack.
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(final long millisUntilFinished) {
                // Skips the update when the label view does not exist.
                if (null != countdownText) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Integer division truncates, so a tick with 2999 ms left shows 2s,
                            // not 3s.
                            countdownText.setText(String.format(Locale.getDefault(), format, millisUntilFinished / 1000));
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                goBack();
            }
        };

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rastar_sdk_fragment_float_success_page, container, false);
        initViews(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 标题与提示根据不同类型做不同显示
        switch (viewType) {
            // Four of the cases combine the operation name with the success string; the password
            // case uses its own message instead.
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
                operationText.setText(R.string.rastar_sdk_reset_pwd_success);
                break;

            case TYPE_CHANGE_BOUND_EMAIL:
                titleBar.setTitle(R.string.rastar_sdk_change_bound_email);
                operationText.setText(String.format("%s %s", getString(R.string.rastar_sdk_change_bound_email), getString(R.string.rastar_sdk_success_with_exclamation_mark)));
                break;

            // For an unknown type, the title and message keep whatever the layout defines.
            default:
                break;
        }

        // 开始倒计时
        countDownTimer.start();
    }

    @Override
    public void onDestroyView() {
        // Cancels the timer so onFinish cannot call goBack after the view is gone.
        super.onDestroyView();

        // 取消计时器
        countDownTimer.cancel();
    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        if (resId == R.id.rs_btn_float_success_page_back) {
            goBack();
        }
    }

    /**
     * 初始化视图
     *
     * @param rootView 根 View
     */
    private void initViews(View rootView) {
        titleBar = rootView.findViewById(R.id.rs_tb_float_success_page);

        operationText = rootView.findViewById(R.id.rs_tv_float_success_page_operation);
        countdownText = rootView.findViewById(R.id.rs_tv_float_success_page_goto_countdown);

        // Registers the back button for clicks; onClick treats it like the end of the countdown.
        materialRippleLayout(rootView.findViewById(R.id.rs_btn_float_success_page_back), this);
    }

    /**
     * 点击"返回"按钮或者倒计时结束返回上一页面
     */
    private void goBack() {
        // Returns one step if the base class allows it; otherwise opens the account manager page.
        // The timer is cancelled afterwards either way, so a button press before the countdown
        // ends does not navigate twice.
        if (canGoBack()) {
            back();

        } else {
            // 当前不可返回，直接返回账户管理界面
            openNewFragmentWithoutAnimation(AccountManagerFragment.newInstance(null));
        }

        // 取消计时器
        countDownTimer.cancel();
    }

}
