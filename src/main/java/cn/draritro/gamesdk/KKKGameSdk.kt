/*
 * Acts as the single entry point through which the game drives the SDK, and hands almost every
 * call to the SdkManager singleton. The Application hooks attachBaseContext and initApplication
 * read a stored boolean flag. When it is set, they stop early in any process other than the main
 * package process. User-facing actions such as login, reLogin and charge are throttled by
 * per-instance timestamps. Several calls start a new log action id through K3LogIDUtils, and most
 * actions are posted to K3MainThreadExecutor. Lifecycle forwards run synchronously on the caller's
 * thread, and a few steps report to FuseSelfCheckUtil.
 */
package cn.draritro.gamesdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView

import cn.draritro.component.tools.debug.K3DebugHelper
import cn.draritro.component.tools.file.K3FileHelper
import cn.draritro.component.tools.log.K3LogIDUtils
import cn.draritro.component.tools.log.K3LogMode
import cn.draritro.component.tools.log.K3Logger
import cn.draritro.component.tools.log.K3RunLogManager
import cn.draritro.component.tools.permission.K3PermissionUtils
import cn.draritro.component.tools.permission.K3PermissionsGrantActivity
import cn.draritro.component.tools.setting.K3Host
import cn.draritro.component.tools.thread.K3MainThreadExecutor
import cn.draritro.component.tools.view.toast.K3ToastUtils
import cn.draritro.gamesdk.api.PermissionCallBack
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo
import cn.draritro.gamesdk.base.entity.KKKGameRoleData
import cn.draritro.gamesdk.base.entity.KKKGameUserInfo
import cn.draritro.gamesdk.base.entity.SdkChannelSplash
import cn.draritro.gamesdk.base.inter.IResponse
import cn.draritro.gamesdk.base.inter.KKKGameCallBack
import cn.draritro.gamesdk.base.util.FuseSelfCheckUtil
import cn.draritro.gamesdk.base.util.PermissionUtil
import cn.draritro.gamesdk.entry.CommonEvent
import cn.draritro.gamesdk.framework.ErrorHandler
import cn.draritro.gamesdk.framework.PushManager
import cn.draritro.gamesdk.framework.SdkManager

import org.json.JSONException

/**
 * KKK游戏SDK，游戏和SDK唯一接口类
 * 此SDK为单例，通过getInstance()方法获取。
 */

class KKKGameSdk private constructor() {

    /**
     * Holds the most recently created dialog so that hideSplashPage can dismiss it, and each
     * showSplashPage call replaces it.
     */
    private var splashDialog: SplashDialog? = null

    /**
     * Epoch millis of the last accepted login, where 0 means none yet, so the first call always
     * passes the 5000 ms check. reLogin also reads it.
     */
    private var lastLoginTime = 0L // 上次调用登录时间

    /**
     * Epoch millis of the last accepted reLogin, which only reLogin checks and updates.
     */
    private var lastReLoginTime = 0L // 上次调用切换账号登录时间

    /**
     * Epoch millis of the last accepted charge, which starts a 5000 ms window that rejects later
     * charge calls.
     */
    private var lastChargeTime = 0L // 上次调用充值时间

    // 获取SDK版本号
    private fun getSdkVersion(): String {
        return SdkManager.getInstance().version
    }

    // 获取融合版本号
    private fun getFuseVersion(): String {
        return SdkManager.getInstance().fuseVersion
    }

    /**
     * Caches the process name after the first lookup, and attachBaseContext and initApplication
     * share it, so each instance resolves it at most once while the flag is set.
     */
    private var processName: String? = null

    /**
     * 此方法在Application的attachBaseContext中调用
     */
    fun attachBaseContext(context: Application, base: Context) {
        logCall("attachBaseContext")
        // Sets the debug flag first so that the logging in the later steps already follows it.
        K3Logger.LOG_DEBUG = K3DebugHelper.isOwnDebug(context)
        K3RunLogManager.setContext(base) // 设置写日志setContext

        //是否需要拦截
        if (K3FileHelper.getBoolFromSp(base, "dialog_yinsi_is_agree", "is_agree")) {
            //获取进程名字
            if (processName == null) {
                processName = K3FileHelper.getProcessName(base)
            }
            // When the flag is set, any process whose name is unknown or differs from the package
            // name returns here. For example, a process named "com.game:push" for package
            // "com.game" never reaches SdkManager.attachBaseContext.
            if (processName == null || processName != base.packageName) {
                logCall("attachBaseContext拦截")
                return
            }
        }

        // 重置流程号
        K3LogIDUtils.resetActionId()

        SdkManager.getInstance().attachBaseContext(context, base)

        // 融合自查
        FuseSelfCheckUtil.invokeChecking(base)
        FuseSelfCheckUtil.invokeCheckManifest(base)
        FuseSelfCheckUtil.invokeCheckLifeCycle(FuseSelfCheckUtil.STEP_ATTACH_BASE_CONTEXT)
    }

    /**
     * 此方法在Application的onCreate中调用
     */
    fun initApplication(application: Application) {
        logCall("initApplication")
        //是否需要拦截
        if (K3FileHelper.getBoolFromSp(application, "dialog_yinsi_is_agree", "is_agree")) {
            //获取进程名字
            if (processName == null) {
                processName = K3FileHelper.getProcessName(application)
            }
            //Android p开始支持，设置webview不同的目录
            if (Build.VERSION.SDK_INT >= 28) {
                // setDataDirectorySuffix throws if a WebView was already used in this process. Any
                // exception is printed and startup continues.
                try {
                    if (application.packageName != processName) {// 判断不是主进程名称
                        //不同的进程设置不同的目录
                        logCall("android p 设置webview 不同的目录");
                        WebView.setDataDirectorySuffix(processName ?: "");
                    }
                } catch (e: Exception) {
                    e.printStackTrace();
                }
            }
            // The same main-process guard as in attachBaseContext. It comes after the WebView step
            // so that secondary processes still get their suffix before returning.
            if (processName == null || processName != application.packageName) {
                logCall("initApplication拦截")
                return
            }
        }

        SdkManager.getInstance().initApplication(application)

        // 融合自查
        FuseSelfCheckUtil.invokeCheckLifeCycle(FuseSelfCheckUtil.STEP_INIT_APPLICATION)
    }

    /**
     * Init Welcome Activity
     */
    fun initWelcomeActivity(activity: Activity, response: IResponse<SdkChannelSplash>?) {
        logCall("initWelcomeActivity")
        // Runs synchronously on the caller's thread, unlike init, which is posted.
        SdkManager.getInstance().initWelcomeActivity(activity, response)
    }

    fun beforeInit(activity: Activity, response: IResponse<String>) {
        logCall("beforeInit")

        SdkManager.getInstance().beforeInit(activity, response)
    }

    /**
     * 初始化方法
     *
     * @param activity    游戏的Activity
     * @param initOption  初始化参数
     * @param initCallBack 初始化回调
     */
    fun init(activity: Activity, initOption: KKKGameInitInfo, initCallBack: KKKGameCallBack) {
        // The whole body, logging included, is posted to the main-thread executor, so init may be
        // called from any thread.
        K3MainThreadExecutor.execute(Runnable {
            logCall("init")
            SdkManager.getInstance().init(activity, initOption, initCallBack)
        })
    }

    /**
     * 登录
     *
     * @param activity 上下文对象
     */
    fun login(activity: Activity) {
        logCall("login")

        // Silently ignores repeated calls. With an accepted login at t=10000, a call at 13000 is
        // dropped and one at 15000 passes. Only accepted calls update the timestamp, so dropped
        // calls do not extend the window.
        if (System.currentTimeMillis() - lastLoginTime < 5000) {
            logCall("调用登录间隔太快")
            return
        }

        lastLoginTime = System.currentTimeMillis()

        K3Logger.d(K3LogMode.LOGIN_REGISTER, "login：当前融合版本${getFuseVersion()}，当前sdk版本${getSdkVersion()}")

        K3MainThreadExecutor.execute(Runnable {
            SdkManager.getInstance().login(activity)
        })
    }

    /**
     * 切换账号
     *
     * @param activity 上下文对象
     */
    fun reLogin(activity: Activity) {
        logCall("reLogin")

        // reLogin is refused within 5000 ms of an accepted login, and also within 5000 ms of its
        // own previous accepted call. It never updates lastLoginTime.
        if (System.currentTimeMillis() - lastLoginTime < 5000) {
            logCall("刚调了login，调用reLogin不能间隔太快")
            return
        }

        if (System.currentTimeMillis() - lastReLoginTime < 5000) {
            logCall("调用切换账号登录间隔太快")
            return
        }
        // A new action id is started only after both throttle checks pass.
        K3LogIDUtils.resetActionId()

        lastReLoginTime = System.currentTimeMillis()

        K3MainThreadExecutor.execute(Runnable {
            SdkManager.getInstance().reLogin(activity)
        })
    }

    /**
     * 验证用户信息
     *
     * @param activity 上下文对象
     * @param data     验证用户所需信息
     */
    fun checkUserInfo(activity: Activity, data: KKKGameUserInfo) {
        logCall("checkUserInfo")
        K3MainThreadExecutor.execute(Runnable {
            SdkManager.getInstance().checkUserInfo(activity, data)
        })
    }

    /**
     * 充值
     * @param activity 上下文对象
     * @param chargeInfo 充值所需信息
     */
    fun charge(activity: Activity, chargeInfo: KKKGameChargeInfo) {
        logCall("charge")
        // The window starts when the previous accepted charge call was made, not when its payment
        // finished. A rejected call shows a toast to the player and is not forwarded.
        if (System.currentTimeMillis() - lastChargeTime < 5000) {
            K3ToastUtils.showLong(activity, "上个订单尚在处理中，请稍等再下单")
            logCall("调用充值接口间隔太快")
            return
        }
        K3LogIDUtils.resetActionId()

        lastChargeTime = System.currentTimeMillis()

        // The parameter check runs on the caller's thread before the charge is posted.
        FuseSelfCheckUtil.invokeCheckChargeParam(chargeInfo)
        // The full charge object is logged only when K3DebugHelper reports an own-debug build.
        if (K3DebugHelper.isOwnDebug(activity)) {
            K3Logger.d(K3LogMode.PAY, "chargeInfo:" + chargeInfo)
        }
        K3MainThreadExecutor.execute(Runnable {
            SdkManager.getInstance().charge(activity, chargeInfo)
        })
    }

    /**
     * 获取：游戏是否需要单独的退出界面
     */
    fun hasExitView(activity: Activity): Boolean {
        logCall("hasExitView")
        // Returns the answer synchronously from SdkManager on the caller's thread.
        return SdkManager.getInstance().hasExitView(activity)
    }

    /**
     * 退出界面
     *
     * @param activity 上下文对象
     */
    fun showExitView(activity: Activity) {
        logCall("showExitView")
        K3LogIDUtils.resetActionId()

        K3MainThreadExecutor.execute(Runnable {
            SdkManager.getInstance().showExitView(activity)
        })
    }

    /**
     * 角色登录后调用此方法上传角色信息
     * @param activity 上下文对象
     * @param data 角色登录后所需信息
     */
    fun roleLogin(activity: Activity, data: KKKGameRoleData) {
        logCall("roleLogin")
        // fillRoleDefaults changes the caller's object in place and returns the same instance. The
        // self-check therefore sees the filled values.
        val roleData = fillRoleDefaults(data)
        FuseSelfCheckUtil.invokeCheckRoleParam(roleData)

        K3MainThreadExecutor.execute(Runnable {
            SdkManager.getInstance().roleLogin(activity, roleData)
        })
    }

    /**
     * 角色创建成功方法
     * @param activity 上下文对象
     * @param data 角色创建所需信息
     */
    fun roleCreate(activity: Activity, data: KKKGameRoleData) {
        logCall("roleCreate")
        val roleData = fillRoleDefaults(data)
        FuseSelfCheckUtil.invokeCheckRoleParam(roleData)
        K3MainThreadExecutor.execute(Runnable {
            SdkManager.getInstance().roleCreate(activity, roleData)
        })
    }

    /**
     * 角色升级结算时调用
     * @param activity 上下文对象
     * @param data 角色升级结算时所需信息
     */
    fun roleLevelUpdate(activity: Activity, data: KKKGameRoleData) {
        logCall("roleLevelUpdate")
        val roleData = fillRoleDefaults(data)
        FuseSelfCheckUtil.invokeCheckRoleParam(roleData)
        K3MainThreadExecutor.execute(Runnable {
            SdkManager.getInstance().roleLevelUpdate(activity, roleData)
        })
    }

    /**
     * 显示个人中心
     * @param activity 上下文对象
     */
    fun showPersonView(activity: Activity) {
        logCall("showPersonView")
        K3LogIDUtils.resetActionId()
        K3MainThreadExecutor.execute(Runnable {
            SdkManager.getInstance().showPersonView(activity)
        })
    }

    /**
     * 生命周期
     */
    fun onStart(activity: Activity) {
        logCall("onStart")

        SdkManager.getInstance().onStart(activity)
    }

    fun onRestart(activity: Activity) {
        logCall("onRestart")

        SdkManager.getInstance().onRestart(activity)
    }

    fun onPause(activity: Activity) {
        logCall("onPause")

        SdkManager.getInstance().onPause(activity)
    }

    fun onResume(activity: Activity) {
        logCall("onResume")

        SdkManager.getInstance().onResume(activity)

        // 融合自查
        FuseSelfCheckUtil.invokeCheckLifeCycle(FuseSelfCheckUtil.STEP_ON_RESUME)
    }

    fun onStop(activity: Activity) {
        logCall("onStop")

        SdkManager.getInstance().onStop(activity)
    }

    /**
     * Java callers also get a no-argument overload, which forwards false.
     */
    @JvmOverloads
    fun onWindowFocusChanged(hasFocus: Boolean = false) {
        logCall("onWindowFocusChanged")

        SdkManager.getInstance().onWindowFocusChanged(hasFocus)
    }

    fun onDestroy(activity: Activity) {
        logCall("onDestroy")

        K3LogIDUtils.resetActionId()

        SdkManager.getInstance().onDestroy(activity)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        logCall("onActivityResult")

        SdkManager.getInstance().onActivityResult(requestCode, resultCode, data)
    }

    fun onNewIntent(intent: Intent) {
        logCall("onNewIntent")

        SdkManager.getInstance().onNewIntent(intent)
    }

    fun onConfigurationChanged(newConfig: Configuration?) {
        logCall("onConfigurationChanged")
        // newConfig must not be null, because the !! throws NullPointerException before SdkManager
        // is reached. openGmPage, openPrivacy and openRealNamePage treat their context the same
        // way.
        SdkManager.getInstance().onConfigurationChanged(newConfig!!)
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        logCall("onRequestPermissionsResult")
        // Copies the primitive results into a boxed Int array of the same length and order,
        // because SdkManager takes Array<Int?>. An empty grantResults array produces an empty
        // array.
        val count = grantResults.size
        val arr = arrayOfNulls<Int>(count)
        for (i in 0 until count) {
            arr[i] = grantResults[i]
        }
        SdkManager.getInstance().onRequestPermissionsResult(requestCode, permissions, arr)
    }

    /**
     * @param context 上下文
     * @return 包名id
     */
    fun getPackageId(context: Context): String {
        logCall("getPackageId")

        return SdkManager.getInstance().getPackageId(context)
    }

    /**
     * 获取部署ID
     *
     * @return  部署ID
     */
    fun getDeployId(context: Context): Int {
        logCall("getDeployId")

        return SdkManager.getInstance().getDeployId(context)
    }

    /**
     * 打开GM页面
     *
     * @param context 上下文对象
     */
    fun openGmPage(context: Context?) {
        K3Logger.d("KKKGameSdk openGmPage")
        K3LogIDUtils.resetActionId()

        SdkManager.getInstance().openGmPage(context!!)
    }

    fun openPrivacy(context: Context?) {
        K3Logger.d("KKKGameSdk openPrivacy")

        SdkManager.getInstance().openPrivacy(context!!)
    }

    /**
     * 打开实名制界面
     *
     * @param context     上下文对象
     */
    fun openRealNamePage(context: Context?, type: Int) {
        logCall("openRealNamePage");
        K3LogIDUtils.resetActionId()
        SdkManager.getInstance().openRealNamePage(context!!, type)
    }

    /**
     * 检查是否已绑定手机号
     *
     * @return false 未绑定 true已绑定
     */
    fun checkBindPhoneState(): Boolean {
        logCall("checkBindPhoneState")

        return SdkManager.getInstance().checkBindPhoneState()
    }

    /**
     * 申请权限，infos为提示信息
     */
    @JvmOverloads
    fun checkPermission(
        activity: Activity, permissions: Array<String?>?,
        callBack: PermissionCallBack, infos: String = ""
    ) {
        K3Logger.d("KKKGameSdk checkPermission")
        // The generated overloads let Java callers leave out infos.
        PermissionUtil.applyPermissionWithTips(activity, permissions, callBack, infos)
    }

    /**
     * 是否需要展示请求权限对话框，如果前面用户勾选过不再想提示询问，此处就不会显示了
     */
    @Deprecated("")
    fun shouldShowRequestPermissionRationaleCompat(
        activity: Activity,
        permission: String
    ): Boolean {
        logCall("shouldShowRequestPermissionRationaleCompat")
        return K3PermissionsGrantActivity.shouldShowRequestPermissionRationaleCompat(
            activity,
            permission
        )
    }

    /**
     * 进入应用设置界面手动设置权限
     */
    @Deprecated("")
    fun goToSettingPage(activity: Activity) {
        logCall("goToSettingPage")
        K3PermissionUtils.goSetting(activity)
    }

    /**
     * 切换为demo环境
     */
    fun changeHostDemo(activity: Activity) {
        // changeHostDemo, changeHostTest and changeHostOnline differ only in the K3Host constant
        // they pass for this activity.
        logCall("changeHostDemo")
        K3Host.setHost(activity, K3Host.HOST_DEMO)
    }

    /**
     * 切换为test环境
     */
    fun changeHostTest(activity: Activity) {
        logCall("changeHostTest")
        K3Host.setHost(activity, K3Host.HOST_TEST)
    }

    /**
     * 切换为online环境
     */
    fun changeHostOnline(activity: Activity) {
        logCall("changeHostOnline")
        K3Host.setHost(activity, K3Host.HOST_ONLINE)
    }

    /**
     * 扩展功能调用方法
     */
    @JvmOverloads
    fun extendFunctionExecute(
        activity: Activity,
        funcName: String,
        params: String?,
        iResponse: Any? = null
    ): Any? {
        logCall("extendFunctionExecute->$funcName")
        // Both the result and iResponse are typed Any?, so their meaning for a given funcName is
        // set entirely by SdkManager.extendFunctionExecute.
        return SdkManager.getInstance().extendFunctionExecute(activity, funcName, params, iResponse)
    }

    /**
     * 显示闪屏页，找不到闪屏图片时提示
     *
     * @param activity activity
     */
    fun showSplashPage(activity: Activity) {
        logCall("showSplashPage")
        // The image check decides between showing the dialog and a long toast that names the
        // expected splash file.
        splashDialog = SplashDialog(activity)
        if (splashDialog?.hasSplashImage(activity) == true) {
            splashDialog?.show()
        } else {
            K3ToastUtils.showLong(activity.applicationContext, "找不到：kkk_splash.png")
        }
    }

    fun hideSplashPage() {
        // Does nothing if showSplashPage was never called.
        if (splashDialog != null) {
            splashDialog?.dismiss()
        }
    }

    private fun logCall(method: String?) {
        // Writes directly through android.util.Log at verbose level with tag K3Log, independent of
        // K3Logger.LOG_DEBUG.
        Log.v("K3Log", "KKKGameSdk $method")
    }

    @Deprecated("")
    fun onEvent(activity: Activity?, event: CommonEvent?, params: Map<String, String>?) {
    }

    fun initErrorHandler(context: Context) {
        ErrorHandler.getInstance().init(context)
    }

    @Throws(JSONException::class)
    fun configErrorHandler(context: Context, crashReportUrl: String) {
        ErrorHandler.getInstance().config(context, crashReportUrl)
    }

    fun initPushApp(application: Application) {
        PushManager.getInstance().initApp(application)
    }

    fun initPush(activity: Activity) {
        PushManager.getInstance().initActivity(activity)
    }

    fun getCurrentUserId(activity: Activity): String {
        return ""
    }

    /**
     * Replaces null or empty power, professionId, partyRoleId and partyId with "0" and leaves
     * non-empty values as they are. For example, power "" becomes "0", while power "1200" stays
     * "1200".
     */
    private fun fillRoleDefaults(data: KKKGameRoleData): KKKGameRoleData {
        if (TextUtils.isEmpty(data.power)) {
            data.power = "0"
        }
        if (TextUtils.isEmpty(data.professionId)) {
            data.professionId = "0"
        }
        if (TextUtils.isEmpty(data.partyRoleId)) {
            data.partyRoleId = "0"
        }
        if (TextUtils.isEmpty(data.partyId)) {
            data.partyId = "0"
        }
        return data
    }

    companion object {
        @JvmStatic
        var isBeforeInited = false

        /**
         * The getter builds the instance the first time it is read, so the backing field is never
         * null once read.
         */
        private var sdk: KKKGameSdk? = null
            get() {
                if (field == null) {
                    field = KKKGameSdk()
                }
                return field
            }

        /**
         * 获取KKKGameSdk实例
         */
        @JvmStatic
        @get:Synchronized
        val instance: KKKGameSdk
            get() {
                // Reading sdk runs its lazy getter, so the !! never sees null. Because this getter
                // is synchronized, first calls arriving at the same time create one instance.
                return sdk!!
            }

    }

}
