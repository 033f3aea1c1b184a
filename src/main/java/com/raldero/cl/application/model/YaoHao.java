/*
 * Plain holder of five public string fields with no behavior.
 */
package com.raldero.cl.application.model;

public class YaoHao {
	public String ID;
	public String Code;
	public String UName;
	public String BianHao;
	public String Issue;
}
