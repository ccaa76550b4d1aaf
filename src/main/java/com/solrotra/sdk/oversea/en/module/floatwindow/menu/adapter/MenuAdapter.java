/*
 * Backs a single-choice ListView of floating-window menu entries and turns each MenuItem into a
 * row with an icon, a title and a small flag. Callers fill the list with addItem or addItems and
 * toggle the customer-service flag with setShowKefu; each can trigger notifyDataSetChanged, after
 * which the list calls getView for every visible row. getView reads the list's checked position to
 * choose the selected or default text colour and icon. It picks a bundled icon by the item's type,
 * or loads remote icons through Picasso for other types, and takes the title from the item's data.
 * The showKefu flag is shared state that every render reads.
 */
package com.solrotra.sdk.oversea.en.module.floatwindow.menu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.module.floatwindow.menu.MenuItem;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.MenuItemData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;

public class MenuAdapter extends BaseAdapter {
    /**
     * Backing list in display order; the positions given to getView and getMenuItem index straight
     * into it.
     */
    private ArrayList<MenuItem> items = new ArrayList<>();
    private Context context;
    private ListView listView;
    /**
     * When true, the flag dot shows on the customer-service row, and also on the More row if the
     * inside menu holds a kefu_display entry.
     */
    private boolean showKefu = false;

    public MenuAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
        // getView compares each position with getCheckedItemPosition, which only reports a row in
        // single-choice mode, so the constructor forces that mode.
        if (listView.getChoiceMode() != ListView.CHOICE_MODE_SINGLE) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
    }

    /**
     * A null item is ignored; passing notify as false lets a caller add several items and refresh
     * the list once afterwards.
     */
    public void addItem(MenuItem menuItem, boolean notify) {
        if (null != menuItem) {
            items.add(menuItem);
            if (notify) notifyDataSetChanged();
        }
    }

    /**
     * A null or empty collection changes nothing and triggers no refresh.
     */
    public void addItems(Collection<MenuItem> menuItems, boolean notify) {
        if (null != menuItems && !menuItems.isEmpty()) {
            items.addAll(menuItems);
            if (notify) notifyDataSetChanged();
        }
    }

    public void setShowKefu(boolean showKefu) {
        this.showKefu = showKefu;
        // Refreshes even when the value is unchanged, so visible rows re-evaluate their flag.
        notifyDataSetChanged();
    }

    /**
     * Returns the position of the first item whose type equals the argument, or -1 when none does;
     * for item types [3, 5, 5], a search for 5 stops at index 1.
     */
    public int indexOfMenuId(int type) {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == type) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getMenuItem(position);
    }

    public MenuItem getMenuItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, not a value tied to the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder holder;
        // Rows are recycled: a new row is inflated and its child views are cached in a holder
        // stored as the tag; otherwise the cached holder is reused.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.rastar_sdk_float_window_menu_item_view, null);
            holder = new MenuViewHolder();
            holder.iconView = convertView.findViewById(R.id.rs_fl_iv_menu_icon);
            holder.titleView = convertView.findViewById(R.id.rs_fl_iv_menu_title);
            holder.flagView = convertView.findViewById(R.id.rs_fl_iv_menu_flag);
            convertView.setTag(holder);
        } else {
            holder = (MenuViewHolder) convertView.getTag();
        }

        MenuItem menuItem = getMenuItem(position);

        // A row counts as selected only when it is the list's checked position; this drives both
        // the title colour (second colour when checked) and the icon variant below.
        boolean isSelect = listView.getCheckedItemPosition() == position;
        /********************** 设置TAB样式 **********************/
        this.setTextColorState(holder.titleView, isSelect, Color.argb(255, 210, 210, 210), Color.argb(255, 39, 150, 255));
        MenuItemData menuItemData = menuItem.getData();

        // 重置为不可见
        holder.flagView.setVisibility(View.INVISIBLE);

        // 默认使用写死的图标样式
        if (MenuItem.MENU_TYPE_ACCOUNT == menuItem.getType()) {
            // 账号
            this.setIconState(isSelect, R.mipmap.rastar_sdk_ic_float_account, R.mipmap.rastar_sdk_ic_float_account_s, holder.iconView);
        } else if (MenuItem.MENU_TYPE_CUSTOMER_SERVICE == menuItem.getType()) {
            // 客服
            this.setIconState(isSelect, R.mipmap.rastar_sdk_ic_float_customer_service, R.mipmap.rastar_sdk_ic_float_customer_service_s, holder.iconView);
            // The customer-service row shows its flag whenever showKefu is set; the flag was reset
            // first because a recycled row may still have it visible.
            holder.flagView.setVisibility(showKefu ? View.VISIBLE : View.INVISIBLE);
        } else if (MenuItem.MENU_TYPE_GIFT == menuItem.getType()) {
            // 礼包
            this.setIconState(isSelect, R.mipmap.rastar_sdk_ic_float_gift, R.mipmap.rastar_sdk_ic_float_gift_s, holder.iconView);
        } else if (MenuItem.MENU_TYPE_MORE == menuItem.getType()) {
            // 更多
            this.setIconState(isSelect, R.mipmap.rastar_sdk_ic_float_more, R.mipmap.rastar_sdk_ic_float_more_s, holder.iconView);
            // On the More row both conditions must hold: showKefu is set and the user's inside
            // menu contains a kefu_display entry.
            holder.flagView.setVisibility(showKefu && hasKefuMenu() ? View.VISIBLE : View.INVISIBLE);
        } else {
            // here to display icon
            this.loadIcon(isSelect, menuItemData.getExt_icon(), menuItemData.getExt_a_icon(),
                    R.mipmap.rastar_sdk_ic_float_default, R.mipmap.rastar_sdk_ic_float_default_s, holder.iconView);
        }

        // The title always comes from the item's data, whichever branch chose the icon.
        holder.titleView.setText(menuItemData.getShow_name());
        return convertView;
    }

    private void setIconState(boolean isSelected, int defIconRes, int selectedIconRes, ImageView iconView) {
        iconView.setImageResource(isSelected ? selectedIconRes : defIconRes);
    }

    /**
     * Remote icons are used only when both the normal and the selected URL are non-empty;
     * otherwise the bundled icon for the current state is set directly. While a remote icon loads,
     * or if it fails, Picasso shows that same bundled icon.
     */
    private void loadIcon(boolean isSelected, String icon, String selectedIcon, int defIconRes, int selectedDefIconRes, ImageView imageView) {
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
     * 个人中心菜单中是否包含客服菜单
     */
    private boolean hasKefuMenu() {
        // Scans the RastarSdkUser singleton's inside menu list each time the More row is drawn;
        // the first kefu_display entry ends the scan.
        for (MenuItemData data : RastarSdkUser.getInstance().getInsideMenuDataList()) {
            if ("kefu_display".equals(data.getDisplay_type())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Caches a row's child views so that recycled rows skip findViewById.
     */
    private static class MenuViewHolder {
        ImageView iconView;
        TextView titleView;
        ImageView flagView;
    }
}
