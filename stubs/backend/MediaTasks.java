package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Replacement of the app's backend: the file library (folders within folders, files, and links
 * collected from other libraries), the files of a folder or space, the photos of an album or
 * space, and the music and video lists. It reads and shares the albums and folders of
 * PublishTasks: a file folder made here is one of PublishTasks' file folders, and what publishing
 * puts into a folder or album shows here. Files published into no folder ("0") stay at the root
 * of the space they were published to, or else of their publisher's library. What only the
 * library knows (a folder's parent, links, file ids) lives in its own Library, one per State.
 */
public class MediaTasks {
	/** A folder link or file link, kept in the folder parent ("0": a root) of ids's library. */
	static class Link {
		String id;
		String ids;
		/** "" outside a space. */
		String spaceid;
		String parent;
		/** The linked folder, or null for a file link. */
		PublishTasks.Folder folder;
		JSONObject file;
	}

	static class Library {
		/** File folder id to the id of the folder holding it; a missing entry is a root. */
		final Map<String, String> parent = new HashMap<String, String>();
		final Map<String, Long> created = new HashMap<String, Long>();
		/** Files at a root: each stored file also names its ids and spaceid. */
		final List<JSONObject> rootFiles = new ArrayList<JSONObject>();
		final List<Link> links = new ArrayList<Link>();
		/** Posts whose files were looked at for the roots. */
		final Set<String> seenPosts = new HashSet<String>();
	}

	public static void add(final Backend backend) {
		final State state = backend.state;
		final Library lib = state.area(Library.class);
		final PublishTasks.Data data = PublishTasks.data(state);

		/*
		 * One level of a library: folderid "0" is the root of ids's own library (type my), of the
		 * identity tids (type user) or of the space spaceid (types space and list); any other
		 * folderid is the folder of that id.
		 */
		backend.task("mobile/folder_getFolderList_ziliaoku.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String asker = state.member(request.need("ids")).id;
				sync(state, lib, data);
				String folderid = request.get("folderid", "0");
				String type = request.get("type");
				String owner = null;
				String spaceid = "";
				if (folderid.equals("0")) {
					if ("space".equals(type) || "list".equals(type))
						spaceid = space(request.get("spaceid"));
					else
						owner = "user".equals(type) ? state.member(request.need("tids")).id : asker;
				} else {
					folder(data, folderid);
				}
				JSONArray folders = new JSONArray();
				for (PublishTasks.Folder f : data.folders)
					if (f.kind.equals("file") && in(lib, f, folderid, owner, spaceid))
						folders.add(json(state, lib, f, asker));
				JSONArray files = new JSONArray();
				for (JSONObject file : filesIn(lib, data, folderid, owner, spaceid))
					files.add(fileJson(state, file, asker));
				JSONArray folderLinks = new JSONArray();
				JSONArray fileLinks = new JSONArray();
				for (Link link : lib.links)
					if (link.parent.equals(folderid) && (!folderid.equals("0")
							|| (owner == null ? link.spaceid.equals(spaceid) : link.ids.equals(owner) && link.spaceid.length() == 0))) {
						if (link.folder != null) {
							JSONObject ob = json(state, lib, link.folder, asker);
							ob.put("sytemtype", 0);
							ob.put("cfolderid", Integer.parseInt(link.folder.id));
							ob.put("id", Integer.parseInt(link.id));
							ob.put("isInTospace", link.folder.ids.equals(asker) ? "1" : "0");
							folderLinks.add(ob);
						} else {
							JSONObject ob = fileJson(state, link.file, asker);
							ob.put("id", Integer.parseInt(link.id));
							ob.put("absid", link.file.getIntValue("absid"));
							ob.put("tospaceid", number(link.file.getString("spaceid")));
							fileLinks.add(ob);
						}
					}
				JSONObject answer = new JSONObject();
				answer.put("folderlist", folders);
				answer.put("filelist", files);
				answer.put("folderlinklist", folderLinks);
				answer.put("filelinklist", fileLinks);
				return answer;
			}
		});

		// a folder in parentfolderid ("0": the root of ids's library, or of the space spaceid)
		backend.task("mobile/folder_createFolder_ziliaoku.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				State.Member owner = state.member(request.need("ids"));
				String name = request.need("name");
				String parentid = request.get("parentfolderid", "0");
				String spaceid = "my".equals(request.get("type")) ? "" : space(request.get("spaceid"));
				if (!parentid.equals("0"))
					spaceid = folder(data, parentid).spaceid;
				for (PublishTasks.Folder f : data.folders)
					if (f.kind.equals("file") && parentOf(lib, f).equals(parentid) && f.name.equals(name)
							&& (!parentid.equals("0") || (f.spaceid.equals(spaceid) && (spaceid.length() > 0 || f.ids.equals(owner.id)))))
						throw new Fail("目录名称不能重复");
				PublishTasks.Folder folder = newFolder(state, lib, owner, spaceid, name, parentid);
				folder.desc = request.get("desc");
				// ispublic is on the scale of the app's other folder rights: "0" (the dialog's ticked
				// 公开 box) is open to all, anything else members only
				folder.authority = "0".equals(request.get("ispublic")) ? "0" : "1";
				data.folders.add(folder);
				return Backend.answer("folder", json(state, lib, folder, owner.id));
			}
		});

		// rename, delete, move, copy, collect or auth the folder folderid; the target is
		// targetfolderid ("0" or "": a root of ids's library, or of the space tospaceid)
		backend.task("mobile/folder_operateOnFolder.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				State.Member asker = state.member(request.need("ids"));
				String type = request.need("type");
				PublishTasks.Folder folder = folder(data, request.need("folderid"));
				if (type.equals("copy") || type.equals("collect")) {
					String target = target(request);
					String spaceid = targetSpace(data, target, request.get("tospaceid"));
					if (type.equals("copy")) {
						copy(state, lib, data, folder, asker, spaceid, target);
					} else {
						Link link = newLink(state, asker, spaceid, target);
						link.folder = folder;
						lib.links.add(link);
					}
					return null;
				}
				if (!folder.ids.equals(asker.id))
					throw new Fail("没有权限操作该目录");
				if (type.equals("rename")) {
					folder.name = request.need("newname");
				} else if (type.equals("auth")) {
					folder.authority = "1".equals(request.get("authvalue")) ? "1" : "0";
				} else if (type.equals("delete")) {
					delete(lib, data, folder);
				} else if (type.equals("move")) {
					String target = target(request);
					for (String at = target; !at.equals("0"); at = parentOf(lib, folder(data, at)))
						if (at.equals(folder.id))
							throw new Fail("不能移动到自身的子目录");
					folder.spaceid = targetSpace(data, target, null);
					lib.parent.put(folder.id, target);
				} else {
					throw new Fail("未知操作：" + type);
				}
				return null;
			}
		});

		// delete, rename, move, copy or collect the file or link foderlinkid
		backend.task("mobile/folder_operateOnFile.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				State.Member asker = state.member(request.need("ids"));
				sync(state, lib, data);
				String type = request.need("type");
				String id = request.need("foderlinkid");
				Link link = null;
				for (Link l : lib.links)
					if (l.id.equals(id))
						link = l;
				JSONObject file = link != null ? null : file(lib, data, id);
				if (link == null && file == null)
					throw new Fail("文件不存在");
				String target = request.get("targetfolderid") == null ? "0" : target(request);
				if (type.equals("copy") || type.equals("collect")) {
					if (link != null && link.file == null)
						throw new Fail("请选择文件");
					JSONObject original = link != null ? link.file : file;
					String spaceid = targetSpace(data, target, request.get("tospaceid"));
					if (type.equals("copy")) {
						JSONObject copy = copyFile(state, original, asker.id, spaceid);
						put(lib, data, copy, target);
					} else {
						Link l = newLink(state, asker, spaceid, target);
						l.file = original;
						lib.links.add(l);
					}
					return null;
				}
				String owner = link != null ? link.ids : file.getString("ids");
				if (!asker.id.equals(owner))
					throw new Fail("没有权限操作该文件");
				if (type.equals("delete")) {
					if (link != null)
						lib.links.remove(link);
					else
						remove(lib, data, file);
				} else if (type.equals("rename") && file != null) {
					file.put("name", request.need("newname"));
				} else if (type.equals("move")) {
					String spaceid = targetSpace(data, target, null);
					if (link != null) {
						link.parent = target;
						link.spaceid = spaceid;
					} else {
						remove(lib, data, file);
						file.put("spaceid", spaceid);
						put(lib, data, file, target);
					}
				} else {
					throw new Fail("未知操作：" + type);
				}
				return null;
			}
		});

		// the files of the file folder folderid of the identity ids
		backend.task("mobile/folder_getFolderFiles.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String owner = state.member(request.need("ids")).id;
				sync(state, lib, data);
				String folderid = request.need("folderid");
				List<JSONObject> found = filesIn(lib, data, folderid, folderid.equals("0") ? owner : null, "");
				return Backend.answer("files", request.page(spaceFiles(found), 20));
			}
		});

		// the files of every folder of the space spaceid, and of its root
		backend.task("mobile/space_getFiles.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				state.member(request.need("ids"));
				sync(state, lib, data);
				String spaceid = space(request.need("spaceid"));
				List<JSONObject> found = filesIn(lib, data, "0", null, spaceid);
				for (PublishTasks.Folder f : data.folders)
					if (f.kind.equals("file") && f.spaceid.equals(spaceid))
						found.addAll(stamped(state, f));
				return Backend.answer("files", request.page(spaceFiles(found), 20));
			}
		});

		backend.task("mobile/music_getAudioFiles.json", mediaOfFolder(state, data, "music", "audiofolderid"));
		backend.task("mobile/music_getVedioFiles.json", mediaOfFolder(state, data, "vedio", "vediofolderid"));
		backend.task("mobile/space_getAudio.json", mediaOfSpace(state, data, "music"));
		backend.task("mobile/space_getVedio.json", mediaOfSpace(state, data, "vedio"));

		// the photos of the album albumid, and its description
		backend.task("mobile/photo_albumPhoto.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				PublishTasks.Folder album = null;
				for (PublishTasks.Folder f : data.folders)
					if (f.kind.equals("album") && f.id.equals(request.need("albumid")))
						album = f;
				if (album == null)
					throw new Fail("图片册不存在");
				JSONObject answer = Backend.answer("photos", request.page(photos(state, album), 18));
				JSONObject info = new JSONObject();
				info.put("description", album.desc);
				answer.put("album", info);
				return answer;
			}
		});

		// the photos of every album of the space spaceid
		backend.task("mobile/space_getPics.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				state.member(request.need("ids"));
				String spaceid = space(request.need("spaceid"));
				JSONArray all = new JSONArray();
				for (PublishTasks.Folder f : data.folders)
					if (f.kind.equals("album") && f.spaceid.equals(spaceid))
						all.addAll(photos(state, f));
				return Backend.answer("photos", request.page(all, 18));
			}
		});
	}

	/** "" for no space, as PublishTasks keeps it. */
	static String space(String spaceid) {
		return spaceid == null || spaceid.equals("0") ? "" : spaceid;
	}

	static int number(String id) {
		return id == null || id.length() == 0 ? 0 : Integer.parseInt(id);
	}

	static String target(Request request) {
		String target = request.get("targetfolderid");
		return target == null || target.length() == 0 ? "0" : target;
	}

	/** The space of the folder target, or for a root the space tospaceid. */
	static String targetSpace(PublishTasks.Data data, String target, String tospaceid) throws Fail {
		return target.equals("0") ? space(tospaceid) : folder(data, target).spaceid;
	}

	static PublishTasks.Folder folder(PublishTasks.Data data, String id) throws Fail {
		for (PublishTasks.Folder f : data.folders)
			if (f.kind.equals("file") && f.id.equals(id))
				return f;
		throw new Fail("目录不存在");
	}

	static String parentOf(Library lib, PublishTasks.Folder folder) {
		String parent = lib.parent.get(folder.id);
		return parent == null ? "0" : parent;
	}

	/** Whether folder sits in folderid, or for "0" at the root of owner's library or of spaceid. */
	static boolean in(Library lib, PublishTasks.Folder folder, String folderid, String owner, String spaceid) {
		if (!parentOf(lib, folder).equals(folderid))
			return false;
		return !folderid.equals("0") || (owner == null ? folder.spaceid.equals(spaceid)
				: folder.ids.equals(owner) && folder.spaceid.length() == 0);
	}

	static PublishTasks.Folder newFolder(State state, Library lib, State.Member owner, String spaceid,
			String name, String parentid) {
		PublishTasks.Folder folder = new PublishTasks.Folder();
		folder.id = state.newId();
		folder.ids = owner.id;
		folder.listid = owner.listid;
		folder.spaceid = spaceid;
		folder.kind = "file";
		folder.name = name;
		folder.authority = "0";
		lib.parent.put(folder.id, parentid);
		lib.created.put(folder.id, System.currentTimeMillis());
		return folder;
	}

	static Link newLink(State state, State.Member owner, String spaceid, String parent) {
		Link link = new Link();
		link.id = state.newId();
		link.ids = owner.id;
		link.spaceid = spaceid;
		link.parent = parent;
		return link;
	}

	/**
	 * Gives every stored file an id, its owner and its time, and puts the files of posts published
	 * into no folder at the root of their space, or else of their publisher's library.
	 */
	static void sync(State state, Library lib, PublishTasks.Data data) {
		for (PublishTasks.Folder f : data.folders)
			if (f.kind.equals("file"))
				stamped(state, f);
		Set<String> inFolders = new HashSet<String>();
		for (PublishTasks.Folder f : data.folders)
			for (JSONObject item : f.items)
				inFolders.add(item.getString("url"));
		for (State.Post post : state.posts) {
			if (!"9".equals(post.apptype) || !lib.seenPosts.add(post.id))
				continue;
			for (int i = 0; i < post.configlist.size(); i++) {
				JSONObject config = post.configlist.getJSONObject(i);
				if (inFolders.contains(config.getString("url")))
					continue;
				JSONObject file = new JSONObject();
				file.put("name", config.getString("name"));
				file.put("desc", config.getString("desc"));
				file.put("url", config.getString("url"));
				file.put("size", String.valueOf(size(state, config.getString("url"))));
				file.put("absid", post.id);
				file.put("id", state.newId());
				file.put("ids", post.ids);
				file.put("spaceid", space(config.getString("spaceid")));
				file.put("time", post.createtime);
				lib.rootFiles.add(file);
			}
		}
	}

	static long size(State state, String url) {
		for (Request.Upload upload : state.files.values())
			if (url != null && url.equals(upload.url))
				return upload.bytes.length;
		return 0;
	}

	/** The folder's files, each with an id, its owner, space and time. */
	static List<JSONObject> stamped(State state, PublishTasks.Folder folder) {
		for (JSONObject item : folder.items) {
			if (!item.containsKey("id"))
				item.put("id", state.newId());
			if (!item.containsKey("ids"))
				item.put("ids", folder.ids);
			item.put("spaceid", folder.spaceid);
			if (!item.containsKey("time")) {
				State.Post post = state.post(item.getString("absid"));
				item.put("time", post == null ? System.currentTimeMillis() : post.createtime);
			}
		}
		return new ArrayList<JSONObject>(folder.items);
	}

	static List<JSONObject> filesIn(Library lib, PublishTasks.Data data, String folderid, String owner,
			String spaceid) throws Fail {
		if (!folderid.equals("0"))
			return new ArrayList<JSONObject>(folder(data, folderid).items);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject file : lib.rootFiles)
			if (owner == null ? file.getString("spaceid").equals(spaceid)
					: file.getString("ids").equals(owner) && file.getString("spaceid").length() == 0)
				found.add(file);
		return found;
	}

	static JSONObject file(Library lib, PublishTasks.Data data, String id) {
		for (JSONObject file : lib.rootFiles)
			if (id.equals(file.getString("id")))
				return file;
		for (PublishTasks.Folder f : data.folders)
			for (JSONObject file : f.items)
				if (id.equals(file.getString("id")))
					return file;
		return null;
	}

	static void put(Library lib, PublishTasks.Data data, JSONObject file, String target) throws Fail {
		if (target.equals("0"))
			lib.rootFiles.add(file);
		else
			folder(data, target).items.add(file);
	}

	static void remove(Library lib, PublishTasks.Data data, JSONObject file) {
		lib.rootFiles.remove(file);
		for (PublishTasks.Folder f : data.folders)
			f.items.remove(file);
	}

	static JSONObject copyFile(State state, JSONObject original, String owner, String spaceid) {
		JSONObject copy = new JSONObject(new HashMap<String, Object>(original));
		copy.put("id", state.newId());
		copy.put("ids", owner);
		copy.put("spaceid", spaceid);
		copy.put("time", System.currentTimeMillis());
		return copy;
	}

	/** A copy of folder and all it holds, owned by owner, in target. */
	static void copy(State state, Library lib, PublishTasks.Data data, PublishTasks.Folder folder,
			State.Member owner, String spaceid, String target) throws Fail {
		PublishTasks.Folder copy = newFolder(state, lib, owner, spaceid, folder.name, target);
		copy.desc = folder.desc;
		copy.authority = folder.authority;
		for (JSONObject file : stamped(state, folder))
			copy.items.add(copyFile(state, file, owner.id, spaceid));
		List<PublishTasks.Folder> children = new ArrayList<PublishTasks.Folder>();
		for (PublishTasks.Folder f : data.folders)
			if (f.kind.equals("file") && parentOf(lib, f).equals(folder.id) && lib.parent.containsKey(f.id))
				children.add(f);
		data.folders.add(copy);
		for (PublishTasks.Folder child : children)
			copy(state, lib, data, child, owner, spaceid, copy.id);
	}

	/** Removes folder, the folders within it, and the links kept in them or pointing at them. */
	static void delete(Library lib, PublishTasks.Data data, PublishTasks.Folder folder) {
		for (PublishTasks.Folder f : new ArrayList<PublishTasks.Folder>(data.folders))
			if (f.kind.equals("file") && data.folders.contains(f) && parentOf(lib, f).equals(folder.id)
					&& lib.parent.containsKey(f.id))
				delete(lib, data, f);
		data.folders.remove(folder);
		lib.parent.remove(folder.id);
		for (Link link : new ArrayList<Link>(lib.links))
			if (link.parent.equals(folder.id) || link.folder == folder || (link.file != null && folder.items.contains(link.file)))
				lib.links.remove(link);
	}

	static JSONObject json(State state, Library lib, PublishTasks.Folder folder, String asker) {
		long created = lib.created.containsKey(folder.id) ? lib.created.get(folder.id) : 0;
		JSONObject ob = new JSONObject();
		ob.put("id", Integer.parseInt(folder.id));
		ob.put("foldername", folder.name);
		ob.put("descp", folder.desc);
		ob.put("refoldertype", "");
		// an identity's own folders are of his library (0), others' of theirs; a space's of none
		ob.put("toids", folder.spaceid.length() > 0 || folder.ids.equals(asker) ? 0 : Integer.parseInt(folder.ids));
		ob.put("ownerid", Integer.parseInt(folder.ids));
		ob.put("docnum", folder.items.size());
		ob.put("systemtype", 0);
		ob.put("authvalue", number(folder.authority));
		ob.put("ctreatorname", state.name(folder.ids));
		ob.put("createTime", created);
		ob.put("updateTime", created);
		ob.put("tospaceid", number(folder.spaceid));
		return ob;
	}

	static JSONObject fileJson(State state, JSONObject file, String asker) {
		JSONObject ob = new JSONObject();
		ob.put("id", Integer.parseInt(file.getString("id")));
		ob.put("filename", file.getString("name"));
		ob.put("descp", file.getString("desc"));
		ob.put("filesize", file.getString("size"));
		ob.put("filetype", 0);
		ob.put("creatorid", number(file.getString("ids")));
		ob.put("ctreatorname", state.name(file.getString("ids")));
		ob.put("sourceUrl", file.getString("url"));
		ob.put("toids", file.getString("ids").equals(asker) ? 0 : number(file.getString("ids")));
		ob.put("createTime", file.getLongValue("time"));
		ob.put("updateTime", file.getLongValue("time"));
		return ob;
	}

	/** Files as a folder's or space's file list shows them (SpaceFileItem). */
	static JSONArray spaceFiles(List<JSONObject> files) {
		JSONArray list = new JSONArray();
		for (JSONObject file : files) {
			JSONObject ob = new JSONObject();
			ob.put("source_url", file.getString("url"));
			ob.put("filename", file.getString("name"));
			ob.put("filesize", Long.parseLong(file.getString("size")));
			ob.put("createtime", file.getLongValue("time"));
			list.add(ob);
		}
		return list;
	}

	/** The album's pictures (PhotoRec), newest first. */
	static JSONArray photos(State state, PublishTasks.Folder album) {
		JSONArray list = new JSONArray();
		for (JSONObject item : stamped(state, album)) {
			JSONObject ob = new JSONObject();
			ob.put("id", item.getString("id"));
			ob.put("picid", item.getString("id"));
			ob.put("url_small", item.getString("url"));
			ob.put("url_source", item.getString("url"));
			ob.put("description", item.getString("desc"));
			list.add(0, ob);
		}
		return list;
	}

	/** The music or videos (MediaItem) of the folder named by folderKey, of the identity ids. */
	static Backend.Task mediaOfFolder(final State state, final PublishTasks.Data data, final String kind,
			final String folderKey) {
		return new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String owner = state.member(request.need("ids")).id;
				String folderid = request.need(folderKey);
				JSONArray all = new JSONArray();
				for (PublishTasks.Folder f : data.folders)
					if (f.kind.equals(kind) && f.id.equals(folderid) && f.ids.equals(owner))
						all.addAll(media(state, f));
				return Backend.answer("audios", request.page(all, 20));
			}
		};
	}

	static Backend.Task mediaOfSpace(final State state, final PublishTasks.Data data, final String kind) {
		return new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				state.member(request.need("ids"));
				String spaceid = space(request.need("spaceid"));
				JSONArray all = new JSONArray();
				for (PublishTasks.Folder f : data.folders)
					if (f.kind.equals(kind) && f.spaceid.equals(spaceid))
						all.addAll(media(state, f));
				return Backend.answer("audios", request.page(all, 20));
			}
		};
	}

	/** Each item points at the post that carries it (apptype 16 for music, 19 for video). */
	static JSONArray media(State state, PublishTasks.Folder folder) {
		JSONArray list = new JSONArray();
		for (JSONObject item : stamped(state, folder)) {
			State.Post post = state.post(item.getString("absid"));
			JSONObject ob = new JSONObject();
			ob.put("name", item.getString("name"));
			ob.put("url_cover", "");
			ob.put("apptype", post == null ? 0 : number(post.apptype));
			ob.put("apptypeid", post == null ? 0 : number(post.apptypeid));
			ob.put("filesize", item.getString("size"));
			list.add(ob);
		}
		return list;
	}
}
