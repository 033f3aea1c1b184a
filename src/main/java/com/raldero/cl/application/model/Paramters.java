/*
 * One parameter row: code, name and value, plus modelId and title filled in by ParamGroup.
 */
package com.raldero.cl.application.model;

public class Paramters {
    public String modelId;
    public String title;
    public String code;
    public String name;
    public String value;
}
