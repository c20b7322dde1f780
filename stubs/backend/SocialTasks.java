package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement of the app's backend: the tasks of communities, members and public spaces (the
 * members of a community with the follow flags, follows and fans, the members of a space, spaces
 * by type and by keyword, searching, creating and joining communities, inviting phone contacts).
 * Follows are the State's, shared with identity_UserFocusOp; spaces are AccountTasks'. More
 * communities and the spaces come from social-seed.json beside the seed (see loadSeed).
 */
public class SocialTasks {

	/** What these tasks keep beside the shared State and AccountTasks' spaces. */
	public static class Data {
		/** Space id to its type: "0" organisation, "1" project, "2" group, "3" activity. */
		public final Map<String, String> spaceTypes = new HashMap<String, String>();
		/** Project space id to its status (0 in progress, 1 finished, 2 paused, 3 cancelled, 4 expired),
		 * percent, descr, starttime and endtime (milliseconds). */
		public final Map<String, JSONObject> projects = new HashMap<String, JSONObject>();
		/** Community id to its way of joining: 0 plain, 1 by invitation, 2 by link; a reason is asked for 1 and 2. */
		public final Map<String, Integer> activeTypes = new HashMap<String, Integer>();
		/** Communities that take no applications. */
		public final List<String> closed = new ArrayList<String>();
		/** Each invitation: the inviting identity, the community and a phone number. */
		public final List<String[]> invitations = new ArrayList<String[]>();
		/** Each application to join: community, user, name and reason. */
		public final List<String[]> applications = new ArrayList<String[]>();
	}

	public static Data data(State state) {
		return state.area(Data.class);
	}

	public static void add(final Backend backend) {
		final State state = backend.state;
		final Data d = data(state);
		final AccountTasks.Data spaces = AccountTasks.data(state);
		loadSeed(state, new File(Backend.seedFile().getParentFile(), "social-seed.json"));

		// the members of the community listid, each with isfocus (ids follows him) and isfocused
		backend.task("mobile/identity_queryUsersInNetWithFocusFlag.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				State.Member me = state.member(request.need("ids"));
				String listid = request.need("listid");
				String name = request.get("name");
				List<State.Member> found = new ArrayList<State.Member>();
				for (State.Member member : state.members.values())
					if (member.listid.equals(listid) && (name == null || name.length() == 0
							|| (member.name != null && member.name.contains(name))))
						found.add(member);
				return withFlags(state, me, request.page(found, 20), "list");
			}
		});

		// the identities ids follows
		backend.task("mobile/identity_getMyLovers.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				State.Member me = state.member(request.need("ids"));
				List<State.Member> found = new ArrayList<State.Member>();
				for (String id : state.focusOf(me.id))
					if (state.members.containsKey(id))
						found.add(state.members.get(id));
				return withFlags(state, me, found, "list");
			}
		});

		// the identities that follow ids
		backend.task("mobile/identity_getLoveMeUser.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				State.Member me = state.member(request.need("ids"));
				List<State.Member> found = new ArrayList<State.Member>();
				for (State.Member member : state.members.values())
					if (state.focusOf(member.id).contains(me.id))
						found.add(member);
				return withFlags(state, me, found, "list");
			}
		});

		backend.task("mobile/space_getMembers.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				State.Member me = state.member(request.need("ids"));
				AccountTasks.Space space = AccountTasks.space(spaces, request.need("spaceid"));
				List<State.Member> found = new ArrayList<State.Member>();
				for (String id : space.members)
					if (state.members.containsKey(id))
						found.add(state.members.get(id));
				return withFlags(state, me, request.page(found, 20), "members");
			}
		});

		backend.task("mobile/space_getspacesbytype.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String type = request.need("type");
				return spacesAnswer(state, d, spaces, request, type, null);
			}
		});

		backend.task("mobile/space_searchspacesbykey.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				return spacesAnswer(state, d, spaces, request, null, request.need("keyword"));
			}
		});

		// the communities whose name holds name, all without it
		backend.task("mobile/list_searchLists.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String name = request.get("name");
				List<State.Social> found = new ArrayList<State.Social>();
				for (State.Social social : state.socials.values())
					if (name == null || name.length() == 0 || social.listname.contains(name))
						found.add(social);
				JSONArray list = new JSONArray();
				for (State.Social social : request.page(found, 20)) {
					int count = 0;
					for (State.Member member : state.members.values())
						if (member.listid.equals(social.id))
							count++;
					JSONObject ob = new JSONObject();
					ob.put("id", social.id);
					ob.put("listname", social.listname);
					ob.put("listdesc", social.listdesc);
					ob.put("creatorid", social.creatorid);
					ob.put("nickname", state.name(social.creatorid));
					ob.put("countUser", String.valueOf(count));
					ob.put("canApplyFlag", !d.closed.contains(social.id));
					ob.put("activeType", activeType(d, social.id));
					list.add(ob);
				}
				return Backend.answer("list", list);
			}
		});

		/*
		 * The user joins the community under the name he gives (name, or username), with the reason
		 * the app asks for types 1 and 2; he and its creator are told. The answer holds his new identity.
		 */
		backend.task("mobile/user_joinlist.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				State.User user = state.user(request.need("userid"));
				State.Social social = state.socials.get(request.need("listid"));
				if (social == null)
					throw new Fail("社区不存在");
				if (d.closed.contains(social.id))
					throw new Fail("该社区不接受申请");
				for (State.Member member : state.identities(user.userid))
					if (member.listid.equals(social.id))
						throw new Fail("已经是该社区的成员");
				String name = request.get("name") != null ? request.get("name") : request.need("username");
				if (name.length() == 0)
					throw new Fail("缺少参数：name");
				d.applications.add(new String[] { social.id, user.userid, name, request.get("reason", "").trim() });
				State.Member member = newMember(state, user, social.id, name);
				member.department = request.get("department");
				for (State.Member mine : state.identities(user.userid))
					MessageTasks.notifyPerson(state, mine.id, 1, "你已加入" + social.listname + "，<a href='list/" + social.id + "'>进入</a>", social.id, 0);
				MessageTasks.notifyPerson(state, social.creatorid, 4, name + "加入了社区", social.id, 0);
				return Backend.answer("identity", state.json(member));
			}
		});

		// a new community, created by the user, who becomes its first member
		backend.task("mobile/user_createlist.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				State.User user = state.user(request.need("userid"));
				State.Social social = new State.Social();
				social.id = state.newId();
				social.listname = request.need("listname");
				social.listdesc = request.need("listdesc");
				social.phonenum = request.need("username");
				state.socials.put(social.id, social);
				social.creatorid = newMember(state, user, social.id, user.truename).id;
				return Backend.answer("list", state.json(social, state.members.get(social.creatorid)));
			}
		});

		// mobiles: the numbers, comma separated, ids invites into listid
		backend.task("mobile/inviteFriendsByPhone.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				State.Member me = state.member(request.need("ids"));
				if (!me.listid.equals(request.need("listid")))
					throw new Fail("不是该社区的成员");
				int count = 0;
				for (String phone : request.need("mobiles").split(","))
					if (phone.trim().length() > 0) {
						d.invitations.add(new String[] { me.id, me.listid, phone.trim() });
						count++;
						State.User invited = state.userByLogin(phone.trim());
						for (State.Member his : state.identities(invited == null ? null : invited.userid))
							MessageTasks.notifyPerson(state, his.id, 5, me.name + "邀请你加入" + state.socials.get(me.listid).listname, me.listid, 0);
					}
				if (count == 0)
					throw new Fail("缺少参数：mobiles");
				return null;
			}
		});
	}

	static int activeType(Data d, String listid) {
		Integer type = d.activeTypes.get(listid);
		return type == null ? 0 : type;
	}

	static State.Member newMember(State state, State.User user, String listid, String name) {
		State.Member member = new State.Member();
		member.id = state.newId();
		member.userid = user.userid;
		member.listid = listid;
		member.name = name;
		member.phone = user.phone;
		member.mail = user.email;
		state.members.put(member.id, member);
		return member;
	}

	/** The answer of the members under key, each with isfocus (me follows him) and isfocused. */
	static JSONObject withFlags(State state, State.Member me, List<State.Member> members, String key) {
		JSONArray list = new JSONArray();
		for (State.Member member : members) {
			JSONObject ob = state.json(member);
			ob.put("isfocus", state.focusOf(me.id).contains(member.id) ? "1" : "0");
			ob.put("isfocused", state.focusOf(member.id).contains(me.id) ? "1" : "0");
			list.add(ob);
		}
		return Backend.answer(key, list);
	}

	/** The spaces of the community listid of the type, or whose name holds keyword. */
	static JSONObject spacesAnswer(State state, Data d, AccountTasks.Data spaces, Request request,
			String type, String keyword) throws Fail {
		State.Member me = state.member(request.need("ids"));
		String listid = request.need("listid");
		List<AccountTasks.Space> found = new ArrayList<AccountTasks.Space>();
		for (AccountTasks.Space space : spaces.spaces.values())
			if (space.listid.equals(listid) && (type == null || type.equals(d.spaceTypes.get(space.id)))
					&& (keyword == null || space.listname.contains(keyword)))
				found.add(space);
		JSONArray json = new JSONArray();
		for (AccountTasks.Space space : request.page(found, 20)) {
			JSONObject ob = new JSONObject();
			ob.put("id", Integer.parseInt(space.id));
			ob.put("listname", space.listname);
			ob.put("creatorname", state.name(space.creatorid));
			ob.put("membercount", space.members.size());
			ob.put("status", space.members.contains(me.id) || me.id.equals(space.creatorid) ? 1 : 0);
			ob.put("listtype", d.spaceTypes.get(space.id));
			ob.put("istop", Integer.parseInt(space.istop));
			json.add(ob);
		}
		return Backend.answer("json", json);
	}

	/**
	 * social-seed.json: socials and members as in the seed, added to the State; spaces, each with
	 * its id, listid, listname, creatorid, type and its members' ids (a project also its project, see
	 * Data.projects); activeTypes (community id to type) and closed (ids of communities taking no
	 * applications); the apps of OfficeTasks and the form host's category trees (FeedTasks) by id.
	 * New ids continue after it.
	 */
	static void loadSeed(State state, File file) {
		if (!file.exists())
			return;
		JSONObject ob;
		try {
			ob = State.parse(file);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		state.read(ob);
		Data d = data(state);
		JSONArray list = ob.getJSONArray("spaces");
		for (int i = 0; list != null && i < list.size(); i++) {
			JSONObject s = list.getJSONObject(i);
			AccountTasks.Space space = new AccountTasks.Space();
			space.id = state.seen(s.getString("id"));
			space.listid = s.getString("listid");
			space.listname = s.getString("listname");
			space.creatorid = s.getString("creatorid");
			space.members.add(space.creatorid);
			for (Object id : s.getJSONArray("members"))
				space.members.add((String) id);
			AccountTasks.data(state).spaces.put(space.id, space);
			d.spaceTypes.put(space.id, s.getString("type"));
			if (s.containsKey("project"))
				d.projects.put(space.id, s.getJSONObject("project"));
		}
		JSONObject types = ob.getJSONObject("activeTypes");
		for (String id : types.keySet())
			d.activeTypes.put(id, types.getInteger(id));
		for (Object id : ob.getJSONArray("closed"))
			d.closed.add((String) id);
		for (Object app : ob.getJSONArray("apps"))
			OfficeTasks.data(state).apps.add((JSONObject) app);
		JSONObject trees = ob.getJSONObject("categories");
		for (String id : trees.keySet())
			FeedTasks.data(state).categories.put(id, trees.getJSONObject(id));
	}
}
