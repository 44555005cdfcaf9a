/*
 * Bridges UCGameSdk to the ChannelBase contract. init registers an SDKEventReceiver whose
 * @Subscribe handlers turn SDK events into fuseResponse callbacks for init, login, account switch,
 * logout and exit, or into log lines for order events. It then starts the SDK with ids read from
 * manifest metadata. The initialized flag is set only by the event-1 handler; it gates login and
 * logout and stops init from registering twice. Payments send a parameter map signed by buildSign
 * with the app key, and role data is parsed and submitted on a background thread.
 */
package cn.draritro.gamesdk.channel.impl.uc;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.draritro.component.tools.encryption.K3EncryptionHelper;
import cn.draritro.component.tools.log.K3LogMode;
import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.component.tools.thread.K3ThreadManager;
import cn.draritro.gamesdk.base.entity.ChannelLoginResult;
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.LoginInfo;
import cn.draritro.gamesdk.base.inter.IFuseResponse;
import cn.draritro.gamesdk.base.inter.IResponse;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.channel.ChannelBase;
import cn.uc.gamesdk.UCGameSdk;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonSdkImplUc extends ChannelBase {
	/**
	 * Flips to true only inside the event-1 handler and is never reset here, so after one
	 * successful init, later init calls only reach the base class.
	 */
	private boolean initialized = false;

	/**
	 * Kept so onDestroy can unregister the same receiver instance.
	 */
	private SDKEventReceiver eventReceiver;

	@Override
	public String getSdkVersion() {
		return "9.5.8.0_7.6.6.5";
	}

	@Override
	public String getChannelName() {
		return "uc";
	}

	@Override
	public void init(Activity activity, KKKGameInitInfo gameInitInfo, IFuseResponse response) {
		// Called before the initialized check, so the base class sees every init call, even
		// repeated ones.
		super.init(activity, gameInitInfo, response);
		if (initialized) return;
		// Handlers are keyed by their @Subscribe event number, and each null-checks fuseResponse
		// before reporting.
		eventReceiver = new SDKEventReceiver() {

			@Subscribe(event = 1)
			private void onInitSucc() {
				initialized = true;
				K3Logger.d(K3LogMode.INIT, "uc onInitSucc");
				if (fuseResponse != null) fuseResponse.onInit(0L, "初始化成功");
			}

			@Subscribe(event = 2)
			private void onInitFailed(String data) {
				K3Logger.d(K3LogMode.INIT, "uc onInitFailed. msg=" + data);
				if (fuseResponse != null) fuseResponse.onInit(-1L, "初始化失败");
			}
			

			// An account switch runs the same login path as a normal login, but with notify true
			// so the switch result is sent back to UCGameSdk.
			@Subscribe(event = 23)
			private void onAccountSwitchRequest(String sid) {
				K3Logger.d("uc onAccountSwitchRequest:" + sid);
				notifyLogin(sid, true);
			}

			@Subscribe(event = 4)
			private void onLoginSucc(String sid) {
				K3Logger.d(K3LogMode.LOGIN_REGISTER, "uc onLoginSucc");
				notifyLogin(sid, false);
			}

			@Subscribe(event = 5)
			private void onLoginFailed(String msg) {
				K3Logger.d("uc onLoginFailed");
				if (fuseResponse != null) fuseResponse.onLogin(-1L, "渠道登录失败", null, null);
			}

			@Subscribe(event = 13)
			private void onLogoutSucc() {
				K3Logger.d("uc onLogoutSucc");
				if (fuseResponse != null) fuseResponse.onLogout(0L, "账号登出");
			}

			// A logout failure is only logged; the fuse layer is not told.
			@Subscribe(event = 14)
			private void onLogoutFailed() {
				K3Logger.d("uc onLogoutFailed");
			}

			// Exit and exit-cancel both report through onExit, with 0 for leaving and -1 for
			// continuing the game.
			@Subscribe(event = 15)
			private void onExit(String data) {
				if (fuseResponse != null) fuseResponse.onExit(0L, "游戏退出");
			}

			@Subscribe(event = 16)
			private void onExitCanceled(String data) {
				if (fuseResponse != null) fuseResponse.onExit(-1L, "继续游戏");
			}

			// Order creation only logs the order fields; no handler in this class reports a
			// payment result to fuseResponse.
			@Subscribe(event = 7)
			private void onCreateOrderSucc(OrderInfo orderInfo) {
	              
	            	K3Logger.d(getChannelName()+"uc onCreateOrderSucc");
	    			if (orderInfo != null) {
	    				StringBuilder s = new StringBuilder();
	    				s.append(String.format("'orderId':'%s'", orderInfo.getOrderId())).append(String.format("'orderAmount':'%s'", orderInfo.getOrderAmount())).append(String.format("'payWay':'%s'", orderInfo.getPayWay())).append(String.format("'payWayName':'%s'", orderInfo.getPayWayName()));
	    				K3Logger.d(getChannelName()+" create order: " + s);
	    			} else {
	    				K3Logger.d(getChannelName()+" create order: is null");
	    			}

			}

			// Logs the order under the same "create order" label when the user leaves payment;
			// nothing is reported.
			@Subscribe(event = 8)
			private void onPayUserExit(OrderInfo orderInfo) {
				K3Logger.d("uc onPayUserExit");
      	          	if (orderInfo != null) {
    				StringBuilder s = new StringBuilder();
    				s.append(String.format("'orderId':'%s'", orderInfo.getOrderId())).append(String.format("'orderAmount':'%s'", orderInfo.getOrderAmount())).append(String.format("'payWay':'%s'", orderInfo.getPayWay())).append(String.format("'payWayName':'%s'", orderInfo.getPayWayName()));
    				K3Logger.d(getChannelName()+" create order: " + s);
    			}
				
			}

		};
		// Registered before initSdk, so the receiver is in place when the init result events
		// arrive.
		UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
		K3Logger.d("init uc registerSDKEventReceiver ");
		ParamInfo gameParamInfo = new ParamInfo();
		// A cpId of 0 is treated as absent and not set.
		int cpId = MetaDataUtil.getCPID(activity);
		if (cpId != 0) gameParamInfo.setCpId(cpId);
		// Expected as {gameId, serverId}, and both must parse as decimal ints, since a
		// NumberFormatException from parseInt is not caught here. Any other shape skips initSdk
		// and reports init failure directly.
		String[] gameIdAndServerId = MetaDataUtil.getUCParams(activity);
		if (gameIdAndServerId != null && gameIdAndServerId.length == 2) {
			gameParamInfo.setGameId(Integer.parseInt(gameIdAndServerId[0]));
			gameParamInfo.setServerId(Integer.parseInt(gameIdAndServerId[1]));
			gameParamInfo.setEnablePayHistory(true);
			gameParamInfo.setEnableUserChange(false);
			// Orientation follows the activity's current configuration; an undefined orientation
			// leaves it unset.
			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// 横屏
				gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);
			} else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// 竖屏
				gameParamInfo.setOrientation(UCOrientation.PORTRAIT);
			}
			SDKParams sdkParams = new SDKParams();
			sdkParams.put("gameParams", gameParamInfo);
			sdkParams.put("debugMode", false);
			// Null when the launching intent carries no data URI.
			String pullupInfo = activity.getIntent().getDataString();
			K3Logger.d("uc pullupInfo " + pullupInfo);
			sdkParams.put("pullup_info", pullupInfo);
			// 游戏是否已经请求过权限
			sdkParams.put("game_had_request_permission", false);
			try {
				UCGameSdk.defaultSdk().initSdk(activity, sdkParams);
				K3Logger.d("uc initSdk");
			} catch (AliLackActivityException e) {
				K3Logger.d(K3LogMode.INIT, "uc init exception. " + e.getMessage());
				e.printStackTrace();
			}
		} else {
			K3Logger.d(K3LogMode.INIT, "初始化失败，参数错误");
			if (fuseResponse != null) fuseResponse.onInit(-1L, "初始化失败，参数错误");
		}
	}

	/**
	 * sid comes from the login or switch event, and notify is true only for an account switch. The
	 * fuse layer receives a success result with the JSON payload, plus an IResponse that it calls
	 * back later.
	 */
	private void notifyLogin(final String sid, final boolean notify) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("sid", sid);
			// Ids are re-read from metadata on each login through the inherited activity field,
			// which must already be set.
			jo.put("cpId", MetaDataUtil.getCPID(activity));
			jo.put("gameId", MetaDataUtil.getAppId(activity));
			jo.put("channelId", "0");
			jo.put("serverId", MetaDataUtil.getServerSeqNum(activity));
			// getChannelName() returns "uc" in this class, so this key is added only by a subclass
			// that reports "wandou".
			if (getChannelName().equals("wandou")) {
				jo.put("platform_api_version", "2");
			}
			if (fuseResponse != null) fuseResponse.onLogin(0L, "渠道登录成功", new ChannelLoginResult(jo), new IResponse() {

				@Override
				public void onResponse(int what, String message, Object data) {
					handleResponse(what, message, (JSONObject) data);
				}

				// what and message are ignored; data is cast to JSONObject in onResponse, so it
				// must be a JSONObject or null.
				public void handleResponse(int what, String message, JSONObject data) {
					// 切换账号时需回馈 UC 切换结果
					if (notify) {
						K3Logger.d(K3LogMode.LOGIN_REGISTER, "notify uc switchUcAccount");
						SDKParams sdkParams = new SDKParams();
						// accountId is read from the CommonBackLoginInfo singleton when the
						// response arrives, not when notifyLogin ran, so it reflects whatever was
						// stored by then.
						sdkParams.put("accountId", CommonBackLoginInfo.getInstance().userId);
						sdkParams.put("sid", sid);
						sdkParams.put("success", true);
						try {
							// Uses the activity field as it is at response time, which may differ
							// from the activity current when the event fired.
							UCGameSdk.defaultSdk().switchAccountCallback(CommonSdkImplUc.this.activity, sdkParams);
						} catch (Exception e) {
							K3Logger.d(K3LogMode.LOGIN_REGISTER, "uc switchUcAccount exception." + e.getMessage());
							e.printStackTrace();
						}
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			K3Logger.d(K3LogMode.LOGIN_REGISTER, "uc onLoginSucc exception.");
		}
	}

	@Override
	public void login(Activity activity, LoginInfo loginInfo) {
		K3Logger.d(K3LogMode.LOGIN_REGISTER, "uc login");
		// Until the event-1 handler fires, login returns silently with no onLogin callback.
		if (!initialized) {
			K3Logger.d(K3LogMode.LOGIN_REGISTER, "uc login -> 未初始化成功，不能登录");
			return;
		}
		this.activity = activity;
		try {
			// Nothing is returned here; results reach the fuse layer only through the receiver's
			// login handlers.
			UCGameSdk.defaultSdk().login(activity, null);
		} catch (AliNotInitException e) {
			K3Logger.d(K3LogMode.LOGIN_REGISTER, "uc login AliNotInitException. " + e.getMessage());
			e.printStackTrace();
		} catch (AliLackActivityException e) {
			K3Logger.d(K3LogMode.LOGIN_REGISTER, "uc login AliLackActivityException. " + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void pay(Activity activity, KKKGameChargeInfo info, JSONObject chargeResult) {
		K3Logger.d(K3LogMode.PAY, "uc charge");

		this.activity = activity;
		// Every value is a String; a null getter result stays in the map but is skipped by
		// buildSign.
		HashMap<String, String> product = new HashMap<String, String>();
		product.put("callbackInfo", info.getCallBackInfo());
		product.put("serverId", info.getServerId());
		product.put("roleId", info.getRoleId());
		product.put("roleName", info.getRoleName());
		product.put("grade", info.getRoleLevel());
		product.put("notifyUrl", info.getChannelNotifyUrl());
		// The amount is divided by 100 and formatted with two decimals, e.g. 648 gives "6.48" and
		// 100 gives "1.00".
		String price = new DecimalFormat(".00").format(info.getAmount() / 100.0);
		K3Logger.d("price = " + price);
		product.put("amount", price);
		product.put("cpOrderId", info.getOrderId());
		product.put("accountId", CommonBackLoginInfo.getInstance().userId);
		K3Logger.d("Chargeuid = " + CommonBackLoginInfo.getInstance().userId);
		// 默认为MD5签名
		product.put("signType", "MD5");

		SDKParams sdkParams = new SDKParams();
		// The signature is computed from product, so every field must be put there before
		// buildSign runs; signType is in the map but is left out of the signed string.
		sdkParams.putAll(product);
		sdkParams.put("sign", buildSign(product, MetaDataUtil.getAppkey(activity)));

		try {
			UCGameSdk.defaultSdk().pay(activity, sdkParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the MD5 payment signature from a sorted copy of params, leaving the input map
	 * unchanged.
	 */
	public static String buildSign(Map<String, String> params, String appkey) {
	        // 1 对参数按key做字典排序
	        Map<String, String> signParamsMap = new TreeMap<String, String>(params);
	        StringBuilder signSrc = new StringBuilder(1024);

	        // 2 将排序后参数拼成字符串，并带上appkey
	        for (Map.Entry<String, String> entry : signParamsMap.entrySet()) {
	            // sign and signType never take part, and entries with null values are dropped
	            // rather than written as "null".
	            if ("sign".equals(entry.getKey()) || "signType".equals(entry.getKey())) {
	                continue;
	            }

	            if (entry.getValue() == null) {
	                continue;
	            }

	            // Pairs are joined with no separator, e.g. {amount=6.48, cpOrderId=A1} gives
	            // "amount=6.48cpOrderId=A1".
	            signSrc.append(entry.getKey());
	            signSrc.append("=");
	            signSrc.append(entry.getValue());
	        }
	        K3Logger.d("要签名的参数：" + signSrc);
	        // The key is appended after logging, so the logged text omits it. Every '&' is then
	        // stripped from the whole string, including any in values or the key, before it is
	        // hashed and lowercased.
	        signSrc.append(appkey);

	        // 3 拼接后的字符串做md5sum
	        return K3EncryptionHelper.encodeByMD5(signSrc.toString().replaceAll("&", ""))
	                .toLowerCase();
	    }

	@Override
	public void logout(Activity activity) {
		K3Logger.d("uc reLogin");
		this.activity = activity;
		// The activity is stored before the initialized check, so it is updated even when logout
		// is refused.
		if (!initialized) {
			K3Logger.d("uc reLogin -> 未初始化成功，不能注销接口");
			return;
		}
		try {
			UCGameSdk.defaultSdk().logout(activity, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void roleLogin(final Activity activity, final KKKGameRoleData data) {
		this.activity = activity;
		// Runs on the K3ThreadManager executor, so submission happens off the calling thread and
		// may finish after this method returns; of the three role methods, only roleLogin also
		// stores the activity.
		K3ThreadManager.get().execute(new Runnable() {
			@Override
			public void run() {
				K3Logger.d("uc roleLogin data:" + data.toString());
				submitRoleData(activity, data);
			}
		});
	}

	@Override
	public void roleCreate(final Activity activity, final KKKGameRoleData data) {
		K3ThreadManager.get().execute(new Runnable() {
			@Override
			public void run() {
				K3Logger.d("uc roleCreate data:" + data.toString());
				submitRoleData(activity, data);
			}
		});
	}

	@Override
	public void roleUpdate(final Activity activity, final KKKGameRoleData data) {
		K3ThreadManager.get().execute(new Runnable() {
			@Override
			public void run() {
				K3Logger.d("uc roleUpdate data:" + data.toString());
				submitRoleData(activity, data);
			}
		});
	}

	/**
	 * Static, so it uses only its arguments, not the inherited activity. A missing or non-numeric
	 * creation time or level falls back to 0 because the parse exception is swallowed, e.g. "35"
	 * gives 35 and "" gives 0.
	 */
	private static void submitRoleData(Activity activity, KKKGameRoleData data) {
		// Only a log warning; submission still goes ahead, with roleCTime 0.
		if(TextUtils.isEmpty(data.getRoleCTime())){
			Log.e("commonsdk", "DATA.GETROLECTIME() IS NULL, UC审核会被拒!!!");
		}
		long roleCTime = 0;
		long roleLevel = 0;
		try{
			roleCTime = Long.valueOf(data.getRoleCTime());
		}catch(Exception e){
		}
		try{
			roleLevel = Long.valueOf(data.getRoleLevel());
		}catch(Exception e){
		}
		Log.e("commonsdk", "RoleCTime IS " + roleCTime);
		SDKParams sdkParams = new SDKParams();
		sdkParams.put("roleId", data.getRoleId());
		sdkParams.put("roleName", data.getRoleName());
		sdkParams.put("roleLevel", roleLevel);
		// The server id and name fill the zone fields.
		sdkParams.put("zoneId", data.getServerId());
		sdkParams.put("zoneName", data.getServerName());
		sdkParams.put("roleCTime", roleCTime);
		try {
			UCGameSdk.defaultSdk().submitRoleData(activity, sdkParams);
			Log.e("commonsdk", "uc submitRoleData");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("commonsdk", "uc submitRoleData exception:" + e.getMessage());
		}
	}

	@Override
	public boolean isExitSupported() {
		return true;
	}

	@Override
	public boolean exit(Activity activity) {
		this.activity = activity;
		try {
			// The outcome arrives through the receiver's exit handlers; true is returned before
			// either fires.
			UCGameSdk.defaultSdk().exit(activity, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void onDestroy(Activity activity) {
		this.activity = activity;
		// Unregisters the receiver but leaves initialized true and the field still set.
		if (eventReceiver != null) UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
	}
}
