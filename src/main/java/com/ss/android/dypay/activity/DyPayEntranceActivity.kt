/*
 * Starts an external wallet payment from a payInfo JSON passed in the Intent and reports the
 * outcome to PayCallbackHolder.callback. initPayFlow stamps the JSON with a start time, fills
 * payParams and picks which installed app to launch. launchPay then builds the Intent, starts it
 * with request code 2000 and restarts status polling. Results come back through onActivityResult:
 * 2000 for the external app, 1000 for the download flow and 3000 for the H5 page. A cancel is
 * retried once through PayManager and after that goes to the cancel popup. payParams must be
 * assigned before getSdkConfig can find the config, and every later branch reads that config.
 */
package com.ss.android.dypay.activity

import android.app.Activity
import android.app.Instrumentation
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Parcel
import android.os.ResultReceiver
import android.text.TextUtils
import android.view.View
import com.amap.bundle.pluginframework.PluginAppGlobal
import com.amap.bundle.pluginframework.api.IPluginService
import com.autonavi.wing.BundleServiceManagerWrapper
import com.ss.android.dypay.R
import com.ss.android.dypay.api.DyPayConstant
import com.ss.android.dypay.base.ContextHolder
import com.ss.android.dypay.base.EventLogger
import com.ss.android.dypay.base.SessionInfo
import com.ss.android.dypay.bean.PayParams
import com.ss.android.dypay.core.PayCallbackHolder
import com.ss.android.dypay.core.PayTask
import com.ss.android.dypay.utils.AppAvailabilityChecker
import com.ss.android.dypay.utils.AppAvailabilityChecker.AvailabilityStatus
import com.ss.android.dypay.utils.DeviceTypeChecker
import com.ss.android.dypay.utils.DyActivityResultMonitor
import com.ss.android.dypay.utils.FailReasonDetector
import com.ss.android.dypay.utils.JsonUtils
import com.ss.android.dypay.utils.PollingController
import com.ss.android.dypay.utils.PollingTimer
import com.ss.android.dypay.views.DrawableCallback
import com.ss.android.dypay.views.ImageLoadTask
import com.ss.android.dypay.views.LoadingView
import obritro.ImageLoadRunnable
import obritro.ImageManager
import obritro.PayCleanup
import obritro.PayManager
import obritro.PayRequest
import obritro.SdkConfig
import kotlin.jvm.internal.Ref
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Each launch goes through startActivityForResult, so every outcome arrives in onActivityResult.
 * The loading dialog, its timer, polling and the retry counters are fields of the Activity and
 * live only as long as this instance.
 */
class DyPayEntranceActivity : BaseActivity() {
    private var startTimeMillis: Long = 0L                      // 页面创建时间戳（毫秒，用于计算停留时长）
    private var loadingView: LoadingView? = null                // 当前显示的Loading视图
    private var loadingTimer: CountDownTimer? = null            // Loading超时关闭计时器
    private var skipNextCancel: Boolean = false                 // 是否跳过下一次取消回调（调起异常后改用备用方式时置true）
    /**
     * Set to true at the start of onActivityResult for any request code. It is read only by
     * onDestroy.
     */
    private var resultReceived: Boolean = false                 // 是否已收到支付结果（未收到则销毁时上报）
    internal var statusTracker: PollingController? = null        // 支付状态轮询控制器
    private var activityResultMonitor: DyActivityResultMonitor? = null  // Activity结果监控器（Android 14+ 功能）
    private var instrumentation: Instrumentation? = null        // Instrumentation实例（Android 14+ 监控用）
    @Volatile
    private var failReasonParams: Map<String, String>? = null   // 失败原因检测结果（用于取消弹窗打开H5传参）
    /**
     * Counts cancel results from request 2000 while continuing is allowed. At 1 the payment
     * request is retried in place; at 2 or more the cancel popup is shown instead.
     */
    private var continuePayCount: Int = 0                       // try_continue_pay 次数计数（取消弹窗处理用）
    private var payInfo: String = ""                            // 支付信息JSON字符串（从Intent提取后注入时间戳）
    private var payParams: PayParams = PayParams()              // 支付参数对象（含appId/partnerId/prepayId等）

    /**
     * Static state outlives this Activity. loginOptType is written when a 201 or 202 result comes
     * back and is read by the next initPayFlow in the same process.
     */
    companion object {
        // 登录选项回调选择的目标应用（1：极速版，2：火山版）
        @JvmField
        var loginOptType = 0

        // 支付场景，决定调起抖音时使用的 Scheme
        @JvmField
        var scene: String? = ""

        fun getPayScheme(): String {
            return when (scene) {
                "sign_and_pay" -> "ttcjpay://dypay/sign"
                "" -> "ttcjpay://dypay/cashier"
                else -> "dypay://aweme"
            }
        }
    }

    override fun getLayoutId(): Int {
        // 返回 dypay_activity_entrance_layout 作为本 Activity 的内容视图。
        return R.layout.dypay_activity_entrance_layout
    }

    override fun getBackgroundColor(): Int {
        // 从资源中获取透明色 dypay_color_trans，用于 Window 背景。
        return resources.getColor(R.color.dypay_color_trans)
    }

    /**
     * Runs in a fixed order: stamp and re-serialize payInfo, fill payParams, create the polling
     * controller, then either stop on restore or choose and launch a target. The controller is
     * built after this.payParams is assigned because getSdkConfig looks the config up by its
     * partnerId and appId.
     */
    override fun initPayFlow(savedInstanceState: Bundle?) {
        // 记录页面开始时间（毫秒），用于后续计算停留时长和统计上报。
        startTimeMillis = System.currentTimeMillis()
        // 从 Intent Extra 中取出原始 payInfo JSON 字符串（可能为 null → 空串）。
        val rawPayInfo = intent?.getStringExtra("payInfo") ?: ""
        // 解析 payInfo 为 JSONObject，后续向其注入 start_time。
        val json = JsonUtils.parseJson(rawPayInfo)
        try {
            // 向 JSON 中添加 start_time 字段（记录本页面开始时间）。
            json.put("start_time", startTimeMillis)
        } catch (e: Exception) {
            // 注入失败时打印堆栈，不阻断支付流程。
            e.printStackTrace()
        }
        // 将注入 start_time 后的 JSON 序列化回字符串，后续所有逻辑均使用此字符串。
        payInfo = json.toString()
        // payInfo 二次解析为 JSONObject，供提取 appid/partnerid/prepayid 等字段使用。
        val payInfoJson = JsonUtils.parseJson(payInfo)
        // 创建 PayParams 对象，用于存储 appId、partnerId、prepayId 等核心参数。
        val payParams = PayParams()
        // 提取 appid 字段并赋值给 payParams。
        payParams.appId = payInfoJson.optString("appid")
        // 提取 partnerid 字段并赋值给 payParams。
        payParams.partnerId = payInfoJson.optString("partnerid")
        // 提取 prepayid 字段并赋值给 payParams。
        payParams.prepayId = payInfoJson.optString("prepayid")
        // 将填充好的 payParams 赋值给 Activity 成员变量。
        this.payParams = payParams
        // 根据获取到的配置创建支付状态轮询控制器实例，后续所有轮询操作通过它进行。
        statusTracker = PollingController(getSdkConfig())
        // 判断是否为 Activity 重建（savedInstanceState 不为 null 表示从系统杀掉重建）。
        if (savedInstanceState != null) {
            // 构建恢复事件埋点 JSON。
            val eventJson = JSONObject()
            try {
                // 标记事件来源为 entrance activity 重建。
                eventJson.put("from", "dypaysdk_entrance_activity_restore")
            } catch (e: Exception) {
                // 上报失败时打印堆栈，不阻断后续逻辑。
                e.printStackTrace()
            }
            // 通过统一事件日志管理器上报该事件，重建场景不再继续发起支付。
            EventLogger.instance.logEvent(eventJson)
            // Returning here also skips the create event at the end of the method, so that event
            // is logged only on a fresh start.
            return
        } else {
            // 非重建场景：调用应用可用性检查器，确定要唤起的渠道（抖音/抖音火山版/抖音极速版）。
            val checker = AppAvailabilityChecker.instance
            // checkAvailability gives the first answer, and the rules below only override
            // AWEME_AVAILABLE. The loginOptType rules come first and depend on a login-option
            // result from an earlier payment in this process.
            var availability = checker.checkAvailability(this)
            // 抖音可用且登录选项选择了极速版、极速版已安装时，改为调起极速版。
            if (availability == AvailabilityStatus.AWEME_AVAILABLE && loginOptType == 1 && checker.isAppAvailable(this, "com.ss.android.ugc.aweme.lite", "ttcjpay://dypay/awemelite", null)) {
                availability = AvailabilityStatus.AWEME_LITE_AVAILABLE
            } else if (availability == AvailabilityStatus.AWEME_AVAILABLE && loginOptType == 2 && checker.isAppAvailable(this, "com.ss.android.ugc.live", "dypay8663://dypay/cashier", null)) {
                // 抖音可用且登录选项选择了火山版、火山版已安装时，改为调起火山版。
                availability = AvailabilityStatus.AWEME_HOTSOON_AVAILABLE
            } else {
                // 对 SdkConfig 做二次校验。
                val sdkConfig = getSdkConfig()
                // loginMode 为 2 且抖音可用、极速版已安装时：
                // 抖音未登录而极速版已登录，则改为调起极速版。
                if (sdkConfig != null && sdkConfig.loginMode == 2 && availability == AvailabilityStatus.AWEME_AVAILABLE) {
                    // This branch is reached only when loginMode is 2 and neither loginOptType
                    // override applied.
                    if (checker.isAppAvailable(this, "com.ss.android.ugc.aweme.lite", "ttcjpay://dypay/awemelite", null)) {
                        val mainLoggedIn = queryLoginStatus("com.ss.android.ugc.aweme.cjpay.loginstatus.provider")
                        // queryLoginStatus returns null on any failure, so only an explicit "0"
                        // from the first provider continues. A missing provider leaves
                        // availability unchanged.
                        if (mainLoggedIn == false) {
                            val liteLoggedIn = queryLoginStatus("com.ss.android.ugc.aweme.lite.cjpay.loginstatus.provider")
                            if (liteLoggedIn == true) {
                                // Example: the first provider returns "0" and the second returns
                                // "1", so the lite status is used. Any other pair keeps
                                // AWEME_AVAILABLE.
                                availability = AvailabilityStatus.AWEME_LITE_AVAILABLE
                            }
                        }
                    }
                }
            }
            // 根据可用性状态分发支付调起逻辑。
            when (availability) {
                // These are the three statuses in which an app was found to launch. All other
                // statuses go to the PayManager request path in else.
                AvailabilityStatus.AWEME_AVAILABLE,
                AvailabilityStatus.AWEME_LITE_AVAILABLE,
                AvailabilityStatus.AWEME_HOTSOON_AVAILABLE -> {
                    // 从 payInfo JSON 中提取 evoke_url 字段。
                    val scheme = JsonUtils.parseJson(payInfo).optString("evoke_url")
                    // evoke_url is read from the stamped payInfo, so a missing field and an empty
                    // string both choose launchPay.
                    if (scheme.length > 0) {
                        // evoke_url 存在时，记录事件并通过 Handler post OpenAppRunnable 尝试打开链接。
                        EventLogger.instance.logSimpleEvent("尝试打开url链接")
                        // Handler() binds to the current thread's looper, so the runnable runs
                        // after initPayFlow has returned, not inline.
                        Handler().post(OpenAppRunnable(this, scheme, availability))
                    } else {
                        // evoke_url 不存在时，走正常支付调起流程。
                        launchPay(availability, "")
                    }
                }
                else -> {
                    // 其他状态：显示 Loading 动画。
                    val requestLoadingView = createLoadingView()
                    // This dialog is passed to PayRequestCallback rather than stored in
                    // loadingView. dismissLoadingView and the isShowing check in onBackPressed
                    // therefore do not see it.
                    requestLoadingView.show()
                    // 构建支付请求对象（PayRequest 包含 partnerId/appId/prepayId）。
                    val request = PayRequest(payParams.partnerId, payParams.appId, payParams.prepayId)
                    // 通过 PayManager 单例发起支付请求，注册回调处理返回结果。
                    PayManager.instance.requestPay(this, request, false, PayRequestCallback(this, requestLoadingView))
                }
            }
        }
        // 从 Intent 中读取 startTime（由调用方传入的原始开始时间），默认 0L。
        val originalStartTime = intent?.getLongExtra("startTime", 0L) ?: 0L
        // 构建页面创建事件埋点 JSON。
        val createEventJson = JSONObject()
        try {
            // 标记事件来源为 entrance activity 创建。
            createEventJson.put("from", "dypaysdk_entrance_activity_create")
        } catch (e: Exception) {
            // 上报失败时打印堆栈，不阻断后续逻辑。
            e.printStackTrace()
        }
        // 计算页面打开耗时 = 页面开始时间 - 原始开始时间。
        val costTime = startTimeMillis - originalStartTime
        // When the caller sends no startTime extra, originalStartTime is 0 and the duration equals
        // the current epoch millis. Example: a startTime 850 ms before startTimeMillis logs 850.
        try {
            // 将耗时（毫秒）注入事件 JSON。
            createEventJson.put("duration", costTime)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // 通过统一事件日志管理器上报创建事件。
        EventLogger.instance.logEvent(createEventJson)
    }

    /**
     * 启动支付流程（含 Intent 构建、Activity Monitor 注册、最终 startActivityForResult 调起）
     */
    internal fun launchPay(appStatus: AvailabilityStatus, triggerFrom: String) {
        // 当触发来源为 "login_opt"（登录选项流程）时，先取消 Loading 超时计时器。
        if (triggerFrom == "login_opt") {
            // Stops the timer from the first launch even when no new loading view is created
            // below, for example when showLoading is false.
            loadingTimer?.cancel()
        }
        // 记录当前时间（毫秒），用于后续计算 loading 启动耗时。
        val startTime = System.currentTimeMillis()
        // 从 Intent 中读取 "showLoading" 标记，默认为 true。
        val shouldShowLoading = intent?.getBooleanExtra("showLoading", true) ?: true
        if (shouldShowLoading) {
            // showLoading 为 true 时，查询系统中是否存在可处理 ttcjpay://dypay/loading 的 Activity。
            val viewIntent = Intent(Intent.ACTION_VIEW)
            viewIntent.data = Uri.parse("ttcjpay://dypay/loading")
            // The dialog and timeout timer are set up only when some installed app resolves the
            // loading URI. reportInitLoading still runs either way.
            if (viewIntent.resolveActivity(packageManager) != null) {
                // 存在 Loading 页面时，获取 SDK 配置中的超时时间（秒），转换为毫秒。
                val sdkConfig = getSdkConfig()
                val timeoutSec = sdkConfig?.timeout?.timeoutSeconds ?: 0L
                // Example: timeoutSeconds 15 gives 15000 ms. A value of 0, a negative value or a
                // missing config gives 30000 ms.
                val timeoutMillis = if (timeoutSec > 0L) timeoutSec * 1000 else 30000L
                // 取消旧计时器，创建新的 CountDownTimer（覆盖式更新）。
                loadingTimer?.cancel()
                val countDownTimer = LoadingCountDownTimer(this, timeoutMillis, timeoutMillis, 500L)
                // Kept in the field so that dismissLoadingView, a later launchPay and the
                // login_opt path can cancel it.
                loadingTimer = countDownTimer
                // 启动 Loading 超时计时器。
                countDownTimer.start()
                // 登录选项流程且 Loading 已显示时，不重复创建。
                if (triggerFrom != "login_opt" || loadingView?.isShowing != true) {
                    // 如果 loadingView 已存在则先关闭它。
                    if (loadingView != null) {
                        // dismissLoadingView acts only on a view that is showing. A hidden view is
                        // not dismissed, and the field is simply overwritten below.
                        dismissLoadingView()
                    }
                    // 创建新的 LoadingView 并显示。
                    val loadingView = createLoadingView()
                    loadingView.show()
                    // 将新创建的 loadingView 保存到成员变量，供后续引用。
                    this@DyPayEntranceActivity.loadingView = loadingView
                }
            }
        }
        // 调用耗时上报函数，记录 loading 启动总耗时。
        reportInitLoading(startTime)
        // 构建 out_wallet_cashier_out_to_in 事件。
        val loadingPushEventJson = JSONObject()
        try {
            // 注入 trigger_from 参数。
            loadingPushEventJson.put("trigger_from", triggerFrom)
        } catch (e: Exception) {
            // 构建 JSON 异常时打印堆栈。
            e.printStackTrace()
        }
        // 通过统一事件日志管理器上报事件名 "out_wallet_cashier_out_to_in"。
        EventLogger.instance.logNamedEvent("out_wallet_cashier_out_to_in", loadingPushEventJson)
        // 获取最终的 SDK 配置，后续所有支付调起的分支逻辑均基于此配置。
        val sdkConfig = getSdkConfig()
        // Activity Monitor 功能仅在 Android 14+ 可用，且必须在配置中显式开启。
        if (Build.VERSION.SDK_INT >= 34 && sdkConfig != null && sdkConfig.flags?.enableActivityMonitor == true && activityResultMonitor == null) {
            // The monitor is created at most once per Activity, and only on API 34 or higher with
            // enableActivityMonitor set.
            activityResultMonitor = DyActivityResultMonitor(ActivityResultCallback(this, triggerFrom))
            // 通过反射获取当前 Activity 内部的 Instrumentation 对象。
            if (instrumentation == null) {
                // Reads the private mInstrumentation field of Activity by reflection. Any failure
                // yields null, and the safe call below then skips addMonitor. Because
                // activityResultMonitor is already non-null, later launches do not retry.
                instrumentation = try {
                    val f = Activity::class.java.getDeclaredField("mInstrumentation")
                    f.isAccessible = true
                    // 转换为 Instrumentation 类型，失败时返回 null。
                    f.get(this) as? Instrumentation
                } catch (e: Throwable) {
                    null
                }
            }
            // 将监控器添加到 Instrumentation 中。
            instrumentation?.addMonitor(activityResultMonitor)
        }
        // 读取配置中的 useCustomIntent 旗标，默认 false。
        val useCustomIntent = sdkConfig?.flags?.useCustomIntent ?: false
        // 读取配置中的 useDirectIntent 旗标（是否使用 buildTargetIntent 直接构建），默认 true。
        val useDirectIntent = sdkConfig?.flags?.useDirectIntent ?: true
        var customIntent: Intent
        // 记录 intentTypeValue 整数标识，用于埋点 intent_type 字段。
        // 1 = buildTargetIntent 直接构建，2 = useCustomIntent 方式，3 = 默认 fillIntentExtras 方式。
        var intentTypeValue: Int
        // Intent choice: useDirectIntent true gives an explicit component with adjusted action
        // (type 1). Otherwise useCustomIntent true gives an explicit component as built (type 2).
        // Otherwise an implicit VIEW on the data URI (type 3). Type 4 marks the fallback in catch.
        if (useDirectIntent) {
            // 使用 buildTargetIntent 方式直接构建目标 Intent。
            customIntent = buildTargetIntent(sdkConfig, appStatus)
            val checker = DeviceTypeChecker.instance
            var isOptCall = 0
            // Large-screen, foldable and wearable devices get action SEND on the explicit intent.
            // For the one brand string compared below, the intent is wrapped in a chooser with an
            // empty title. Any adjustment sets is_opt_call to 1.
            if (checker.isLargeScreen()) {
                customIntent.action = Intent.ACTION_SEND
                isOptCall = 1
            } else {
                if (checker.isFoldScreen() || checker.isWearable()) {
                    customIntent.action = Intent.ACTION_SEND
                    isOptCall = 1
                } else {
                    val brand = Build.BRAND?.lowercase(Locale.getDefault())
                    if (TextUtils.equals("xiaomi", brand)) {
                        customIntent = Intent.createChooser(customIntent, "")
                        isOptCall = 1
                    }
                }
            }
            val sessionInfo = SessionInfo.current
            if (sessionInfo != null) {
                val params = sessionInfo.eventParams
                if (params != null) {
                    // buildTargetIntent has already copied eventParams into the Intent. This
                    // value, and intent_type below, reach the shared session map but not the
                    // Bundle already inside customIntent.
                    params["is_opt_call"] = isOptCall
                }
            }
            intentTypeValue = 1
        } else {
            if (useCustomIntent) {
                // 使用 buildTargetIntent 构建（不覆写 action）。
                customIntent = buildTargetIntent(sdkConfig, appStatus)
                intentTypeValue = 2
            } else {
                // 默认方式：直接构建 Intent.ACTION_VIEW + fillIntentExtras 注入数据。
                customIntent = Intent(Intent.ACTION_VIEW)
                fillIntentExtras(customIntent, sdkConfig, appStatus)
                intentTypeValue = 3
            }
        }
        val sessionInfo = SessionInfo.current
        if (sessionInfo != null) {
            val params = sessionInfo.eventParams
            if (params != null) {
                params["intent_type"] = intentTypeValue
            }
        }
        // If startPayActivity throws, for example when no activity resolves the Intent, the catch
        // relaunches with the explicit component Intent. That second start is not guarded, so a
        // second throw propagates after finally runs.
        try {
            // 核心调起调用：通过 startPayActivity 启动构建好的 Intent。
            startPayActivity(customIntent, triggerFrom)
            // 配置开启时执行清理，异常忽略。
            if (sdkConfig != null && sdkConfig.flags?.fallbackOnError == true) {
                // Runs only after a start that did not throw and only with fallbackOnError set.
                // Any Throwable is ignored so the launch still counts as done.
                try {
                    PayCleanup.cleanup()
                } catch (e: Throwable) {
                }
            }
        } catch (startException: Throwable) {
            // 将 skipNextCancel 置 true，跳过下次 onActivityResult(requestCode=2000, result=0) 的「用户取消」分支。
            skipNextCancel = true
            // 构建异常埋点 JSON，包含异常消息文本。
            val exJson = JSONObject()
            try {
                // 添加消息字段，格式：「start_activity_exception: {msg}」。
                exJson.put("from", "start_activity_exception: ${startException.message}")
            } catch (jsonEx: Exception) {
                jsonEx.printStackTrace()
            }
            // 通过统一事件日志管理器上报异常事件。
            EventLogger.instance.logEvent(exJson)
            // 使用 buildTargetIntent 备用调起方式重新尝试。
            val fallbackIntent = buildTargetIntent(sdkConfig, appStatus)
            startPayActivity(fallbackIntent, triggerFrom)
            // Marks the fallback launch in the same intent_type field that holds 1 to 3 above.
            val fallbackIntentType = 4
            if (sessionInfo != null) {
                val params = sessionInfo.eventParams
                if (params != null) {
                    params["intent_type"] = fallbackIntentType
                }
            }
        } finally {
            // Runs on every path, including when the fallback start throws, so failure-reason
            // detection is always attempted.
            reportFailReason(sdkConfig, appStatus)
        }
    }

    /**
     * 构建指向目标应用 DyPayRooterActivity 的 Intent
     */
    private fun buildTargetIntent(sdkConfig: SdkConfig?, appStatus: AvailabilityStatus): Intent {
        // Maps the chosen status to a package. Any status other than the lite and hotsoon ones
        // defaults to the first package.
        val packageName = when (appStatus) {
            AvailabilityStatus.AWEME_AVAILABLE -> "com.ss.android.ugc.aweme"
            AvailabilityStatus.AWEME_LITE_AVAILABLE -> "com.ss.android.ugc.aweme.lite"
            AvailabilityStatus.AWEME_HOTSOON_AVAILABLE -> "com.ss.android.ugc.live"
            else -> "com.ss.android.ugc.aweme"
        }
        val intent = Intent()
        // The explicit component targets the chosen package's activity directly, so the data URI
        // set in fillIntentExtras does not decide which app opens.
        intent.setComponent(ComponentName(packageName, "com.ss.android.ugc.aweme.cjpay.DyPayRooterActivity"))
        // Data URI and extras are the same as on the implicit VIEW path, so the receiving app gets
        // identical payload in every intent type.
        fillIntentExtras(intent, sdkConfig, appStatus)
        return intent
    }

    /**
     * 报告初始化加载耗时到事件日志
     */
    private fun reportInitLoading(startTime: Long) {
        val eventJson = JSONObject()
        try {
            eventJson.put("from", "dypaysdk_entrance_activity_init_loading")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // startTime is taken at the top of launchPay, so this covers the loading check, dialog
        // creation and timer start.
        val duration = System.currentTimeMillis() - startTime
        try {
            eventJson.put("duration", duration)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        EventLogger.instance.logEvent(eventJson)
    }

    /**
     * 向 Intent 注入回调 Receiver、Scheme 数据、事件日志列表等额外参数
     */
    private fun fillIntentExtras(intent: Intent, sdkConfig: SdkConfig?, appStatus: AvailabilityStatus) {
        val schemePayInfo = "?payInfo=$payInfo"
        val dataUri: Uri
        when (appStatus) {
            AvailabilityStatus.AWEME_LITE_AVAILABLE -> {
                dataUri = Uri.parse("ttcjpay://dypay/awemelite$schemePayInfo")
            }
            AvailabilityStatus.AWEME_HOTSOON_AVAILABLE -> {
                dataUri = Uri.parse("dypay8663://dypay/cashier$schemePayInfo")
            }
            else -> {
                // Only AWEME_AVAILABLE and statuses without a dedicated scheme use getPayScheme,
                // so scene affects only that app.
                dataUri = Uri.parse(getPayScheme() + schemePayInfo)
            }
        }
        intent.data = dataUri

        // 回调 Receiver 先写入 Parcel 再读出为普通 ResultReceiver，避免对方进程需要加载自定义类。
        val hideResultInstance = HideLoadingReceiver()
        // Held weakly so that the receiver passed to the other process does not keep this Activity
        // from being collected.
        hideResultInstance.activityRef = WeakReference(this)
        val p = Parcel.obtain()
        hideResultInstance.writeToParcel(p, 0)
        p.setDataPosition(0)
        // The ResultReceiver recreated from the parcel forwards send() back over its binder to the
        // original instance in this process. The other app therefore needs only the framework
        // class.
        val hideResult = ResultReceiver.CREATOR.createFromParcel(p)
        p.recycle()
        intent.putExtra("hide_loading_callback", hideResult)
        val openReceiverInstance = OpenDyReceiver(this)
        val p2 = Parcel.obtain()
        openReceiverInstance.writeToParcel(p2, 0)
        p2.setDataPosition(0)
        val openResult = ResultReceiver.CREATOR.createFromParcel(p2)
        p2.recycle()
        intent.putExtra("open_dy_callback", openResult)

        // Only loginMode 1 sends "1". loginMode 2, handled in initPayFlow, and a missing config
        // both send "0".
        val supportLoginOpt = sdkConfig != null && sdkConfig.loginMode == 1
        intent.putExtra("support_login_opt", if (supportLoginOpt) "1" else "0")
        val extras = Bundle()
        val eventJson = JSONObject()
        var idx = 0
        val eventList = EventLogger.pendingEvents
        if (eventList != null) {
            for (ev in eventList) {
                try {
                    // Events are keyed by their index as a string. Example: two pending events
                    // give {"0":ev0,"1":ev1}. A null list gives "{}".
                    eventJson.put(idx.toString(), ev)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                idx++
            }
        }
        extras.putString("eventList", eventJson.toString())
        // Stores null when there is no config, and the key is still present in the extras.
        extras.putString("cj_biz_tag", sdkConfig?.getBizTag())
        intent.putExtras(extras)

        val sessionInfo = SessionInfo.current

        if (sessionInfo != null) {
            val sessionExtras = Bundle()
            sessionExtras.putString("clientSessionId", sessionInfo.clientSessionId)
            sessionExtras.putString("cjAppId", sessionInfo.cjAppId)
            sessionExtras.putString("cjSource", sessionInfo.cjSource)
            sessionExtras.putString("merchantId", sessionInfo.merchantId)
            sessionExtras.putLong("baselineTime", sessionInfo.baselineTime)
            val ep = sessionInfo.eventParams
            if (ep != null) {
                val epBundle = Bundle()
                for ((key, value) in ep) {
                    if (value != null) {
                        // Null values are skipped. Types other than the six listed are sent as a
                        // text marker with the class name. Example: an ArrayList value becomes
                        // "Type not supported: java.util.ArrayList".
                        when (value) {
                            is Boolean -> epBundle.putBoolean(key, value)
                            is String -> epBundle.putString(key, value)
                            is Int -> epBundle.putInt(key, value)
                            is Long -> epBundle.putLong(key, value)
                            is Double -> epBundle.putDouble(key, value)
                            is Float -> epBundle.putFloat(key, value)
                            else -> epBundle.putString(key, "Type not supported: ${value.javaClass.name}")
                        }
                    }
                }
                sessionExtras.putBundle("eventParams", epBundle)
            }
            // putExtras merges into the extras already added, so session keys overwrite any
            // earlier key with the same name.
            intent.putExtras(sessionExtras)
        }
    }

    /**
     * 调起外部 Activity，上报事件并重新开始轮询计时
     */
    private fun startPayActivity(intent: Intent, triggerFrom: String) {
        // Request code 2000 is what onActivityResult matches for the external app's result and for
        // the cancel-retry logic. If this call throws, none of the logging or polling below runs.
        startActivityForResult(intent, 2000)

        val eventLog = JSONObject()
        try {
            eventLog.put("from", "dypaysdk_entrance_activity_start_pay")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        EventLogger.instance.logEvent(eventLog)

        JsonUtils.clearPayState(this)
        // Every successful start, including the fallback and login_opt relaunches, restarts
        // polling from zero. The old timer is cancelled, status is set to CALLING and retryCount
        // to 0. onActivityResult and onDestroy stop it.
        val st = statusTracker
        if (st != null) {
            st.timer?.cancel()
            st.status = "CALLING"
            st.retryCount = 0

            val timer = PollingTimer(st, triggerFrom, st.totalMillis, st.intervalMillis)
            st.timer = timer
            timer.start()
        }
    }

    /**
     * 在后台线程检测调起失败原因并上报
     */
    private fun reportFailReason(sdkConfig: SdkConfig?, appStatus: AvailabilityStatus) {
        // Detection runs only when reportFailReasonEnabled is set in the config flags.
        if (sdkConfig != null && sdkConfig.flags != null && sdkConfig.flags!!.reportFailReasonEnabled) {
            try {
                // The thread captures this Activity and holds it until detect returns. Thread
                // creation or start failures are swallowed by the outer catch.
                Thread {
                    val pkg = when (appStatus) {
                        AvailabilityStatus.AWEME_AVAILABLE -> {
                            "com.ss.android.ugc.aweme"
                        }
                        AvailabilityStatus.AWEME_LITE_AVAILABLE -> {
                            "com.ss.android.ugc.aweme.lite"
                        }
                        AvailabilityStatus.AWEME_HOTSOON_AVAILABLE -> {
                            "com.ss.android.ugc.live"
                        }
                        else -> {
                            "com.ss.android.ugc.aweme"
                        }
                    }
                    // Runs off the main thread. A null result leaves failReasonParams unchanged
                    // and logs nothing.
                    val params = FailReasonDetector.detect(this@DyPayEntranceActivity, pkg)
                    if (params != null) {
                        failReasonParams = params
                        val eventJson = JSONObject()
                        try {
                            eventJson.put("from", "fail_reason_detect")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Kotlin's List.toString joins the pairs. Example: {"a":"1","b":"2"} logs
                        // "[a#1, b#2]".
                        val eventParams = params.map { (key, value) -> "$key#$value" }.toString()
                        try {
                            eventJson.put("extra_params", eventParams)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        EventLogger.instance.logEvent(eventJson)
                    }
                }.start()
            } catch (e: Throwable) {
            }
        }
    }

    private fun createLoadingView(): LoadingView {
        val sdkConfig = getSdkConfig()
        // Uses the context held by ContextHolder when its reference is still set, and falls back
        // to this Activity otherwise.
        val view = LoadingView(ContextHolder.context?.get() ?: this)
        var messageText = sdkConfig?.timeout?.title
        val subMessageText = sdkConfig?.timeout?.subtitle
        val logoUrl = sdkConfig?.timeout?.logoUrl
        val logoKey = sdkConfig?.timeout?.logoKey
        val messageView = view.messageView
        if (messageView != null) {
            // An empty configured title is treated as missing, so the default string resource is
            // shown. If the view's context is gone, the text becomes null.
            if (messageText != null && messageText.length <= 0) {
                messageText = null
            }
            // 未配置标题时使用默认文案。
            messageView.text = messageText ?: view.contextRef.get()?.resources?.getString(R.string.dypay_dy_pay)
        }

        // A null or empty subtitle hides the second line and switches the layout to the
        // single-line form.
        if (subMessageText == null || subMessageText.length == 0) {
            view.updateLayout(false)
            view.subMessageView?.visibility = View.GONE
        } else {
            view.updateLayout(true)
            val subMessageView = view.subMessageView
            subMessageView?.visibility = View.VISIBLE
            subMessageView?.text = subMessageText
        }

        val task = ImageLoadTask(view, logoKey)

        // From API 28, a non-empty logoUrl is loaded through a runnable posted to the main
        // handler, and the view is returned right away. Without a URL, the key-based ImageLoadTask
        // runs directly.
        if (Build.VERSION.SDK_INT >= 28 && logoUrl != null && logoUrl.length != 0) {
            val callback = DrawableCallback(view, task)
            val drawableRef = Ref.ObjectRef<Drawable?>()
            try {
                // 在主线程加载图标，成功投递后由回调处理结果。
                ImageManager.mainHandler.post(ImageLoadRunnable(drawableRef, logoUrl, callback))
                return view
            } catch (e: Throwable) {
            }
            // Reached only when posting the runnable throws. The callback, which was built around
            // the key-based task, then receives null.
            callback.invoke(null)
        } else {
            task.invoke()
        }
        return view
    }

    internal fun getSdkConfig(): SdkConfig? {
        // Re-queried on every call and never cached here. It gives the right config only once
        // initPayFlow has assigned payParams.
        return PayManager.instance.findConfig(payParams.partnerId, payParams.appId)
    }

    internal fun dismissLoadingView() {
        // A view that exists but is not showing is left in the field, and its timer keeps running.
        if (loadingView?.isShowing == true) {
            loadingView?.dismiss()
            loadingView = null
            loadingTimer?.cancel()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // When the plugin service returns a context for this class's loader, it becomes the base
        // context. Otherwise the framework's context is used.
        val pluginService = BundleServiceManagerWrapper.getInstance().getBundleService(IPluginService::class.java)
        val pluginContext = pluginService.getPluginContext(DyPayEntranceActivity::class.java.classLoader)
        if (pluginContext != null) {
            super.attachBaseContext(pluginContext)
        } else {
            super.attachBaseContext(newBase)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The plugin pre-create hook and the log entry both run before super.onCreate.
        PluginAppGlobal.onActivityPreCreated(this, savedInstanceState)
        EventLogger.instance.logSimpleEvent("DyPayEntranceActivity_onCreate")
        super.onCreate(savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        val pauseEventLog = JSONObject()
        try {
            pauseEventLog.put("from", "entranceActivity onPause")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Lifecycle entries are logged so that the event trail shows when the external app covered
        // or uncovered this screen.
        EventLogger.instance.logEvent(pauseEventLog)
    }

    override fun onResume() {
        super.onResume()
        val resumeEventLog = JSONObject()
        try {
            resumeEventLog.put("from", "entranceActivity onResume")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        EventLogger.instance.logEvent(resumeEventLog)
    }

    override fun onStop() {
        super.onStop()
        val stopEventLog = JSONObject()
        try {
            stopEventLog.put("from", "entranceActivity onStop")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        EventLogger.instance.logEvent(stopEventLog)
    }

    override fun onDestroy() {
        // True only if onActivityResult never ran, which means the Activity ended without any
        // result.
        if (!resultReceived) {
            val destroyEventLog = JSONObject()
            try {
                destroyEventLog.put("from", "finished without trigger result")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            EventLogger.instance.logEvent(destroyEventLog)
        }

        // Stops polling and resets the shared static state, so a later payment in the same process
        // does not see this one's values.
        statusTracker?.stop("ACTIVITY_DESTROY_CANCEL", null)
        activityResultMonitor?.let { instrumentation?.removeMonitor(it) }
        PayCallbackHolder.pendingUrl = ""
        PayCallbackHolder.pendingData = null

        AppAvailabilityChecker.lastCheckedPackage = ""
        PayTask.taskStartTime = 0L
        super.onDestroy()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        EventLogger.instance.logSimpleEvent("entranceActivity_onRestoreInstanceState")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        EventLogger.instance.logSimpleEvent("entranceActivity_onSaveInstanceState")
    }

    override fun onBackPressed() {
        // Back is ignored while the dialog held in loadingView is showing.
        if (loadingView?.isShowing == true) {
            return
        }

        val sdkConfig = getSdkConfig()
        if (sdkConfig != null && sdkConfig.flags?.blockBackPressed == true) {
            val timeoutSec = sdkConfig.timeout?.timeoutSeconds ?: 0L
            val timeoutMillis = if (timeoutSec > 0L) timeoutSec * 1000 else 30000L
            // Example: with timeoutSeconds 0 the window is 30000 ms. A press 10 s after start is
            // swallowed, and one at 31 s goes through.
            if (System.currentTimeMillis() - startTimeMillis < timeoutMillis) {
                val backEventLog = JSONObject()
                try {
                    backEventLog.put("from", "hit disable backPressed")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                EventLogger.instance.logEvent(backEventLog)
                return
            }
        }

        super.onBackPressed()
        EventLogger.instance.logSimpleEvent("onBackPressed_executed")
    }

    internal fun finishWithResult(resultCode: String, errorMsg: String, extraParams: String = "") {
        // The callback is called once and then cleared. Later calls find it null and report
        // nothing, even if several result paths are reached.
        PayCallbackHolder.callback?.onResult(mapOf(
            "resultCode" to resultCode,
            "errorMsg" to errorMsg,
            "extraParams" to extraParams
        ))
        PayCallbackHolder.callback = null
        finish()
        JsonUtils.clearPayState(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Polling stops for every request code before any branch runs.
        statusTracker?.stop("ON_ACTIVITY_RESULT_CANCEL", null)
        resultReceived = true

        if (resultCode == Activity.RESULT_OK && requestCode == 2000 && data != null) {
            val payResultCode = data.getStringExtra("resultCode")
            // For 201 and 202 the dialog stays open because the login_opt relaunch reuses a view
            // that is still showing. Every other result dismisses it.
            if (payResultCode != DyPayConstant.RESULT_CODE_LOGIN_OPT.toString() && payResultCode != DyPayConstant.RESULT_CODE_LOGIN_OPT_HOTSOON.toString()) {
                dismissLoadingView()
            }
        } else {
            dismissLoadingView()
        }

        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 2000 && resultCode == Activity.RESULT_CANCELED) {
            // Consumes exactly one cancel, namely the one that follows a launch that fell back
            // after an exception.
            if (skipNextCancel) {
                skipNextCancel = false
                return
            }

            EventLogger.instance.logNamedEvent("out_wallet_cashier_pop_cancel", JSONObject())

            val sdkConfig = getSdkConfig()
            // 未配置或允许继续支付时尝试继续支付，否则按取消处理。
            if (sdkConfig == null || sdkConfig.flags == null || sdkConfig.flags!!.allowContinuePay) {
                continuePayCount++
                EventLogger.instance.logSimpleEvent("onActivityResult_try_continue_pay")

                // Example: the first cancel gives a count of 1 and retries the request with scene
                // try_continue_pay. The second gives 2 and opens the cancel popup.
                if (continuePayCount > 1) {
                    handleCancelPopup(getSdkConfig(), "try_continue_pay")
                } else {
                    val retryLoadingView = createLoadingView()
                    retryLoadingView.show()
                    val payRequest = PayRequest(payParams.partnerId, payParams.appId, payParams.prepayId)
                    payRequest.scene = "try_continue_pay"
                    PayManager.instance.requestPay(this, payRequest, false, RetryPayCallback(this, "try_continue_pay", retryLoadingView))
                }
                // Cancels handled here never reach the finishWithResult calls below.
                return
            }
        }

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1000 -> {
                    if (data != null) {
                        val downloadResultCode = data.getIntExtra("result", -1)
                        // Result 1 relaunches with the main app's status. Any other value reports
                        // the uninstall message. A null data does nothing.
                        if (downloadResultCode == 1) {
                            launchPay(AvailabilityStatus.AWEME_AVAILABLE, "native_download")
                        } else {
                            finishWithResult(DyPayConstant.RESULT_CODE_CANCEL.toString(), getString(R.string.dypay_uninstall_douyin))
                        }
                    }
                }
                2000 -> {
                    if (data != null) {
                        // A missing resultCode is treated as "2" and finishes with that code.
                        val payResultCode = data.getStringExtra("resultCode") ?: DyPayConstant.RESULT_CODE_FAILED.toString()
                        when (payResultCode) {
                            DyPayConstant.RESULT_CODE_LOGIN_OPT_HOTSOON.toString() -> {
                                launchPay(AvailabilityStatus.AWEME_HOTSOON_AVAILABLE, "login_opt")
                                // launchPay does not read loginOptType. The value takes effect in
                                // the next initPayFlow in this process.
                                loginOptType = 2
                                return
                            }
                            DyPayConstant.RESULT_CODE_LOGIN_OPT.toString() -> {
                                launchPay(AvailabilityStatus.AWEME_LITE_AVAILABLE, "login_opt")
                                loginOptType = 1
                                return
                            }
                            else -> {
                                val msg = data.getStringExtra("errorMsg") ?: "unknown"
                                val extraParams = data.getStringExtra("extraParams") ?: ""
                                finishWithResult(payResultCode, msg, extraParams)
                            }
                        }
                    } else {
                        EventLogger.instance.logSimpleEvent("onActivityPayResult_intent_null")
                    }
                }
                3000 -> {
                    if (data != null) {
                        // This reads the "code" extra from the H5 page, not the Activity result
                        // code. 101 re-checks availability and launches again. 100 and 0 to 3
                        // finish with that code. Any other value leaves the Activity open.
                        val resultCode = data.getIntExtra("code", -1)
                        if (resultCode == 101) {
                            EventLogger.instance.logSimpleEvent("onActivityH5Result_continue_pay")
                            val availStatus = AppAvailabilityChecker.instance.checkAvailability(this)
                            launchPay(availStatus, "h5")
                        } else if (resultCode == DyPayConstant.CJ_PAY_SDK_VERSION_ERROR || resultCode == DyPayConstant.RESULT_CODE_SUCCESS
                            || resultCode == DyPayConstant.RESULT_CODE_CANCEL || resultCode == DyPayConstant.RESULT_CODE_FAILED
                            || resultCode == DyPayConstant.RESULT_CODE_PROCESSING) {
                            val msg = data.getStringExtra("msg") ?: "unknown"
                            val extra = data.getStringExtra("extra") ?: ""
                            finishWithResult(resultCode.toString(), msg, extra)
                        }
                    }
                }
            }
        } else {
            // Every non-OK result that was not handled by the cancel logic above finishes with
            // code "1" and the cancel text.
            finishWithResult(DyPayConstant.RESULT_CODE_CANCEL.toString(), getString(R.string.dypay_cancel_pay))
        }
    }

    internal fun handleCancelPopup(sdkConfig: SdkConfig?, scene: String) {
        // popupType defaults to 1, but an empty URL still finishes as a cancel.
        val popupType = sdkConfig?.popup?.popupType ?: 1
        val popupUrl = sdkConfig?.popup?.url ?: ""
        if (popupType == 1 && popupUrl.length > 0) {
            EventLogger.instance.logSimpleEvent("open_h5_when_popup_cancel")
            val failReason = failReasonParams
            var payInfoForH5 = payInfo
            var sdkExt = ""
            try {
                val payInfoJson = JSONObject(payInfo)
                // For pay_source outer_bdpay, the token field is parsed as JSON, the non-empty
                // sign is copied into it, and the token string replaces payInfo for H5. A
                // JSONException keeps the full payInfo.
                if (payInfoJson.optString("pay_source") == "outer_bdpay") {
                    val token = JSONObject(payInfoJson.optString("token"))
                    payInfoJson.optString("sign").takeIf { it.isNotEmpty() }?.let { sign ->
                        try {
                            token.put("sign", sign)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    token.toString().takeIf { it.isNotEmpty() }?.let { payInfoForH5 = it }
                }
            } catch (_: JSONException) {
            }
            try {
                // sdk_ext becomes an empty string when the field is absent.
                JSONObject(payInfo).optString("sdk_ext").let { sdkExt = it }
            } catch (_: JSONException) {
            }
            val intent = Intent(this, DyPayH5Activity::class.java)
            intent.putExtra("url", popupUrl)
            intent.putExtra("payInfo", payInfoForH5)
            intent.putExtra("scene", scene)
            // fail_reason is added only if detection has already finished and produced a map.
            failReason?.let {
                val failReasonJson = JsonUtils.mapToJson(it)
                intent.putExtra("fail_reason", failReasonJson.toString())
            }
            intent.putExtra("sdk_ext", sdkExt)
            // Request code 3000 routes the H5 page's result to the matching branch in
            // onActivityResult.
            startActivityForResult(intent, 3000)
        } else {
            finishWithResult(DyPayConstant.RESULT_CODE_CANCEL.toString(), getString(R.string.dypay_cancel_pay))
        }
    }

    private fun queryLoginStatus(authority: String): Boolean? {
        try {
            val uri = Uri.parse("content://" + authority)
            // Reads the first column of the first row of the query result.
            val cursor = contentResolver.query(uri, null, null, null, null)
            val result = cursor?.use { if (it.moveToFirst()) it.getString(0) else null }
            // Only "1" and "0" give a boolean. A null or empty cursor, another value or any
            // exception gives null.
            if (result == "1") return true
            if (result == "0") return false
        } catch (_: Throwable) {
        }
        return null
    }
}
