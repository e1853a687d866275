/*
 * Keeps a search history, searches videos or users, and shows up to the 20 most recent stored
 * search texts. A spinner picks the search target and hint. Submitting from the keyboard saves the
 * text through the xUtils DbManager, reloads the history and opens the matching result screen.
 * Tapping a history entry searches with that text again. A clear action drops the whole history
 * database. The wenben list is shared between loading and item clicks, so click positions rely on
 * it matching what the adapter was given.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.custom.vg.list.CustomListView;
import com.custom.vg.list.OnItemClickListener;
import com.custom.vg.list.OnItemLongClickListener;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.adapter.MainSexangleAdapter;
import com.tencent.qcloud.matchvideo.model.SearchModel;
import com.tencent.qcloud.matchvideo.utils.DHLOG;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

//搜索界面
public class SearchActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener {
    private Spinner mSpinnerSimple;
    private EditText search_text;
    private CustomListView sexangleView;

    private MainSexangleAdapter adapter;
    /**
     * History texts in display order (newest stored row first), rebuilt by getlist; item clicks
     * index into it by position.
     */
    List<String> wenben = new ArrayList<>();

    /**
     * Shared by getlist, onEditorAction and cleanh, so all three read and write the same database
     * file.
     */
    DbManager.DaoConfig daoConfig = new DbManager.DaoConfig().setDbName("myseachlist_db.db")//创建数据库的名称
            .setAllowTransaction(true);//是否开启事务

    /**
     * Spinner position: 0 searches videos and 1 searches users; DoSearch picks the target screen
     * from it.
     */
    private int search_type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to this screen, so texts saved just before a search show up when
        // the user comes back.
        GETDate();
    }

    private void initview() {
        mSpinnerSimple = (Spinner) findViewById(R.id.selecttype);
        mSpinnerSimple.setDropDownWidth(150);
        mSpinnerSimple.setDropDownHorizontalOffset(0);
        mSpinnerSimple.setDropDownVerticalOffset(100);
        // Only these two entries exist, so onItemSelected and DoSearch only see positions 0 and 1.
        String[] ITEMS = {"视频", "用户"};
        ArrayAdapter<String> arrayAdapterSimple = new ArrayAdapter<String>(this, R.layout.item_select, ITEMS);
        arrayAdapterSimple.setDropDownViewResource(R.layout.item_drop);
        mSpinnerSimple.setAdapter(arrayAdapterSimple);
        mSpinnerSimple.setOnItemSelectedListener(this);

        search_text = (EditText) findViewById(R.id.search_text);
        search_text.setOnEditorActionListener(this);

        sexangleView = (CustomListView) findViewById(R.id.sexangleView);
        sexangleView.setDividerHeight(10);
        sexangleView.setDividerWidth(10);
        adapter = new MainSexangleAdapter(this, null);
        sexangleView.setAdapter(adapter);
        sexangleView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses wenben rather than the adapter, so the position is valid only while wenben
                // holds the list last passed to the adapter.
                DoSearch(wenben.get(position));
            }
        });
        sexangleView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });
        GETDate();
    }

    public void GETDate() {
        adapter.UpDate(getlist());
    }

    /**
     * Returns the stored rows walked from the last index backwards, capped at 20, and refills the
     * shared wenben in place. For 25 rows it takes indices 24 down to 5, which is 20 texts. For 3
     * rows it takes 2, 1, 0. If findAll throws, all stays the empty list and an empty wenben is
     * returned. A null result from findAll returns null.
     */
    private List<String> getlist() {
        DbManager db = x.getDb(daoConfig);
        List<SearchModel> all = new ArrayList<>();
        wenben.clear();
        all.clear();
        try {
            all = db.findAll(SearchModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (all != null) {
            if (all.size() > 20) {
                for (int i = all.size() - 1; i >= all.size() - 20; i--) {
                    wenben.add(all.get(i).getText());
                }
            } else {
                for (int i = all.size() - 1; i >= 0; i--) {
                    SearchModel searchModel = all.get(i);
                    String text = searchModel.getText();
                    wenben.add(text);
                }
            }
            return wenben;
        } else {
            return null;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        search_type = position;
        switch (position) {
            case 0:
                search_text.setHint("请输入视频名称");
                break;
            case 1:
                search_text.setHint("请输入用户ID号");
                break;
        }


    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            //action_search对应imeOptions为actionSearch搜索键
            case EditorInfo.IME_ACTION_SEARCH:
                // Trimmed so that input made only of spaces counts as empty and shows the toast
                // instead of being saved.
                String s = search_text.getText().toString().trim();
                if (s != null && !s.equals("")) {
                    DbManager db = x.getDb(daoConfig);
                    SearchModel searchModel = new SearchModel();
                    searchModel.setText(s);
                    try {
                        db.saveOrUpdate(searchModel);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // The history is reloaded before the result screen is started, so the list is
                    // already current when this screen resumes.
                    refressearch();
                    DoSearch(s);
                } else {
                    DHLOG.TOAST("请输入搜索文本...");
                }

                break;
            default:
                break;
        }
        // Returning false leaves the editor action unconsumed.
        return false;
    }

    private void DoSearch(String s) {
        Intent intent = null;
        switch (search_type) {
            case 0:
                intent = new Intent(this, SearchVideoActivity.class);
                break;
            case 1:
                intent = new Intent(this, SearchPersonActivity.class);
                break;
        }
        intent.putExtra("search", s);
        startActivity(intent);
        // Clears the box after launching, so returning shows the hint rather than the old query.
        search_text.setText("");
    }

    private void refressearch() {
        adapter.UpDate(getlist());
    }


    /**
     * Drops the whole history database, not only the shown rows. It runs only when wenben is
     * non-empty and shows a toast otherwise. wenben is cleared and handed to the adapter only
     * after dropDb succeeds.
     */
    public void cleanh(View view) {
        if (wenben.size() > 0) {
            DbManager db = x.getDb(daoConfig);
            try {
                db.dropDb();
                wenben.clear();
                adapter.UpDate(wenben);
                DHLOG.TOAST("清除成功");
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            DHLOG.TOAST("暂无历史记录");
        }
    }

    public void finishthis(View view) {
        finish();
    }
}
