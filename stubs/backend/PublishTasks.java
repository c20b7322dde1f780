package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Replacement of the app's backend: the publishing tasks. Albums and music, video and file folders
 * belong to an identity (and to a space, or to none); publishing pictures, music, a video or files
 * puts the uploaded files into the chosen album or folder and adds a post to State.posts, which
 * the feed (abs_queryabsbyids.json) lists. Approvals and new communities are kept too.
 */
public class PublishTasks {
	/** An album or folder, its answer's keys as the app reads them, and what was put into it. */
	public static class Folder {
		public String id;
		public String ids;
		public String listid;
		/** "" outside a space. */
		public String spaceid;
		/** album, music, vedio or file. */
		public String kind;
		public String name;
		public String desc;
		/** "1" when only the space's members see it. */
		public String authority;
		public String cover = "";
		/** Each stored file: name, desc, url, fileid, absid. */
		public final List<JSONObject> items = new ArrayList<JSONObject>();
	}

	public static class Data {
		public final List<Folder> folders = new ArrayList<Folder>();
		/** Each approval as the approval screens read it. */
		public final List<JSONObject> approvals = new ArrayList<JSONObject>();
		/** Ids of the posts that only their space's members see (authority "1"). */
		public final Set<String> membersOnly = new HashSet<String>();
	}

	public static Data data(State state) {
		return state.area(Data.class);
	}

	public static void add(final Backend backend) {
		final State state = backend.state;
		final Data d = data(state);
		create(backend, "mobile/photo_createAlbum.json", "album");
		create(backend, "mobile/folder_createFolder.json", "file");
		create(backend, "mobile/music_createMusicFolder.json", "music");
		create(backend, "mobile/music_createVideoFolder.json", "vedio");
		list(backend, "mobile/photo_getAlbumeList.json", "album");
		list(backend, "mobile/folder_getFolderList.json", "file");
		list(backend, "mobile/music_getMusicFolders.json", "music");
		list(backend, "mobile/music_getVideoFolders.json", "vedio");
		publish(backend, "mobile/publish_pic.json", "album", "albumid", "6");
		publish(backend, "mobile/publish_music.json", "music", "folderid", "16");
		publish(backend, "mobile/publish_video.json", "vedio", "folderid", "19");
		publish(backend, "mobile/publish_file.json", "file", "folderid", "9");

		// a new approval, or an edit of approvalid, told to its approvers; filedesc lists the
		// attachments, those uploaded now by fileidentity, those kept by their path
		Backend.Task approval = new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				State.Member author = state.member(request.need("ids"));
				String users = request.need("approvalusers");
				for (String id : users.split(","))
					state.member(id);
				JSONObject ob = null;
				String approvalid = request.get("approvalid");
				for (JSONObject old : d.approvals)
					if (old.getString("id").equals(approvalid))
						ob = old;
				if (approvalid != null && ob == null)
					throw new Fail("审批不存在");
				if (ob == null) {
					ob = new JSONObject();
					ob.put("id", Integer.parseInt(state.newId()));
					ob.put("identity", author.id);
					ob.put("listid", author.listid);
					ob.put("status", 0);
					d.approvals.add(ob);
				} else if (!author.id.equals(ob.getString("identity"))) {
					throw new Fail("只能修改自己发起的审批");
				}
				ob.put("title", request.need("title"));
				ob.put("content", request.need("content"));
				ob.put("identities", users);
				ob.put("time", System.currentTimeMillis());
				JSONArray files = new JSONArray();
				JSONArray desc = JSON.parseArray(request.get("filedesc", "[]"));
				for (int i = 0; i < desc.size(); i++) {
					JSONObject item = desc.getJSONObject(i);
					String path = item.getString("path");
					if (path == null || path.length() == 0)
						path = upload(request, item.getString("fileidentity")).url;
					JSONObject file = new JSONObject();
					file.put("name", item.getString("filename"));
					file.put("path", path);
					files.add(file);
				}
				ob.put("configlist", files.toJSONString());
				for (String id : users.split(","))
					MessageTasks.notifyPerson(state, id, 6, author.name + "请你审批：" + ob.getString("title"), author.listid, ob.getIntValue("id"));
				return null;
			}
		};
		backend.task("mobile/publish_approval.json", approval);
		backend.task("mobile/publish_approval_files.json", approval);

		// a new community: the identity optIds becomes its creator, with a new identity in it
		Backend.Task community = new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				State.Member creator = state.member(request.need("optIds"));
				String name = request.need("listname");
				for (State.Social social : state.socials.values())
					if (social.listname.equals(name))
						throw new Fail("社区名称已存在");
				State.Social social = new State.Social();
				social.id = state.newId();
				social.listname = name;
				social.listdesc = request.get("listdescp");
				State.Member identity = SocialTasks.newMember(state, state.user(creator.userid), social.id, creator.name);
				identity.userhead = creator.userhead;
				identity.userhead150 = creator.userhead150;
				social.creatorid = identity.id;
				state.socials.put(social.id, social);
				return Backend.answer("list", state.json(social, identity));
			}
		};
		backend.task("mobile/list_createlists.json", community);
		backend.task("mobile/list_63createlists.json", community);
	}

	/** Puts the post into the space the request names (spaceid, "0" none), members-only when authority is "1". */
	static void intoSpace(State state, Request request, State.Post post) throws Fail {
		String spaceid = MediaTasks.space(request.get("spaceid"));
		if (spaceid.length() == 0)
			return;
		AccountTasks.Space space = AccountTasks.data(state).spaces.get(spaceid);
		if (space == null)
			throw new Fail("空间不存在");
		space.posts.add(post.id);
		if ("1".equals(request.get("authority")))
			data(state).membersOnly.add(post.id);
	}

	/** Whether the identity ids sees the post: a members-only one only if he created or joined its space. */
	static boolean sees(State state, String ids, State.Post post) {
		if (!data(state).membersOnly.contains(post.id))
			return true;
		for (AccountTasks.Space space : AccountTasks.data(state).spaces.values())
			if (space.posts.contains(post.id) && (ids.equals(space.creatorid) || space.members.contains(ids)))
				return true;
		return false;
	}

	static void create(Backend backend, String path, final String kind) {
		final State state = backend.state;
		final Data d = data(state);
		backend.task(path, new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				State.Member owner = state.member(request.need("ids"));
				Folder folder = new Folder();
				folder.name = request.need("name");
				for (Folder other : d.folders)
					if (other.kind.equals(kind) && other.ids.equals(owner.id) && other.name.equals(folder.name))
						throw new Fail("名称已存在");
				folder.id = state.newId();
				folder.ids = owner.id;
				folder.listid = owner.listid;
				folder.spaceid = MediaTasks.space(request.get("spaceid"));
				folder.kind = kind;
				folder.desc = request.get("desc");
				folder.authority = "1".equals(request.get("authority")) ? "1" : "0";
				d.folders.add(folder);
				return Backend.answer(kind.equals("album") ? "album" : "folder", json(folder));
			}
		});
	}

	static void list(Backend backend, String path, final String kind) {
		final State state = backend.state;
		final Data d = data(state);
		backend.task(path, new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String ids = state.member(request.need("ids")).id;
				String spaceid = MediaTasks.space(request.get("spaceid"));
				JSONArray list = new JSONArray();
				for (Folder folder : d.folders)
					if (folder.kind.equals(kind) && folder.ids.equals(ids) && folder.spaceid.equals(spaceid))
						list.add(json(folder));
				return Backend.answer("list", list);
			}
		});
	}

	/**
	 * The files described by the JSON list desc go into the album or folder named by the key
	 * folderKey (a file may go to the root, folder "0"), and one post of the given apptype carries
	 * them all (video files typed 18, as post detail opens video folders), its text ending in the
	 * folder's link 《name(id)》.
	 */
	static void publish(Backend backend, String path, final String kind, final String folderKey, final String apptype) {
		final State state = backend.state;
		final Data d = data(state);
		backend.task(path, new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				State.Post post = FeedTasks.newPost(state, request);
				String folderid = request.need(folderKey);
				Folder folder = null;
				for (Folder f : d.folders)
					if (f.kind.equals(kind) && f.id.equals(folderid))
						folder = f;
				if (folder == null && !(kind.equals("file") && folderid.equals("0")))
					throw new Fail(kind.equals("album") ? "图片册不存在" : "文件夹不存在");
				JSONArray desc = JSON.parseArray(request.need("desc"));
				if (desc.isEmpty())
					throw new Fail("请选择文件");
				intoSpace(state, request, post);
				post.content = request.get("content") + (folder == null ? "" : "《" + folder.name + "(" + folder.id + ")》");
				post.apptype = apptype;
				post.apptypeid = post.id;
				for (int i = 0; i < desc.size(); i++) {
					JSONObject item = desc.getJSONObject(i);
					Request.Upload file = upload(request, item.getString("fileidentity"));
					String name = item.getString("newfilename");
					String id = state.newId();
					JSONObject config = new JSONObject();
					config.put("id", id);
					config.put("type", apptype.equals("19") ? "18" : apptype);
					config.put("typeid", id);
					config.put("name", name);
					config.put("desc", item.getString("desc"));
					config.put("url", file.url);
					config.put("path", file.url);
					config.put("path150", file.url);
					config.put("sourcepath", file.url);
					config.put("spaceid", request.get("spaceid", ""));
					post.configlist.add(config);
					JSONObject stored = new JSONObject();
					stored.put("id", id);
					stored.put("name", name);
					stored.put("desc", item.getString("desc"));
					stored.put("url", file.url);
					stored.put("size", String.valueOf(file.bytes.length));
					stored.put("absid", post.id);
					if (folder != null) {
						folder.items.add(stored);
						if (folder.cover.length() == 0 && kind.equals("album"))
							folder.cover = file.url;
					}
				}
				state.posts.add(post);
				return null;
			}
		});
	}

	static Request.Upload upload(Request request, String fileidentity) throws Fail {
		Request.Upload file = fileidentity == null ? null : request.file(fileidentity);
		if (file == null)
			throw new Fail("缺少文件：" + fileidentity);
		return file;
	}

	/** An album (AlbumRec), a media folder (MediaFolderRec) or a file folder (FolderRec). */
	static JSONObject json(Folder folder) {
		JSONObject ob = new JSONObject();
		ob.put("id", folder.id);
		if (folder.kind.equals("file")) {
			ob.put("foldername", folder.name);
			ob.put("reservedchar2", folder.desc);
			ob.put("aclstatus", folder.authority);
			ob.put("reservedint1", folder.items.size());
		} else {
			ob.put("name", folder.name);
			ob.put("description", folder.desc);
			ob.put("authority", folder.authority);
			ob.put("photonum", folder.items.size());
			if (folder.kind.equals("album"))
				ob.put("coverphotopath", folder.cover);
		}
		return ob;
	}
}
