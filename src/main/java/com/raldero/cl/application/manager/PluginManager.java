/*
 * Keeps the app's plugin list in two static queues, one for entries whose state is "normal" and
 * one for all others, and persists both as a JSON array under "plugin_info" in the "user_config"
 * preferences. The private constructor runs once, through init or getInstance. It fills the queues
 * from that cached string, or from the bundled plugin.cl asset when the cache is empty. toTop,
 * toHide and toResume move a plugin, renumber positions and write the cache back straight away.
 * exit saves once more and clears every static field. getParts and getPageCount split the normal
 * queue into pages of eight.
 */
package com.raldero.cl.application.manager;

import android.content.Context;

import com.raldero.cl.application.model.PluginBean;
import com.raldero.cl.util.FileUtils;
import com.raldero.cl.util.L;
import com.raldero.cl.util.PreferencesUtils;
import com.raldero.cl.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PluginManager {
    private static final String M_PLUGIN_PATH = "plugin.cl";
    /**
     * Plugins per page; getParts and getPageCount both divide the normal queue by it.
     */
    private static final int M_PLUGIN_GRID_SIZE = 8;
    private static PluginManager mSingleton = null;
    private static final String mTag = "PluginManager";
    /**
     * Plugins whose state is "normal", re-sorted by position after toTop and toHide; being static,
     * it exists only between init and exit.
     */
    private static ArrayList<PluginBean> mNormalPluginQueue;
    /**
     * Plugins whose state is anything but "normal"; toHide puts each newly hidden one at the
     * front.
     */
    private static ArrayList<PluginBean> mNotNormalPluginQueue;
    /**
     * Created lazily by parserJsonData or saveToCache, and dropped by exit.
     */
    private static Gson mGson = null;
    private Context mContext;

    private PluginManager(Context mContext) {
        this.mContext = mContext;
        mNormalPluginQueue = new ArrayList<PluginBean>();
        mNotNormalPluginQueue = new ArrayList<PluginBean>();

        String pluginCache = loadFromCache(mContext);
        // The asset is read only when StringUtils.isNull reports the stored string empty, so a
        // saved list always wins. A failure reading the asset is swallowed and leaves both queues
        // empty.
        if (StringUtils.isNull(pluginCache)) {
            String pluginStr = null;
            try {
                pluginStr = new String(FileUtils.readFile(FileUtils.getAssetsFile(mContext, M_PLUGIN_PATH)));
                parserJsonData(pluginStr);
            } catch (Exception e) {

            }
        } else {
            parserJsonData(pluginCache);
        }
    }

    /**
     * Builds the singleton only if none exists. It returns false only when the constructor throws,
     * and true when an instance was already there.
     */
    public synchronized static boolean init(Context mContext) {
        boolean result = true;
        if (mSingleton != null) {
            result = true;
        } else {
            try {
                mSingleton = new PluginManager(mContext);
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    private String loadFromCache(Context mContext) {
        // The default empty string, returned before anything was saved, sends the constructor to
        // the asset.
        return PreferencesUtils.getStringPreference(mContext, "user_config",
                                                    "plugin_info", "");
    }

    private void saveToCache() {
        if (mGson == null) {
            mGson = new Gson();
        }
        // Hidden plugins are written before normal ones. parserJsonData splits by state, so this
        // order only keeps each queue's own relative order on the next load.
        ArrayList<PluginBean> allPlugin = new ArrayList<PluginBean>();
        allPlugin.addAll(mNotNormalPluginQueue);
        allPlugin.addAll(mNormalPluginQueue);
        PreferencesUtils.setStringPreferences(mContext, "user_config",
                                              "plugin_info", mGson.toJson(allPlugin));
    }

    /**
     * Saves before clearing, so the latest order survives. Afterwards, methods that read the
     * queues need init or getInstance to run again first.
     */
    public static void exit() {
        if (mSingleton != null) {
            mSingleton.saveToCache();
            mNormalPluginQueue.clear();
            mNormalPluginQueue = null;
            mNotNormalPluginQueue.clear();
            mNotNormalPluginQueue = null;
            mGson = null;
            mSingleton = null;
        }
    }

    /**
     * If init fails it logs, when L.ERROR is set, and returns null because mSingleton stays unset.
     */
    public static synchronized final PluginManager getInstance(Context mContext) {
        if (mSingleton == null) {
            boolean result = init(mContext);
            if (!result) {
                if (L.ERROR) {
                    L.e(mTag, "Failed to init itself");
                }
            }
        }

        return mSingleton;
    }

    /**
     * Returns false for a path StringUtils.isNull rejects, or one equal to a hidden plugin's
     * package name, and true otherwise. Example: with "a.b" hidden, "a.b" gives false and "c.d"
     * gives true.
     */
    public static boolean canDirect(String redirectPath) {
        boolean result = false;
        if (!StringUtils.isNull(redirectPath)) {
            for (PluginBean temp : mNotNormalPluginQueue) {
                if (temp.getPakageName().equals(redirectPath)) {
                    return result;
                }
            }
            result = true;
        }

        return result;
    }

    /**
     * Gives the plugin position 1, bumps each plugin ahead of it by one, then sorts so list order
     * follows the numbers. Example: A1 B2 C3, toTop(C) gives C1 A2 B3. Returns false when it is
     * already first.
     */
    public static boolean toTop(PluginBean mPluginBean) {
        // PluginBean does not override equals, so indexOf and remove here and below match the same
        // instance only, not an equal copy such as one rebuilt from a Parcel.
        int index = mNormalPluginQueue.indexOf(mPluginBean);
        if (index != 0) {
            mPluginBean.setPosition(1);
            PluginBean mTemp;
            for (int i = 0; i < index; i++) {
                mTemp = mNormalPluginQueue.get(i);
                mTemp.setPosition(mTemp.getPosition() + 1);
            }

            // Ascending by position; Collections.sort is stable, so equal positions keep their
            // current order.
            Collections.sort(mNormalPluginQueue, new Comparator<PluginBean>() {

                @Override
                public int compare(PluginBean o1, PluginBean o2) {
                    int tmp1 = o1.getPosition();
                    int tmp2 = o2.getPosition();
                    return tmp1 > tmp2 ? 1 : (tmp1 == tmp2 ? 0 : -1);
                }
            });
            mSingleton.saveToCache();
            return true;
        }
        return false;
    }

    /**
     * Takes a normal plugin out, marks it "hide", and closes the gap by decrementing each later
     * position below 9999. It then files the plugin at the head of the hidden queue. Example: A1
     * B2 C3 D9999, hiding B leaves A1 C2 D9999. Returns false if the plugin is not in the normal
     * queue.
     */
    public static boolean toHide(PluginBean mPluginBean) {
        boolean result = false;
        int index;
        if ((index = mNormalPluginQueue.indexOf(mPluginBean)) != -1) {
            mPluginBean.setState("hide");
            mNormalPluginQueue.remove(mPluginBean);
            PluginBean mTemp;
            // Starting at index works because after the removal that slot holds the plugin that
            // used to follow.
            for (int i = index; i < mNormalPluginQueue.size(); i++) {
                mTemp = mNormalPluginQueue.get(i);
                if (mTemp.getPosition() < 9999) {
                    mTemp.setPosition(mTemp.getPosition() - 1);
                }
            }

            Collections.sort(mNormalPluginQueue, new Comparator<PluginBean>() {

                @Override
                public int compare(PluginBean o1, PluginBean o2) {
                    int tmp1 = o1.getPosition();
                    int tmp2 = o2.getPosition();
                    return tmp1 > tmp2 ? 1 : (tmp1 == tmp2 ? 0 : -1);
                }
            });
            mNotNormalPluginQueue.add(0, mPluginBean);
            mSingleton.saveToCache();
            result = true;
        }
        return result;
    }

    /**
     * Marks the plugin "normal" and drops it from the hidden queue. It sets its position to the
     * normal queue's size and inserts it one slot before the last, without re-sorting. Example: A1
     * B2 C9999, resuming D gives D position 3 and the order A B D C. Returns false when the plugin
     * is already normal.
     */
    public static boolean toResume(PluginBean mPluginBean) {
        boolean result = false;
        if (mNormalPluginQueue.indexOf(mPluginBean) != -1) {
            result = false;
        } else {
            mPluginBean.setState("normal");
            mNotNormalPluginQueue.remove(mPluginBean);
            int newPosition = mNormalPluginQueue.size();
            mPluginBean.setPosition(newPosition);
            mNormalPluginQueue.add(newPosition - 1, mPluginBean);
            mSingleton.saveToCache();
            result = true;
        }
        return result;
    }

    /**
     * Returns indexes from page*8 up to min((page+1)*8, size) of the normal queue. Example: with
     * 19 plugins, page 2 is indexes 16 to 18. Entries at position 9999 or above are skipped while
     * the hidden queue is empty. With no pages the result is an empty list.
     */
    public static ArrayList<PluginBean> getParts(int mPage) {
        ArrayList<PluginBean> mParts = new ArrayList<PluginBean>();
        if (getPageCount() > 0) {
            int index = mPage * M_PLUGIN_GRID_SIZE;
            int end = (mPage + 1) * M_PLUGIN_GRID_SIZE;
            if (end > mNormalPluginQueue.size()) {
                end = mNormalPluginQueue.size();
            }
            for (PluginBean temp : mNormalPluginQueue.subList(index, end)) {
                if (temp.getPosition() >= 9999 && StringUtils.isEmpty(mNotNormalPluginQueue)) {
                    continue;
                }
                mParts.add(temp);
            }
        }
        return mParts;
    }

    /**
     * Rounds size / 8 up: 16 plugins give 2 pages and 17 give 3. Returns 0 before init, after
     * exit, or when the normal queue is empty.
     */
    public static int getPageCount() {
        int count = 0;
        if (mSingleton != null && mNormalPluginQueue != null && !mNormalPluginQueue.isEmpty()) {
            int size = mNormalPluginQueue.size();
            count = size / M_PLUGIN_GRID_SIZE;
            if (size % M_PLUGIN_GRID_SIZE != 0) {
                count++;
            }
        }

        return count;
    }

    public static ArrayList<PluginBean> getNotNormalPluginQueue() {
        // Hands out the live hidden queue itself, so a caller's edits reach what saveToCache
        // writes.
        return mNotNormalPluginQueue;
    }

    /**
     * Appends each parsed item to the normal queue if its state equals "normal", and to the hidden
     * queue otherwise. Any exception, such as malformed JSON or an item with no state, is
     * swallowed, and items already added stay.
     */
    private void parserJsonData(String jsonStr) {
        if (!StringUtils.isNull(jsonStr))
            try {
                // The TypeToken carries the ArrayList<PluginBean> element type, which erasure
                // would otherwise hide from Gson.
                Type type = new TypeToken<ArrayList<PluginBean>>() {}.getType();
                if (mGson == null) {
                    mGson = new Gson();
                }
                ArrayList<PluginBean> mPlugins = mGson.fromJson(jsonStr, type);
                for (PluginBean temp : mPlugins) {
                    if (temp.getState().equals("normal")) {
                        mNormalPluginQueue.add(temp);
                    } else {
                        mNotNormalPluginQueue.add(temp);
                    }
                }
            } catch(Exception e) {

            }
    }

    public int getPluginPosition(PluginBean mPluginBean) {
        // Index in the normal queue, or -1 when absent.
        return mNormalPluginQueue.indexOf(mPluginBean);
    }

    public PluginBean getPlugin(int position) {
        // Throws IndexOutOfBoundsException outside 0 to size-1.
        return mNormalPluginQueue.get(position);
    }
}
