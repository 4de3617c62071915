/*
 * Holds fixed values for the login and account code: bundled asset pages, relative request paths
 * for auth and user endpoints, absolute promotion and help-page URLs, preference keys, SMS captcha
 * type strings, setter type codes and three int request codes. Nothing here computes at run time
 * beyond string concatenation when the class initializes. Many paths carry a literal {:uid} token
 * that is left unreplaced in the stored string. Every field in the nested classes is public static
 * and not final, so any caller can reassign it.
 */
package com.galbevel.jujias.common;

public class GiantConsts {

    // url地址
    public final static String GIANT_SERVICE_URL = "file:///android_asset/license.html";
    public final static String GIANT_PRIVACY_URL = "file:///android_asset/license.html";

    //user is logout
    public final static String GIANT_USER_IS_LOGOUT = "giant_user_is_logout";

    public  static class Url{

        /**
         * Each path below is concatenated from this prefix once, during class initialization, so
         * assigning a new prefix afterwards leaves the stored paths unchanged.
         */
        private static String BASE_URL = "";
        public static String  REQ_URL_POST_AUTH = BASE_URL + "ztgame/auth/auth";
        public static String  REQ_URL_POST_LOGIN = BASE_URL + "ztgame/auth/login";
        public static String REQ_URL_POST_MOBILEREGISTER =  BASE_URL + "ztgame/auth/mobile-register";
        public static String  REQ_URL_POST_ACCOUNTREGISTER = BASE_URL + "ztgame/auth/register";
        /**
         * The {:uid} token is part of the string as stored and is not substituted anywhere in this
         * class.
         */
        public static String  REQ_URL_POST_CHANGEPW = BASE_URL + "ztgame/users/{:uid}/password-changes";
        public static String  REQ_URL_POST_REALINFO = BASE_URL + "ztgame/users/{:uid}/realname-regist";
        public static String  REQ_URL_POST_BINDMOBILE= BASE_URL + "ztgame/users/{:uid}/mobile-bindings";
        public static String REQ_URL_POST_SMS_CAPTCHA = BASE_URL + "sms-captchas";
        public static String REQ_URL_POST_MOBILE_SMS_CAPTCHA = BASE_URL + "ztgame/users/{:uid}/sms-captchas";

        public static String REQ_URL_POST_RESET_PASSWORD = BASE_URL + "password-resetters";
        public static String REQ_URL_POST_GUEST_LOGIN = BASE_URL + "ztgame/auth/guest";
        public static String REQ_URL_POST_MOBILE_KEYS = BASE_URL + "ztgame/users/{:uid}/change-mobile-keys";
        public static String REQ_URL_POST_MOBILE_CHANGES = BASE_URL + "ztgame/users/{:uid}/mobile-changes";
        public static String REQ_URL_POST_MOBILE_PASSWORD_SETTINGS = BASE_URL + "ztgame/users/{:uid}/mobile-password-setters";

        public static String REQ_URL_POST_MATGAMA_UDIDS = BASE_URL + "mztgame-udids";

        //账号绑定
        public static String REQ_URL_POST_BIND_GINAT_ACCOUNT = BASE_URL + "ztgame/users/{:uid}/name-bindings";

        public static String REQ_URL_POST_IMAGE_CAPTCHAS = BASE_URL + "image-captchas";

        //推广来源
        public static String REQ_URL_POST_REFERER_SETTING = BASE_URL + "ztgame/users/{:uid}/referer-setter";

        //推广初始化
        public static String REQ_URL_POST_REFERER_INIT = "https://promoter.vendor.example/api/user/{:uid}/referer/";

        //个人信息更新
        public static String REQ_URL_POST_REFERER_UPDATE = "https://promoter.vendor.example/api/user/{:uid}/info/";

    }

    public static class WebViewUrl{
        public static String URL_LICENSE = "http://promoter-download.vendor.example/license.html";
        /**
         * Both help-page URLs end in an empty account= query parameter.
         */
        public static String URL_FORGET_PASSWORD = "https://help.publisher.example/index.php?r=account2/reset_pwd&account=";
        public static String URL_BIND_IDCARD = "https://help.publisher.example/index.php?r=account2/bind_idcard_page&account=";
        /**
         * These two are key names, not URLs.
         */
        public static String WEB_TYPE = "web_type";
        public static String WEB_ACCOUNT = "web_account";
    }

    public static class UserInfo{
        /**
         * Key names, not values.
         */
        public static String GIANT_USER_UID= "giant_user_uid";
        public static String GIANT_USER_ACCOUNT= "giant_user_account";
        public static String GIANT_USER_VIEW_NAME= "giant_user_view_name";
        public static String GIANT_USER_LEVEL= "giant_user_level";
        public static String GIANT_USER_MOBILE= "giant_user_mobile";
    }

    //验证码类型
    public static class SmsType{
        /**
         * The "reset-password" value also appears in SmsTypePhone, so the two groups overlap on
         * that type.
         */
        public static String GIANT_SMS_REGISTER = "register";
        public static String GIANT_SMS_RESET_PASSWORD = "reset-password";
        public static String GIANT_SMS_BIND_MOBILE = "bind-mobile";
        public static String GIANT_SMS_REALINFO = "reg-realinfo";
    }

    public static class SmsTypePhone{
        public static String GIANT_SMS_RESET_PASSWORD = "reset-password";
        public static String GIANT_SMS_CHANGE_MOBILE = "change-mobile";
    }

    //setter类型
    public static class SetterTypes{
        /**
         * Plain int codes with no link to the request codes below.
         */
        public static  int SETTER_REFERER_INIT = 1;
        public static  int SETTER_REFERER_UPDATE = 2;
    }

    //getter类型
    public static class GetterKeys{

    }

    public static final int ZTGAME_REFERER_SETTING = 834;
    public static final int ZTGAME_REALINFO_SETTING = 835;
    public static final int ZTGAME_REFERER_INFO = 836;




}
