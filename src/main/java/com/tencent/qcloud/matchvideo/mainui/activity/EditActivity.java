/*
 * Lets the signed-in user view and edit a profile. On creation it fetches the stored profile over
 * HTTP and fills the text views. Each tap on a field then opens a matching editor, such as a text
 * dialog, a gender list, a date wheel, a province-city wheel or a gallery pick, and that editor
 * writes only into the on-screen view. A picked avatar is uploaded first, and the URL it returns
 * becomes imgpath; nothing reaches the server until savemsg validates the views and posts them
 * together. The isedit flag is raised by any field tap and cleared only by a successful save, and
 * it decides whether leaving asks for confirmation.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TResult;
import com.jzxiang.pickerview.TimePickerDialog;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citypickerview.CityPickerView;
import com.tencent.cos.xml.utils.StringUtils;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.TCApplication;
import com.tencent.qcloud.matchvideo.common.utils.TCUploadHelper_zhibo;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.login.TCUserMgr;
import com.tencent.qcloud.matchvideo.model.PusherMsgModel;
import com.tencent.qcloud.matchvideo.utils.DHLOG;
import com.tencent.qcloud.matchvideo.utils.IsSuccessJson;
import com.tencent.qcloud.matchvideo.utils.SPUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.Callback;

public class EditActivity extends TakePhotoActivity implements View.OnClickListener, TCUploadHelper_zhibo.OnUploadListener {
    /**
     * Created in onCreate with this activity as its listener, so an upload started in takeSuccess
     * reports back through onUploadResult.
     */
    private TCUploadHelper_zhibo uploadHelper;

    private ImageView header_img;
    private TextView nickname;//昵称
    private TextView bio;//个人简介
    private TextView gender;//性别
    private TextView birthday;//出生日期
    private TextView email;//邮箱
    private TextView phone;//手机号
    private TextView recommendNo;//推荐人编号
    private TextView hometown;//家乡

    private boolean bPermission;
    private TimePickerDialog mDialogAll;
    private TimePickerView pvTime;

    private String provinceName;//省
    /**
     * This default also works as a marker: savemsg compares cityName against this exact text and,
     * while it matches, sends the province name as the city instead.
     */
    private String cityName = "省直辖县级行政单位";//市
    private AlertDialog.Builder singleChoiceDialog;

    /**
     * Built when the field is set up and initialised in onCreate, so its data is loaded before
     * inithometown shows it.
     */
    CityPickerView mPicker = new CityPickerView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        //预先加载仿iOS滚轮实现的全部数据
        mPicker.init(this);
        // inintview also starts the profile request through GetDate; uploadHelper can be created
        // afterwards because uploads only begin from a later gallery pick.
        inintview();
        uploadHelper = new TCUploadHelper_zhibo(this, this);


    }

    private void inintview() {
        header_img = (ImageView) findViewById(R.id.header_img);
        nickname = (TextView) findViewById(R.id.nickname);//昵称
        bio = (TextView) findViewById(R.id.bio);//个人简介
        gender = (TextView) findViewById(R.id.gender);//性别
        birthday = (TextView) findViewById(R.id.birthday);//出生日期
        email = (TextView) findViewById(R.id.email);//邮箱
        phone = (TextView) findViewById(R.id.phone);//手机号
        recommendNo = (TextView) findViewById(R.id.recommendNo);//推荐人编号
        hometown = (TextView) findViewById(R.id.hometown);//家乡

        hometown.setOnClickListener(this);
        header_img.setOnClickListener(this);
        nickname.setOnClickListener(this);//昵称
        bio.setOnClickListener(this);//个人简介
        gender.setOnClickListener(this);//性别
        birthday.setOnClickListener(this);//出生日期
        email.setOnClickListener(this);//邮箱
        phone.setOnClickListener(this);//手机号
        recommendNo.setOnClickListener(this);//推荐人编号
        // The gender dialog and the birthday picker are built once here and only shown on a tap,
        // so they must exist before any click reaches onClick. GetDate runs last and fills the
        // views only when its response arrives.
        initTime();
        initSex();
        GetDate();

    }

    /**
     * 邮箱
     */
    private AlertDialog inputDialog;

    private void initemail() {
        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editText.setGravity(Gravity.CENTER);
        // The builder gets a null listener and the real one is set after show(), because getButton
        // returns null until the dialog is shown. A listener set on the button itself keeps the
        // dialog open when the input is rejected.
        inputDialog = new AlertDialog.Builder(this).setTitle("请输入您的邮箱").setView(editText).setPositiveButton("确定", null).create();
        inputDialog.show();
        inputDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email_begin = editText.getText().toString().trim();
                // Only text that passes isEmail is copied and closes the dialog; otherwise a toast
                // appears and the user can correct the text in place.
                if (isEmail(email_begin)) {
                    email.setText(email_begin);
                    inputDialog.dismiss();
                } else {
                    DHLOG.TOAST("输入的邮箱不合法");

                }
            }
        });

    }

    /**
     * 昵称
     */
    private AlertDialog inputnickname;

    private void initnickname() {
        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editText.setGravity(Gravity.CENTER);
        inputnickname = new AlertDialog.Builder(this).setTitle("请输入您的昵称").setView(editText).setPositiveButton("确定", null).create();
        inputnickname.show();
        inputnickname.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = editText.getText().toString().trim();
                // The input is trimmed first, so text made only of spaces counts as empty and
                // keeps the dialog open.
                if (!StringUtils.isEmpty(input)) {
                    nickname.setText(input);
                    inputnickname.dismiss();
                } else {
                    DHLOG.TOAST("输入的昵称不能为空");

                }
            }
        });
    }

    /**
     * 手机号
     */
    private void initMobile() {
        final EditText editText = new EditText(this);
        // TYPE_CLASS_PHONE only chooses the keyboard; below, the number is checked for nothing but
        // being non-empty after trimming.
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setGravity(Gravity.CENTER);
        inputnickname = new AlertDialog.Builder(this).setTitle("请输入您的手机号").setView(editText).setPositiveButton("确定", null).create();
        inputnickname.show();
        inputnickname.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = editText.getText().toString().trim();
                if (!StringUtils.isEmpty(input)) {
                    phone.setText(input);
                    inputnickname.dismiss();
                } else {
                    DHLOG.TOAST("输入的手机号不能为空");

                }
            }
        });
    }

    /**
     * 推荐人编号
     */
    private void initRecid() {
        final EditText editText = new EditText(this);
        // Nothing is validated here, so an empty entry is accepted and clears the view.
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setGravity(Gravity.CENTER);
        inputnickname = new AlertDialog.Builder(this).setTitle("请输入您的推荐人编号").setView(editText).setPositiveButton("确定", null).create();
        inputnickname.show();
        inputnickname.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = editText.getText().toString().trim();
                recommendNo.setText(input);
                // The number also goes into shared preferences under "recommendNumber" at once,
                // apart from the post that savemsg makes.
                SPUtil.setSharedStringData("recommendNumber", input);
                inputnickname.dismiss();
            }
        });
    }

    /**
     * 个人简介
     */
    private AlertDialog inputbio;

    private void initbio() {
        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editText.setGravity(Gravity.CENTER);
        inputbio = new AlertDialog.Builder(this).setTitle("请输入您的个人简介").setView(editText).setPositiveButton("确定", null).create();
        inputbio.show();
        inputbio.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = editText.getText().toString().trim();
                if (!StringUtils.isEmpty(input)) {
                    bio.setText(input);
                    inputbio.dismiss();
                } else {
                    DHLOG.TOAST("输入的简介不能为空");

                }
            }
        });
    }

    public static boolean isEmail(String email) {

        if (null == email || "".equals(email)) return false;
        final String regEx = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"; //复杂匹配
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(email);
        return m.matches();

    }

    /**
     * Index into the gender items. It starts at 0, so the dialog first preselects "男".
     */
    int yourChoice = 0;

    private void initSex() {
        final String[] items = {"男", "女"};

        singleChoiceDialog =
                new AlertDialog.Builder(this);
        singleChoiceDialog.setTitle("选择性别");
        // 第二个参数是默认选项
        singleChoiceDialog.setSingleChoiceItems(items, yourChoice == -1 ? 0 : yourChoice,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Records the tapped row only. The gender view changes solely when the
                        // positive button reads this field.
                        yourChoice = which;
                    }
                });
        singleChoiceDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // items[yourChoice] yields "男" or "女", the same strings that savemsg maps
                        // to 1 and 0.
                        String s = items[yourChoice];
                        gender.setText(s);
                    }
                });
    }

    private void initTime() {
        //1、时间选择器
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();


        //2、起始时间
        startDate.set(1900, 0, 1);

        //3、终止时间
        endDate.set(getTimeymd(0), getTimeymd(1), getTimeymd(2));

        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // getTime pads to yyyy-MM-dd, and savemsg sends the birthday in that form.
                String times = getTime(date);
                birthday.setText(times);
            }
        })
                .setDate(selectedDate)//当前时间设置为选中
                .setRangDate(startDate, endDate)
                .build();
    }

    /*
    *获取当前日期的年、月（从0开始）或日
    * */
    private int getTimeymd(int stime) {
        // The default time zone applies. Splitting on "-" gives year, month and day parts; a month
        // part of "3" returns 2 for Calendar. Any selector other than 0, 1 or 2 falls through to
        // 0.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd");
        Date curDate = new Date();//获取当前时间
        String str = sdf.format(curDate);
        String[] parts = str.split("-");
        switch (stime) {
            case 0:   //年份
                return Integer.parseInt(parts[0]);
            case 1:    //月份
                return Integer.parseInt(parts[1]) - 1;
            case 2:   //天
                return Integer.parseInt(parts[2]);
        }
        return 0;
    }


    private void GetDate() {
        int userid = Integer.valueOf(SPUtil.getSharedStringData("userid", ""));
        String token = SPUtil.getSharedStringData("userid", "");
        HttpClien.GETPusheridMsg(userid, token, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Only a response that IsSuccessJson accepts is parsed into PusherMsgModel. Any
                // other goes to NoSuccessJsonMsg, and the views keep their layout text.
                if (IsSuccessJson.SuccessJson(result)) {
                    Gson gson = new Gson();
                    PusherMsgModel model = gson.fromJson(result, PusherMsgModel.class);
                    PusherMsgModel.DataBean pusher = model.getData();
                    RequestOptions options = new RequestOptions();
                    options.placeholder(R.drawable.default_head);
                    // Keeping the server's avatar URL in imgpath lets savemsg pass its first check
                    // without a new upload.
                    imgpath = pusher.getAvatar();
                    Glide.with(EditActivity.this).load(imgpath).apply(options).into(header_img);//头像
                    nickname.setText(pusher.getNickname());//昵称
                    bio.setText(pusher.getBio());//简介
                    birthday.setText(pusher.getBirthday());//生日
                    email.setText(pusher.getEmail());//邮箱
                    // A server gender of 0 shows "女" and every other value shows "男", in line with
                    // savemsg, which sends 1 only for "男".
                    if (pusher.getGender() == 0) {//性别
                        gender.setText("女");
                    } else {
                        gender.setText("男");
                    }
                    phone.setText(pusher.getMobile());//手机号
                    hometown.setText(pusher.getArea());//家乡
                    // provinceName takes the server's location here. Until a hometown is picked, it is
                    // what savemsg sends when cityName still holds its default.
                    provinceName = pusher.getLocation();//所在地
                    // Concatenating with "" turns rec_id into text for the view.
                    recommendNo.setText(pusher.getRec_id() + "");//推荐人编号


                } else {
                    IsSuccessJson.NoSuccessJsonMsg(result);
                }
            }

            // Errors, cancellation and completion take no action, so a failed load leaves the
            // views as the layout set them, with no message.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Takes a View, as a click handler does, and applies the same leave rule as the back key in
     * onKeyDown.
     */
    public void finishthis(View view) {
        if (isedit) {
            showNormalDialog();
        } else {
            finish();
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);

        //图片路径
        String imagePath = result.getImage().getOriginalPath();
        // Uploads the original path of the picked image. The new avatar URL becomes imgpath only
        // when onUploadResult reports code 0.
        uploadHelper.uploadCover(imagePath);

    }

    boolean isedit = false;

    @Override
    public void onClick(View view) {
        // Set before the switch, so a tap on any field counts as an edit even if its dialog is
        // then cancelled.
        isedit = true;
        switch (view.getId()) {
            case R.id.header_img:
                TakePhoto takePhoto = getTakePhoto();
                // The compression settings are set on the TakePhoto instance before the gallery
                // opens, so they are in force for this pick.
                CompressConfig config = new CompressConfig.Builder()
                        .setMaxSize(50 * 1024)  //限制50k的大小
                        .setMaxPixel(800)       //限制800像素大小
                        .create();
                //设置压缩配置
                getTakePhoto().onEnableCompress(config, true);
                takePhoto.onPickFromGallery();
                break;
            case R.id.nickname:
                initnickname();
                break;
            case R.id.bio:
                initbio();
                break;
            case R.id.gender:
                singleChoiceDialog.show();
                break;
            case R.id.birthday:
                pvTime.show();
                break;
            case R.id.email:
                initemail();
                break;
            case R.id.hometown:
                inithometown();
                break;
            case R.id.phone:
                initMobile();
                break;
            case R.id.recommendNo:
                initRecid();
                break;

        }
    }

    private void inithometown() {
        //弹窗样式
        CityConfig cityConfig = new CityConfig.Builder()
                //设置滚轮类型 省市  省或者市，省市区
                .setCityWheelType(CityConfig.WheelType.PRO_CITY)
                //设置是否循环展示省市区
                .provinceCyclic(false)             //省份滚轮是否循环滚动
                .cityCyclic(false)                 //城市滚轮是否循环滚动
                .districtCyclic(false)             //区县滚轮是否循环滚动
                .setShowGAT(true)               //设置是否显示港澳台数据
                .build();
        mPicker.setConfig(cityConfig);
        mPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                // Both names are kept for savemsg, which sends cityName, or provinceName when the
                // city is the county-level label. District is ignored because the wheel type shows
                // only provinces and cities.
                provinceName = province.getName();
                cityName = city.getName();
                // The two names are joined with no separator, and savemsg sends this text as the
                // address.
                hometown.setText(provinceName + cityName);
            }

            @Override
            public void onCancel() {
            }
        });

        mPicker.showCityPicker();
    }


    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    private String imgpath = "";

    @Override
    public void onUploadResult(int code, String url) {
        // Any non-zero code leaves imgpath and the shown image unchanged, so a failed upload keeps
        // the previous avatar.
        if (code == 0) {
            imgpath = url;
            Glide.with(this).load(url).into(header_img);
        }
    }

    public void savemsg(View view) {
        String sex = gender.getText().toString().trim();
        // The checks run in this order and stop at the first empty field with one toast;
        // recommendNo is never required. imgpath is empty only when neither GetDate nor an upload
        // has supplied one.
        if (imgpath.equals("")) {
            DHLOG.TOAST("头像不能为空...");
        } else if (StringUtils.isEmpty(nickname.getText().toString().trim())) {
            DHLOG.TOAST("昵称不能为空...");
        } else if (StringUtils.isEmpty(bio.getText().toString().trim())) {
            DHLOG.TOAST("个人简介不能为空...");
        } else if (StringUtils.isEmpty(sex)) {
            DHLOG.TOAST("性别不能为空...");
        } else if (StringUtils.isEmpty(birthday.getText().toString().trim())) {
            DHLOG.TOAST("生日不能为空...");
        } else if (StringUtils.isEmpty(email.getText().toString().trim())) {
            DHLOG.TOAST("邮箱不能为空...");
        } else if (StringUtils.isEmpty(hometown.getText().toString().trim())) {
            DHLOG.TOAST("家乡不能为空...");
        } else if (StringUtils.isEmpty(phone.getText().toString().trim())) {
            DHLOG.TOAST("手机号不能为空...");
        } else {

            HttpClien.PostProfile(
                    imgpath//头像
                    , nickname.getText().toString().trim()//昵称
                    , bio.getText().toString().trim()//简介
                    , sex.equals("男") ? 1 : 0//性别
                    , birthday.getText().toString().trim()//出生日期
                    , email.getText().toString().trim()//邮箱
                    , hometown.getText().toString().trim()//地址
                    , cityName.equals("省直辖县级行政单位") ? provinceName : cityName//城市，直辖县时用省份
                    , phone.getText().toString().trim()//手机
                    , recommendNo.getText().toString().trim()//推荐人编号
                    , new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            if (IsSuccessJson.SuccessJson(result)) {
                                // Clearing isedit lets back or finishthis close without the
                                // discard prompt. The nickname and avatar URL are then copied into
                                // preferences. On a failed response, isedit stays set.
                                isedit = false;
                                DHLOG.TOAST("修改成功");
                                SPUtil.setSharedStringData("nickname",nickname.getText().toString().trim());
                                SPUtil.setSharedStringData("headpic",imgpath);
                            } else {
                                IsSuccessJson.NoSuccessJsonMsg(result);
                            }
                        }

                        // Network errors and cancellation take no action, so isedit stays set and
                        // no message is shown.
                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
        }
    }

    /**
     * Asks before dropping changes: 确定 finishes the activity without saving, while 关闭 only closes
     * the dialog and keeps the edits on screen.
     */
    private void showNormalDialog() {

        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this); // 创建普通对话框
        normalDialog.setTitle("编辑资料"); // 设置对话框的标题
        normalDialog.setMessage("资料已经修改确定不保存吗?"); // 设置对话框的内容
        normalDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() { // 设置确定按钮
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        normalDialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() { // 设置取消按钮
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        normalDialog.show();   // 显示普通对话框
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here: with unsaved edits it shows the discard prompt, and otherwise it
        // finishes. The method returns false for every key, including back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isedit) {
                showNormalDialog();
            } else {
                finish();
            }
        }

        return false;
    }

    public void outlogin(View view) {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this); // 创建普通对话框
        normalDialog.setTitle("退出登录"); // 设置对话框的标题
        normalDialog.setMessage("确定要退出登录吗?"); // 设置对话框的内容
        normalDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() { // 设置确定按钮
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This forgets the login: every stored preference, including the user id and token
                // that GetDate reads, and the token and user id that the login also stored elsewhere.
                TCUserMgr.getInstance().logout();
                Intent intent = new Intent(TCApplication.getApplication(), TCLoginActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the intent starts from the application
                // context rather than from an activity. CLEAR_TASK clears the task before the
                // login screen starts, so back cannot return to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                TCApplication.getApplication().startActivity(intent);
            }
        });
        normalDialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() { // 设置取消按钮
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        normalDialog.show();   // 显示普通对话框
    }
}
