/*
 * Shows a paged feed of posts (post_type 2) in a pull-to-refresh list, where each row can be
 * liked, opened or sent to a follow-up screen. initView wires the refresh header and listeners,
 * then lazyLoad starts an automatic refresh once the view exists and the fragment is visible. Both
 * refresh and load-more call list(), which posts the page number and the stored token; its success
 * handler sends page 1 to parseJsonRefresh and later pages to parseJsonMore. Those two share
 * mDatas with the adapter, and mAdapter is only assigned when a page-1 response succeeds and
 * parseJsonRefresh calls recycler(). A like click flips the row's local zan_status at once and
 * sends the request through dianzan, while the share dialog builds a web share from the mShareUrl,
 * mImage and mTitle fields.
 */
package com.tencent.qcloud.matchvideo.zixun.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.library.BaseQuickAdapter;
import com.github.library.BaseViewHolder;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.siberiadante.toastutils.ToastUtil;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.base.BaseFragment;
import com.tencent.qcloud.matchvideo.common.network.VolleyListenerInterface;
import com.tencent.qcloud.matchvideo.common.network.VolleyRequestUtil;
import com.tencent.qcloud.matchvideo.common.utils.DateUtils;
import com.tencent.qcloud.matchvideo.common.utils.DynamicTimeFormat;
import com.tencent.qcloud.matchvideo.juanzhu.Suixi_Activity;
import com.tencent.qcloud.matchvideo.userinfo.activity.Fabu_Activity;
import com.tencent.qcloud.matchvideo.zixun.Dongtai_Bean;
import com.tencent.qcloud.matchvideo.zixun.Message_Activity;
import com.tencent.rtmp.TXLog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TCZ3Fragment extends BaseFragment {
    private ClassicsHeader mClassicsHeader;
    private RecyclerView mRecyclerView;
    private Drawable mDrawableProgress;
    private RefreshLayout mRefreshLayout;
    private TextView fabu;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Backing list handed to the adapter in recycler(). A refresh clears and refills it and a
     * load-more appends to it, while the adapter reads it in place, so changes show only after a
     * notifyDataSetChanged call.
     */
    private List<Dongtai_Bean.DataBean> mDatas = new ArrayList<>();
    private BaseQuickAdapter<Dongtai_Bean.DataBean, BaseViewHolder> mAdapter;
    /**
     * Page last requested. It is 0 before any load, set to 1 by a refresh, raised by a load-more
     * and lowered again on an empty or failed page. list() sends it as is, and its value also
     * decides which parse method handles the reply.
     */
    private int currentPage = 0;
    /**
     * Last parsed response; each parse method overwrites it.
     */
    private Dongtai_Bean bean;
    Gson gson = new Gson();


    /**
     * Appends one later page to mDatas. An empty data array marks the end of the feed. Example: a
     * swipe moves currentPage from 2 to 3, page 3 comes back empty, nothing is appended,
     * currentPage returns to 2 and the toast appears.
     */
    private void parseJsonMore(String result) {
        bean = gson.fromJson(result, Dongtai_Bean.class);

        mDatas.addAll(bean.getData());
        //加载更多
        if (bean.getData().size() > 0) {
            mAdapter.notifyDataSetChanged();
        } else {
            currentPage--;
            ToastUtil.showSingletonShort("最后一条");
        }
        // The load-more spinner stops in both branches, whether or not rows were added.
        mRefreshLayout.finishLoadmore();
    }

    /**
     * Replaces the whole list with page 1. Each call builds a new adapter through recycler()
     * before notifying it. Pinning currentPage to 1 makes the next load-more ask for page 2.
     */
    private void parseJsonRefresh(String result) {
        currentPage = 1;
        bean = gson.fromJson(result, Dongtai_Bean.class);
        mDatas.clear();
        mDatas.addAll(bean.getData());

        recycler();

        mAdapter.notifyDataSetChanged();
        mRefreshLayout.finishRefresh();
    }

    /**
     * Creates the page with its arguments bundle; TCZixunFragment passes the tab title under the
     * key "title".
     */
    public static Fragment getInstance(Bundle bundle) {
        TCZ3Fragment fragment = new TCZ3Fragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_zixun_fragment;
    }

    /**
     * isCreated is set first, so the lazyLoad call at the end, and any onVisible after it, can
     * start the automatic refresh.
     */
    @Override
    protected void initView() {
        isCreated = true;
        mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        mRecyclerView = find(R.id.zixun_recycler_view);
        mRefreshLayout = find(R.id.refreshLayout);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - (int) System.currentTimeMillis()));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        fabu = find(R.id.dongtai_fabu);
        fabu.setOnClickListener(this);
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();

        // Resetting to page 1 before list() makes the success handler take the refresh path.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                currentPage = 1;
                list();
            }
        });

        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page is advanced before the request. parseJsonMore takes it back when the
                // page comes back empty, and onMyError when the request fails.
                currentPage++;
                list();
            }
        });

        // Covers a fragment that is already visible when its view is built; onVisible covers one
        // that becomes visible later.
        lazyLoad();
    }

    @Override
    protected void initData() {

    }

    /**
     * Retries the lazy load on each visibility callback from BaseFragment; it does nothing until
     * initView has set isCreated.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        lazyLoad();
    }

    /**
     * Starts a refresh only when both flags hold. autoRefresh fires the OnRefreshListener set in
     * initView, which resets the page and calls list().
     */
    private void lazyLoad() {
        if (isCreated && isVisible) {
            mRefreshLayout.autoRefresh();
        }
    }

    /**
     * Installs the layout manager and a new adapter over mDatas. mAdapter is assigned inside the
     * same expression, so the parse methods notify the adapter that is on screen.
     */
    private void recycler() {
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter = new BaseQuickAdapter<Dongtai_Bean.DataBean, BaseViewHolder>(R.layout.item_zixun_dongtai, mDatas) {
            @Override
            protected void convert(final BaseViewHolder helper, final Dongtai_Bean.DataBean item) {
                // Every image load in the row shows the error drawable if it fails.
                RequestOptions requestOptions = new RequestOptions()
                        .error(R.mipmap.erro);
                LinearLayout image_kuang = (LinearLayout) helper.getView(R.id.image_kuang);
                ImageView dongtai_ima1 = (ImageView) helper.getView(R.id.dongtai_ima1);
                ImageView dongtai_ima2 = (ImageView) helper.getView(R.id.dongtai_ima2);
                ImageView dongtai_ima3 = (ImageView) helper.getView(R.id.dongtai_ima3);
                // image_num decides how many of the three slots get an image; the slots left over
                // are cleared, as a recycled row may still hold another post's pictures. Values
                // above 3 show the first three, and 0 hides the whole strip. getImage() must hold
                // at least min(image_num, 3) entries, or get() throws.
                switch (item.getImage_num()) {
                    case 3:
                        image_kuang.setVisibility(View.VISIBLE);
                        Glide.with(getActivity()).load(item.getImage().get(0)).apply(requestOptions).into(dongtai_ima1);
                        Glide.with(getActivity()).load(item.getImage().get(1)).apply(requestOptions).into(dongtai_ima2);
                        Glide.with(getActivity()).load(item.getImage().get(2)).apply(requestOptions).into(dongtai_ima3);
                        break;
                    case 2:
                        image_kuang.setVisibility(View.VISIBLE);
                        Glide.with(getActivity()).load(item.getImage().get(0)).apply(requestOptions).into(dongtai_ima1);
                        Glide.with(getActivity()).load(item.getImage().get(1)).apply(requestOptions).into(dongtai_ima2);
                        Glide.with(getActivity()).clear(dongtai_ima3);
                        break;
                    case 1:
                        image_kuang.setVisibility(View.VISIBLE);
                        Glide.with(getActivity()).load(item.getImage().get(0)).apply(requestOptions).into(dongtai_ima1);
                        Glide.with(getActivity()).clear(dongtai_ima2);
                        Glide.with(getActivity()).clear(dongtai_ima3);
                        break;
                    case 0:
                        image_kuang.setVisibility(View.GONE);
                        break;
                    default:
                        image_kuang.setVisibility(View.VISIBLE);
                        Glide.with(getActivity()).load(item.getImage().get(0)).apply(requestOptions).into(dongtai_ima1);
                        Glide.with(getActivity()).load(item.getImage().get(1)).apply(requestOptions).into(dongtai_ima2);
                        Glide.with(getActivity()).load(item.getImage().get(2)).apply(requestOptions).into(dongtai_ima3);
                }

                // Comment and read counts are shown as plain numbers through string concatenation.
                helper.setText(R.id.dongtai_pinglun, "" + item.getComment_num());
                helper.setText(R.id.dongtai_read, "" + item.getRead_num());
                final TextView textView = (TextView) helper.getView(R.id.zixun_dongtai_message);
                // These fields are reassigned on every bind, so they hold the views of the row
                // bound most recently.
                zan = (ImageView) helper.getView(R.id.zan);
                dian = (TextView) helper.getView(R.id.text_zan);
                ImageView imageView = (ImageView) helper.getView(R.id.zixun_dongtai_im);
                Glide.with(getActivity()).load(item.getAuther_img()).apply(requestOptions).into(imageView);
                helper.setText(R.id.zixun_dongtai_name, "" + item.getAuther_name());
                // Content of 50 or more characters gets three lines and shorter content gets two,
                // both ending in an ellipsis. Example: a 60-character post shows three lines, and
                // a 20-character one shows two.
                if (item.getContent().length() >= 50) {
                    textView.setLines(3);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    textView.setLines(2);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                }
                helper.setText(R.id.zixun_dongtai_message, "" + item.getContent());
                // create_time is turned into text before DateUtils converts and formats it for
                // display.
                helper.setText(R.id.zixun_dongtai_time, DateUtils.timeLogic(DateUtils.timedate("" + item.getCreate_time())));

                // zan_status 1 marks a post the user has already liked; any other value shows the
                // like prompt.
                if (item.getZan_status() == 1) {
                    helper.setText(R.id.text_zan, "已赞");
                } else {
                    helper.setText(R.id.text_zan, "点赞");
                }
                // The label and the item's zan_status flip at once, before any server reply
                // arrives. Because the bound item object is changed, a later rebind of this row
                // shows the new state.
                helper.setOnClickListener(R.id.zixun_dongtai_dianzan, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        position = helper.getAdapterPosition();
                        dianzan(item.getId() + "", dian);
                        if (item.getZan_status() == 1) {
                            helper.setText(R.id.text_zan, "点赞");
                            item.setZan_status(0);
                        } else {
                            helper.setText(R.id.text_zan, "已赞");

                            item.setZan_status(1);
                        }
                    }
                });

                // Opens Suixi_Activity for this post with flag "6"; the post id travels as a
                // string extra.
                helper.setOnClickListener(R.id.dongtai_suixi, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent1 = new Intent(getActivity(), Suixi_Activity.class);
                                intent1.putExtra("id", item.getId() + "");
                                intent1.putExtra("flag", "6");
                                startActivity(intent1);
                            }
                        }
                );

                // Tapping the row body opens Message_Activity for the same post id, with flag "2".
                helper.setOnClickListener(R.id.zixun_dongtai_click, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), Message_Activity.class);
                        intent.putExtra("id", item.getId() + "");
                        intent.putExtra("flag", "2");
                        startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Reads the token stored under "token" in the "sp" preferences, or "c" when none is stored,
     * and posts it with post_type 2 and the current page. A status of "1" parses the page; any
     * other status only stops both spinners.
     */
    private void list() {
        SharedPreferences mySharePreferences = getActivity().getSharedPreferences("sp", getActivity().MODE_PRIVATE);
        String token = mySharePreferences.getString("token", "c");
        Map<String, String> params = new HashMap<String, String>();
        params.put("post_type", "2");
        params.put("page", "" + currentPage);
        params.put("token", token);
        VolleyRequestUtil.RequestPost(getActivity(), "https://api.server.example/api/article/get_post", "tag", params, new VolleyListenerInterface(getActivity(), VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                TXLog.d("fragment2", "result--" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    switch (status) {
                        case "1":
                            // currentPage 1 means this reply answers a refresh; a larger value
                            // means it answers a load-more.
                            if (currentPage == 1) {
                                parseJsonRefresh(result);
                            } else {
                                parseJsonMore(result);
                            }
                            break;
                        case "0":
                            mRefreshLayout.finishLoadmore();
                            mRefreshLayout.finishRefresh();
                            break;
                        default:
                            mRefreshLayout.finishLoadmore();
                            mRefreshLayout.finishRefresh();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                // Both spinners stop, and a failed load-more takes its page back, so the next
                // swipe asks for the same page again. With no page loaded yet, the next swipe
                // asks for page 1 as a refresh.
                if (currentPage > 1) {
                    currentPage--;
                } else if (mAdapter == null) {
                    currentPage = 0;
                }
                mRefreshLayout.finishLoadmore();
                mRefreshLayout.finishRefresh();
                ToastUtil.showSingletonShort("服务器异常，请稍后重试");
            }
        });
    }

    Dialog dialog;
    int position;
    String message;

    /**
     * Sends the like request for one post id with the stored token. On success it only reads
     * status and msg into fields. The row label was already changed by the click handler, so on an
     * error the label stays changed and only the toast reports the failure.
     */
    private void dianzan(String id, TextView dian) {
        SharedPreferences mySharePreferences = getActivity().getSharedPreferences("sp", getActivity().MODE_PRIVATE);
        String token = mySharePreferences.getString("token", "c");
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("post_id", id);
        VolleyRequestUtil.RequestPost(getActivity(), "https://api.server.example/api/user/zan_posts", "tag", params, new VolleyListenerInterface(getActivity(), VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                TXLog.d("fragment2", "result--" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    message = jsonObject.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                // the loading dialog is never created here, so it may be null
                if (dialog != null) {
                    dialog.dismiss();
                }
                ToastUtil.showSingletonShort("服务器异常，请稍后重试");
            }
        });
    }

    /**
     * Maps the pressed dialog button to a share platform, then shares a web link built from
     * mShareUrl, mImage and mTitle, with fixed text. An id outside the switch keeps the platform
     * chosen last, which starts as WEIXIN.
     */
    private View.OnClickListener mShareBtnClickListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_share_qq:
                    mShare_meidia = SHARE_MEDIA.QQ;
                    break;
                case R.id.btn_share_qzone:
                    mShare_meidia = SHARE_MEDIA.QZONE;
                    break;
                case R.id.btn_share_wx:
                    mShare_meidia = SHARE_MEDIA.WEIXIN;
                    break;
                case R.id.btn_share_circle:
                    mShare_meidia = SHARE_MEDIA.WEIXIN_CIRCLE;
                    break;
                case R.id.btn_share_wb:
                    mShare_meidia = SHARE_MEDIA.SINA;
                    break;
            }
            ShareAction shareAction = new ShareAction(getActivity());
            UMWeb web = new UMWeb(mShareUrl);
            web.setThumb(mImage);
            web.setTitle(mTitle);
            shareAction.withMedia(web);

            shareAction.withText("正在直播");
            shareAction.setCallback(umShareListener);
            shareAction.setPlatform(mShare_meidia).share();
        }
    };

    /**
     * Logs the platform when a share starts, and shows a toast for success, failure or cancel.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

            Log.d("plat", "platform" + platform);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            Looper.prepare();
            showToast("分享成功");
            Looper.loop();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable throwable) {
            Looper.prepare();
            showToast("分享失败");
            Looper.loop();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Looper.prepare();
            showToast("分享取消");
            Looper.loop();
        }
    };
    //分享方式
    protected SHARE_MEDIA mShareMeidia = SHARE_MEDIA.MORE;

    /**
     * Shows the share sheet as a full-width dialog with a white background, anchored to the bottom
     * of the screen. The content view and layout params are applied to the window after show().
     * The five platform buttons share mShareBtnClickListen, and the cancel button only dismisses
     * the dialog.
     */
    private void showShareDialog() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.share_dialog, null);
        final AlertDialog mDialog = new AlertDialog.Builder(getActivity(), R.style.ConfirmDialogStyle).create();
        mDialog.show();
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setContentView(view);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawableResource(android.R.color.white);
            window.setAttributes(params);
        }

        Button wxBtn = (Button) view.findViewById(R.id.btn_share_wx);
        Button circleBtn = (Button) view.findViewById(R.id.btn_share_circle);
        Button qqBtn = (Button) view.findViewById(R.id.btn_share_qq);
        Button qzoneBtn = (Button) view.findViewById(R.id.btn_share_qzone);
        Button sinaBtn = (Button) view.findViewById(R.id.btn_share_wb);
        Button cancelBtn = (Button) view.findViewById(R.id.btn_share_cancle);
        wxBtn.setOnClickListener(mShareBtnClickListen);
        circleBtn.setOnClickListener(mShareBtnClickListen);
        qqBtn.setOnClickListener(mShareBtnClickListen);
        qzoneBtn.setOnClickListener(mShareBtnClickListen);
        sinaBtn.setOnClickListener(mShareBtnClickListen);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    private UMImage mImage = null;
    /**
     * Platform used by the share click; each platform button overwrites it before sharing.
     */
    private SHARE_MEDIA mShare_meidia = SHARE_MEDIA.WEIXIN;
    private String mShareUrl = "";
    private String mCoverUrl = "";
    private String mTitle = "";
    TextView dian;
    ImageView zan;
    /**
     * Set in initView; lazyLoad requires it together with isVisible.
     */
    protected boolean isCreated = false;

    /**
     * Handles the publish button registered in initView by opening Fabu_Activity.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.dongtai_fabu:
                intent.setClass(getActivity(), Fabu_Activity.class);
                startActivity(intent);
                break;
        }
    }
}
