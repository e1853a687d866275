/*
 * Robolectric test for the top-up screen: it waits for six amounts in a three-column grid and
 * checks that pay is refused first without an amount and then without a payment method. Choosing
 * wechat then creates one server order, which the test reads back through Steps.orders. amount
 * waits until the grid has laid out a holder for the given position before returning it.
 */
package com.tencent.qcloud.matchvideo.userinfo;

import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.orders;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.texts;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Top_ActivityTest {

    @Test
    public void showsTheAmountsInAGridAndOrdersThePickedOneWithWechat() {
        Steps.User user = loginAsNewUser();
        Top_Activity top = start(Top_Activity.class);
        RecyclerView grid = top.findViewById(R.id.recylerview);
        // The amounts load asynchronously, so the count is polled instead of read once.
        until(() -> grid.getAdapter().getItemCount() == 6);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("6元", texts(amount(grid, 0).itemView));
        top.findViewById(R.id.tvPay).performClick();
        // Pay with no amount selected is refused synchronously with this toast.
        assertEquals("请选择金额", ShadowToast.getTextOfLatestToast());

        RecyclerView.ViewHolder picked = amount(grid, 1);
        // The second cell's text includes the bonus, with two spaces between the parts.
        assertEquals("30元  赠送3元", texts(picked.itemView));
        picked.itemView.performClick();
        top.findViewById(R.id.tvPay).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        top.findViewById(R.id.wechat).performClick();
        top.findViewById(R.id.tvPay).performClick();
        until(() -> orders(user).size() == 1);
        JsonObject order = orders(user).get(0).getAsJsonObject();
        // coin and paid are joined through JsonElement.toString rather than getAsString, so this
        // string also requires them to be a JSON number and a JSON boolean; a quoted "330" would
        // not match.
        assertEquals("30 330 1 2 充值 false", order.get("fee").getAsString() + " " + order.get("coin") + " "
                + order.get("people").getAsString() + " " + order.get("num").getAsString() + " "
                + order.get("body").getAsString() + " " + order.get("paid"));
    }

    private static RecyclerView.ViewHolder amount(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition returns null until that position has been laid out, so
        // the loop waits before the second lookup returns it.
        until(() -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position);
    }
}
