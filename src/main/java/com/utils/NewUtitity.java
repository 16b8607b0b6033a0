/*
 * Holds the server endpoint strings and unit conversion factors used by the rest of the app. Only
 * SERVICE_IP is final; the other fields are mutable statics. Some values are relative paths meant
 * for methods that prepend SERVICE_IP, and the rest are full URLs.
 */
package com.utils;

/**
 * 类名：NewUtitity
 * 描述：放置相关数据
 */
public class NewUtitity {

    /**
     * sendHttp and uploadFile prepend this to their path argument.
     */
    public final static String SERVICE_IP = "https://oldapi.vendor.example/interface/";

    /**
     * Relative, so it goes to sendHttp or uploadFile. savedetail_url already includes SERVICE_IP
     * and needs sendHttp2, or the prefix is doubled.
     */
    public static String saveimage_url = "user.php?method=saveimage";
    public static String savedetail_url = SERVICE_IP + "user.php?method=savedetail";

    // 获取器材图片
    public static String TreadmillImageNotModel = SERVICE_IP + "device.php?method=loadimage&image=";

    /**
     * 注册新邮箱
     */
    public static String newRegister_Email = "https://oldapi.vendor.example/api/smtp.php?method=register";

    /**
     * 错误上传
     */
    public static String error_Url = "https://oldapi.vendor.example/api/log.php?method=logger";


    //训练计划url
    public static String choose_plan_url = "https://oldapi.vendor.example/api/plan.php?method=select";
    public static String choose_level_plan_url = "https://oldapi.vendor.example/api/plan.php?method=selevel";
    public static String submit_state_url = "https://oldapi.vendor.example/api/plan.php?method=finish";
    public static String is_traning_url = "https://oldapi.vendor.example/api/plan.php?method=detail";
    public static String Plan_TraningList_url = "https://oldapi.vendor.example/api/plan.php?method=training";
    /**
     * Ends with a parameter name, so callers append the value, e.g. an image name here or a uid
     * for Abandon_Plan_Url.
     */
    public static String plan_image_url = "https://oldapi.vendor.example/api/plan.php?method=image&image=";
    public static String Abandon_Plan_Url = "https://oldapi.vendor.example/api/plan.php?method=revokePlan&uid=";
    public static String Delete_Plan_Url = "https://oldapi.vendor.example/api/plan.php?method=revokePlan";
    public static String save_profile_url = "https://oldapi.vendor.example/api/user.php?method=savedetail";
    /**
     * The two pairs are reciprocals: 0.4535924 × 2.2046226 and 2.54 × 0.3937008 each give about 1.
     * Example: 150 lb × 0.4535924 = 68.04 kg.
     */
    public static double lbToKg = 0.4535924;
    public static double inToCm = 2.54;
    public static double cmToIn = 0.3937008;
    public static double KgToLb = 2.2046226;
}
