/*
 * Backs a contact list of Member rows, each showing a name, a "responsibility/department" line, an
 * avatar, a letter header, a message button and a call button. Two lists are kept: listAll is the
 * list given at construction, and list is the one currently shown. filterData and updateList
 * replace list, and each change re-runs updateIndex. updateIndex fills the caller-supplied
 * alphaIndexer map and sections array with the first position of each initial letter. getView
 * repeats the same letter comparison so a header appears only on the first row of each letter
 * group.
 */
package com.pelmedex.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmedex.ActivityBase;
import com.pelmedex.GlobalVar;
import com.pelmedex.ImageLoadingListener_Local;
import com.pelmedex.R;
import com.pelmedex.TalkDetail_Activity;
import com.pelmedex.database.Member;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmedex.util.MsgSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class MemberAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Member> list;
	/**
	 * filterData always searches this list and restores it when the keyword is empty; updateList
	 * never changes it.
	 */
	private List<Member> listAll;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ActivityBase mSrc;
	/**
	 * 存放存在的汉语拼音首字母和与之对应的列表位置
	 */
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * 存放存在的汉语拼音首字母
	 */
	private String[] sections;
	/**
	 * Holds the result of the most recent keyword filter.
	 */
	private List<Member> listKey;

	public MemberAdapter(ActivityBase c, List<Member> l) {
		inflater = LayoutInflater.from(c);
		list = l;
		listAll = l;
		mSrc = c;

	}

	/**
	 * 实例化适配器
	 */
	public MemberAdapter(ActivityBase c, List<Member> l,
			HashMap<String, Integer> indexer, String[] sections) {
		inflater = LayoutInflater.from(c);
		list = l;
		listAll = l;
		mSrc = c;
		// 将indexer和sections引用赋值给本地对象
		this.alphaIndexer = indexer;
		this.sections = sections;
		// 更新indexer和sections数据
		updateIndex();

	}

	/**
	 * 更新索引数据
	 */
	public void updateIndex() {
		// 遍历联系人列表的数据
		for (int i = 0; i < list.size(); i++) {
			// 取得该数据排序键的首字母
			String currentStr = getAlpha(list.get(i).getSortkey());
			// 取得该数据前一个数据
			String previewStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1)
					.getSortkey()) : " ";
			// 判断拼音首字母是否变化
			if (!previewStr.equals(currentStr)) {
				// 将更改后的拼音首字母对应到indexer数组
				String name = getAlpha(list.get(i).getSortkey());
				// 将更改后的拼音首字母作为key和在列表中出现的位置作为value存放到indexer
				alphaIndexer.put(name, i);
				// sections is indexed by list position, not by section number, so only positions
				// where a new letter starts are written. Example: sort keys "Anna", "apple", "Bob"
				// give A, A, B, so the map becomes {A:0, B:2}. Position 0 is compared with " ",
				// which getAlpha never returns, so it always starts a group.
				sections[i] = name;
			}
		}
	}

	/**
	 * get first letter for pinyin
	 */
	@SuppressLint("DefaultLocale")
	private String getAlpha(String str) {
		// Only an ASCII letter counts as a letter. " zhang" gives "Z", while a key starting with a
		// Chinese character or a digit gives "#".
		String ret = "#";
		if (str == null) {
			return ret;
		}
		if (str.trim().length() == 0) {
			return ret;
		}
		char c = str.trim().substring(0, 1).charAt(0);
		// 正则表达式，判断首字母是否是英文字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			ret = (c + "").toUpperCase();
		} else {
			ret = "#";
		}
		return ret;
	}

	/**
	 * 更新列表
	 */
	public void updateList(List<Member> l) {
		list = l;
		// Entries are only put or overwritten, so a letter that no longer occurs keeps its old
		// entry in alphaIndexer.
		updateIndex();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * 通过ListView搜索条件过滤list
	 */
	public void filterData(String lel) {
		listKey = new ArrayList<Member>();

		if (listAll != null) {
			// lel must not be null. The match uses a case-sensitive contains on each member's
			// search summary. When listAll is null, nothing changes.
			if (lel.length() != 0) { // 有关键字

				for (Member mem : listAll) {
					if (mem.getSearchSummary().contains(lel)) {
						listKey.add(mem);
					}
				}

				list = listKey;
				updateIndex();

			} else { // 所有的数据
				list = listAll;
				updateIndex();
			}
		}
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled. The message listener is attached once per inflated view and reads its
		// member from the button tag that is reset on every bind, so it acts on the row currently
		// shown.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.member_listitem, null);
			holder = new ViewHolder();
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.department = (TextView) convertView.findViewById(R.id.department);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.sendmsg = (Button) convertView.findViewById(R.id.sendmsg);
			holder.call = (Button) convertView.findViewById(R.id.call);

			holder.sendmsg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Member m = (Member) v.getTag();
					String ids = mSrc.getUserAccount().getCurSocial()
							.getIdentity().getId();
					// The latest-contact change notice is posted only when the target is not the
					// current user's own identity. The chat screen opens in either case.
					if (!m.getId().equals(ids)) { // 不能是自己时
						MsgSender.postMsg("msg_latest_contact_change", null);
					}
					Intent it = new Intent(mSrc, TalkDetail_Activity.class);
					it.putExtra("name", m.getName());
					it.putExtra("userid", m.getId());
					it.putExtra("userhead", m.getUserhead());
					it.putExtra("userhead150", m.getUserhead150());
					it.putExtra("task", "send");
					it.putExtra("member", m);
					it.putExtra("from", "member_activity");
					mSrc.startActivityForResult(it, 0);
				}
			});

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// cv is final so the call listener below captures this row's member. That listener is
		// replaced on every bind.
		final Member cv = list.get(position);

		holder.name.setText(cv.getName());
		holder.sendmsg.setTag(cv);
		holder.department.setText(cv.getResponsibility() + "/" + cv.getDepartment());

		// 取得该数据排序键的首字母
		String currentStr = getAlpha(cv.getSortkey());
		// 取得该数据前一个数据
		String previewStr = (position - 1) >= 0 ? getAlpha(list.get(position - 1)
				.getSortkey()) : " ";
		// 判断拼音首字母是否变化
		if (!previewStr.equals(currentStr)) {
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alpha.setText(currentStr);
		} else {
			holder.alpha.setVisibility(View.GONE);
		}

		holder.call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dial(cv.getPhone());
			}
		});

		// The call button is hidden for a null phone, an empty string or the literal text "null".
		if (cv.getPhone() == null || cv.getPhone().equals("")
				|| cv.getPhone().equals("null")) {
			holder.call.setVisibility(View.GONE);
		} else {
			holder.call.setVisibility(View.VISIBLE);
		}

		// A null avatar and an empty avatar both pass the same placeholder URI to the loader.
		if (cv.getUserhead() == null) { // load empty
			imageLoader.displayImage("http://empty", holder.img,
					getImageOptions(), new ImageLoadingListener_Local(mSrc,
							holder.img));
		} else {
			imageLoader.displayImage(
					!TextUtils.isEmpty(cv.getUserhead()) ? cv.getUserhead() : "http://empty",
					holder.img, getImageOptions(),
					new ImageLoadingListener_Local(mSrc, holder.img));
		}

		return convertView;
	}

	private class ViewHolder {
		TextView alpha;
		ImageView img;
		TextView name;
		TextView department;
		Button sendmsg;
		Button call;
	}

	/** call */
	private void dial(String phone) {
		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call
		// itself.
		Uri uri = Uri.parse("tel:" + phone);
		Intent it = new Intent(Intent.ACTION_DIAL, uri);
		mSrc.startActivity(it);
	}

	private DisplayImageOptions getImageOptions() {
		// The avatar display options come from the application object, so every row shares them.
		GlobalVar globalVar = (GlobalVar) mSrc.getApplication();
		return globalVar.options_head;
	}

}
