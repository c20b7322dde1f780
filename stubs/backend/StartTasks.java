package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Replacement of the app's backend: the tasks of the start (version check, login, the user's
 * communities, push tokens, the home feed) and the socket command getMyFriends.
 */
public class StartTasks {

	static void add(final Backend backend) {
		final State state = backend.state;

		// the newest release; flag "1" when it is newer than the asking app
		backend.task("mobile/detectNewApkVersion.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				int current = request.number("current_version_code", 0);
				JSONObject answer = new JSONObject();
				if (state.release == null) {
					answer.put("current_version_code", String.valueOf(current));
					answer.put("flag", "0");
				} else {
					answer.put("current_version_code", state.release.current_version_code);
					answer.put("newApkUrl", state.release.newApkUrl);
					answer.put("log", state.release.log);
					answer.put("flag", Integer.parseInt(state.release.current_version_code) > current ? "1" : "0");
				}
				return answer;
			}
		});

		// email holds the login name, an email or a phone number
		backend.task("mobile/user_login.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				State.User user = state.userByLogin(request.need("email"));
				if (user == null)
					throw new Fail("用户不存在");
				if (!user.password.equals(request.need("password")))
					throw new Fail("密码错误");
				JSONObject answer = new JSONObject();
				answer.put("userid", user.userid);
				answer.put("list", state.socialsOf(user.userid));
				return answer;
			}
		});

		backend.task("mobile/list_getMySocial.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				return Backend.answer("list", state.socialsOf(state.user(request.need("userid")).userid));
			}
		});

		backend.task("mobile/user_registeUserTokenByAndrold.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				String userid = state.user(request.need("userid")).userid;
				String token = request.need("token");
				if (!state.tokens.containsKey(userid))
					state.tokens.put(userid, new HashSet<String>());
				state.tokens.get(userid).add(token);
				return null;
			}
		});

		backend.task("mobile/user_unregisteUserToken.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				Set<String> tokens = state.tokens.get(state.user(request.need("userid")).userid);
				if (tokens == null || !tokens.remove(request.need("token")))
					throw new Fail("token未注册");
				return null;
			}
		});

		/*
		 * The feed, newest first: region 1 holds the posts of ids and of those it follows, any
		 * other region the posts of the community listid; apptype other than 0 or -1 keeps the
		 * posts of that type; start and length pick the page. A members-only space post is there
		 * only for its space's members.
		 */
		backend.task("mobile/abs_queryabsbyids.json", new Backend.Task() {
			public JSONObject answer(Request request) throws Fail {
				State.Member reader = state.member(request.need("ids"));
				boolean focus = "1".equals(request.get("region"));
				String listid = focus ? null : request.need("listid");
				String apptype = request.get("apptype");
				boolean anyType = apptype == null || apptype.equals("0") || apptype.equals("-1");
				Set<String> authors = new HashSet<String>(state.focusOf(reader.id));
				authors.add(reader.id);
				List<State.Post> found = new ArrayList<State.Post>();
				for (State.Post post : state.posts)
					if ((focus ? authors.contains(post.ids) : post.listid.equals(listid))
							&& (anyType || apptype.equals(post.apptype)) && PublishTasks.sees(state, reader.id, post))
						found.add(post);
				Collections.reverse(found);
				JSONObject answer = Backend.answer("json", state.json(request.page(found, 20)));
				answer.put("count", String.valueOf(found.size()));
				return answer;
			}
		});

		// the identities ids follows, each as a JSON member
		backend.command("getMyFriends", new Backend.Command() {
			public String[] answer(String[] arguments) throws Fail {
				if (arguments.length == 0)
					throw new Fail("缺少参数：ids");
				List<String> friends = new ArrayList<String>();
				for (String id : state.focusOf(state.member(arguments[0]).id)) {
					State.Member friend = state.members.get(id);
					if (friend != null)
						friends.add(state.json(friend).toJSONString());
				}
				return friends.toArray(new String[0]);
			}
		});
	}
}
