package com.jalnetix.alalamp.global;

/**
 * 封装网络接口地址类,配置对外部接口的基本请求地址
 */
public class Api {

    /**
     * 服务器地址
     */
    public static final String SERVER_URL = System.getProperty("api.server", "https://www.videoapp.example/");

    /**
     * 服务器地址2
     */
    public static final String SERVER_URL2 = "https://video.videoapp.example/";

    /**
     * 发送验证码接口
     */
    public static final String SENDMSG = SERVER_URL + "app/common_code_get.php";


    /**
     * 获取注册验证码接口
     */
    public static final String REGISTER_SMS = SERVER_URL + "app/register_code_get.php";

    /**
     * 微信登录接口
     */
    public static String WX_LOGIN = SERVER_URL + "app/bz_login_wx.php";


    /**
     * 微信登录接口-绑定手机号发送验证码接口
     */
    public static final String WX_LONGIN_SMS = SERVER_URL + "app/register_wx_code_get.php";


    /**
     * 微信登录接口-绑定手机号
     */
    public static final String WX_BIND_MOBILE = SERVER_URL + "app/bind_mobile.php";


    /**
     * 注册接口
     */
    public static String REGISTER = SERVER_URL + "app/register.php";

    /**
     * 登录接口
     */
    public static String LOGIN = SERVER_URL + "app/login.php";

    /**
     * 注销接口
     */
    public static String LOGOUT = SERVER_URL + "app/logout.php";


    /**
     * 密码修改接口
     */
    public static String PWD_CHANGE = SERVER_URL + "app/password_change.php";


    /**
     * 重置密码验证接口
     */
    public static String PWD_RECLL = SERVER_URL + "app/password_back.php";

    /**
     * 创建订单接口
     */
    public static String CREATE_ORDER = SERVER_URL + "app/bz_order_create.php";



    /**
     * 用户接口
     */
    public static String USER_INFO = SERVER_URL + "app/profile.php";


    /**
     * 旧版课程播放 列表
     */
    public static String OLD_VIDEO_LIST = SERVER_URL + "app/bz_article_list.php";


    /**
     * 新版课程播放 列表
     */
    public static String VIDEO_LIST = SERVER_URL + "app/bz_article_list_cn.php";

    /**
     * 评论列表
     */
    public static String COMMENT_LIST = SERVER_URL + "app/bz_article_comment_list.php";

    /**
     * 添加评论
     */
    public static String COMMENT_ADD = SERVER_URL + "app/bz_article_comment_add.php";

    /**
     * 视频详情
     */
    public static String VIDEO_DETAIL = SERVER_URL + "app/bz_article_detail.php";

    /**
     * 分享出去后的网址
     */
    public static String SHARE_URL = SERVER_URL + "order/index.php?do=bz_article_detail&cid=";

    /**
     * 上传视频
     */
    public static String UPLOAD_VIDEO = SERVER_URL + "app/bz_article_add.php";


    /**
     * 版本检查接口
     */
    public static String SERVICE_VERSION = SERVER_URL + "app/bz_check_version.php";

    /**
     * 支付接口
     */
    public static String PAY = SERVER_URL + "app/bz_pay.php";


}
