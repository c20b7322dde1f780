/*
 * Fills rows of comments, each with a name, the filtered comment text, the creation time, a source
 * line naming the post owner and post abstract, and an avatar. setListType chooses where the name
 * and avatar come from. Type 0 takes both from the current account's identity through mctx. Type 1
 * shows a fixed first-person label with the avatar of the account given to setUserAccount. Type 2
 * uses the item's own name and headimage. Type 1 therefore needs setUserAccount called before rows
 * are bound.
 */
package com.pelmedex.adapter;

import android.content.Intent;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmedex.ActivityBase;
import com.pelmedex.ImageLoadingListener_Local;
import com.pelmedex.R;
import com.pelmedex.UserInfo;
import com.pelmedex.database.CommentMe;
import com.pelmedex.database.UserAccount;
import com.pelmedex.util.TextUtil;

import java.util.List;

public class CommentMeListAdapter extends ListAdapter_base {
	private int mlisttype;
	ActivityBase mctx;
	String mselfname;
	UserAccount muser;

	public CommentMeListAdapter(ActivityBase c, List list) {

		super(c, list);
		this.mctx = c;
	}

	public void setListType(int listtype) {
		mlisttype = listtype;
	}

	public void setSelfName(String selfname) {
		mselfname = selfname;
	}

	public void setUserAccount(UserAccount user) {
		muser = user;
	}

	protected View initView(ViewGroup parent) {
		View retV = null;
		try {
			retV = mfactory.inflate(R.layout.commentme_listitem, parent, false);
			ViewHolder temp = new ViewHolder();

			temp.name = (TextView) retV.findViewById(R.id.commentmeitem_name);
			temp.comment = (TextView) retV
					.findViewById(R.id.commentmeitem_comment);
			temp.time = (TextView) retV.findViewById(R.id.commentmeitem_time);
			temp.source = (TextView) retV
					.findViewById(R.id.commentmeitem_source);
			temp.img = (ImageView) retV.findViewById(R.id.img);

			// One shared listener is attached at inflation. It finds its item through the image's
			// tag, which setContent replaces on every bind.
			temp.img.setOnClickListener(itemClickListener);

			retV.setTag(temp);

		} catch (InflateException e) {
		}
		return retV;
	}

	protected void setContent(View retV, Object content, int pos) {
		ViewHolder temp = (ViewHolder) retV.getTag();

		CommentMe item = (CommentMe) content;

		// portrait
		temp.img.setTag(item);

		temp.comment.setText(TextUtil.contentFilter(item.comment, mctx));

		temp.time.setText(item.createTime);

		String source = null;
		// For type 0, the item's headimage serves only as a test. When it is present, the
		// account's own avatar is loaded. Otherwise the fixed address string is used.
		if (mlisttype == 0) {
			temp.name.setText(mctx.getUserAccount().getCurSocial().getIdentity()
					.getName());
			// All three branches build the source line the same way: a prefix, the owner name, a
			// separator, then absmini.
			source = "评论 " + item.ownername + " 的动态: " + item.absmini;

			if (item.headimage != null && item.headimage.length() > 0) {
				imageLoader.displayImage(mctx.getUserAccount().getCurSocial()
						.getIdentity().getUserhead(), temp.img, mctx
						.getHeadImageOption(), new ImageLoadingListener_Local(
						mctx, temp.img));
			} else {
				imageLoader.displayImage("http://empty", temp.img,
						mctx.getHeadImageOption(),
						new ImageLoadingListener_Local(mctx, temp.img));
			}

		} else if (mlisttype == 1) {
			temp.name.setText("我");
			source = "评论 " + item.ownername + " 的动态: " + item.absmini;

			imageLoader.displayImage(muser.getCurSocial().getIdentity()
					.userhead, temp.img, mctx.getHeadImageOption(),
					new ImageLoadingListener_Local(mctx, temp.img));
		} else if (mlisttype == 2) {
			temp.name.setText(item.name);
			source = "评论 " + item.ownername + " 的动态: " + item.absmini;
			if (item.headimage != null && item.headimage.length() > 0) {
				imageLoader.displayImage(item.headimage, temp.img, mctx
						.getHeadImageOption(), new ImageLoadingListener_Local(
						mctx, temp.img));
			} else {
				imageLoader.displayImage("http://empty", temp.img,
						mctx.getHeadImageOption(),
						new ImageLoadingListener_Local(mctx, temp.img));
			}
		}

		// The source line goes through the same contentFilter as the comment text. For any list
		// type other than 0 to 2, source is still null here.
		temp.source.setText(TextUtil.contentFilter(source, mctx));

	}

	class ViewHolder {
		TextView name;
		TextView comment;
		TextView time;
		TextView source;
		ImageView img;
	}

	/**
	 * Builds the UserInfo extras from the CommentMe stored in the clicked view's tag: ids, name
	 * and both avatar URLs.
	 */
	View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CommentMe m = (CommentMe) v.getTag();

			Intent it = new Intent(mctx, UserInfo.class);
			it.putExtra("userid", m.getIds());
			it.putExtra("name", m.getName());
			it.putExtra("userhead150", m.getUserhead150());
			it.putExtra("userhead", m.getHeadimage());
			mctx.startActivity(it);
		}

	};
}
