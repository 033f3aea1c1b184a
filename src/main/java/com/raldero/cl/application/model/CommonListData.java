/*
 * Plain pair of title and phone strings with no behaviour.
 */
package com.raldero.cl.application.model;

public class CommonListData {
    public String title;
    public String phone;
}
