package com.pelmedex.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.pelmedex.ActivityBase;
import com.pelmedex.NewsDetailActivity.FolderClickableSpan;
import com.pelmedex.NewsDetailActivity.PhotoClickableSpan;
import com.pelmedex.R;
import com.pelmedex.UICommon.UserClickableSpan;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text rules shared by the screens. Posts and comments carry markup that is shown shorter:
 * "@name(ids)" names a member and shows as "@name"; "《name(id)》" names an album, or a folder
 * when the post's attachments are files or media, and shows as "《name》"; a face name from
 * R.array.list_bq, e.g. "[表情1]", shows as its picture.
 */
public class TextUtil {

	private static final Pattern MARKUP = Pattern.compile(
			"@([^@\\s()]+)\\(([^()\\s]*)\\)|《([^《》()]+)\\(([^()\\s]*)\\)》");
	private static final Pattern FACE = Pattern.compile("\\[[^\\[\\]]+\\]");

	private static int uniqueCount = 0;

	/**
	 * "" for null and for the text "null" that the server sends for a missing value.
	 */
	public static String processNullString(String s) {
		return s == null || s.equals("null") ? "" : s;
	}

	/**
	 * The text with member, album and folder names coloured and faces drawn.
	 */
	public static CharSequence contentFilter(String text, Context ctx) {
		return filter(text, ctx, null, null, null);
	}

	/**
	 * The same with the names clickable: each gets its own copy of userSpan, photoSpan or
	 * folderSpan, set to the name and id it stands for. A null span leaves its names coloured.
	 */
	public static CharSequence contentFilterSpan(String text, ActivityBase src,
			UserClickableSpan userSpan, PhotoClickableSpan photoSpan, FolderClickableSpan folderSpan) {
		return filter(text, src, userSpan, photoSpan, folderSpan);
	}

	private static CharSequence filter(String text, Context ctx, UserClickableSpan userSpan,
			PhotoClickableSpan photoSpan, FolderClickableSpan folderSpan) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if (text == null) {
			return ssb;
		}
		// Files (9) and media (16 to 19) live in folders; pictures, and posts of unknown type, in
		// albums.
		boolean inFolder = folderSpan != null && folderSpan.getFolderType() != null
				&& folderSpan.getFolderType().matches("9|1[6-9]");
		Matcher m = MARKUP.matcher(text);
		int last = 0;
		while (m.find()) {
			ssb.append(text, last, m.start());
			int start = ssb.length();
			Object span = null;
			if (m.group(1) != null) {
				ssb.append("@").append(m.group(1));
				if (userSpan != null) {
					UserClickableSpan s = userSpan.getSelf();
					s.setName(m.group(1));
					s.setIds(m.group(2));
					span = s;
				}
			} else {
				ssb.append("《").append(m.group(3)).append("》");
				if (inFolder) {
					FolderClickableSpan s = folderSpan.getSelf();
					s.setFolderName(m.group(3));
					s.setFolderId(m.group(4));
					span = s;
				} else if (photoSpan != null) {
					PhotoClickableSpan s = photoSpan.getSelf();
					s.setAlbumeName(m.group(3));
					s.setAlbumeID(m.group(4));
					span = s;
				}
			}
			if (span == null) {
				span = new ForegroundColorSpan(ctx.getResources().getColor(R.color.weibo_title));
			}
			ssb.setSpan(span, start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			last = m.end();
		}
		ssb.append(text, last, text.length());
		addFaces(ssb, ctx);
		return ssb;
	}

	/**
	 * The text with faces drawn, as in private messages.
	 */
	public static CharSequence formatImage(String text, Context ctx) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(text == null ? "" : text);
		addFaces(ssb, ctx);
		return ssb;
	}

	private static void addFaces(SpannableStringBuilder ssb, Context ctx) {
		Matcher m = FACE.matcher(ssb.toString());
		int size = DensityUtil.dip2px(ctx, 20);
		while (m.find()) {
			int id = Face.getDrawableId(ctx, m.group());
			if (id != 0) {
				Drawable d = ctx.getResources().getDrawable(id);
				d.setBounds(0, 0, size, size);
				ssb.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/**
	 * Plain text of an HTML fragment: scripts and styles dropped, line breaks and paragraph ends
	 * kept as new lines, other tags removed and the common entities decoded.
	 */
	public static String Html2Text(String html) {
		if (html == null) {
			return "";
		}
		String text = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1\\s*>", "")
				.replaceAll("(?i)<br\\s*/?>|</p\\s*>", "\n")
				.replaceAll("<[^>]*>", "");
		return text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&amp;", "&");
	}

	/**
	 * The opening of a reply to a comment: "回复@name(ids):".
	 */
	public static String composeCommentPersonStr(String name, String ids) {
		return "回复@" + name + "(" + ids + "):";
	}

	/**
	 * The text carried along when a repost is reposted again: "//@name(ids):title", the earlier
	 * reposter and his words.
	 */
	public static String composeReforwdReforwdStr(String name, String ids, String title) {
		return "//@" + name + "(" + ids + "):" + processNullString(title);
	}

	/**
	 * A name for an attached file that no other attachment of this run shares, even for the same
	 * path; the server keeps the file parts apart by it.
	 */
	public static synchronized String getUniqueFileName(String path) {
		uniqueCount++;
		return Integer.toHexString(path.hashCode()) + "_" + System.currentTimeMillis() + "_" + uniqueCount;
	}

	/**
	 * The decoded value of the query parameter key in url, or "" when there is none.
	 */
	public static String getUrlParam(String url, String key) {
		if (url == null || url.indexOf('?') < 0) {
			return "";
		}
		String query = url.substring(url.indexOf('?') + 1).replaceFirst("#.*", "");
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(key)) {
				try {
					return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					return pair.substring(eq + 1);
				}
			}
		}
		return "";
	}

	/**
	 * The suffix of the picture file in url's path, with its dot (".jpg"), or "" when it has none.
	 */
	public static String getLastPicFix(String url) {
		if (url == null) {
			return "";
		}
		String path = url.replaceFirst("[?#].*", "");
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot);
	}
}
