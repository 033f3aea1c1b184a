/*
 * Describes one plugin tile: package name, label, icons, background, description, a position
 * number, a state string and a shortcut flag. PluginManager sorts beans into queues by state and
 * orders them by position. The bean moves between components as a Parcelable. addShortcut asks the
 * launcher to add a home-screen shortcut that reopens the app on this plugin.
 */
package com.raldero.cl.application.model;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.raldero.cl.R;
import com.raldero.cl.util.C;

public class PluginBean implements Parcelable {
    private String pakageName;
    private String label;
    private String itemIcon;
    private String itemShortIcon;
    private String itemBg;
    private String description;
    /**
     * Sort key in PluginManager; toHide never renumbers values of 9999 or more, and getParts may
     * skip them.
     */
    private int position;
    /**
     * "normal" puts the bean in PluginManager's normal queue and any other value in the hidden
     * one; toHide sets "hide" and toResume sets "normal".
     */
    private String state;
    /**
     * Set to C.PLUGIN_IS_CREATED by addShortcut.
     */
    private int shortCutExsit;
    /**
     * Reached only through getGridPosition and setGridPosition, and parcelled with the rest.
     */
    private int temp_position;

    /**
     * Android uses this creator to rebuild a PluginBean, or an array of them, from a Parcel.
     */
    public static final Parcelable.Creator<PluginBean> CREATOR = new Creator<PluginBean>() {

        @Override
        public PluginBean[] newArray(int size) {
            return new PluginBean[size];
        }

        @Override
        public PluginBean createFromParcel(Parcel source) {
            return new PluginBean(source);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pakageName);
        dest.writeString(label);
        dest.writeString(itemIcon);
        dest.writeString(itemShortIcon);
        dest.writeString(itemBg);
        dest.writeString(description);
        dest.writeInt(position);
        dest.writeString(state);
        dest.writeInt(shortCutExsit);
        dest.writeInt(temp_position);
    }

    public PluginBean(Parcel source) {
        pakageName = source.readString();
        label = source.readString();
        itemIcon = source.readString();
        itemShortIcon = source.readString();
        itemBg = source.readString();
        description = source.readString();
        position = source.readInt();
        state = source.readString();
        shortCutExsit = source.readInt();
        temp_position = source.readInt();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getGridPosition() {
        return temp_position;
    }

    public void setGridPosition(int temp_position) {
        this.temp_position = temp_position;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getShortCutExsit() {
        return shortCutExsit;
    }

    public void setShortCutExsit(int shortCutExsit) {
        this.shortCutExsit = shortCutExsit;
    }

    public String getPakageName() {
        return pakageName;
    }

    public void setPakageName(String pakageName) {
        this.pakageName = pakageName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getItemIcon() {
        return itemIcon;
    }

    public void setItemIcon(String itemIcon) {
        this.itemIcon = itemIcon;
    }
    
    public String getShortItemIcon() {
        return itemShortIcon;
    }
    
    public void setShortItemIcon(String itemShortIcon) {
        this.itemShortIcon = itemShortIcon;
    }

    public String getItemBg() {
        return itemBg;
    }

    public void setItemBg(String itemBg) {
        this.itemBg = itemBg;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Broadcasts the launcher INSTALL_SHORTCUT action with this plugin's label and the
     * ic_launcher2 icon. Tapping the shortcut starts the app's OOBE activity with redirect_path,
     * page_title and page_title_color extras. It marks the bean and returns true as soon as the
     * broadcast is sent, whether or not a launcher acts on it.
     */
    public boolean addShortcut(Context mContext) {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        // 快捷方式的标题
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
        shortcut.putExtra("duplicate", false); // 不允许重复创建

        // 当用户点击快捷方式 会 启动的目标界面
        // 是我们启动一个我们自己做的启动页面
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.putExtra("redirect_path", getPakageName());
        shortcutIntent.putExtra("page_title", label);
        shortcutIntent.putExtra("page_title_color", itemBg);

        // Names the entry activity by class inside the app's own package, so the shortcut opens it
        // directly.
        shortcutIntent.setClassName(mContext.getPackageName(), "com.raldero.cl.entry.OOBE");
        // CLEAR_TOP brings an existing OOBE instance forward and drops the activities above it,
        // instead of stacking another copy.
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

        // 快捷方式的图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(mContext, R.drawable.ic_launcher2);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        mContext.sendBroadcast(shortcut);

        setShortCutExsit(C.PLUGIN_IS_CREATED);
        return true;
    }
}
