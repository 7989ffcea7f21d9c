/*
 * Covers the WeChat helpers with WeChat not installed. Login and the share sheet only toast, an
 * image share saves a JPEG copy under the external cache's prinevo/cache/share folder, and a
 * failed share answer arriving through WXEntryActivity toasts and closes it. setUp registers the
 * app provider and gives WXConfig the app id that the answer's URI later carries. Image saving
 * finishes off the main thread, so those tests poll the main looper until a file or toast appears.
 */
package com.prinevo.adk.wx

import android.app.Application
import android.os.Bundle
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.prinevo.adk.wx.auth.WXAuthHandler
import com.prinevo.adk.wx.share.ShareBottomSheetDialog
import com.prinevo.adk.wx.share.ShareTypeEnum
import com.prinevo.adk.wx.share.WXShareHandler
import com.prinevo.adkx.R
import android.view.View
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import com.prinevo.adkx.app.PuPuApplicationProvider
import com.prinevo.adk.wx.auth.WXAuthListener
import com.prinevo.assitantx.supplier.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WeChatTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(PuPuApplicationProvider::class.java)
        WXConfig.getInstance().init(app, "wx0supplier")
    }

    @Test
    fun loginWithoutWeChatOnlyToasts() {
        val calls = mutableListOf<String>()
        // Without WeChat the listener is never called, not even onStart.
        WXAuthHandler.getInstance().login(object : WXAuthListener {
            override fun onStart() { calls.add("start") }
            override fun onSuccess(action: Int, authCode: String) { calls.add("ok $authCode") }
            override fun onCancel(action: Int) { calls.add("cancel") }
            override fun onError(action: Int, t: Throwable) { calls.add("error") }
        })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf<String>(), calls)
    }

    class ShareActivity : RxAppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            // RxAppCompatActivity needs an AppCompat theme before super.onCreate.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
            super.onCreate(savedInstanceState)
        }
    }

    /** An image is fetched, saved where WeChat can read it and shared by its path. */
    @Test
    fun anImageIsSavedForWeChatToShare() {
        val image = File(app.cacheDir, "goods.png")
        // Writes an 8×8 PNG to the app cache as the image to share.
        FileOutputStream(image).use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val activity = Robolectric.buildActivity(ShareActivity::class.java).setup().get()
        val dir = File(app.externalCacheDir, "prinevo/cache/share")
        WXShareHandler.getInstance().shareImageToWXByPath(activity, "title", "desc", image.path, SendMessageToWX.Req.WXSceneSession)
        val end = System.currentTimeMillis() + 15000
        // Polls for up to 15 seconds until the share folder holds a file.
        while (dir.listFiles().isNullOrEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Exactly one file is saved, as JPEG, though the source was a PNG.
        assertTrue(dir.listFiles()!!.single().name.endsWith(".jpg"))
    }

    /** When the image can't be saved (a file stands where the share folder goes), the user is told. */
    @Test
    fun anImageThatCannotBeSavedToastsShareFailed() {
        val image = File(app.cacheDir, "goods.png")
        FileOutputStream(image).use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // A plain file named prinevo blocks making prinevo/cache/share, so saving the image fails.
        File(app.externalCacheDir, "prinevo").writeText("not a folder")
        val activity = Robolectric.buildActivity(ShareActivity::class.java).setup().get()
        WXShareHandler.getInstance().shareImageToWXByPath(activity, "title", "desc", image.path, SendMessageToWX.Req.WXSceneSession)
        val end = System.currentTimeMillis() + 15000
        // Polls until any toast appears, for up to 15 seconds.
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theShareSheetOffersOnlyTheChosenTargetAndNeedsWeChat() {
        val activity = Robolectric.buildActivity(ShareActivity::class.java).setup().get()
        // Asking for the WX type alone hides the moments target and shows the chat one.
        val sheet = ShareBottomSheetDialog.shareText(activity, "好货", ShareTypeEnum.SHARE_TYPE_WX.type)
        assertTrue(sheet.isShowing)
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.iv_wx_moments)!!.visibility)
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.iv_wx)!!.visibility)
        // Tapping the chat target toasts the same message as login and dismisses the sheet.
        sheet.findViewById<View>(R.id.tv_wx)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast())
        assertTrue(!sheet.isShowing)
    }

    /** WeChat answers a share through the manifest's WXEntryActivity, sent as its SDK sends it. */
    @Test
    fun aFailedShareAnswerToastsAndTheScreenCloses() {
        // The answer for a share that failed to send.
        val resp = SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_SENT_FAILED }
        val args = MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            // Addressed to the app's WXEntryActivity in its wxapi package.
            targetClassName = app.packageName + ".wxapi.WXEntryActivity"
            // WeChat marks its answers with its token
            bundle = Bundle().also { resp.toBundle(it); it.putString("wx_token_key", "com.tencent.mm.openapi.token") }
            // The appid matches the one given to WXConfig in setUp.
            content = "weixin://sendresp?appid=wx0supplier"
        }
        assertTrue(MMessageActV2.send(app, args))
        // send starts the activity; its intent is taken from the shadow and launched for real.
        val intent = shadowOf(app).getNextStartedActivity()
        val activity = Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast())
        // The failed answer is toasted, and the entry activity finishes itself.
        assertTrue(activity.isFinishing)
    }
}
