/*
 * Shows the parameter and configuration table for one model id in a PinnedHeaderListView, using
 * one request with no paging. loadData posts a Task carrying the model id plus app and device
 * values from ClApplication. handleTask parses the JSON into a list of ParamParent and gives only
 * the first entry's parameters to the ParamtersAdapter. The adapter also serves as the list's
 * scroll listener. The MPageInfoView shows loading, empty and error states only while nothing has
 * been parsed, and its retry reissues the same request.
 */
package com.raldero.cl.application.part;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.raldero.cl.R;
import com.raldero.cl.application.adapter.ParamtersAdapter;
import com.raldero.cl.application.base.ClApplication;
import com.raldero.cl.application.model.ParamParent;
import com.raldero.cl.engine.base.IEvent;
import com.raldero.cl.engine.base.IEventHandler;
import com.raldero.cl.engine.base.Task;
import com.raldero.cl.engine.io.IOManager;
import com.raldero.cl.engine.io.RequestParams;
import com.raldero.cl.engine.render.view.MPageInfoView;
import com.raldero.cl.engine.render.view.PinnedHeaderListView;
import com.raldero.cl.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/*
 * 参数配置
 * 
 */
public class ParamtersView extends LinearLayout implements IEventHandler,FragmentView {

    private View viewParent;
    private MPageInfoView.RetryListener doRetry = new MPageInfoView.RetryListener() {
        
        @Override
        public void doRetry() {
            loadData();
        }
    };

    /**
     * Created in init before the list is wired, so it is non-null once construction ends.
     */
    private ParamtersAdapter mParamtersAdapter;

    private MPageInfoView mPageInfoView;
    private PinnedHeaderListView mParamtersListView;

    private String modelsId;

    /**
     * Last successfully parsed result; null or empty means nothing is shown yet and full-page
     * states apply.
     */
    private List<ParamParent> mParamParent = null;
    private final Gson mGson = new Gson();
    
    public ParamtersView( Context context,String modelsId ) {
        super( context );
        this.modelsId = modelsId;
        init( context );
    }

    private void init( Context context ) {
        LayoutInflater mInflater = LayoutInflater.from ( context );
        // Attaches the layout to this LinearLayout, so viewParent is this view.
        viewParent = mInflater.inflate ( R.layout.paramters_view, this );
        mParamtersAdapter = new ParamtersAdapter ( context );
        mParamtersListView = (PinnedHeaderListView)viewParent.findViewById ( R.id.paramters_list ) ;

        mParamtersListView.setLayoutParams ( new LinearLayout.LayoutParams (
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT ) );
        mParamtersListView.setSelector ( R.drawable.common_list_item_selector );
        mParamtersListView.setAdapter ( mParamtersAdapter );
        // The header is inflated against the list for layout params but not attached; the list
        // places it itself.
        mParamtersListView.setPinnedHeaderView (
                mInflater.inflate ( R.layout.list_short_header,
                        mParamtersListView, false ) );
        mParamtersListView.setOnScrollListener ( mParamtersAdapter );
        mParamtersListView.setVerticalScrollBarEnabled ( true );
        mParamtersListView.setFastScrollEnabled ( false );

        // back to top
        final View btnTop = viewParent.findViewById ( R.id.btn_top );
        btnTop.setOnClickListener ( new OnClickListener () {
            @Override
            public void onClick(View v) {
                // Selecting row 0 jumps the list back to the first section.
                if ( mParamtersListView != null )
                    mParamtersListView.setSelection ( 0 );

            }
        } );

        // Runs after inflation because it looks up mPageInfoView inside viewParent.
        initPageInfo ();
    }

    @Override
    public void loadData() {
        // There is no page index, so each call sends the same request again.
        Task t = new Task ( this,"http://api.tool.example/mobile/downModelDetailNew.do" );
        t.setOwner ( this );
        t.setParameter ( getParams () );
        IOManager.getInstance ().addTask ( t );
    }
    /**
     * Reads ClApplication.instance directly, so the application singleton must exist before
     * loadData runs.
     */
    private RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.put("modelIds", modelsId);
        ClApplication mClApplication = ClApplication.instance;
        params.put("ProdectName", mClApplication.getProductName());  
        params.put("ProductOS", mClApplication.getProductOS());  
        params.put("PhoneType", mClApplication.getPhoneType());  
        params.put("PhoneID", mClApplication.getPhoneID());  
        params.put("Version", mClApplication.getVersionID());  
        return params;
    }

    private void initPageInfo() {
        mPageInfoView = (MPageInfoView) viewParent
                .findViewById(R.id.mPageInfoView);
        mPageInfoView.setRetryListner(doRetry);
    }

    /**
     * A parse exception does not return early here: mParamParent keeps its previous value and is
     * returned if non-empty, so a bad response after a good one re-applies the old table.
     */
    private List<ParamParent> parserJsonData(String jsonStr) {

        if (!StringUtils.isNull(jsonStr)) {
            try {
                Type type = new TypeToken<List<ParamParent>>() {
                }.getType();
                mParamParent = mGson.fromJson(jsonStr, type);

            } catch (Exception e) {
                // 解析失败时保留上一次的数据
            }
            if (StringUtils.isEmpty(mParamParent)) {
                return null;
            }
            return mParamParent;
        }
        return null;
    }

    @Override
    public void handleTask( Task task,int operation ) {
        // Decided before parsing, from the data held when the response arrives.
        boolean showProgress = StringUtils.isEmpty(mParamParent) ;
        switch ( operation ) {
            case IEvent.OP_START :
                if(showProgress)this.mPageInfoView.showLoadingPage ();
                break;
            case IEvent.OP_SUCCESS :
                 String result = (String)task.getData();
                 List<ParamParent> object = parserJsonData(result);
                 if (null != object && null != mParamtersAdapter) {
                     // Only the first ParamParent is displayed. mParamParent is the same list that
                     // parserJsonData just returned as object.
                     mParamtersAdapter.setSectionAdapter(mParamParent.get(0).getParamters());
                 }
                 if(showProgress)this.mPageInfoView.hideLoadingInfo();
                 // On a first load that yields nothing, the empty-result page replaces the hidden
                 // spinner.
                 if(showProgress && null == object)this.mPageInfoView.showLoadingResult ();
                break;
            case IEvent.OP_EXCEPTION : 
            case IEvent.OP_FAIL :
                // Once a table is shown, failures leave it in place and show nothing.
                if(showProgress) {
                    if(task.isNetworkError())
                        this.mPageInfoView.showLoadingError ();
                    else
                        this.mPageInfoView.showLoadingResult ();
                }
            break ;
                
        }

    }
}
