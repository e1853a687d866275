/*
 * Tests SearchActivity, which sends typed text to the video or user results screen depending on
 * the spinner, and keeps a history of searches. search fills the box and fires the keyboard's
 * search action. history reads the history view's children in order, newest first. The tests cover
 * reusing a history entry, clearing the history (including after a restart), refusing blank input,
 * and keeping only the newest twenty entries.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.next;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.tapText;
import static com.tencent.qcloud.matchvideo.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.custom.vg.list.CustomListView;
import com.tencent.qcloud.matchvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /** Types the text and presses the keyboard's search action. */
    private static void search(SearchActivity screen, String text) {
        type(screen, R.id.search_text, text);
        ((EditText) screen.findViewById(R.id.search_text)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Returns the text of each history child in display order. When the history is empty, it
     * returns an empty list.
     */
    private static List<String> history(SearchActivity screen) {
        CustomListView list = screen.findViewById(R.id.sexangleView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void searchesVideosOrUsersKeepsTheHistoryAndClearsIt() {
        loginAsNewUser();
        SearchActivity screen = start(SearchActivity.class);
        search(screen, "街舞");
        assertEquals("街舞", next(SearchVideoActivity.class).getStringExtra("search"));
        // The box is emptied after a search is submitted.
        assertEquals("", ((EditText) screen.findViewById(R.id.search_text)).getText().toString());

        ((Spinner) screen.findViewById(R.id.selecttype)).setSelection(1);
        // The spinner's selection listener is posted to the main looper. Idling the looper runs
        // that listener before the hint is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入用户ID号", ((EditText) screen.findViewById(R.id.search_text)).getHint().toString());
        search(screen, "小歌手");
        assertEquals("小歌手", next(SearchPersonActivity.class).getStringExtra("search"));
        // The newer search comes first in the history.
        assertEquals(List.of("小歌手", "街舞"), history(screen));

        ((CustomListView) screen.findViewById(R.id.sexangleView)).getChildAt(1).performClick();
        Intent again = next(SearchPersonActivity.class);
        assertEquals("街舞", again.getStringExtra("search"));

        tapText(screen, "清除");
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), history(screen));
        // A newly started activity also shows no history, so the clearing outlasts the screen it
        // was done on.
        assertEquals(List.of(), history(start(SearchActivity.class)));
    }

    @Test
    public void refusesAnEmptySearchAndShowsTheNewestTwentyNewestFirst() {
        // No login happens here. These checks depend only on the screen and its stored history.
        SearchActivity screen = start(SearchActivity.class);
        // Input made only of spaces counts as empty. It shows the prompt toast, starts nothing and
        // records nothing.
        search(screen, "   ");
        assertEquals("请输入搜索文本...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(List.of(), history(screen));

        // 21 searches go past the cap by one. The list keeps 20, with s21 at index 0 and s2 at
        // index 19, so s1 is the entry dropped.
        for (int i = 1; i <= 21; i++) {
            search(screen, "s" + i);
        }
        List<String> shown = history(screen);
        assertEquals(20, shown.size());
        assertEquals("s21", shown.get(0));
        assertEquals("s2", shown.get(19));
    }
}
