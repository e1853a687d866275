/*
 * Hosts four tabbed pages for one match (sign-up, videos, prize and list) and switches between
 * them inside a single container. onCreate reads the match id, type and title from the launching
 * intent. initview then passes the id to each fragment, adds all four at once and records them in
 * a SparseArray under indexes 0 to 3. The intent type picks the first tab: 1 opens sign-up and 2
 * opens the list. After that, clickview restyles the tab headers and toggleFragment shows the
 * chosen fragment while hiding the rest, with mCurIndex tracking which index is showing.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.mainui.fragment.MatchListFragment;
import com.tencent.qcloud.matchvideo.mainui.fragment.MatchVideoListFragment;
import com.tencent.qcloud.matchvideo.mainui.fragment.PrizeFragment;
import com.tencent.qcloud.matchvideo.mainui.fragment.SignUpFragment;

public class MatchMsgActivity extends AppCompatActivity {
    private TextView matchlist_title,matchlist_singupname,matchlist_videosname,matchlist_prizename,matchlist_listname;
    private View matchlist_singupline,matchlist_videosline,matchlist_prizeline,matchlist_listline;
    private LinearLayout matchlist_singup,matchlist_prize,matchlist_videos,matchlist_list;
    /**
     * Maps tab index to fragment: 0 sign-up, 1 videos, 2 prize, 3 list. toggleFragment iterates it
     * to show one entry and hide the others.
     */
    private SparseArray<Fragment> mSparseArray;
    private FragmentManager mFragmentManager;
    /**
     * Index of the fragment currently showing. It starts at 0, which matches type 1 opening on
     * sign-up, and type 2 sets it to 3.
     */
    private int mCurIndex;
    private SignUpFragment mSignUpFragment;
    private MatchVideoListFragment mMatchVideoListFragment;
    private PrizeFragment mPrizeFragment;
    private MatchListFragment mMatchListFragment;
    private int matchid;
    private String matchname="赛事";
    private int matchtype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_list);
        // Missing extras fall back to -1 for both id and type.
        matchid=getIntent().getIntExtra("id",-1);
        matchtype=getIntent().getIntExtra("type",-1);
        // When the name extra is absent, the title keeps the default text.
        matchname=getIntent().getStringExtra("name")!=null?getIntent().getStringExtra("name"):"赛事";
        initview();
    }

    private void initview() {
        matchlist_singupname=(TextView)findViewById(R.id.matchlist_singupname);
        matchlist_videosname=(TextView)findViewById(R.id.matchlist_videosname);
        matchlist_prizename=(TextView)findViewById(R.id.matchlist_prizename);
        matchlist_listname=(TextView)findViewById(R.id.matchlist_listname);

        matchlist_singupline=findViewById(R.id.matchlist_singupline);
        matchlist_videosline=findViewById(R.id.matchlist_videosline);
        matchlist_prizeline=findViewById(R.id.matchlist_prizeline);
        matchlist_listline=findViewById(R.id.matchlist_listline);

        matchlist_singup=(LinearLayout)findViewById(R.id.matchlist_singup);
        matchlist_videos=(LinearLayout)findViewById(R.id.matchlist_videos);
        matchlist_prize=(LinearLayout)findViewById(R.id.matchlist_prize);
        matchlist_list=(LinearLayout)findViewById(R.id.matchlist_list);

        matchlist_title=(TextView)findViewById(R.id.matchlist_title);
        matchlist_title.setSelected(true);
        matchlist_title.setText(matchname);

        // One Bundle carrying matchid is given to all four fragments as their arguments.
        Bundle bundle=new Bundle();
        bundle.putInt("matchid",matchid);

        mSignUpFragment = new SignUpFragment();
        mSignUpFragment.setArguments(bundle);

        mMatchVideoListFragment=new MatchVideoListFragment();
        mMatchVideoListFragment.setArguments(bundle);

        mPrizeFragment=new PrizeFragment();
        mPrizeFragment.setArguments(bundle);

        mMatchListFragment=new MatchListFragment();
        mMatchListFragment.setArguments(bundle);

        mFragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // All four fragments are added up front and afterwards only shown or hidden, so switching
        // tabs keeps each fragment instance instead of recreating it.
        transaction.add(R.id.homefg_parent, mSignUpFragment);
        transaction.add(R.id.homefg_parent, mMatchVideoListFragment);
        transaction.add(R.id.homefg_parent, mPrizeFragment);
        transaction.add(R.id.homefg_parent, mMatchListFragment);
        // 初始化保存Fragment的数组
        mSparseArray = new SparseArray<>();
        mSparseArray.put(0, mSignUpFragment);
        mSparseArray.put(1, mMatchVideoListFragment);
        mSparseArray.put(2, mPrizeFragment);
        mSparseArray.put(3, mMatchListFragment);
        // The transaction that added the fragments is committed inside the matching case, with
        // only the starting tab shown. Example: type 2 darkens the list header, shows its
        // underline, sets mCurIndex to 3 and shows the list fragment while hiding the other three.
        switch (matchtype) {
            case 1:{
                matchlist_singupname.setTextColor(Color.parseColor("#FF333333"));
                matchlist_prizename.setTextColor(Color.parseColor("#FF999999"));
                matchlist_listname.setTextColor(Color.parseColor("#FF999999"));
                matchlist_videosname.setTextColor(Color.parseColor("#FF999999"));
                matchlist_singupline.setVisibility(View.VISIBLE);
                matchlist_prizeline.setVisibility(View.GONE);
                matchlist_listline.setVisibility(View.GONE);
                matchlist_videosline.setVisibility(View.GONE);
                transaction.show(mSignUpFragment).hide(mMatchVideoListFragment).hide(mPrizeFragment).hide(mMatchListFragment).commit();}
                break;
            case 2:{
                matchlist_singupname.setTextColor(Color.parseColor("#FF999999"));
                matchlist_prizename.setTextColor(Color.parseColor("#FF999999"));
                matchlist_listname.setTextColor(Color.parseColor("#FF333333"));
                matchlist_videosname.setTextColor(Color.parseColor("#FF999999"));
                matchlist_singupline.setVisibility(View.GONE);
                matchlist_prizeline.setVisibility(View.GONE);
                matchlist_listline.setVisibility(View.VISIBLE);
                matchlist_videosline.setVisibility(View.GONE);
                mCurIndex = 3;
                transaction.show(mMatchListFragment).hide(mMatchVideoListFragment).hide(mPrizeFragment).hide(mSignUpFragment).commit();}
                break;
        }
        GetName();
    }

    private void GetName() {

    }

    /**
     * Click handler with the public void (View) signature that an android:onClick layout attribute
     * needs. Each tab case gives the tapped header the darker color and a visible underline, greys
     * and hides the other three, then passes that tab's SparseArray index to toggleFragment.
     */
    public void clickview(View view) {
        switch (view.getId()){
            case R.id.matchlist_finish:{
                finish();
            }
            break;
            case R.id.matchlist_list:{
                matchlist_singupname.setTextColor(Color.parseColor("#FF999999"));
                matchlist_prizename.setTextColor(Color.parseColor("#FF999999"));
                matchlist_listname.setTextColor(Color.parseColor("#FF333333"));
                matchlist_videosname.setTextColor(Color.parseColor("#FF999999"));
                matchlist_singupline.setVisibility(View.GONE);
                matchlist_prizeline.setVisibility(View.GONE);
                matchlist_listline.setVisibility(View.VISIBLE);
                matchlist_videosline.setVisibility(View.GONE);
                // Index 3 is the list fragment in mSparseArray.
                toggleFragment(3);
            }
            break;
            case R.id.matchlist_prize:{
                matchlist_singupname.setTextColor(Color.parseColor("#FF999999"));
                matchlist_prizename.setTextColor(Color.parseColor("#FF333333"));
                matchlist_listname.setTextColor(Color.parseColor("#FF999999"));
                matchlist_videosname.setTextColor(Color.parseColor("#FF999999"));
                matchlist_singupline.setVisibility(View.GONE);
                matchlist_prizeline.setVisibility(View.VISIBLE);
                matchlist_listline.setVisibility(View.GONE);
                matchlist_videosline.setVisibility(View.GONE);
                toggleFragment(2);
            }
            break;
            case R.id.matchlist_singup:{
                matchlist_singupname.setTextColor(Color.parseColor("#FF333333"));
                matchlist_prizename.setTextColor(Color.parseColor("#FF999999"));
                matchlist_listname.setTextColor(Color.parseColor("#FF999999"));
                matchlist_videosname.setTextColor(Color.parseColor("#FF999999"));
                matchlist_singupline.setVisibility(View.VISIBLE);
                matchlist_prizeline.setVisibility(View.GONE);
                matchlist_listline.setVisibility(View.GONE);
                matchlist_videosline.setVisibility(View.GONE);
                // Index 0 is the sign-up fragment, which is also mCurIndex's starting value, so
                // this tap does nothing on a screen opened with type 1.
                toggleFragment(0);
            }
            break;
            case R.id.matchlist_videos:{
                matchlist_singupname.setTextColor(Color.parseColor("#FF999999"));
                matchlist_prizename.setTextColor(Color.parseColor("#FF999999"));
                matchlist_listname.setTextColor(Color.parseColor("#FF999999"));
                matchlist_videosname.setTextColor(Color.parseColor("#FF333333"));
                matchlist_singupline.setVisibility(View.GONE);
                matchlist_prizeline.setVisibility(View.GONE);
                matchlist_listline.setVisibility(View.GONE);
                matchlist_videosline.setVisibility(View.VISIBLE);
                toggleFragment(1);
            }
            break;
        }
    }

    /**
     * Shows the fragment stored under id and hides every other one in a single transaction.
     * Tapping the tab that is already showing returns early, so no empty transaction is committed.
     * Example: with mCurIndex 3, toggleFragment(2) shows the prize fragment, hides indexes 0, 1
     * and 3, and sets mCurIndex to 2. An id that is not a key would hide all four and leave
     * mCurIndex unchanged.
     */
    private void toggleFragment(int id) {
        if (id == mCurIndex) {
            return;
        }
        // Fetches the manager again if the field is unset.
        if (mFragmentManager == null) {
            mFragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (mSparseArray != null) {
            for (int i = 0; i < mSparseArray.size(); i++) {
                if (id == mSparseArray.keyAt(i)) {
                    // 保存当前正在显示的fragment
                    mCurIndex = id;
                    transaction.show(mSparseArray.valueAt(i));
                } else {
                    transaction.hide(mSparseArray.valueAt(i));
                }
            }
        }
        transaction.commit();
    }
}
