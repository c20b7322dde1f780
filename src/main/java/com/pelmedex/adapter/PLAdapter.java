/*
 * Shows a list of comments, each with head image, name, time and content that TextUtil turns into
 * spans; tapping a user span reaches the activity when it is an OnSapnClickListener. Tapping the
 * head opens the commenter's profile, and tapping the reply icon opens CommentEditActivity with
 * reply extras. The setters store the head image options, absid and target type that binding and
 * the reply screen read later, so they should be called before rows are bound or tapped. Both
 * click listeners find their Comment through the view tag that getView sets on each bind.
 */
package com.pelmedex.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmedex.ActivityBase;
import com.pelmedex.CommentEditActivity;
import com.pelmedex.ImageLoadingListener_Local;
import com.pelmedex.R;
import com.pelmedex.UICommon.OnSapnClickListener;
import com.pelmedex.UICommon.UserClickableSpan;
import com.pelmedex.UserInfo;
import com.pelmedex.database.Comment;
import com.pelmedex.database.MiniBlog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmedex.util.TextUtil;

import java.util.List;

public class PLAdapter extends BaseAdapter {
	/**
	 * Held by reference, so getCount and getItem always reflect the caller's current list.
	 */
	List<Comment> mPlist;
	ImageLoader imageLoader= ImageLoader.getInstance();
	ActivityBase mctx;
	/**
	 * Used for head images. It stays null until setHeadDisOption is called.
	 */
	protected DisplayImageOptions options_head;
	protected DisplayImageOptions options_pic;
	MiniBlog mBlog;
	/**
	 * Sent to the comment editor as "absid".
	 */
	String mabsid;
	String mtargettype;
	private LayoutInflater mInflater;

	public PLAdapter(ActivityBase activity, List<Comment> mNewsList) {
		// Cache the LayoutInflate to avoid asking for a new
		// one each time.
		mInflater = (LayoutInflater) activity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mPlist = mNewsList;
		mctx=activity;
	}
	public void setHeadDisOption(DisplayImageOptions options_head){
		this.options_head=options_head;
	}
	public void setBlog(MiniBlog mBlog){
		this.mBlog=mBlog;
	}
	public void setAbsid(String absid){
		this.mabsid=absid;
	}
	/** Passed to the comment editor as "targettype" ("pic", "album"; null for a post). */
	public void setTargettype(String targettype){
		this.mtargettype=targettype;
	}
	@Override
	public int getCount() {
		return mPlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mPlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// When convertView is not null, we can reuse it directly, there is no need
		// to re-inflate it. We only inflate a new View when the convertView supplied
		// by ListView is null.
		if (convertView == null) {
			holder=new Holder();
			// Inflated with no parent, so the row is not attached by the inflater.
			convertView = mInflater.inflate(R.layout.pl_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.user_pic);
			// Set only once per new row, because the listener reads the current comment from the
			// view's tag rather than capturing it.
			holder.img.setOnClickListener(userClickListener);
			holder.name = (TextView) convertView.findViewById(R.id.user_name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView
					.findViewById(R.id.content);
			holder.hf_text=(ImageView) convertView.findViewById(R.id.hf_text);
			convertView.setTag(holder);
		} else {
			holder=(Holder) convertView.getTag();
		}
		Comment comment=mPlist.get(position);
		// Tags are reset on every bind so that a reused row's listeners act on the comment now at
		// this position.
		holder.img.setTag(comment);
		holder.hf_text.setTag(comment);
		holder.hf_text.setOnClickListener(listener );
		holder.name.setText(comment.getName());
		imageLoader.displayImage(comment.getHeadimage(), holder.img, options_head, 
				new ImageLoadingListener_Local(mctx,holder.img));
		OnSapnClickListener listemp=null;
		try{
			// When the activity does not implement OnSapnClickListener, the cast fails and the
			// span gets null.
			listemp=(OnSapnClickListener)mctx;
		}catch(ClassCastException e){}
		holder.content.setText(TextUtil.contentFilterSpan(
				comment.getContent(), mctx, new UserClickableSpan(mctx,listemp), null, null));
		// Without LinkMovementMethod the clickable spans in the content would not receive taps.
		holder.content.setMovementMethod(LinkMovementMethod.getInstance());
		holder.time.setText(comment.getCreateTime());
		return convertView;
	}
	class Holder {
		ImageView img;
		TextView name;
		TextView time;
		TextView content;
		ImageView hf_text;
	}
	private View.OnClickListener listener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent=new Intent(mctx, CommentEditActivity.class);
			Comment c=(Comment) v.getTag();
			// "from" = "2" together with tocommentid marks this as a reply to the tapped comment.
			// The commenter's name and id go in as target and source text.
			intent.putExtra("from", "2");
			intent.putExtra("absid",mabsid);
			intent.putExtra("targettype", mtargettype);
			intent.putExtra("tocommentid",c.getId());
			intent.putExtra("uid", c.getIds());
			intent.putExtra("uname", c.getName());
			intent.putExtra("targetname", c.getName());
			intent.putExtra("sourcetext", TextUtil.composeCommentPersonStr(c.getName(), c.getIds()));
			mctx.startActivity(intent);
		}
	};
	View.OnClickListener userClickListener=new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
			// Opens the commenter's profile with the user id, name and both head image URLs.
			Comment comment=(Comment) v.getTag();
			Intent it=new Intent(mctx,UserInfo.class);
			it.putExtra("userid", comment.getIds());
			it.putExtra("name", comment.getName());
			it.putExtra("userhead150", comment.getUserhead150());
			it.putExtra("userhead", comment.getHeadimage());
			mctx.startActivity(it);
		}
	};
}
