package com.prinevo.adkx.http.transfer;

import java.io.File;

/**
 * @Description: 文件传输回调基接口
 */
public interface IFileTransferListener {

    /**
     * 开始传输
     */
    void onStart();

    /**
     * 传输完成
     *
     * @param file
     */
    void onSucceeded(File file);

    /**
     * 传输失败
     */
    void onFailed(Exception e);

    /**
     * 传输进度
     *
     * @param percent 当前百分比
     */
    void onTransferred(int percent);
}
