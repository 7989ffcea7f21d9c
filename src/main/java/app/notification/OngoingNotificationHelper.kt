/*
 * Shows one pinned notification driven by Flutter through a MethodChannel, and routes taps on it
 * back to Flutter. setup must run first, because it registers the call handler and sets the
 * lateinit notificationManager that both show methods use. Flutter asks for either a counter
 * notification or a logged-out notification, and both use id 98, so each replaces the other. Taps
 * open MainActivity with an action string, and handleAction maps that action to a Flutter method
 * invoked on the main thread.
 */
package app.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.prinevo.assitantx.supplier.MainActivity
import com.prinevo.assitantx.supplier.R
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 常驻通知助手类：通过MethodChannel与flutter交互，显示常驻通知
 */
object OngoingNotificationHelper {

    /**
     * Both notifications post to this channel; on Android 8 and later the channel must exist
     * first, and setup creates it.
     */
    private const val CHANNEL_ID = "supplier_ongoing_notification"
    /**
     * The Flutter side must open a MethodChannel with this same name for its calls to reach
     * onMethodCall.
     */
    private const val CHANNEL_MESSAGE = "com.prinevo.plugins/OngoingNotificationManager"

    // 通知点击对应的Intent action
    private const val COMPLAINT = "ACTION_COMPLAINT"
    private const val NOTICE = "ACTION_NOTICE"
    private const val HOME = "ACTION_HOME"
    private const val FINES = "ACTION_FINES"
    private const val ORDER = "ACTION_ORDER"

    // flutter侧方法名
    private const val FLUTTER_VIEW_COMPLAINT = "FLUTTER_VIEW_COMPLAINT"
    private const val FLUTTER_VIEW_NOTICE = "FLUTTER_VIEW_NOTICE"
    private const val FLUTTER_VIEW_HOME = "FLUTTER_VIEW_HOME"
    private const val FLUTTER_VIEW_FINES = "FLUTTER_VIEW_FINES"
    private const val FLUTTER_VIEW_ORDER = "FLUTTER_VIEW_ORDER"
    // 消息通知方法
    private const val NATIVE_NOTIFICATION_NOTIFY = "NATIVE_NOTIFICATION_NOTIFY"
    private const val NATIVE_NOTIFICATION_NOTIFY_UN_LOGIN = "NATIVE_NOTIFICATION_NOTIFY_UN_LOGIN"

    // flutter MethodChannel
    private var channel: MethodChannel? = null
    // 系统消息管理者：用于创建系统消息通道，以及发送消息
    private lateinit var notificationManager: NotificationManager
    // PendingIntent使用的flag
    private val pendingIntentFlags: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // Android12及以上使用以下flag
        PendingIntent.FLAG_IMMUTABLE
    } else {
        // Before Android 12 no mutability flag is required; FLAG_UPDATE_CURRENT keeps a matching
        // existing PendingIntent and replaces its extras.
        PendingIntent.FLAG_UPDATE_CURRENT
    }
    // 用于在子、主线程间切换
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 分发flutter侧传来的消息
     */
    private fun onMethodCall(context: Context, call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            // Arguments must be a map from counter keys to Int; anything that is not a map casts
            // to null, and then all four counters show 0. The reply is sent after the notification
            // is posted.
            NATIVE_NOTIFICATION_NOTIFY -> {
                // 显示常驻通知
                showOngoingNotification(context, call.arguments as? Map<String, Int>)
                result.success(null)
            }
            NATIVE_NOTIFICATION_NOTIFY_UN_LOGIN -> {
                // 未登录状态的消息通知
                showUnloginNotification(context)
                result.success(null)
            }
            // Only a null method name is logged; other unknown names are rejected silently with
            // notImplemented.
            null -> {
                Log.d("FlutterHybridHelper", "无效的Native方法")
                result.notImplemented()
            }
            else -> result.notImplemented()
        }
    }

    /**
     * 调用flutter方法，切换到主线程执行
     * @param method 调用flutter方法名
     * @param arguments 调用flutter方法值
     */
    private fun postInvoke(method: String, arguments: Any? = null) {
        // Flutter requires MethodChannel calls on the platform main thread, so calls are posted
        // through mainHandler. If setup produced no channel, the posted call does nothing.
        mainHandler.post { invokeMethod(method, arguments) }
    }
    private fun invokeMethod(method: String, arguments: Any?) {
        channel?.invokeMethod(method, arguments)
    }

    /**
     * 在flutterEngine创建之后调用
     */
    fun setup(
        flutterEngine: FlutterEngine?,
        context: Context,
    ) {
        // A null engine leaves channel null, so later calls to Flutter are dropped, but
        // notificationManager and the notification channel are still set up. The handler keeps
        // this context for every notification it builds.
        channel = flutterEngine?.dartExecutor?.binaryMessenger?.let { msger ->
            MethodChannel(msger, CHANNEL_MESSAGE)
        }?.also {
            it.setMethodCallHandler { call, result ->
                onMethodCall(context, call, result)
            }
        }
        // 获取系统通知服务并创建通知channel
        notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // 高版本手机，创建消息通道，不显示消息角标
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 通道ID
            val channelId = CHANNEL_ID
            // 通道名字
            val channelName = "常驻通知"
            // 通道重要性：高
            val importance = NotificationManager.IMPORTANCE_HIGH
            // Android keeps a channel's importance and sound once the channel exists, so changes
            // here reach only devices where the channel is created fresh.
            val mChannel = NotificationChannel(channelId, channelName, importance)
            // 不显示角标
            mChannel.setShowBadge(false)
            // 不设置提示音
            mChannel.setSound(null, null)
            notificationManager.createNotificationChannel(mChannel)
        }
    }

    /**
     * 显示提醒消息
     * @param context APP入口上下文
     * @param countMap 待处理消息数量比如复杂投诉、未读消息等
     */
    fun showOngoingNotification(context: Context, countMap: Map<String, Int>?) {
        // 消息待处理类别数据
        val orderCount = countMap?.get("order_confirm_count") ?: 0
        // A null map or a missing key shows 0; for example, {order_confirm_count=3} displays 3
        // orders and 0 for the other three counters.
        val noticeCount = countMap?.get("un_read_notice_count") ?: 0
        val complaintCount = countMap?.get("today_customer_complain_count") ?: 0
        val finesCount = countMap?.get("punish_count") ?: 0
        // 大视角的消息内容布局
        val bigContentView =
            RemoteViews(context.packageName, R.layout.layout_notification)
        // 小视角的消息内容布局
        val smallContentView =
            RemoteViews(context.packageName, R.layout.layout_notification_small)
        // 给RemoteViews设置数据===================================================================
        bigContentView.setTextViewText(R.id.tv_order, "${orderCount}")
        smallContentView.setTextViewText(R.id.tv_order, "${orderCount}")

        bigContentView.setTextViewText(R.id.tv_notice, "${noticeCount}")
        smallContentView.setTextViewText(R.id.tv_notice, "${noticeCount}")

        bigContentView.setTextViewText(R.id.tv_complaint, "${complaintCount}")
        smallContentView.setTextViewText(R.id.tv_complaint, "${complaintCount}")

        bigContentView.setTextViewText(R.id.tv_fines, "${finesCount}")
        smallContentView.setTextViewText(R.id.tv_fines, "${finesCount}")

        // 设置点击事件，通过Intent的action区分各个点击区域============================
        // logo
        val intent1 = Intent(context, MainActivity::class.java)
        // All five PendingIntents share request code 0 and the target activity. They stay separate
        // because Intent matching compares the action, so each area opens MainActivity with its
        // own action, which handleAction maps to a Flutter method.
        intent1.action = HOME
        val clickIntent1 =
            PendingIntent.getActivity(context, 0, intent1, pendingIntentFlags)

        // 订单视图
        val intent2 = Intent(context, MainActivity::class.java)
        intent2.action = ORDER
        val clickIntent2 =
            PendingIntent.getActivity(context, 0, intent2, pendingIntentFlags)

        // 消息视图
        val intent3 = Intent(context, MainActivity::class.java)
        intent3.action = NOTICE
        val clickIntent3 =
            PendingIntent.getActivity(context, 0, intent3, pendingIntentFlags)

        // 投诉视图
        val intent4 = Intent(context, MainActivity::class.java)
        intent4.action = COMPLAINT
        val clickIntent4 =
            PendingIntent.getActivity(context, 0, intent4, pendingIntentFlags)

        // 罚款视图
        val intent5 = Intent(context, MainActivity::class.java)
        intent5.action = FINES
        val clickIntent5 =
            PendingIntent.getActivity(context, 0, intent5, pendingIntentFlags)

        // Both layouts get the same click targets, so the collapsed and expanded views behave
        // alike. No content intent is set, so only these views respond to taps.
        bigContentView.setOnClickPendingIntent(R.id.img_logo, clickIntent1)
        smallContentView.setOnClickPendingIntent(R.id.img_logo, clickIntent1)

        bigContentView.setOnClickPendingIntent(R.id.ll_order, clickIntent2)
        smallContentView.setOnClickPendingIntent(R.id.ll_order, clickIntent2)

        bigContentView.setOnClickPendingIntent(R.id.ll_notice, clickIntent3)
        smallContentView.setOnClickPendingIntent(R.id.ll_notice, clickIntent3)

        bigContentView.setOnClickPendingIntent(R.id.ll_complaint, clickIntent4)
        smallContentView.setOnClickPendingIntent(R.id.ll_complaint, clickIntent4)

        bigContentView.setOnClickPendingIntent(R.id.ll_fines, clickIntent5)
        smallContentView.setOnClickPendingIntent(R.id.ll_fines, clickIntent5)
        // 创建系统消息builder========================================================================
        val builder =
            NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setCustomContentView(smallContentView) // 小视图
                .setCustomBigContentView(bigContentView) // 大视图

        // 不设置提示音
        builder.setSound(null)
        // 更新时不重复提醒
        builder.setOnlyAlertOnce(true)

        // 显示消息
        notificationManager.notify(98, builder.apply {
            // 不可滑动删除
            setOngoing(true)
        }.build())
    }

    /**
     * 显示未登录提醒消息
     * @param context APP入口上下文
     */
    fun showUnloginNotification(context: Context) {
        // 未登录消息内容布局
        val unLoginRemoteView =
            RemoteViews(context.packageName, R.layout.layout_notification_unlogin)
        // logo
        val intent1 = Intent(context, MainActivity::class.java)
        // Here the whole notification is the tap target, and the intent carries no action, so
        // MainActivity opens without any of the five actions that handleAction maps.
        val clickIntent1 =
            PendingIntent.getActivity(context, 0, intent1, pendingIntentFlags)
        // 构建消息
        val builder =
            NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setCustomContentView(unLoginRemoteView) // 小视图
                .setCustomBigContentView(unLoginRemoteView) // 大视图
                .setContentIntent(clickIntent1) // 跳转启动页面
                .setOnlyAlertOnce(true) // 更新时不重复提醒
        // 发送消息，未登录状态不可侧滑删除
        val build = builder.apply {
            setOngoing(true)
        }.build()
        // Id 98 matches the counter notification, so switching between logged-in and logged-out
        // replaces the single pinned notification instead of adding another.
        notificationManager.notify(98, build)
    }

    /**
     * 原生侧消息处理
     */
    fun handleAction(action: String) {
        // Actions other than the five known ones return without calling Flutter; ACTION_ORDER, for
        // example, posts FLUTTER_VIEW_ORDER with no arguments.
        val actionStr = when (action) {
            COMPLAINT -> FLUTTER_VIEW_COMPLAINT
            NOTICE -> FLUTTER_VIEW_NOTICE
            HOME -> FLUTTER_VIEW_HOME
            FINES -> FLUTTER_VIEW_FINES
            ORDER -> FLUTTER_VIEW_ORDER
            else -> return
        }
        postInvoke(actionStr)
    }
}
