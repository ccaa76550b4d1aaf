/*
 * Shows a non-cancelable dialog that lists permissions by description and offers to open this
 * app's page in the system settings. The constructor keeps wrappers whose description and usage
 * are both non-empty. onCreateView inflates the layout, both buttons and a header whose second
 * line names the app through a format string. setUiBeforeShow then attaches the header and
 * adapter, relying on onCreateView having run first. Refuse reports BUTTON_NEGATIVE to the
 * listener; the settings button instead starts the settings screen with the stored request code.
 * Either button dismisses afterwards, which empties the kept list.
 */
package com.solrotra.sdk.oversea.en.module.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrotra.sdk.library.utils.AppUtils;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.na.framework.permission.RSPermissionWrapper;
import com.solrotra.sdk.oversea.na.framework.view.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹框，引导用户手动到设置中修改权限
 */
public class PermissionSettingDialog extends BaseDialog<PermissionSettingDialog> implements View.OnClickListener {

    private ListView listView;
    private final List<RSPermissionWrapper> permissions = new ArrayList<>(1);
    private View headerView;
    private DialogInterface.OnClickListener listener;
    /**
     * Passed to startActivityForResult, so the host activity can match the result from the
     * settings screen to this dialog.
     */
    private int requestCode;

    /**
     * 只有当说明和用途都非空时，才会显示
     */
    public PermissionSettingDialog(Context context, List<RSPermissionWrapper> permissions,
                                   DialogInterface.OnClickListener listener, int requestCode){
        super(context);
        this.listener = listener;
        this.requestCode = requestCode;

        // The list must not be null. Wrappers lacking either text are dropped, even though this
        // dialog shows only the description.
        for (RSPermissionWrapper permission : permissions) {
            if (!TextUtils.isEmpty(permission.getDescription()) && !TextUtils.isEmpty(permission.getUsage())) {
                this.permissions.add(permission);
            }
        }
    }

    @Override
    public View onCreateView() {
        View parentView = LayoutInflater.from(mContext)
                .inflate(R.layout.rastar_sdk_dialog_permission_setting, null);
        listView = parentView.findViewById(R.id.rs_lv_permission_setting_list);
        // Both buttons are given this dialog as their click listener, which routes their taps to
        // onClick.
        materialRippleLayout(parentView.findViewById(R.id.rs_btn_permission_setting_refuse), this);
        materialRippleLayout(parentView.findViewById(R.id.rs_btn_permission_setting_setting), this);
        
        // The header is a separate view with two texts. One is a fixed notice. The other is a path
        // line built by inserting the app name from AppUtils into a format string.
        headerView = LayoutInflater.from(mContext)
                .inflate(R.layout.rastar_sdk_permission_settings_header, null);
        
        ((TextView)headerView.findViewById(R.id.rs_tv_permission_setting_header_desc))
                .setText(R.string.rastar_sdk_permissions_nessesary);
        
        ((TextView)headerView.findViewById(R.id.rs_tv_permission_setting_header_opt_path))
                .setText(String.format(
                        mContext.getString(R.string.rastar_sdk_permission_settings_path_format),
                        AppUtils.getAppName(getContext())
                ));

        // Neither the back key nor an outside tap closes the dialog, which leaves the two buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        return parentView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.rs_btn_permission_setting_refuse) {
            // The listener gets this dialog and BUTTON_NEGATIVE before the dismiss. With a null
            // listener the dialog only dismisses.
            if (listener != null) listener.onClick(this, Dialog.BUTTON_NEGATIVE);
            dismiss();
        } else if (id == R.id.rs_btn_permission_setting_setting){
            // Opens the system app-details screen, selected by a Uri of the form package:<package
            // name>, e.g. package:com.example.game. mContext must be an Activity, because it is
            // cast to one to start the screen for a result.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
            ((Activity) mContext).startActivityForResult(intent, requestCode);
            // The listener is not called on this path. The outcome returns through the activity
            // result under requestCode.
            dismiss();
        }

    }

    @Override
    public void setUiBeforeShow() {
        PermissionSettingAdapter adapter = new PermissionSettingAdapter(mContext, permissions);
        // The header is added before the adapter and becomes the list's first, scrolling row.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
    }

    @Override
    public void setMaxHeight() {
        // Caps the dialog height at the full display height in pixels.
        mMaxHeight = mDisplayMetrics.heightPixels;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The adapter keeps its own copy, so clearing this list does not affect rows already
        // handed to it.
        permissions.clear();
    }

    private static class PermissionSettingAdapter extends BaseAdapter{

        private Context context;

        private List<RSPermissionWrapper> permissions = new ArrayList<>();

        PermissionSettingAdapter(Context context, List<RSPermissionWrapper> permissions){
            this.context = context;
            // A null or empty list gives zero rows. Otherwise the entries are copied into the
            // adapter's own list.
            if (permissions != null && !permissions.isEmpty()){
                this.permissions.addAll(permissions);
            }
        }

        @Override
        public int getCount() {
            return permissions.size();
        }

        @Override
        public Object getItem(int position) {
            return getPermission(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            PermissionSettingHolder holder;

            // descView is hidden once, when the row is first inflated. Recycled rows come from
            // this same adapter and already carry that hidden state, so it is not reset on each
            // bind.
            if (convertView == null){
                holder = new PermissionSettingHolder();
                view = LayoutInflater.from(context).inflate(R.layout.rastar_sdk_item_permission_view, null);
                holder.nameView = view.findViewById(R.id.rs_tv_permission_name);
                holder.descView = view.findViewById(R.id.rs_tv_permission_desc);
                // 该页面不需要显示说明
                holder.descView.setVisibility(View.GONE);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (PermissionSettingHolder) view.getTag();
            }

            // Only the description is bound; usage is never set in this adapter.
            holder.nameView.setText(getPermission(position).getDescription());
            return view;
        }

        public RSPermissionWrapper getPermission(int position){
            return permissions.get(position);
        }

        @Override
        public boolean isEnabled(int position) {
            // All rows report disabled, so they ignore taps.
            return false;
        }
    }

    private static class PermissionSettingHolder{
        TextView nameView;
        TextView descView;
    }

}
