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
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement of the app's backend: the feed's tasks. Publishing a text post and forwarding add to
 * State.posts (which the feed, abs_queryabsbyids.json, lists); comments on posts and pictures,
 * collections, and the posts and comments that name an identity as "@name(ids)". Comments,
 * collections and the form host's category trees live in data().
 */
public class FeedTasks {
	static final Pattern MENTION = Pattern.compile("@[^@()\\s]+\\((\\w+)\\)");

	static class Comment {
		String id;
		/** The commenter. */
		String ids;
		String listid;
		/** feed, pic or album, with the id of the post, picture or album. */
		String targettype;
		String targetid;
		String content;
		String tocommentid;
		/** The identity replied to, or null. */
		String uid;
		long createtime;
	}

	/** What these tasks keep beside the shared State. */
	public static class Data {
		/** The form host's category trees by id, each {name, itemlist: [{id, name, parentId, catId}]}. */
		public final Map<String, JSONObject> categories = new HashMap<String, JSONObject>();
		/** Identity id to the ids of the posts it collected, oldest first. */
		public final Map<String, Set<String>> collections = new LinkedHashMap<String, Set<String>>();
		/** The comments on posts, pictures and albums, oldest first. */
		public final List<Comment> comments = new ArrayList<Comment>();
	}

	public static Data data(State state) {
		return state.area(Data.class);
	}

	public static void add(final Backend backend) {
		final State state = backend.state;
		final List<Comment> comments = data(state).comments;
		final Map<String, Set<String>> collections = data(state).collections;

		// a text post, with the picture sent as myfiles when there is one
		backend.task("mobile/publish_text.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				State.Post post = newPost(state, request);
				post.title = request.get("title");
				post.content = request.need("content");
				post.apptype = "3";
				post.apptypeid = post.id;
				PublishTasks.intoSpace(state, request, post);
				Request.Upload picture = request.file("myfiles");
				if (picture != null) {
					String id = state.newId();
					JSONObject config = new JSONObject();
					config.put("type", "6");
					config.put("id", id);
					config.put("typeid", id);
					config.put("name", picture.filename);
					config.put("url", picture.url);
					config.put("path", picture.url);
					config.put("path150", picture.url);
					config.put("sourcepath", picture.url);
					post.configlist.add(config);
				}
				state.posts.add(post);
				return null;
			}
		});

		// a repost of absid; its words are the new post's title
		backend.task("mobile/abs_forwardabs.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				State.Post original = post(state, request.need("absid"));
				State.Post post = newPost(state, request);
				post.title = request.get("content");
				post.childid = original.id;
				original.fowardnum++;
				State.Post through = state.post(request.get("priabsid"));
				if (through != null && through != original)
					through.fowardnum++;
				state.posts.add(post);
				return null;
			}
		});

		backend.task("mobile/abs_queryabsbyabsid.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				return Backend.answer("abs", state.json(post(state, request.need("absid"))));
			}
		});

		// the post carrying an article, picture, file or media item: apptype and apptypeid
		backend.task("mobile/abs_queryarticlebyabsid.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				State.Post post = byApp(state, request.need("apptype"), request.need("apptypeid"));
				JSONObject article = new JSONObject();
				article.put("title", String.valueOf(post.title));
				article.put("content", post.content);
				return Backend.answer("json", article);
			}
		});

		backend.task("mobile/file_getDetail.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				return Backend.answer("mabsinfo", state.json(byApp(state, request.need("apptype"), request.need("apptypeid"))));
			}
		});

		// posts whose title or words name ids
		backend.task("mobile/abs_getAtAbs.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String ids = state.member(request.need("ids")).id;
				List<State.Post> found = new ArrayList<State.Post>();
				for (State.Post post : state.posts)
					if (mentions(post.title, ids) || mentions(post.content, ids))
						found.add(post);
				Collections.reverse(found);
				return Backend.answer("json", state.json(request.page(found, 20)));
			}
		});

		backend.task("mobile/abs_getCollectionAbs.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				Set<String> mine = collectionsOf(collections, state.member(request.need("ids")).id);
				List<State.Post> found = new ArrayList<State.Post>();
				for (String id : mine)
					if (state.post(id) != null)
						found.add(state.post(id));
				Collections.reverse(found);
				return Backend.answer("json", state.json(request.page(found, 20)));
			}
		});

		backend.task("mobile/collection_addcollection.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				State.Post post = post(state, request.need("absid"));
				Set<String> mine = collectionsOf(collections, state.member(request.need("ids")).id);
				JSONObject answer = new JSONObject();
				if (mine.add(post.id)) {
					post.collectionnum++;
					answer.put("info", "收藏成功");
				} else {
					answer.put("info", "已经收藏过了");
				}
				return answer;
			}
		});

		backend.task("mobile/collection_deleteCollectionByAbsidAndIds.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				State.Post post = post(state, request.need("absid"));
				Set<String> mine = collectionsOf(collections, state.member(request.need("ids")).id);
				JSONObject answer = new JSONObject();
				if (mine.remove(post.id)) {
					post.collectionnum--;
					answer.put("info", "取消成功");
				} else {
					answer.put("info", "没有收藏该动态");
				}
				return answer;
			}
		});

		// a comment on a post (targettype feed or none), a picture or an album; a reply names
		// tocommentid and the identity replied to, uid
		backend.task("mobile/comment_addcomment.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				Comment comment = new Comment();
				comment.ids = state.member(request.need("ids")).id;
				comment.targettype = request.get("targettype", "feed");
				comment.targetid = request.need("absid");
				State.Post post = null;
				if (comment.targettype.equals("feed"))
					post = post(state, comment.targetid);
				comment.listid = post != null ? post.listid : state.members.get(comment.ids).listid;
				comment.content = request.need("content");
				comment.tocommentid = request.get("tocommentid");
				comment.uid = request.get("uid");
				comment.id = state.newId();
				comment.createtime = System.currentTimeMillis();
				comments.add(comment);
				if (post != null)
					post.replynum++;
				return null;
			}
		});

		backend.task("mobile/comment_deleteCommentById.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String id = request.need("commentid");
				for (Comment comment : comments)
					if (comment.id.equals(id)) {
						comments.remove(comment);
						State.Post post = comment.targettype.equals("feed") ? state.post(comment.targetid) : null;
						if (post != null)
							post.replynum--;
						return null;
					}
				throw new Fail("评论不存在");
			}
		});

		backend.task("mobile/comment_queryAllCommentsByAbsid.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String absid = request.need("absid");
				List<Comment> found = new ArrayList<Comment>();
				for (Comment comment : comments)
					if (comment.targettype.equals("feed") && comment.targetid.equals(absid))
						found.add(comment);
				if (!"0".equals(request.get("istimedesc")))
					Collections.reverse(found);
				return Backend.answer("commentlist", commentPage(state, request.page(found, 20)));
			}
		});

		backend.task("mobile/photo_photoGetCommentList.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				return Backend.answer("list", commentPage(state, request.page(commentsOn(comments, "pic", request.need("picid")), 50)));
			}
		});

		backend.task("mobile/photo_albumGetCommentList.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				return Backend.answer("list", commentPage(state, request.page(commentsOn(comments, "album", request.need("albumid")), 50)));
			}
		});

		// comments naming ids
		backend.task("mobile/comment_getatMyComments.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String ids = state.member(request.need("ids")).id;
				List<Comment> found = new ArrayList<Comment>();
				for (Comment comment : comments)
					if (mentions(comment.content, ids))
						found.add(comment);
				return commentMePage(state, found, request);
			}
		});

		// comments on the posts of ids and replies to ids, by others
		backend.task("mobile/comment_getMyRecivedComments.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String ids = state.member(request.need("ids")).id;
				List<Comment> found = new ArrayList<Comment>();
				for (Comment comment : comments) {
					State.Post post = comment.targettype.equals("feed") ? state.post(comment.targetid) : null;
					if (!comment.ids.equals(ids) && (ids.equals(comment.uid) || (post != null && ids.equals(post.ids))))
						found.add(comment);
				}
				return commentMePage(state, found, request);
			}
		});

		// the form host's category tree id, with all its nodes
		backend.task("formcat/mobile", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				JSONObject tree = data(state).categories.get(request.need("id"));
				if (tree == null)
					throw new Fail("分类不存在");
				return Backend.answer("formcat", tree);
			}
		});

		backend.task("mobile/comment_getFromComments.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String ids = state.member(request.need("ids")).id;
				List<Comment> found = new ArrayList<Comment>();
				for (Comment comment : comments)
					if (comment.ids.equals(ids))
						found.add(comment);
				return commentMePage(state, found, request);
			}
		});
	}

	static State.Post newPost(State state, Request request) throws Fail {
		State.Member author = state.member(request.need("ids"));
		State.Post post = new State.Post();
		post.id = state.newId();
		post.ids = author.id;
		post.listid = request.get("listid", author.listid);
		post.comefrom = "Android";
		post.createtime = System.currentTimeMillis();
		post.updatetime = post.createtime;
		return post;
	}

	static State.Post post(State state, String id) throws Fail {
		State.Post post = state.post(id);
		if (post == null)
			throw new Fail("该微博不存在");
		return post;
	}

	static State.Post byApp(State state, String apptype, String apptypeid) throws Fail {
		for (State.Post post : state.posts)
			if (apptype.equals(post.apptype) && apptypeid.equals(post.apptypeid))
				return post;
		throw new Fail("内容不存在");
	}

	static boolean mentions(String text, String ids) {
		if (text == null)
			return false;
		Matcher m = MENTION.matcher(text);
		while (m.find())
			if (m.group(1).equals(ids))
				return true;
		return false;
	}

	static Set<String> collectionsOf(Map<String, Set<String>> collections, String ids) {
		Set<String> set = collections.get(ids);
		if (set == null)
			collections.put(ids, set = new LinkedHashSet<String>());
		return set;
	}

	static List<Comment> commentsOn(List<Comment> comments, String type, String id) {
		List<Comment> found = new ArrayList<Comment>();
		for (Comment comment : comments)
			if (comment.targettype.equals(type) && comment.targetid.equals(id))
				found.add(0, comment);
		return found;
	}

	/** The comments as the app's comment lists read them. */
	static JSONArray commentPage(State state, List<Comment> page) {
		JSONArray list = new JSONArray();
		for (Comment comment : page) {
			JSONObject ob = new JSONObject();
			ob.put("id", comment.id);
			ob.put("ids", comment.ids);
			ob.put("curnetid", comment.listid);
			ob.put("content", comment.content);
			ob.put("tocommentid", comment.tocommentid);
			ob.put("touserid", comment.uid);
			ob.put("createTime", String.valueOf(comment.createtime));
			State.Member author = state.members.get(comment.ids);
			if (author != null) {
				ob.put("name", author.name);
				ob.put("headimage", author.userhead);
				ob.put("userhead150", author.userhead150);
			}
			State.Post post = comment.targettype.equals("feed") ? state.post(comment.targetid) : null;
			if (post != null)
				ob.put("ownerid", post.ids);
			list.add(ob);
		}
		return list;
	}

	/** Newest first, 20 a page unless length says otherwise, as the app's CommentMe reads them. */
	static JSONObject commentMePage(State state, List<Comment> found, Request request) {
		List<Comment> newest = new ArrayList<Comment>(found);
		Collections.reverse(newest);
		List<Comment> page = request.page(newest, 20);
		JSONArray list = commentPage(state, page);
		for (int i = 0; i < page.size(); i++) {
			JSONObject ob = list.getJSONObject(i);
			State.Post post = state.post(page.get(i).targetid);
			ob.put("absid", page.get(i).targetid);
			if (post != null) {
				ob.put("absmini", post.content != null ? post.content : post.title);
				ob.put("ownername", state.name(post.ids));
			}
		}
		return Backend.answer("commentlist", list);
	}
}
