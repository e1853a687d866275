/*
 * Builds and sends every request the app makes to one fixed server, using xUtils. Three low-level
 * senders share the work: HttpPost sends a JSON body, HttpPostFile sends a multipart file, and
 * Httpget sends a query-only GET. Each prepends the same base address to a relative path, attaches
 * a "token" header read from SPUtil at call time, and dispatches asynchronously, so results arrive
 * only through the caller's CommonCallback. The remaining methods either concatenate a query
 * string for Httpget or assemble a JSONObject body for HttpPost. The class holds no state of its
 * own; the only shared state is the stored token.
 */
package com.tencent.qcloud.matchvideo.http;

import android.net.Uri;

import com.tencent.qcloud.matchvideo.utils.SPUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpClien {
    /**
     * post方法
     *
     *
     * @param path
     * @param postInfo
     * @param callback
     */
    public static void HttpPost(String path, String postInfo, Callback.CommonCallback<String> callback) {
        // The base ends with a slash, so path must be relative with no leading slash; for example
        // "api/user/login" yields the base followed directly by api/user/login.
        String url = "https://matchvideo-server.example/"+path;
        RequestParams params = new RequestParams(url);

        // The token is looked up again on every call, so a token stored after login applies to all
        // later requests; this sender uses the one-argument lookup, while the other two senders
        // pass "" as a second argument.
        params.addHeader("token", SPUtil.getSharedStringData("token"));
        // Marks the body as JSON so postInfo is sent as one raw entity rather than as form fields;
        // getReportVideoType relies on this path with an empty string body.
        params.setAsJsonContent(true);
        //添加内容
        params.setBodyContent(postInfo);
        // Returns immediately; the response string or failure is delivered later through callback,
        // so nothing after this call can read the result.
        x.http().post(params, callback);
    }

    /**
     * 上传文件
     *
     * @param path
     * @param file
     * @param callback
     */
    public static void HttpPostFile(String path, File file, Callback.CommonCallback<String> callback) {
        // Same base-plus-relative-path rule as HttpPost; Upload is the only caller shown.
        String url = "https://matchvideo-server.example/"+path;
        RequestParams params = new RequestParams(url);

        params.addHeader("token", SPUtil.getSharedStringData("token",""));

        // The file travels as a multipart part named "file"; no JSON content flag is set, unlike
        // HttpPost.
        params.addBodyParameter("file", file, "multipart/form-data");
        x.http().post(params, callback);
    }

    /**
     * get方法
     *
     * @param path     接口拼接参数
     * @param callback
     */
    public static void Httpget(String path, Callback.CommonCallback<String> callback) {
        // Every parameter of a GET must already be encoded into path's query string, because no
        // body or body parameters are added here.
        String url = "https://matchvideo-server.example/"+path;
        RequestParams params = new RequestParams(url);

        // Same token header as the other senders, so endpoints without explicit user parameters,
        // such as GetUserMoney, depend on it to identify the caller.
        params.addHeader("token", SPUtil.getSharedStringData("token",""));
        x.http().get(params, callback);
    }

    /**
     * 登录
     *
     * @param callback
     */
    public static void UserLogin(String mobile, String pwd, Callback.CommonCallback<String> callback) {
        //添加内容
        try {
            // Sends the mobile number under the key "username" together with "password" as a
            // two-field JSON body.
            String postInfo = new JSONObject().put("username", mobile).put("password", pwd).toString();
            HttpPost("api/user/login", postInfo, callback);
        } catch (JSONException e) {
            // When building the body throws, the request is never sent and the callback is never
            // invoked, so the caller receives neither success nor error; every JSON-building
            // method below handles it the same way.
            e.printStackTrace();
        }
    }

    /**
     * 获取验证码
     *
     * @param callback
     */
    public static void GetSMS(String mobile, String event, Callback.CommonCallback<String> callback) {
        // The same send endpoint serves every caller; the event string is passed through unchanged
        // for the server to interpret.
        String url = "api/sms/send";
        //添加内容
        try {
            String postInfo = new JSONObject().put("mobile", mobile).put("event", event).toString();
            HttpPost(url, postInfo, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册
     *
     * @param callback
     */
    public static void DoRegist(String mobile, String pwd, String key, Callback.CommonCallback<String> callback) {
        String url = "api/user/register";
        //添加内容
        try {
            // Argument order is (mobile, pwd, key), but key is sent as "captcha" and mobile as
            // "username"; note DoResetpwd and ChangeMobile take (mobile, key, pwd) instead.
            String postInfo = new JSONObject().put("username", mobile).put("captcha", key).put("password", pwd).toString();
            HttpPost(url, postInfo, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 忘记密码
     *
     * @param callback
     */
    public static void DoResetpwd(String mobile, String key, String pwd, Callback.CommonCallback<String> callback) {
        String url = "api/user/resetpwd";
        //添加内容
        try {
            // Unlike registration, the number goes under "mobile" and the password under
            // "newpassword".
            String postInfo = new JSONObject().put("mobile", mobile).put("captcha", key).put("newpassword", pwd).toString();
            HttpPost(url, postInfo, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改手机号
     *
     * @param callback
     */
    public static void ChangeMobile(String mobile, String key, String pwd, Callback.CommonCallback<String> callback) {
        String url = "api/user/changemobile";
        //添加内容
        try {
            // Uses the same three body keys as DoResetpwd; only the endpoint path differs.
            String postInfo = new JSONObject().put("mobile", mobile).put("captcha", key).put("newpassword", pwd).toString();
            HttpPost(url, postInfo, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * top_list
     * @param callback
     */
    public static void GETTOPList(int typeTop, Callback.CommonCallback<String> callback) {
        // An int is appended in decimal, so typeTop 2 gives "api/video/top_list?typeTop=2".
        String url = "api/video/top_list?typeTop="+typeTop;
        Httpget(url, callback);
    }

    /**
     * 获取主播信息
     * @param userid
     * @param callback
     */
    public static void GETPusheridMsg(int pusherid,String userid, Callback.CommonCallback<String> callback) {
        // Java string concatenation turns a null userid into the text "null" in the query, so
        // callers should pass a real id.
        String url = "api/user/get_anchor_info?pusherid="+pusherid+"&userid="+userid;
        Httpget(url, callback);
    } /**
     * 关注主播
     * @param userid
     * @param callback
     */
    public static void setFollow(String userid,String pusherid, Callback.CommonCallback<String> callback) {
        // The parameter order here is (userid, pusherid), the reverse of GETPusheridMsg, although
        // both queries list pusherid first.
        String url = "api/user/set_follow?pusherid="+pusherid+"&userid="+userid;
        Httpget(url, callback);
    }
    /**
     * 获取赛事列表
     * @param page
     * @param callback
     */
    public static void GetListing( int page, Callback.CommonCallback<String> callback) {
        // page is appended as given; whether numbering starts at 0 or 1 is left to the server.
        String url = "api/match/get_match_list?page="+page;
        Httpget(url, callback);
    }
    /**
     * 获取赛事排行
     * @param matchid
     * @param callback
     */
    public static void GetMatchList( int matchid, Callback.CommonCallback<String> callback) {
        String url = "api/match/match_top?matchid="+matchid;
        Httpget(url, callback);
    }
    /**
     * 获赛事公告
     * @param matchid
     * @param callback
     */
    public static void GetMatchPublicMsg( int matchid,String userid, Callback.CommonCallback<String> callback) {
       // Converts the int id with String.valueOf and delegates, so both methods hit match_info;
       // matchid 12 with userid "5" gives "api/match/match_info?id=12&userid=5".
       GetMatchInfo(String.valueOf(matchid),userid,callback);
    }
    /**
     * 获赛事公告
     * @param matchid
     * @param callback
     */
    public static void GetMatchInfo( String matchid,String userid, Callback.CommonCallback<String> callback) {
        // Accepts the id as a String for callers that already hold it in text form.
        String url = "api/match/match_info?id="+matchid+"&userid="+userid;
        Httpget(url, callback);
    }

    /**
     * 获取推荐列表
     * @param page
     * @param callback
     */
    public static void GetRecommendList( int  page, Callback.CommonCallback<String> callback) {
        String url = "api/video/get_recommend_list?page="+page;
        Httpget(url, callback);
    }

    /**
     * 赛事视频列表
     * @param page
     * @param matchid
     * @param callback
     */
    public static void GetMatchVideo( int page,int matchid, Callback.CommonCallback<String> callback) {
        // Both int values are appended in decimal, so page 1 and matchid 7 give
        // "page=1&matchid=7".
        String url = "api/match/match_video?page="+page+"&matchid="+matchid;
        Httpget(url, callback);
    }
    /**
     * 我的关注
     * @param page
     * @param callback
     */
    public static void GetAttentionList( int page, Callback.CommonCallback<String> callback) {
        // Carries no user id; the token header identifies whose followings are listed.
        String url = "api/attention/attention_list?page="+page;
        Httpget(url, callback);
    }

    /**
     * 获取视频列表
     * @param page
     * @param callback
     */
    public static void GetVideoList( int page, Callback.CommonCallback<String> callback) {
        String url = "api/video/get_video_list?page="+page;
        Httpget(url, callback);
    }

    /**
     * 获取个人中心基本信息
     * @param callback
     */
    public static void GetUserCenter(String userid, Callback.CommonCallback<String> callback) {
        String url = "api/user/get_user_center?userid="+userid;
        Httpget(url, callback);
    }

    /**
     * 获取个人帖子本信息
     * @param pageSize
     * @param callback
     */
    public static void GetUserVideoList(String userid,String pageSize,  Callback.CommonCallback<String> callback) {
        // Overload without a page parameter; the trailing empty-string concatenation adds nothing
        // to the URL.
        String url = "api/video/get_user_video?userid="+userid+"&pageSize="+pageSize+"";
        Httpget(url, callback);
    }/**
     * 获取个人帖子本信息
     */
    public static void GetUserVideoList(String userid, String pageSize,String page, Callback.CommonCallback<String> callback) {
        // Same endpoint as the three-argument overload, with page appended last.
        String url = "api/video/get_user_video?userid="+userid+"&pageSize="+pageSize+"&page="+page;
        Httpget(url, callback);
    }

    /**
     * 获取用户参赛列表
     * @param page
     * @param callback
     */
    public static void GetUserMatchList(String userid, String page,String pageSize,  Callback.CommonCallback<String> callback) {
        // Parameter order is (userid, page, pageSize), while GetUserVideoList takes pageSize
        // before page, so positional calls are easy to swap.
        String url = "api/match/get_user_match?userid="+userid+"&page="+page+"&pageSize="+pageSize+"";
        Httpget(url, callback);
    }
    /**
     * 获取用户订单列表
     * @param page
     * @param callback
     */
    public static void GetUserOrderList(String page,  Callback.CommonCallback<String> callback) {
        // Only page is sent; the token header identifies whose orders are returned.
        String url = "api/finance/order?page="+page;
        Httpget(url, callback);
    }

    /**
     * 获取用户参赛列表
     * @param pageSize
     * @param callback
     */
    public static void GetUserMatchList(String userid, String page,String pageSize,String isProgress, Callback.CommonCallback<String> callback) {
        // Extends the four-argument overload by appending isProgress as is_progress; both
        // overloads share the same parameter order.
        String url = "api/match/get_user_match?userid="+userid+"&page="+page+"&pageSize="+pageSize+"&is_progress="+isProgress;
        Httpget(url, callback);
    }

    /**
     * 获取用户余额
     * @param callback
     */
    public static void GetUserMoney(  Callback.CommonCallback<String> callback) {
        // No query at all; the balance returned depends entirely on the token header.
        String url = "api/center/user_money";
        Httpget(url, callback);
    }

    /**
     * 获取支付宝订单号
     * @param pageSize
     * @param callback
     */
    public static void GetAliPayOrderNum(String pageSize,String price,String type , Callback.CommonCallback<String> callback) {
        // The first argument is sent as coin and price as total_fee; ("100", "10.00", "1") yields
        // "create_ali_orderid?coin=100&total_fee=10.00&type=1".
        String url = "api/finance/create_ali_orderid?coin="+pageSize+"&total_fee="+price+"&type="+type;
        Httpget(url, callback);
    }

    /**
     * 获取微信订单号
     * @param pageSize
     * @param callback
     */
    public static void GetWXPayOrderNum(String pageSize,String price,String type , Callback.CommonCallback<String> callback) {
        // Builds the same three-parameter query as GetAliPayOrderNum but against the wechat order
        // endpoint.
        String url = "api/finance/create_wechat_orderid?coin="+pageSize+"&total_fee="+price+"&type="+type;
        Httpget(url, callback);
    }

    /**
     * 报名赛事请求
     * @param realname
     * @param declaration
     * @param callback
     */
    public static void EnrollMatch(String userid, int matchid,String matchname,String realname,String declaration, String phone, String weixin,String address, String rec_id ,Callback.CommonCallback<String> callback) {
        String url = "api/match/enroll_match";
        //添加内容
        try {
            // matchid is put as an int, so it appears as a JSON number while every other field is
            // a JSON string; the key order of the body does not matter.
            String postInfo = new JSONObject().put("userid", userid).put("matchid", matchid)
                    .put("realname", realname).put("declaration",declaration)
                    .put("phone",phone).put("weixin",weixin)
                    .put("address",address).put("rec_id",rec_id)
                    .put("matchname",matchname).toString();
            HttpPost(url, postInfo, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取粉丝列表
     * @param userid
     * @param get_type
     * @param page
     * @param callback
     */
    public static void GetFansList(String userid, String get_type, int page, Callback.CommonCallback<String> callback) {
        // get_type is sent under the key "type", and page is an int appended in decimal.
        String url = "api/center/get_fans_list?type="+get_type+"&page="+page+"&userid="+userid;
        Httpget(url, callback);
    }

    /**
     * 搜索视频
     * @param keywords
     * @param status
     * @param page
     * @param callback
     */
    public static void GetSearch(String keywords, String status, String page, Callback.CommonCallback<String> callback) {
        // Only keywords is passed through Uri.encode, so "a b&c" becomes "a%20b%26c"; status and
        // page are appended verbatim and must already be URL-safe.
        String url = "api/video/search_video?type="+status+"&keywords="+Uri.encode(keywords)+"&page="+page;
        Httpget(url, callback);
    }

    /**
     * 某场比赛某个参赛者的所有视频
     * @param matchid
     * @param userid
     * @param page
     * @param callback
     */
    public static void GetThisMatchUserVideo(String matchid, String userid, String page, Callback.CommonCallback<String> callback) {
        // All three values are strings appended without encoding; the final empty-string
        // concatenation has no effect.
        String url = "api/video/search_userid_video?matchid="+matchid+"&userid="+userid+"&page="+page+"";
        Httpget(url, callback);
    }
    /**
     * 未读消息
     * @param callback
     */
    public static void GetNoReadMsg( Callback.CommonCallback<String> callback) {
        // Parameterless GET; the unread count is tied to the token sent in the header.
        String url = "api/message/no_read_msg";
        Httpget(url, callback);
    } /**
     * 消息列表
     * @param callback
     */
    public static void GetMsgList( int page,Callback.CommonCallback<String> callback) {
        // page is the only parameter; the token header selects the user's messages.
        String url = "api/message/get_msg_list?page="+page;
        Httpget(url, callback);
    }
    /**
     * 消息详情
     * @param callback
     */
    public static void GetMsgInfo( String msgid,Callback.CommonCallback<String> callback) {
        // msgid is inserted unencoded, so it should contain only URL-safe characters.
        String url = "api/message/msg_info?msgid="+msgid;
        Httpget(url, callback);
    }
    /**
     * 上传文件
     *
     * @param callback
     */
    public static void Upload(File file, Callback.CommonCallback<String> callback) {
        // Routes through the multipart sender rather than the JSON one, so the file is sent as a
        // binary part.
        String url = "api/common/upload";
        HttpPostFile(url, file, callback);
    }

    public static void GetCosConfig(Callback.CommonCallback<String> callback) {
        // Plain GET with no query; the server identifies the caller through the token header
        // alone.
        String url = "api/sign/get_cos_config";
        Httpget(url, callback);
    } public static void GetCosSign(Callback.CommonCallback<String> callback) {
        // Same pattern as GetCosConfig: no parameters, token header only.
        String url = "api/sign/get_cos_sign";
        Httpget(url, callback);
    }/**
     * 编辑资料
     *
     * @param callback
     */
    public static void PostProfile(String avatar,
                                   String nickname,
                                   String bio,
                                   int gender,
                                   String birthday,
                                   String email,
                                   String area,
                                   String location,
                                   String mobile,
                                   String rec_id,
                                   Callback.CommonCallback<String> callback) {
        String url = "api/user/profile";
        //添加内容
        try {
            // gender is an int and becomes a JSON number; the other nine profile fields are
            // strings placed as given.
            JSONObject jsonObject = new JSONObject()
                    .put("avatar", avatar)
                    .put("nickname", nickname)
                    .put("bio", bio)
                    .put("gender", gender)
                    .put("birthday", birthday)
                    .put("area", area)
                    .put("location", location)
                    .put("email", email)
                    .put("mobile", mobile);

            // rec_id 为 "0" 时不提交
            if(!rec_id.equals("0")) {
                // Reached for any value other than "0", including ""; a null rec_id never reaches
                // it because equals throws NullPointerException first, which the JSONException
                // handler does not catch.
                jsonObject.put("rec_id",rec_id);
            }
            // The body is serialized only after the optional rec_id decision, so it includes that
            // key only when the check above passed.
            String postInfo =  jsonObject.toString();
            HttpPost(url, postInfo, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }/**
     * 点赞取消赞
     *
     * @param callback
     */
    public static void PostAddLaud(String videoid,
                                    Callback.CommonCallback<String> callback) {
        String url = "api/video/add_laud";
        //添加内容
        try {
            // The body carries nothing but the video id; no user id is sent, so the token header
            // identifies who liked.
            JSONObject jsonObject = new JSONObject()
                    .put("videoid", videoid);
            String postInfo =  jsonObject.toString();
            HttpPost(url, postInfo, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }/**
     * 评论列表
     *
     * @param callback
     */
    public static void GetCommentList(String page,
                                   String videoid,
                                   Callback.CommonCallback<String> callback) {
        // Both values are appended unencoded, with page first and videoid second.
        String url = "api/video/get_comment_list?page="+page+"&videoid="+videoid;
        Httpget(url, callback);
    }/**
     * 发表评论
     *
     * @param callback
     */
    public static void PostComment(String videoid,
                                      String comment,
                                      Callback.CommonCallback<String> callback) {
        String url = "api/video/set_comment";
        //添加内容
        try {
            // comment is placed in the JSON body rather than the query, so org.json escapes quotes
            // and other special characters in the text.
            JSONObject jsonObject = new JSONObject()
                    .put("videoid", videoid)
                    .put("comment", comment);
            String postInfo =  jsonObject.toString();
            HttpPost(url, postInfo, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static void GetVideoInfo(String userid,
                                    String videoid,
                                   Callback.CommonCallback<String> callback) {
        // Builds the relative path for the endpoint whose absolute form is Api.VIDEOINFO; this
        // method does not read that constant.
        String url = "api/video/get_video_info?userid="+userid+"&videoid="+videoid;
        Httpget(url, callback);
    } /**
     * 获取礼物列表
     *
     * @param callback
     */
    public static void GetGiftList(String page,
                                   String matchid,
                                   Callback.CommonCallback<String> callback) {
        // The trailing empty-string concatenation changes nothing in the URL.
        String url = "api/video/get_gift_list?type="+page+"&matchid="+matchid+"";
        Httpget(url, callback);
    }  /**
     * 获取礼物记录
     *
     * @param callback
     */
    public static void GetGiftRecordList(String page,
                                   String videoid,
                                   Callback.CommonCallback<String> callback) {
        // Records are requested per video and page; both values go in unencoded.
        String url = "api/video/get_gift_record?page="+page+"&videoid="+videoid;
        Httpget(url, callback);
    }

    /**
     * 送礼物
     *
     * @param callback
     */
    public static void PostGift(String videoid,
                                String giftid,
                                   String giftNums,
                                   Callback.CommonCallback<String> callback) {
        String url = "api/video/send_gift";
        //添加内容
        try {
            // giftNums is put as a string, so a count such as "3" is sent as the JSON string "3",
            // not a number.
            JSONObject jsonObject = new JSONObject()
                    .put("videoid", videoid)
                    .put("giftNums", giftNums)
                    .put("giftid", giftid);
            String postInfo =  jsonObject.toString();
            HttpPost(url, postInfo, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }/**
     * 上传参赛视频
     * @param userid
     * @param matchid
     * @param callback
     */
    public static void PostVideo(String userid,
                                 String matchid,
                                 String title,
                                 String frontcover,
                                 String location,
                                 String playUrl,
                                 Callback.CommonCallback<String> callback) {
        String url = "api/video/push_video";
        //添加内容
        try {
            // playUrl is sent under the snake_case key "play_url"; matchid is a string here,
            // unlike the int used by EnrollMatch.
            JSONObject jsonObject = new JSONObject()
                    .put("userid", userid)
                    .put("matchid", matchid)
                    .put("title", title)
                    .put("frontcover", frontcover)
                    .put("location", location)
                    .put("play_url", playUrl);
            String postInfo =  jsonObject.toString();
            HttpPost(url, postInfo, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 上传微信信息，获取用户信息
     * @param callback
     */
    public static void PostWXMsg(String platform,
                                 String openid,
                                 String openname,
                                 String avatar,
                                 String access_token,
                                 String refresh_token,
                                 String expires_in,
                                 Callback.CommonCallback<String> callback) {
        String url = "api/user/app_third";
        //添加内容
        try {
            // All seven values are strings, including expires_in, so the body contains no JSON
            // numbers.
            JSONObject jsonObject = new JSONObject()
                    .put("openid", openid)
                    .put("openname", openname)
                    .put("access_token", access_token)
                    .put("refresh_token", refresh_token)
                    .put("expires_in", expires_in)
                    .put("avatar", avatar)
                    .put("platform", platform);
            String postInfo =  jsonObject.toString();
            HttpPost(url, postInfo, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动页信息
     * @param callback
     */
    public static void GetSplashMsg( Callback.CommonCallback<String> callback) {
        String url = "api/index/start_up";
        Httpget(url, callback);
    }

    /**
     * 获取举报类型
     * @param callback
     */
    public static void getReportVideoType( Callback.CommonCallback<String> callback) {
        // Sends an empty string as the body through the JSON sender, so the request is a POST
        // carrying only the token header.
        HttpPost("api/video/get_report_category","",callback);
    }
    /**
     * 举报视频
     * @param callback
     */
    public static void reportVideo( String pusherid,String content,String videoid, Callback.CommonCallback<String> callback) {
        String url = "api/user/app_third";
        //添加内容
        try {
            // Three string fields form the body: the target's pusherid, the report text and the
            // video id.
            JSONObject jsonObject = new JSONObject()
                    .put("pusherid", pusherid)
                    .put("content", content)
                    .put("videoid", videoid);

            String postInfo =  jsonObject.toString();
            HttpPost(url, postInfo, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 删除我的视频
     * @param callback
     */
    public static void deleteMyVideo(String userid,int videoid , Callback.CommonCallback<String> callback) {
        // videoid is an int appended in decimal, so userid "5" and videoid 42 give
        // "video_delete?userid=5&videoid=42", sent as a GET.
        String url = "api/video/video_delete?userid="+userid+"&videoid="+videoid;
        Httpget(url, callback);
    }
}
