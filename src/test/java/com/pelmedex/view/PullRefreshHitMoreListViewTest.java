package com.pelmedex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PullRefreshHitMoreListViewTest {
	@Test
	public void headerIsRowZeroFooterStaysLastAndLoadsOnceUntilEnded() {
		PullRefreshHitMoreListView list = new PullRefreshHitMoreListView(RuntimeEnvironment.getApplication());
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		assertEquals(4, list.getCount());
		assertEquals("a", list.getItemAtPosition(1));

		list.onFooterHide();
		assertEquals(4, list.getCount());
		assertEquals(View.GONE, list.getFooterVisibility());
		assertFalse(list.onFooterRefreshBegin());

		list.onFooterVisible();
		list.resetFooterText("点击加载更多");
		assertTrue(list.onFooterRefreshBegin());
		assertFalse(list.onFooterRefreshBegin());
		list.onFooterRefreshEnd(true);
		assertFalse(list.onFooterRefreshBegin());
		list.onFooterReset();
		assertTrue(list.onFooterRefreshBegin());
	}
}
