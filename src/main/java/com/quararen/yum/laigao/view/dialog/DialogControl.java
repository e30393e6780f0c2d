/*
 * Contract for showing a wait dialog, optionally with resource or string text, and hiding it.
 */
package com.quararen.yum.laigao.view.dialog;

/**
 * 显示/隐藏等待对话框控制器接口
 */
public interface DialogControl {
	
	public WaitDialog showWaitDialog();
	
	public WaitDialog showWaitDialog(int resid);
	
	public WaitDialog showWaitDialog(String text);
	
	public void hideWaitDialog();
}
