package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Replacement of the app's backend: everything it knows, in memory. A user (login name, password)
 * belongs to communities ("socials") through one identity (a Member) in each; identities follow
 * one another; posts are published by an identity into a community. Ids are decimal strings.
 * The areas' tasks share this state and shape their answers with the json methods below, in the
 * keys the app reads.
 */
public class State {
	/** The server's own address, such as http://127.0.0.1:PORT/. */
	public String base;
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, Social> socials = new LinkedHashMap<String, Social>();
	public final Map<String, Member> members = new LinkedHashMap<String, Member>();
	/** Identity id to the ids of the identities it follows. */
	public final Map<String, Set<String>> focus = new HashMap<String, Set<String>>();
	/** In order of publication. */
	public final List<Post> posts = new ArrayList<Post>();
	/** User id to the push tokens registered for it. */
	public final Map<String, Set<String>> tokens = new HashMap<String, Set<String>>();
	/** File id to the stored file. */
	public final Map<String, Request.Upload> files = new HashMap<String, Request.Upload>();
	/** The newest release of the app, or null when none is known. */
	public Release release;
	/** What each area keeps beside the shared state, by its class (see area). */
	private final Map<Class<?>, Object> areas = new HashMap<Class<?>, Object>();
	private long lastId;

	public static class User {
		public String userid;
		public String email;
		public String phone;
		public String password;
		public String truename;
	}

	public static class Social {
		public String id;
		public String listname;
		public String listdesc;
		/** The identity that created it. */
		public String creatorid;
		public String phonenum;
	}

	public static class Member {
		public String id;
		public String userid;
		public String listid;
		public String name;
		public String summary;
		public String phone;
		/** "0" male, "1" female; a new identity starts as "0". */
		public String sex = "0";
		public String mail;
		public String department;
		public String responsibility;
		public String userhead;
		public String userhead150;
	}

	public static class Post {
		public String id;
		/** The identity that published it. */
		public String ids;
		public String listid;
		public String title;
		public String content;
		public String apptype;
		public String apptypeid;
		public String comefrom;
		/** Milliseconds since 1970. */
		public long createtime;
		public long updatetime;
		public int fowardnum;
		public int replynum;
		public int collectionnum;
		/** Attached files, each with the keys the app reads (url, path, name, type, ...). */
		public JSONArray configlist = new JSONArray();
		/** The forwarded post's id, or null. */
		public String childid;
	}

	public static class Release {
		public String current_version_code;
		public String newApkUrl;
		public String log;
	}

	/** The one object of the class type (with a constructor taking nothing) this state keeps for an area. */
	public synchronized <T> T area(Class<T> type) {
		Object data = areas.get(type);
		if (data == null) {
			try {
				areas.put(type, data = type.getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return type.cast(data);
	}

	public synchronized String newId() {
		return String.valueOf(++lastId);
	}

	/** Keeps the file and gives it the address it is served back at, named by filename (its id) for saving. */
	public String store(Request.Upload upload) {
		String id = newId();
		files.put(id, upload);
		try {
			upload.url = base + "files/" + id + "/" + URLEncoder.encode(upload.filename, "UTF-8") + "?filename=" + id;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return upload.url;
	}

	/** The user whose email or phone is the given login name, or null. */
	public User userByLogin(String name) {
		for (User user : users.values())
			if (name.equals(user.email) || name.equals(user.phone))
				return user;
		return null;
	}

	public User user(String userid) throws Fail {
		User user = users.get(userid);
		if (user == null)
			throw new Fail("用户不存在");
		return user;
	}

	public Member member(String ids) throws Fail {
		Member member = members.get(ids);
		if (member == null)
			throw new Fail("成员不存在");
		return member;
	}

	/** The user's identities, one in each community he belongs to. */
	public List<Member> identities(String userid) {
		List<Member> list = new ArrayList<Member>();
		for (Member member : members.values())
			if (member.userid.equals(userid))
				list.add(member);
		return list;
	}

	/** The name of the identity ids, or null. */
	public String name(String ids) {
		Member member = ids == null ? null : members.get(ids);
		return member == null ? null : member.name;
	}

	public Set<String> focusOf(String ids) {
		Set<String> set = focus.get(ids);
		if (set == null)
			focus.put(ids, set = new HashSet<String>());
		return set;
	}

	public JSONObject json(Member member) {
		JSONObject ob = new JSONObject();
		ob.put("id", member.id);
		ob.put("listid", member.listid);
		ob.put("name", member.name);
		ob.put("summary", member.summary);
		ob.put("phone", member.phone);
		ob.put("sex", member.sex);
		ob.put("mail", member.mail);
		ob.put("department", member.department);
		ob.put("responsibility", member.responsibility);
		ob.put("userhead", member.userhead);
		ob.put("userhead150", member.userhead150);
		return ob;
	}

	/** A community as its member sees it: his identity in it under ids and identity. */
	public JSONObject json(Social social, Member identity) {
		JSONObject ob = new JSONObject();
		ob.put("id", social.id);
		ob.put("listname", social.listname);
		ob.put("listdesc", social.listdesc);
		ob.put("creatorid", social.creatorid);
		ob.put("nickname", name(social.creatorid));
		ob.put("phonenum", social.phonenum);
		ob.put("ismysocial", "1");
		ob.put("ids", identity.id);
		ob.put("identity", json(identity));
		return ob;
	}

	/** The user's communities, each with his identity in it. */
	public JSONArray socialsOf(String userid) {
		JSONArray list = new JSONArray();
		for (Member identity : identities(userid)) {
			Social social = socials.get(identity.listid);
			if (social != null)
				list.add(json(social, identity));
		}
		return list;
	}

	public JSONObject json(Post post) {
		JSONObject ob = new JSONObject();
		ob.put("id", post.id);
		ob.put("ids", post.ids);
		ob.put("listid", post.listid);
		ob.put("title", post.title);
		ob.put("content", post.content);
		Member author = members.get(post.ids);
		if (author != null) {
			ob.put("username", author.name);
			ob.put("userhead", author.userhead);
			ob.put("userhead150", author.userhead150);
		}
		ob.put("createtime", String.valueOf(post.createtime));
		ob.put("updatetime", String.valueOf(post.updatetime));
		ob.put("comefrom", post.comefrom);
		ob.put("fowardnum", String.valueOf(post.fowardnum));
		ob.put("replynum", String.valueOf(post.replynum));
		ob.put("collectionnum", String.valueOf(post.collectionnum));
		ob.put("apptype", post.apptype);
		ob.put("apptypeid", post.apptypeid);
		ob.put("configlist", post.configlist);
		Post child = post(post.childid);
		if (child != null)
			ob.put("childAbs", json(child));
		return ob;
	}

	public JSONArray json(List<Post> posts) {
		JSONArray list = new JSONArray();
		for (Post post : posts)
			list.add(json(post));
		return list;
	}

	public Post post(String id) {
		if (id != null)
			for (Post post : posts)
				if (post.id.equals(id))
					return post;
		return null;
	}

	/** A state with the seed file's contents (see read). */
	public static State load(File seed) throws IOException {
		State state = new State();
		state.read(parse(seed));
		return state;
	}

	static JSONObject parse(File file) throws IOException {
		return JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	/**
	 * Adds a seed: a JSON object whose arrays users, socials, members and posts hold objects with
	 * the fields of the classes above, notes MessageTasks.Note objects, focus holds [ids, followed
	 * ids] pairs and release is one Release. New ids continue after the largest id in it.
	 */
	void read(JSONObject ob) {
		for (User user : list(ob, "users", User.class))
			users.put(seen(user.userid), user);
		for (Social social : list(ob, "socials", Social.class))
			socials.put(seen(social.id), social);
		for (Member member : list(ob, "members", Member.class))
			members.put(seen(member.id), member);
		for (Post post : list(ob, "posts", Post.class)) {
			seen(post.id);
			posts.add(post);
		}
		for (MessageTasks.Note note : list(ob, "notes", MessageTasks.Note.class)) {
			seen(note.id);
			MessageTasks.data(this).notes.add(note);
		}
		JSONArray focus = ob.getJSONArray("focus");
		for (int i = 0; focus != null && i < focus.size(); i++)
			focusOf(focus.getJSONArray(i).getString(0)).add(focus.getJSONArray(i).getString(1));
		if (ob.containsKey("release"))
			release = ob.getObject("release", Release.class);
	}

	private static <T> List<T> list(JSONObject ob, String key, Class<T> type) {
		JSONArray array = ob.getJSONArray(key);
		return array == null ? new ArrayList<T>() : array.toJavaList(type);
	}

	String seen(String id) {
		lastId = Math.max(lastId, Long.parseLong(id));
		return id;
	}
}
