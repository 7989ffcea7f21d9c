/*
 * Bottom-sheet dialog offering a chat target and a moments target. Static show, shareImg,
 * shareText and shareMP factories build it through constructors that fill the content fields and
 * then show it. Every constructor ends in initView, which inflates the layout, hides a target
 * group according to apartIdx and wires the clicks. A click on a target checks that the app is
 * installed, notifies the optional OnShareListener, picks the first content kind that is present
 * and hands it to the WXShareHandler singleton, and the dialog then dismisses itself.
 */
package com.prinevo.adk.wx.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.prinevo.adk.util.ToastUtil;
import com.prinevo.adk.util.UIUtils;
import com.prinevo.adk.util.ViewUtils;
import com.prinevo.adkx.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public class ShareBottomSheetDialog extends BottomSheetDialog implements View.OnClickListener {

    protected View mDialogView;
    private OnShareListener mShareListener;
    private String mTitle;
    private String mThumbUrl;
    private String mDesc;
    private String mShareUrl;
    /**
     * Drawable resource id for the link thumbnail; it stays 0 when unset, so the click path falls
     * back to mThumbUrl.
     */
    private int mThumbRes;
    private Bitmap mBitmap;

    /**
     * Image locations for the chat and moments targets; only the image and mini-program
     * constructors set them, and a non-null value selects the image branch of the matching share
     * method.
     */
    private String mImgForWx;
    private String mImgForMoments;
    private String mUserName;//'小程序原始id'
    private String mPath;// 小程序页面路径
    private int mMiniprogramType;// 小程序类型 0-正式版 1-测试版 2-体验版

    // view
    ImageView mIvWx;
    TextView mTvWx;
    ImageView mIvWxMoments;
    TextView mTvWxMoments;
    TextView mTvCancel;

    /**
     * Text-only content: title and thumbnail are empty and there is no URL or bitmap, so both
     * share methods fall through to the text branch when desc is non-empty.
     */
    private ShareBottomSheetDialog(@NonNull Context context, String desc, int apartIdx) {
        this(context, "", "", "", desc, null, null,true, apartIdx);
    }


    private ShareBottomSheetDialog(@NonNull Context context, String title, @DrawableRes int thumb, String desc,
                                   String shareUrl,int apartIdx) {
        // mThumbRes is assigned after the delegated constructor returns, which works because it is
        // read only on click; a positive value makes the link share use the resource instead of a
        // thumbnail URL.
        this(context, null, title, "", desc, shareUrl, null,true, apartIdx);
        mThumbRes = thumb;
    }

    private ShareBottomSheetDialog(@NonNull Context context, String dialogTitle, String title, String desc,
                                   @NonNull Bitmap bitmap,  boolean needDim, int apartIdx) {
        // Bitmap content with a null share URL, so clicks skip the link branch and reach the
        // bitmap branch.
        this(context, dialogTitle, title, "", desc, null, bitmap, needDim, apartIdx);
    }

    private ShareBottomSheetDialog(@NonNull Context context, String dialogTitle, String title, String thumbUrl, String desc,
                                   @Nullable String shareUrl, @Nullable Bitmap bitmap, boolean needDim, int apartIdx) {
        super(context);
        mTitle = title;
        mThumbUrl = thumbUrl;
        mDesc = desc;
        mShareUrl = shareUrl;
        mBitmap = bitmap;
        initView(dialogTitle, apartIdx, needDim);
    }

    // 小程序
    public ShareBottomSheetDialog(Context context, String dialogTitle,String title, String desc,
                                  String thumbUrl,String imgForMoments,String userName,String path,
                                  int miniprogramType,int apartIdx) {
        // Mini-program content: a non-null mPath makes the chat target send a mini-program card,
        // while the moments target has no mini-program branch and shares mImgForMoments as an
        // image instead.
        super(context);
        mTitle = title;
        mThumbUrl = thumbUrl;
        mImgForMoments = imgForMoments;
        mDesc = desc;
        mUserName = userName;
        mPath = path;
        mMiniprogramType = miniprogramType;
        initView(dialogTitle, apartIdx, true);
    }

    // 图片分享
    private ShareBottomSheetDialog(@NonNull Context context, String dialogTitle, String imgForWx,String imgForMoments, boolean needDim,
                                   int apartIdx) {
        // Image-by-location content; mTitle and mDesc stay null and are passed on as null to
        // shareImageToWX.
        super(context);
        mImgForWx = imgForWx;
        mImgForMoments = imgForMoments;
        initView(dialogTitle, apartIdx, needDim);
    }

    /**
     * The icon and the label of each target share one handler, so onClick tells them apart only by
     * view id.
     */
    private void bindEvent() {
        mIvWx.setOnClickListener(this);
        mTvWx.setOnClickListener(this);
        mIvWxMoments.setOnClickListener(this);
        mTvWxMoments.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
    }

    private View createView() {
        // Inflated without a parent; setContentView supplies the container afterwards.
        return LayoutInflater.from(getContext()).inflate(R.layout._view_share_dialog, null);
    }

    /**
     * 初始化view
     *
     *  apartIdx  取值见 {@link ShareTypeEnum}：SHARE_TYPE_WX 仅微信，SHARE_TYPE_MOMENTS 仅朋友圈，SHARE_TYPE_ALL 微信和朋友圈
     *
     */
    private void initView(String dialogTitle, int apartIdx, boolean needDim) {
        // When needDim is false the window's behind-dim flag is cleared, leaving the screen behind
        // the sheet undimmed; the null check covers a dialog that has no window.
        if (!needDim && getWindow() != null) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        mDialogView = createView();
        setContentView(mDialogView);

        // title
        TextView titleTv = mDialogView.findViewById(R.id.tv_title);
        // An empty or null dialogTitle keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(dialogTitle)) {
            titleTv.setText(dialogTitle);
        }

        mIvWx = mDialogView.findViewById(R.id.iv_wx);
        mTvWx = mDialogView.findViewById(R.id.tv_wx);
        mIvWxMoments = mDialogView.findViewById(R.id.iv_wx_moments);
        mTvWxMoments = mDialogView.findViewById(R.id.tv_wx_moments);
        mTvCancel = mDialogView.findViewById(R.id.tv_cancel);
        Group group1 = mDialogView.findViewById(R.id.group_wx);
        Group group2 = mDialogView.findViewById(R.id.group_moments);
        // Only codes 10 and 20 hide a group: 10 hides the moments group, 20 hides the chat group,
        // and 30 or any other value leaves both visible.
        if (apartIdx != ShareTypeEnum.SHARE_TYPE_ALL.getType()) {
            if (apartIdx == ShareTypeEnum.SHARE_TYPE_WX.getType()) {
                group2.setVisibility(View.GONE);
            } else if (apartIdx == ShareTypeEnum.SHARE_TYPE_MOMENTS.getType()) {
                group1.setVisibility(View.GONE);
            }
        }
        // The parent of mDialogView is the sheet container that BottomSheetDialog wraps the
        // content in, which exists only after setContentView; the peek height is taken from
        // ViewUtils.getMinHeight of the content.
        BottomSheetBehavior.from((View) mDialogView.getParent()).setPeekHeight(ViewUtils.getMinHeight(mDialogView));
        bindEvent();
        UIUtils.setBottomSheetBackgroundTransparent(this);
    }

    /**
     * Any exception from show() is swallowed, and the factories still return the dialog, which may
     * then not be showing.
     */
    private static void safeShow(ShareBottomSheetDialog dialog) {
        try {
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the same text-only dialog as shareText.
     */
    public static ShareBottomSheetDialog show(@NonNull Context context, String desc,  int apartIdx) {
        ShareBottomSheetDialog dialog = new ShareBottomSheetDialog(context, desc, apartIdx);
        safeShow(dialog);
        return dialog;
    }

    /**
     * An int thumb selects the resource-thumbnail constructor, while the overload taking a String
     * thumbUrl uses the URL path instead.
     */
    public static ShareBottomSheetDialog show(@NonNull Context context, String title, @DrawableRes int thumb, String desc,
                                              @NonNull String shareUrl,  int apartIdx) {
        ShareBottomSheetDialog dialog = new ShareBottomSheetDialog(context, title, thumb, desc, shareUrl, apartIdx);
        safeShow(dialog);
        return dialog;
    }

    /**
     * 显示分享dailog
     *
     * @param context  {@link Context}
     * @param desc     分享文字
     * @param bitmap   图片
     * @param apartIdx 权限分离，取值见 {@link ShareTypeEnum}
     * @return
     */
    public static ShareBottomSheetDialog show(@NonNull Context context, String dialogTitle, String title, String desc,
                                              @NonNull Bitmap bitmap, int apartIdx) {
        // Delegates with needDim set to true, so the background stays dimmed.
        return show(context, dialogTitle, title, desc, bitmap, true, apartIdx);
    }

    public static ShareBottomSheetDialog show(@NonNull Context context, String dialogTitle, String title, String desc,
                                              @NonNull Bitmap bitmap,  boolean needDim, int apartIdx) {
        ShareBottomSheetDialog dialog = new ShareBottomSheetDialog(context, dialogTitle, title, desc, bitmap, needDim, apartIdx);
        safeShow(dialog);
        return dialog;
    }

    public static ShareBottomSheetDialog show(@NonNull Context context, String title, String thumbUrl, String desc,
                                              @NonNull String shareUrl,  int apartIdx) {
        // dialogTitle is null, so the title text from the layout shows.
        ShareBottomSheetDialog dialog = new ShareBottomSheetDialog(context, null, title, thumbUrl, desc, shareUrl, null,
                true, apartIdx);
        safeShow(dialog);
        return dialog;
    }

    public static ShareBottomSheetDialog show(@NonNull Context context, String title, String thumbUrl, String desc,
                                              @NonNull String shareUrl, OnShareListener listener, int apartIdx) {
        ShareBottomSheetDialog dialog = new ShareBottomSheetDialog(context, null, title, thumbUrl, desc, shareUrl, null,
                true, apartIdx);
        // Among the factories, only this overload and shareMP attach a listener; dialogs from the
        // others never call onShareClicked unless setShareListener is used.
        dialog.setShareListener(listener);
        safeShow(dialog);
        return dialog;
    }

    /**
     * 图片分享
     * @param context Context
     * @param dialogTitle 标题
     * @param imgForWx 微信图片地址
     * @param imgForMoments 朋友圈图片地址
     * @param needDim 是否需要背景
     * @param apartIdx 权限分离
     * @return ShareBottomSheetDialog
     */
    public static ShareBottomSheetDialog shareImg(@NonNull Context context, String dialogTitle,String imgForWx,String imgForMoments, boolean needDim,
                                                  int apartIdx) {
        ShareBottomSheetDialog dialog = new ShareBottomSheetDialog(context, dialogTitle, imgForWx, imgForMoments, needDim, apartIdx);
        safeShow(dialog);
        return dialog;
    }
    
    /**
     * 显示分享dailog
     *
     * @param context  {@link Context}
     * @param desc     分享文字
     * @return
     */
    public static ShareBottomSheetDialog shareText(@NonNull Context context, String desc, int apartIdx) {
        ShareBottomSheetDialog dialog = new ShareBottomSheetDialog(context, desc, apartIdx);
        safeShow(dialog);
        return dialog;
    }

    public static ShareBottomSheetDialog shareMP(@NonNull Context context, String dialogTitle,String title,String thumbUrl,
                                                 String imgForMoments,String userName,String path,int miniprogramType,
                                                 int apartIdx,OnShareListener listener) {
        // desc is passed as null for mini-program dialogs, so neither share method can reach its
        // text branch.
        ShareBottomSheetDialog dialog = new ShareBottomSheetDialog(context, dialogTitle,title,null,thumbUrl,imgForMoments,
                userName,path,miniprogramType,apartIdx);
        dialog.setShareListener(listener);
        safeShow(dialog);
        return dialog;
    }

    public void closeDialog() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Cancel dismisses with no install check and no listener call; every other click dismisses
        // after either a share attempt or the not-installed toast.
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            closeDialog();
            return;
        }
        // Install state is read through the share handler singleton; when the app is missing,
        // neither the listener nor any share call runs.
        if (WXShareHandler.getInstance().isWXAppInstalled()) {
            if (id == R.id.iv_wx || id == R.id.tv_wx) {
                shareOnWX();
            } else if (id == R.id.iv_wx_moments || id == R.id.tv_wx_moments) {
                shareOnWXMoments();
            }
        } else {
            ToastUtil.show(R.string.wx_not_installed);
        }
        closeDialog();
    }

    public void setShareListener(OnShareListener shareListener) {
        mShareListener = shareListener;
    }

    public void shareOnWX() {
        if (mShareListener != null) {
            // The listener gets platform 0 here and 1 in shareOnWXMoments, before any content
            // check, so it fires even when no branch below sends anything.
            mShareListener.onShareClicked(0);
        }

        // Branches are tried in a fixed order: link URL, image location, bitmap, mini-program
        // path, then text. A text-only dialog has a null URL, image, bitmap and path, so a
        // non-empty desc reaches shareTextToWX with the session scene.
        if (!TextUtils.isEmpty(mShareUrl)) {
            // A positive resource id wins over mThumbUrl; when unset it is 0 and the URL overload
            // is used.
            if (mThumbRes > 0) {
                WXShareHandler.getInstance().shareOnWX(mTitle, mDesc, mThumbRes, mShareUrl);
            } else {
                WXShareHandler.getInstance().shareOnWX(mTitle, mDesc, mThumbUrl, mShareUrl);
            }
        }else if (mImgForWx != null){
            WXShareHandler.getInstance().shareImageToWX(mTitle,mDesc,mImgForWx,SendMessageToWX.Req.WXSceneSession);
        } else if (mBitmap != null) {
            WXShareHandler.getInstance().shareImageToWX(mTitle,mDesc,mBitmap,SendMessageToWX.Req.WXSceneSession);
        } else if (mPath != null){
            WXShareHandler.getInstance().shareMPToWX(mTitle,mThumbUrl,mUserName,mPath,mMiniprogramType);
        } else if (!TextUtils.isEmpty(mDesc)) {
            WXShareHandler.getInstance().shareTextToWX(mDesc,SendMessageToWX.Req.WXSceneSession);
        }
    }

    public void shareOnWXMoments() {
        if (mShareListener != null) {
            mShareListener.onShareClicked(1);
        }

        // Same order as shareOnWX without the mini-program branch, each call using the timeline
        // scene; a mini-program dialog therefore shares mImgForMoments here.
        if (!TextUtils.isEmpty(mShareUrl)) {
            if (mThumbRes > 0) {
                WXShareHandler.getInstance().shareOnWXMoments(mTitle, mDesc, mThumbRes, mShareUrl);
            } else {
                WXShareHandler.getInstance().shareOnWXMoments(mTitle, mDesc, mThumbUrl, mShareUrl);
            }
        }  else if (mImgForMoments != null){
            WXShareHandler.getInstance().shareImageToWX(mTitle,mDesc,mImgForMoments, SendMessageToWX.Req.WXSceneTimeline);
        } else if (mBitmap != null) {
            WXShareHandler.getInstance().shareImageToWX(mTitle,mDesc,mBitmap, SendMessageToWX.Req.WXSceneTimeline);
        } else if (!TextUtils.isEmpty(mDesc)) {
            WXShareHandler.getInstance().shareTextToWX(mDesc,SendMessageToWX.Req.WXSceneTimeline);
        }
    }
}
