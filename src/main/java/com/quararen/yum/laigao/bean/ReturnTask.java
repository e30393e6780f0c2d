/*
 * Pairs a Result with an integer id in two public mutable fields.
 */
package com.quararen.yum.laigao.bean;

public class ReturnTask {
	public Result res;
	public int id;
	public ReturnTask(Result res,int id){
		this.res=res;
		this.id=id;
	}
}
