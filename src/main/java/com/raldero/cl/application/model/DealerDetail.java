/*
 * Dealer detail record with a gold-tier check and a helper that picks a contact number.
 */
package com.raldero.cl.application.model;

import com.raldero.cl.util.StringUtils;

public class DealerDetail {
    public String dealersId;
    public String companyName;
    public String companyAddress;
    public String companyShortName;
    public String mapUrl;
    public String Longitude;
    public String Latitude;
    public String contact;
    public String salePhone;
    public String servicePhone;
    public String dealerLevel;

    /**
     * Same rule as Dealer: the level must parse as an integer above 60, else false.
     */
    public boolean isGoldDealer() {
        boolean result = false;
        try {
            result = Integer.parseInt(dealerLevel) > 60;
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Uses salePhone unless StringUtils.isNull rejects it, then servicePhone, which may itself be
     * null.
     */
    public String getPhone() {
        return StringUtils.isNull(salePhone) ? servicePhone : salePhone;
    }
}
