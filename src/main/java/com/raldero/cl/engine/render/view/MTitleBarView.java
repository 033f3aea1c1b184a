/*
 * A title bar whose content is inflated only when init is called; until then the full
 * initCenterTitle, initLeftButton and initRightButton return null because their views are unset.
 * The other overloads resolve string resources and fill defaults, then pass to one full method per
 * part. That method makes the part visible and applies its text, click listener and background.
 */
package com.raldero.cl.engine.render.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldero.cl.R;

public class MTitleBarView extends RelativeLayout{
    private TextView mCenterTitle;
    private View mLeftBtn;
    private TextView mRightBtn;
    private Context mContext;
    private String bgColor = null;

    public MTitleBarView(Context context) {
        super(context);
        mContext = context;
    }

    public MTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
    
    public String getBgColor() {
        return bgColor;
    }

    /**
     * Must run before the init methods for the title and buttons, because it stores the views they
     * work on.
     */
    public void init(String bgColor) {
        this.bgColor = bgColor;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View titleBar = inflater.inflate(R.layout.common_title_bar_page,this);
        mCenterTitle = (TextView)titleBar.findViewById(R.id.common_center_title);
        mLeftBtn = titleBar.findViewById(R.id.common_left_button);
        mRightBtn = (TextView) titleBar.findViewById(R.id.common_right_button);
    }
    
    public TextView initCenterTitle(int resourceId){
    	return initCenterTitle(mContext.getString(resourceId), 0);
    }
    
    public TextView initCenterTitle(String title){
    	return initCenterTitle(title, 0);
    }
    public TextView initCenterTitle(String title,boolean hasCenterArrow){
    	if(hasCenterArrow){
    		// The arrow is looked up in the inflated bar, so init must have run first.
    		findViewById(R.id.title_bar_down_arrow).setVisibility(View.VISIBLE);
    	}else{
    		findViewById(R.id.title_bar_down_arrow).setVisibility(View.GONE);
    	}
    	// A width of 0 leaves the title's max width and the side buttons unchanged.
    	return initCenterTitle(title, 0);
    }


    /**
     * 设置顶部中间的标题
     * @param title
     * @param width 如果 width>0 则自动将左右按钮隐藏掉
     * @return
     */
    public TextView initCenterTitle(String title,int width){
    	if(mCenterTitle==null)
    		return null;
        if(mCenterTitle.getVisibility() != View.VISIBLE){
        	mCenterTitle.setVisibility(View.VISIBLE);
        }
        if(title!=null){
        	// A positive width caps the title's width and hides the parents of both side buttons.
        	// The hiding below happens even when title is null.
        	if(width>0)mCenterTitle.setMaxWidth(width);
        	mCenterTitle.setText(title);
        }
        if(width>0){
        	((View)mLeftBtn.getParent()).setVisibility(View.GONE);
        	((View)mRightBtn.getParent()).setVisibility(View.GONE);
        }
        return mCenterTitle;
    }
    
    public View initLeftButton(int resourceId,
            int backgroundResource, OnClickListener mClickListener){
    	return initLeftButton(mContext.getString(resourceId), backgroundResource, mClickListener);
    }
    
    public View initLeftButton(int resourceId, OnClickListener mClickListener){
    	// -1 means the current background is kept.
    	return initLeftButton(mContext.getString(resourceId), -1, mClickListener);
    }
    
    public View initLeftButton(String title, OnClickListener mClickListener){
    	return initLeftButton(title, -1, mClickListener);
    }
    /**
     * 设置左侧的按钮
     */
    public View initLeftButton(String title,int backgroundResource, OnClickListener mClickListener){
    	if(mLeftBtn==null)
    		return null;
        //设置按钮为可见
        if(mLeftBtn.getVisibility() != View.VISIBLE){
        	mLeftBtn.setVisibility(View.VISIBLE);
        }
        // A null listener keeps whatever listener was set before rather than clearing it.
        if(mClickListener!=null){
            mLeftBtn.setOnClickListener(mClickListener);
        }
        // -1 is the no-change sentinel, so a resource id of -1 can never be applied.
        if(backgroundResource!=-1){
            mLeftBtn.setBackgroundResource(backgroundResource);
        }
        return mLeftBtn;
    }

    public TextView initRightButton(int resourse, OnClickListener mClickListener){
        return initRightButton(mContext.getString(resourse), -1, mClickListener);
    }

    /**
     * 设置右侧的按钮
     */
    public TextView initRightButton(int resourse, int backgroundResource, OnClickListener mClickListener){
    	return initRightButton(mContext.getString(resourse), backgroundResource, mClickListener);
    }
    
    /**
     * 设置右侧的按钮
     */
    public TextView initRightButton(String title,int backgroundResource, OnClickListener mClickListener){
    	if(mRightBtn==null)
    		return null;

        //设置按钮为可见
        if(mRightBtn.getVisibility() != View.VISIBLE){
        	mRightBtn.setVisibility(View.VISIBLE);
        }

        // The right button shows the given text, and a null title leaves it empty.
        mRightBtn.setText(title);
        if(mClickListener!=null){
        	mRightBtn.setOnClickListener(mClickListener);
        }
        
        if(backgroundResource!=-1){
            mRightBtn.setBackgroundResource(backgroundResource);
        }
        return mRightBtn;
    }
}
