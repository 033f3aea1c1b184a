/*
 * Plain holder of public string fields with no behavior: three groups sharing the suffixes temp,
 * nimg, dimg and status, followed by further standalone values.
 */
package com.raldero.cl.application.model;

public class TenanceTemp {
	public String cityname;
	public String htemp;
	public String hnimg;
	public String hdimg;
	public String hstatus;

	public String jtemp;
	public String jnimg;
	public String jdimg;
	public String jstatus;

	public String mtemp;
	public String mnimg;
	public String mdimg;
	public String mstatus;

	public String aqi;
	public String quality;
	public String limitnum2;
	public String limitnum1;
	public String xiche;
	public String oil0;
	public String oil93;
	public String oil97;
}
