/*
 * Renders MenuItemData entries as rows with an icon, a title and a flag; the rows are filled
 * through addItem or addItems. There is no selection: every row is drawn in the selected style.
 * The entry's tag picks the icon: kefu_display and gift_display get bundled icons, and other tags
 * get Picasso-loaded remote icons. The showKefu flag, set through setShowKefu, decides whether the
 * customer-service row shows its flag.
 */
package com.solrotra.sdk.oversea.en.module.floatwindow.menu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.na.user.entity.MenuItemData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;

/**
 * more adapter
 */
public class MoreMenuAdapter extends BaseAdapter {
    /**
     * Backing list in display order; positions index straight into it.
     */
    private ArrayList<MenuItemData> items = new ArrayList<>();
    private Context context;
    private boolean showKefu = false;

    public MoreMenuAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null item is ignored; passing notify as false leaves the refresh to the caller.
     */
    public void addItem(MenuItemData menuItem, boolean notify) {
        if (null != menuItem) {
            items.add(menuItem);
            if (notify) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * A null or empty collection is ignored, and no refresh happens.
     */
    public void addItems(Collection<MenuItemData> menuItems, boolean notify) {
        if (null != menuItems && !menuItems.isEmpty()) {
            items.addAll(menuItems);
            if (notify) {
                notifyDataSetChanged();
            }
        }
    }

    public void setShowKefu(boolean showKefu) {
        this.showKefu = showKefu;
        // Always refreshes, so the customer-service row redraws its flag.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getMenuItem(position);
    }

    public MenuItemData getMenuItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MoreViewHolder holder;
        // Rows are recycled: a new row caches its child views in a holder kept as the tag, and
        // reused rows read that holder back.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.rastar_sdk_float_more_item_view, null);
            holder = new MoreViewHolder();
            holder.iconView = convertView.findViewById(R.id.rs_fw_iv_more_item_icon);
            holder.titleView = convertView.findViewById(R.id.rs_fw_tv_more_item_title);
            holder.flagView = convertView.findViewById(R.id.rs_fl_iv_more_item_flag);
            convertView.setTag(holder);
        } else {
            holder = (MoreViewHolder) convertView.getTag();
        }

        // Every row is drawn as selected, so titles use the second colour and icons use their
        // selected variants.
        MenuItemData menuItemData = getMenuItem(position);

        /********************** 设置选中样式 **********************/
        this.setTextColorState(holder.titleView, true, Color.argb(255, 210, 210, 210), Color.argb(255, 39, 150, 255));

        // 重置为不可见
        holder.flagView.setVisibility(View.INVISIBLE);

        // 默认使用写死的图标样式
        if ("kefu_display".equals(menuItemData.getTag())) {
            // A kefu_display tag gets the bundled customer-service icon. Only this row can show
            // the flag, which was reset above because a recycled row may keep it visible.
            this.setIconState(true, R.mipmap.rastar_sdk_ic_float_customer_service, R.mipmap.rastar_sdk_ic_float_customer_service_s, holder.iconView);
            holder.flagView.setVisibility(showKefu ? View.VISIBLE : View.INVISIBLE);
        } else if ("gift_display".equals(menuItemData.getTag())) {
            this.setIconState(true, R.mipmap.rastar_sdk_ic_float_gift, R.mipmap.rastar_sdk_ic_float_gift_s, holder.iconView);
        } else {
            // Other tags use remote icons when both URLs are present, and the bundled default icon
            // otherwise.
            this.loadIcon(true, menuItemData.getExt_icon(), menuItemData.getExt_a_icon(),
                    R.mipmap.rastar_sdk_ic_float_default, R.mipmap.rastar_sdk_ic_float_default_s, holder.iconView);
        }
        holder.titleView.setText(menuItemData.getShow_name());
        return convertView;
    }

    private void setIconState(boolean isSelected, int defIconRes, int selectedIconRes, ImageView iconView) {
        iconView.setImageResource(isSelected ? selectedIconRes : defIconRes);
    }

    private void loadIcon(boolean isSelected, String icon, String selectedIcon, int defIconRes, int selectedDefIconRes, ImageView imageView) {
        // Both URLs must be non-empty for a remote load; the bundled icon for the current state
        // serves as the placeholder and the error image.
        if (!TextUtils.isEmpty(icon) && !TextUtils.isEmpty(selectedIcon)) {
            Picasso
                    .with(context)
                    .load(isSelected ? selectedIcon : icon)
                    .placeholder(isSelected ? selectedDefIconRes : defIconRes)
                    .error(isSelected ? selectedDefIconRes : defIconRes)
                    .into(imageView);
        } else {
            imageView.setImageResource(isSelected ? selectedDefIconRes : defIconRes);
        }
    }

    private void setTextColorState(TextView textView, boolean isSelected, int defColor, int selectedColor) {
        textView.setTextColor(isSelected ? selectedColor : defColor);
    }

    /**
     * Holds a row's child views so that recycled rows skip findViewById.
     */
    private static class MoreViewHolder {
        ImageView iconView;
        TextView titleView;
        ImageView flagView;
    }
}
