/*
 * Lists the plugins in PluginManager's not-normal queue, one row each with icon, label and
 * description, and lets a tap bring that plugin back. getView binds each row to its PluginBean
 * through the view tag, and the single shared click listener reads that tag to call
 * PluginManager.toResume. On success it shows a toast and calls notifyDataSetChanged, so the list
 * reads the queue again.
 */
package com.raldero.cl.application.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.manager.PluginManager;
import com.raldero.cl.application.model.PluginBean;
import com.raldero.cl.engine.render.dialog.MToastDialog;
import com.raldero.cl.util.C;
import com.raldero.cl.util.FileUtils;
import com.raldero.cl.util.ImageUtil;
import com.raldero.cl.util.StringUtils;

/**
 * 已隐藏的功能，点击后恢复到首页
 */
public class MoreAppAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;

	public MoreAppAdapter(Context mContext) {
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// Reads the static queue on every call rather than caching it, so changes made by toResume
		// appear once notifyDataSetChanged runs.
		return StringUtils.isEmpty(PluginManager.getNotNormalPluginQueue()) ? 0 : PluginManager
				.getNotNormalPluginQueue().size();
	}

	@Override
	public Object getItem(int position) {
		return PluginManager.getNotNormalPluginQueue().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.hot_app_item, null);
			// The listener is attached only when a row is first inflated; recycled rows keep it,
			// which is why the tag is refreshed on every bind below.
			convertView.setOnClickListener(mResumeListener);
		}
		PluginBean temp = (PluginBean) getItem(position);
		ImageView img = (ImageView) convertView.findViewById(R.id.hot_item_icon);
		// The icon path has C.RECOURES_STR removed before the file is read from assets and
		// decoded.
		img.setImageBitmap(ImageUtil.decode(
				FileUtils.getAssetsFile(mContext, temp.getItemIcon().replace(C.RECOURES_STR, "")), -1));
		((TextView) convertView.findViewById(R.id.hot_item_name)).setText(temp.getLabel());
		((TextView) convertView.findViewById(R.id.hot_item_introduction)).setText(temp.getDescription());
		// Must be set on each bind, since a recycled row would otherwise still carry the plugin it
		// showed before.
		convertView.setTag(temp);
		return convertView;
	}

	private final View.OnClickListener mResumeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (PluginManager.toResume((PluginBean) v.getTag())) {
				MToastDialog.showMsg(mContext, "功能已恢复到首页");
				notifyDataSetChanged();
			}
		}
	};
}
