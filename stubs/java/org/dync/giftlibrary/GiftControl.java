// Stand-in for GiftLibrary (not served by any registry here): shows each sent gift as a row (sender, gift, count) in the given layout, merging repeats of the same gift from the same sender.
package org.dync.giftlibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.dync.giftlibrary.widget.CustormAnim;
import org.dync.giftlibrary.widget.GiftModel;

public class GiftControl {

    private static final long SHOW_TIME_MS = 3000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LinearLayout giftLayout;
    private int maxRows;
    private boolean hideMode;

    public GiftControl(Context context) {
        this.context = context;
    }

    /** Gifts are shown in layout, at most maxRows at a time (the oldest leaves first). */
    public GiftControl setGiftLayout(LinearLayout layout, int maxRows) {
        giftLayout = layout;
        this.maxRows = maxRows;
        return this;
    }

    /** When on, each row disappears a few seconds after its last gift. */
    public GiftControl setHideMode(boolean hideMode) {
        this.hideMode = hideMode;
        return this;
    }

    /** Accepted for compatibility: rows appear without animation. */
    public GiftControl setCustormAnim(CustormAnim anim) {
        return this;
    }

    public void showGift() {
        giftLayout.setVisibility(View.VISIBLE);
    }

    public void loadGift(GiftModel gift) {
        String key = gift.getGiftId() + "/" + gift.getSendUserId();
        GiftRow row = (GiftRow) giftLayout.findViewWithTag(key);
        if (row == null) {
            row = new GiftRow(gift);
            row.setTag(key);
            giftLayout.addView(row);
            while (maxRows > 0 && giftLayout.getChildCount() > maxRows) giftLayout.removeViewAt(0);
        }
        row.add(gift.getGiftCount());
        if (hideMode) {
            handler.removeCallbacks(row.hide);
            handler.postDelayed(row.hide, SHOW_TIME_MS);
        }
    }

    private class GiftRow extends LinearLayout {

        private final TextView count;
        private int total;

        final Runnable hide = new Runnable() {
            @Override
            public void run() {
                giftLayout.removeView(GiftRow.this);
            }
        };

        GiftRow(GiftModel gift) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            int size = (int) (36 * getResources().getDisplayMetrics().density);
            ImageView avatar = new ImageView(context);
            addView(avatar, new LayoutParams(size, size));
            TextView text = new TextView(context);
            text.setText(gift.getSendUserName() + " 送出 " + gift.getGiftName());
            addView(text);
            ImageView pic = new ImageView(context);
            addView(pic, new LayoutParams(size, size));
            count = new TextView(context);
            addView(count);
            Glide.with(context).load(gift.getSendUserPic()).into(avatar);
            Glide.with(context).load(gift.getGiftPic()).into(pic);
        }

        void add(int n) {
            total += n;
            count.setText("x" + total);
        }
    }
}
