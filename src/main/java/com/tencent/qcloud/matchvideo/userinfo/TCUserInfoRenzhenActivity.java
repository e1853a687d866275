/*
 * Collects a name, phone, area, details text and two cropped photos, then posts them together as
 * one multipart form. Tapping either image sets flag to 1 (zhengmian) or 2 (fanmian) and opens a
 * picker dialog. The camera or gallery result goes to the system crop activity, which writes to a
 * file Uri kept for that side, and onActivityResult loads that file into the matching ImageView.
 * flag is the shared state that ties each crop result back to its view, so it must keep its value
 * from the tap until the crop result arrives. fabupi reads the user id from preferences, adds the
 * text fields and any crop files that exist, and queues the request on Volley.
 */
package com.tencent.qcloud.matchvideo.userinfo;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.base.BaseActivity;
import com.tencent.qcloud.matchvideo.common.utils.MultipartEntity;
import com.tencent.qcloud.matchvideo.common.utils.MultipartRequest;
import com.tencent.qcloud.matchvideo.common.utils.TCUtils;
import com.tencent.qcloud.matchvideo.common.widget.TCActivityTitle;
import com.tencent.qcloud.matchvideo.common.widget.beautysetting.utils.IOUtils;
import com.tencent.qcloud.matchvideo.login.TCUserMgr;
import com.tencent.rtmp.TXLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息-实名认证
 */

public class TCUserInfoRenzhenActivity extends BaseActivity {

    private static final int REQ_EDIT_NICKNAME = 0x100;
    private EditText name;
    private EditText phone;
    private EditText details;
    private TextView address;
    private Button tijiao;
    private ImageView fanmian, zhengmian;

    /**
     * Request codes that onActivityResult uses to route each result, so the three values must stay
     * distinct.
     */
    private static final int CAPTURE_IMAGE_CAMERA = 100;
    private static final int IMAGE_STORE = 200;
    private static final int CROP_CHOOSE = 10;
    /**
     * File Uri the camera writes its full-size image to, which is then handed to the crop step;
     * for the gallery it is set too, but the picked image comes from the result Intent instead.
     */
    private Uri iconUrl;
    /**
     * Crop output Uri for each side; it stays null until a crop is started for that side, and
     * fabupi leaves out a side whose Uri is null.
     */
    private Uri zhengmianCrop,fanmianCrop;
    /**
     * Starts false and becomes true only when checkCropPermission finds everything granted or
     * onRequestPermissionsResult reports all grants; getPicFrom refuses to open a picker while it
     * is false.
     */
    private boolean bPermission = false;
    private TCActivityTitle back;
    /**
     * 0 means no side chosen yet, 1 means the zhengmian view and 2 the fanmian view;
     * startPhotoZoom and onActivityResult branch on it.
     */
    private int flag=0;

    @Override
    public int bindLayout() {
        return R.layout.activity_userinfo_renzen;
    }

    @Override
    public void initParms(Bundle parms) {
        setScreenRoate(true);
    }

    @Override
    public void initView(View parentView) {
        name=$(R.id.renzheng_name);
        phone=$(R.id.renzheng_phone);
        details=$(R.id.renzheng_details);
        address=$(R.id.renzheng_address);
        tijiao=$(R.id.renzheng_tijiao);
        fanmian=$(R.id.renzheng_fan);
        zhengmian=$(R.id.renzheng_zheng);
        back=$(R.id.shiming_return);
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void initData() {
        // The activity itself is the click listener for these four views; widgetClick switches on
        // their ids.
        address.setOnClickListener(this);
        tijiao.setOnClickListener(this);
        fanmian.setOnClickListener(this);
        zhengmian.setOnClickListener(this);
        // Permissions are checked once here; if any are missing, the request starts now and
        // bPermission is updated later by onRequestPermissionsResult.
        bPermission = checkCropPermission();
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
            case R.id.renzheng_address:
                selectAddress();
                break;
            case R.id.renzheng_tijiao:
                fabupi();
                break;
            case R.id.renzheng_fan:
                // flag is set before the dialog opens, so every later step of the pick-and-crop
                // chain knows which side it is filling.
                flag=2;
                showPhotoDialog();
                break;
            case R.id.renzheng_zheng:
                flag=1;
                showPhotoDialog();
                break;
        }
    }

    private void selectAddress() {
        TCUtils.pickAddress(this, address);
    }

    /**
     * Builds a dialog pinned to the bottom of the screen and as wide as the display; the camera
     * and gallery choices each call getPicFrom and then dismiss it.
     */
    private void showPhotoDialog() {
        final Dialog pickDialog = new Dialog(this, R.style.floag_dialog);
        pickDialog.setContentView(R.layout.dialog_pic_choose);
        Display display = getWindowManager().getDefaultDisplay();
        Window dialogWindow = pickDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);  //此处可以设置dialog显示的位置
        lp.width = display.getWidth(); //宽度
        pickDialog.getWindow().setAttributes(lp);
        TextView mChoseCamera = (TextView) pickDialog.findViewById(R.id.chos_camera);
        TextView mChoseLib = (TextView) pickDialog.findViewById(R.id.pic_lib);
        TextView mPicBtnCancel = (TextView) pickDialog.findViewById(R.id.btn_cancel);
        mChoseCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPicFrom(CAPTURE_IMAGE_CAMERA);
                pickDialog.dismiss();
            }
        });
        mChoseLib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPicFrom(IMAGE_STORE);
                pickDialog.dismiss();
            }
        });
        mPicBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDialog.dismiss();
            }
        });
        pickDialog.show();
    }

    private void getPicFrom(int reqCode) {
        if(!bPermission){
            Toast.makeText(this,getString(R.string.tip_no_permission), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (reqCode) {
            case CAPTURE_IMAGE_CAMERA:
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                iconUrl = createCoverUri("_icon");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, iconUrl);
                startActivityForResult(intent, CAPTURE_IMAGE_CAMERA);
                break;
            case IMAGE_STORE:
                iconUrl = createCoverUri("_select_icon");
                Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
                intent2.setType("image/*");
                startActivityForResult(intent2, IMAGE_STORE);
                break;
        }
    }
    /**
     * From API 23 on, gathers whichever of storage write, camera and phone state are not yet
     * granted and requests them under code 2, returning false; on older versions the manifest
     * grants apply, so it returns true.
     */
    private boolean checkCropPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (ActivityCompat.checkSelfPermission(this,  Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (permissions.size() != 0) {
                ActivityCompat.requestPermissions(this,
                        permissions.toArray(new String[0]),
                        2);
                return false;
            }
        }
        return true;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result is only logged; flag and the stored Uris keep their values.
        if (resultCode != RESULT_OK) {
            Log.e(TAG, "onActivityResult->failed for request: " + requestCode + "/" + resultCode);
        } else {
            switch (requestCode) {
                case CAPTURE_IMAGE_CAMERA:
                    // The camera wrote into iconUrl, so the crop starts from that file.
                    startPhotoZoom(iconUrl);
                    break;
                case IMAGE_STORE:
                    // The gallery returns a content Uri; TCUtils.getPath turns it into a file
                    // path, and a null path means no crop is started.
                    String path = TCUtils.getPath(this, data.getData());
                    if (path != null) {
                        Log.d(TAG, "startPhotoZoom->path:" + path);
                        startPhotoZoom(Uri.fromFile(new File(path)));
                    }
                    break;
                case CROP_CHOOSE:
                    // The crop activity wrote into the side's Uri; the file is read back and shown
                    // in the view that matches flag.
                    if(flag==1){
                        // Concatenating with "" gives the Uri's string form (a file: URL), which
                        // GetLocalOrNetBitmap opens through java.net.URL.
                        zhengmian.setImageBitmap(GetLocalOrNetBitmap("" + zhengmianCrop));
                    }else if (flag==2){
                        fanmian.setImageBitmap(GetLocalOrNetBitmap("" + fanmianCrop));
                    }

                default:
                    break;
            }
        }
    }
    /**
     * Opens any URL string as a stream (a local file: URL or a network address), copies all of its
     * bytes through 2048-byte buffers into memory and decodes them; it returns null on an
     * IOException and whatever BitmapFactory returns for bytes that are not an image. It runs on
     * the caller's thread.
     */
    public static Bitmap GetLocalOrNetBitmap(String url) {
        Bitmap bitmap = null;
        InputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new URL(url).openStream(), 2048);
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, 2048);
            IOUtils.copy(in, out);
            // Without this flush, bytes still held in the buffered stream would be missing from
            // toByteArray.
            out.flush();
            final byte[] data = dataStream.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 2 is used both by checkCropPermission and createCoverUri, so both requests end
            // up here.
            case 2:
                boolean granted = true;
                // ANDs every result, so a single denial keeps bPermission false.
                for (int res : grantResults) {
                    // if user granted all permissions.
                    granted = granted & (res == PackageManager.PERMISSION_GRANTED);
                }
                if (granted) {
                    bPermission = true;
                }
                break;
            default:
                break;
        }
    }


    /**
     * Builds a JPEG in the external storage root named user id + type, for example user "42" with
     * "_icon_crop" gives 42_icon_crop.jpg. Without write permission it starts a request under code
     * 2 and returns null.
     */
    private Uri createCoverUri(String type) {
        String filename = TCUserMgr.getInstance().getUserId() + type + ".jpg";
        File cameraFile = new File(Environment.getExternalStorageDirectory(), filename);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            return null;
        }
        // Removing an existing file stops an image from an earlier run from being reused for this
        // capture or crop.
        if (cameraFile.exists()) {
            cameraFile.delete();
        }
        return Uri.fromFile(cameraFile);
    }

    /**
     * Creates a new crop target for the side in flag, then starts the crop activity with a
     * 1080:745 aspect ratio and a 1080x745 JPEG output written to that Uri; the result comes back
     * under CROP_CHOOSE.
     */
    public void startPhotoZoom(Uri uri) {
        if(flag==1){
            zhengmianCrop = createCoverUri("_icon_crop");
        }else if (flag==2){
            fanmianCrop = createCoverUri("_zheng_crop");
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
// 裁剪
        intent.putExtra("crop", "true");
// 裁剪宽高比例
        intent.putExtra("aspectX", 1080);
        intent.putExtra("aspectY", 745);
// 裁剪输出大小
        intent.putExtra("outputX", 1080);
        intent.putExtra("outputY", 745);
        // The cropped image is delivered through the EXTRA_OUTPUT file instead of inside the
        // result Intent, which keeps large bitmaps out of the Intent.
        intent.putExtra("return-data", false);
        if(flag==1){
            intent.putExtra(MediaStore.EXTRA_OUTPUT, zhengmianCrop);
        }else if (flag==2){
            intent.putExtra(MediaStore.EXTRA_OUTPUT,fanmianCrop);
        }

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, CROP_CHOOSE);
    }

    /**
     * Reads "userid" from the "TCUserInfo" preferences, falling back to an empty string. Each text
     * field is turned into a String with "" +, so an empty field is sent as an empty part. Success
     * and failure each only show a toast.
     */
    private void fabupi() {
        SharedPreferences preferences=getSharedPreferences("TCUserInfo",MODE_PRIVATE);
        String id=preferences.getString("userid","");
        TXLog.i("fabu--", "changdu"+id+"urlll----"+zhengmianCrop+"----zheng---"+fanmianCrop);
        // A new request queue is created on each submit.
        RequestQueue requestQueue=Volley.newRequestQueue(TCUserInfoRenzhenActivity.this);
        String url="https://live.videoapp.example/authentication";
        MultipartRequest multipartRequest=new MultipartRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Toast.makeText(TCUserInfoRenzhenActivity.this,"发布成功",Toast.LENGTH_SHORT).show();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(TCUserInfoRenzhenActivity.this,"发布失败",Toast.LENGTH_SHORT).show();
            }
        });
        multipartRequest.addHeader("header-name", "value");
        // Add other params:
        MultipartEntity entity = multipartRequest.getMultiPartEntity();
        entity.addStringPart("userid", id);
        entity.addStringPart("member_name", ""+name.getText());
        entity.addStringPart("phone", ""+phone.getText());
        entity.addStringPart("area", ""+address.getText());
        entity.addStringPart("area_description", ""+details.getText());
        // A side not picked yet is left out, and the server refuses the request.
        if (zhengmianCrop != null) {
        // getRealFilePath returns the plain path for these file: Uris, and that path is uploaded
        // as the file part.
        File file1=new File(getRealFilePath(this,zhengmianCrop));
        entity.addFilePart("member_positive", file1, "imag1");
        }
        if (fanmianCrop != null) {
        File file2=new File(getRealFilePath(this,fanmianCrop));
        entity.addFilePart("member_reverse", file2, "imag2");
        }
        requestQueue.add(multipartRequest);

    }
    /**
     * A null uri gives null, and a Uri with no scheme or a file scheme gives its path. A content
     * Uri is queried for the MediaStore DATA column of its first row, and the cursor is closed
     * afterwards. Any other scheme, no row, or no such column gives null.
     */
    public static String getRealFilePath( final Context context, final Uri uri ) {
        if ( null == uri ) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if ( scheme == null )
            data = uri.getPath();
        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
            data = uri.getPath();
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
            Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
            if ( null != cursor ) {
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
                    if ( index > -1 ) {
                        data = cursor.getString( index );
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

}
