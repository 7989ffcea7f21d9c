/*
 * Sends WeChat shares (web pages with a thumbnail, mini-program cards, images and plain text)
 * through the inherited mWXApi, as a single instance reached by getInstance. Most share methods
 * first load an image with Glide into a CustomTarget and send the request only from
 * onResourceReady, so sending happens later, on the image callback. Web-page shares pass through
 * the private share(..., Bitmap, ...) overload, which appends a sharefrom query parameter. The
 * event handler returned by getWXAPIEventHandler records the scene of incoming send requests in
 * mScene and shows a failure toast for failed share responses.
 */
package com.prinevo.adk.wx.share;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prinevo.adkx.app.PuPuApplication;
import com.prinevo.adk.http.RxHttpUtil;
import com.prinevo.adk.util.ToastUtil;
import com.prinevo.adkx.util.UIUtils;
import com.prinevo.adk.wx.WXHandler;
import com.prinevo.adkx.R;
import com.prinevo.adkx.util.FileUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import com.trello.rxlifecycle3.LifecycleProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.observers.DisposableObserver;

public class WXShareHandler extends WXHandler {

    /**
     * Edge length in pixels of the square thumbnail loaded for web-page shares.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * Width in pixels of the mini-program card image; its height is the literal 400 passed in
     * shareMPToWX.
     */
    private static final int MP_THUMB_SIZE = 500;
    /**
     * Written only by onReq, from the scene of an incoming send-message request.
     */
    private int mScene;
    private IWXAPIEventHandler mWXAPIEventHandler = new IWXAPIEventHandler() {

        @Override
        public void onReq(BaseReq baseReq) {
            // Only send-message requests carry a scene, so the cast below is guarded by this type
            // check.
            if (baseReq.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                SendMessageToWX.Req req = (SendMessageToWX.Req) baseReq;
                mScene = req.scene;
            }
        }

        @Override
        public void onResp(BaseResp baseResp) {
            // Responses of other command types are ignored, so only share results can reach the
            // failure toast.
            if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                onShareCallback((SendMessageToWX.Resp) baseResp);
            }
        }
    };

    /**
     * Holder-class idiom: INSTANCE is built when the holder class is first loaded, which happens
     * on the first getInstance call.
     */
    public static class WXAuthHandlerHolder {
        private static final WXShareHandler INSTANCE = new WXShareHandler();
    }

    /**
     * Private so getInstance is the only way to obtain the handler.
     */
    private WXShareHandler() {
    }

    public static WXShareHandler getInstance() {
        return WXAuthHandlerHolder.INSTANCE;
    }

    private void onShareCallback(SendMessageToWX.Resp resp) {
        int errCode = resp.errCode;
        // Success and user cancel stay silent; any other error code, such as a denied or failed
        // send, shows the share-failed toast.
        if (errCode != BaseResp.ErrCode.ERR_OK && errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
            shareFailed();
        }
    }

    private void shareFailed() {
        ToastUtil.show(R.string.share_failed);
    }

    public IWXAPIEventHandler getWXAPIEventHandler() {
        return mWXAPIEventHandler;
    }

    /**
     * Sends to a chat session; the Moments variants below differ only in using the timeline scene.
     */
    public void shareOnWX(String title, String description, @DrawableRes int imageId, @NonNull String url) {
        share(title, description, imageId, url, SendMessageToWX.Req.WXSceneSession);
    }

    public void shareOnWX(String title, String description, String imageUrl, @NonNull String url) {
        share(title, description, imageUrl, url, SendMessageToWX.Req.WXSceneSession);
    }

    public void shareOnWXMoments(String title, String description, @DrawableRes int imageId, @NonNull String url) {
        share(title, description, imageId, url, SendMessageToWX.Req.WXSceneTimeline);
    }

    public void shareOnWXMoments(String title, String description, String imageUrl, @NonNull String url) {
        share(title, description, imageUrl, url, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * Loads the drawable resource through the application context as a THUMB_SIZE square bitmap
     * and shares once it is ready.
     */
    private void share(String title, String description, int imageId, @NonNull String url, int scene) {
        Glide.with(PuPuApplication.pupuApplicationContext).asBitmap().load(imageId).into(new CustomTarget<Bitmap>(THUMB_SIZE, THUMB_SIZE) {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                share(title, description, resource, url, scene);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /**
     * Falls back to the bundled share_logo drawable when the remote image cannot be loaded, so a
     * broken image URL still produces a share.
     */
    private void share(String title, String description, String imageUrl, @NonNull String url, int scene) {
        Glide.with(PuPuApplication.pupuApplicationContext).asBitmap().load(imageUrl).into(new CustomTarget<Bitmap>(THUMB_SIZE, THUMB_SIZE) {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                //降级到默认图片分享
                share(title, description, R.drawable.share_logo, url, scene);
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                share(title, description, resource, url, scene);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    private void share(String title, String description, Bitmap thumb, @NonNull String url, int scene) {
        WXWebpageObject webPage = new WXWebpageObject();
        // The separator depends on whether the URL already has a query, e.g. "/page" becomes
        // "/page?sharefrom=wxgroup" and "/page?id=3" in the timeline scene becomes
        // "/page?id=3&sharefrom=wxtimeline"; any other scene leaves sharefrom with an empty value.
        String arg = "?sharefrom=";
        if (url.contains("?")) {
            arg = "&sharefrom=";
        }
        if (scene == SendMessageToWX.Req.WXSceneSession) {
            arg += "wxgroup";
        } else if (scene == SendMessageToWX.Req.WXSceneTimeline) {
            arg += "wxtimeline";
        }
        webPage.webpageUrl = url + arg;
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = title;
        msg.description = description;
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Every request in this class uses an empty transaction except the mini-program share,
        // which uses "miniProgram".
        req.transaction = "";
        req.message = msg;
        req.scene = scene;
        mWXApi.sendReq(req);
    }

    /**
     * Shares a mini-program card, always to a chat session, using a 500 by 400 center-cropped
     * image as the card thumbnail.
     */
    public void shareMPToWX(String title, String imageUrl, String userId, String pagePath, int miniprogramType) {
        Glide.with(PuPuApplication.pupuApplicationContext)
                .asBitmap()
                .load(imageUrl)
                .centerCrop()
                .into(new CustomTarget<Bitmap>(MP_THUMB_SIZE, 400) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        try {
                            WXMiniProgramObject miniProgram = new WXMiniProgramObject();
                            // The mini-program card's webpageUrl is always the share_url string
                            // resource, whatever page path is passed.
                            miniProgram.webpageUrl = UIUtils.INSTANCE.getString(R.string.share_url);
                            miniProgram.miniprogramType = miniprogramType;
                            miniProgram.userName = userId;     //小程序的原始id
                            miniProgram.path = pagePath;            //小程序页面路径
                            WXMediaMessage msg = new WXMediaMessage(miniProgram);
                            msg.title = title;
                            msg.setThumbImage(resource);
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = "miniProgram";
                            req.message = msg;
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                            mWXApi.sendReq(req);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // Unlike the web-page share, there is no fallback image here: a failed
                        // load ends with the failure toast.
                        super.onLoadFailed(errorDrawable);
                        ToastUtil.show(UIUtils.INSTANCE.getString(R.string.share_failed));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * Glide is bound to the activity, so the load follows that activity's lifecycle; with no size
     * given, CustomTarget asks Glide for the original image size.
     */
    public void shareImageToWXByPath(FragmentActivity activity, String title, String description, String imageUrl, int scene) {
        Glide.with(activity)
                .asBitmap()
                .load(imageUrl)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        ToastUtil.show(UIUtils.INSTANCE.getString(R.string.share_failed));
                    }

                    @Override
                    @SuppressLint("CheckResult")
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // The bitmap is written to a file and shared by path, not embedded in the
                        // request.
                        asyncSaveImage(activity, resource, title, description, scene);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    /**
     * Writes the bitmap to a file under prinevo/cache/share and then shares that path. The file
     * name is the current time in milliseconds, so two saves in the same millisecond get the same
     * name.
     */
    private void asyncSaveImage(FragmentActivity activity, Bitmap thumb, String title, String description, int scene) {
        // The file write runs inside the observable, and the schedulers come from RxHttpUtil's
        // transformer.
        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            try {
                //save image
                String localPath = FileUtils.INSTANCE.saveImageAndGetPath(activity, mWXApi, thumb, "" +
                                "" +
                                "prinevo/cache/share"
                        , String.valueOf(System.currentTimeMillis()));
                emitter.onNext(localPath);
            } catch (Exception e) {
                // Skips the error when the subscriber has already been disposed, e.g. after the
                // bound activity's lifecycle ends.
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        })
                .compose(RxHttpUtil.applyUnitaryTransformer((LifecycleProvider) activity)).subscribe(new DisposableObserver<String>() {
            @Override
            public void onNext(String imgPath) {
                shareImageToWxByPath(title, description, imgPath, scene);
            }

            @Override
            public void onError(Throwable e) {
                shareFailed();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Shares an image file by its local path; title and description are set only when non-empty,
     * so null or "" leave the message fields unset.
     */
    public void shareImageToWxByPath(String title, String description, String imgPath, int scene) {
        WXImageObject imgObject = new WXImageObject();
        imgObject.imagePath = imgPath;
        WXMediaMessage msg = new WXMediaMessage(imgObject);
        if (!TextUtils.isEmpty(title)) {
            msg.title = title;
        }
        if (!TextUtils.isEmpty(description)) {
            msg.description = description;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "";
        req.message = msg;
        req.scene = scene;
        mWXApi.sendReq(req);
    }

    /**
     * Loads the image through the application context at original size and sends it as an embedded
     * bitmap; a failed load only shows the toast.
     */
    public void shareImageToWX(String title, String description, String imageUrl, int scene) {
        Glide.with(PuPuApplication.pupuApplicationContext).asBitmap().load(imageUrl).into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                ToastUtil.show(UIUtils.INSTANCE.getString(R.string.share_failed));
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                shareImageToWX(title, description, resource, scene);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }

    /**
     * Embeds the bitmap itself in the image object, unlike shareImageToWxByPath, which sends only
     * a file path.
     */
    public void shareImageToWX(String title, String description, Bitmap imageBitmap, int scene) {
        WXImageObject imgObject = new WXImageObject(imageBitmap);
        WXMediaMessage msg = new WXMediaMessage(imgObject);
        if (!TextUtils.isEmpty(title)) {
            msg.title = title;
        }
        if (!TextUtils.isEmpty(description)) {
            msg.description = description;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "";
        req.message = msg;
        req.scene = scene;
        mWXApi.sendReq(req);
    }

    /**
     * The same string is used both as the text content and as the message description.
     */
    public void shareTextToWX(String shareSrcStr, int scene) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = shareSrcStr;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        msg.description = shareSrcStr;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "";
        req.message = msg;
        req.scene = scene;
        mWXApi.sendReq(req);
    }
}
