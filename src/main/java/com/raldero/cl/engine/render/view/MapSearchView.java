/*
 * A search bar for a map screen. After init inflates its layout, it wires six shortcut buttons, a
 * text field, a clear button and a close button, and loads saved search history from shared
 * preferences. Focus on the text field swaps the shortcut area for the history list and back.
 * Tapping a shortcut or a history entry puts its text in the field and passes it to the
 * SearchListener. History is kept newest-first in memory and capped at five entries, and
 * saveHistory writes it back as one comma-joined string.
 */
package com.raldero.cl.engine.render.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.util.PreferencesUtils;
import com.raldero.cl.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MapSearchView extends LinearLayout implements View.OnClickListener {
    /**
     * Sentinel value: in init it means "keep the layout's background", and in mHistoryViewHeight
     * it means "height not measured yet".
     */
    private static final int DEFAULT = -3;
    private Button mCancel;
    private View container;
    private EditText editText;
    private SearchListener mSearchListener;
    private Context mContext;
    private Button mCloseView;
    public interface SearchListener{
        void search(View v, String words);

        void clear(View v);
    }

    public MapSearchView(Context context) {
        super(context);
        this.mContext = context;
    }

    public MapSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public void init( int backResID, OnClickListener closeListener, OnKeyListener keyListener){
        // With this view as the root, inflate attaches the layout to this view and returns the
        // root, so container is this view itself.
        container = LayoutInflater.from(mContext).inflate(R.layout.map_search_view, this);

        if(backResID != DEFAULT) container.setBackgroundResource(backResID);

        container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        container.findViewById(R.id.map_search_oil).setOnClickListener(itemClickListener);
        container.findViewById(R.id.map_search_parking).setOnClickListener(itemClickListener);
        container.findViewById(R.id.map_search_toilet).setOnClickListener(itemClickListener);
        container.findViewById(R.id.map_search_room).setOnClickListener(itemClickListener);
        container.findViewById(R.id.map_search_foot).setOnClickListener(itemClickListener);
        container.findViewById(R.id.map_search_atm).setOnClickListener(itemClickListener);

        mCloseView = (Button) container.findViewById(R.id.close_map_search_view);
        mCloseView.setOnClickListener(closeListener);
        mCancel = (Button) container.findViewById(R.id.map_search_btn);
        mCancel.setOnClickListener(this);
        editText = (EditText) container.findViewById(R.id.search_key_edit);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                onMyFocusChange(v, hasFocus);
                // When the field loses focus, focus is requested for this whole view.
                if(!hasFocus){
                    requestFocus();
                }
            }
        });
        editText.addTextChangedListener(textWatcher);

        editText.setOnKeyListener(keyListener);
        ((LinearLayout)editText.getParent()).setOnKeyListener(keyListener);
        // Must run after inflation, because it looks up the history views inside container.
        initHistoryData();
    }

    public void setSearchListener(SearchListener searchListener) {
        this.mSearchListener = searchListener;
    }


    public void onClick(View v) {
        int id = v.getId();
        if (id == mCancel.getId()) {
            editText.setText("");
            // setSearchListener must have been called before any click reaches this handler.
            mSearchListener.clear(editText);
            requestFocus();
        }
    }

    /**
     * Does nothing until initHistoryData has found the history views. On focus, the history list
     * replaces the shortcut area, but only if there is at least one entry and the list is hidden.
     * On blur, the swap is undone and the hint is restored.
     */
    public void onMyFocusChange(View v,boolean hasFocus) {
        if(mHistoryListViewParent != null){
            if(hasFocus) {
                if(mSearchHistorys != null&&mSearchHistorys.size()>0 && mHistoryListViewParent.getVisibility() == View.GONE){
                    mHistoryListViewParent.setVisibility(View.VISIBLE);
                    // The height is measured only once: the first child of the shortcut ScrollView
                    // gives its height to the history list, so the two areas take the same space
                    // when they swap.
                    if(mHistoryViewHeight == DEFAULT){
                        mHistoryViewHeight = ((ScrollView)fastViewParent).getChildAt(0).getHeight();
                        ViewGroup.LayoutParams mParams = mLinearLayoutForListView.getLayoutParams();
                        mParams.height = mHistoryViewHeight;
                        mLinearLayoutForListView.setLayoutParams(mParams);
                    }
                    fastViewParent.setVisibility(View.GONE);
                }
                editText.setHint("");
            }else {
                if(mHistoryListViewParent.getVisibility() == View.VISIBLE){
                    mHistoryListViewParent.setVisibility(View.GONE);
                    fastViewParent.setVisibility(View.VISIBLE);
                }
                editText.setHint("输入关键字");
            }
        }

    }


    private final TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {

        }
    };


    private View mHistoryListViewParent = null;
    private LinearLayoutForListView mLinearLayoutForListView;

    /**
     * 历史搜索记录
     */
    private List<String> mSearchHistorys;

    /**
     * 快捷搜索区域，与历史记录交替显示
     */
    private View fastViewParent;

    /**
     * 历史记录View高度
     */
    private int mHistoryViewHeight = DEFAULT;
    private void initHistoryData(){
        mHistoryListViewParent = container.findViewById(R.id.history_view_parent);
        fastViewParent = container.findViewById(R.id.fast_view_parent);
        mLinearLayoutForListView = (LinearLayoutForListView)container.findViewById(R.id.history_view);
        mLinearLayoutForListView.setOnclickLinstener(HistoryClickListener);

        // The stored value is the comma-joined string written by saveHistory. Each entry goes
        // through addSearchHistory, so it is deduplicated and the count is capped.
        String historyData = PreferencesUtils.getStringPreference(mContext, "user_config", "key_home_history", "");
        String[] historys = null;
        try {
            historys = historyData.split(",");
        }catch (Exception e){}
        if(historys != null && !StringUtils.isNull(historys[0])){
            for (int i = 0; i < historys.length ;i++){
                addSearchHistory(historys[i]);
            }

        }
    }

    private final OnClickListener HistoryClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row's tag is used as its index into mSearchHistorys.
            String searchContent = mSearchHistorys.get(((int)v.getTag()));
            editText.setText(searchContent);
            editText.setSelection(editText.length());
            mSearchListener.search(editText, searchContent);
        }
    };

    /**
     * Builds the row shown below the history entries. The whole row, not just its label, starts
     * the clear, and the padding values are in pixels.
     */
    private View buildFooter() {
        LinearLayout mFooter = new LinearLayout(mContext);
        mFooter.setOnClickListener(ClearHistory);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setPadding(0, 15, 0, 15);
        TextView clearHistory = new TextView(mContext);
        clearHistory.setBackgroundResource(R.drawable.btn_hot);
        clearHistory.setPadding(20, 5, 20, 5);
        clearHistory.setText("清除搜索记录");
        clearHistory.setTextSize(14);
        clearHistory.setTextColor(getResources().getColor(R.color.black));
        clearHistory.setGravity(Gravity.CENTER);
        mFooter.addView(clearHistory);
        return mFooter;
    }

    private final OnClickListener ClearHistory = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears both the in-memory list and the stored preference, so the history does not
            // come back on the next init.
            mSearchHistorys.clear();
            PreferencesUtils.setStringPreferences(mContext, "user_config", "key_home_history", "");

            if(mHistoryListViewParent.getVisibility() == View.VISIBLE){
                mHistoryListViewParent.setVisibility(View.GONE);
                fastViewParent.setVisibility(View.VISIBLE);
            }
            if(mLinearLayoutForListView != null){
                mLinearLayoutForListView.clear();
            }
            // Focus goes back to this view rather than to the field.
            MapSearchView.this.requestFocus();
        }
    };

    private final OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped button's own label is the search text, so every shortcut id must be a
            // Button.
            String searchContent = ((Button)v).getText().toString();
            editText.setText(searchContent);
            editText.setSelection(editText.length());
            mSearchListener.search(editText, searchContent);
        }
    };

    /**
     * The list is written oldest-first, and the trailing comma is cut off. For example, [c, b, a]
     * with c newest becomes "a,b,c". Reloading adds a, then puts b and c at the front, which gives
     * [c, b, a] again. Nothing is written when StringUtils.isEmpty reports the list empty.
     */
    public void saveHistory( ) {
        if(!StringUtils.isEmpty(mSearchHistorys)){
            StringBuffer valueBuffer = new StringBuffer();
            for(int i = mSearchHistorys.size()-1; i >= 0;i--){
                valueBuffer.append(mSearchHistorys.get(i));
                valueBuffer.append(",");
            }
            String value = valueBuffer.toString();
            PreferencesUtils.setStringPreferences(mContext, "user_config", "key_home_history", value.substring(0, value.length() -1));
        }
    }

    /**
     * 添加一条搜索记录，最多保留5条
     */
    public void addSearchHistory(String content){
        // Needs init to have run first, because the list view used below is set in
        // initHistoryData.
        if(mSearchHistorys == null){
            mSearchHistorys = new ArrayList<String>();
        }
        // A term that is already present is skipped; it is not moved to the front.
        if(mSearchHistorys.indexOf(content) == -1){
            mSearchHistorys.add(0, content);
            int size = mSearchHistorys.size();
            // For example, [e,d,c,b,a] plus f becomes six entries, and the last one, a, is
            // dropped, leaving [f,e,d,c,b].
            if(size > 5)mSearchHistorys.remove(size-1);
            if(!StringUtils.isEmpty(mSearchHistorys)){
                // After each accepted add, the whole list is set as the adapter again and a new
                // clear-history footer is appended.
                mLinearLayoutForListView.setAdapter(mSearchHistorys);
                mLinearLayoutForListView.addView(buildFooter());
            }
        }
    }
}
