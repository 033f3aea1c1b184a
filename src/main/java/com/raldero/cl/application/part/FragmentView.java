/*
 * Lets an owner start any part view's data load through a single loadData call.
 */
package com.raldero.cl.application.part;

public interface FragmentView {
    
    public void loadData() ;
}
