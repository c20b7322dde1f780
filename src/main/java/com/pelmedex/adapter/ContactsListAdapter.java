/*
 * Contact list with checkboxes and alphabetical section headers. m_vec, the list shown, is either
 * the full list mallList or the search results from filterData. After each switch, updateIndex
 * rebuilds sections and alphaIndexer so that a letter can be mapped to its first row. Selection is
 * stored in each ContactRec's flag. The checkbox listener finds the record by phone number in the
 * map given to setPhoneMap, so that map must be set before any box changes state. getSelected and
 * clearSelect walk mallList, so selections made in a filtered view persist.
 */
package com.pelmedex.adapter;

import android.content.Context;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmedex.R;
import com.pelmedex.database.ContactRec;
import com.pelmedex.http.ImageDownLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ContactsListAdapter<T> extends ListAdapter_base {

	private ListView mList = null;

	private ImageDownLoader asyncImageLoader;

	Map<String, ContactRec> mContactsPhoneHash;

	private int mlisttype;

	Map<Integer, Boolean> mselectpos = new HashMap<Integer, Boolean>();

	List<ContactRec> msearchList = new ArrayList<ContactRec>();
	List<ContactRec> mallList = new ArrayList<ContactRec>();

	class CheckBoxMapItem {
		int iPosition = -1;

		CheckBox checkBox = null;

	}

	private HashMap<CheckBox, CheckBoxMapItem> m_ListCheckBoxMapItem = new HashMap<CheckBox, ContactsListAdapter<T>.CheckBoxMapItem>();

	public ContactsListAdapter(Context c, List<T> list, ListView lv) {
		super(c, list);
		this.mList = lv;
		this.mallList = (List<ContactRec>) list;
		updateIndex();
	}

	/**
	 * Returns -1 when no row starts with that letter, for example "Q" when no sort key begins with
	 * q.
	 */
	public int getIndexByAlpha(String alpha) {
		Integer pos = alphaIndexer.get(alpha);
		return pos == null ? -1 : pos;
	}

	public String getSectionByPos(int pos) {
		// sections holds a letter only at rows that start a new group. Its other entries are null
		// and come back as "". pos must be below the size of m_vec at the last updateIndex.
		String sec = sections[pos];
		return sec == null ? "" : sec;
	}

	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private String[] sections;// 存放存在的汉语拼音首字母

	/**
	 * pos is one greater than the index of the row shown: pos 1 toggles the first row.
	 */
	public void setSelect(View v, int pos) {
		ViewHolder temp = (ViewHolder) v.getTag();

		// Besides setting the flag directly, setChecked fires mcheckboxlistener whenever the state
		// changes. That listener sets the same flag again through the phone map.
		ContactRec rec = (ContactRec) m_vec.get(pos - 1);

		boolean b = rec.isBisselect();
		if (b == true) {
			temp.select.setChecked(false);
			rec.setBisselect(false);
		} else {
			temp.select.setChecked(true);
			rec.setBisselect(true);
		}

	}

	public void setListType(int listtype) {
		mlisttype = listtype;
	}

	public void setPhoneMap(Map<String, ContactRec> ContactsPhoneHash) {
		mContactsPhoneHash = ContactsPhoneHash;
	}

	protected View initView(ViewGroup parent) {
		View retV = null;
		try {
			retV = mfactory.inflate(R.layout.contact_listitem, parent, false);
			ViewHolder temp = new ViewHolder();

			temp.name = (TextView) retV.findViewById(R.id.name);
			temp.phone = (TextView) retV.findViewById(R.id.phone);
			temp.select = (CheckBox) retV.findViewById(R.id.select);
			// The listener is attached once per row view. It identifies the contact only through
			// the phone tag that setContent sets on the checkbox.
			temp.select.setOnCheckedChangeListener(mcheckboxlistener);
			temp.alpha = (TextView) retV.findViewById(R.id.alpha);

			retV.setTag(temp);

		} catch (InflateException e) {
		}
		return retV;
	}

	CompoundButton.OnCheckedChangeListener mcheckboxlistener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			String phone = (String) buttonView.getTag();
			// The map keeps one record per phone key, so contacts that share a phone number all
			// toggle that single record.
			ContactRec rec = mContactsPhoneHash.get(phone);
			rec.setBisselect(isChecked);
		}
	};

	/**
	 * Takes the first character after trimming and returns it uppercased if it is an ASCII letter,
	 * otherwise "#". For example, "  zhang" gives "Z", while "3", any non-Latin character, null or
	 * blank gives "#".
	 */
	private String getAlpha(String str) {

		String sortStr = "#";
		if (str == null) {
			return sortStr;
		}
		if (str.trim().length() == 0) {
			return sortStr;
		}
		char c = str.trim().substring(0, 1).charAt(0);
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			sortStr = (c + "").toUpperCase();
		} else {
			sortStr = "#";
		}
		return sortStr;
	}

	/**
	 * A row starts a section when its letter differs from the previous row's. Row 0 compares
	 * against " ", which getAlpha never returns, so row 0 always starts a section. For example,
	 * sort keys "an", "bo", "bu" give A→0 and B→1, with sections A, B, null. If a letter recurs
	 * later in the list, the later start overwrites the earlier one in alphaIndexer.
	 */
	private void updateIndex() {
		alphaIndexer = new HashMap<String, Integer>();
		sections = new String[m_vec.size()];
		for (int i = 0; i < m_vec.size(); i++) {
			// 当前汉语拼音首字母
			ContactRec rec = (ContactRec) m_vec.get(i);
			String currentStr = getAlpha(rec.getSortkey());
			// 上一个汉语拼音首字母，如果不存在为“ ”
			String previewStr = (i - 1) >= 0 ? getAlpha(((ContactRec) m_vec
					.get(i - 1)).getSortkey()) : " ";
			if (!previewStr.equals(currentStr)) {
				String name = getAlpha(rec.getSortkey());
				alphaIndexer.put(name, i);
				sections[i] = name;
			}
		}
	}

	public List<ContactRec> getSelected() {

		List<ContactRec> list = new ArrayList<ContactRec>();
		for (ContactRec rec : mallList) {
			if (rec.isBisselect()) {
				list.add(rec);
			}
		}

		return list;
	}

	public void clearSelect() {

		for (ContactRec rec : mallList) {
			rec.setBisselect(false);
		}

		notifyDataSetChanged();

	}

	public void filterData(String key) {

		// A null or empty key restores the full list. Any other key keeps the contacts whose name
		// contains it as a case-sensitive substring.
		if (key == null || key.length() == 0) {
			m_vec = mallList;
		} else {
			// msearchList is reused and cleared on each search, so the previous result list is
			// emptied rather than replaced.
			msearchList.clear();

			for (Object mem : mallList) {
				ContactRec people = (ContactRec) mem;
				if (people.getName().contains(key)) {
					msearchList.add(people);
				}
			}

			m_vec = msearchList;
		}
		// The index is rebuilt before the change notice, so the section lookups match the rows
		// about to be drawn.
		updateIndex();

		notifyDataSetChanged();
	}

	protected void setContent(View retV, Object content, int pos) {
		ViewHolder temp = (ViewHolder) retV.getTag();

		ContactRec item = (ContactRec) content;

		temp.phone.setText(item.getPhone());

		temp.name.setText(item.getName());

		// The phone tag must be set before setChecked, because setChecked can fire the listener,
		// which reads this tag. On a recycled row, an older tag would point the listener at the
		// previous contact.
		temp.select.setTag(item.getPhone());
		

		boolean b = item.isBisselect();

		temp.select.setChecked(item.isBisselect());

		if (b) {

		}

		// The header letter shows when this row's letter differs from the previous row's in m_vec,
		// the same rule updateIndex uses to start a section.
		String currentStr = getAlpha(item.getSortkey());

		String previewStr;
		// 上一个汉语拼音首字母，如果不存在为“ ”
		if ((pos - 1) >= 0) {
			previewStr = getAlpha(((ContactRec) m_vec.get(pos - 1))
					.getSortkey());
		} else {
			previewStr = " ";
		}
		if (!previewStr.equals(currentStr)) {
			temp.alpha.setVisibility(View.VISIBLE);
			temp.alpha.setText(currentStr);
		} else {
			temp.alpha.setVisibility(View.GONE);
		}

	}

	class ViewHolder {
		TextView name;
		TextView phone;
		CheckBox select;
		TextView alpha;
	}
}
