/*
 * Shows a "luck" percentage animated on a progress wheel, then lets the user share or close.
 * initUI picks a random percentage and starts a background thread on this Runnable. That thread
 * steps the wheel and finally clears isRunning. The toFinish and toShare handlers refuse with a
 * toast until that flag is false.
 */
package com.raldero.cl.application;

import android.content.Intent;
import android.view.View;

import com.raldero.cl.R;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.application.base.ClApplication;
import com.raldero.cl.engine.render.dialog.MToastDialog;
import com.raldero.cl.engine.render.view.MTitleBarView;
import com.raldero.cl.engine.render.view.ProgressWheel;
import com.raldero.cl.util.DateUtils;
import com.umeng.socialize.controller.UMSsoHandler;

public class CharacterPage extends BasePage implements Runnable {

    private ProgressWheel mProgressWheel;
    
    private int maxValue, progress;
    
    /**
     * Written by the animation thread and read by the click handlers on the UI thread, hence
     * volatile.
     */
    private volatile boolean isRunning = true;

    @Override
    public void initTitleBar(){
        MTitleBarView mTitleBar = (MTitleBarView) findViewById(R.id.mTitleBarView);        
        mTitleBar.init(getIntent().getStringExtra("page_title_color"));
        mTitleBar.initCenterTitle("人品爆发");
        mTitleBar.initLeftButton("", R.drawable.btn_back, 
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	CharacterPage.this.finish();
                    }

                });
    }
    
    @Override
    public void initUI() {
        setContentView(R.layout.character_page);
        
        mProgressWheel = (ProgressWheel) findViewById(R.id.progressBar);
        
        loadCharacter();
    }

    private void loadCharacter(){
        // Math.random() * 60 truncates to 0 to 59, so the percentage falls between 20 and 79.
        maxValue = (int) (Math.random() * 60) + 20;
        
        new Thread(this).start();
    }
    
    /**
     * While the animation runs, a toast is shown instead of closing or sharing. The same gate
     * guards toShare.
     */
    public void toFinish(View v) {
    	if (isRunning)
    		MToastDialog.showMsg(CharacterPage.this, "人品正在上升中...");
    	else
    		finish();
    }
    
    public void toShare(View v) {
    	if (isRunning)
    		MToastDialog.showMsg(CharacterPage.this, "人品正在上升中...");
    	else {
    		((ClApplication) getApplication()).toShare(CharacterPage.this, "经过 #求人品[CarBox-摇号查询]# 测算，我下月的中签概率高达" + maxValue + "%，终碉堡啦！ 你也来试一下?" + "http://m.share-site.example/carbox-android/index.html" + " (" + DateUtils.getCurDate(true) + ")");
		}
    }
   
    
    /**
     * 把分享/登录的授权结果交给友盟 SSO 处理
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The social SDK returns a handler only for its own request codes; any other result is
        // ignored here.
        UMSsoHandler ssoHandler = ClApplication.instance.getUMSocialService().getConfig().getSsoHandler(requestCode) ;
        if(ssoHandler != null){
           ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    } 

	@Override
	public void run() {

		// Converts the percentage to wheel steps out of 360: 50% gives 180.
		int temp = maxValue * 360 / 100;
		
		// The loop runs temp + 1 times, for example 181 steps at 15 ms each, about 2.7 seconds.
		while (progress <= temp) {
			mProgressWheel.incrementProgress();
			progress++;
			
			try
	        {
	            Thread.sleep(15);
	        }
	        catch(Exception e){}
		}
		
		// Set only after the last step, which unlocks the close and share buttons.
		isRunning = false;
	}
}
