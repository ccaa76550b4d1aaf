package com.solrotra.sdk.oversea.en.module.widget;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /**
     * Each layout with the ids its classes look up, and the type they cast a view to (no type:
     * any view).
     */
    private static final String[] LAYOUTS = {
            "rastar_sdk_activity_login rastar_sdk_fl_login_container",
            "rastar_sdk_fragment_login rs_ll_login_google rs_ll_login_facebook rs_ll_login_rastar "
                    + "rs_ll_login_guest rs_iv_login_logo:ImageView rs_tv_login_tips:TextView "
                    + "rs_tv_login_google_label:TextView rs_tv_login_facebook_label:TextView "
                    + "rs_tv_login_rastar_label:TextView rs_tv_login_guest_label:TextView",
            "rastar_sdk_fragment_account_login rs_ibtn_account_login_account_clear "
                    + "rs_et_account_login_account:EditText rs_et_account_login_pwd:EditText "
                    + "rs_et_account_login_vcode:EditText rs_ibtn_account_login_pwd_visibility:ImageButton "
                    + "rs_btn_account_login_get_vcode:Button rs_btn_account_login_sign_in:Button "
                    + "rs_btn_account_login_change_type:Button rs_btn_account_login_register_account:Button "
                    + "rs_btn_account_login_forget_pwd:Button rs_ll_account_login_pwd_container "
                    + "rs_ll_account_login_vcode_container rs_tv_account_login_tips:TextView "
                    + "rs_iv_account_login_account_icon:ImageView rs_iv_account_login_pwd_icon:ImageView "
                    + "rs_iv_account_login_vcode_icon:ImageView",
            "rastar_sdk_fragment_account_register rs_ibtn_account_register_account_clear "
                    + "rs_ibtn_account_register_email_clear rs_tv_account_register_user_protocol:TextView "
                    + "rs_tv_account_register_private_protocol:TextView rs_cb_account_register_user_protocol:CheckBox "
                    + "rs_cb_account_register_private_protocol:CheckBox rs_et_account_register_account:EditText "
                    + "rs_tv_account_register_account_tips:TextView rs_et_account_register_email:EditText "
                    + "rs_et_account_register_verification_code:EditText rs_btn_account_register_get_code:Button "
                    + "rs_et_account_register_pwd:EditText rs_ibtn_account_register_pwd_visibility:ImageButton "
                    + "rs_btn_account_register_register:Button rs_tv_account_register_tips:TextView "
                    + "rs_iv_account_register_account_icon:ImageView rs_iv_account_register_email_icon:ImageView "
                    + "rs_iv_account_register_vcode_icon:ImageView rs_iv_account_register_pwd_icon:ImageView "
                    + "rs_ll_account_register_user_protocol_container rs_ll_account_register_private_protocol_container",
            "rastar_sdk_fragment_reset_pwd_verify rs_ibtn_reset_pwd_account_clear "
                    + "rs_et_reset_pwd_account:EditText rs_et_reset_pwd_verify_code:EditText "
                    + "rs_btn_reset_pwd_verify_get_code:Button rs_tv_reset_pwd_verify_tips:TextView "
                    + "rs_btn_reset_pwd_verify_next:Button rs_iv_reset_pwd_account_icon:ImageView "
                    + "rs_iv_reset_pwd_vcode_icon:ImageView",
            "rastar_sdk_fragment_set_pwd rs_tb_set_pwd:RSTitleBar rs_et_set_pwd_pwd:EditText "
                    + "rs_ibtn_set_pwd_pwd_visibility:ImageButton rs_et_set_pwd_again_pwd:EditText "
                    + "rs_ibtn_set_pwd_again_pwd_visibility:ImageButton rs_tv_set_pwd_tips:TextView "
                    + "rs_btn_set_pwd_submit:Button rs_iv_set_pwd_pwd_icon:ImageView rs_iv_set_pwd_again_pwd_icon:ImageView",
            "rastar_sdk_fragment_success_page rs_btn_success_page_back:Button rs_tb_success_page:RSTitleBar "
                    + "rs_tv_success_page_operation:TextView rs_tv_success_page_goto_countdown:TextView",
            "rastar_sdk_title_bar rs_ibtn_title_bar_back:ImageButton rs_ibtn_title_bar_right:ImageButton "
                    + "rs_tv_title_bar_title:TextView",
            "rastar_sdk_alert_dialog rsdk_tv_alert_dialog_title:TextView rsdk_tv_alert_dialog_msg:TextView "
                    + "rsdk_btn_alert_dialog_positive:Button rsdk_btn_alert_dialog_negative:Button "
                    + "rsdk_view_alert_dialog_btn_divider",
            "rastar_sdk_dialog_exit rs_tv_exit_tips:TextView rs_iv_exit_image:ImageView rs_btn_exit_confirm_exit "
                    + "rs_btn_exit_continue_game",
            "rastar_sdk_dialog_payment_selector rs_tv_pay_selector_goods_name:TextView "
                    + "rs_tv_pay_selector_goods_money:TextView rs_ibtn_pay_selector_close rs_ll_pay_selector_google_pay "
                    + "rs_ll_pay_selector_other_pay",
            "rastar_sdk_dialog_agreements rs_pb_dialog_agreements_progress:ProgressBar "
                    + "rs_dialog_agreements_web_view:WebView rs_tv_user_dialog_agreements_tips:TextView "
                    + "rs_btn_agreements_refuse:Button rs_btn_agreements_agree:Button",
            "rastar_sdk_full_webview_dialog rs_tb_full_webview_dialog_title:RSTitleBar "
                    + "rs_wv_full_webview_dialog:SdkWebview rs_pb_full_webview_dialog:ProgressBar "
                    + "rs_tv_full_webview_dialog_user_tips:TextView",
            "rastar_sdk_dialog_permission_statement rs_lv_permission_statement_list:ListView "
                    + "rs_btn_permission_statement_confirm",
            "rastar_sdk_dialog_permission_rationale rs_lv_permission_rationale_list:ListView "
                    + "rs_btn_permission_rationale_refuse rs_btn_permission_rationale_back",
            "rastar_sdk_dialog_permission_setting rs_lv_permission_setting_list:ListView "
                    + "rs_btn_permission_setting_refuse rs_btn_permission_setting_setting",
            "rastar_sdk_permission_settings_header rs_tv_permission_setting_header_desc:TextView "
                    + "rs_tv_permission_setting_header_opt_path:TextView",
            "rastar_sdk_item_permission_view rs_tv_permission_name:TextView rs_tv_permission_desc:TextView",
            "rastar_sdk_float_ball_layout rs_iv_float_ball_icon:ImageView rs_iv_float_ball_border:ImageView "
                    + "rs_iv_float_ball_red_point:ImageView rs_iv_float_ball_icon_right_half:ImageView "
                    + "rs_iv_float_ball_icon_left_half:ImageView rs_iv_float_ball_red_point_hide_left:ImageView "
                    + "rs_iv_float_ball_red_point_hide_right:ImageView",
            "rastar_sdk_layout_float_ball_hide_tips rs_iv_float_ball_hide_icon:ImageView "
                    + "rs_tv_float_ball_hide_tips:TextView",
            "rastar_sdk_float_window_menu_item_view rs_fl_iv_menu_icon:ImageView rs_fl_iv_menu_title:TextView "
                    + "rs_fl_iv_menu_flag:ImageView",
            "rastar_sdk_float_more_item_view rs_fw_iv_more_item_icon:ImageView rs_fw_tv_more_item_title:TextView "
                    + "rs_fl_iv_more_item_flag:ImageView",
            "rastar_sdk_fragment_float_account_manager rs_tb_float_account_manager:RSTitleBar "
                    + "rs_tv_float_account_manager_tips:TextView rs_tv_float_account_manager_uname:TextView "
                    + "rs_tv_float_bind_manager_email:TextView rs_ll_float_account_manager_google "
                    + "rs_ll_float_account_manager_facebook rs_ll_float_account_manager_rastar "
                    + "rs_ll_float_account_manager_change_pwd rs_ll_float_account_manager_change_email "
                    + "rs_tv_float_account_manager_google_status:TextView "
                    + "rs_tv_float_account_manager_facebook_status:TextView "
                    + "rs_tv_float_account_manager_google_label:TextView "
                    + "rs_tv_float_account_manager_facebook_label:TextView "
                    + "rs_tv_float_account_manager_rastar_label:TextView "
                    + "rs_tv_float_account_manager_protocol_label:TextView "
                    + "rs_tv_float_account_manager_user_protocol:TextView "
                    + "rs_tv_float_account_manager_private_protocol:TextView rs_btn_float_account_manager_switch_account",
            "rastar_sdk_fragment_float_bind_email rs_ibtn_float_bind_email_email_clear "
                    + "rs_btn_float_bind_email_get_code:Button rs_ibtn_float_bind_email_pwd_visibility:ImageButton "
                    + "rs_btn_float_bind_email_bind rs_tb_float_bind_email:RSTitleBar rs_et_float_bind_email_email:EditText "
                    + "rs_et_float_bind_email_verification_code:EditText rs_et_float_bind_email_pwd:EditText "
                    + "rs_tv_float_bind_email_tips:TextView rs_iv_float_bind_email_email_icon:ImageView "
                    + "rs_iv_float_bind_email_vcode_icon:ImageView rs_iv_float_bind_email_pwd_icon:ImageView",
            "rastar_sdk_fragment_float_change_pwd rs_ibtn_float_change_pwd_pwd_visibility:ImageButton "
                    + "rs_ibtn_float_change_pwd_confirm_pwd_visibility:ImageButton rs_btn_float_change_pwd_submit:Button "
                    + "rs_et_float_change_pwd_pwd:EditText rs_et_float_change_pwd_confirm_pwd:EditText "
                    + "rs_float_change_pwd_tips:TextView rs_iv_float_change_pwd_pwd_icon:ImageView "
                    + "rs_iv_float_change_pwd_confirm_pwd_icon:ImageView",
            "rastar_sdk_fragment_float_more rs_fw_gv_fragment_float_more_items:GridView",
            "rastar_sdk_fragment_float_success_page rs_btn_float_success_page_back "
                    + "rs_tb_float_success_page:RSTitleBar rs_tv_float_success_page_operation:TextView "
                    + "rs_tv_float_success_page_goto_countdown:TextView",
            "rastar_sdk_fragment_float_verify_code rs_btn_float_verify_code_send:Button "
                    + "rs_tb_float_verify_code:RSTitleBar rs_et_float_verify_code_vcode:EditText "
                    + "rs_tv_verify_code_error_tips:TextView rs_btn_float_verify_code_next:Button "
                    + "rs_iv_float_verify_code_icon:ImageView",
            "rastar_sdk_fragment_float_web rs_tb_float_web:RSTitleBar rs_fw_wv_fragment_web:SdkWebview "
                    + "rs_fw_pb_fragment_progress:ProgressBar",
            "rastar_sdk_pay_pay_ing_dialog rs_ppid_webview:SdkWebview",
            "rastar_sdk_tips_dialog rs_tv_tips_dialog_title:TextView rs_tv_tips_dialog_msg:TextView "
                    + "rs_btn_tips_dialog_confirm:Button",
            "rastar_sdk_activity_float_window rs_fl_fw_container:FrameLayout rs_ibtn_fw_shrink:ImageButton "
                    + "rs_view_fw_divider rs_lv_fw_menu:ListView",
    };

    @Test
    public void everyLayoutInflatesWithTheViewsItsClassLooksUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (String row : LAYOUTS) {
            String[] items = row.split(" ");
            FrameLayout parent = new FrameLayout(activity);
            inflater.inflate(id(activity, items[0], "layout"), parent, true);
            for (int i = 1; i < items.length; i++) {
                String[] item = items[i].split(":");
                View view = parent.findViewById(id(activity, item[0], "id"));
                assertNotNull(items[0] + " lacks " + item[0], view);
                if (item.length > 1) {
                    assertTrue(items[0] + ": " + item[0] + " is no " + item[1], type(item[1]).isInstance(view));
                }
            }
        }
        // the dialogs cast this header's root to a TextView
        assertTrue(inflater.inflate(id(activity, "rastar_sdk_permission_tips_header", "layout"), null) instanceof TextView);
    }

    private static int id(Activity activity, String name, String type) {
        int id = activity.getResources().getIdentifier(name, type, activity.getPackageName());
        assertTrue("no " + type + " " + name, id != 0);
        return id;
    }

    private static Class<?> type(String name) throws ClassNotFoundException {
        if (name.equals("RSTitleBar")) {
            return RSTitleBar.class;
        }
        if (name.equals("SdkWebview")) {
            return Class.forName("com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebview");
        }
        return Class.forName((name.equals("WebView") ? "android.webkit." : "android.widget.") + name);
    }
}
