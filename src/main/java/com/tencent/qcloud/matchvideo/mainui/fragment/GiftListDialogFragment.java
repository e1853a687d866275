/*
 * Shows a bottom panel where the user picks a gift from a sideways grid and sends it to the
 * recipient set by id(), and it also shows their coin balance and a paged list of gifts that
 * recipient has received. Creating the dialog builds the views and starts three requests at once:
 * the gift catalogue (initData), the balance (getMoney) and page 1 of the record list (initDate).
 * Tapping a grid item stores its position in moren. The send button posts that gift, shows the
 * returned balance, plays the effect through GiftControl and reloads the record list from page 1.
 * The page field drives record paging for both pull-to-refresh and load-more.
 */
package com.tencent.qcloud.matchvideo.mainui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.common.utils.MyJson;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.mainui.activity.MoneyActivity;
import com.tencent.qcloud.matchvideo.model.GiftListModel;
import com.tencent.qcloud.matchvideo.model.HListModel;
import com.tencent.qcloud.matchvideo.model.MoneyModel;
import com.tencent.qcloud.matchvideo.model.SendGift;
import com.tencent.qcloud.matchvideo.utils.DHLOG;
import com.tencent.qcloud.matchvideo.utils.IsSuccessJson;
import com.tencent.qcloud.matchvideo.utils.SPUtil;
import com.tencent.qcloud.matchvideo.utils.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.dync.giftlibrary.GiftControl;
import org.dync.giftlibrary.widget.CustormAnim;
import org.dync.giftlibrary.widget.GiftModel;
import org.xutils.common.Callback;
import org.xutils.x;

public class GiftListDialogFragment extends DialogFragment {
    /**
     * Container that GiftControl draws the sending effect into; bound in initView.
     */
    protected LinearLayout mShowGiftAnimator;

    private RecyclerView giftlist;
    private MyListView hlist;
    private GiftAdapter adapter;
    private HAdapte adapter2;
    private TwinklingRefreshLayout mSwipeRefreshLayout;

    /**
     * Recipient id, read by both the send request and the record request; null until id() is
     * called.
     */
    private String id;
    /**
     * Sent with the catalogue request; stays "0" unless thismatchid() is called before the dialog
     * is built.
     */
    private String matchid = "0";
    /**
     * Catalogue in display order. Positions held in moren index into it, because GiftAdapter
     * copies it in the same order. initData replaces this reference rather than filling the list.
     */
    private List<GiftListModel.DataBean> Giftlist = new ArrayList<>();
    /**
     * Record rows loaded so far. HAdapte keeps its own separate list, because it is built with
     * null, so initDate applies the same clear and append to both lists.
     */
    private List<HListModel.DataBean> hgiftlist = new ArrayList<>();

    private TextView money_num;
    private TextView addmoney;

    public GiftListDialogFragment() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The BottomDialog style, plus the gravity and sizes set below, makes the dialog a
        // full-width panel anchored to the bottom of the screen.
        Dialog mDialog = new Dialog(getActivity(), R.style.BottomDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.fragment_gift_list_dialog);
        mDialog.setCanceledOnTouchOutside(true);
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        //为获取屏幕宽、高
        DisplayMetrics metrics = new DisplayMetrics();
        // Only the height is used: it is applied below, so the window is as tall as the display.
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        //设置mDialog大小改变
        Window window = mDialog.getWindow();
        //去掉边框
        window.setBackgroundDrawable(new ColorDrawable(0));
        // Keeps the panel in place when a keyboard opens, instead of resizing or panning it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        WindowManager.LayoutParams params = window.getAttributes();
        params.windowAnimations = R.style.DialogFragmentAnimStyle;
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = height;
        window.setAttributes(params);
        // Views are looked up on the Dialog itself because its layout was set with setContentView.
        // initView also starts the network requests, so they run each time the dialog is created.
        initView(mDialog);
        return mDialog;
    }

    private void initView(Dialog dialog) {
        //礼物特效的载体
        mShowGiftAnimator = (LinearLayout) dialog.findViewById(R.id.ll_show_gift_animator);
        giftlist = dialog.findViewById(R.id.giftlist);
        hlist = dialog.findViewById(R.id.hlist);
        money_num = dialog.findViewById(R.id.money_num);
        addmoney = dialog.findViewById(R.id.addmoney);
        // Two spans with horizontal orientation give two rows that scroll sideways. Items fill
        // column by column, so positions 0 and 1 share the first column.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        giftlist.setLayoutManager(layoutManager);
        dialog.findViewById(R.id.finas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.sendgift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent while no gift is selected (-1). Otherwise the grid position is
                // also the index into Giftlist.
                if (moren!=-1){
                    isend(Giftlist.get(moren).getId());
                }
            }
        });
        addmoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the top-up screen. In this class the shown balance changes only through
                // getMoney at creation or through a send reply, not on return from that screen.
                startActivity(new Intent(getContext(), MoneyActivity.class));
            }
        });
        // Built before any send, because send() calls showGift and loadGift on it.
        control = new GiftControl(getContext());
        control.setGiftLayout(mShowGiftAnimator,2)
                .setHideMode(false)
                .setCustormAnim(new CustormAnim());
        adapter = new GiftAdapter(null, getContext());
        giftlist.setAdapter(adapter);
        mSwipeRefreshLayout = dialog.findViewById(R.id.swipe_refresh_layout_list);
        mSwipeRefreshLayout.setEnableLoadmore(true);
        mSwipeRefreshLayout.setEnableRefresh(true);
        // Auto load-more fires onLoadMore near the end of the list, which requests the page
        // currently held in page.
        mSwipeRefreshLayout.setAutoLoadMore(true);
        mSwipeRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                initDate();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to 1 makes initDate replace the list rather than append to it, and
                // load-more is switched back on.
                page = 1;
                initDate();
                refreshLayout.setEnableLoadmore(true);
            }
        });
        adapter2 = new HAdapte(null, getContext());
        hlist.setAdapter(adapter2);
        // Three independent requests. Their replies can arrive in any order, because each one
        // updates only its own views.
        initData();
        getMoney();
        initDate();
    }

    private void getMoney() {
        HttpClien.GetUserMoney(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // On success the money value is shown as returned. On a failed status the reply
                // goes to IsSuccessJson.NoSuccessJsonMsg, and transport errors are ignored.
                if (IsSuccessJson.SuccessJson(result)){
                    MoneyModel dataList = MyJson.formatDataToList(result, MoneyModel.class);
                    MoneyModel.DataBean data1 = dataList.getData();
                    money_num.setText(data1.getMoney());
                }else {
                    IsSuccessJson.NoSuccessJsonMsg(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void isend(int giftid){
        // Posts one unit ("1") of the chosen gift to the recipient id.
        HttpClien.PostGift(id, String.valueOf(giftid), "1", new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result)){
                    SendGift sendGiftModel = MyJson.GsonJson(result, SendGift.class);
                    List<String> data = sendGiftModel.getData();
                    // The first element of the reply's data list is shown as the new balance.
                    money_num.setText(data.get(0));

                    // Plays the effect for the still-selected position, then restarts the record
                    // list at page 1 so the new gift appears in it.
                    send(moren);
                    //初始化
                    page=1;
                    initDate();
                }else {
                    IsSuccessJson.NoSuccessJsonMsg(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                DHLOG.E(ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    private void initDate(){
        // Requests the page currently held in page. That field is advanced only in this callback,
        // after a non-empty reply.
        HttpClien.GetGiftRecordList(String.valueOf(page), id, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result)){
                    HListModel hListModel = MyJson.GsonJson(result, HListModel.class);
                    List<HListModel.DataBean> data = hListModel.getData();
                    // Both spinners are finished because the call may have come from either a
                    // refresh or a load-more.
                    mSwipeRefreshLayout.finishRefreshing();
                    mSwipeRefreshLayout.finishLoadmore();
                    // An empty page 1 leaves the old rows in place and shows nothing. An empty
                    // later page only shows the last-page toast and leaves page unchanged, so the
                    // next load-more asks for the same page again.
                    if(data.size()==0){
                        if (page != 1) {
                            DHLOG.TOAST("已经最后一页");
                        }
                    }else {
                        // Page 1 replaces both lists, and later pages append the same rows to
                        // each. Example: page 1 returns 10 rows and page becomes 2; load-more then
                        // appends page 2's rows and page becomes 3.
                        if (page==1){
                            hgiftlist.clear();
                            hgiftlist.addAll(data);
                            adapter2.UpData(hgiftlist);
                        }else {
                            hgiftlist.addAll(data);
                            adapter2.AddDate(data);
                        }
                        page++;
                    }
                }else {
                    mSwipeRefreshLayout.finishRefreshing();
                    mSwipeRefreshLayout.finishLoadmore();
                    IsSuccessJson.NoSuccessJsonMsg(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed page stops whichever spinner started it, as a successful one does.
                mSwipeRefreshLayout.finishRefreshing();
                mSwipeRefreshLayout.finishLoadmore();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    private void initData() {
        // Cleared before the request is sent. On a failed status or an error the reply is dropped
        // without any message.
        Giftlist.clear();
        HttpClien.GetGiftList("1", matchid, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result)){
                    GiftListModel giftListModel = MyJson.GsonJson(result, GiftListModel.class);
                    // The field now refers to the parsed list, and the adapter copies it into its
                    // own list.
                    Giftlist= giftListModel.getData();
                    adapter.UpDate(Giftlist);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Grid adapter over a private copy of the catalogue. The selection it draws and changes is the
     * dialog's moren field.
     */
    class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftViewHolder> {
        private List<GiftListModel.DataBean> date;
        Context context;
        LayoutInflater inflater;

        public GiftAdapter(List<GiftListModel.DataBean> giftList, Context context) {

            this.context = context;
            inflater = LayoutInflater.from(context);

            if (giftList != null) {
                this.date = giftList;
            } else {
                this.date = new ArrayList<>();
            }
        }

        /**
         * Null input leaves the current items as they are. Otherwise the list is replaced and the
         * whole grid is rebound.
         */
        public void UpDate(List<GiftListModel.DataBean> dataBeans) {
            if (dataBeans != null) {
                date.clear();
                date.addAll(dataBeans);
                notifyDataSetChanged();
            }
        }

        @NonNull
        @Override
        public GiftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            view = LayoutInflater.from(context).inflate(R.layout.giftitem_layout, parent, false);
            return new GiftViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull GiftViewHolder holder, final int position) {
            // Only the item at moren gets the selection background. Every other item, including
            // recycled views, is explicitly cleared to resource 0.
            if (moren == -1) {
                holder.isselect.setBackgroundResource(0);
            } else {
                if (position == moren) {
                    holder.isselect.setBackgroundResource(R.drawable.isselect);
                } else {
                    holder.isselect.setBackgroundResource(0);
                }
            }
            x.image().bind(holder.giftimg, date.get(position).getImages());
            holder.giftmoney.setText(date.get(position).getPrice() + "");
            holder.giftname.setText(date.get(position).getNames());
            // The position goes in the tag so the click handler can read which item was tapped.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping toggles the selection. With moren at -1, tapping 3 selects 3;
                    // tapping 3 again resets it to -1; tapping 5 while 3 is selected moves it to
                    // 5. Rebinding every item redraws both the old and the new highlight.
                    if (moren == -1) {
                        giftid = (int) v.getTag();
                        moren = giftid;
                    } else {
                        giftid = (int) v.getTag();
                        if (moren == giftid) {
                            moren = -1;
                        } else {
                            moren = giftid;
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return (date != null) ? date.size() : 0;
        }

        class GiftViewHolder extends RecyclerView.ViewHolder {
            TextView giftname;
            TextView giftmoney;
            ImageView giftimg;
            LinearLayout isselect;

            public GiftViewHolder(View view) {
                super(view);
                giftname = view.findViewById(R.id.giftname);
                giftmoney = view.findViewById(R.id.giftmoney);
                giftimg = view.findViewById(R.id.giftimg);
                isselect = view.findViewById(R.id.isselect);
            }
        }


    }

    /**
     * ListView adapter for the record rows; it reuses rows through the holder stored in each
     * view's tag.
     */
    class HAdapte extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        List<HListModel.DataBean> data;

        /**
         * This dialog passes null, so the adapter starts with a fresh list of its own.
         */
        public HAdapte(List<HListModel.DataBean> data, Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            if (data != null) {
                this.data = data;
            } else {
                this.data = new ArrayList<>();
            }
        }

        public void UpData(List<HListModel.DataBean> data) {
            if (data != null) {
                this.data.clear();
                this.data.addAll(data);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return (data != null) ? data.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            HViewHolder hViewHolder;
            // Inflates only when no recycled row is offered. Otherwise it reuses the holder saved
            // in the tag instead of looking the views up again.
            if (convertView == null) {
                view = inflater.inflate(R.layout.hlistitem_layout, parent, false);
                hViewHolder = new HViewHolder(view);
                view.setTag(hViewHolder);
            } else {
                view = convertView;
                hViewHolder = (HViewHolder) view.getTag();
            }
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.default_head);
            // The placeholder avatar shows until Glide finishes loading, so a recycled row does
            // not keep the previous user's picture in the meantime.
            Glide.with(context).load(data.get(position).getUser_info().getAvatar()).apply(options).into(hViewHolder.headerimg);
            hViewHolder.time.setText(data.get(position).getCreatetime());
            // The text joins the sender's nickname, the count and the gift name with fixed Chinese
            // connecting words.
            hViewHolder.context.setText(data.get(position).getUser_info().getNickname()+"赠送了"+data.get(position).getNum()+"个"+data.get(position).getGift());
            return view;
        }

        /**
         * Appends without clearing; initDate calls it only for pages after the first.
         */
        public void AddDate(List<HListModel.DataBean> data) {
            if (data != null) {
                this.data.addAll(data);
                notifyDataSetChanged();
            }
        }

        class HViewHolder {
            ImageView headerimg;
            TextView context;
            TextView time;

            public HViewHolder(View view) {
                headerimg = view.findViewById(R.id.headerimg);
                context = view.findViewById(R.id.context);
                time = view.findViewById(R.id.time);
            }
        }
    }

    /**
     * Next record page to request. It starts at 1 and is reset to 1 by refresh and after each
     * successful send.
     */
    private int page = 1;

    /**
     * Sets the recipient. It must be called before the dialog is created, because initView sends
     * the first record request at once and that request reads it.
     */
    public void id(String id) {
        this.id = id;
    }

    /**
     * Sets the value sent with the catalogue request, which is also sent while the dialog is being
     * created.
     */
    public void thismatchid(String id) {
        matchid = id;
    }

    private GiftControl control;
    /**
     * Last tapped grid position, written by the click handler alongside moren.
     */
    private int giftid = -1;
    /**
     * Selected grid position, or -1 for none. It is read by the send button, the bind highlight
     * and send().
     */
    private int moren = -1;

    /**
     * Builds the effect from the catalogue row at position and from the sender's nickname, id and
     * picture stored through SPUtil, with a count of 1 and the current time. The position string
     * serves as the effect's gift id.
     */
    public void send(int position) {
        control.showGift();
        //构建礼物对象
        GiftModel model = new GiftModel();
        String nickname =  SPUtil.getSharedStringData("nickname","");
        String mine_userid = SPUtil.getSharedStringData("userid", "");
        String headpic =  SPUtil.getSharedStringData("headpic","");

        model.setGiftId(String.valueOf(position))
                .setGiftName(Giftlist.get(position).getNames())
                .setGiftCount(1)
                .setGiftPic(Giftlist.get(position).getImages())
                .setSendUserId(mine_userid)//用户Id
                .setSendUserName(nickname)//用户名称
                .setSendUserPic(headpic) //用户头
                .setSendGiftTime(System.currentTimeMillis())
                .setCurrentStart(false);
        control.loadGift(model);//加载礼物特效
    }

}
