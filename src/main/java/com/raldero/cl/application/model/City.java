/*
 * Plain city record: id, name and index letter.
 */
package com.raldero.cl.application.model;

public class City {
    public String cityId;
    public String cityName;
    public String Letter;
}
