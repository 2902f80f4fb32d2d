/*
 * Central list of SharedPreferences key names for remembered login details, first-launch flags,
 * the user's default grade and subject, and other stored settings.
 */
package com.valtetro.goodstudent.middle.util;

/**
 * 用于存储自动登录所需的相关信息
 * 附加首次启动标示
 */
public class PreferenceConstants {

   //用户上次登录app时间
    public static final String RECENTLY_TIME = "recently_time";


    public static final String APP_FIRST_USED = "app_first_used";

    /**
     * LoginTask writes the saved account and password under these same strings, spelled out
     * literally.
     */
    public static final String USER_ACCOUNT = "user_account";
    public static final String USER_PSD = "user_psd";
    public static final String APP_FIRST_LOGIN = "app_first_login";
    /**
     * Read by LoginTask when it pushes the default grade to the server after a login.
     */
    public static final String USER_DEFAULT_GRADE = "default_grade_code";
    public static final String USER_DEFAULT_SUBJECT = "default_subject_code";
    //版本名称存放名称
    public static final String VERSION = "version_name";

    //科目名称存放名称
    public static final String SUBJECT = "subject_name";
    //年级名称存放名称
    public static final String GRADE = "grade_name";
    //阶段名称存放名称
    public static final String STAGE = "stage_name";
    //试题名称存放名称
    public static final String TESTTOPIC = "testtopic_name";
    public static final String GRADE_DB_FLAG = "grade_db_flag";
    public static final String VOICE_REMIND = "voice_remind";
    
    public static final String VIDEO_WIFI_USE = "video_wifi_use";

}
