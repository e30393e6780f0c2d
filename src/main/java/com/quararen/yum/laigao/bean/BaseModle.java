/*
 * Serializable root type for the bean classes, with a fixed serialVersionUID.
 */
package com.quararen.yum.laigao.bean;

import java.io.Serializable;

/**
 * 模型文件基类
 *
 */
public class BaseModle implements Serializable{

	private static final long serialVersionUID = -7060210544600464481L;
}
