/*
 * Drives the office screens under Robolectric against the backend held in the inherited state:
 * approvals, to-do lists and tasks, contacts and organizations, projects, personal forms and app
 * entries. Each test signs in as user 101 first, seeds data with send or by editing the backend's
 * stored JSON, opens screens through the menu, build or open, and passes activity results back by
 * hand with giveResult. Paged lists load 20 rows at a time, and their adapters count two extra
 * rows: the header at position 0 and the footer at the last position. So 20 rows give a count of
 * 22, with the footer at position 21. Assertions read both the views and the backend records.
 */
package com.pelmedex;

import static com.pelmedex.AccountTest.build;
import static com.pelmedex.AccountTest.click;
import static com.pelmedex.AccountTest.idle;
import static com.pelmedex.AccountTest.nextStarted;
import static com.pelmedex.AccountTest.signIn;
import static com.pelmedex.AccountTest.text;
import static com.pelmedex.AccountTest.type;
import static com.pelmedex.AccountTest.waitFor;
import static com.pelmedex.PublishTest.child;
import static com.pelmedex.PublishTest.file;
import static com.pelmedex.PublishTest.giveResult;
import static com.pelmedex.PublishTest.grid;
import static com.pelmedex.PublishTest.resultOf;
import static com.pelmedex.PublishTest.png;
import static com.pelmedex.SocialTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import backend.AccountTasks;
import backend.OfficeTasks;
import backend.PublishTasks;

import com.alibaba.fastjson.JSONObject;
import com.pelmedex.adapter.todo.OptionsAdapter;
import com.pelmedex.bean.AppFormItem;
import com.pelmedex.bean.Approval;
import com.pelmedex.bean.contact.Contact;
import com.pelmedex.bean.todo.TodoItem;
import com.pelmedex.fragment.base.ApprovalBaseFragment;
import com.pelmedex.view.PullRefreshHitMoreListView;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The office jobs, through their screens against the backend replacement, signed in as 张明 (101). */
@RunWith(RobolectricTestRunner.class)
public class OfficeTest extends WithBackend {
	@Before
	public void start() throws Exception {
		// Every test runs as user 101.
		signIn();
	}

	@Test
	public void aReceivedApprovalIsGrantedFromTheMenu() throws Exception {
		// Twenty approvals from 102 to 101, then a 21st below, so the first page of 20 leaves one
		// for the footer.
		for (int i = 1; i <= 20; i++)
			send("mobile/publish_approval.json", "ids", "102", "listid", "10", "title", "请示" + i, "content", "内容",
					"approvalusers", "101");
		send("mobile/publish_approval.json", "ids", "102", "listid", "10", "title", "采购申请", "content", "买三台电脑",
				"approvalusers", "101");
		// Menu entry 6 opens the approvals screen; its received tab is found by the fragment's
		// class name.
		Activity approvals = menu(6, "ApprovalActivity");
		ApprovalBaseFragment received = fragment(approvals, "MyReceivedApprovalFragment");
		waitFor(() -> received.list.size() == 20);
		// on a first opening the footer's first tap adds the next page; a second tap while it loads opens no row
		received.listView.performItemClick(null, 21, 21);
		received.listView.performItemClick(null, 21, 21);
		waitFor(() -> received.list.size() == 21);
		// Position 1 is the first row, which holds the newest approval, the one sent last.
		received.listView.performItemClick(null, 1, 1);
		Activity first = open(nextStarted("ApprovalDetailActivity"));
		// Lets the detail's loads finish before it is left, so its comments are cached for the
		// second opening.
		awaitTheApp();
		click(first, R.id.public_button_left);
		// opened again, its comments come from the cache, then from the network
		received.listView.performItemClick(null, 1, 1);
		Activity detail = open(nextStarted("ApprovalDetailActivity"));
		assertEquals("采购申请", text(detail, R.id.content_title));
		// its sender's row opens his profile under his name
		click(detail, R.id.view_initator);
		assertEquals("李华", nextStarted("UserInfo").getStringExtra("name"));
		// The approve button shows its count of zero only once the detail has loaded from the
		// network.
		waitFor(() -> text(detail, R.id.bt_approval_yes).equals("同意(0)"));
		awaitTheApp();

		// Approving opens a dialog for a comment; its ok button sends the verdict, which the
		// backend stores with that text and status 1.
		click(detail, R.id.bt_approval_yes);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input)).setText("同意采购");
		dialog.findViewById(R.id.ok).performClick();
		waitFor(() -> text(detail, R.id.bt_approval_edit).equals("已同意"));
		JSONObject verdict = OfficeTasks.data(state).verdicts.get(0);
		assertEquals("同意采购", verdict.getString("content"));
		assertEquals(1, verdict.getIntValue("status"));

		// reopened after a 22nd arrives, the cached page first: the network's page of 20 keeps the footer
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(approvals);
		send("mobile/publish_approval.json", "ids", "102", "listid", "10", "title", "报销", "content", "差旅费",
				"approvalusers", "101");
		ApprovalBaseFragment again;
		// While the test holds state's monitor, the list reaches 20 from the cached page; the
		// fresh page is combined after the block, bringing the 22nd approval in for 21 rows.
		synchronized (state) {
			again = fragment(build("ApprovalActivity", null), "MyReceivedApprovalFragment");
			waitFor(() -> again.list.size() == 20);
		}
		waitFor(() -> again.list.size() == 21);
		// The fresh page was a full 20, so the footer stays visible.
		assertEquals(View.VISIBLE, again.listView.getFooterVisibility());
		// after a pull refresh the footer's page adds both older rows
		again.onRefresh();
		waitFor(() -> again.list.size() == 20);
		again.listView.performItemClick(null, 21, 21);
		awaitTheApp();
		assertEquals(22, again.list.size());
		// of exactly 20, the footer's empty next page ends it
		PublishTasks.data(state).approvals.subList(0, 2).clear();
		again.onRefresh();
		waitFor(() -> again.list.size() == 20);
		again.listView.performItemClick(null, 21, 21);
		awaitTheApp();
		assertEquals(View.GONE, again.listView.getFooterVisibility());
	}

	@Test
	public void aDeclinedSentApprovalOpensTheEditor() throws Exception {
		// User 101 sends this one to 102, and 102 then declines it with status 0 and a comment.
		send("mobile/publish_approval.json", "ids", "101", "listid", "10", "title", "请假", "content", "周五请假",
				"approvalusers", "102");
		send("mobile/approval_operateApproval.json", "ids", "102", "approvalid", approvalId(), "status", "0",
				"content", "项目紧");
		// Cloning the first verdict 24 times gives 25 verdicts, one more page than the 20 the
		// detail loads at once.
		for (int i = 2; i <= 25; i++)
			OfficeTasks.data(state).verdicts.add(OfficeTasks.data(state).verdicts.get(0).clone());
		Activity approvals = build("ApprovalActivity", null);
		ApprovalBaseFragment sent = fragment(approvals, "MySendedApprovalFragment");
		waitFor(() -> sent.list.size() == 1);
		// The sent list reports status 1 for the declined approval.
		assertEquals(1, sent.list.get(0).getStatus());
		sent.listView.performItemClick(null, 1, 1);
		Activity detail = open(nextStarted("ApprovalDetailActivity"));
		ListView comments = (ListView) detail.findViewById(R.id.lv_approval_commment);
		// opened first with no cached copy, its 25 verdicts page to 25 rows
		waitFor(() -> comments.getAdapter().getCount() == 22);
		comments.performItemClick(null, 21, 21);
		waitFor(() -> comments.getAdapter().getCount() == 27);

		// The edit button hands the approval to the publish screen with "edit" as its origin.
		click(detail, R.id.bt_approval_edit);
		Intent edit = nextStarted("PublishApprovalActivity");
		assertEquals("edit", edit.getStringExtra("from"));
		assertEquals("请假", ((Approval) edit.getSerializableExtra("bundle_edit_data_approval")).getTitle());
		// of exactly 20 verdicts, the footer's empty next page ends it
		OfficeTasks.data(state).verdicts.subList(20, 25).clear();
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(detail);
		sent.listView.performItemClick(null, 1, 1);
		Activity twenty = open(nextStarted("ApprovalDetailActivity"));
		PullRefreshHitMoreListView verdicts = (PullRefreshHitMoreListView) twenty.findViewById(R.id.lv_approval_commment);
		awaitTheApp();
		// A full first page of 20 shows as 22.
		assertEquals(22, verdicts.getAdapter().getCount());
		verdicts.performItemClick(null, 21, 21);
		awaitTheApp();
		// The footer's empty second page hides it.
		assertEquals(View.GONE, verdicts.getFooterVisibility());
	}

	@Test
	public void aListAndATaskAreCreatedAndTheTaskIsDone() throws Exception {
		// Menu entry 7 opens the to-do lists.
		Activity lists = menu(7, "actvity.todo.TodoListActivity");
		// an answer to the first load that came after the new list's would add its rows twice
		awaitTheApp();
		newList(lists, "发布准备");
		PullRefreshHitMoreListView listView = (PullRefreshHitMoreListView) lists.findViewById(R.id.listview_lv);
		// One list plus header and footer gives 3.
		waitFor(() -> listView.getAdapter().getCount() == 3);
		listView.performItemClick(null, 1, 1);
		Activity tasks = open(nextStarted("actvity.todo.TodoItemListActivity"));

		click(tasks, R.id.public_button_right);
		Activity edit = open(nextStarted("actvity.todo.EditTodoItemActivity"));
		// The editor gets window focus, as a shown window would, before its fields are filled.
		edit.onWindowFocusChanged(true);
		type(edit, R.id.todo_title_et, "写发布说明");
		OptionsAdapter options = ReflectionHelpers.getField(edit, "optionsAdapter");
		// Option row 2 sets the priority shown as "重要", stored as priority 2.
		options.getView(2, null, null).performClick();
		idle();
		assertEquals("重要", text(edit, R.id.todo_status_tv));
		click(edit, R.id.public_button_right);
		Fragment undone = fragment(tasks, "NotCompletedTodo");
		Fragment done = fragment(tasks, "CompletedTodo");
		// The task shows in the not-done fragment once its reload answers.
		waitFor(() -> items(undone).size() == 1);
		// the done list's reload too: one answered after the task was done would add it twice
		awaitTheApp();
		JSONObject saved = OfficeTasks.data(state).todoItems.get(0);
		assertEquals(2, saved.getIntValue("priority"));
		// With no receiver picked, the task is stored for the signed-in user, 101.
		assertEquals("101", saved.getString("receivedid"));

		ListAdapter adapter = ((ListView) undone.getView().findViewById(R.id.common_list)).getAdapter();
		// Adapter position 1 is the first task; its commit button marks it done and moves it to
		// the done fragment.
		adapter.getView(1, null, null).findViewById(R.id.bt_commit).performClick();
		waitFor(() -> items(done).size() == 1 && items(undone).isEmpty());
		// The finisher recorded is the signed-in user.
		assertEquals("101", saved.getString("finishid"));

		// of 25 lists the footer's page of 5 is the last, and hides it
		for (int i = 2; i <= 25; i++)
			send("mobile/createtodolist.json", "ids", "101", "listid", "10", "todolistname", "清单" + i);
		Activity many = menu(7, "actvity.todo.TodoListActivity");
		PullRefreshHitMoreListView all = (PullRefreshHitMoreListView) many.findViewById(R.id.listview_lv);
		// 20 rows + 2 = 22; the footer's page of 5 gives 27 and, being short, hides the footer.
		waitFor(() -> all.getAdapter().getCount() == 22);
		all.performItemClick(null, 21, 21);
		waitFor(() -> all.getAdapter().getCount() == 27);
		assertEquals(View.GONE, all.getFooterVisibility());
		// a 26th list reloads the first page, whose footer brings the second again
		newList(many, "清单26");
		waitFor(() -> all.getAdapter().getCount() == 22);
		all.performItemClick(null, 21, 21);
		waitFor(() -> all.getAdapter().getCount() == 28);
	}

	/** Makes the to-do list name through the list screen's write button, which then reloads. */
	static void newList(Activity lists, String name) throws Exception {
		// The write button starts the create screen, which child then builds.
		click(lists, R.id.public_button_right);
		Activity create = child(lists);
		type(create, R.id.edit_todo_list_name, name);
		click(create, R.id.btn_create_todo_list);
		// Waits for the create screen to finish, so its result is set before giveResult hands it
		// back to the list screen.
		waitFor(() -> create.isFinishing());
		giveResult(lists, create);
	}

	@Test
	public void aTaskIsEditedThenDeletedFromItsDetail() throws Exception {
		// The list's id is read back from the backend, since its tasks need it as typeid.
		send("mobile/createtodolist.json", "ids", "101", "listid", "10", "todolistname", "日常");
		String listId = OfficeTasks.data(state).todoLists.get(0).getString("id");
		// An end time of 0 stores a task with no deadline.
		send("mobile/createtodoitem.json", "ids", "101", "listid", "10", "todoname", "交周报", "endtime", "0",
				"priority", "1", "receivedid", "102", "typeid", listId, "tododesc", "旧说明");
		Intent it = new Intent();
		// 李华's tasks, as his profile's 任务 opens them
		it.putExtra("ids", "102");
		it.putExtra("todolistid", listId);
		it.putExtra("from", "todo_list");
		Activity tasks = open(it.setClassName(RuntimeEnvironment.getApplication(), "com.pelmedex.actvity.todo.TodoItemListActivity"));
		Fragment undone = fragment(tasks, "NotCompletedTodo");
		waitFor(() -> items(undone).size() == 1);
		// a long press on the footer row, under the tasks, is no task's
		AdapterView<?> rows = (AdapterView<?>) undone.getView().findViewById(R.id.common_list);
		// An end time of 0 is shown as no deadline.
		assertEquals("截止时间：无", ((android.widget.TextView) rows.getAdapter().getView(1, null, null).findViewById(R.id.tv_endtime)).getText().toString());
		// The last position is the footer row; a long press there is consumed (returns true)
		// without being a task's.
		assertTrue(((AdapterView.OnItemLongClickListener) undone).onItemLongClick(rows, null, rows.getCount() - 1, 0));
		((AdapterView<?>) undone.getView().findViewById(R.id.common_list)).performItemClick(null, 1, 1);
		Activity detail = open(nextStarted("actvity.todo.TodoItemDetailActivity"));
		assertEquals("交周报", text(detail, R.id.todo_title_tv));
		assertEquals("李华", text(detail, R.id.todo_response_tv));
		click(detail, R.id.public_button_right);
		Activity edit = child(detail);
		edit.onWindowFocusChanged(true);
		type(edit, R.id.todo_title_et, "交月报");
		// a cleared description is saved empty
		type(edit, R.id.todo_desc_et, "");
		click(edit, R.id.todo_endtime_layout_ll);
		// The date picker's confirm button is pressed without changing its value, which the
		// asserts below expect to be today at midnight.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_datetime_setting).performClick();
		click(edit, R.id.public_button_right);
		waitFor(() -> edit.isFinishing());
		// Handing the editor's result back makes the detail finish.
		giveResult(detail, edit);
		assertTrue(detail.isFinishing());
		Calendar today = Calendar.getInstance();
		// Calendar.set(...) leaves the milliseconds as they were, so both sides are divided by
		// 1000 and compared in whole seconds.
		today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		assertEquals(today.getTimeInMillis() / 1000, OfficeTasks.data(state).todoItems.get(0).getLongValue("endtime") / 1000);
		assertEquals("", OfficeTasks.data(state).todoItems.get(0).getString("tododesc"));

		// The not-done list reloads and shows the new title.
		waitFor(() -> items(undone).size() == 1 && ((TodoItem) items(undone).get(0)).getTodoname().equals("交月报"));
		((AdapterView<?>) undone.getView().findViewById(R.id.common_list)).performItemClick(null, 1, 1);
		Activity again = open(nextStarted("actvity.todo.TodoItemDetailActivity"));
		click(again, R.id.delete_btn);
		waitFor(() -> again.isFinishing());
		assertTrue(OfficeTasks.data(state).todoItems.isEmpty());

		// a long press deletes one of 21 tasks and reloads page one, so the footer's page skips none
		awaitTheApp();
		// 21 tasks are one more than a page.
		for (int i = 1; i <= 21; i++)
			send("mobile/createtodoitem.json", "ids", "101", "listid", "10", "todoname", "任务" + i, "endtime", "0",
					"priority", "1", "receivedid", "102", "typeid", listId);
		// A pull reloads page one, so the fragment holds 20 of the 21.
		FeedTest.pull((ListView) rows);
		waitFor(() -> items(undone).size() == 20);
		((AdapterView.OnItemLongClickListener) undone).onItemLongClick(rows, null, 1, 0);
		// The confirm dialog's left button deletes the long-pressed task, leaving 20 stored.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
		waitFor(() -> OfficeTasks.data(state).todoItems.size() == 20);
		awaitTheApp();
		// With page one reloaded after the delete, all 20 remaining tasks are already shown, so
		// the footer's page two is empty and the count stays 20.
		rows.performItemClick(null, rows.getCount() - 1, 0);
		awaitTheApp();
		assertEquals(20, items(undone).size());
		// 完成 in 李华's list records the signed-in 张明 as the finisher
		rows.getAdapter().getView(1, null, null).findViewById(R.id.bt_commit).performClick();
		waitFor(() -> OfficeTasks.data(state).todoItems.stream().anyMatch(t -> "101".equals(t.getString("finishid"))));
	}

	@Test
	public void aContactIsCreatedWithItsPickersViewedEditedAndDeleted() throws Exception {
		// One organization is stored first, so the organization picker has a row to choose.
		send("mobile/saveOriganize.json", "ids", "101", "listid", "10", "name", "示例科技");
		Activity contacts = menu(8, "actvity.contact.ContactListActivity");
		click(contacts, R.id.public_button_right);
		Activity edit = open(nextStarted("actvity.contact.ContactEditActivity"));
		type(edit, R.id.edit_contact_name, "赵强");
		// Each picker opens as a child screen, and its choice comes back only through giveResult.
		click(edit, R.id.edit_contact_organization);
		Activity orgs = child(edit);
		ListView orgList = (ListView) orgs.findViewById(R.id.organ_list_lv);
		waitFor(() -> orgList.getAdapter().getCount() == 1);
		grid(orgs, R.id.organ_list_lv, 0);
		giveResult(edit, orgs);
		click(edit, R.id.edit_contact_address);
		Activity provinces = child(edit);
		ListView areas = (ListView) provinces.findViewById(R.id.list_areas);
		// Three rows are loaded for the province list.
		waitFor(() -> areas.getAdapter().getCount() == 3);
		grid(provinces, R.id.list_areas, 0);
		Activity cities = child(provinces);
		grid(cities, R.id.list_areas, 1);
		// The city's result goes to the province screen first, and then the province screen's
		// result goes to the editor; the stored codes are 11 and 1102.
		giveResult(provinces, cities);
		giveResult(edit, provinces);
		((android.widget.TextView) edit.findViewById(R.id.edit_contact_tag)).setText("出差");
		click(edit, R.id.edit_contact_tag);
		Activity tags = child(edit);
		type(tags, R.id.tag_edit_et, "客户");
		click(tags, R.id.add_btn);
		// the tag the field held comes first; a tap on a tag removes it
		((ListView) tags.findViewById(R.id.tag_list_lv)).getChildAt(0).findViewById(R.id.tag_item_tv).performClick();
		click(tags, R.id.public_button_right);
		giveResult(edit, tags);
		click(edit, R.id.public_button_right);
		waitFor(() -> edit.isFinishing());
		JSONObject contact = OfficeTasks.data(state).contacts.get(0);
		assertEquals("示例科技 11 1102 客户", contact.getString("oname") + " " + contact.getString("province") + " "
				+ contact.getString("city") + " " + contact.getString("tags"));

		// past a page of 20 the footer adds the rest
		for (int i = 1; i <= 21; i++)
			send("mobile/saveContact.json", "ids", "101", "listid", "10", "name", "联系人" + i);
		Activity contactList = menu(8, "actvity.contact.ContactListActivity");
		Fragment linker = fragment(contactList, "LinkerFragment");
		PullRefreshHitMoreListView list = (PullRefreshHitMoreListView) linker.getView().findViewById(R.id.common_list);
		// 20 rows + 2 = 22; the footer's page of 2 gives 24 and, being short, hides the footer.
		waitFor(() -> list.getAdapter().getCount() == 22);
		assertEquals(View.VISIBLE, list.getFooterVisibility());
		list.performItemClick(null, 21, 21);
		waitFor(() -> list.getAdapter().getCount() == 24);
		assertEquals(View.GONE, list.getFooterVisibility());
		list.performItemClick(null, 1, 1);
		// The detail is started for a result, so it is read from the for-result intent.
		Activity detail = open(shadowOf(contactList).getNextStartedActivityForResult().intent);
		assertTrue(text(detail, R.id.txt_contact_address).endsWith("北京海淀区"));
		click(detail, R.id.public_button_right);
		Activity change = child(detail);
		type(change, R.id.edit_contact_phone, "13900000000");
		click(change, R.id.public_button_right);
		waitFor(() -> change.isFinishing());
		giveResult(detail, change);
		assertTrue(detail.isFinishing());
		// handed on, the save has the list load again, its row now holding the new phone
		shadowOf(contactList).receiveResult(detail.getIntent(), resultOf(detail), null);
		waitFor(() -> list.getAdapter().getCount() == 22);
		assertEquals("13900000000", ((Contact) list.getItemAtPosition(1)).getTels());
		// The stored contact read at the top now has the new phone, and its city and tags are
		// unchanged.
		assertEquals("13900000000 1102 客户", contact.getString("tels") + " " + contact.getString("city") + " "
				+ contact.getString("tags"));

		// The fragment's onItemLongClick is called by reflection on row 1; the dialog's left
		// button confirms the delete, leaving 21.
		ReflectionHelpers.callInstanceMethod(linker, "onItemLongClick", ClassParameter.from(AdapterView.class, list),
				ClassParameter.from(android.view.View.class, null), ClassParameter.from(int.class, 1),
				ClassParameter.from(long.class, 1L));
		ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
		waitFor(() -> OfficeTasks.data(state).contacts.size() == 21);
	}

	@Test
	public void anOrganizationFromElsewhereIsViewedWithItsAreaEditedAndDeleted() throws Exception {
		// The organization is stored through the backend with its own area and tags, not through
		// the editor.
		send("mobile/saveOriganize.json", "ids", "101", "listid", "10", "name", "示例科技", "province", "31",
				"city", "3101", "tags", "供应商,合作");
		Activity orgList = menu(8, "actvity.contact.ContactListActivity");
		Fragment orgs = fragment(orgList, "LinkOrgFragment");
		AdapterView<?> list = (AdapterView<?>) orgs.getView().findViewById(R.id.common_list);
		// One organization plus header and footer gives 3.
		waitFor(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 1, 1);
		Activity detail = open(shadowOf(orgList).getNextStartedActivityForResult().intent);
		// The detail shows its area by name once it has loaded.
		waitFor(() -> text(detail, R.id.txt_organization_address).endsWith("上海浦东新区"));
		click(detail, R.id.public_button_right);
		Activity edit = child(detail);
		type(edit, R.id.edit_organization_phone, "021-5555");
		click(edit, R.id.public_button_right);
		waitFor(() -> edit.isFinishing());
		giveResult(detail, edit);
		JSONObject org = OfficeTasks.data(state).organizations.get(0);
		// Editing the phone keeps the stored city and tags.
		assertEquals("021-5555 3101 供应商,合作", org.getString("tels") + " " + org.getString("city") + " "
				+ org.getString("tags"));

		ReflectionHelpers.callInstanceMethod(orgs, "onItemLongClick", ClassParameter.from(AdapterView.class, list),
				ClassParameter.from(android.view.View.class, null), ClassParameter.from(int.class, 1),
				ClassParameter.from(long.class, 1L));
		ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
		waitFor(() -> OfficeTasks.data(state).organizations.isEmpty());
	}

	@Test
	public void theCommunitysProjectsShowWithTheirDetailAndByStatus() throws Exception {
		// Menu entry 5 opens the projects list.
		Activity projects = menu(5, "ProjectManagementActivity");
		Fragment pm = fragment(projects, "ProjectMangementFragment");
		PullRefreshHitMoreListView list = (PullRefreshHitMoreListView) pm.getView().findViewById(R.id.common_list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 1, 1);
		Activity detail = open(nextStarted("PmDetailActivity"));
		assertTrue(text(detail, R.id.pm_name_tv).endsWith("新版App项目"));
		// made by 李华 (102) with 张明 a member, the project is left from its detail
		AccountTasks.Space project = AccountTasks.data(state).spaces.get("302");
		// Setting creator 102 with 101 as a member makes the exit button apply to the signed-in
		// user.
		project.creatorid = "102";
		project.members.add("101");
		click(detail, R.id.exit_btn);
		// Leaving hides the exit button and removes 101 from the members.
		waitFor(() -> detail.findViewById(R.id.exit_btn).getVisibility() == View.GONE);
		assertTrue(!project.members.contains("101"));
		assertEquals("40% 新版客户端的设计、开发与上线", text(detail, R.id.progress_tv) + " " + text(detail, R.id.pm_summary));

		// The title opens a status popup; picking a status reloads the list for it.
		click(projects, R.id.public_text);
		((View) ReflectionHelpers.getField(projects, "popView")).findViewById(R.id.tv_finished).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3 && AccountTest.texts(list, new StringBuilder()).toString().contains("旧版App维护"));
		// a status with no projects leaves no footer to tap
		click(projects, R.id.public_text);
		((View) ReflectionHelpers.getField(projects, "popView")).findViewById(R.id.tv_pause).performClick();
		awaitTheApp();
		// The paused status has no projects, so no footer is left to tap.
		assertEquals(View.GONE, list.getFooterVisibility());
		// closed, the list takes no more status messages
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(projects);
		// MsgCenter keeps its listeners in mlis; after the destroy, none of them is the projects
		// fragment.
		for (Object listening : ReflectionHelpers.<List<?>>getField(com.pelmedex.helper.MsgCenter.getInstance(), "mlis"))
			assertTrue(ReflectionHelpers.getField(listening, "lis") != pm);
	}

	@Test
	public void aFormIsSavedAndTheHeadUploaded() throws Exception {
		// The profile is opened for user 101 with an empty bundle; its right button opens the form
		// list.
		Activity info = build("PersonalInfoActivity", new Intent().putExtra("userid", "101").putExtra("bundle", new Bundle()));
		click(info, R.id.public_button_right);
		Activity forms = open(nextStarted("FormListActivity"));
		ListView list = (ListView) forms.findViewById(R.id.form_list_lv);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Picks the second of the two forms.
		grid(forms, R.id.form_list_lv, 1);
		Activity form = open(nextStarted("FormDetailActivity"));
		LinearLayoutFinder items = new LinearLayoutFinder(form);
		// The form's items are built after its load, so the test waits until the labelled field
		// exists.
		waitFor(() -> items.field("部门") != null);
		items.field("部门").setText("产品部");
		click(form, R.id.public_button_rightbutton);
		waitFor(() -> form.isFinishing());
		// Saving writes the field to the backend member's department.
		assertEquals("产品部", state.members.get("101").department);
		// the save's message has the profile load its forms again, each behind a loading dialog
		awaitTheApp();
		// The profile reloads its forms and shows the new value.
		assertTrue(AccountTest.texts(info.findViewById(R.id.container_ll), new StringBuilder()).toString().contains("产品部"));

		click(forms, R.id.personal_head_layout_ln);
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_img_local_btn).performClick();
		// The local image is returned as if picked from the gallery; the crop screen that follows
		// is confirmed and its result handed back.
		giveResult(forms, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("DCIM/head.png", png()))));
		Activity crop = child(forms);
		click(crop, R.id.public_button_rightbutton);
		giveResult(forms, crop);
		// the account takes the new head, which one's profile shows on returning to it
		waitFor(() -> state.members.get("101").userhead != null && state.members.get("101").userhead
				.equals(((GlobalVar) forms.getApplication()).useraccount.getCurSocial().getIdentity().userhead150));
	}

	@Test
	public void anAppsFirstEntryIsFiledFromTheMenuAndListed() throws Exception {
		// The menu's first app has no entries yet, so its form opens at once.
		Activity empty = firstApp();
		// no entry yet: the app's form opens at once, for a new entry
		Intent newEntry = nextStarted("FormDetailActivity");
		// A mecompid of "0" marks a new entry.
		assertEquals("0", newEntry.getStringExtra("mecompid"));
		Activity form = open(newEntry);
		LinearLayoutFinder items = new LinearLayoutFinder(form);
		waitFor(() -> items.field("天数") != null);
		items.field("事由").setText("看病");
		items.field("天数").setText("1");
		// the category item is picked from the form host's tree
		items.field("类别").performClick();
		Activity category = child(form);
		ListView nodes = (ListView) category.findViewById(R.id.category_list_lv);
		waitFor(() -> nodes.getCount() == 3);
		nodes.performItemClick(null, 1, 1);
		giveResult(form, category);
		assertEquals("-病假", items.field("类别").getText().toString());
		click(form, R.id.public_button_rightbutton);
		waitFor(() -> form.isFinishing());
		// the save's message has the list load the new entry
		waitFor(() -> ((ListView) empty.findViewById(R.id.list_view)).getCount() == 3);

		// 21 later entries: pages of 20 list newest first, the footer's page going on from there
		for (int i = 2; i <= 22; i++) {
			// Each later entry is a copy of the first made by serialising and parsing it, so its
			// values object is not shared, with a new id and its own reason.
			JSONObject later = JSONObject.parseObject(OfficeTasks.data(state).appEntries.get(0).toJSONString());
			later.put("id", state.newId());
			later.getJSONObject("values").put("事由", "事由" + i);
			OfficeTasks.data(state).appEntries.add(later);
		}
		Activity news = firstApp();
		ListView list = (ListView) news.findViewById(R.id.list_view);
		// 22 entries: page one of 20 shows as 22, newest first, so row 1 holds the 22nd.
		waitFor(() -> list.getCount() == 22);
		assertEquals("事由22", ((AppFormItem) ((List<?>) list.getItemAtPosition(1)).get(0)).getValue());
		list.performItemClick(null, 21, 21);
		// The footer's page of 2 gives 24, and being short marks everything loaded.
		waitFor(() -> list.getCount() == 24);
		// a short page ends the footer
		assertEquals("数据已全部加载", ((android.widget.TextView) list.getAdapter().getView(23, null, list).findViewById(R.id.footer_more)).getText().toString());
		// Row 21 is the oldest later entry, and row 22 is the first one, filed from the form.
		assertEquals("事由2", ((AppFormItem) ((List<?>) list.getItemAtPosition(21)).get(0)).getValue());
		List<?> entry = (List<?>) list.getItemAtPosition(22);
		assertEquals("看病", ((AppFormItem) entry.get(0)).getValue());
		assertEquals("1", ((AppFormItem) entry.get(1)).getValue());
		android.view.ViewGroup row = (android.view.ViewGroup) list.getAdapter().getView(22, null, list);
		// The third child of the row shows the chosen category.
		assertEquals("-病假", ((android.widget.TextView) row.getChildAt(2).findViewById(R.id.content_tv)).getText().toString());
	}

	/** The entries of the first app the left menu lists. */
	static Activity firstApp() throws Exception {
		// The left menu lists one app; picking it opens that app's entries screen.
		Activity menu = build("MenuActivity2", null);
		waitFor(() -> ((ListView) menu.findViewById(R.id.app_list_lv)).getCount() == 1);
		grid(menu, R.id.app_list_lv, 0);
		return open(nextStarted("AppNewsActivity"));
	}

	/** The EditText of the form item whose label is the given one. */
	static class LinearLayoutFinder {
		/**
		 * Screen whose form container is searched on each call.
		 */
		final Activity activity;

		LinearLayoutFinder(Activity activity) {
			this.activity = activity;
		}

		EditText field(String label) {
			// The container is looked up on every call, so items built after construction are
			// found; null when it or the label is absent.
			android.view.ViewGroup container = (android.view.ViewGroup) activity.findViewById(R.id.base_form_container_ll);
			for (int i = 0; container != null && i < container.getChildCount(); i++) {
				android.view.View item = container.getChildAt(i);
				// Every child of the container is expected to hold a label view.
				if (label.equals(((android.widget.TextView) item.findViewById(R.id.selfName_tv)).getText().toString()))
					return (EditText) item.findViewById(R.id.content_et);
			}
			return null;
		}
	}

	static Activity open(Intent intent) throws Exception {
		// The activity class is resolved from the intent's component and run through setup, so it
		// is created, started and resumed.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	static <T> T fragment(Activity a, String simpleName) throws Exception {
		// A one-element array holds the match, since the lambda can only read effectively final
		// locals.
		final Object[] found = new Object[1];
		waitFor(() -> {
			List<Fragment> all = ((FragmentActivity) a).getSupportFragmentManager().getFragments();
			for (int i = 0; all != null && i < all.size(); i++)
				if (all.get(i) != null && all.get(i).getClass().getSimpleName().equals(simpleName)
						&& all.get(i).getView() != null)
					found[0] = all.get(i);
			return found[0] != null;
		});
		return (T) found[0];
	}

	static List<?> items(Fragment f) {
		// Reads the fragment's mList field by reflection.
		return ReflectionHelpers.getField(f, "mList");
	}

	String approvalId() {
		// The id of the first stored approval.
		return PublishTasks.data(state).approvals.get(0).getString("id");
	}
}
