/*
 * Posts competition requests to the backend and turns the JSON replies into beans for the caller's
 * callbacks. Each of the four request methods fills a ContentValues form and fetches the HTTP
 * bridge registered as "com.fitshow.lib.HTTP". It then passes that bridge an anonymous
 * IBaseHttpResponse whose onSuccessfullyString parses the body and calls one method on the
 * caller's callback, or none for a null body in the apply and rank requests. Match lists become
 * MatchBean lists, an apply reply becomes its err code as text, and a rank reply becomes a map of
 * two RankBean lists keyed by myself_rankdata and rankdata. getStrToLong converts the match time
 * strings.
 */
package com.jalmebex.api.fshttp.request;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.utils.NetConnect;
import com.jalmebex.api.bridge.BridgesFatory;
import com.jalmebex.api.fshttp.bean.MatchBean;
import com.jalmebex.api.fshttp.bean.RankBean;
import com.jalmebex.api.fshttp.fsinterface.ApplyCompetitionCallback;
import com.jalmebex.api.fshttp.fsinterface.CompetitionDataCallback;
import com.jalmebex.api.fshttp.fsinterface.CompetitionRankCallback;
import com.jalmebex.api.httpapi.IBaseHttpResponse;
import com.jalmebex.api.httpapi.OkHttpManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FsCompetitionDataRequest {

    public static final int MATCH_DATA = 100001;
    public static int MATCH_APPLY_ERR = 300001;

    /**
     * Map keys for the result of rankMatchAsynctack: this one holds a single-entry list with the
     * caller's own rank, the next one holds the page of ranking entries.
     */
    public static String myself_rankdata = "com.fscompetition.rank.myself";
    public static String rankdata = "com.fscompetition.rank.data";
    private  int MY_SELF_RANK_NOT_DATA = 200003;
    private int MY_SELF_RANK_DATA = 200001;
    private int COMPETITION_RANK_DATA = 200002;
    /**
     * Code that myMatchAsynctack reports, as text, in place of any transport error message.
     */
    public static int ERR_LOAD = 400001;
    private Context context;
    private NetConnect mConnect;

/**
 * Keeps the application context rather than the passed one, so this object does not pin an
 * Activity. NetConnect is built from the context as passed.
 */
public FsCompetitionDataRequest(Context context) {
        this.context = context.getApplicationContext();
        mConnect = new NetConnect(context);

        }

/**
 * Requests one page of competitions: start is the offset and the page size is fixed at 10, both
 * sent as strings.
 */
public void matchAsynctack(final int start, int uid, String appkey, final CompetitionDataCallback dataCallback) {
        ContentValues postContent = new ContentValues();
        postContent.put("uid", uid + "");
        postContent.put("start", start + "");
        postContent.put("length", "10");
        postContent.put("appkey", appkey);
        // The cast requires whatever is registered under this key to be an OkHttpManager;
        // otherwise a ClassCastException is thrown here, before any request is made.
        OkHttpManager okHttpManager= (OkHttpManager) BridgesFatory.getBridge("com.fitshow.lib.HTTP");
        okHttpManager.requestAsyncPost(FsHttpUrls.competition_url, new IBaseHttpResponse() {
@Override
public void onSuccessfullyString(String response) {
        // A null body reports the code "10000", the same code used for unparseable JSON.
        if (response != null) {
        try {
        List<MatchBean> list = new ArrayList<>();
        // The body must be a JSON array of objects. Any other shape, or a field that cannot be
        // read as the requested type, throws JSONException and the whole page is reported as
        // "10000", with no partial list.
        JSONArray jsonArray = new JSONArray(response);
        for (int i = 0 ; i < jsonArray.length() ; i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            int mid = object.has("mid") ? object.getInt("mid") : 0;
            String name = object.has("name") ? object.getString("name") : "";
            // getStrToLong returns epoch milliseconds, and dividing by 1000 gives seconds,
            // truncated. For example, 1500 ms becomes 1 s, and a failed parse gives 0, which stays
            // 0. A missing key also yields 0.
            long starttime = object.has("starttime") ? FsCompetitionDataRequest.getStrToLong(object.getString("starttime"), "yyyy-MM-dd HH:mm:ss") / 1000 : 0;
            long endttime = object.has("endtime") ? FsCompetitionDataRequest.getStrToLong(object.getString("endtime"), "yyyy-MM-dd HH:mm:ss") / 1000 : 0;
            int state = object.has("state") ? object.getInt("state") : 0;
            int type = object.has("type") ? object.getInt("type") : 0;
            String image = object.has("image") ? object.getString("image") : "";
            int member = object.has("member") ? object.getInt("member") : 0;
            int value = object.has("value") ? object.getInt("value") : 0;
            // A missing bool defaults to 0 here, whereas myMatchAsynctack defaults it to 1.
            int bool = object.has("bool") ? object.getInt("bool") : 0;

            MatchBean bean = new MatchBean(mid, name, starttime, endttime, state, type,
        image, member, value,bool);

            list.add(bean);
        }
        // An empty array still succeeds, with an empty list.
        dataCallback.onSuccessfully(list);
        } catch (JSONException e) {
        dataCallback.onFailure("" + 10000);
        e.printStackTrace();
        }
        } else {
        dataCallback.onFailure("" + 10000);
        }
        }

@Override
public void onFailure(String err) {
        // Transport errors are passed on unchanged here, whereas myMatchAsynctack replaces them
        // with ERR_LOAD.
        dataCallback.onFailure(err);
        }

@Override
public void onSuccessfully(Object rep) {

        }
        }, Object.class, postContent);

        }

/**
 * @param start
 * @param uid
 * @param username
 * @param appkey
 * @param dataCallback
 */
public void myMatchAsynctack(final int start, int uid, String username, String appkey, final CompetitionDataCallback dataCallback) {
        // Same paging and parsing as matchAsynctack, plus username. A null reply reports "10000",
        // and transport errors are replaced with ERR_LOAD.
        ContentValues postContent = new ContentValues();
        postContent.put("uid", uid + "");
        // username is the only field this form adds over matchAsynctack's, and it is sent to
        // competition_mymatch_url instead.
        postContent.put("username", username);
        postContent.put("start", start + "");
        postContent.put("length", "10");
        postContent.put("appkey", appkey);
        OkHttpManager okHttpManager= (OkHttpManager) BridgesFatory.getBridge("com.fitshow.lib.HTTP");
        okHttpManager.requestAsyncPost(FsHttpUrls.competition_mymatch_url, new IBaseHttpResponse() {
@Override
public void onSuccessfullyString(String response) {
        if (response != null) {
        try {
        List<MatchBean> list = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(response);
        for (int i = 0 ; i < jsonArray.length() ; i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            int mid = object.has("mid") ? object.getInt("mid") : 0;
            String name = object.has("name") ? object.getString("name") : "";
            long starttime = object.has("starttime") ? FsCompetitionDataRequest.getStrToLong(object.getString("starttime"), "yyyy-MM-dd HH:mm:ss") / 1000 : 0;
            long endttime = object.has("endtime") ? FsCompetitionDataRequest.getStrToLong(object.getString("endtime"), "yyyy-MM-dd HH:mm:ss") / 1000 : 0;
            int state = object.has("state") ? object.getInt("state") : 0;
            int type = object.has("type") ? object.getInt("type") : 0;
            String image = object.has("image") ? object.getString("image") : "";
            int member = object.has("member") ? object.getInt("member") : 0;
            int value = object.has("value") ? object.getInt("value") : 0;
            // Differs from matchAsynctack: an entry without bool gets 1, not 0.
            int bool = object.has("bool") ? object.getInt("bool") : 1;

            MatchBean bean = new MatchBean(mid, name, starttime, endttime, state, type,
        image, member, value,bool);

            list.add(bean);
        }
        dataCallback.onSuccessfully(list);

        } catch (JSONException e) {
        dataCallback.onFailure("" + 10000);
        e.printStackTrace();
        }
        } else {
        dataCallback.onFailure("" + 10000);
        }
        }
@Override
public void onFailure(String err) {
        dataCallback.onFailure("" + ERR_LOAD);
        }

@Override
public void onSuccessfully(Object rep) {

        }
        }, Object.class, postContent);

        }

/**
 * 申请比赛
 * @param mid
 * @param uid
 * @param username
 * @param appkey
 * @param applyCompetitionCallback
 */
public void applyMatchAsynctack(int mid, int uid, String username, String appkey, final ApplyCompetitionCallback applyCompetitionCallback) {
        // The server's "err" value is forwarded as a string through onSuccessfully, even for a
        // refused application. A null reply invokes neither callback; malformed JSON reports
        // MATCH_APPLY_ERR through onFailure.
        ContentValues postContent = new ContentValues();
        postContent.put("uid", uid + "");
        postContent.put("username", username);
        postContent.put("mid", mid + "");
        postContent.put("appkey", appkey);
        OkHttpManager okHttpManager= (OkHttpManager) BridgesFatory.getBridge("com.fitshow.lib.HTTP");
        okHttpManager.requestAsyncPost(FsHttpUrls.competition_apply_url, new IBaseHttpResponse() {
@Override
public void onSuccessfullyString(String response) {
        if (response != null) {
        try {
        // -1 is what the caller receives through onSuccessfully when the reply object has no err
        // key.
        int err =-1;
        JSONObject object = new JSONObject(response);
        err = object.has("err") ? object.getInt("err") : err;
        applyCompetitionCallback.onSuccessfully(err + "");
        } catch (JSONException e) {
        applyCompetitionCallback.onFailure("" + MATCH_APPLY_ERR);
        e.printStackTrace();
        }
        }
        }

@Override
public void onFailure(String err) {
        applyCompetitionCallback.onFailure(err);
        }

@Override
public void onSuccessfully(Object rep) {

        }
        }, Object.class, postContent);

        }

/**
 * 比赛的排行榜
 * @param start
 * @param mid
 * @param uid
 * @param appkey
 * @param competitionRankCallback
 */
public void rankMatchAsynctack(final int start, int mid, int uid, String appkey, final CompetitionRankCallback competitionRankCallback) {
        // Requests a page of up to 20 ranking entries starting at offset start for competition
        // mid. myself=1 asks for the caller's own entry in the same reply.
        ContentValues postContent = new ContentValues();
        postContent.put("mid", mid + "");
        postContent.put("uid", uid + "");
        postContent.put("start", start + "");
        postContent.put("myself", 1 + "");
        postContent.put("length", "20");
        postContent.put("appkey", appkey);
        OkHttpManager okHttpManager= (OkHttpManager) BridgesFatory.getBridge("com.fitshow.lib.HTTP");
        okHttpManager.requestAsyncPost(FsHttpUrls.competition_rank_url, new IBaseHttpResponse() {
@Override
public void onSuccessfullyString(String response) {
        // A null body invokes neither callback.
        if (response != null) {
        try {
        JSONObject json = new JSONObject(response);
        // Any reply carrying an err key is treated as a failure with an empty message, whatever
        // its value.
        if (!json.has("err")) {
        Map<String, List> mapData = new HashMap<String, List>();
        List<RankBean> mySelfRankData = new ArrayList<>();
        List<RankBean> rankData = new ArrayList<RankBean>();

        // This bean is added to the myself list even when the reply has no myself key, so that
        // list always has one entry; its fields are then left at RankBean's defaults.
        RankBean rankBean = new RankBean();
        if (json.has("myself")) {
        // Only the first element of the myself array is read. An empty array throws JSONException,
        // which ends in onFailure("").
        JSONObject myself = json.getJSONArray("myself").getJSONObject(0);
        if (myself.has("rank")) {
        String rank = myself.getString("rank");
        // A rank of "--" is stored as -1. Any other text that is not a number makes getInt throw,
        // failing the whole request.
        if (!rank.equals("--")) {
        rankBean.setRank(myself.getInt("rank"));
        } else {
        rankBean.setRank(-1);
        }

        }
        if (myself.has("res")) {
        rankBean.setRes(myself.getInt("res"));
        }
        if (myself.has("uid")) {
        rankBean.setUid(myself.getInt("uid"));
        }
        if (myself.has("nickname")) {
        rankBean.setNickname(myself.getString("nickname"));
        }
        if (myself.has("gender")) {
        rankBean.setGender(myself.getInt("gender"));
        }
        if (myself.has("image")) {
        rankBean.setImage(myself.getString("image"));
        }
        Log.i("rank", "我的排行");
        }

        mySelfRankData.add(rankBean);
        mapData.put(FsCompetitionDataRequest.myself_rankdata, mySelfRankData);

        // ranking is required: if it is missing, JSONException is thrown and the myself data
        // already built is discarded along with it.
        JSONArray jsonArray = json.getJSONArray("ranking");
        for (int i = 0 ; i < jsonArray.length() ; i++) {
            RankBean rankBean2 = new RankBean();

            // json is reassigned to each ranking entry, so every read from the top-level object
            // has to come before this loop.
            json = jsonArray.getJSONObject(i);
            if (json.has("rank")) {
        String rank = json.getString("rank");
        if (!rank.equals("--")) {
        rankBean2.setRank(json.getInt("rank"));
        } else {
        rankBean2.setRank(-1);
        }

        }
            if (json.has("res")) {
        rankBean2.setRes(json.getInt("res"));
        }
            if (json.has("uid")) {
        rankBean2.setUid(json.getInt("uid"));
        }
            if (json.has("nickname")) {
        rankBean2.setNickname(json.getString("nickname"));
        }
            if (json.has("gender")) {
        rankBean2.setGender(json.getInt("gender"));
        }
            if (json.has("image")) {
        rankBean2.setImage(json.getString("image"));
        }
            // Only ranking entries read state; the myself entry above does not.
            if (json.has("state")) {
        rankBean2.setState(json.getInt("state"));
        }
            rankData.add(rankBean2);
        }

        mapData.put(FsCompetitionDataRequest.rankdata, rankData);
        competitionRankCallback.onSuccessfully(mapData);
        } else {
        competitionRankCallback.onFailure("");
        }

        } catch (Exception e) {
        competitionRankCallback.onFailure("");
        e.printStackTrace();
        }
        }
        }
@Override
public void onFailure(String err) {
        competitionRankCallback.onFailure(err);
        }

@Override
public void onSuccessfully(Object rep) {

        }
        }, Object.class, postContent);
        }







/**
 * Parses strTime with formatType in the default locale and time zone and returns epoch
 * milliseconds, or 0 if parsing fails. Callers cannot tell a failed parse from a time of exactly
 * 0.
 */
public static long getStrToLong(String strTime, String formatType)
        {
        long result = 0;
    try
        {
        // A new formatter is created on each call, so no formatter state is shared between calls
        // or threads.
        SimpleDateFormat sdf = new SimpleDateFormat(formatType);
        result = sdf.parse(strTime).getTime();
        }
        catch (ParseException e)
        {
        e.getStackTrace();
        }
        return result;
        }
        }
