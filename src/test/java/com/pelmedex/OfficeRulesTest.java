package com.pelmedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelmedex.bean.Approval;
import com.pelmedex.bean.todo.TodoItem;
import com.pelmedex.fragment.MyReceivedApprovalFragment;
import com.pelmedex.fragment.base.ApprovalBaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules the office jobs rest on: the order of tasks, and how a fresh approval batch meets the cached one. */
@RunWith(RobolectricTestRunner.class)
public class OfficeRulesTest {

	@Test
	public void expiredTasksComeFirstThenByEndTime() {
		long now = System.currentTimeMillis();
		// An end time of 0 marks a task with no end time; the others sit 100 s in the past, 100 s
		// ahead and 200 s ahead of now.
		TodoItem open = task(now + 200000), soon = task(now + 100000), expired = task(now - 100000), none = task(0);
		List<TodoItem> list = new ArrayList<TodoItem>(Arrays.asList(open, expired, soon, none));
		Collections.sort(list);
		assertEquals(Arrays.asList(none, expired, soon, open), list);
	}

	@Test
	public void aFreshBatchKeepsOnlyApprovalsNotCached() {
		MyReceivedApprovalFragment fragment = new MyReceivedApprovalFragment();
		// MyCompareBehavior is an inner class, so it needs an enclosing fragment instance, hence
		// the qualified new.
		ApprovalBaseFragment.CompareBehavior compare = fragment.new MyCompareBehavior();
		// The behaviour is installed before isIdentical and getNewList are called.
		fragment.setCompareBehavior(compare);
		List<Approval> cached = Arrays.asList(approval(2), approval(1));
		// Batches match only with the same ids in the same order; [2,1] against [2,1] is
		// identical, [3,2] is not, and an empty fresh batch never is.
		assertTrue(fragment.isIdentical(cached, Arrays.asList(approval(2), approval(1))));
		assertFalse(fragment.isIdentical(cached, Arrays.asList(approval(3), approval(2))));
		assertFalse(fragment.isIdentical(cached, new ArrayList<Approval>()));
		// Of the fresh [3,2], id 2 is already cached, so only id 3 is kept.
		List<Approval> fresh = fragment.getNewList(cached, Arrays.asList(approval(3), approval(2)));
		assertEquals(1, fresh.size());
		assertEquals(3, fresh.get(0).getId());
	}

	static TodoItem task(long endtime) {
		TodoItem item = new TodoItem();
		item.setEndtime(endtime);
		return item;
	}

	static Approval approval(int id) {
		Approval approval = new Approval();
		approval.setId(id);
		return approval;
	}
}
