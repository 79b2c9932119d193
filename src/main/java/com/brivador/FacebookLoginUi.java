/*
 * Runs a Facebook sign-in behind a full-screen, non-cancelable dialog and turns the result into a
 * game-server account. showLoginDialog opens the dialog and calls startLogin, which reuses a
 * current or retrieved access token or launches the Facebook login, then posts message 204 so
 * fetchFbUserInfo sends the token to the server with its reply going to loginResponseHandler. A
 * code of "0" copies the token into FBEntry and posts 103, after which completeLogin either
 * reports success at once for pay and bind login types or asks the server for the account, whose
 * reply returns to uiHandler as MSG_OK. The failure paths end in resetLogin, which logs out,
 * clears FBEntry's id and token, closes the dialog and calls loginCallback.onClose. accountMap
 * ties a server account or role id to the Facebook user id, and reportRoleInfo only goes on for
 * role data whose mapping matches FBEntry.mUserid.
 */
package com.brivador;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.android.inf.ref.facebook.FBEntry;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LoginStatusCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.brivador.entry.ui.PopupDialog;
import com.brivador.inf.LoginCallback;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FacebookLoginUi {

	/**
	 * Shared instance returned by getInstance; it keeps the Facebook callback registration and
	 * accountMap across calls.
	 */
	private static FacebookLoginUi instance;

	public long lastTimestamp = 0;
	/**
	 * Display size recorded by setupDialogWindow; the 10001 poll compares the current size against
	 * these two to decide whether to lay the dialog out again.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;

	public LoginCallback loginCallback;
	private Button closeButton;

	public Activity activity;
	public AlertDialog dialog;
	public String userId, token, email;
	/** 3rd id*/
	private String thirdPartyId; 
	/**
	 * Maps a server user id (added on auth) or a role id (added on the first role report after a
	 * quickreg reply) to the Facebook user id that was logged in at that time.
	 */
	private Map<String, String> accountMap = new HashMap<String, String>();
	/**
	 * Set when the server answers with usage "create"; the next reportRoleInfo call consumes it to
	 * bind that role id to the current Facebook user.
	 */
	private boolean pendingCreate = false;

	/**
	 * Starts at 1 and goes back to 1 in resetLogin; otherwise changed only through message 101.
	 */
	private int loginUiState = 1;

	
	public FacebookLoginUi(Activity activity) {
		Logger.trace();
		this.activity = activity;
		try {
			// One CallbackManager per instance, registered with LoginManager so facebookCallback
			// receives login results; if this throws, the exception is only printed and
			// callbackManager stays null.
			callbackManager = CallbackManager.Factory.create();
			LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The activity passed first builds the instance; later calls only swap in the new activity, so
	 * the callback registration made in the constructor is kept.
	 */
	public static FacebookLoginUi getInstance(Activity activity) {
		if (instance == null) {
			instance = new FacebookLoginUi(activity);
		}
		instance.activity = activity;
		return instance;
	}

	private void showToast(String text) {
		// Goes through message 100 so the Toast is shown on the handler's thread even when called
		// from Facebook or HTTP callbacks.
		uiHandler.sendMessage(uiHandler.obtainMessage(100, text));
	}

	/**
	 * Called by showLoginDialog after dialog.show(), and by message 10001 when the display size
	 * changes; it sizes the window to the full screen, sets the layout and stores the size for the
	 * next comparison.
	 */
	private void setupDialogWindow() {
		if (dialog == null) {
			return;
		}
		
		try {
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			screenHeight = dm.heightPixels;
			screenWidth = dm.widthPixels;

			Window window = dialog.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = screenWidth;
			lp.height = screenHeight;
			dialog.getWindow().setAttributes(lp);
			
			final int layoutId = ResourceUtils.getLayoutId(activity, "gmo_sdk_login_cmn_layout");
			dialog.setContentView(layoutId);
			
			final int closeId = ResourceUtils.getId(dialog.getContext(), "btnclose");
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (view.getId() == closeId) {
						dialog.dismiss();
						// The dialog field still refers to this dismissed dialog, so the 10001
						// poll sees isShowing() false and stops rescheduling itself.
						loginCallback.onClose();
					}
				}
			};
			
			closeButton = dialog.findViewById(closeId);
			closeButton.setOnClickListener(onClickListener);
			// The close button starts hidden on each layout; message 10005, posted four seconds
			// after showing, reveals it, which is why a re-layout must restore a button that was
			// already visible.
			closeButton.setVisibility(View.INVISIBLE);
			
			logLoginState(loginUiState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showCloseButton() {
		Logger.trace();
		// Drops a pending 10005 so a direct call is not followed by a second reveal from the
		// timer.
		uiHandler.removeMessages(10005);
		
		try {
			if (dialog == null) {
				return;
			}
			final int closeId = ResourceUtils.getId(dialog.getContext(), "btnclose");
			closeButton = dialog.findViewById(closeId);
			if (closeButton != null) {
				closeButton.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
	}

	public void logLoginState(int state) {
		Logger.log("state=" + state);
	}

	public void setLoginCallback(LoginCallback loginCallback) {
		this.loginCallback = loginCallback;
	}

	public void reportRoleInfo(String roleInfoStr) {
		Logger.trace();
		Logger.log(roleInfoStr);
		// Role data is ignored until a Facebook user id has been stored in FBEntry.
		if (CommonUtil.isEmpty(FBEntry.mUserid)) {
			Logger.log("====warning: userid empty");
			return;
		}
		
		try {
			JSONObject json = new JSONObject(roleInfoStr);
			/** create-创建帐号, login-登录, levelUp-等级提升 */
			final String actionType = json.has("actionType") ? json.getString("actionType") : "";
			RoleInfo.roleId = json.has("roleId") ? json.getString("roleId") : "";
			RoleInfo.roleName = json.has("roleName") ? json.getString("roleName") : "";
			RoleInfo.roleLevel = json.has("roleLevel") ? json.getString("roleLevel") : "0";
			RoleInfo.roleVip = json.has("roleVip") ? json.getString("roleVip") : "0";
			RoleInfo.roleServId = json.has("roleServId") ? json.getString("roleServId") : "0";
			RoleInfo.roleServName = json.has("roleServName") ? json.getString("roleServName") : "s0";
			RoleInfo.roleSex = json.has("roleSex") ? json.getString("roleSex") : "0";
			// The balance comes from key "roleBalance1" and defaults to "10", unlike the other
			// numeric fields, which default to "0".
			RoleInfo.roleBalance = json.has("roleBalance1") ? json.getString("roleBalance1") : "10";
			
			// Right after a quickreg reply, the first role reported becomes the owner of that
			// account: its role id is mapped to the current Facebook user.
			if (pendingCreate) {
				pendingCreate = false;
				accountMap.put(RoleInfo.roleId, FBEntry.mUserid);
			}
			
			// The lookup tries accountId first, then roleId. Example: after an auth reply with
			// u="1001", accountMap holds "1001" for the Facebook id, so a report with accountId
			// "1001", or with no accountId and roleId "1001", passes the check below.
			final String accountId = json.optString("accountId");
			String cacheUid = "";
			
			if (!CommonUtil.isEmpty(accountId)) {
				cacheUid = accountMap.get(accountId);
			}
			if (CommonUtil.isEmpty(cacheUid)) {
				cacheUid = accountMap.get(RoleInfo.roleId);
			}
			if (CommonUtil.isEmpty(cacheUid) || !cacheUid.equals(FBEntry.mUserid)) {
				Logger.log(cacheUid, FBEntry.mUserid, RoleInfo.roleId, "-----not match, can't be reported");
				return;
			}
			
			if ("create".equals(actionType)) {
				
			} else if ("login".equals(actionType)) {
				
			} else if ("levelUp".equals(actionType)) {
				
			} else if ("exitServer".equals(actionType)) {
				
			}
			
			// Both values must be present and parse as longs; a parse failure is caught here, so
			// the RoleInfo fields set above stay in place.
			String pointValue = json.has("pointValue") ? json.getString("pointValue") : "";
			String timeStamp = json.has("cTimeStamp") ? json.getString("cTimeStamp") : "";
			if (CommonUtil.isEmpty(pointValue) || CommonUtil.isEmpty(timeStamp)) {
				
			} else {
				try {
					Map<String, Long> infoMap = new HashMap<String, Long>();
					infoMap.put("pointValue", Long.parseLong(pointValue));
					infoMap.put("cTimeStamp", Long.parseLong(timeStamp));
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns INVISIBLE when there is no dialog or the lookup throws; message 10001 uses it to
	 * carry the button's visibility across a re-layout.
	 */
	public int getCloseButtonState() {
		Logger.trace();
		
		try {
			if (dialog == null) {
				return View.INVISIBLE;
			}
			
			final int closeId = ResourceUtils.getId(dialog.getContext(), "btnclose");
			closeButton = dialog.findViewById(closeId);
			if (closeButton != null && closeButton.getVisibility() == View.VISIBLE) {
				return View.VISIBLE;
			}
		} catch (Exception e) {
		}
		
		return View.INVISIBLE;
	}

	public void setLoginUiState(final int state) {
		Logger.log("setLoginUIStateMain", "" + state);
		loginUiState = state;
	}

	public void showLoginDialog() {
		Logger.trace();
		
		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// Dismissing first also clears pending 10001 and 10005 messages, so timers from an
			// earlier dialog cannot act on this one.
			dismissDialog();
			dialog = builder.create();
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			
			// Runs after show(), so the layout is applied to the dialog that is now showing.
			setupDialogWindow();
			// The close button appears after 4000 ms, and the size poll starts after 500 ms and
			// then repeats every 500 ms.
			uiHandler.sendEmptyMessageDelayed(10005, 4*1000);
			uiHandler.sendEmptyMessageDelayed(10001, 500);
			logLoginState(2);
			startLogin();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles both internal step messages and the server reply from fetchUserInfoFromServer; any
	 * what value not listed falls through to the failure popup.
	 */
	public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// server response for the user info request
			case HttpRequest.MSG_OK: {
				try {
					final byte[] value = (byte[]) msg.obj;
					// The reply bytes are decoded by CommonUtil.decode and then read as UTF-8
					// JSON.
					final byte[] response = CommonUtil.decode(value);
					final String responseString = new String(response, "utf-8");
					final JSONObject json = new JSONObject(responseString);
					
					// usage "create" means the server has no account yet: the caller gets a
					// "quickreg" result with the server's cpid and cpuid, and pendingCreate makes
					// the next role report bind its role id.
					if (json.has("usage") && "create".equals(json.getString("usage"))) {
						pendingCreate = true;
						final String cpid = json.getString("cpid");
						final String cpuid = json.getString("cpuid");
						loginCallback.onSuccess("quickreg", (new JSONObject())
								.put("logintype", "" + FBEntry.mLoginType)
								.put("cpid", cpid)
								.put("cpuid", cpuid)
								.toString(), "");
						closeLoginUi();
						break;
					}
					
					final String nick = json.getString("uid");
					final String userId = json.getString("u");
					final String token = json.getString("p");
					
					// getString throws if "u" is missing, which the outer catch also turns into
					// the failure popup; an empty value is handled here.
					if (userId == null || "".equals(userId)) {
						showFailurePopup();
						break;
					}
					
					pendingCreate = false;
					// Recording the server user id lets later role reports for this account pass
					// the match in reportRoleInfo.
					accountMap.put(userId, FBEntry.mUserid);
					loginCallback.onSuccess("auth", (new JSONObject())
							.put("logintype", "" + FBEntry.mLoginType)
							.put("nickname", nick)
							.put("userid", userId)
							.put("token", token)
							.put("cpid", "facebook")
							.put("cpuid", FBEntry.mUserid)
							.toString(), ""/*other*/);
					closeLoginUi();
					
					
					try {
						// iscreate "1" produces a "create" role report that uses the server user
						// id as role id; because accountMap was just given that id, the match
						// check in reportRoleInfo succeeds.
						String isCreate = json.has("iscreate") ? json.getString("iscreate") : "0";
						if ("1".equalsIgnoreCase(isCreate)) {
							JSONObject roleJson = new JSONObject();
							roleJson.put("actionType", "create");
							roleJson.put("roleId", userId);
							roleJson.put("roleName", nick);
							roleJson.put("roleLevel", "0");
							roleJson.put("roleVip", "0");
							roleJson.put("roleServId", "0");
							roleJson.put("roleServName", "s0");
							roleJson.put("roleBalance1", "0");
							
							reportRoleInfo(roleJson.toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					showFailurePopup();
				}
				break;
			}
			case 100: {
				final String toast = (String) msg.obj;
				Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
				break;
			}
			case 204: {
				fetchFbUserInfo();
				break;
			}
			case 201: {
				startLogin();
				break;
			}
			case 102: {
				resetLogin();
				break;
			}
			case 103: {
				completeLogin();
				break;
			}
			case 101: {
				// The sender must put an Integer in obj, otherwise this cast throws.
				final int state = (Integer) msg.obj;
				setLoginUiState(state);
				break;
			}
			// re-layout the dialog when the screen size changes
			case 10001: {
				// Returning without posting again ends the polling once the dialog is gone or
				// hidden.
				if (dialog == null || !dialog.isShowing()) {
					return;
				}
				
				final DisplayMetrics dm = activity.getResources().getDisplayMetrics();
				final int currentHeight = dm.heightPixels;
				final int currentWidth = dm.widthPixels;
				
				// Example: turning a 1080x1920 screen to 1920x1080 makes both values differ, so
				// the dialog is laid out again and a visible close button is shown again.
				if (currentWidth != screenWidth || currentHeight != screenHeight) {
					final int oldState = getCloseButtonState();
					setupDialogWindow();
					if (oldState == View.VISIBLE) {
						showCloseButton();
					}
				}
				// Removing before re-posting keeps a single pending poll.
				uiHandler.removeMessages(10001);
				uiHandler.sendEmptyMessageDelayed(10001, 500);
				break;
			}
			case 10005: {
				showCloseButton();
				break;
			}
			default: {
				showFailurePopup();
				break;
			}
			}
		}

	};

	
	
	/**
	 * Receives the reply to fetchFbUserInfo; a non-OK message shows a toast ending in
	 * "HTTP_VAL_ERR" and resets the login.
	 */
	public Handler loginResponseHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			Logger.trace();
			Logger.log("my msg.what:" + msg.what);
			
			if (msg.what != HttpRequest.MSG_OK) {
				showToast(activity.getString(ResourceUtils.getStringId(activity, "sdk_login_fail")) + "HTTP_VAL_ERR");
				resetLogin();
			} else {
				try {
					final byte[] value = (byte[]) msg.obj;
					final byte[] response = CommonUtil.decode(value);
					final String responseString = new String(response, "utf-8");
					Logger.log(responseString);
					
					JSONObject json = new JSONObject(responseString);
					final String code = json.has("code") ? json.getString("code") : "";
					// Stored whatever the code is, and later sent as 3rd_id by
					// fetchUserInfoFromServer.
					thirdPartyId = json.has("id") ? json.getString("id") : "";
					// Only the exact string "0" counts as success; otherwise the toast shows the
					// "data" text, or "TOKEN_EXPIRED" when that text is empty or "{}".
					if (CommonUtil.isEmpty(code) || !("0".equals(code))) {
						String reason = json.optString("data");
						if (CommonUtil.isEmpty(reason) || "{}".equals(reason)) {
							reason = "TOKEN_EXPIRED";
						}
						showToast(activity.getString(ResourceUtils.getStringId(activity, "sdk_login_fail")) + reason);
						resetLogin();
					} else {
						// Copies the values stored by handleAccessToken into FBEntry;
						// postAuthSuccess then moves on to completeLogin through message 103.
						FBEntry.mUserid = userId;
						FBEntry.mToken = token;
						FBEntry.mEmail = email;
						postAuthSuccess();
					}
				} catch (Exception e) {
					showToast(activity.getString(ResourceUtils.getStringId(activity, "sdk_login_fail")) + "HTTP_VAL_RSP_ERR");
					e.printStackTrace();
					resetLogin();
				}
			}
		}
	};

	/**
	 * Cancel and error post 102, which leads to resetLogin; a non-null success result passes its
	 * token on to handleAccessToken.
	 */
	FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
		
		@Override
		public void onCancel() {
			Logger.log("LoginUIFB", "FacebookCallback onCancel");
			postLoginCancel();
		}
		
		@Override
		public void onError(FacebookException exception) {
			Logger.log("LoginUIFB", "FacebookCallback onError");
			Logger.log("LoginUIFB", exception);
			showToast(exception.getMessage());
			postLoginCancel();
		}
		
		@Override
		public void onSuccess(LoginResult loginResult) {
			Logger.log("LoginUIFB", "FacebookCallback onSuccess");
			if (loginResult == null) {
				postLoginCancel();
				return;
			}
			
			final AccessToken accessToken = loginResult.getAccessToken();
			handleAccessToken(accessToken);
		}
	};
	
	CallbackManager callbackManager;
	
	public void loginWithFacebook() {
		Logger.log("LoginUIFB", "loginWithNewCall");
		
		try {
			// Asks only for the public_profile permission; the result arrives through the
			// callbackManager registered in the constructor.
			LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * A null or expired token cancels the login; otherwise the user id and token are kept in
	 * fields and the server request is posted as message 204.
	 */
	public void handleAccessToken(AccessToken accessToken) {
		Logger.log("LoginUIFB", "loginGetInfo");
		if (accessToken == null || accessToken.isExpired()) {
			postLoginCancel();
		} else {
			userId = accessToken.getUserId();
			token = accessToken.getToken();
			Logger.log("LoginUIFB", "loginGetInfo", userId);
			postFetchUserInfo();
		}
	}

	public void startLogin() {
		Logger.trace();
		logLoginState(2);
		
		try {
			FacebookEntry ins = FacebookEntry.getInstance(activity);
			Logger.log("ins.m_initStatus=" + ins.initState);
			// initState 1 shows an "initializing" toast and stops; 0 or -1 starts
			// FacebookEntry.init and returns without logging in; any other value goes on to the
			// token check.
			if (ins.initState == 1) {
				showToast(activity.getString(ResourceUtils.getStringId(activity, "sdk_login_initing")));
				return;
			}
			
			if (ins.initState == 0 || ins.initState == -1) {
				ins.init(activity);
				return;
			}
			
			Logger.log("LoginUIFB", "login===info", "user start login");
			try {
				// Checks in order: the current token, then retrieveLoginStatus, then the
				// interactive Facebook login when neither gives a valid token.
				final  AccessToken accessToken = AccessToken.getCurrentAccessToken();
				if (accessToken == null || accessToken.isExpired()) {
					LoginManager.getInstance().retrieveLoginStatus(activity, new LoginStatusCallback() {
						@Override
						public void onCompleted(AccessToken accessToken) {
							Logger.log("LoginUIFB", "retrieveLoginStatus onCompleted");
							if (accessToken == null || accessToken.isExpired()) {
								loginWithFacebook();
							} else {
								handleAccessToken(accessToken);
							}
						}
						
						@Override
						public void onError(Exception exception) {
							Logger.log("LoginUIFB", "retrieveLoginStatus onError");
							Logger.log("LoginUIFB", exception);
							loginWithFacebook();
						}
						
						@Override
						public void onFailure() {
							Logger.log("LoginUIFB", "retrieveLoginStatus onFailure");
							loginWithFacebook();
						}
					});
				} else {
					Logger.log("LoginUIFB", "AccessToken.getCurrentAccessToken ok");
					handleAccessToken(accessToken);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// resetLogin closes the dialog and calls loginCallback.onClose before
				// loginWithFacebook starts the interactive login.
				resetLogin();
				loginWithFacebook();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void postFetchUserInfo() {
		uiHandler.sendEmptyMessage(204);
	}

	/**
	 * Builds a form body from CommonInfo's params, skipping null values, then adds the Facebook
	 * user id and token URL-encoded; a null userId or token makes encode throw, which resets the
	 * login.
	 */
	public void fetchFbUserInfo() {
		Logger.trace();
		
		try {
			final RequestParams params = new RequestParams();
			final Map<String, String> map = params.getParams();
			map.put("cmdType", String.valueOf(208));
			map.put("http_url", ServerConfig.baseUrl + "/g/sdkv2/fbuser.jsp");
			map.put("http_type", "3");
			
			final StringBuilder postData = new StringBuilder();
			Map<String, String> infoMap = CommonInfo.getInstance(activity).params;
			// Iterates over an array copy of the keys instead of the live key set.
			for (Object key : infoMap.keySet().toArray()) {
				if (infoMap.get(key) != null) {
					postData.append(key + "=" + infoMap.get(key.toString()) + "&");
				}
			}
			
			postData.append("3rd_cpid=facebook&")
			.append("3rd_userid=").append(URLEncoder.encode(userId, "utf-8")).append("&")
			.append("3rd_token=").append(URLEncoder.encode(token, "utf-8")).append("&")
			;
			map.put("http_data", postData.toString());
			new HttpRequest(activity).send(loginResponseHandler, params, null, false);
		} catch (Exception e) {
			e.printStackTrace();
			resetLogin();
		}

	}


	public void postAuthSuccess() {
		Logger.trace();
		uiHandler.sendEmptyMessage(103);
	}

	/**
	 * Saves the user id through FBEntry.setSdkUid; pay and bind login types report "auth" with
	 * only the Facebook id, other types ask the server for the account. An empty id or an
	 * exception ends in resetLogin.
	 */
	public void completeLogin() {
		Logger.trace();
		FBEntry.setSdkUid(activity, FBEntry.mUserid);
		logLoginState(2);
		
		try {
			if (!CommonUtil.isEmpty(FBEntry.mUserid)) {
				if (FBEntry.mLoginType == FBEntry.LOGIN_TYPE_PAY) {
					loginCallback.onSuccess("auth", (new JSONObject())
							.put("logintype", "" + FBEntry.mLoginType)
							.put("cpid", "facebook")
							.put("cpuid", FBEntry.mUserid)
							.toString(), ""/*other*/);
					closeLoginUi();
				} else if (FBEntry.mLoginType == FBEntry.LOGIN_TYPE_BND) {
					loginCallback.onSuccess("auth", (new JSONObject())
							.put("logintype", "" + FBEntry.mLoginType)
							.put("cpid", "facebook")
							.put("cpuid", FBEntry.mUserid)
							.toString(), ""/*other*/);
					closeLoginUi();
				} else {
					fetchUserInfoFromServer();
				}
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		resetLogin();
	}

	
	public void postLoginCancel() {
		Logger.trace();
		uiHandler.sendEmptyMessage(102);
	}

	/**
	 * Order: Facebook logout, clear FBEntry id and token and save the empty id, state back to 1,
	 * close the dialog, then tell the caller through onClose.
	 */
	public void resetLogin() {
		Logger.trace();
		logOutFacebook();
		
		FBEntry.mUserid = "";
		FBEntry.mToken = "";
		FBEntry.setSdkUid(activity, FBEntry.mUserid);
		this.loginUiState = 1;
		logLoginState(1);
		closeLoginUi();
		loginCallback.onClose();
	}

	public void logOutFacebook() {
		Logger.trace();
		
		try {
			LoginManager.getInstance().logOut();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears pending poll and close-button messages before dropping the dialog, so no timer acts
	 * on a dismissed dialog.
	 */
	public void dismissDialog() {
		if (uiHandler != null) {
			uiHandler.removeMessages(10001);
			uiHandler.removeMessages(10005);
		}
		
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	public void closeLoginUi() {
		Logger.trace();
		dismissDialog();
	}

	/**
	 * Reads the id, token and email from FBEntry rather than from the fields; with no id the login
	 * is reset. http_url is only set here for region "SG". The reply goes to uiHandler, where
	 * MSG_OK is parsed into an account.
	 */
	public void fetchUserInfoFromServer() {
		Logger.trace();
		
		final String userId = FBEntry.mUserid;
		final String token = FBEntry.mToken;
		final String email = FBEntry.mEmail;
		if (CommonUtil.isEmpty(userId)) {
			resetLogin();
			return;
		}
		
		logLoginState(2);
		
		try {
			final RequestParams params = new RequestParams();
			final Map<String, String> map = params.getParams();
			map.put("cmdType", String.valueOf(208));
			if ("SG".equalsIgnoreCase(ServerConfig.region)) {
				map.put("http_url", "https://sg.app.gameserver.example:9000/g/bbsgm/csg.jsp");
			}
			map.put("http_type", "3");
			
			final Map<String, String> infoMap = CommonInfo.getInstance(activity).params;
			final StringBuilder postData = new StringBuilder();
			for (Object key : infoMap.keySet().toArray()) {
				if (infoMap.get(key) != null) {
					postData.append(key + "=" + infoMap.get(key.toString()) + "&");
				}
			}
			
			postData.append("3rd_cpid=facebook&")
			.append("3rd_uid=" + userId + "&")
			.append("3rd_email=" + URLEncoder.encode(CommonUtil.nullToEmpty(email), "utf-8") + "&")
			.append("3rd_id=" + thirdPartyId + "&")
			;
			
			map.put("http_data", postData.toString());
			Logger.log("LoginUI getUserInfo2 mHandler", String.valueOf(uiHandler));
			new HttpRequest(activity).send(uiHandler, params, null, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancel resets the login; confirm repeats fetchUserInfoFromServer with the same FBEntry
	 * values.
	 */
	public void showFailurePopup() {
		final PopupDialog pDialog = new PopupDialog(activity);
		pDialog.setType(2);
		pDialog.setTitle(activity.getString(ResourceUtils.getStringId(activity, "sdk_pop_title")));
		pDialog.setMessage(activity.getString(ResourceUtils.getStringId(activity, "sdk_pop_fail_body")));
		
		pDialog.setPopupCallback(new PopupDialog.PopupCallback() {
			@Override
			public void onCancel() {
				pDialog.dismiss();
				resetLogin();
			}
			
			@Override
			public void onConfirm() {
				pDialog.dismiss();
				fetchUserInfoFromServer();
			}
		});
		pDialog.show();
	}

}
