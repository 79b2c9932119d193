/*
 * Entry points for commands from the script side, with results returned as JSON strings.
 * nativeCallSync answers a fixed set of query commands at once. It forwards any other command to
 * the Handler as an MT_MSG_NATIVE_CALL message. nativeCallAsync stores a callback id and then runs
 * the same sync path, discarding its result. All state is static and shared, so init must run
 * before any call that needs mAct or mHandler.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.ContextCompat;

import com.brivador.CommonInfo;
import com.brivador.FileUtil;
import com.brivador.Logger;
import com.brivador.CommonUtil;

import org.json.JSONObject;

public class FuncFromNative {
	/**
	 * The Handler receiving forwarded commands must check msg.what against this value to find the
	 * "cmd" and "args" bundle entries.
	 */
	public final static int MT_MSG_NATIVE_CALL = 20001;//原生调用消息
	
	public static Activity mAct;//上下文
	public static Handler mHandler;//消息管理器
	/**
	 * Only one id is kept, so each async call overwrites the previous one.
	 */
	public static int mCallbackId; //lua回调编号
	
	/**
	 * Call this first. With mHandler still null, forwarding throws a NullPointerException, which is
	 * caught and printed, and the command is lost.
	 */
	public static void init(Activity act,Handler handler){
		mAct = act;
		mHandler = handler;
	}
	
	//同步方法调用
	public static String  nativeCallSync(String cmd,String data){
		Logger.log();
		Logger.log(cmd,data);
		
		// This "{}" is returned only if building the JSON below fails.
		String ret = "{}";
		// Stays "" for forwarded commands, so for example "foo" returns {"cmd":"foo","data":""}.
		String dataRet = "";
		try {
			if("getAppParam".equals(cmd)){
				dataRet=getAppParam();
			}else if("getCameraDir".equals(cmd)){
				dataRet=getCameraDir();
			}else if("getCtrlParam".equals(cmd)){
				dataRet=getCtrlParam();
			}else if("getExtPath".equals(cmd)){
				dataRet=getExtPath();
			}else if("getIntPath".equals(cmd)){
				dataRet=getIntPath();
			}else{
				//仅发送异步消息到lua
				Message msg = new Message();
				msg.what = MT_MSG_NATIVE_CALL;// 消息类型
				Bundle bdData = msg.getData();
				bdData.putString("cmd", cmd);
				bdData.putString("args", data);
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			JSONObject json = new JSONObject();
			json.put("cmd", cmd);
			json.put("data",dataRet);
			ret = json.toString();
			// JSONObject escapes "/" as "\/", so a path such as "/sdcard/x/" would otherwise come
			// out as "\/sdcard\/x\/".
			ret = ret.replace("\\/", "/");//去除json的\/
			Logger.log(ret);
		} catch (Exception e) {
		}
		
		return ret;
	}
	
	//异步方法调用
	public static void nativeCallAsync(String cmd,String args,int callbackId){
		Logger.log();
		Logger.log(cmd,args);
		
		try {
			// "setGCallback" only stores the id and is never forwarded. Every other command also
			// stores the id, then runs the sync path with its JSON result thrown away.
			if("setGCallback".equals(cmd)){
				setGCallback(callbackId);
			}else{
				setGCallback(callbackId);
				
				//同步方法调用
				nativeCallSync(cmd,args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//设置回调id
	private static void setGCallback(int callbackId) {
		Logger.log();
		mCallbackId = callbackId;
	}

	//获取app参数
	public static String getAppParam() {
		Logger.log();
        return CommonInfo.getParam(mAct);
	}
	
	//获取相机目录
	public static String getCameraDir() {
		Logger.log();
		String path = "";
		try {
			// If createDir throws, the full ".../Camera/" path is still returned. If the DCIM
			// lookup itself fails, "" is returned.
			path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
			Logger.log(path);
			path += "/Camera/";
			FileUtil.createDir(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
	
	//获取外部路径
	public static String getExtPath() {
		Logger.log();
		String path = "";
		try {
			path = CommonUtil.getExternalPath();
			// Backslashes are turned into "/" and one trailing "/" is added, e.g. "C:\a\b" becomes
			// "C:/a/b/", so callers can append file names. An empty result stays "" so failure can
			// still be detected.
			path = path.replace("\\", "/");

			//路径补"/"
			if(!path.isEmpty()) {
				if(!path.endsWith("/")){
					path += "/";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
	
	//获取内部路径
	public static String getIntPath() {
		Logger.log();
		String path = "";
		try {
			path = CommonUtil.getInternalPath();
			path = path.replace("\\", "/");

			//路径补"/"
			if(!path.isEmpty()) {
				if(!path.endsWith("/")){
					path += "/";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
	
	//定制化控制参数
	public static String getCtrlParam(){
		Logger.log();

		String jsonStr = "{}";
		try {
			JSONObject objRoot = new JSONObject();
			// Values are put as strings, so the JSON holds "0" or "1" rather than numbers.
			objRoot.put("exitBySdk", String.valueOf(FuncCtrl.ctrl_exitBySdk));
			objRoot.put("loginBySdk", String.valueOf(FuncCtrl.ctrl_loginBySdk));
			objRoot.put("hideSwitchAccount", String.valueOf(FuncCtrl.ctrl_hideSwitchAccount));
			objRoot.put("hideNickLogin", String.valueOf(FuncCtrl.ctrl_hideNickLogin));
			objRoot.put("hideRegister", String.valueOf(FuncCtrl.ctrl_hideRegister));
			objRoot.put("hideBindNick", String.valueOf(FuncCtrl.ctrl_hideBindNick));
			objRoot.put("hideBindNickPwd", String.valueOf(FuncCtrl.ctrl_hideBindNickPwd));
			objRoot.put("hideSafeCenter", String.valueOf(FuncCtrl.ctrl_hideSafeCenter));
			objRoot.put("hideQuitArea", String.valueOf(FuncCtrl.ctrl_hideQuitArea));
			objRoot.put("transMsgEnable", String.valueOf(FuncCtrl.ctrl_transMsgEnable));
			// Unlike the constants above, this value is worked out again on every call.
			objRoot.put("storageReadable", String.valueOf(storageReadable()));//增加外部存储可读标记

			jsonStr = objRoot.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonStr;
	}
	
	//判断是否可读外部存储
	public static int storageReadable(){
		Logger.log();
		
		int ret = 0;
		try {
			if (Build.VERSION.SDK_INT < 23) {
				Logger.log("Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
				ret = 1;
			} else {
				if (AppActivity.mAct == null) {
					Logger.log("mInstance==null");
				    ret=AppActivity.mIsStorageReadable;
				} else {
					Logger.log("mInstance!=null");
					int perW = ContextCompat.checkSelfPermission(AppActivity.mAct, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if(perW == PackageManager.PERMISSION_GRANTED){
						ret = 1;
					}
				}
			}
		} catch (Exception e) {
		}
		
		Logger.log("storageReadable=" + ret);
		return ret;
	}
}
