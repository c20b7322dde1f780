package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Replacement of the app's backend: the office tasks. Approvals (those PublishTasks keeps, with
 * the approvers' verdicts kept here), to-do lists and their tasks, contacts and organizations of
 * a community, the areas they are placed in, the community's projects (its spaces of type "1",
 * see SocialTasks), saving the personal detail forms (shown by AccountTasks from the identity's
 * fields) and the head image; a community's apps (the apps of social-seed.json, which
 * SocialTasks.loadSeed reads before these tasks are added), each with
 * a form of its own, and the entries its members file through that form (a category item keeps the
 * picked ids, its path is read from the form host's category tree that social-seed.json adds).
 */
public class OfficeTasks {
	/** The areas: aid, pid ("1" for a province), name, pinyin. */
	static final String[][] AREAS = { { "11", "1", "北京", "beijing" }, { "1101", "11", "东城区", "dongcheng" },
			{ "1102", "11", "海淀区", "haidian" }, { "31", "1", "上海", "shanghai" },
			{ "3101", "31", "浦东新区", "pudong" }, { "3102", "31", "徐汇区", "xuhui" },
			{ "44", "1", "广东", "guangdong" }, { "4401", "44", "广州", "guangzhou" },
			{ "4403", "44", "深圳", "shenzhen" } };

	/** What these tasks keep beside the shared State. */
	public static class Data {
		/** Each verdict: approvalid, ids, status (1 granted, 0 declined), content, time. */
		public final List<JSONObject> verdicts = new ArrayList<JSONObject>();
		/** Each to-do list with the keys the app reads (TodoList). */
		public final List<JSONObject> todoLists = new ArrayList<JSONObject>();
		/** Each task with the keys the app reads (TodoItem), names left out. */
		public final List<JSONObject> todoItems = new ArrayList<JSONObject>();
		public final List<JSONObject> contacts = new ArrayList<JSONObject>();
		public final List<JSONObject> organizations = new ArrayList<JSONObject>();
		/** Each app: appid, listid, appname, compformid, selfName (its form's title), items (the names),
		 * categoryItems (a category item's name to its category tree id). */
		public final List<JSONObject> apps = new ArrayList<JSONObject>();
		/** Each entry filed through an app's form: id, formid, uid, values (item name to value). */
		public final List<JSONObject> appEntries = new ArrayList<JSONObject>();
	}

	public static Data data(State state) {
		return state.area(Data.class);
	}

	/** The keys a contact is saved from (as the request names them) and kept under. */
	private static final String[] CONTACT_KEYS = { "name", "addresses", "bankaccounts", "websites", "department",
			"emails", "IDnum", "post", "qqs", "remark", "summary", "tags", "city", "province", "tels", "oName", "sex" };
	private static final String[] ORGANIZATION_KEYS = { "name", "addresses", "taxnum", "websites",
			"registrationnum", "emails", "remark", "summary", "tags", "city", "province", "tels" };

	public static void add(final Backend backend) {
		final State state = backend.state;
		final Data d = data(state);
		final List<JSONObject> approvals = PublishTasks.data(state).approvals;

		backend.task("mobile/approval_getMyReceivedApproval.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				return approvalList(state, d, approvals, request, true);
			}
		});
		backend.task("mobile/approval_getMySendedApproval.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				return approvalList(state, d, approvals, request, false);
			}
		});

		// the verdicts given since the approval was last published or edited
		backend.task("mobile/approval_getApprovalComment.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				JSONObject approval = approval(approvals, request.need("approvalid"));
				JSONArray list = new JSONArray();
				for (JSONObject verdict : verdicts(d, approval)) {
					JSONObject ob = new JSONObject();
					ob.put("status", verdict.getIntValue("status"));
					ob.put("time", verdict.getLongValue("time"));
					ob.put("content", verdict.getString("content"));
					ob.put("identity", state.json(state.member(verdict.getString("ids"))).toJSONString());
					list.add(ob);
				}
				return Backend.answer("list", request.page(list, 20));
			}
		});

		// an approver grants (status 1) or declines (0), once for each version of the approval; its sender is told
		backend.task("mobile/approval_operateApproval.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				State.Member approver = state.member(request.need("ids"));
				JSONObject approval = approval(approvals, request.need("approvalid"));
				if (!Arrays.asList(approval.getString("identities").split(",")).contains(approver.id))
					throw new Fail("您不是该审批的审批人");
				for (JSONObject verdict : verdicts(d, approval))
					if (verdict.getString("ids").equals(approver.id))
						throw new Fail("您已审批过该审批");
				String status = request.need("status");
				if (!status.equals("0") && !status.equals("1"))
					throw new Fail("审批状态错误");
				JSONObject verdict = new JSONObject();
				verdict.put("approvalid", approval.getString("id"));
				verdict.put("ids", approver.id);
				verdict.put("status", Integer.parseInt(status));
				verdict.put("content", request.get("content", ""));
				verdict.put("time", Math.max(System.currentTimeMillis(), approval.getLongValue("time") + 1));
				d.verdicts.add(verdict);
				MessageTasks.notifyPerson(state, approval.getString("identity"), status.equals("1") ? 7 : 8, approver.name
						+ (status.equals("1") ? "同意了" : "拒绝了") + "你的审批：" + approval.getString("title"), approval.getString("listid"), approval.getIntValue("id"));
				return null;
			}
		});

		// the lists the identity ids created in the community (and the space, when one is given)
		backend.task("mobile/gettodolist.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String ids = state.member(request.need("ids")).id;
				String listid = request.need("listid");
				String spaceid = request.get("spaceid");
				JSONArray found = new JSONArray();
				for (JSONObject list : d.todoLists)
					if (list.getString("createid").equals(ids) && list.getString("listid").equals(listid)
							&& (blank(spaceid) || spaceid.equals(list.getString("spaceid"))))
						found.add(withName(state, list, "createid", "createname"));
				return Backend.answer("todolist", pageNo(found, request));
			}
		});

		backend.task("mobile/createtodolist.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				State.Member creator = state.member(request.need("ids"));
				JSONObject list = new JSONObject();
				list.put("id", Integer.parseInt(state.newId()));
				list.put("listname", request.need("todolistname"));
				list.put("listdesc", request.get("todolistdesc"));
				list.put("createid", creator.id);
				list.put("listid", request.need("listid"));
				String spaceid = blank(request.get("spaceid")) ? "0" : request.get("spaceid");
				list.put("spaceid", spaceid);
				list.put("isSpace", spaceid.equals("0") ? 0 : 1);
				list.put("state", 0);
				list.put("isdefault", 0);
				list.put("createTime", System.currentTimeMillis());
				d.todoLists.add(list);
				return null;
			}
		});

		/*
		 * Tasks of state status: those of the list todolistid when it is given; else type "1"
		 * those ids is charged with, "0" those ids created, "-1" those of the space spaceid.
		 */
		backend.task("mobile/gettodoitemlist.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String ids = state.member(request.need("ids")).id;
				String status = request.need("status");
				String todolistid = request.get("todolistid");
				String type = request.get("type");
				JSONArray found = new JSONArray();
				for (JSONObject item : d.todoItems) {
					boolean mine = todolistid != null ? todolistid.equals(item.getString("typeid"))
							: "1".equals(type) ? ids.equals(item.getString("receivedid"))
							: "-1".equals(type) ? item.getString("spaceid").equals(request.get("spaceid"))
							: ids.equals(item.getString("createid"));
					if (mine && status.equals(item.getString("state")))
						found.add(todoJson(state, item));
				}
				return Backend.answer("itemlist", pageNo(found, request));
			}
		});

		backend.task("mobile/createtodoitem.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				State.Member creator = state.member(request.need("ids"));
				JSONObject item = new JSONObject();
				item.put("id", Integer.parseInt(state.newId()));
				item.put("createid", creator.id);
				item.put("listid", request.need("listid"));
				item.put("state", 0);
				item.put("createTime", System.currentTimeMillis());
				item.put("starttime", System.currentTimeMillis());
				fillTodo(state, item, request);
				d.todoItems.add(item);
				return null;
			}
		});

		backend.task("mobile/updatetodoitem.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				state.member(request.need("ids"));
				fillTodo(state, todoItem(d, request.need("todoitemid")), request);
				return null;
			}
		});

		backend.task("mobile/updateFinishStatus.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				State.Member member = state.member(request.need("ids"));
				JSONObject item = todoItem(d, request.need("todoitemid"));
				boolean finish = request.need("isfinish").equals("1");
				item.put("state", finish ? 1 : 0);
				item.put("finishid", finish ? member.id : "0");
				item.put("updateTime", finish ? System.currentTimeMillis() : 0);
				return null;
			}
		});

		backend.task("mobile/deletetodoitem.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String ids = state.member(request.need("ids")).id;
				JSONObject item = todoItem(d, request.need("todoitemid"));
				if (!ids.equals(item.getString("createid")))
					throw new Fail("您无权删除该任务！");
				d.todoItems.remove(item);
				return null;
			}
		});

		backend.task("mobile/getContactlist.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				return entries(d.contacts, request);
			}
		});
		backend.task("mobile/getOriganizelist.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				return entries(d.organizations, request);
			}
		});
		backend.task("mobile/saveContact.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				JSONObject contact = save(state, d.contacts, request, CONTACT_KEYS);
				contact.put("oname", contact.remove("oName"));
				return null;
			}
		});
		backend.task("mobile/saveOriganize.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				save(state, d.organizations, request, ORGANIZATION_KEYS);
				return null;
			}
		});
		backend.task("mobile/deleteContact.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				d.contacts.remove(entry(d.contacts, request.need("cid")));
				return null;
			}
		});
		backend.task("mobile/deleteOriganize.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				d.organizations.remove(entry(d.organizations, request.need("oid")));
				return null;
			}
		});

		// the names of the community's organizations
		backend.task("mobile/queryOriganize.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String listid = request.need("listid");
				JSONArray names = new JSONArray();
				for (JSONObject organization : d.organizations)
					if (organization.getString("listid").equals(listid))
						names.add(organization.getString("name"));
				return Backend.answer("list", names);
			}
		});

		backend.task("mobile/area_item.json", new Backend.Task() {
			public JSONObject answer(Request request) {
				JSONArray list = new JSONArray();
				for (String[] area : AREAS) {
					JSONObject ob = new JSONObject();
					ob.put("aid", area[0]);
					ob.put("pid", area[1]);
					ob.put("value", area[2]);
					ob.put("pinyin", area[3]);
					list.add(ob);
				}
				return Backend.answer("list", list);
			}
		});

		// the community's projects of the status, each with what SocialTasks keeps of it
		backend.task("mobile/list_getpmlistbylistidandstatus.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String ids = state.member(request.need("ids")).id;
				String listid = request.need("listid");
				String name = request.get("name");
				JSONArray found = new JSONArray();
				for (AccountTasks.Space space : AccountTasks.data(state).spaces.values()) {
					JSONObject project = SocialTasks.data(state).projects.get(space.id);
					if (!space.listid.equals(listid) || project == null || !request.need("status").equals(project.getString("status"))
							|| (!blank(name) && !space.listname.contains(name)))
						continue;
					State.Member creator = state.members.get(space.creatorid);
					JSONObject ob = new JSONObject();
					ob.put("id", Long.parseLong(space.id));
					ob.put("name", space.listname);
					ob.put("responseperson", creator == null ? "" : creator.name);
					ob.put("membercount", space.members.size());
					ob.put("isexist", space.members.contains(ids) || ids.equals(space.creatorid));
					ob.put("icon", creator == null ? null : creator.userhead);
					ob.putAll(project);
					found.add(ob);
				}
				return Backend.answer("pmlist", request.page(found, 20));
			}
		});

		// a personal detail form's items (items: [{name, value}]) saved into the identity uid
		backend.task("form/mobile/zzlformsave", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				State.Member member = state.member(request.need("uid"));
				String id = request.need("id");
				JSONArray items = JSON.parseArray(request.need("items"));
				for (String[][] form : AccountTasks.FORMS)
					if (form[0][0].equals(id)) {
						for (int i = 0; i < items.size(); i++)
							for (int j = 1; j < form.length; j++)
								if (form[j][0].equals(items.getJSONObject(i).getString("name")))
									setField(member, form[j][1], items.getJSONObject(i).getString("value"));
						return null;
					}
				throw new Fail("表单不存在");
			}
		});

		// the apps of the community listid
		backend.task("app/mobile/queryAppBylistid.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				state.member(request.need("ids"));
				String listid = request.need("listid");
				JSONArray found = new JSONArray();
				for (JSONObject app : d.apps)
					if (app.getString("listid").equals(listid)) {
						JSONObject ob = new JSONObject();
						ob.put("appid", app.getIntValue("appid"));
						ob.put("appname", app.getString("appname"));
						ob.put("compformid", app.getString("compformid"));
						found.add(ob);
					}
				return Backend.answer("applist", found);
			}
		});

		// the entries the identity ids filed through the app applyid's form, each under its id, paged newest first
		backend.task("app/mobile/queryCompFormBycompid.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String ids = state.member(request.need("ids")).id;
				JSONObject app = app(d, request.need("applyid"));
				JSONArray found = new JSONArray();
				for (JSONObject entry : d.appEntries)
					if (entry.getString("formid").equals(app.getString("compformid")) && entry.getString("uid").equals(ids))
						found.add(0, entry);
				JSONObject formlist = new JSONObject();
				for (Object o : pageNo(found, request)) {
					JSONObject entry = (JSONObject) o;
					JSONArray items = new JSONArray();
					for (Object name : app.getJSONArray("items")) {
						JSONObject item = appItem(state, app, (String) name, entry.getJSONObject("values").getString((String) name));
						item.put("formid", entry.getString("formid"));
						item.put("mecompformid", entry.getString("id"));
						items.add(item);
					}
					formlist.put(entry.getString("id"), items);
				}
				return Backend.answer("formlist", formlist);
			}
		});

		// each app's form: the entry mecompid (none for "0") and saving into it, or into a new one
		for (final JSONObject app : d.apps) {
			backend.task("form/mobile/zzlformmecomp/" + app.getString("compformid"), new Backend.Task() {
				public JSONObject answer(Request request) throws Fail {
					state.member(request.need("uid"));
					JSONObject entry = appEntry(d, request.need("mecompid"));
					JSONArray block = new JSONArray();
					for (Object name : app.getJSONArray("items"))
						block.add(appItem(state, app, (String) name,
								entry == null ? "" : entry.getJSONObject("values").getString((String) name)));
					JSONArray itemList = new JSONArray();
					itemList.add(block);
					JSONObject ob = new JSONObject();
					ob.put("id", app.getString("compformid"));
					ob.put("selfName", app.getString("selfName"));
					ob.put("itemList", itemList);
					return Backend.answer("form", ob);
				}
			});
			backend.task("form/mobile/zzlformsave/" + app.getString("compformid"), new Backend.Task() {
				public JSONObject answer(Request request) throws Fail {
					String uid = state.member(request.need("uid")).id;
					JSONObject entry = appEntry(d, request.need("mecompid"));
					if (entry == null) {
						entry = new JSONObject();
						entry.put("id", state.newId());
						entry.put("formid", app.getString("compformid"));
						entry.put("uid", uid);
						entry.put("values", new JSONObject());
						d.appEntries.add(entry);
					} else if (!entry.getString("uid").equals(uid))
						throw new Fail("只能修改自己的记录");
					JSONArray items = JSON.parseArray(request.need("items"));
					for (int i = 0; i < items.size(); i++)
						if (app.getJSONArray("items").contains(items.getJSONObject(i).getString("name")))
							entry.getJSONObject("values").put(items.getJSONObject(i).getString("name"),
									items.getJSONObject(i).getString("value"));
					return null;
				}
			});
		}

		// the uploaded img becomes the head image of the identity ids
		backend.task("mobile/user_modifyHeadImage.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				State.Member member = state.member(request.need("ids"));
				Request.Upload img = request.file("img");
				if (img == null)
					throw new Fail("缺少参数：img");
				member.userhead = img.url;
				member.userhead150 = img.url;
				return Backend.answer("userhead", img.url);
			}
		});
	}

	/**
	 * The item name of an app's form with its value; a category item also names its tree
	 * (valuelist) and the path of the picked ids value (",21" gives "-年假") as cvalue.
	 */
	static JSONObject appItem(State state, JSONObject app, String name, String value) {
		JSONObject categoryItems = app.getJSONObject("categoryItems");
		String tree = categoryItems == null ? null : categoryItems.getString(name);
		if (tree == null)
			return AccountTasks.item(name, value, "text");
		JSONObject item = AccountTasks.item(name, value, "category");
		item.put("valuelist", tree);
		String path = "";
		for (String id : (value == null ? "" : value).split(","))
			for (Object node : FeedTasks.data(state).categories.get(tree).getJSONArray("itemlist"))
				if (((JSONObject) node).getString("id").equals(id))
					path += "-" + ((JSONObject) node).getString("name");
		item.put("cvalue", path);
		return item;
	}

	static JSONObject app(Data d, String appid) throws Fail {
		for (JSONObject app : d.apps)
			if (app.getString("appid").equals(appid))
				return app;
		throw new Fail("应用不存在");
	}

	/** The entry id, or null for "0" (a new one). */
	static JSONObject appEntry(Data d, String id) throws Fail {
		if (id.equals("0"))
			return null;
		for (JSONObject entry : d.appEntries)
			if (entry.getString("id").equals(id))
				return entry;
		throw new Fail("记录不存在");
	}

	/** Received: the approvals ids is an approver of; sent: those ids started. Newest first. */
	static JSONObject approvalList(State state, Data d, List<JSONObject> approvals, Request request,
			boolean received) throws Fail {
		String ids = state.member(request.need("ids")).id;
		JSONArray found = new JSONArray();
		for (JSONObject approval : approvals) {
			boolean mine = received ? Arrays.asList(approval.getString("identities").split(",")).contains(ids)
					: approval.getString("identity").equals(ids);
			if (!mine)
				continue;
			JSONObject ob = new JSONObject();
			ob.put("id", approval.getIntValue("id"));
			ob.put("title", approval.getString("title"));
			ob.put("content", approval.getString("content"));
			ob.put("from", approval.containsKey("from") ? approval.getIntValue("from") : 1);
			ob.put("time", approval.getLongValue("time"));
			ob.put("status", status(d, approval));
			ob.put("identity", state.json(state.member(approval.getString("identity"))).toJSONString());
			JSONArray approvers = new JSONArray();
			for (String id : approval.getString("identities").split(","))
				approvers.add(state.json(state.member(id)));
			ob.put("identities", approvers.toJSONString());
			ob.put("configlist", approval.getString("configlist"));
			found.add(0, ob);
		}
		return Backend.answer("list", request.page(found, 20));
	}

	/** 0 awaiting verdicts, 1 declined by an approver, 2 granted by every approver. */
	static int status(Data d, JSONObject approval) {
		List<JSONObject> verdicts = verdicts(d, approval);
		int granted = 0;
		for (JSONObject verdict : verdicts) {
			if (verdict.getIntValue("status") == 0)
				return 1;
			granted++;
		}
		return granted == approval.getString("identities").split(",").length ? 2 : 0;
	}

	static List<JSONObject> verdicts(Data d, JSONObject approval) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject verdict : d.verdicts)
			if (verdict.getString("approvalid").equals(approval.getString("id"))
					&& verdict.getLongValue("time") > approval.getLongValue("time"))
				list.add(verdict);
		return list;
	}

	static JSONObject approval(List<JSONObject> approvals, String id) throws Fail {
		for (JSONObject approval : approvals)
			if (approval.getString("id").equals(id))
				return approval;
		throw new Fail("审批不存在");
	}

	static JSONObject todoItem(Data d, String id) throws Fail {
		for (JSONObject item : d.todoItems)
			if (item.getString("id").equals(id))
				return item;
		throw new Fail("任务不存在");
	}

	/** The fields create and update share; receivedid must name an identity. */
	static void fillTodo(State state, JSONObject item, Request request) throws Fail {
		item.put("todoname", request.need("todoname"));
		item.put("tododesc", request.get("tododesc"));
		item.put("endtime", Long.parseLong(request.need("endtime")));
		item.put("priority", request.number("priority", 0));
		item.put("receivedid", state.member(request.need("receivedid")).id);
		item.put("typeid", request.get("typeid", "0"));
		item.put("spaceid", blank(request.get("spaceid")) ? "0" : request.get("spaceid"));
	}

	static JSONObject todoJson(State state, JSONObject item) {
		JSONObject ob = withName(state, item, "createid", "createname");
		ob = withName(state, ob, "receivedid", "recivename");
		return withName(state, ob, "finishid", "finishname");
	}

	/** A copy of ob with the name of the identity under idKey put under nameKey. */
	static JSONObject withName(State state, JSONObject ob, String idKey, String nameKey) {
		JSONObject copy = new JSONObject(new java.util.LinkedHashMap<String, Object>(ob));
		copy.put(nameKey, state.name(ob.getString(idKey)));
		return copy;
	}

	/** The contacts or organizations of the community listid, a page (pageno from 1) at a time. */
	static JSONObject entries(List<JSONObject> all, Request request) throws Fail {
		String listid = request.need("listid");
		JSONArray found = new JSONArray();
		for (JSONObject entry : all)
			if (entry.getString("listid").equals(listid))
				found.add(entry);
		return Backend.answer("list", pageNo(found, request));
	}

	static JSONObject entry(List<JSONObject> all, String id) throws Fail {
		for (JSONObject entry : all)
			if (entry.getString("id").equals(id))
				return entry;
		throw new Fail("记录不存在");
	}

	/** A new entry, or the entry id saved again by its creator; keys not sent are cleared. */
	static JSONObject save(State state, List<JSONObject> all, Request request, String[] keys) throws Fail {
		State.Member member = state.member(request.need("ids"));
		request.need("name");
		JSONObject entry;
		if (request.get("id") != null) {
			entry = entry(all, request.get("id"));
			if (!entry.getString("ids").equals(member.id))
				throw new Fail("只能修改自己添加的记录");
		} else {
			entry = new JSONObject();
			entry.put("id", Integer.parseInt(state.newId()));
			entry.put("ids", member.id);
			entry.put("listid", member.listid);
			entry.put("userid", request.get("userid"));
			all.add(entry);
		}
		for (String key : keys)
			entry.put(key, request.get(key));
		return entry;
	}

	static void setField(State.Member member, String field, String value) {
		if (field.equals("name"))
			member.name = value;
		else if (field.equals("sex"))
			member.sex = value.equals("男") ? "0" : value.equals("女") ? "1" : member.sex;
		else if (field.equals("phone"))
			member.phone = value;
		else if (field.equals("mail"))
			member.mail = value;
		else if (field.equals("department"))
			member.department = value;
		else if (field.equals("responsibility"))
			member.responsibility = value;
		else
			member.summary = value;
	}

	/** The page pageno (from 1) of pagesize. */
	static List<Object> pageNo(JSONArray all, Request request) {
		int size = Math.max(request.number("pagesize", 20), 1);
		int start = Math.min((Math.max(request.number("pageno", 1), 1) - 1) * size, all.size());
		return all.subList(start, Math.min(start + size, all.size()));
	}

	static boolean blank(String value) {
		return value == null || value.length() == 0 || value.equals("0") || value.equals("null");
	}
}
