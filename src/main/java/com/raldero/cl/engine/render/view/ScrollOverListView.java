/*
 * A ListView with only a Context constructor, which PullDownView creates in code.
 */
package com.raldero.cl.engine.render.view;

import android.content.Context;
import android.widget.ListView;

/**
 * PullDownView里的列表. 滚到底部自动加载由PullDownView处理.
 */
public class ScrollOverListView extends ListView {

	public ScrollOverListView(Context context) {
		super(context);
	}
}
