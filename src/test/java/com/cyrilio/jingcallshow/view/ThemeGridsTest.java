/*
 * Robolectric tests that open each theme grid with the intent the app uses to open it: the hot
 * tab, category, sub-category, tag, author, hot search and search results. Each test compares what
 * the list holds with what ThemeApi returns for the same page of the stub server's data. The grid
 * helper finds a RecyclerView in an Activity or a View and waits until its theme ids equal those
 * of the first page. Several tests stop the server so that the next page request fails, wait until
 * the fragment or activity logs the failure, restart the server and tap the footer to ask for that
 * page again. Taps are checked through the Intent they start and its extras.
 */
package com.cyrilio.jingcallshow.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.api.ThemeApi;
import com.cyrilio.jingcallshow.bean.*;
import com.cyrilio.jingcallshow.bean.HotCategoryThemeBean.HotCategoryThemeInfo;
import com.cyrilio.jingcallshow.bean.VideoCategoryBean.CategoryBean;
import com.cyrilio.jingcallshow.view.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.Observable;
import okhttp3.ResponseBody;

/** J5-J12: the theme grids and search, each opened as the app opens it, on the stub server's data. */
@RunWith(RobolectricTestRunner.class)
public class ThemeGridsTest extends Screens {
    /**
     * The tests read their expected pages from the same server through this client, so expectation
     * and screen rest on the same data.
     */
    private final ThemeApi api = ThemeApi.getInstance();

    /** The grid (in a screen or a page) shows the server's first page. */
    private static RecyclerView grid(Object in, int id, Observable<ResponseBody> firstPage) throws Exception {
        // Activity and View each have findViewById but share no type for it, hence the branch;
        // anything that is not an Activity is cast to View, so any other object fails with a
        // ClassCastException.
        RecyclerView list = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        java.util.List<VideoDataBean> page = themes(firstPage);
        // Only ids are compared, which checks which themes are shown and in what order; if the
        // list never matches within the wait, the assertion fails.
        assertTrue(until(() -> ids(data(list)).equals(ids(page))));
        return list;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void search(EditText bar, String query) {
        // Setting the text alone starts nothing: onEditorAction with IME_ACTION_SEARCH plays the
        // keyboard's search key, so the screen's editor-action listener runs on this text.
        bar.setText(query);
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void hotGridPagesAndOpensThePreviewOnTheWholeList() throws Exception {
        MainActivity main = open(main());
        // The home page is the first fragment of MainActivity; among its child fragments, the hot
        // grid is the one whose arguments hold layout type 0, and get() fails the test if none
        // does.
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        View hot = home.getChildFragmentManager().getFragments().stream().filter(f -> f.getArguments() != null
                && f.getArguments().getInt(X + "layout_type", -1) == 0).findFirst().get().getView();
        RecyclerView list = grid(hot, R.id.theme_grid_rv, api.getThemes("hot", 1));
        stopServer(); // page 2 fails: a tap on the footer asks for it again
        list.scrollToPosition(9); // the footer
        assertTrue(until(() -> !ShadowLog.getLogsForTag("SubCommonThemeFragment").isEmpty())); // its request fails
        startServer();
        // Page one fills positions 0 to 8, so row 9 is the footer; clicking it repeats the failed
        // request now that the server is back.
        row(list, 9).performClick();
        // Nine more themes from page two bring the list from 9 to 18, which is why positions 9 to
        // 18 are compared with page two below.
        assertTrue(until(() -> data(list).size() == 18));
        assertEquals(ids(themes(api.getThemes("hot", 2))), ids(data(list).subList(9, 18)));
        // Position 12 lies in page two, so the preview getting index 12 and all 18 ids shows that
        // it receives the whole loaded list, not just the first page.
        Intent preview = tap(main, row(list, 12), ThemePreviewActivity.class);
        assertEquals(12, preview.getIntExtra(X + "theme_layout_position", -1));
        assertEquals(ids(data(list)), ids(preview.getParcelableArrayListExtra(X + "theme_list")));
        // Only the class of the started screen is checked for the category and search entries.
        tap(main, home.getView().findViewById(R.id.home_category), ThemeCategoryActivity.class);
        tap(main, home.getView().findViewById(R.id.home_search), HotThemeSearchActivity.class);
    }

    @Test
    public void categoriesAndHotRowsOpenTheirScreens() throws Exception {
        ThemeCategoryActivity screen = open(new Intent(app, ThemeCategoryActivity.class));
        RecyclerView list = screen.findViewById(R.id.category_list);
        assertTrue(until(() -> data(list).size() == 10)); // 6 categories, then 4 hot sub-categories
        // Indexes 0 to 5 are the six categories, so 5 is the last category and 6 is the first hot
        // sub-category row.
        CategoryBean category = (CategoryBean) data(list).get(5);
        Intent grid = tap(screen, row(list, 5), ThemeCategoryDetailActivity.class);
        assertEquals(category.getId(), grid.getIntExtra(X + "tag.CATEGORY_ID", 0));
        HotCategoryThemeInfo hot = (HotCategoryThemeInfo) data(list).get(6);
        assertEquals(hot.getTag_id(), tap(screen, row(list, 6), ThemeSubCategoryResultActivity.class).getIntExtra(X + "category_id", 0));
        // The second thumbnail of a hot row opens the summary preview at index 1, with the
        // sub-category's tag id under its own key.
        Intent summary = tap(screen, row(list, 6).findViewById(R.id.image_02), HotSummaryPreviewActivity.class);
        assertEquals(1, summary.getIntExtra(X + "preview_position", -1));
        assertEquals(hot.getTag_id(), summary.getIntExtra("com.cyrilio.callshow", 0));
    }

    @Test
    public void categoryGridPagesToItsEndAndAsksAgainForAFailedPage() throws Exception {
        // Each detail screen is opened through its own static start method, as the grids open it.
        Activity screen = open(sent(h -> ThemeCategoryDetailActivity.start(h, 1, "风景")));
        RecyclerView list = grid(screen, R.id.category_theme_list, api.getCategoryThemes(1, 1));
        assertEquals(View.GONE, screen.findViewById(R.id.empty_tag).getVisibility());
        assertEquals("风景", text(screen, R.id.detail_title));
        stopServer(); // the second page fails
        // The finally block restarts the server even if the wait fails, so later tests are not
        // left without one.
        try {
            list.scrollToPosition(9);
            assertTrue(until(() -> !ShadowLog.getLogsForTag("ThemeCategoryDetailActivity").isEmpty()));
        } finally {
            startServer();
        }
        row(list, 9).performClick(); // a tap on the footer asks again
        // Category 1 holds 11 themes: 9 on page one and 2 on page two, so the list stops at 11 and
        // the second page fills positions 9 and 10.
        assertTrue(until(() -> data(list).size() == 11));
        assertEquals(ids(themes(api.getCategoryThemes(1, 2))), ids(data(list).subList(9, 11)));
    }

    @Test
    public void subCategoryGridShowsItsThemes() throws Exception {
        Activity screen = open(sent(h -> ThemeSubCategoryResultActivity.start(h, 102, "海边")));
        grid(screen, R.id.sub_category_theme_list, api.getSubCategoryThemes(102, 1));
        assertEquals("海边", text(screen, R.id.sub_category_title));
    }

    @Test
    public void tagGridShowsTheTagsThemes() throws Exception {
        Activity screen = open(sent(h -> TagSearchResultActivity.start(h, "酷炫")));
        // The screen was started with the bare tag; the request carries it with a leading @ and
        // the title wraps it in #, so both checks pin down how the screen dresses the tag.
        grid(screen, R.id.tag_result_list, api.getThemesByTag("@酷炫", 1));
        assertEquals("#酷炫#", text(screen, R.id.tag_result_title));
    }

    @Test
    public void authorPageShowsNameBlurredAvatarAndThemes() throws Exception {
        // The publisher comes from the first theme of author 3's first page, so the screen is
        // started with an author the server knows.
        VideoDataBean.PublisherBean author = themes(api.getAuthorThemes(3, 1)).get(0).getPublisher();
        Activity screen = open(sent(h -> ThemeAuthorDetailActivity.start(h, author)));
        grid(screen, R.id.author_arts, api.getAuthorThemes(3, 1));
        assertEquals(author.getName(), text(screen, R.id.author_name));
        // The blurred background is set after loading, so the test waits; a non-null drawable only
        // shows that some image was set.
        assertTrue(until(() -> ((ImageView) screen.findViewById(R.id.avatar_background)).getDrawable() != null));
    }

    @Test
    public void hotSearchShowsAndChangesTagsAndPagesRows() throws Exception {
        HotThemeSearchActivity screen = open(new Intent(app, HotThemeSearchActivity.class));
        ViewGroup tags = screen.findViewById(R.id.header_tag_layout);
        RecyclerView rows = screen.findViewById(R.id.search_layout_list);
        // The first load shows six tags and four hot rows.
        assertTrue(until(() -> tags.getChildCount() == 6 && data(rows).size() == 4));
        CharSequence first = ((TextView) tags.getChildAt(0)).getText();
        screen.findViewById(R.id.change_new_tags).performClick();
        // A changed first tag shows that the button loaded a new batch of tags.
        assertTrue(until(() -> !((TextView) tags.getChildAt(0)).getText().equals(first)));
        assertEquals(((TextView) tags.getChildAt(0)).getText(), tap(screen, tags.getChildAt(0), TagSearchResultActivity.class).getStringExtra(X + "tag_content"));
        HotCategoryThemeInfo hot = (HotCategoryThemeInfo) data(rows).get(0);
        // Data item 0 sits at adapter row 1, one position after a leading row, so the tap goes to
        // row 1.
        assertEquals(hot.getTag_id(), tap(screen, row(rows, 1), ThemeSubCategoryResultActivity.class).getIntExtra(X + "category_id", 0));
        rows.scrollToPosition(5); // the footer
        // Row 5 follows the four rows and the leading row; scrolling to it loads the next four
        // rows, 4 + 4 = 8.
        assertTrue(until(() -> data(rows).size() == 8));
        search(screen.findViewById(R.id.pre_search_bar), "夜景");
        // A search from the bar starts the results screen with the query, read from the next
        // started activity.
        assertEquals("夜景", org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity().getStringExtra(X + "search_content"));
    }

    @Test
    public void searchResultsSearchAgainFromPageOneToastOnEmptyAndShowThePlaceholder() throws Exception {
        Activity screen = open(sent(h -> ThemeSearchResultActivity.start(h, "夜景")));
        RecyclerView list = grid(screen, R.id.theme_result, api.searchThemes("夜景", 1));
        EditText bar = screen.findViewById(R.id.search_bar);
        // An empty query only shows a toast; the list still holds the first query's results.
        search(bar, "");
        assertEquals("请输入内容再搜索", ShadowToast.getTextOfLatestToast());
        assertEquals(ids(themes(api.searchThemes("夜景", 1))), ids(data(list)));
        // Two searches are sent back to back: the second one's results must end up shown, even if
        // the answer to the first arrives later.
        search(bar, "夜景");
        search(bar, "可爱"); // while the search before it is still on its way
        grid(screen, R.id.theme_result, api.searchThemes("可爱", 1));
        // A query the server has no themes for empties the list and shows the empty placeholder.
        search(bar, "没有这个");
        assertTrue(until(() -> data(list).isEmpty()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
    }
}
