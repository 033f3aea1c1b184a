/*
 * Builds one page of a plugin grid: PluginManager.getParts(mPage) gives the beans, and if the list
 * is non-empty a two-column GridView shows each bean as a tile with a colored background, a label
 * and an icon decoded from assets. Tapping a tile starts the activity whose class name the bean
 * holds. A long press opens a menu to pin, hide or add a shortcut, and a successful pin or hide
 * makes the hosting MainPage refresh its adapter. The page index is saved under "position", and
 * the grid's size is taken from the parent the first time it is known, to size the tiles.
 */
package com.raldero.cl.application.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.manager.PluginManager;
import com.raldero.cl.application.model.PluginBean;
import com.raldero.cl.engine.render.dialog.MToastDialog;
import com.raldero.cl.entry.MainPage;
import com.raldero.cl.util.C;
import com.raldero.cl.util.FileUtils;
import com.raldero.cl.util.ImageUtil;
import com.raldero.cl.util.StringUtils;

import java.util.ArrayList;

public final class PluginFragment extends Fragment {
	
	private int mPage = C.INVALID;
	private ArrayList<PluginBean> mPluginBeans = null;
	public static PluginFragment newInstance(int mPage) {
		PluginFragment fragment=new PluginFragment();
		fragment.mPage = mPage;
		return fragment;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("position", mPage);
		super.onSaveInstanceState(outState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null && mPage == C.INVALID) {
			mPage =savedInstanceState.getInt("position");
		}
		// The list is fetched again on every view creation, and the adapter reads this field
		// directly.
		mPluginBeans = PluginManager.getParts(mPage);
		View view = null;
		// A null or empty list returns a null view, so the page has no content.
		if (mPluginBeans != null && !mPluginBeans.isEmpty()) {
			// 创建一个GridView
			GridView gridview = new GridView(getActivity());
			gridview.setBackgroundColor(Color.TRANSPARENT);
			gridview.setCacheColorHint(Color.TRANSPARENT);
			gridview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			gridview.setPadding(15, 25, 15, 10);
			gridview.setNumColumns(2);
			gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridview.setVerticalSpacing(10);
			gridview.setHorizontalSpacing(20);
			gridview.setSelector(android.R.color.transparent);
			GridItemAdapter griditemAdapter = new GridItemAdapter(getActivity());
			gridview.setAdapter(griditemAdapter);
			view = gridview;
		}
		return view;
	}
	
	      @Override
		public boolean onContextItemSelected(final MenuItem item) {
			MainPage mContext = (MainPage) getActivity();
			// The group id holds the plugin's index from getPluginPosition, set when the menu was
			// built, and this is how the plugin is found again.
			PluginBean temp = PluginManager.getInstance(mContext).getPlugin(
					item.getGroupId());
			switch (item.getItemId()) {
			case MENU_POP:
				boolean topSuccess = PluginManager.toTop(temp);
				// A false result skips the refresh and shows the second toast instead.
				if (topSuccess) {
					MToastDialog.showSameToast(mContext, "插件已置顶...");
					if (mContext != null) {
						mContext.adapterNotifyDataSetChanged();
					}
				} else {
					MToastDialog.showSameToast(mContext, "无需重复置顶...");
				}
				break;
			case MENU_HIDE:
				boolean hideSuccess = PluginManager.toHide(temp);
				if (hideSuccess) {
					MToastDialog.showMsg(mContext, "插件已隐藏,可在更多功能中重新恢复");
					if (mContext != null) {
						mContext.adapterNotifyDataSetChanged();
					}
				} else {
					MToastDialog.showMsg(mContext, "插件已隐藏了");
				}
				break;
			case MENU_SHORT_CUT:
				boolean addSuccess = temp.addShortcut(mContext);
				MToastDialog.showMsg(mContext, addSuccess ? "快捷方式创建成功" : "快捷方式已经存在");
				break;
			default:
				break;
			}
			// Returns true for every item id, so the selection counts as handled here even for ids
			// not matched above.
			return true;
		}

	/**
	 * Inflates a new tile on every call without reusing convertView, and reads beans straight from
	 * mPluginBeans.
	 */
	class GridItemAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public GridItemAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mPluginBeans != null ? mPluginBeans.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mPluginBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// create a new view
			int pw = parent.getWidth();
			int ph = parent.getHeight();
			// The parent's size is stored only the first time it is positive; until then tiles
			// keep the layout's own size.
			if (containerW == C.INVALID && pw > 0) {
				containerW = pw;
			}
			if (containerH == C.INVALID && ph > 0) {
				containerH = ph;
			}
			View view = inflater.inflate(R.layout.plugin_item_layout, null);
			PluginBean temp = (PluginBean) getItem(position);
			// set item background color
			try {
				String bgColor = temp.getItemBg();
				// Only strings starting with "#" are parsed, and a parse failure is caught, which
				// leaves the inflated background unchanged.
				if (!StringUtils.isNull(bgColor) && bgColor.startsWith("#")) {
					view.setBackgroundColor(Color.parseColor(bgColor));
				}
			} catch (Exception e) {

			}
			// Each tile is half the grid width and a quarter of its height, less 20 px each; for
			// example a 720×1000 grid gives 340×230 tiles.
			if (containerW != C.INVALID && containerH != C.INVALID) {
				AbsListView.LayoutParams containerParams = new AbsListView.LayoutParams(containerW / 2
						- 20, containerH / 4 - 20);
				view.setLayoutParams(containerParams);
			}
			// set item label
			TextView title = (TextView) view.findViewById(R.id.title);
			// Below 9999 the title is also forced visible; both branches set the label text.
			if(temp.getPosition() < 9999){
				title.setVisibility(View.VISIBLE);
				title.setText(temp.getLabel());
			}else{
				title.setText(temp.getLabel()); // its icon is a plain shape: the tile says what it is
			}
			// set item image
			ImageView image = (ImageView) view.findViewById(R.id.image);
			String src = temp.getItemIcon();
			if (src.startsWith("res://")) {
				src = src.substring("res://".length());
			}
			Bitmap tempBitmap = ImageUtil.decode(
					FileUtils.getAssetsFile(getActivity(), src), -1);
			// An icon wider than a fifth of the grid width is shown in a square of that size; for
			// example a 720 px grid caps a 200 px icon at 144×144.
			if((containerW/5) < tempBitmap.getWidth()){
				image.setLayoutParams(new LinearLayout.LayoutParams(containerW/5, containerW/5));
			}
			image.setImageBitmap(tempBitmap);
			// Saves the grid index on the bean, which the context menu uses as the item order.
			temp.setGridPosition(position);
			// The bean is kept on the button's tag, and both listeners read it back from there.
			view.findViewById(R.id.plugin_item_btn).setTag(temp);
			view.findViewById(R.id.plugin_item_btn).setOnClickListener(mGridItemClickListener);
			view.findViewById(R.id.plugin_item_btn).setOnCreateContextMenuListener(mPluginLongClickListener);
			return view;
		}
	}

	private final View.OnClickListener mGridItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PluginBean mPluginBean = (PluginBean) v.getTag();
			Intent toIntent = null;
			// The bean's package-name value is loaded as a fully qualified class name; if that
			// fails, a toast is shown and no activity starts.
			try {
				toIntent = new Intent(getActivity(), Class
						.forName(mPluginBean.getPakageName()));
			} catch (Exception e) {
				MToastDialog.showSameToast(getActivity(), "此功能暂未开放...");
			}
			if (toIntent != null) {
				toIntent.putExtra("page_title", mPluginBean.getLabel());
				toIntent.putExtra("page_title_color", mPluginBean.getItemBg());
				startActivity(toIntent);
			}
		}
	};
	
	/**
	 * Grid size shared by all getView calls of this fragment; it stays C.INVALID until the parent
	 * reports a positive size.
	 */
	private int containerW = C.INVALID;
	private int containerH = C.INVALID;
	
	private static final int MENU_POP = 1;
	private static final int MENU_HIDE = 2;
	private static final int MENU_SHORT_CUT = 3;
	private final View.OnCreateContextMenuListener mPluginLongClickListener = new View.OnCreateContextMenuListener() {

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			menu.setHeaderIcon(null);
			PluginBean temp = (PluginBean) v.getTag();
			// Only plugins below 9999 get menu items, so the rest show no context menu on a long
			// press.
			if (temp.getPosition() < 9999) {
				// The menu group id is the plugin's index in PluginManager, which
				// onContextItemSelected uses to find it; the grid position becomes the item order.
				int position = temp.getGridPosition(), groupId = PluginManager
						.getInstance(getActivity()).getPluginPosition(temp);
				menu.add(groupId, MENU_POP, position, "置顶功能");
				menu.add(groupId, MENU_HIDE, position, "隐藏功能");
				menu.add(groupId, MENU_SHORT_CUT, position, "创建桌面快捷方式");
			}
		}
	};

}
