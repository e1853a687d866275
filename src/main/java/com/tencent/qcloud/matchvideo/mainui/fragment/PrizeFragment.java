/*
 * Shows the public header of one match and its enrollment web page. The match id comes from the
 * fragment arguments. initview binds the views, configures the WebView and sends one request. Its
 * success callback fills the banner image, counters and date range, then points the WebView at the
 * enrollment URL from the same response. Nothing reloads afterwards, so the data is fetched once
 * per view creation.
 */
package com.tencent.qcloud.matchvideo.mainui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.common.utils.MyJson;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.model.MatchMsgHeader;
import com.tencent.qcloud.matchvideo.utils.IsSuccessJson;
import com.tencent.qcloud.matchvideo.utils.SPUtil;

import org.xutils.common.Callback;
import org.xutils.x;

public class PrizeFragment extends Fragment{

    private WebView wv;
    private ImageView matchmsg_publicimg;
    private TextView matchmsg_publicpersonnum,matchmsg_publicintergral,matchmsg_publicdate,matchmsg_publicday;
    /**
     * Read from the arguments under "matchid"; getInt gives 0 when the key is absent, and the
     * request is still sent with that value.
     */
    private int matchid;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prize, container,false);
        initview(view);
        return view;
    }


    private void initview(View view){
        // getArguments() must be non-null here: the fragment has to be created with a Bundle, or
        // this line throws.
        matchid=getArguments().getInt("matchid");
        wv = (WebView) view.findViewById(R.id.webView);
        matchmsg_publicimg=(ImageView) view.findViewById(R.id.matchmsg_publicimg);
        matchmsg_publicpersonnum=(TextView) view.findViewById(R.id.matchmsg_publicpersonnum);
        matchmsg_publicintergral=(TextView) view.findViewById(R.id.matchmsg_publicintergral);
        matchmsg_publicdate=(TextView) view.findViewById(R.id.matchmsg_publicdate);
        matchmsg_publicday=(TextView) view.findViewById(R.id.matchmsg_publicday);
        WebSettings setting = wv.getSettings();
        // JavaScript is enabled, and wide viewport with overview mode makes the page lay out at
        // its own width and open zoomed out to fit the screen, with pinch zoom and zoom buttons
        // available.
        setting.setJavaScriptEnabled(true);
        setting.setDisplayZoomControls(true);
        setting.setSupportZoom(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);

        WebChromeClient wvcc = new WebChromeClient();
        wv.setWebChromeClient(wvcc);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        wv.setWebViewClient(new WebViewClient());
        GetDate();
    }

    private void GetDate(){
        GetHeaderDate();
    }

    private void GetHeaderDate() {
        // personid comes from shared preferences, "0" when none is stored;
        // RecommendVideoListFragment writes "0" there before it opens a match screen.
        HttpClien.GetMatchPublicMsg(matchid, SPUtil.getSharedStringData("personid", "0"), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result)) {
                    // Only the first element of the data list is used, so the response must hold
                    // at least one entry or get(0) throws.
                    MatchMsgHeader.DataBean bean = MyJson.formatDataToList(result, MatchMsgHeader.class).getData().get(0);

                    // A null banner becomes an empty string, so the image loader always receives a
                    // non-null value.
                    x.image().bind(matchmsg_publicimg, bean.getMatch_banner() == null ? "" : bean.getMatch_banner());
                    matchmsg_publicpersonnum.setText(bean.getNums()+"");
                    matchmsg_publicintergral.setText(bean.getTotalScore()+"");
                    matchmsg_publicday.setText(bean.getRemainingTime()+"");
                    // Start and end times are joined by the literal "至" separator: a start A and
                    // an end B show as "A至B".
                    matchmsg_publicdate.setText(bean.getStrat_time()+"至"+bean.getEnd_time());
                    // The page loads last, after the header views are filled, from the same
                    // response.
                    wv.loadUrl(bean.getEnroll_url());
                } else {
                    IsSuccessJson.NoSuccessJsonMsg(result);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
