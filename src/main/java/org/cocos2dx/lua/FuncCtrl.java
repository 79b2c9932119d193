/*
 * Switch values for login, exit and UI options, where 0 and 1 are the only values used.
 * FuncFromNative.getCtrlParam turns each one into a string field of the JSON it returns.
 */
package org.cocos2dx.lua;

public class FuncCtrl {
	//通用设置
	public final static int ctrl_transMsgEnable = 1;//透出推送消息
	
	//通用选项
	public final static int ctrl_exitBySdk = 0;//是否由SDK进行游戏退出
    public final static int ctrl_loginBySdk = 1;//是否由SDK进行游戏登录

	//界面显示选项
	public final static int ctrl_hideSwitchAccount = 1;//隐藏切换账号按钮
	public final static int ctrl_hideNickLogin = 1;//隐藏昵称登入按钮
	public final static int ctrl_hideRegister = 1;//隐藏注册切换按钮
	public final static int ctrl_hideBindNick = 1;//隐藏绑定昵称按钮
	public final static int ctrl_hideBindNickPwd = 1;//隐藏绑定昵称并设置密码按钮
	public final static int ctrl_hideSafeCenter = 1;//隐藏安全中心入口
	public final static int ctrl_hideQuitArea = 1;//隐藏退出窗口地区链接入口
}
