/*
 * Flattens one model's parameter groups into a single list of rows tagged with that model.
 */
package com.raldero.cl.application.model;

import com.raldero.cl.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ParamParent {
    public String modelId;
    public List<ParamGroup> groupData;
    
    /**
     * Sets each group's modelId first, so every returned row carries this parent's modelId and its
     * group's name. Returns null when there are no groups, and an empty list when every group is
     * empty.
     */
    public List<Paramters> getParamters() {
        List<Paramters> mParamters;
        if (StringUtils.isEmpty(groupData)) {
            mParamters = null;
        } else {
            mParamters = new ArrayList<Paramters>();
            List<Paramters> tempParams;
            for (ParamGroup temp : groupData) {
                temp.modelId = modelId;
                tempParams = temp.getParamters();
                if (!StringUtils.isEmpty(tempParams)) {
                    mParamters.addAll(tempParams);
                }
            }
        }
        return mParamters;
    }
}
