/*
 * Checks four app rules directly, without the backend: the feed-comment cache is trimmed to fifty
 * records, a comment's millisecond creation time is shown as month-day hour:minute, the tag screen
 * adds, refuses, deletes and rejoins tags, and the category screen reports only the chosen branch
 * as its result. Each test builds its own objects or activities and reads the outcome through
 * lookups, toasts or result intents.
 */
package com.pelmedex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;

import com.pelmedex.database.CacheDataCtrl;
import com.pelmedex.database.Category;
import com.pelmedex.database.CommentMe;
import com.pelmedex.http.HttpHelperWraper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Rules the feed's jobs rest on: cache trimming, comment times, tag editing, category paths. */
@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {

	@Test
	public void feedCommentCacheIsTrimmedToItsNewestFifty() {
		// The cache control is handed an in-memory database from SQLiteDatabase.create(null), so
		// its onCreate builds the cache tables without a file and they vanish with the test.
		CacheDataCtrl cache = new CacheDataCtrl();
		cache.onCreate(SQLiteDatabase.create(null));
		for (int i = 0; i < 100; i++) {
			// Each of the 100 records gets a fresh param under the same cache type with a distinct
			// identify, "10_0" to "10_99", so none replaces another on insert.
			HttpHelperWraper.HttpRequestParam param = new HttpHelperWraper().getParam();
			param.nodesrequest = new HashMap<String, Object>();
			param.nodesrequest.put("start", "0");
			param.cachetype = CacheDataCtrl.CacheType.FeedComment_Cache;
			param.identify = "10_" + i;
			param.jsonstr = "{}";
			cache.insertRec(param);
		}
		// The trim runs only on this explicit call; the test expects it to leave fifty of the
		// hundred.
		cache.checkCache(CacheDataCtrl.CacheType.FeedComment_Cache);
		// Counts survivors by looking each identify up, so only how many remain is asserted here,
		// not which ones.
		int left = 0;
		for (int i = 0; i < 100; i++)
			if (cache.getCacheData(CacheDataCtrl.CacheType.FeedComment_Cache, "10_" + i) != null)
				left++;
		assertEquals(50, left);
	}

	@Test
	public void commentTimeShowsHoursAndMinutes() throws Exception {
		// Parsed in the default time zone; the expectation holds wherever the test runs only if
		// CommentMe formats the time in that same zone.
		long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-01-02 03:04:05").getTime();
		CommentMe comment = new CommentMe();
		// The time is stored as a decimal string of epoch milliseconds; getCreateTime is expected
		// to drop year and seconds, so 2024-01-02 03:04:05 becomes "01-02 03:04".
		comment.setCreateTime(String.valueOf(time));
		assertEquals("01-02 03:04", comment.getCreateTime());
	}

	@Test
	public void tagsAreSplitAddedDeletedAndJoined() {
		// Opened with two comma-joined tags and an identify that the screen must hand back
		// unchanged in its result.
		TagActivity tags = Robolectric.buildActivity(TagActivity.class,
				new Intent().putExtra("tag", "设计,运营").putExtra("identify", "7")).setup().get();
		EditText edit = (EditText) tags.findViewById(R.id.tag_edit_et);
		// Eleven characters, one over the limit the toast names, so the add is refused and no tag
		// is added.
		edit.setText("一二三四五六七八九十一");
		tags.findViewById(R.id.add_btn).performClick();
		assertEquals("最多10个字", ShadowToast.getTextOfLatestToast());
		edit.setText("市场");
		tags.findViewById(R.id.add_btn).performClick();
		ListView list = (ListView) tags.findViewById(R.id.tag_list_lv);
		// Tapping the first row's text removes that tag: the start list plus the added tag, minus
		// the first, gives "运营,市场".
		list.getAdapter().getView(0, null, list).findViewById(R.id.tag_item_tv).performClick();
		// The title bar's right button finishes the screen with the tags joined by commas.
		tags.findViewById(R.id.public_button_right).performClick();
		Intent result = shadowOf(tags).getResultIntent();
		assertEquals("运营,市场", result.getStringExtra("tags"));
		assertEquals("7", result.getStringExtra("identify"));
	}

	@Test
	public void categoryPathKeepsOnlyThePickedBranch() {
		GlobalVar app = (GlobalVar) RuntimeEnvironment.getApplication();
		// initDBCtrl must run before insertCategoryData, which writes through the g_dbctrl it sets
		// up.
		app.initDBCtrl("rules@example.com");
		// A two-level tree: 3 and 5 hang under parent "0", and 7 hangs under 3.
		List<Category> tree = new ArrayList<Category>();
		tree.add(category("3", "0", "行政"));
		tree.add(category("5", "0", "财务"));
		tree.add(category("7", "3", "采购"));
		app.g_dbctrl.insertCategoryData(tree);
		CategoryActivity root = Robolectric.buildActivity(CategoryActivity.class, new Intent().putExtra("categoryid", "1")
				.putExtra("catename", "表单").putExtra("identify", "dept")).setup().get();
		ListView list = (ListView) root.findViewById(R.id.category_list_lv);
		// Row 0 is category 3, which has a child, so the tap starts a deeper CategoryActivity
		// instead of finishing; its intent is kept for the second half. The next tap, on row 1
		// (category 5, a leaf), finishes this level.
		list.performItemClick(null, 0, 0);
		Intent deeper = shadowOf(root).getNextStartedActivity();
		// back from the deeper level, then a leaf of this one
		list.performItemClick(null, 1, 1);
		Intent result = shadowOf(root).getResultIntent();
		// Each level prefixes its name with "-" and its id with ",", so the single leaf 5 gives
		// "-财务" and ",5".
		assertEquals("-财务", result.getStringExtra("text"));
		assertEquals(",5", result.getStringExtra("ids"));

		// the deeper level's leaf: the path of both levels, handed up through the level above
		CategoryActivity next = Robolectric.buildActivity(CategoryActivity.class, deeper).setup().get();
		((ListView) next.findViewById(R.id.category_list_lv)).performItemClick(null, 0, 0);
		// The deeper level's result, for its leaf 7, is fed back to the root, which prepends its
		// own pick, 3: "-行政" and "-采购" join into "-行政-采购", ",3" and ",7" into ",3,7".
		shadowOf(root).receiveResult(deeper, CategoryActivity.RESULT_OK, shadowOf(next).getResultIntent());
		result = shadowOf(root).getResultIntent();
		assertEquals("-行政-采购", result.getStringExtra("text"));
		assertEquals(",3,7", result.getStringExtra("ids"));
		assertEquals("dept", result.getStringExtra("identify"));
	}

	/**
	 * Every node carries catId "1" and the same catename that the screen is opened with.
	 */
	private static Category category(String id, String parent, String name) {
		Category c = new Category();
		c.setId(id);
		c.setParentId(parent);
		c.setName(name);
		c.setCatId("1");
		c.setCatename("表单");
		return c;
	}
}
