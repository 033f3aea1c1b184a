/*
 * Plain record of a createTime string and two long counters, mileage and liter.
 */
package com.raldero.cl.application.model;

public class Oil {
    public String createTime;
    public long mileage;
    public long liter;
}
