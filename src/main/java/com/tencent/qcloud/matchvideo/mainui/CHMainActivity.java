/*
 * Hosts the main screen as seven tab fragments stacked in one container, with only one shown at a
 * time. onCreate either adds all seven fresh or rebuilds the index-to-fragment map from the
 * restored fragments. mainClick maps buttons to indexes, and toggleFragment shows the chosen tab
 * and hides the rest. Once storage write permission is held, either at once or after the
 * permission result, it fetches cloud storage settings and saves them to shared preferences. Back
 * presses go to the message tab first, then need a second press within two seconds to exit.
 */
package com.tencent.qcloud.matchvideo.mainui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tencent.cos.xml.common.Region;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.common.PublisherDialogFragment;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.mainui.fragment.FollowFragment;
import com.tencent.qcloud.matchvideo.mainui.fragment.HomeFragment;
import com.tencent.qcloud.matchvideo.mainui.fragment.MessageFragment;
import com.tencent.qcloud.matchvideo.mainui.fragment.UserFragment;
import com.tencent.qcloud.matchvideo.userinfo.activity.Paihangbang_fragment;
import com.tencent.qcloud.matchvideo.utils.DHLOG;
import com.tencent.qcloud.matchvideo.utils.IsSuccessJson;
import com.tencent.qcloud.matchvideo.utils.SPUtil;
import com.tencent.qcloud.matchvideo.utils.StatusBarUtils;
import com.tencent.qcloud.matchvideo.zixun.fragment.TCZixunFragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class CHMainActivity extends AppCompatActivity {

    private HomeFragment mHomeFragment;
    private UserFragment mUserFragment;
    private FollowFragment mFollowFragment;
    private FragmentManager mFragmentManager;
    /**
     * Starts at 0, which matches the home fragment being the one shown after the first
     * transaction (after a restore: the tab shown).
     */
    private int mCurIndex;
    /**
     * Maps tab index 0 to 6 to its fragment, using the same indexes as mainClick and as
     * onKeyDown's check for index 2. After a restore it is the only record of the tabs, and the
     * typed fragment fields other than mMessageFragment stay null.
     */
    private SparseArray<Fragment> mSparseArray;
    private MessageFragment mMessageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.theme_red);
        setContentView(R.layout.activity_chmain);
        // A null bundle means a first launch, so the fragments are created here. With a bundle,
        // the fragment manager has already re-added them.
        if (savedInstanceState == null) {
            mHomeFragment = new HomeFragment();
            mFollowFragment = new FollowFragment();
            mMessageFragment = new MessageFragment();
            mUserFragment = new UserFragment();
            // Kept for toggleFragment. On the restore path it stays null, and toggleFragment
            // fetches it when first needed.
            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            // All seven are added up front and only hidden, so switching tabs never recreates a
            // fragment or loses its state.
            transaction.add(R.id.replaced, mHomeFragment);
            transaction.add(R.id.replaced, mFollowFragment);
            transaction.add(R.id.replaced, mMessageFragment);
            transaction.add(R.id.replaced, mUserFragment);
            // The live / short video pager, the site-wide rankings and the news are tabs 4, 5 and 6.
            Fragment zhibo = new TC_zhibo_Fragment(), paihang = new Paihangbang_fragment(), zixun = new TCZixunFragment();
            transaction.add(R.id.replaced, zhibo).add(R.id.replaced, paihang).add(R.id.replaced, zixun)
                    .hide(zhibo).hide(paihang).hide(zixun);
            transaction.show(mHomeFragment).hide(mFollowFragment).hide(mMessageFragment).hide(mUserFragment).commit();
            mSparseArray = new SparseArray<>();
            mSparseArray.put(0, mHomeFragment);
            mSparseArray.put(1, mFollowFragment);
            mSparseArray.put(2, mMessageFragment);
            mSparseArray.put(3, mUserFragment);
            mSparseArray.put(4, zhibo);
            mSparseArray.put(5, paihang);
            mSparseArray.put(6, zixun);
        } else {
            // After a rotation or a process restore the manager has added the seven tabs back in
            // the order above: they take the same keys, and the one shown is the current tab.
            mSparseArray = new SparseArray<>();
            for (Fragment tab : getSupportFragmentManager().getFragments()) {
                // The container filter stops any other fragment in this manager from taking a key
                // and shifting the indexes.
                if (tab.getId() == R.id.replaced) {
                    if (!tab.isHidden()) {
                        // Reading size() before the put gives the key this fragment is about to
                        // get. For example, if the fourth container fragment is the visible one,
                        // size is 3 and the user tab becomes current.
                        mCurIndex = mSparseArray.size();
                    }
                    mSparseArray.put(mSparseArray.size(), tab);
                }
            }
            // Only this typed field is restored, since onKeyDown calls into it; the other typed
            // fields are not read after onCreate.
            mMessageFragment = (MessageFragment) mSparseArray.get(2);
        }
          /*
         *校验权限
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only one permission is listed, so grantResults[0] in onRequestPermissionsResult
            // covers the whole request.
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    // The request covers the whole array. Returning here leaves GetCosMsg to
                    // onRequestPermissionsResult, once the user grants the permission.
                    requestPermissions(permissions, 101);
                    return;
                }
            }
        }

        /*
         *存储cos公用信息
         */

        GetCosMsg();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 101 matches onCreate's request. If the user denies, the cloud settings are
        // not fetched in this activity instance.
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            GetCosMsg();
        }
    }

    private void GetCosMsg() {
        HttpClien.GetCosConfig(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (IsSuccessJson.SuccessJson(s)) {
                    try {
                        // optString stores an empty string for a missing secretid or secretkey,
                        // but getString throws for a missing appid or bucket. The catch keeps
                        // whatever was written before the throw, so a missing bucket still saves
                        // id, key and appid but no region.
                        JSONObject jsonObject = new JSONObject(s).getJSONObject("data");
                        SPUtil.setSharedStringData("cosTmpSecretId", jsonObject.optString("secretid"));
                        SPUtil.setSharedStringData("cosTmpSecretKey", jsonObject.optString("secretkey"));
                        SPUtil.setSharedStringData("cosAppId", jsonObject.getString("appid"));
                        SPUtil.setSharedStringData("cosBucket", jsonObject.getString("bucket"));
                        // A missing region falls back to the SDK's Guangzhou region string.
                        SPUtil.setSharedStringData("uploadRegion", jsonObject.optString("region", Region.AP_Guangzhou_2.getRegion()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Responses that fail IsSuccessJson's check are passed to NoSuccessJsonMsg,
                    // and nothing is saved.
                    IsSuccessJson.NoSuccessJsonMsg(s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

                DHLOG.E(throwable.toString());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Public with a View argument so it can act as a click handler. Each tab button maps to its
     * key in mSparseArray.
     */
    public void mainClick(View view) {
        switch (view.getId()) {
            case R.id.btn_home:
                toggleFragment(0);
                break;
            case R.id.btn_follow:
                toggleFragment(1);
                break;
            case R.id.btn_live:
                // The publish button opens a dialog through the platform fragment manager instead
                // of switching tabs, so mCurIndex keeps its value.
                new PublisherDialogFragment().show(getFragmentManager(), "");
                break;
            case R.id.btn_message:
                toggleFragment(2);
                break;
            case R.id.btn_user:
                toggleFragment(3);
                break;
            case R.id.btn_zhibo:
                toggleFragment(4);
                break;
            case R.id.btn_paihang:
                toggleFragment(5);
                break;
            case R.id.btn_zixun:
                toggleFragment(6);
                break;
        }
    }

    /**
     * Shows the fragment under the given key and hides every other one in a single transaction.
     * For example, going from 0 to 4 shows the live pager and hides keys 0–3, 5 and 6; reselecting
     * the current tab does nothing.
     */
    private void toggleFragment(int index) {
        if (index == mCurIndex) {
            return;
        }
        if (mFragmentManager == null) {
            mFragmentManager = getSupportFragmentManager();
        }

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (mSparseArray != null) {
            for (int i = 0; i < mSparseArray.size(); i++) {
                if (index == mSparseArray.keyAt(i)) {
                    mCurIndex = index;
                    transaction.show(mSparseArray.valueAt(i));
                } else {
                    transaction.hide(mSparseArray.valueAt(i));
                }
            }
        }
        transaction.commit();
    }

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * is always more than 2000 ms after it.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // On the message tab, back first closes its system message list.
            if (mCurIndex == 2 && mMessageFragment.closeList()) {
                return true;
            }
            // The first press shows a toast and records the time. A second press within 2000 ms
            // finishes the activity and ends the process with System.exit.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // Both branches consume the key, so the default back handling never finishes the
            // activity by itself.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
