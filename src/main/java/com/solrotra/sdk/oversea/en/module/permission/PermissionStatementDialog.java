/*
 * Shows a non-cancelable dialog that states which permissions the app uses and what each is used
 * for, with a single confirm button. The constructor keeps only wrappers whose description and
 * usage are both non-empty. onCreateView inflates the layout, a header TextView and the button.
 * setUiBeforeShow then adds the header and an adapter over the kept list, so it needs onCreateView
 * to have run first. Confirming reports BUTTON_POSITIVE to the listener and dismisses, which
 * empties the kept list.
 */
package com.solrotra.sdk.oversea.en.module.permission;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.na.framework.permission.RSPermissionWrapper;
import com.solrotra.sdk.oversea.na.framework.view.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹框，用来描述应用需要使用的权限及权限用来做什么
 */
public class PermissionStatementDialog extends BaseDialog<PermissionStatementDialog> implements View.OnClickListener {

    private ListView listView;
    /**
     * Filtered copy of the caller's list; the caller's list itself is left untouched.
     */
    private final List<RSPermissionWrapper> permissions = new ArrayList<>();
    private TextView tvHeader;
    private DialogInterface.OnClickListener listener;

    /**
     * 需要注意，传入的permissions里面必须有desc及usage，否则不会显示
     */
    public PermissionStatementDialog(Context context, List<RSPermissionWrapper> permissions,
                                     DialogInterface.OnClickListener listener){
        super(context);
        this.listener = listener;

        // The argument must not be null, because the loop dereferences it. Example: of four
        // wrappers, one with an empty description leaves three rows.
        for (RSPermissionWrapper permission : permissions) {

            if (!TextUtils.isEmpty(permission.getDescription()) &&
                    !TextUtils.isEmpty(permission.getUsage()))
                this.permissions.add(permission);
        }
    }

    @Override
    public View onCreateView() {
        View parentView = LayoutInflater.from(mContext)
                .inflate(R.layout.rastar_sdk_dialog_permission_statement, null);

        listView = parentView.findViewById(R.id.rs_lv_permission_statement_list);
        tvHeader = (TextView) LayoutInflater.from(mContext)
                .inflate(R.layout.rastar_sdk_permission_tips_header, null);
        // The confirm button is given this dialog as click listener and is the only control this
        // dialog handles in onClick.
        materialRippleLayout(parentView.findViewById(R.id.rs_btn_permission_statement_confirm), this);
        tvHeader.setText(R.string.rastar_sdk_permissions_statement_detail);

        // Neither the back key nor an outside tap closes the dialog, which leaves confirm as the
        // user's way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        return parentView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.rs_btn_permission_statement_confirm) {
            // BUTTON_POSITIVE is the only value this dialog sends. With a null listener it just
            // dismisses.
            if (listener != null) listener.onClick(this, Dialog.BUTTON_POSITIVE);
            dismiss();
        }
    }

    @Override
    public void setUiBeforeShow() {
        PermissionStatementAdapter adapter = new PermissionStatementAdapter(mContext, permissions);
        // The header becomes the first row and scrolls with the permissions.
        listView.addHeaderView(tvHeader);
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
        // The adapter works on its own copy, so this clear does not empty its rows.
        permissions.clear();
    }

    /**
     * A non-static inner class, unlike the holder. Inside it, the name permissions refers to the
     * adapter's own field, which shadows the dialog's list of the same name.
     */
    private class PermissionStatementAdapter extends BaseAdapter{

        private Context context;

        private List<RSPermissionWrapper> permissions = new ArrayList<>();

        public PermissionStatementAdapter(Context context, List<RSPermissionWrapper> permissions){
            this.context = context;
            // A null or empty list gives zero rows. Otherwise the entries are copied.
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
            PermissionStatementHolder holder;

            // A new row inflates the item layout and caches its two TextViews in a holder tag. A
            // recycled row reads the holder back instead.
            if (convertView == null){
                holder = new PermissionStatementHolder();
                view = LayoutInflater.from(context).inflate(R.layout.rastar_sdk_item_permission_view, null);
                holder.nameView = view.findViewById(R.id.rs_tv_permission_name);
                holder.descView = view.findViewById(R.id.rs_tv_permission_desc);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (PermissionStatementHolder) view.getTag();
            }

            // The description fills the first view and the usage the second.
            holder.nameView.setText(getPermission(position).getDescription());
            holder.descView.setText(getPermission(position).getUsage());
            return view;
        }

        public RSPermissionWrapper getPermission(int position){
            return permissions.get(position);
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row reports disabled, so the list only displays and does not react to taps.
            return false;
        }
    }

    private static class PermissionStatementHolder{
        TextView nameView;
        TextView descView;
    }
}
