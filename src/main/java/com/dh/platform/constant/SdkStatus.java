/*
 * Holds shared constants for the platform layer: short status and error message strings, integer
 * codes named only by their own values, login-type names, key strings, and event identifiers
 * written as a six-digit number, two colons and an upper-case SDK_CLIENT_ name. Nothing here runs;
 * each value is a literal that callers compare against or pass on, so the exact spelling, case and
 * spacing of every string is part of its meaning. Event numbers are not declared in ascending
 * order and some sit under another section's heading, so a new number must be checked against the
 * whole class, not just its neighbours.
 */
package com.dh.platform.constant;

import com.dh.DALVADEXConst;

/**
 * Constants shared by the platform layer. Because it extends DALVADEXConst, the parent's constants
 * are also reachable through this class. A field declared here with a name already used in
 * DALVADEXConst hides the inherited one for code that reads it as SdkStatus.NAME. Every field is a
 * compile-time constant, which Java copies into each class that uses it, so changing a value means
 * rebuilding those classes too.
 */
public class SdkStatus extends DALVADEXConst {
    // 以下属于开始前的提示
    public static final String INIT_OK = "init ok"; // 初始化成功
    /**
     * Like INIT_OK, the value is lower-case words separated by spaces; a caller matching on the
     * text must use this constant rather than a retyped literal.
     */
    public static final String INIT_FAIL = "init fail"; // 初始化失败
    /**
     * Despite the word null, LOGIN_NULL and NET_NULL are ordinary non-empty strings, so a null
     * check on a returned message never matches them; compare with equals.
     */
    public static final String LOGIN_NULL = "login null"; // 需要进行登录操作
    public static final String NET_NULL = "net null"; //网络未连接，请检查网络！

    /**
     * Unlike the English status strings around it, this value holds Chinese text, so rewording it
     * also changes what every comparison against it accepts.
     */
    public static final String PAY_SYSTEM_CLOSED_MSG = "充值系统已关闭"; // 充值系统已关闭

    // 成功/失败
    public static final String OPERATION_SUCCESS = "operation successed";//操作成功
    /**
     * OPERATION_FAILED and OPERATION_COMPLETE join words with underscores while OPERATION_SUCCESS
     * uses spaces, so no single naming pattern matches all three; compare each constant directly.
     */
    public static final String OPERATION_FAILED = "operation_failed";//操作失败
    public static final String OPERATION_COMPLETE = "operation_complete";//操作完成

    /**
     * LOAD_CONFIG_SUCCESS and LOAD_CONFIG_FAILED differ only in their last word, so a prefix test
     * on "load config" alone cannot tell the outcome.
     */
    public static final String LOAD_CONFIG_SUCCESS = "load config success";//加载配置文件成功
    public static final String LOAD_CONFIG_FAILED = "load config failed";//加载配置文件失败

    /*-----错误状态码-----*/
    public static final int CODE_0 = 0;
    /**
     * The CODE_ and FLAG_ constants are named after their own values, so the name adds nothing
     * beyond the number, and editing a value while keeping the name makes that name false for
     * every caller. CODE_MINUS_1 is the only negative code.
     */
    public static final int CODE_MINUS_1 = -1;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_99 = 99;

    /**
     * FLAG_1 and FLAG_2 equal CODE_1 and CODE_2, so an int received at runtime cannot show which
     * group it was taken from.
     */
    public static final int FLAG_1 = 1;
    public static final int FLAG_2 = 2;

    /*-----错误信息提示-----*/
    public static final String INIT_PLATFORM_FAIL = "fail to init platform";//初始化平台失败
    public static final String GET_PAY_INFO_FAIL = "fail to get pay info";//获取充值信息失败
    public static final String PAY_INFO_INCOMPLETE = "pay info incomplete";//充值信息不完整
    public static final String USER_CANCEL = "user cancel";//用户取消
    public static final String USER_CLOSE = "user close";//用户关闭界面

    /**
     * RESTORE_CONFIG_SUCCESS is a different string from LOAD_CONFIG_SUCCESS, so a check for one
     * never matches the other.
     */
    public static final String RESTORE_CONFIG_SUCCESS = "restore config success";//从配置文件恢复数据成功
    /**
     * The LOGIN_TYPE_*_NAME values share the prefix LoginType_ followed by a capitalised suffix;
     * comparisons are case-sensitive, so "LoginType_common" would not equal
     * LOGIN_TYPE_COMMON_NAME.
     */
    public static final String LOGIN_TYPE_COMMON_NAME = "LoginType_Common";///登录方式：普通账号登录
    public static final String LOGIN_TYPE_REG_NAME = "LoginType_Reg";//登录方式：普通账号注册
    public static final String LOGIN_TYPE_QUICK_TJL_NAME = "LoginType_Quick_Tjl";//登录方式：Tjl一键登录
    public static final String LOGIN_TYPE_QUICK_VISITOR_NAME = "LoginType_Quick_Visitor";//登录方式：游客一键登录
    public static final String LOGIN_TYPE_QUICK_HISTORY_NAME = "LoginType_Quick_History";//登录方式：上次登录一键登录
    public static final String LOGIN_TYPE_BINDING_NAME = "LoginType_Binding";//登录方式：绑定账号
    public static final String LOGIN_TYPE_KD_NAME = "LoginType_Kd";//登录方式：KD

    /**
     * These two are upper-case with spaces, unlike the lower-case status strings above, so a
     * case-sensitive comparison must use the constants exactly as written.
     */
    public static final String PAY_ERROR = "PAY ERROY";
    public static final String PAY_USER_EXIT = "PAY USER EXIT";

    /**
     * Both logout strings end with an exclamation mark, which is part of the value and must be
     * kept by anything that compares them.
     */
    public static final String LOGIN_OUT_SUCCESS = "login out success!";//登出成功！
    public static final String LOGIN_OUT_FAILED = "login out failed!";//登出失败！

    /**
     * From here on, event strings have the form number::SDK_CLIENT_NAME; splitting on "::" yields
     * the numeric part first and the name second. HAVE_REALNAME (430064) follows NOT_REALNAME
     * (430063), which is declared much further down.
     */
    public static final String HAVE_REALNAME = "430064::SDK_CLIENT_HAVE_REALNAME";

    /**
     * The bind events shown here are 430014, 430015 and 430018 to 430020; 430016 is used further
     * down by both BIND_HUAWEI and BIND_APPLE.
     */
    public static final String BIND_FACEBOOK = "430014::SDK_CLIENT_BIND_FACEBOOK"; // 点击facebook绑定按钮
    public static final String BIND_GOOGLE = "430015::SDK_CLIENT_BIND_GOOGLE"; // 点击google绑定按钮
    public static final String BIND_SUCCESS = "430018::SDK_CLIENT_BIND_SUCCESS"; // 绑定成功
    public static final String BIND_FAIL = "430019::SDK_CLIENT_BIND_FAIL"; // 绑定失败
    public static final String BIND_CANCEL = "430020::SDK_CLIENT_BIND_CANCEL"; // 绑定取消

    /**
     * These two are the only 1200xx identifiers in the class, separate from the 4300xx login and
     * bind range.
     */
    public static final String ANDROID_ONRESUME = "120001::SDK_CLIENT_ANDROID_ONRESUME"; // onResume
    public static final String ANDROID_ONPAUSE = "120002::SDK_CLIENT_ANDROID_ONPAUSE"; // onPause

    public static final String LAUNCH = "100100::SDK_CLIENT_LAUNCH"; // 游戏点击直接启动icon
    public static final String SPLASH_START = "100101::SDK_CLIENT_SPLASH_START"; // 闪屏开始
    /**
     * SPLASH_END jumps to 100109 rather than following 100101; each number is a literal, not
     * derived from its position, so adding constants between these changes none of them.
     */
    public static final String SPLASH_END = "100109::SDK_CLIENT_SPLASH_END"; // 闪屏结束

    /**
     * The *_KEY values are lower-case snake_case strings; code that writes an entry under one of
     * them and code that reads it must share the same constant, since a one-letter difference
     * makes a different key.
     */
    public static final String ERROR_CODE_KEY = "error_code"; // 错误码
    public static final String ERROR_MSG_KEY = "error_msg"; // 错误信息
    public static final String ORI_PAY_INFO_KEY = "ori_pay_info"; // 充值参数
    public static final String SDK_CLIENT_ORDER_KEY = "sdk_client_order"; // SDK生成的订单号
    public static final String SDK_SERVER_ORDER_KEY = "sdk_server_order"; // SDK服务端订单号
    public static final String CP_MEMO_KEY = "cp_memo"; // CP透传参数
    /**
     * LOGIN_UNIQUE_ID_KEY and BIND_UNIQUE_ID_KEY carry an sdk_ prefix that most other keys lack,
     * so the prefix must be kept when matching them.
     */
    public static final String LOGIN_UNIQUE_ID_KEY = "sdk_login_unique_id"; // 登录唯一ID
    public static final String BIND_UNIQUE_ID_KEY = "sdk_bind_unique_id"; // 绑定唯一ID
    public static final String CHANNEL_TYPE_KEY = "channel_type"; // 登录渠道ID

    /**
     * TYPE_1 to TYPE_3 repeat the values 1 to 3 used by CODE_ and FLAG_, so these groups are told
     * apart only by where a caller uses them, never by value.
     */
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;

    ///////////////
    // 登录相关事件
    ///////////////
    public static final String LOGIN_START = "430002::SDK_CLIENT_LOGIN_START"; // 登录开始
    /**
     * Declared after LOGIN_START (430002) though its number, 430001, is lower; LOGIN is 430000.
     * Button events then run 430003 to 430010, skip to 430022 and continue to 430024.
     */
    public static final String LOGIN_CANCEL = "430001::SDK_CLIENT_LOGIN_CANCEL"; // 登录取消
    public static final String LOGIN = "430000::SDK_CLIENT_LOGIN"; // 点击登录按钮
    public static final String LOGIN_FACEBOOK = "430003::SDK_CLIENT_LOGIN_FACEBOOK"; // 点击FB登录按钮
    public static final String LOGIN_GOOGLE = "430004::SDK_CLIENT_LOGIN_GOOGLE"; // 点击GOOGLE登录按钮
    public static final String LOGIN_GUEST = "430005::SDK_CLIENT_LOGIN_GUEST"; // 点击游客登录
    public static final String LOGIN_SHANYAN = "430006::SDK_CLIENT_LOGIN_SHANYAN"; // 点击闪验快速登录
    public static final String LOGIN_PHONE = "430007::SDK_CLIENT_LOGIN_PHONE"; // 点击手机号登录
    public static final String LOGIN_QQ = "430008::SDK_CLIENT_LOGIN_QQ"; // 点击QQ登录按钮
    public static final String LOGIN_WECHAT = "430009::SDK_CLIENT_LOGIN_WECHAT"; // 点击WECHAT登录按钮
    public static final String LOGIN_TAPTAP = "430010::SDK_CLIENT_LOGIN_TAPTAP"; // 点击TAPTAP登录按钮
    public static final String LOGIN_NAVER = "430022::SDK_CLIENT_LOGIN_NAVER"; // 点击NAVER登录按钮
    public static final String LOGIN_ESOUL = "430023::SDK_CLIENT_LOGIN_ESOUL"; // 点击ESOUL登录按钮
    public static final String LOGIN_JCODE = "430024::SDK_CLIENT_LOGIN_JCODE"; // 点击JCODE登录按钮

    /////////////
    // 充值相关事件
    /////////////
    public static final String PAY_START = "530001::SDK_CLIENT_PAY_START"; // 充值启动
    /**
     * Pay events use the 5300xx range: PAY 530000, PAY_START 530001, order success and failure
     * 530002 and 530003, and PAY_CANCEL 530004, declared out of numeric order.
     */
    public static final String PAY_CANCEL = "530004::SDK_CLIENT_PAY_CANCEL"; // 充值取消
    public static final String PAY = "530000::SDK_CLIENT_PAY"; // 点击充值按钮
    public static final String PAY_ORDER_SUCC = "530002::SDK_CLIENT_PAY_ORDER_SUCC"; // 创建订单成功
    public static final String PAY_ORDER_FAIL = "530003::SDK_CLIENT_PAY_ORDER_FAIL"; // 创建订单失败

    /////////////
    // 绑定相关事件
    /////////////
    public static final String LOGOUT = "430021::SDK_CLIENT_LOGOUT"; // 登出
    public static final String BIND_START = "430013::SDK_CLIENT_BIND_START"; // 开始绑定
    /**
     * LOGIN_HUAWEI (430025) continues the login numbers though it sits under the bind heading, as
     * does LOGOUT (430021) above.
     */
    public static final String LOGIN_HUAWEI = "430025::SDK_CLIENT_LOGIN_HUAWEI"; // 华为登录
    /**
     * BIND_HUAWEI uses 430016, the same numeric part as BIND_APPLE below; only the name after "::"
     * separates them, so anything keyed on the number alone treats both as one event.
     */
    public static final String BIND_HUAWEI = "430016::SDK_CLIENT_BIND_HUAWEI"; // 华为绑定

    /////////////
    // 隐私相关事件
    /////////////
    public static final String PRIVACY_AGREE = "111100::SDK_CLIENT_PRIVACY_AGREE"; // 同意
    /**
     * PRIVACY_AGREE to ZID run 111100 to 111103 in declaration order, a range used by no other
     * group.
     */
    public static final String PRIVACY_REFUSE = "111101::SDK_CLIENT_PRIVACY_REFUESE"; // 拒绝
    public static final String PRIVACY_RESUME = "111102::SDK_CLIENT_PRIVACY_RESUME"; // RESUME
    public static final String ZID = "111103::SDK_CLIENT_ZID"; // zid

    //////////////////////
    // 快速登录相关事件
    //////////////////////
    public static final String LOGIN_APPLE = "430011::SDK_CLIENT_LOGIN_APPLE"; // 点击APPLE登录按钮
    /**
     * Numeric part 430016 equals BIND_HUAWEI's, so a lookup by number alone returns the same event
     * for both.
     */
    public static final String BIND_APPLE = "430016::SDK_CLIENT_BIND_APPLE"; // 点击APPLE绑定按钮
    /**
     * LOGIN_BY_TOKEN to LOGIN_CLICK_CLOSE_BTN run 430026 to 430033 in order, straight after
     * LOGIN_HUAWEI's 430025.
     */
    public static final String LOGIN_BY_TOKEN = "430026::SDK_CLIENT_LOGIN_BY_TOKEN"; // 点击一键登录
    public static final String LOGIN_BY_NO_TOKEN = "430027::SDK_CLIENT_LOGIN_BY_NO_TOKEN"; // 非一键登录
    public static final String SHOW_LOGIN_HISTORY_UI = "430028::SDK_CLIENT_SHOW_LOGIN_HISTORY_UI"; // 呈现历史登录界面
    public static final String SHOW_LOGIN_CHANNEL_UI = "430029::SDK_CLIENT_SHOW_LOGIN_CHANNEL_UI"; // 呈现渠道登录界面
    public static final String CLICK_ACCOUNT_PWD = "430030::SDK_CLIENT_CLICK_ACCOUNT_PWD"; // 点击账号密码
    public static final String HISTORY_CLICK_OTHER = "430031::SDK_CLIENT_HISTORY_CLICK_OTHER"; // 历史登录界面点击其他
    public static final String HISTORY_CLICK_LOGIN = "430032::SDK_CLIENT_HISTORY_CLICK_LOGIN"; // 一键快速登录
    public static final String LOGIN_CLICK_CLOSE_BTN = "430033::SDK_CLIENT_LOGIN_CLICK_CLOSE_BTN"; // 点击登录界面关闭按钮

    //////////////////////
    // 闪验相关
    //////////////////////
    public static final String SHOW_SHANYAN = "430034::SDK_CLIENT_SHOW_SHANYAN"; // 呈现闪验登录界面
    /**
     * The SHANYAN events continue the sequence at 430034 to 430038.
     */
    public static final String SHANYAN_CLICK_OTHER = "430035::SDK_CLIENT_SHANYAN_CLICK_OTHER"; // 点击闪验其他按钮
    public static final String SHANYAN_INIT = "430036::SDK_CLIENT_SHANYAN_INIT"; // 闪验初始化
    public static final String SHANYAN_INIT_SUC = "430037::SDK_CLIENT_SHANYAN_INIT_SUC"; // 闪验初始化成功
    public static final String SHANYAN_INIT_FAIL = "430038::SDK_CLIENT_SHANYAN_INIT_FAIL"; // 闪验初始化失败

    //////////////////////
    // 账号密码及验证码相关事件
    //////////////////////
    public static final String ACCOUNTPWD_CLICK_LOGIN = "430039::SDK_CLIENT_ACCOUNTPWD_CLICK_LOGIN"; // 点击账号密码登录
    /**
     * The server SMS steps come in start, success and failure triples: send is 430040 to 430042,
     * verify jumps to 430046 to 430048, so 430043 to 430045 appear nowhere in this class.
     */
    public static final String SERVER_SEND_SMS = "430040::SDK_CLIENT_SERVER_SEND_SMS"; // 服务端发送验证码
    public static final String SERVER_SEND_SMS_SUC = "430041::SDK_CLIENT_SERVER_SEND_SMS_SUC"; // 服务端发送验证码成功
    public static final String SERVER_SEND_SMS_FAIL = "430042::SDK_CLIENT_SERVER_SEND_SMS_FAIL"; // 服务端发送验证码失败
    public static final String SERVER_VERIFY_SMS = "430046::SDK_CLIENT_SERVER_VERIFY_SMS"; // 服务端验证验证码
    public static final String SERVER_VERIFY_SMS_SUC = "430047::SDK_CLIENT_SERVER_VERIFY_SMS_SUC"; // 服务端验证码验证成功
    public static final String SERVER_VERIFY_SMS_FAIL = "430048::SDK_CLIENT_SERVER_VERIFY_SMS_FAIL"; // 服务端验证码验证失败
    /**
     * The destroy-screen events take 430049 to 430053; 430054 onward are the phone-binding events
     * declared near the end.
     */
    public static final String SHOW_IN_DESTROY_UI = "430049::SDK_CLIENT_SHOW_IN_DESTROY_UI"; // 呈现注销中界面
    public static final String IN_DESTROY_CLICK_CONTINUE = "430050::SDK_CLIENT_IN_DESTROY_CLICK_CONTINUE"; // 注销中界面点击继续
    public static final String IN_DESTROY_CLICK_CANCEL = "430051::SDK_CLIENT_IN_DESTROY_CLICK_CANCEL"; // 注销中界面点击撤销
    public static final String IN_DESTROY_SERVER_CANCEL_SUC = "430052::SDK_CLIENT_IN_DESTROY_SERVER_CANCEL_SUC"; // 服务端撤销注销成功
    public static final String IN_DESTROY_SERVER_CANCEL_FAIL = "430053::SDK_CLIENT_IN_DESTROY_SERVER_CANCEL_FAIL"; // 服务端撤销注销失败

    //////////////////////
    //实名认证相关事件
    //////////////////////
    public static final String NOT_REALNAME = "430063::SDK_CLIENT_NOT_REALNAME"; // 未实名

    //////////////////////
    //防沉迷相关事件
    //////////////////////
    public static final String SKIP_ANTI_ADDICTION = "430066::SDK_CLIENT_SKIP_ANTI_ADDICTION"; // 跳过防沉迷
    /**
     * Declared after SKIP_ANTI_ADDICTION (430066) but numbered 430065, one lower.
     */
    public static final String ANTI_ADDICTION_HEARTBEAT_START = "430065::SDK_CLIENT_ANTI_ADDICTION_HEARTBEAT_START"; // 防沉迷心跳开始
    public static final String SHOW_ANTI_ADDICTION_REJECT_LOGIN = "430067::SDK_CLIENT_SHOW_ANTI_ADDICTION_REJECT_LOGIN"; // 防沉迷拒绝登录界面展现
    public static final String ANTI_ADDICTION_SWITCH_ACCOUNT = "430068::SDK_CLIENT_ANTI_ADDICTION_SWITCH_ACCOUNT"; // 防沉迷切换账号
    public static final String ANTI_ADDICTION_CLOSE = "430069::SDK_CLIENT_ANTI_ADDICTION_CLOSE"; // 防沉迷关闭

    //////////////////////
    //验证码
    //////////////////////
    public static final String CLICK_SMSCODE_BTN = "432200::SDK_CLIENT_CLICK_SMSCODE_BTN"; // 点击获取验证码按钮
    /**
     * The two verification-code events use 432200 and 432300, steps of one hundred, outside the
     * 4300xx sequence.
     */
    public static final String ENTER_SMSCODE_SCENE = "432300::SDK_CLIENT_ENTER_SMSCODE_SCENE"; // 进入验证码界面

    //////////////////////
    //激活相关
    //////////////////////
    public static final String ACTIVATION = "600100::SDK_CLIENT_ACTIVATION"; // 开始激活
    /**
     * Activation uses the 600xxx range; ACTIVATE_CANCEL is 600101 next to ACTIVATION's 600100,
     * while success and failure are 600200 and 600300.
     */
    public static final String ACTIVATE_SUCCESS = "600200::SDK_CLIENT_ACTIVATE_SUCCESS"; // 激活成功
    public static final String ACTIVATE_FAILED = "600300::SDK_CLIENT_ACTIVATE_FAILED"; // 激活失败
    public static final String ACTIVATE_CANCEL = "600101::SDK_CLIENT_ACTIVATE_CANCEL"; // 取消激活

    //////////////////////
    // 手机绑定
    //////////////////////
    public static final String SHOW_BIND_PHONE_UI = "430054::SDK_CLIENT_SHOW_BIND_PHONE_UI"; // 呈现手机绑定界面
    /**
     * Each phone-binding action has start, success, failure and cancel values, but both cancels
     * (430061, 430062) are numbered after all the starts and results.
     */
    public static final String PHONE_BIND_ROLE_START = "430055::SDK_CLIENT_PHONE_BIND_ROLE_START"; // 绑定游戏角色开始
    public static final String PHONE_BIND_ROLE_SUC = "430056::SDK_CLIENT_PHONE_BIND_ROLE_SUC"; // 绑定游戏角色成功
    public static final String PHONE_BIND_ROLE_FAIL = "430057::SDK_CLIENT_PHONE_BIND_ROLE_FAIL"; // 绑定游戏角色失败
    public static final String BIND_SECURITY_PHONE_START = "430058::SDK_CLIENT_BIND_SECURITY_PHONE_START"; // 安全号绑定开始
    public static final String BIND_SECURITY_PHONE_SUC = "430059::SDK_CLIENT_BIND_SECURITY_PHONE_SUC"; // 安全号绑定成功
    public static final String BIND_SECURITY_PHONE_FAIL = "430060::SDK_CLIENT_BIND_SECURITY_PHONE_FAIL"; // 安全号绑定失败
    public static final String PHONE_BIND_ROLE_CANCEL = "430061::SDK_CLIENT_PHONE_BIND_ROLE_CANCEL"; // 绑定角色取消
    public static final String BIND_SECURITY_PHONE_CANCEL = "430062::SDK_CLIENT_BIND_SECURITY_PHONE_CANCEL"; // 安全号绑定取消

    /**
     * The RSA fetch, server password check and password change follow the same start, success,
     * failure pattern across 430070 to 430079, with ACCOUNTPWD_CLICK_FORGET_PWD (430076) between
     * the check and the change.
     */
    public static final String ACCOUNTPWD_GETRSA_START = "430070::SDK_CLIENT_ACCOUNTPWD_GETRSA_START"; // 开始获取RSA
    public static final String ACCOUNTPWD_GETRSA_SUC = "430071::SDK_CLIENT_ACCOUNTPWD_GETRSA_SUC"; // 获取RSA成功
    public static final String ACCOUNTPWD_GETRSA_FAIL = "430072::SDK_CLIENT_ACCOUNTPWD_GETRSA_FAIL"; // 获取RSA失败
    public static final String ACCOUNTPWD_SERVER_START = "430073::SDK_CLIENT_ACCOUNTPWD_SERVER_START"; // 开始服务端验证账号密码
    public static final String ACCOUNTPWD_SERVER_SUC = "430074::SDK_CLIENT_ACCOUNTPWD_SERVER_SUC"; // 服务端验证账号密码成功
    public static final String ACCOUNTPWD_SERVER_FAIL = "430075::SDK_CLIENT_ACCOUNTPWD_SERVER_FAIL"; // 服务端验证账号密码失败
    public static final String ACCOUNTPWD_CLICK_FORGET_PWD = "430076::SDK_CLIENT_ACCOUNTPWD_CLICK_FORGET_PWD"; // 点击忘记密码
    public static final String CHANGE_PWD_SERVER_START = "430077::SDK_CLIENT_CHANGE_PWD_SERVER_START"; // 开始服务端修改密码
    public static final String CHANGE_PWD_SERVER_SUC = "430078::SDK_CLIENT_CHANGE_PWD_SERVER_SUC"; // 服务端修改密码成功
    public static final String CHANGE_PWD_SERVER_FAIL = "430079::SDK_CLIENT_CHANGE_PWD_SERVER_FAIL"; // 服务端修改密码失败
}
