/*
 * Holds the backend endpoint URLs and an app key as static strings, with no logic. Most entries
 * are public and non-final, so any code can reassign them at runtime, and later reads anywhere
 * then see the new value.
 */
package com.jalmebex.api.fshttp.request;

public class FsHttpUrls {

    /**
     * Base prefix for the record and device endpoints above the competition group; it is private
     * and final, so it cannot be changed from outside.
     */
    private static final String SERVICE_IP = "https://backend.example/interface/";
    public static final String saverecord_url = SERVICE_IP + "record.php?method=save";// 保存数据

    public static String delete_history_url = SERVICE_IP + "record.php?method=delete";
    public static String record_url = SERVICE_IP + "record.php?method=load";
    public static String record_all_url = SERVICE_IP + "record.php?method=loadrecord&range=ALL";
    public static String device_url = SERVICE_IP + "device.php?method=getdetail";
    /**
     * Written out in full rather than built from SERVICE_IP, so this entry and the next do not
     * follow SERVICE_IP if it is edited.
     */
    public static String record_sync_url ="https://backend.example/interface/record.php?method=sync";
    public static String facitily_url ="https://backend.example/interface/device.php?method=getdetail";
    public static String discover_live_url= "https://backend.example/api/record_action.php?method=live";


    /**
     * These four are the endpoints FsCompetitionDataRequest posts to, for the match list, the
     * user's own matches, applying and ranking respectively.
     */
    public static String competition_url = "https://backend.example/api/model.php?method=matchs";
    public static String competition_mymatch_url = "https://backend.example/api/model.php?method=mine";
    public static String competition_apply_url = "https://backend.example/api/model.php?method=apply";
    public static String competition_rank_url = "https://backend.example/api/model.php?method=rank";
    /**
     * Ends with "image=", so callers append the image value to build the request URL;
     * competition_detail_url likewise ends with "mid=" for a competition id.
     */
    public static String competition_image_url = "https://backend.example/api/model.php?method=image&image=";
    public static String main_activity_match_url = "https://backend.example/api/friend.php?method=recommend";
    public static String competition_detail_url = "https://backend.example/index.php?m=&c=Match&a=matchlist&mid=";

    public static String map_collect_url = "https://backend.example/api/model.php?method=add";
    public static String map_data_ranking_url = "https://backend.example/api/model.php?method=ranking";
    public static String map_delete_url = "https://backend.example/api/model.php?method=delete";
    public static String map_download_for_mid_url = "https://backend.example/api/model.php?method=info";
    public static String map_download_for_uid_url = "https://backend.example/api/model.php?method=match";
    public static String map_synchon_data_url = "https://backend.example/api/model.php?method=sync";
    public static String map_download_sportdata_for_mid_url = "https://backend.example/api/model.php?method=point";

    /**
     * Public and non-final like most entries here. FsCompetitionDataRequest does not read it; its
     * methods take the app key as a parameter.
     */
    public static String APPKEY = "YOUR_APPKEY";
}
