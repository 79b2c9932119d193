/*
 * Drives a Google sign-in flow inside a full-screen dialog, then validates the account with the
 * game server in two HTTP steps. showLoginDialog builds the dialog and calls startLogin.
 * startLogin either reuses the last signed-in Google account or launches the sign-in intent.
 * onSignedIn stores the account's id, ID token and email and posts a message so fetchGoogleUser
 * runs on uiHandler. userInfoHandler reads that reply, copies the credentials into GOOGLEEntry
 * statics and triggers onLoginComplete, which for ordinary logins sends requestUserInfoWithSdk,
 * whose reply returns to uiHandler and reaches the LoginCallback. Most failures funnel into
 * resetLogin, which signs out, clears the static ids and then either retries sign-in or reports
 * onClose.
 */
package com.brivador;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.android.inf.ref.google.GOOGLEEntry;
import com.brivador.entry.ui.PopupDialog;
import com.brivador.inf.LoginCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 谷歌登录UI
 */
public class LoginManager2 {
	private static final String TAG = LoginManager2.class.getSimpleName();
	/**
	 * Dereferenced without a null check by both handlers, resetLogin and the close button, so
	 * setCallback must run before any login starts.
	 */
	public LoginCallback callback;

	public Activity activity;
	public AlertDialog dialog;
	public long lastUpdateTime = 0L;
	/**
	 * Display size recorded at the last layout; the 10001 poll compares the current size against
	 * it to decide whether to rebuild the dialog.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Maps a server user id (the "u" value, or a role id after a quick registration) to the Google
	 * user id it was created under; reportRoleInfo only proceeds when a lookup matches
	 * GOOGLEEntry.mUserid.
	 */
	private Map<String, String> userMap = new HashMap<>();
	/**
	 * Set when the server answers with usage "create"; the next reportRoleInfo binds that role id
	 * to the Google id and clears the flag.
	 */
	private boolean creatingUser = false;
	private int loginUiState = 1;
	public String userId;
	public String token;
	public String email;

	GoogleSignInClient signInClient;
	// 是否使用了上次缓存的谷歌账号登录，失败时需重新发起登录
	boolean signingIn = false;

	private Button closeButton;

	/**
	 * The "id" from the fetchGoogleUser reply, sent back as 3rd_id by requestUserInfoWithSdk; it
	 * becomes an empty string when the reply has no id.
	 */
	private String thirdId;

	private static LoginManager2 instance;

	public LoginManager2(Activity activity) {
		Logger.log();
		this.activity = activity;
	}

	/**
	 * Creates the shared instance lazily and rebinds the activity on every call, so resources,
	 * dialogs and intents always use the most recent activity passed in.
	 */
	public static LoginManager2 getInstance(Activity activity) {
		if (instance == null) {
			instance = new LoginManager2(activity);
		}
		instance.activity = activity;
		return instance;
	}

	/**
	 * UserInfo查询请求回调
	 */
	public Handler userInfoHandler = new Handler() {
		// Handles the fetchGoogleUser reply: the body is run through CommonUtil.decode, read as
		// UTF-8 JSON, and code "0" means success. For example, {"code":"0","id":"abc"} sets
		// thirdId to "abc" and posts success, while {"code":"1","data":"{}"} shows the fail text
		// plus TOKEN_EXPIRED and resets.
		public void handleMessage(Message msg) {
			Logger.log();
			Logger.log("my msg.what:" + msg.what);
			if (msg.what == HttpRequest.MSG_OK) {
				try {
					byte[] jsonBytes = (byte[]) msg.obj;
					byte[] jsonRspByte = CommonUtil.decode(jsonBytes);
					String jsonRspStr = new String(jsonRspByte, "utf-8");
					Logger.log(jsonRspStr);
					JSONObject jobj = new JSONObject(jsonRspStr);

					String code = "";
					if (jobj.has("code")) {
						code = jobj.getString("code");
					}

					String id = "";
					if (jobj.has("id")) {
						id = jobj.getString("id");
					}
					// Assigned before the code check, so a failing reply also overwrites thirdId.
					thirdId = id;

					if (!CommonUtil.isEmpty(code)
							&& "0".equals(code)) {
						// These statics must be set before sendLoginSuccess, because
						// onLoginComplete and requestUserInfoWithSdk read them instead of the
						// instance fields.
						GOOGLEEntry.mUserid = userId;
						GOOGLEEntry.mToken = token;
						GOOGLEEntry.mEmail = email;
						sendLoginSuccess();
						return;
					} else {
						String data = jobj.optString("data");

						if (CommonUtil.isEmpty(data) || "{}".equals(data)) {
							data = "TOKEN_EXPIRED";
						}

						// Posted through uiHandler rather than shown directly, so the toast is
						// created by the handler's case 100.
						postToast(activity.getString(ResourceUtils.getStringId(activity, "sdk_login_fail")) + data);
						resetLogin();
						return;
					}
				} catch (Exception e) {
					postToast(activity.getString(ResourceUtils.getStringId(activity, "sdk_login_fail")) + "HTTP_VAL_RSP_ERR");
					e.printStackTrace();
				}
			} else {
				postToast(activity.getString(ResourceUtils.getStringId(activity, "sdk_login_fail")) + "HTTP_VAL_ERR");
			}
			// Reached only after a parse exception or a non-OK status; both branches above return
			// early, so resetLogin runs once per reply.
			resetLogin();
		}
	};

	/**
	 * 处理异步页面回调，未处理的消息弹出失败提示
	 */
	public Handler uiHandler = new Handler() {
		// Every handled case returns; a case that breaks, an unknown what, or an MSG_OK whose
		// parsing throws falls through to showFailPopup.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				// 通用的toast提示msg.obj为具体提示的文字
				case 100:
					String toastMsg = (String)msg.obj;
					Toast.makeText(activity, toastMsg, Toast.LENGTH_SHORT).show();
					return;
				case 101:
					// 参数为登录界面当前要显示的状态
					int state = (Integer)msg.obj;
					setLoginUiState(state);
					return;
				// 登录失败
				case 102:
					resetLogin();
					return;
				// 登录成功后续处理
				case 103:
					onLoginComplete();
					return;
				case 201:
					// 启动登录
					startLogin();
					return;
				// 向服务器校验谷歌账号
				case 204:
					fetchGoogleUser();
					return;
				// While the dialog is showing, this re-posts itself every 500 ms and rebuilds the
				// layout when the display size changes. The close button's visibility is carried
				// over because setupDialogLayout hides it again. Once the dialog is gone the chain
				// stops.
				case 10001:
					if (dialog != null && dialog.isShowing()) {
						DisplayMetrics dm = activity.getResources().getDisplayMetrics();
						int h = dm.heightPixels;
						int w = dm.widthPixels;
						if (w != screenWidth || h != screenHeight) {
							int oldStatus = getCloseButtonVisibility();
							setupDialogLayout();
							if (oldStatus == View.VISIBLE) {
								showCloseButton();
							}
						}
						// Removing first keeps at most one pending poll even if this message was
						// also posted elsewhere.
						uiHandler.removeMessages(10001);
						uiHandler.sendEmptyMessageDelayed(10001, 500);
					}
					return;
				case 10005:
					showCloseButton();
					return;
				// Reply to requestUserInfoWithSdk, decoded the same way as in userInfoHandler.
				case HttpRequest.MSG_OK:
					try {
						byte[] jsonBytes = (byte[]) msg.obj;
						byte[] jsonRspByte = CommonUtil.decode(jsonBytes);
						String jsonRspStr = new String(jsonRspByte, "utf-8");
						JSONObject jobj = new JSONObject(jsonRspStr);

						// A "create" reply is reported as "quickreg" with the server's cpid and
						// cpuid and no token. creatingUser stays set so the next role report can
						// map the role id.
						if (jobj.has("usage") && "create".equals(jobj.getString("usage"))) {
							creatingUser = true;
							String cpid = jobj.getString("cpid");
							String cpuid = jobj.getString("cpuid");
							callback.onSuccess("quickreg", new JSONObject()
									.put("logintype", GOOGLEEntry.mLoginType + "")
									.put("cpid", cpid)
									.put("cpuid", cpuid).toString(), "");
							closeLoginDialog();
							return;
						}

						// getString throws when "uid", "u" or "p" is missing; the exception is
						// caught below and ends in showFailPopup.
						String nick = jobj.getString("uid");
						String userId = jobj.getString("u");
						String token = jobj.getString("p");

						if (userId == null || "".equals(userId)) {
							showFailPopup();
							return;
						}

						creatingUser = false;
						// Without this entry, later role reports for this user id would fail the
						// match check in reportRoleInfo.
						userMap.put(userId, GOOGLEEntry.mUserid);

						callback.onSuccess("auth", new JSONObject()
								.put("logintype", GOOGLEEntry.mLoginType + "")
								.put("nickname", nick)
								.put("userid", userId)
								.put("token", token)
								.put("cpid", "google")
								.put("cpuid", GOOGLEEntry.mUserid).toString(), "");
						closeLoginDialog();
						try {
							String iscreate = "0";
							if (jobj.has("iscreate")) {
								iscreate = jobj.getString("iscreate");
							}
							// An "iscreate" of "1", in any case, triggers a create role report
							// with default values. Errors here are only logged, so the auth
							// success already delivered stands.
							if ("1".equalsIgnoreCase(iscreate)) {
								JSONObject data = new JSONObject();
								data.put("actionType", "create");
								data.put("roleId", userId);
								data.put("roleName", nick);
								data.put("roleLevel", "0");
								data.put("roleVip", "0");
								data.put("roleServId", "0");
								data.put("roleServName", "s0");
								data.put("roleBalance1", "0");
								reportRoleInfo(data.toString());
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						return;
					} catch (Exception e) {
						// 解析失败时弹出重试框
					}
					break;
				default:
					break;
			}

			showFailPopup();
		};
	};

	private void postToast(String message) {
		uiHandler.sendMessage(uiHandler.obtainMessage(100, message));
	}

	/**
	 * Sizes the dialog window to the full display in pixels, inflates the login layout and wires
	 * the close button, which dismisses the dialog and reports onClose. The button starts
	 * INVISIBLE and is revealed later by showCloseButton. Any exception is only logged.
	 */
	private void setupDialogLayout() {
		if (this.dialog == null) {
			return;
		}

		try {
			DisplayMetrics dm = this.activity.getResources().getDisplayMetrics();
			this.screenHeight = dm.heightPixels;
			this.screenWidth = dm.widthPixels;
			Window mWindow = this.dialog.getWindow();
			mWindow.addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
			android.view.WindowManager.LayoutParams mAttributes = mWindow.getAttributes();
			mAttributes.width = this.screenWidth;
			mAttributes.height = this.screenHeight;
			this.dialog.getWindow().setAttributes(mAttributes);
			final int layoutId = ResourceUtils.getLayoutId(this.activity, "gmo_sdk_login_cmn_layout");
			this.dialog.setContentView(layoutId);
			final int closeButtonId = ResourceUtils.getId(this.dialog.getContext(), "btnclose");
			View.OnClickListener listener = new View.OnClickListener() {
				public void onClick(View v) {
					if (v.getId() == closeButtonId) {
						dialog.dismiss();
						callback.onClose();
					}
				}
			};
			this.closeButton = this.dialog.findViewById(closeButtonId);
			this.closeButton.setOnClickListener(listener);
			this.closeButton.setVisibility(View.INVISIBLE);
			logState(loginUiState);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels a pending 10005 so the button is not shown a second time. It looks the button up
	 * again because the layout may have been rebuilt since the field was set.
	 */
	public void showCloseButton() {
		Logger.log();
		uiHandler.removeMessages(10005);
		try {
			if (this.dialog == null) {
				return;
			}

			int closeButtonId = ResourceUtils.getId(this.dialog.getContext(), "btnclose");
			this.closeButton = this.dialog.findViewById(closeButtonId);
			if (this.closeButton != null) {
				this.closeButton.setVisibility(View.VISIBLE);
			}
			return;
		} catch (Exception e) {}
	}

	public void logState(int state) {
		Logger.log("state=" + state);
	}

	public void setCallback(LoginCallback callback) {
		this.callback = callback;
	}

	/**
	 * Handles the account returned by Google sign-in.
	 */
	public void onSignedIn(GoogleSignInAccount account) {
		if (account == null) {
			sendLoginFail();
			return;
		}

		this.userId = account.getId();
		this.token = account.getIdToken();
		this.email = account.getEmail();

		Logger.log(this.userId);
		Logger.log(this.email);
		requestUserInfoLater();
	}

	/**
	 * ====== SDK API ========
	 */
	public void reportRoleInfo(String roleInfo) {
		Logger.log();
		Logger.log(roleInfo);
		if (CommonUtil.isEmpty(GOOGLEEntry.mUserid)) {
			Logger.log("====warning: userid empty");
			return;
		}

		try {
			JSONObject jobj = new JSONObject(roleInfo);
			String actionType = "";

			if (jobj.has("actionType")) {
				actionType = jobj.getString("actionType");
			}
			// Missing keys fall back to defaults: "0" for level, vip, server id and sex, "s0" for
			// the server name, and "10" for the balance, which is read from the roleBalance1 key.
			RoleInfo.roleId = jobj.has("roleId") ? 	jobj.getString("roleId"): "";
			RoleInfo.roleName = jobj.has("roleName") ? jobj.getString("roleName") : "";
			RoleInfo.roleLevel = jobj.has("roleLevel") ? jobj.getString("roleLevel") : "0";
			RoleInfo.roleVip = jobj.has("roleVip") ? jobj.getString("roleVip") : "0";
			RoleInfo.roleServId = jobj.has("roleServId") ? jobj.getString("roleServId") : "0";
			RoleInfo.roleServName = jobj.has("roleServName") ? jobj.getString("roleServName") : "s0";
			RoleInfo.roleSex = jobj.has("roleSex") ? jobj.getString("roleSex") : "0";
			RoleInfo.roleBalance = jobj.has("roleBalance1") ? jobj.getString("roleBalance1") : "10";

			if (creatingUser) {
				creatingUser = false;
				userMap.put(RoleInfo.roleId, GOOGLEEntry.mUserid);
			}

			String accountId = jobj.optString("accountId");
			String userid = "";

			// accountId is tried first; the lookup falls back to the role id when accountId is
			// absent or unmapped.
			if (!CommonUtil.isEmpty(accountId)) {
				userid = userMap.get(accountId);
			}

			if (CommonUtil.isEmpty(userid)) {
				userid = userMap.get(RoleInfo.roleId);
			}
			if (CommonUtil.isEmpty(userid) || !userid.equals(GOOGLEEntry.mUserid)) {
				Logger.log(userid, GOOGLEEntry.mUserid, RoleInfo.roleId, "-----not match, can't be reported");
				return;
			}

			if ("create".equals(actionType)) {
			} else if ("login".equals(actionType)) {
			} else if ("levelUp".equals(actionType)) {
			} else if ("exitServer".equals(actionType)) {
			}

			String pointValue = "";
			String cTimeStamp = "";
			if (jobj.has("pointValue")) {
				pointValue = jobj.getString("pointValue");
			}
			if (jobj.has("cTimeStamp")) {
				cTimeStamp = jobj.getString("cTimeStamp");
			}
			if (!(CommonUtil.isEmpty(pointValue) || CommonUtil.isEmpty(cTimeStamp))) {
				try {
					Map<String, Long> pm = new HashMap<>();
					pm.put("pointValue", Long.parseLong(pointValue));
					pm.put("cTimeStamp", Long.parseLong(cTimeStamp));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns VISIBLE only when the button exists and is visible; a missing dialog, a missing
	 * button or any exception gives INVISIBLE.
	 */
	public int getCloseButtonVisibility() {
		Logger.log();
		int visible = View.INVISIBLE;
		try {
			if (this.dialog == null) {
				return visible;
			}
			int closeButtonId = ResourceUtils.getId(this.dialog.getContext(), "btnclose");
			this.closeButton = this.dialog.findViewById(closeButtonId);
			if (this.closeButton != null && this.closeButton.getVisibility() == View.VISIBLE) {
				visible = View.VISIBLE;
			}
			return visible;
		} catch (Exception e) {}
		return visible;
	}

	/**
	 * 设置登录界面显示状态
	 */
	public void setLoginUiState(int state) {
		Logger.log("setLoginUIStateMain", state + "");
		this.loginUiState = state;
	}

	/**
	 * dismissDialog must run before the new dialog is assigned, otherwise it would null the new
	 * one. The dialog cannot be cancelled by touch or back. The close button appears after 4 s,
	 * the size poll starts after 500 ms, and then sign-in begins.
	 */
	public void showLoginDialog() {
		Logger.log();
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			dismissDialog();
			this.dialog = builder.create();
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			setupDialogLayout();

			uiHandler.sendEmptyMessageDelayed(10005, 4000);
			uiHandler.sendEmptyMessageDelayed(10001, 500);
			this.logState(2);
			startLogin();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gated on GooglePayProcessor.setupState. With 1 it only toasts; with 0 or -1 it calls
	 * setupIab and returns without signing in; any other value proceeds. A cached account sets
	 * signingIn, so a later resetLogin retries once with the account picker.
	 */
	public void startLogin() {
		Logger.log();
		this.logState(2);
		try {
			GooglePayProcessor ins = GooglePayProcessor.getInstance(activity);
			Logger.log("ins.m_initStatus=" + ins.setupState);
			if (ins.setupState == 1) {
				postToast(this.activity.getString(ResourceUtils.getStringId(this.activity, "sdk_login_initing")));
				return;
			} else if (ins.setupState == 0 || ins.setupState == -1) {
				ins.setupIab(this.activity);
				return;
			}
			Logger.log("login===info", "user start login");
			try {
				GoogleSignInOptions.Builder gsib = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
				gsib.requestEmail();
				gsib.requestIdToken(this.activity.getString(ResourceUtils.getStringId(this.activity, "server_client_id")));
				GoogleSignInOptions googleSignInOptions = gsib.build();
				this.signInClient = GoogleSignIn.getClient(this.activity, googleSignInOptions);

				GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
				if (account != null) {
					Logger.log("GoogleSignIn.getLastSignedInAccount", account.getId());
					signingIn = true;
					onSignedIn(account);
					return;
				}

				signingIn = false;
				Intent signInIntent = this.signInClient.getSignInIntent();
				// The sign-in result arrives through the activity's onActivityResult under request
				// code 6689.
				this.activity.startActivityForResult(signInIntent, 6689);
			} catch (Exception e) {
				e.printStackTrace();
				resetLogin();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always shows the account picker. signingIn is cleared first, so if this login also fails,
	 * resetLogin ends with onClose instead of looping.
	 */
	public void startNewLogin() {
		Logger.log(TAG, "loginNew");
		signingIn = false;
		try {
			GoogleSignInOptions.Builder gsib = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
			gsib.requestEmail();
			gsib.requestIdToken(this.activity.getString(ResourceUtils.getStringId(this.activity, "server_client_id")));
			GoogleSignInOptions googleSignInOptions = gsib.build();
			this.signInClient = GoogleSignIn.getClient(this.activity, googleSignInOptions);

			Intent signInIntent = this.signInClient.getSignInIntent();
			this.activity.startActivityForResult(signInIntent, 6689);
		} catch (Exception e) {
			e.printStackTrace();
			sendLoginFail();
		}
	}

	public void requestUserInfoLater() {
		uiHandler.sendEmptyMessage(204);
	}

	/**
	 * Builds a form body from the CommonInfo params, skipping null values, then appends the
	 * URL-encoded Google fields. For example, params {a=1, b=null} give
	 * "a=1&3rd_cpid=google&3rd_userid=…&", with a trailing "&". A null id, token or email makes
	 * URLEncoder.encode throw, which ends in resetLogin.
	 */
	public void fetchGoogleUser() {
		Logger.log();
		try {
			RequestParams params = new RequestParams();
			Map request_map = params.getParams();

			request_map.put("cmdType", String.valueOf(208));//208	登陆GOOGLE
			request_map.put("http_url", ServerConfig.baseUrl + "/g/sdkv2/gguser.jsp");
			request_map.put("http_type", "3");

			StringBuilder sbHttpData = new StringBuilder();
			Map<String, String> httpData = (CommonInfo.getInstance(this.activity)).params;
			for (Object key : httpData.keySet().toArray()) {
				if (httpData.get(key) != null) {
					sbHttpData.append((key + "=" + httpData.get(key.toString()) + "&"));
				}
			}

			sbHttpData.append("3rd_cpid=google&");
			sbHttpData.append("3rd_userid=").append(URLEncoder.encode(this.userId,"utf-8")).append("&");
			sbHttpData.append("3rd_token=").append(URLEncoder.encode(this.token, "utf-8")).append("&");
			sbHttpData.append("3rd_email=").append(URLEncoder.encode(this.email, "utf-8")).append("&");

			request_map.put("http_data", sbHttpData.toString());
			// The reply goes to userInfoHandler, not uiHandler.
			new HttpRequest(this.activity).send(this.userInfoHandler, params, null, false);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			resetLogin();
		}
	}

	/**
	 * 发送登录成功消息
	 */
	public void sendLoginSuccess() {
		Logger.log();
		uiHandler.sendEmptyMessage(103);
	}

	/**
	 * 登录成功后回调登录成功通知，普通登录时再请求服务器获取用户信息
	 */
	public void onLoginComplete() {
		Logger.log();
		GOOGLEEntry.setSdkUid(this.activity, GOOGLEEntry.mUserid);
		this.logState(2);
		try {
			if (!CommonUtil.isEmpty(GOOGLEEntry.mUserid)) {
				if (GOOGLEEntry.mLoginType == GOOGLEEntry.LOGIN_TYPE_PAY) {
					callback.onSuccess("auth", new JSONObject()
							.put("logintype", GOOGLEEntry.mLoginType + "")
							.put("cpid", "google")
							.put("cpuid", GOOGLEEntry.mUserid).toString(), "");
					closeLoginDialog();
					GooglePayProcessor.getInstance(activity).pay();
				} else if (GOOGLEEntry.mLoginType == GOOGLEEntry.LOGIN_TYPE_BND) {
					callback.onSuccess("auth", new JSONObject()
							.put("logintype", GOOGLEEntry.mLoginType + "")
							.put("cpid", "google")
							.put("cpuid", GOOGLEEntry.mUserid).toString(), "");
					closeLoginDialog();
				} else {
					requestUserInfoWithSdk();
				}
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.resetLogin();
	}

	/**
	 * 发送登录失败消息
	 */
	public void sendLoginFail() {
		Logger.log();
		uiHandler.sendEmptyMessage(102);
	}

	/**
	 * 登录失败的统一入口，清除登录信息；如果使用了缓存账号，则重新弹出谷歌登录
	 */
	public void resetLogin() {
		Logger.log();
		signOutGoogle();
		GOOGLEEntry.mUserid = "";
		GOOGLEEntry.mToken = "";
		GOOGLEEntry.setSdkUid(this.activity, GOOGLEEntry.mUserid);
		this.loginUiState = 1;
		this.logState(1);
		closeLoginDialog();

		if(this.signingIn) {
			this.signingIn = false;
			this.startNewLogin();
		} else {
			callback.onClose();
		}
	}

	/**
	 * Builds a client with the same options used for sign-in so that the signed-in session is
	 * signed out; the result of signOut is not awaited.
	 */
	public void signOutGoogle() {
		Logger.log();
		try {
			GoogleSignInOptions.Builder gsib = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
			gsib.requestEmail();
			gsib.requestIdToken(this.activity.getString(ResourceUtils.getStringId(this.activity, "server_client_id")));
			GoogleSignInOptions googleSignInOptions = gsib.build();
			this.signInClient = GoogleSignIn.getClient(this.activity, googleSignInOptions);
			this.signInClient.signOut();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removing both delayed messages stops the size poll and the close-button reveal from acting
	 * after the dialog is closed.
	 */
	public void dismissDialog() {
		if (this.uiHandler != null) {
			uiHandler.removeMessages(10001);
			uiHandler.removeMessages(10005);
		}

		if (this.dialog != null && this.dialog.isShowing())
			this.dialog.dismiss();
		this.dialog = null;
	}

	/**
	 * 关闭登录的controller界面
	 */
	public void closeLoginDialog() {
		Logger.log();
		dismissDialog();
	}

	/**
	 * 请求服务器判定是不是可以登录成功，回调登录成功通知
	 */
	public void requestUserInfoWithSdk() {
		Logger.log();
		String userId = GOOGLEEntry.mUserid;
		String token = GOOGLEEntry.mToken;
		String email = GOOGLEEntry.mEmail;
		if (CommonUtil.isEmpty(userId)) {
			this.resetLogin();
			return;
		}
		this.logState(2);
		try {
			RequestParams params = new RequestParams();
			Map request_map = params.getParams();

			request_map.put("cmdType", String.valueOf(208));//208	登陆GOOGLE
			// http_url is set here only when the region is SG, ignoring case.
			if("SG".equalsIgnoreCase(ServerConfig.region)) {
				request_map.put("http_url", "https://sg.app.gameserver.example:9000/g/bbsgm/csg.jsp");
			}
			request_map.put("http_type", "3");

			StringBuilder sbHttpData = new StringBuilder();
			Map<String, String> httpData = (CommonInfo.getInstance(this.activity)).params;
			for (Object key : httpData.keySet().toArray()) {
				if (httpData.get(key) != null) {
					sbHttpData.append((key + "=" + httpData.get(key.toString()) + "&"));
				}
			}

			sbHttpData.append("3rd_cpid=google&");
			sbHttpData.append("3rd_uid=" + userId + "&");
			sbHttpData.append("3rd_email=" + URLEncoder.encode(CommonUtil.nullToEmpty(email), "utf-8") + "&");
			sbHttpData.append("3rd_id=" + this.thirdId + "&");

			request_map.put("http_data", sbHttpData.toString());
			Logger.log("LoginUI getUserInfo2 mHandler", String.valueOf(uiHandler));
			new HttpRequest(this.activity).send(uiHandler, params, null, false);
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses a separate PopupDialog, so the login dialog field is left alone. Confirm repeats
	 * requestUserInfoWithSdk with the same statics, and cancel runs resetLogin.
	 */
	public void showFailPopup() {
		final PopupDialog dialog = new PopupDialog(activity);
		dialog.setType(2);
		dialog.setTitle(activity.getString(ResourceUtils.getStringId(activity, "sdk_pop_title")));
		dialog.setMessage(activity.getString(ResourceUtils.getStringId(activity, "sdk_pop_fail_body")));
		dialog.setPopupCallback(new PopupDialog.PopupCallback(){
			public void onConfirm() {
				dialog.dismiss();
				requestUserInfoWithSdk();
			}

			public void onCancel() {
				dialog.dismiss();
				resetLogin();
			}
		});
		dialog.show();
	}
}
