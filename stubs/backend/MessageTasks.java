package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Replacement of the app's backend: private letters between identities and the notifications.
 * Letters are kept here as sent; each identity hides the letters it deletes. Notifications are
 * kept here too, from the seed (State.read) or posted through the static methods notifyPerson,
 * notifyCommunity and notifySystem by the tasks whose events they tell. The old system notices
 * (message_getMessageByIds) are computed from what happened: who follows the identity
 * (State.focus), the posts that name it as "@name(ids)", the comments on its posts and the
 * comments that name it (FeedTasks.Data.comments).
 */
public class MessageTasks {
	static final int PAGE = 20;

	public static class Letter {
		public String id;
		public String fromids;
		public String toids;
		public String content;
		public long createTime;
		/** Each attachment with the keys the app reads: id, type ("6" picture, "9" file), name, path, sourcepath, url. */
		public JSONArray configlist = new JSONArray();
		/** Read by its receiver. */
		public boolean read;
		/** The identities that deleted it. */
		public final Set<String> hidden = new HashSet<String>();
	}

	/** A notification: msgtype "1" to one identity, "2" to a community's members, "3" to everybody. */
	public static class Note {
		public String id;
		public String msgtype;
		/** The identity a person notification is for. */
		public String ids;
		/** The community of a community notification. */
		public String listid;
		/** Person notifications: 1, 2 a community to enter, 3, 4 nothing to do, 5 a community to look at, 6 an approval to answer, 7 granted, 8 declined. */
		public int type;
		public int approvalid;
		/** The community a person notification is about. */
		public String socialid;
		public String title;
		public String content;
		public long time;
		/** The identities that read it, and those that deleted it. */
		public final Set<String> readBy = new HashSet<String>();
		public final Set<String> hidden = new HashSet<String>();
	}

	public static class Data {
		public final List<Letter> letters = new ArrayList<Letter>();
		public final List<Note> notes = new ArrayList<Note>();
	}

	public static Data data(State state) {
		return state.area(Data.class);
	}

	/** Tells the identity ids something about the community socialid (and the approval, when above 0). */
	public static Note notifyPerson(State state, String ids, int type, String content, String socialid, int approvalid) {
		Note note = note(state, "1", content);
		note.ids = ids;
		note.type = type;
		note.socialid = socialid;
		note.approvalid = approvalid;
		return note;
	}

	/** Tells every member of the community listid. */
	public static Note notifyCommunity(State state, String listid, String title, String content) {
		Note note = note(state, "2", content);
		note.listid = listid;
		note.title = title;
		return note;
	}

	/** Tells everybody. */
	public static Note notifySystem(State state, String title, String content) {
		Note note = note(state, "3", content);
		note.title = title;
		return note;
	}

	private static Note note(State state, String msgtype, String content) {
		Note note = new Note();
		note.id = state.newId();
		note.msgtype = msgtype;
		note.content = content;
		note.time = System.currentTimeMillis();
		data(state).notes.add(note);
		return note;
	}

	public static void add(final Backend backend) {
		final State state = backend.state;
		final Data d = data(state);

		// the identities ids wrote with, each with the last letter and the letters not read, newest first
		backend.task("mobile/pl_getMsgUserList.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String ids = state.member(request.need("ids")).id;
				Map<String, Letter> last = new LinkedHashMap<String, Letter>();
				Map<String, Integer> unread = new HashMap<String, Integer>();
				for (Letter letter : d.letters) {
					if (!visible(letter, ids))
						continue;
					String peer = letter.fromids.equals(ids) ? letter.toids : letter.fromids;
					last.remove(peer);
					last.put(peer, letter);
					if (letter.toids.equals(ids) && !letter.read)
						unread.put(peer, (unread.containsKey(peer) ? unread.get(peer) : 0) + 1);
				}
				List<String> peers = new ArrayList<String>(last.keySet());
				Collections.reverse(peers);
				JSONArray list = new JSONArray();
				for (String peer : request.page(peers, PAGE)) {
					JSONObject pair = new JSONObject();
					pair.put("identity", state.json(state.member(peer)));
					pair.put("lastmsg", json(last.get(peer)));
					pair.put("unread", String.valueOf(unread.containsKey(peer) ? unread.get(peer) : 0));
					list.add(pair);
				}
				return Backend.answer("list", list);
			}
		});

		// the newest letters between ids and tids, oldest first; those to ids are read now
		backend.task("mobile/pl_getNewestMsgTalkList.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String ids = state.member(request.need("ids")).id;
				String tids = state.member(request.need("tids")).id;
				List<Letter> found = new ArrayList<Letter>();
				for (Letter letter : d.letters)
					if (visible(letter, ids) && (letter.fromids.equals(tids) && letter.toids.equals(ids)
							|| letter.fromids.equals(ids) && letter.toids.equals(tids)))
						found.add(letter);
				int begin = Math.max(request.number("start", 0), 0);
				int end = Math.max(found.size() - begin, 0);
				JSONArray list = new JSONArray();
				for (Letter letter : found.subList(Math.max(end - request.number("count", PAGE), 0), end)) {
					if (letter.toids.equals(ids))
						letter.read = true;
					list.add(json(letter));
				}
				return Backend.answer("list", list);
			}
		});

		// a letter with text, a picture (myfiles) or a file (the part named as desc's fileidentity)
		backend.task("mobile/pl_sendMsg.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				Letter letter = new Letter();
				letter.fromids = state.member(request.need("fromids")).id;
				State.Member to = state.member(request.need("toids"));
				letter.toids = to.id;
				letter.content = request.get("content", "");
				JSONObject desc = request.get("desc") == null ? null : JSON.parseObject(request.get("desc"));
				for (Request.Upload upload : request.files.values()) {
					boolean picture = upload.name.equals("myfiles");
					JSONObject config = new JSONObject();
					config.put("id", state.newId());
					config.put("type", picture ? "6" : "9");
					config.put("name", !picture && desc != null ? desc.getString("filename") : upload.filename);
					config.put("path", upload.url);
					config.put("sourcepath", upload.url);
					config.put("url", upload.url);
					letter.configlist.add(config);
				}
				if (letter.content.length() == 0 && letter.configlist.isEmpty())
					throw new Fail("请输入内容");
				letter.id = state.newId();
				letter.createTime = System.currentTimeMillis();
				d.letters.add(letter);
				return Backend.answer("letterid", letter.id);
			}
		});

		backend.task("mobile/pl_deleteMsg.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String ids = state.member(request.need("ids")).id;
				String id = request.need("privateletterid");
				for (Letter letter : d.letters)
					if (letter.id.equals(id) && visible(letter, ids)) {
						letter.hidden.add(ids);
						return null;
					}
				throw new Fail("私信不存在");
			}
		});

		backend.task("mobile/pl_deleteMsgUser.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String ids = state.member(request.need("ids")).id;
				String rids = request.need("rids");
				for (Letter letter : d.letters)
					if (letter.fromids.equals(ids) && letter.toids.equals(rids)
							|| letter.fromids.equals(rids) && letter.toids.equals(ids))
						letter.hidden.add(ids);
				return null;
			}
		});

		backend.task("mobile/pl_clearUnreadCount.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				request.need("token");
				return null;
			}
		});

		backend.task("mobile/notification_getPersonNotification.json", notes(state, d, "1"));
		backend.task("mobile/notification_getListNotification.json", notes(state, d, "2"));
		backend.task("mobile/notification_getSystemNotification.json", notes(state, d, "3"));

		// id "-1" deletes all of the msgtype
		backend.task("mobile/notification_deleteNotification.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String ids = state.member(request.need("ids")).id;
				String id = request.need("id");
				String msgtype = request.need("msgtype");
				boolean found = false;
				for (Note note : d.notes)
					if (reaches(state, note, ids, msgtype) && (id.equals("-1") || note.id.equals(id)))
						found = note.hidden.add(ids) || found;
				if (!found && !id.equals("-1"))
					throw new Fail("通知不存在");
				return null;
			}
		});

		backend.task("mobile/notification_readNotification.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String ids = state.member(request.need("ids")).id;
				String id = request.need("id");
				for (Note note : d.notes)
					if (note.id.equals(id) && reaches(state, note, ids, request.need("msgtype"))) {
						note.readBy.add(ids);
						return null;
					}
				throw new Fail("通知不存在");
			}
		});

		// the older system notices of ids in the community listid
		backend.task("mobile/message_getMessageByIds.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				State.Member member = state.member(request.need("ids"));
				String listid = request.need("listid");
				JSONArray list = new JSONArray();
				for (Map.Entry<String, Set<String>> e : state.focus.entrySet()) {
					State.Member fan = state.members.get(e.getKey());
					if (fan != null && e.getValue().contains(member.id))
						list.add(message(fan.name + " 关注了你", "3"));
				}
				for (State.Post post : state.posts) {
					State.Member author = state.members.get(post.ids);
					if (post.listid.equals(listid) && author != null && FeedTasks.mentions(post.content, member.id))
						list.add(message(author.name + " 在微博中提到了你：" + post.content, "5"));
				}
				for (FeedTasks.Comment comment : FeedTasks.data(state).comments) {
					State.Member author = state.members.get(comment.ids);
					State.Post post = comment.targettype.equals("feed") ? state.post(comment.targetid) : null;
					if (comment.listid.equals(listid) && author != null && post != null && post.ids.equals(member.id)
							&& !author.id.equals(member.id))
						list.add(message(author.name + " 评论了你的微博：" + comment.content, "1"));
					if (comment.listid.equals(listid) && author != null && FeedTasks.mentions(comment.content, member.id))
						list.add(message(author.name + " 在评论中提到了你：" + comment.content, "4"));
				}
				return Backend.answer("list", list);
			}
		});
	}

	static JSONObject message(String content, String noticetype) {
		JSONObject ob = new JSONObject();
		ob.put("messagecontent", content);
		ob.put("noticetype", noticetype);
		return ob;
	}

	static boolean visible(Letter letter, String ids) {
		return (letter.fromids.equals(ids) || letter.toids.equals(ids)) && !letter.hidden.contains(ids);
	}

	/** Whether the note of that msgtype is for ids and not deleted by it. */
	static boolean reaches(State state, Note note, String ids, String msgtype) throws Fail {
		if (!note.msgtype.equals(msgtype) || note.hidden.contains(ids))
			return false;
		if (msgtype.equals("1"))
			return ids.equals(note.ids);
		if (msgtype.equals("2"))
			return state.member(ids).listid.equals(note.listid);
		return true;
	}

	/** The notes of msgtype for ids, newest first, a page from start. */
	static Backend.Task notes(final State state, final Data d, final String msgtype) {
		return new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String ids = state.member(request.need("ids")).id;
				List<Note> found = new ArrayList<Note>();
				for (Note note : d.notes)
					if (reaches(state, note, ids, msgtype))
						found.add(note);
				Collections.reverse(found);
				JSONArray list = new JSONArray();
				for (Note note : request.page(found, PAGE))
					list.add(msgtype.equals("1") ? person(state, note, ids) : notice(note));
				return Backend.answer("list", list);
			}
		};
	}

	static JSONObject person(State state, Note note, String ids) {
		JSONObject ob = new JSONObject();
		ob.put("id", Integer.parseInt(note.id));
		ob.put("approvalid", note.approvalid);
		ob.put("time", note.time);
		ob.put("content", note.content);
		ob.put("type", note.type);
		State.Social social = note.socialid == null ? null : state.socials.get(note.socialid);
		if (social != null) {
			int count = 0;
			boolean member = false;
			for (State.Member m : state.members.values())
				if (m.listid.equals(social.id)) {
					count++;
					member |= m.userid.equals(state.members.get(ids).userid);
				}
			JSONObject item = new JSONObject();
			item.put("id", Integer.parseInt(social.id));
			item.put("creatorname", state.name(social.creatorid));
			item.put("listname", social.listname);
			item.put("listdesc", social.listdesc);
			item.put("membercount", count);
			item.put("canApplyFlag", !member);
			ob.put("lists", item.toJSONString());
		}
		return ob;
	}

	static JSONObject notice(Note note) {
		JSONObject item = new JSONObject();
		item.put("createTime", note.time);
		item.put("title", note.title);
		item.put("noticecontent", note.content);
		item.put("noticetype", note.msgtype.equals("2") ? 13 : 12);
		JSONObject ob = new JSONObject();
		ob.put("id", note.id);
		ob.put("noticeid", note.id);
		ob.put("notice", item.toJSONString());
		return ob;
	}

	static JSONObject json(Letter letter) {
		JSONObject ob = new JSONObject();
		ob.put("privateletterid", letter.id);
		ob.put("fromids", letter.fromids);
		ob.put("toids", letter.toids);
		ob.put("content", letter.content);
		ob.put("createTime", letter.createTime);
		boolean file = false;
		for (int i = 0; i < letter.configlist.size(); i++)
			file |= "9".equals(letter.configlist.getJSONObject(i).getString("type"));
		ob.put("ishaveattatchfile", file ? 1 : 0);
		ob.put("configlist", letter.configlist);
		return ob;
	}
}
