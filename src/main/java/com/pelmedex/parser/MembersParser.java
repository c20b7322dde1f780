/*
 * Converts member records from JSON into Member objects. parser reads an array under "list" or,
 * failing that, "members", and builds one Member per element. parserMember builds one Member from
 * a single object and is also used by the social and talk parsers. Both methods catch every
 * exception and return what they built so far. When a name is present, its trimmed text is stored,
 * and a sort key is derived from it with String2Alpha.chinese2PinYin.
 */
package com.pelmedex.parser;

import com.pelmedex.database.Member;
import com.pelmedex.util.String2Alpha;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MembersParser {

	/**
	 * If both "list" and "members" exist, only "list" is read; if neither exists, the result is
	 * empty.
	 */
	public static List<Member> parser(JSONObject json) {
		List<Member> list=new ArrayList<Member>();
		JSONArray users;
			try {
				if (json.has("list")||json.has("members")) {
					users = null;
					if (json.has("list")) {
						// The value is cast directly, so a non-array value throws
						// ClassCastException, which the catch below handles.
						users = (JSONArray) json.get("list");
					} else if (json.has("members")) {
						users = (JSONArray) json.get("members");
					}
					int count = users.length();
					for (int i = 0; i < count; i++) {
						Member member = new Member();
						JSONObject user = users.getJSONObject(i);
						// A new converter is created for each element.
						String2Alpha s2a = new String2Alpha();
						if (user.has("name")) {
							String name = user.getString("name");
							member.setName(name.trim());
							member.setSortkey(s2a.chinese2PinYin(name.trim()));
						}
						if (user.has("responsibility")) {
							member.setResponsibility(user.getString("responsibility"));
						}
						if (user.has("department")) {
							member.setDepartment(user.getString("department"));
						}
						if (user.has("phone")) {
							member.setPhone(user.getString("phone"));
						}
						if (user.has("sex")) {
							member.setSex(user.getString("sex"));
						}
						if (user.has("summary")) {
							member.setSummary(user.getString("summary"));
						}
						// isfocus and isfocused are read only here; parserMember does not copy
						// them.
						if (user.has("isfocus")) {
							member.isfocus=user.getString("isfocus");
						}
						if (user.has("isfocused")) {
							member.isfocused=user.getString("isfocused");
						}
						if (user.has("id")) {
							member.id=user.getString("id");
						}
						if (user.has("listid")) {
							member.setListid(user.getString("listid"));
						}
						if (user.has("userhead")) {
							member.setUserhead(user.getString("userhead"));
						}
						if (user.has("userhead150")) {
							member.setUserhead150(user.getString("userhead150"));
						}
						list.add(member);
					}
				}
				 
			} catch (Exception e) {
				e.printStackTrace();
			}
		return list;

	}

	/**
	 * Never throws: on a failed read the Member keeps the fields set before it, with the rest left
	 * at defaults.
	 */
	public static Member parserMember(JSONObject user) {
		
			Member member = new Member();
			try {
				String2Alpha s2a = new String2Alpha();
				if (user.has("name")) {
					String name = user.getString("name");
					member.setName(name.trim());
					member.setSortkey(s2a.chinese2PinYin(name.trim()));
				}
				if (user.has("responsibility")) {
					member.setResponsibility(user.getString("responsibility"));
				}
				if (user.has("department")) {
					member.setDepartment(user.getString("department"));
				}
				if (user.has("phone")) {
					member.setPhone(user.getString("phone"));
				}
				if (user.has("sex")) {
					member.setSex(user.getString("sex"));
				}
				if (user.has("summary")) {
					member.setSummary(user.getString("summary"));
				}
				// Here the id goes through setId, while parser assigns the public id field
				// directly.
				if (user.has("id")) {
					member.setId(user.getString("id"));
				}
				if (user.has("listid")) {
					member.setListid(user.getString("listid"));
				}
				if (user.has("userhead")) {
					member.setUserhead(user.getString("userhead"));
				}
				if (user.has("userhead150")) {
					member.setUserhead150(user.getString("userhead150"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return member;

	}
	
}
