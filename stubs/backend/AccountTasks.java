package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Replacement of the app's backend: the account and profile tasks (phone codes, register,
 * passwords, feedback, a person's and a space's profile, follow, spaces joined and quit, user
 * details and the personal detail forms of the form host). A phone code is not sent by SMS: the
 * server prints it on its console ("短信验证码 ... 发往 ...") and keeps it until it is checked.
 */
public class AccountTasks {

	/** A space of a community; its members are identity ids. */
	public static class Space {
		public String id;
		public String listid;
		public String listname;
		/** The identity that created it. */
		public String creatorid;
		/** "1" when the space is the community's top space, which nobody joins or quits. */
		public String istop = "0";
		public final Set<String> members = new LinkedHashSet<String>();
		/** Ids of the posts published into it. */
		public final Set<String> posts = new LinkedHashSet<String>();
	}

	/** What these tasks keep beside the shared State. */
	public static class Data {
		/** Phone to the code sent to it and not yet checked. */
		public final Map<String, String> codes = new HashMap<String, String>();
		/** Phones whose code was checked, until they register or set a password. */
		public final Set<String> checked = new LinkedHashSet<String>();
		public final Map<String, Space> spaces = new LinkedHashMap<String, Space>();
		/** Each feedback as sent. */
		public final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	}

	public static Data data(State state) {
		return state.area(Data.class);
	}

	/**
	 * The personal detail forms: form id, its title, then for each item its name, the Member
	 * field it shows and its type. The forms show the identity's own fields.
	 */
	static final String[][][] FORMS = {
			{ { "1", "基本信息" }, { "姓名", "name", "text" }, { "性别", "sex", "text" },
					{ "手机", "phone", "phone" }, { "邮箱", "mail", "text" } },
			{ { "2", "工作信息" }, { "部门", "department", "text" }, { "职务", "responsibility", "text" },
					{ "简介", "summary", "text" } } };

	private static final Random random = new Random();

	public static void add(final Backend backend) {
		final State state = backend.state;
		final Data d = data(state);

		// a code for a phone that has no account yet
		backend.task("mobile/user_registerPhoneConfirm.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String phone = request.need("mobilephone");
				if (state.userByLogin(phone) != null)
					throw new Fail("该手机号码已注册");
				sendCode(d, phone);
				return null;
			}
		});

		// a code for the phone of an account, to set a new password
		backend.task("mobile/user_checkPhoneConfirm.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String phone = request.need("mobilephone");
				if (state.userByLogin(phone) == null)
					throw new Fail("该手机号码未注册");
				sendCode(d, phone);
				return null;
			}
		});

		backend.task("mobile/user_toCheckPhoneConfirm.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String phone = request.need("mobilephone");
				String code = d.codes.get(phone);
				if (code == null || !code.equals(request.need("key")))
					throw new Fail("验证码错误");
				d.codes.remove(phone);
				d.checked.add(phone);
				return null;
			}
		});

		// by phone (checked before) or by email; answers as the login does
		backend.task("mobile/user_register.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String email = request.get("email");
				String phone = request.need("phone");
				boolean byEmail = email != null && email.length() > 0;
				if (!byEmail && !d.checked.contains(phone))
					throw new Fail("手机号码未验证");
				if (state.userByLogin(phone) != null || (byEmail && state.userByLogin(email) != null))
					throw new Fail("该账号已注册");
				State.User user = new State.User();
				user.userid = state.newId();
				user.email = byEmail ? email : null;
				user.phone = phone;
				user.password = request.need("password");
				user.truename = request.need("truename");
				state.users.put(user.userid, user);
				d.checked.remove(phone);
				// an identity in each community that invited the phone or e-mail
				Set<String> invited = new LinkedHashSet<String>();
				for (String[] invitation : SocialTasks.data(state).invitations)
					if ((invitation[2].equals(phone) || invitation[2].equals(email)) && invited.add(invitation[1]))
						SocialTasks.newMember(state, user, invitation[1], user.truename);
				JSONObject answer = new JSONObject();
				answer.put("userid", user.userid);
				answer.put("list", state.socialsOf(user.userid));
				return answer;
			}
		});

		/*
		 * mobilephone is the login name. With repassword (the forgotten password) the phone's code
		 * must have been checked and both passwords agree.
		 */
		backend.task("mobile/user_modifyPassword.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String name = request.need("mobilephone");
				State.User user = state.userByLogin(name);
				if (user == null)
					throw new Fail("用户不存在");
				String password = request.need("password");
				String repassword = request.get("repassword");
				if (repassword != null) {
					if (!d.checked.remove(name))
						throw new Fail("手机号码未验证");
					if (!repassword.equals(password))
						throw new Fail("两次输入的密码不一致");
				}
				user.password = password;
				return Backend.answer("info", "修改密码成功");
			}
		});

		backend.task("mobile/user_feedback.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				request.need("content");
				d.feedback.add(new LinkedHashMap<String, String>(request.fields));
				return null;
			}
		});

		// the posts of the identity ids (members-only space posts only for their space's members),
		// newest first, ten from start, and his counters
		backend.task("mobile/abs_queryuserabsbyids.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				State.Member viewer = state.member(request.need("curids"));
				State.Member member = state.member(request.need("ids"));
				List<State.Post> found = new ArrayList<State.Post>();
				for (State.Post post : state.posts)
					if (post.ids.equals(member.id) && PublishTasks.sees(state, viewer.id, post))
						found.add(post);
				Collections.reverse(found);
				int fans = 0;
				for (Map.Entry<String, Set<String>> e : state.focus.entrySet())
					if (e.getValue().contains(member.id))
						fans++;
				JSONObject summary = counters(found);
				summary.put("mylovercount", String.valueOf(state.focusOf(member.id).size()));
				summary.put("lovemecount", String.valueOf(fans));
				summary.put("collectioncount",
						String.valueOf(FeedTasks.collectionsOf(FeedTasks.data(state).collections, member.id).size()));
				summary.put("ismyfocus", state.focusOf(viewer.id).contains(member.id) ? "1" : "0");
				JSONObject answer = new JSONObject();
				answer.put("usersummary", summary);
				answer.put("json", state.json(request.page(found, 10)));
				answer.put("count", String.valueOf(found.size()));
				return answer;
			}
		});

		// type "0" follows tid, "1" stops following
		backend.task("mobile/identity_UserFocusOp.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				State.Member member = state.member(request.need("ids"));
				State.Member target = state.member(request.need("tid"));
				if (member.id.equals(target.id))
					throw new Fail("不能关注自己");
				if ("0".equals(request.need("type")))
					state.focusOf(member.id).add(target.id);
				else
					state.focusOf(member.id).remove(target.id);
				return null;
			}
		});

		// status for ids: "2" creator, "1" member, "0" neither
		backend.task("mobile/space_getabsbyspaceid.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				Space space = space(d, request.need("spaceid"));
				String ids = state.member(request.need("ids")).id;
				List<State.Post> found = new ArrayList<State.Post>();
				for (State.Post post : state.posts)
					if (space.posts.contains(post.id) && PublishTasks.sees(state, ids, post))
						found.add(post);
				Collections.reverse(found);
				JSONObject summary = counters(found);
				summary.put("id", space.id);
				summary.put("listid", space.listid);
				summary.put("membercount", String.valueOf(space.members.size()));
				summary.put("blogcount", String.valueOf(found.size()));
				summary.put("istop", space.istop);
				summary.put("status", ids.equals(space.creatorid) ? "2" : space.members.contains(ids) ? "1" : "0");
				JSONObject answer = new JSONObject();
				answer.put("spacesummary", summary);
				answer.put("list", state.json(request.page(found, 10)));
				answer.put("abslength", String.valueOf(found.size()));
				return answer;
			}
		});

		backend.task("mobile/space_request_addspace.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				Space space = space(d, request.need("spaceid"));
				State.Member member = state.member(request.need("ids"));
				if (!member.listid.equals(space.listid))
					throw new Fail("不是该社区的成员");
				if (!space.members.add(member.id))
					throw new Fail("已经加入该空间");
				MessageTasks.notifyPerson(state, space.creatorid, 4, member.name + "加入了" + space.listname, space.listid, 0);
				return null;
			}
		});

		backend.task("mobile/space_request_quitspace.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				Space space = space(d, request.need("spaceid"));
				String ids = state.member(request.need("ids")).id;
				if (ids.equals(space.creatorid))
					throw new Fail("创建者不能退出空间");
				if (!space.members.remove(ids))
					throw new Fail("没有加入该空间");
				MessageTasks.notifyPerson(state, space.creatorid, 4, state.name(ids) + "退出了" + space.listname, space.listid, 0);
				return null;
			}
		});

		// the identity's details as one block of text items
		backend.task("mobile/userinfo.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				State.Member member = state.member(request.need("ids"));
				JSONArray block = new JSONArray();
				for (String[][] form : FORMS)
					for (int i = 1; i < form.length; i++)
						block.add(item(form[i][0], field(member, form[i][1]), "text"));
				JSONArray itemList = new JSONArray();
				itemList.add(block);
				return Backend.answer("itemList", itemList);
			}
		});

		// changes the user's identity in the community socialid
		backend.task("mobile/editUserInfo.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String userid = state.user(request.need("userid")).userid;
				String socialid = request.need("socialid");
				for (State.Member member : state.identities(userid))
					if (member.listid.equals(socialid)) {
						if (request.get("nickname") != null)
							member.name = request.get("nickname");
						if (request.get("summary") != null)
							member.summary = request.get("summary");
						if (request.get("sex") != null)
							member.sex = request.get("sex");
						return null;
					}
				throw new Fail("不是该社区的成员");
			}
		});

		// the forms of the personal details; the identity uid's filled record is mecompid
		backend.task("form/mobile/zzlformdatashow", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				State.Member member = state.member(request.need("uid"));
				request.need("compformid");
				JSONArray cblist = new JSONArray();
				for (int i = 0; i < FORMS.length; i++) {
					JSONObject info = new JSONObject();
					info.put("id", FORMS[i][0][0]);
					info.put("type", "personal");
					info.put("order", String.valueOf(i + 1));
					cblist.add(info);
				}
				JSONObject answer = new JSONObject();
				answer.put("cblist", cblist);
				answer.put("mecompid", member.id);
				answer.put("uid", member.id);
				return answer;
			}
		});

		backend.task("form/mobile/zzlformmecomp", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String id = request.path.substring(request.path.lastIndexOf('/') + 1);
				State.Member member = state.member(request.need("uid"));
				for (String[][] form : FORMS)
					if (form[0][0].equals(id)) {
						JSONArray block = new JSONArray();
						for (int i = 1; i < form.length; i++)
							block.add(item(form[i][0], field(member, form[i][1]), form[i][2]));
						JSONArray itemList = new JSONArray();
						itemList.add(block);
						JSONObject ob = new JSONObject();
						ob.put("id", id);
						ob.put("selfName", form[0][1]);
						ob.put("itemList", itemList);
						return Backend.answer("form", ob);
					}
				throw new Fail("表单不存在");
			}
		});
	}

	static void sendCode(Data d, String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		d.codes.put(phone, code);
		System.out.println("backend: 短信验证码 " + code + " 发往 " + phone);
	}

	static Space space(Data d, String id) throws Fail {
		Space space = d.spaces.get(id);
		if (space == null)
			throw new Fail("空间不存在");
		return space;
	}

	/** Counts the files of the posts by type: pictures (6), music (16, 17) and video (18, 19). */
	static JSONObject counters(List<State.Post> posts) {
		int pictures = 0, music = 0, video = 0;
		for (State.Post post : posts) {
			if ("6".equals(post.apptype))
				pictures += post.configlist.size();
			else if ("16".equals(post.apptype) || "17".equals(post.apptype))
				music += post.configlist.size();
			else if ("18".equals(post.apptype) || "19".equals(post.apptype))
				video += post.configlist.size();
		}
		JSONObject ob = new JSONObject();
		ob.put("photocount", String.valueOf(pictures));
		ob.put("piccount", String.valueOf(pictures));
		ob.put("audiocount", String.valueOf(music));
		ob.put("vediocount", String.valueOf(video));
		return ob;
	}

	static JSONObject item(String name, String value, String type) {
		JSONObject ob = new JSONObject();
		ob.put("name", name);
		ob.put("value", value);
		ob.put("type", type);
		return ob;
	}

	static String field(State.Member member, String name) {
		if (name.equals("name"))
			return member.name;
		if (name.equals("sex"))
			return member.sex == null ? null : member.sex.equals("0") ? "男" : "女";
		if (name.equals("phone"))
			return member.phone;
		if (name.equals("mail"))
			return member.mail;
		if (name.equals("department"))
			return member.department;
		if (name.equals("responsibility"))
			return member.responsibility;
		return member.summary;
	}
}
