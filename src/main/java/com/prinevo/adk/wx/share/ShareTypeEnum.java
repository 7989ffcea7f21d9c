/*
 * Three dialog modes whose codes 10, 20 and 30 are passed as apartIdx to choose the visible share
 * targets.
 */
package com.prinevo.adk.wx.share;

public enum  ShareTypeEnum {

    /**
     * 只分离微信
     */
    SHARE_TYPE_WX(10),
    /**
     * 只分离朋友圈
     */
    SHARE_TYPE_MOMENTS(20),
    /**
     * 微信+朋友圈
     */
    SHARE_TYPE_ALL(30);

    private int type;

    ShareTypeEnum(int type){
       this.type = type;
    }

    public  int  getType() {
        return type;
    }
}
