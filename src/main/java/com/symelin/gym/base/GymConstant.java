package com.symelin.gym.base;

/**
 * These strings are exchanged with the server, so the exact spelling matters. VIEW_TYPE_FOOTER and
 * VIEW_TYPE_ITEM are list view types and must stay different; FOOTER_LOAD and FOOTER_NOMORE are a
 * separate footer state pair.
 */
public class GymConstant {
    public static final String WECHAT_APPID = "WECHAT_APP_ID_PLACEHOLDER";

    /**
     * 维修类型
     */
    //设备故障
    public static final String REPAIR_TYPE_FAILURE = "FAILURE";
    //设备损坏
    public static final String REPAIR_TYPE_DESTROY = "DESTROY";
    //锁故障
    public static final String REPAIR_TYPE_LOCK = "LOCK";
    //其它
    public static final String REPAIR_TYPE_OTHER = "OTHER";

    /**
     * 运动信用记录
     */
    //运动记录
    public static final String CREDIT_SPORT = "SPORT";
    //失约(没有在有效时间内到场运动)
    public static final String CREDIT_REPORT = "REPORT";
    //其它
    public static final String CREDIT_OTHER = "OTHER";

    /***
     * 消息内容类型
     */
    //文本类型
    public static final String BODY_VALUE_TEXT = "TXT";
    //URL类型
    public static final String BODY_VALUE_URL = "URL";
    //图片类型
    public static final String BODY_VALUE_IMAGE = "IMAGE";

    /***
     * 短信类型
     */
    //登录
    public static final String SMS_TYPE_LOGIN = "SMS_LOGIN";
    //修改用户名
    public static final String SMS_UPDATE_USERNAME = "SMS_UPDATE_USERNAME";

    /***
     * 列表的配置
     */
    //列表的底部(加载更多)
    public final static int FOOTER_LOAD = 1;
    //列表的底部(无更多)
    public final static int FOOTER_NOMORE = 2;
    //显示列表Footer
    public final static int VIEW_TYPE_FOOTER = 0;
    //显示列表Item
    public final static int VIEW_TYPE_ITEM = 1;
}
