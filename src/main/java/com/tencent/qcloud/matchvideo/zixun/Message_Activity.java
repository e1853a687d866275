/*
 * Shows a news post's details. initView reads the "id" and "flag" extras, finds the views and
 * posts the id to the get_post endpoint. On status "1" the response fills the body text, the
 * formatted creation time and a two-column grid of images. A loading dialog is created before the
 * request and dismissed in both the success and the error callback. Tapping the comment icon opens
 * Zixun_Activity with the same id. The RecyclerView gets its adapter only after a successful
 * response, so until then the grid shows nothing.
 */
package com.tencent.qcloud.matchvideo.zixun;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.library.BaseQuickAdapter;
import com.github.library.BaseViewHolder;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.siberiadante.toastutils.ToastUtil;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.base.BaseActivity;
import com.tencent.qcloud.matchvideo.common.network.VolleyListenerInterface;
import com.tencent.qcloud.matchvideo.common.network.VolleyRequestUtil;
import com.tencent.qcloud.matchvideo.common.utils.DateUtils;
import com.tencent.qcloud.matchvideo.common.utils.WeiboDialogUtils;
import com.tencent.qcloud.matchvideo.common.widget.TCActivityTitle;
import com.tencent.rtmp.TXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//资讯详情
public class Message_Activity extends BaseActivity {
    private String id;
    private String flag;
    private TextView title;
    private TextView name;
    private TextView content;
    private TCActivityTitle back;
    private ImageView zhuanfa;
    private ImageView pinglun;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private BaseQuickAdapter<Details_Bean.DataBean.ImageBean,BaseViewHolder> mAdapter;
    private List<Details_Bean.DataBean.ImageBean> mDatas=new ArrayList<Details_Bean.DataBean.ImageBean>();
    private Dialog dialog;
    private Gson gson=new Gson();
    private Details_Bean bean;
    private Drawable mDrawableProgress;
    private RefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    @Override
    public void initParms(Bundle parms) {
        setScreenRoate(true);
    }

    @Override
    public void initView(View view) {
        Intent intent=getIntent();
        id=intent.getStringExtra("id");
        flag=intent.getStringExtra("flag");
        title=$(R.id.message_title);
        name=$(R.id.message_name);
        back=$(R.id.message_back);
        zhuanfa=$(R.id.message_zhuanfa);
        pinglun=$(R.id.message_pinglun);
        content=$(R.id.message_content);
        mRecyclerView =$(R.id.message_recycler);
        // Two columns. For example, 5 images fill 3 rows, and the last row has one cell.
        mLayoutManager= new GridLayoutManager(this,2);
        // The activity is the click listener; widgetClick has the matching message_pinglun case.
        pinglun.setOnClickListener(this);
        // Called last so that content, name and mRecyclerView are already found before the
        // callback writes to them.
        list();
    }
    //recycler
    private void recycler() {
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter holds mDatas, which onMySuccess has already filled. Each call builds a new
        // adapter, once per successful response.
        mRecyclerView.setAdapter(mAdapter=new BaseQuickAdapter<Details_Bean.DataBean.ImageBean,BaseViewHolder>(mDatas,R.layout.message_item) {
           @Override
            protected void convert(BaseViewHolder helper, Details_Bean.DataBean.ImageBean item) {
                TXLog.i("image","image--"+item.getImage());
                // Shows the erro mipmap in place of any image whose load fails.
                RequestOptions option=new RequestOptions().error(R.mipmap.erro);
                ImageView img=(ImageView) helper.getView(R.id.message_img);
                // Glide is tied to this activity, so pending loads follow its lifecycle.
                Glide.with(Message_Activity.this).load(item.getImage())
                        .apply(option).into(img);
            }
        });
    }

    @Override
    public void initData() {
        // The title view is hidden; only the time, body and images show.
        title.setVisibility(View.GONE);
        back.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.message_pinglun:
                Intent intent=new Intent(Message_Activity.this,Zixun_Activity.class);
                intent.putExtra("id",id);
                startActivity(intent);
                break;
        }

    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_message;
    }

    //资讯详情
    private void list(){
        //加载等待框
        dialog= WeiboDialogUtils.createLoadingDialog(Message_Activity.this,"加载中....");
        // The server expects the id under the key post_id.
        Map<String,String>map=new HashMap<>();
        map.put("post_id",id);
        VolleyRequestUtil.RequestPost(Message_Activity.this, "https://news.example/api/article/get_post", "tag", map, new VolleyListenerInterface(Message_Activity.this,
                VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                // Dismissed before parsing, so the loading dialog closes even if the JSON handling
                // throws.
                dialog.dismiss();
                try{
                    // A missing status field throws JSONException, which is caught below. Status
                    // values other than "1" and "0" fall through with no feedback.
                    switch(new JSONObject(result).getString("status")){
                        case "1":
                            Log.i("zixun","result"+result);
                            bean=gson.fromJson(result,Details_Bean.class);
                            content.setText(bean.getData().getContent());
                            // Prefixing "" turns create_time into a String for DateUtils.timedate,
                            // whatever its numeric type.
                            name.setText(DateUtils.timedate(""+bean.getData().getCreate_time()));
                            // Appends to the list the adapter will be built on in recycler().
                            mDatas.addAll(bean.getData().getImage());
                            //加载recycler
                            recycler();
                            break;
                        case "0":
                            ToastUtil.showSingletonShort("暂无数据");
                            break;
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                // Any network or server failure ends here with a generic toast.
                dialog.dismiss();
                ToastUtil.showSingletonShort("服务器异常，请稍后重试");
            }
        });
    }
}
