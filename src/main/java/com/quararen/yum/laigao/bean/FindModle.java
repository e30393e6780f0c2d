/*
 * Serializable bean that groups a list of NewsModle entries under a name and an integer type,
 * through plain getters and setters.
 */
package com.quararen.yum.laigao.bean;

import java.util.List;

public class FindModle extends BaseModle {
	private static final long serialVersionUID = 1L;
	
	private String name;
	/**
	 * Setter and getter pass the list reference through as is, so the caller and this bean share
	 * one list.
	 */
	private List<NewsModle> newsModles;
	private int type;
	
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<NewsModle> getNewsModles() {
		return newsModles;
	}
	public void setNewsModles(List<NewsModle> newsModles) {
		this.newsModles = newsModles;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	
	
}
