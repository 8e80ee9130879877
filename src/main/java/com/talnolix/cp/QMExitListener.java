/*
 * Callback the host implements; showExitDialog passes it to the exit dialog it shows.
 */
package com.talnolix.cp;

/**
 * 宿主应用实现:用户在退出对话框中确认退出时调用
 * 
 */
public interface QMExitListener {
	void onExit();
}
