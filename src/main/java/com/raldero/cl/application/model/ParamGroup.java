/*
 * Named group of parameter rows for one model. getParamters stamps the group's modelId and name
 * onto each row before handing them out.
 */
package com.raldero.cl.application.model;

import com.raldero.cl.util.StringUtils;

import java.util.List;

public class ParamGroup {
    public String modelId;
    public String name;
    public List<Paramters> data;
    
    public int size() {
        // 0 when data is null or empty per StringUtils.isEmpty.
        return StringUtils.isEmpty(data) ? 0 : data.size();
    }
    
    /**
     * Changes the rows in place, setting title to the group name, and returns the same list, or
     * null when it is empty.
     */
    public List<Paramters> getParamters() {
        if (!StringUtils.isEmpty(data)) {
            for (Paramters temp : data) {
                temp.modelId = modelId;
                temp.title = name;
            }
            return data;
        } else {
            return null;
        }
    }
}
