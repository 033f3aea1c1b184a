/*
 * Brand record holding an id, name, logo and index letter, readable through getters, with no
 * setters in the class.
 */
package com.raldero.cl.application.model;

public class Brand {
    private String brandId;
    private String brandName;
    private String logo;
    private String letter;

    public String getBrandId() {
        return brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getLogo() {
        return logo;
    }

    public String getLetter() {
        return letter;
    }
}
