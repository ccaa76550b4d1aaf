/*
 * Shows a non-cancelable dialog that lists permissions with their description and usage under a
 * header saying the feature cannot work without them. It reports the user's choice through a
 * DialogInterface.OnClickListener. The constructor keeps only wrappers whose description and usage
 * are both non-empty, and onCreateView inflates the layout, the header and two buttons.
 * setUiBeforeShow then fills the list through a private adapter, so it relies on onCreateView
 * having set listView and tvHeader first. Refuse reports BUTTON_NEGATIVE and back reports
 * BUTTON_POSITIVE; each is followed by dismiss, which empties the kept list.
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

public class PermissionRationaleDialog extends BaseDialog<PermissionRationaleDialog>
        implements View.OnClickListener{

    private ListView listView;
    /**
     * Filtered copy of the caller's list; the caller's own list is not modified.
     */
    private final List<RSPermissionWrapper> permissions = new ArrayList<>(1);
    private TextView tvHeader;
    private DialogInterface.OnClickListener listener;

    /**
     * 需要注意的是，只有当说明和用途都非空时，才会显示
     */
    public PermissionRationaleDialog(Context context, List<RSPermissionWrapper> permissions,
                                     DialogInterface.OnClickListener listener){
        super(context);
        this.listener = listener;

        // The argument must not be null, because the loop dereferences it. Example: three wrappers
        // where one has an empty usage string leave two rows.
        for (RSPermissionWrapper permission : permissions) {
            if (!TextUtils.isEmpty(permission.getDescription()) &&
                    !TextUtils.isEmpty(permission.getUsage())){
                this.permissions.add(permission);
            }
        }
    }

    @Override
    public View onCreateView() {
        View parentView = LayoutInflater.from(mContext)
                .inflate(R.layout.rastar_sdk_dialog_permission_rationale, null);
        listView = parentView.findViewById(R.id.rs_lv_permission_rationale_list);
        tvHeader = (TextView) LayoutInflater.from(mContext)
                .inflate(R.layout.rastar_sdk_permission_tips_header, null);
        tvHeader.setText(R.string.rastar_sdk_can_not_work_detail);

        // Both buttons are given this dialog as their click listener, so their taps arrive in
        // onClick below.
        materialRippleLayout(parentView.findViewById(R.id.rs_btn_permission_rationale_refuse), this);
        materialRippleLayout(parentView.findViewById(R.id.rs_btn_permission_rationale_back), this);

        // With both flags off, neither the back key nor a tap outside closes the dialog, which
        // leaves the two buttons to do so.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        return parentView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.rs_btn_permission_rationale_refuse) {
            // The listener receives this dialog and BUTTON_NEGATIVE before the dismiss. With a
            // null listener the dialog simply dismisses.
            if (listener != null) listener.onClick(this, Dialog.BUTTON_NEGATIVE);
            dismiss();
        } else if (id == R.id.rs_btn_permission_rationale_back){
            // The back button maps to BUTTON_POSITIVE, then dismisses the same way.
            if (listener != null) listener.onClick(this, Dialog.BUTTON_POSITIVE);
            dismiss();
        }

    }

    @Override
    public void setUiBeforeShow() {
        PermissionRationaleAdapter adapter = new PermissionRationaleAdapter(mContext, permissions);
        // The header is added before setAdapter and becomes the first row of the list, so it
        // scrolls together with the permissions.
        listView.addHeaderView(tvHeader);
        listView.setAdapter(adapter);
    }

    @Override
    public void setMaxHeight() {
        // Caps the dialog height at the full display height in pixels, e.g. 2400 on a screen 2400
        // pixels tall.
        mMaxHeight = mDisplayMetrics.heightPixels;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The adapter holds its own copy of the list, so clearing here does not remove rows an
        // adapter has already taken.
        permissions.clear();
    }

    private static class PermissionRationaleAdapter extends BaseAdapter{

        private Context context;

        private List<RSPermissionWrapper> permissions = new ArrayList<>();

        PermissionRationaleAdapter(Context context, List<RSPermissionWrapper> permissions){
            this.context = context;
            // A null or empty list leaves the adapter with zero rows. Otherwise the entries are
            // copied into the adapter's own list, so later changes to the source list do not reach
            // it.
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
            PermissionRationaleHolder holder;

            // A fresh row inflates the item layout and stores its two TextViews in a holder set as
            // the tag. A recycled convertView reuses that holder and skips the lookups.
            if (convertView == null){
                holder = new PermissionRationaleHolder();
                view = LayoutInflater.from(context).inflate(R.layout.rastar_sdk_item_permission_view, null);
                holder.nameView = view.findViewById(R.id.rs_tv_permission_name);
                holder.descView = view.findViewById(R.id.rs_tv_permission_desc);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (PermissionRationaleHolder) view.getTag();
            }

            // The description goes in the first text view and the usage in the second.
            holder.nameView.setText(getPermission(position).getDescription());
            holder.descView.setText(getPermission(position).getUsage());

            return view;
        }

        public RSPermissionWrapper getPermission(int position){
            return permissions.get(position);
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row reports disabled, so rows do not react to taps and the list is
            // display-only.
            return false;
        }
    }

    private static class PermissionRationaleHolder{
        TextView nameView;
        TextView descView;
    }
}
