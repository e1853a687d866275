/*
 * Composes a post made of text plus optional picked media and submits it to the create_dynamic
 * endpoint. initView wires a grid adapter over selectList. The grid's add tile opens
 * PictureSelector with the current selection, and onActivityResult replaces selectList, along with
 * the adapter's list, with the result. The publish button goes through widgetClick: empty text is
 * rejected, fabu sends a plain form post when nothing is selected, and fabupi otherwise sends a
 * multipart request with one image[] part per item. Both submit methods read the token from the
 * "sp" preferences, defaulting to "c".
 */
package com.tencent.qcloud.matchvideo.userinfo.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.siberiadante.toastutils.ToastUtil;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.base.BaseActivity;
import com.tencent.qcloud.matchvideo.common.network.VolleyListenerInterface;
import com.tencent.qcloud.matchvideo.common.network.VolleyRequestUtil;
import com.tencent.qcloud.matchvideo.common.utils.MultipartEntity;
import com.tencent.qcloud.matchvideo.common.utils.MultipartRequest;
import com.tencent.qcloud.matchvideo.common.utils.WeiboDialogUtils;
import com.tencent.qcloud.matchvideo.common.widget.TCActivityTitle;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Fabu_Activity extends BaseActivity {
    private Button fabu;
    private EditText content;
    private RecyclerView recyclerView;
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Used both as the selector's limit and as the adapter's selectMax, so the two stay in step.
     */
    private int maxSelectNum = 9;// 图片最大可选数量
    private int chooseMode =  PictureMimeType.ofAll();// PictureMimeType.ofAll():全部,ofImage():图片,ofVideo():视频,ofAudio():音频
    /**
     * Assigned in initView and used by the picker and the image preview, so it must be set before
     * either opens.
     */
    private int themeId;
    private GridImageAdapter adapter;
    private TCActivityTitle back;

    /**
     * Passing selectList through selectionMedia reopens the picker with the current picks checked,
     * and the picker returns the full new selection.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            PictureSelector.create(Fabu_Activity.this)
                    .openGallery(chooseMode)//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .theme(themeId)//主题样式设置
                    .maxSelectNum(maxSelectNum)// 最大图片选择数量 int
                    .minSelectNum(1)// 最小选择数量 int
                    .imageSpanCount(4)// 每行显示个数 int
                    .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                    .previewImage(true)// 是否可预览图片 true or false
                    .isCamera(true)// 是否显示拍照按钮 true or false
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .compress(true)// 是否压缩 true or false
                    .synOrAsy(true)//同步true或异步false 压缩
                    .selectionMedia(selectList)// 是否传入已选图片 List<LocalMedia> list
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
        }
    };
    /**
     * Writes each media item's original path to the log, one line per item.
     */
    public void logMediaPaths(List<LocalMedia> list) {
        for (LocalMedia media : list) {
            Log.i("图片-----》", media.getPath());
        }
    }
    @Override
    public void initParms(Bundle parms) {
        setScreenRoate(true);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_fabu;
    }

    private onMeanCallBack meanCallBack;

    public void setOnMeanCallBack(onMeanCallBack meanCallBack) {
        this.meanCallBack = meanCallBack;
    }

    @Override
    public void initView(View view) {
        themeId = R.style.picture_default_style;
        content = $(R.id.fabu_content);
        fabu
                = $(R.id.fabu_button);
        recyclerView = $(R.id.recycler);
        back=$(R.id.fabu_back);
        fabu.setOnClickListener(this);
        // A four-column grid.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new GridImageAdapter(this, onAddPicClickListener);
        // The adapter gets the same list instance. onActivityResult replaces the field with a new
        // list, so it must call setList again.
        adapter.setList(selectList);
        adapter.setSelectMax(maxSelectNum);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Position indexes selectList directly. pictureToVideo maps the media's type to a
                // TYPE_ constant: video and audio open the library's external players, and images
                // open the preview at the tapped position over the whole list.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    int pictureType = PictureMimeType.pictureToVideo(media.getPictureType());
                    switch (pictureType) {
                        case PictureConfig.TYPE_VIDEO://视频
                            PictureSelector.create(Fabu_Activity.this).externalPictureVideo(media.getPath());
                            break;
                        case PictureConfig.TYPE_AUDIO://音频
                            PictureSelector.create(Fabu_Activity.this).externalPictureAudio(media.getPath());
                            break;
                        case PictureConfig.TYPE_IMAGE://图片
                            PictureSelector.create(Fabu_Activity.this).themeStyle(themeId).openExternalPreview(position, selectList);
                            break;
                    }
                }
            }
        });
        // 删除压缩、裁剪、语言、主题风格、照片存在本地的缓存目录
        RxPermissions permissions = new RxPermissions(this);
        // If write permission is granted, the picker's cache directory is cleared; if it is
        // refused, a toast is shown. Errors and completion are ignored.
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Boolean aBoolean) {
                        if (aBoolean) {
                            PictureFileUtils.deleteCacheDirFile(Fabu_Activity.this);
                        } else {
                            Toast.makeText(Fabu_Activity.this, getString(R.string.picture_jurisdiction), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    @Override
    public void initData() {
        // The title bar's return control closes the screen.
        back.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {

    }
    private File[] image;
    @Override
    public void widgetClick(View v) {
        if (v.getId() == R.id.fabu_button) {
            // Concatenation with "" always yields a string, so this checks only for zero length;
            // text made of spaces passes.
            if (TextUtils.isEmpty(content.getText() + "")) {
                ToastUtil.showSingletonShort("内容不能为空");
                return;
            }


            // An empty selection takes the plain form post; any picked media switches to the
            // multipart upload.
            if (selectList.size() == 0) {
                fabu();
            } else {
                fabupi();
            }

        }
    }

    private Dialog dialog;

    /**
     * Shows a loading dialog, then posts token and content. Both callbacks dismiss the dialog
     * first; on success the server's msg field is toasted.
     */
    private void fabu() {
        // A missing token is sent as "c".
        SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
        String token = sp.getString("token", "c");
        dialog = WeiboDialogUtils.createLoadingDialog(Fabu_Activity.this, "加载中.,..");
        Map<String, String> params = new HashMap<String, String>();
        String url = "https://social.example/api/user/create_dynamic";
        params.put("token", token);
        params.put("content", content.getText() + "");
        VolleyRequestUtil.RequestPost(Fabu_Activity.this, url, "tag", params, new VolleyListenerInterface(Fabu_Activity.this, VolleyListenerInterface.mListener,
                VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                dialog.dismiss();
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    String s = object.getString("status");
                    ToastUtil.showSingletonShort(object.getString("msg") + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onMyError(VolleyError error) {
                dialog.dismiss();
                ToastUtil.showSingletonShort("服务器异常，请稍后重试");

            }
        });
    }

    /**
     * Builds a new RequestQueue on each call and shows no loading dialog. The success toast
     * appears for any non-error response, whatever its body says.
     */
    private void fabupi() {
        SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
        String token = sp.getString("token", "c");
        RequestQueue queue = Volley.newRequestQueue(Fabu_Activity.this);

        MultipartRequest multipartRequest = new MultipartRequest(
                "https://social.example/api/user/create_dynamic",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Toast.makeText(Fabu_Activity.this, "发布成功", Toast.LENGTH_SHORT).show();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(Fabu_Activity.this, "发布失败", Toast.LENGTH_SHORT).show();
            }
        });

        // 文字和图片以 multipart 形式提交
        multipartRequest.addHeader("header-name", "value");
        // Parts must be added to this entity before the request is queued, since the entity
        // belongs to the request that is sent.
        MultipartEntity multipartEntity = multipartRequest.getMultiPartEntity();
        multipartEntity.addStringPart("token", token);
        multipartEntity.addStringPart("content", content.getText() + "");
        for (int i = 0; i < selectList.size(); i++) {
            // Only pictures are compressed: a video or audio is sent as picked.
            File image = new File(selectList.get(i).getCompressPath() != null ? selectList.get(i).getCompressPath() : selectList.get(i).getPath());
            // Every file shares the field name image[] and gets a numbered file name, so the third
            // item is sent as "imag2".
            multipartEntity.addFilePart("image[]", image, "imag" + i);
        }
        queue.add(multipartRequest);
    }






    /**
     * Only a RESULT_OK for CHOOSE_REQUEST changes the selection; a cancelled pick leaves
     * selectList and the grid as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 图片、视频、音频选择结果回调
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case PictureConfig.CHOOSE_REQUEST:
                        // 图片选择结果回调
                        selectList = PictureSelector.obtainMultipleResult(data);
                        // Hands the new list to the adapter and redraws it, since the old instance
                        // the adapter held is no longer the field.
                        adapter.setList(selectList);
                        adapter.notifyDataSetChanged();
                        // 例如 LocalMedia 里面返回三种path
                        // 1.media.getPath(); 为原图path
                        // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                        // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                        break;
                }
                break;
        }
    }

    /**
     * 自定义压缩存储地址
     */
    private String getPath() {
        // Builds a directory path under external storage. mkdirs has no effect when the directory
        // already exists, and the path is returned whether or not the directory could be created.
        String path = Environment.getExternalStorageDirectory() + "/Luban/image/";
        File file = new File(path);
        if (file.mkdirs()) {

        }
        return path;
    }

    /**
     * Callback that receives an Intent; a listener is stored through setOnMeanCallBack.
     */
    public interface onMeanCallBack {
        void isDisMess(Intent data);
    }
}
