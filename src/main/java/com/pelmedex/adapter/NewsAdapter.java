/*
 * Binds a list of MiniBlog posts to list rows and reuses inflated rows through a Holder kept in
 * each row's tag. getView fills in the author, time, avatar and counters. It then chooses which
 * post supplies the text and attachments: the nested post from getChildAbs when there is one,
 * otherwise the item itself. Attachments are laid out by the type code of the first Config entry.
 * setImagesVisibilty stores Bundles as tags on the thumbnails, and the two click listeners read
 * those tags back to open a picture viewer or a detail screen. The display options are read at
 * bind time, so they should be set before rows are drawn; updateList only swaps the list
 * reference.
 */
package com.pelmedex.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmedex.ActivityBase;
import com.pelmedex.ImageLoadingListener_Local;
import com.pelmedex.NewsDetailActivity;
import com.pelmedex.PicShowerActivity;
import com.pelmedex.R;
import com.pelmedex.UserInfo;
import com.pelmedex.database.Config;
import com.pelmedex.database.MiniBlog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmedex.util.MediaFile;
import com.pelmedex.util.TextUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends BaseAdapter {

	protected DisplayImageOptions options_head;
	protected DisplayImageOptions options_pic;
	private LayoutInflater mInflater;
	/**
	 * Shared with CoverOnClickListener, which looks up a post by the row position stored in a tag,
	 * so replacing this list through updateList changes which post a later click opens.
	 */
	List<MiniBlog> mNewsList;
	ActivityBase mctx;
	/**
	 * Only the value 1 is checked, in getView, where it hides the avatar; this field is set only
	 * in the constructor here.
	 */
	int mfrom;
	/**
	 * Screen density, used in getView to turn fixed padding values into pixels; at density 2.0 the
	 * left pad is 10*2=20 px and the top pad is (int)(4.5*2)=9 px.
	 */
	float mdensity;

	public NewsAdapter(ActivityBase context, List<MiniBlog> mNewsList, int from) {

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mNewsList = mNewsList;
		this.mctx = context;
		this.mfrom = from;
		mdensity = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Bundle keys that setImagesVisibilty writes into thumbnail tags and that CoverOnClickListener
	 * and PicOnClickListener read back.
	 */
	private final String TAG_IMAGE_LIST = "image_list";
	private final String TAG_IMAGE_POSITION = "image_position";
	private final String TAG_ITEM_POSITION = "item_position";

	/**
	 * Replaces only the reference and does not notify the list view, so the caller must trigger a
	 * redraw for the new data to appear.
	 */
	public void updateList(List<MiniBlog> list) {
		this.mNewsList = list;
	}

	/**
	 * A single shared loader handles the avatar and the thumbnails, each with its own options
	 * field and a fresh ImageLoadingListener_Local per request.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Used as the avatar options on every getView call; until it is set, the field is null.
	 */
	public void setHeadDisOption(DisplayImageOptions headOption) {
		options_head = headOption;
	}

	/**
	 * Used for every thumbnail in setImagesVisibilty; until it is set, the field is null.
	 */
	public void setPicDisOption(DisplayImageOptions picOption) {
		options_pic = picOption;
	}

	@Override
	public int getCount() {
		return mNewsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mNewsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is narrowed to int before being widened back to long, so only values within int
		// range come through unchanged.
		return mNewsList.get(position).getId().intValue();
	}

	/**
	 * Child views are looked up once per inflated row and kept in the row's tag, so a reused row
	 * skips findViewById entirely.
	 */
	public class Holder {
		TextView name, time, content, title, plcount_one, refcount_one,
				lovecount_one, fj1, fj2, fj3, fj4, fj5, content_one, from_one,
				fromspace, fromspace_src;
		ImageView userImg, contentFlag, ivPl, ivZf, ivSc;
		RelativeLayout content_layout, fj_layout;
		View from_layout_one;
		LinearLayout llImagesContainer;
		ImageView image1, image2, image3;
	}

	/**
	 * 设置图片
	 */
	private void setImagesVisibilty(ArrayList<Config> images, Holder holder,
			int position) {
		// A null or empty list hides the whole thumbnail strip, which is also how getView clears
		// the strip for posts with no attachments.
		if (images == null || (images != null && images.size() == 0)) {
			holder.llImagesContainer.setVisibility(View.GONE);
			return;
		}

		holder.llImagesContainer.setVisibility(View.VISIBLE);

		// The base Bundle carries the full image list and the row position; thumbnails that open
		// the detail screen all share it unchanged.
		final Bundle bundle = new Bundle();
		bundle.putSerializable(TAG_IMAGE_LIST, images);
		bundle.putInt(TAG_ITEM_POSITION, position);

		// The number of thumbnails follows the list size: one image shows only image1, two hide
		// image3, and three or more show all three slots.
		if (images.size() == 1) {
			holder.image1.setVisibility(View.VISIBLE);
			holder.image2.setVisibility(View.GONE);
			holder.image3.setVisibility(View.GONE);

			imageLoader.displayImage(images.get(0).getPath(), holder.image1,
					options_pic,
					new ImageLoadingListener_Local(mctx, holder.image1));

			// The first entry's type decides the click behaviour. For "6", each thumbnail gets its
			// own Bundle holding its index and opens the picture viewer there; for any other type,
			// all thumbnails share the base Bundle and open the detail screen.
			if (images.get(0).getType().equals("6")) {
				// Copying keeps the per-thumbnail index out of the shared base Bundle, so each tag
				// holds its own position.
				Bundle bundle2 = new Bundle(bundle);
				bundle2.putInt(TAG_IMAGE_POSITION, 0);

				holder.image1.setTag(bundle2);
				holder.image1.setOnClickListener(new PicOnClickListener());
			} else {
				holder.image1.setTag(bundle);
				holder.image1.setOnClickListener(new CoverOnClickListener());
			}

		} else if (images.size() == 2) {
			holder.image1.setVisibility(View.VISIBLE);
			holder.image2.setVisibility(View.VISIBLE);
			holder.image3.setVisibility(View.GONE);

			imageLoader.displayImage(images.get(0).getPath(), holder.image1,
					options_pic,
					new ImageLoadingListener_Local(mctx, holder.image1));
			imageLoader.displayImage(images.get(1).getPath(), holder.image2,
					options_pic,
					new ImageLoadingListener_Local(mctx, holder.image2));
			if (images.get(0).getType().equals("6")) {
				Bundle bundle2 = new Bundle(bundle);
				bundle2.putInt(TAG_IMAGE_POSITION, 0);

				Bundle bundle3 = new Bundle(bundle);
				bundle3.putInt(TAG_IMAGE_POSITION, 1);

				holder.image1.setTag(bundle2);
				holder.image2.setTag(bundle3);

				holder.image1.setOnClickListener(new PicOnClickListener());
				holder.image2.setOnClickListener(new PicOnClickListener());
			} else {
				holder.image1.setTag(bundle);
				holder.image2.setTag(bundle);
				holder.image1.setOnClickListener(new CoverOnClickListener());
				holder.image2.setOnClickListener(new CoverOnClickListener());
			}
		} else {
			// Lists longer than three show only their first three entries, but the Bundle holds
			// the whole list; with five images the viewer receives all five paths.
			holder.image1.setVisibility(View.VISIBLE);
			holder.image2.setVisibility(View.VISIBLE);
			holder.image3.setVisibility(View.VISIBLE);

			imageLoader.displayImage(images.get(0).getPath(), holder.image1,
					options_pic,
					new ImageLoadingListener_Local(mctx, holder.image1));
			imageLoader.displayImage(images.get(1).getPath(), holder.image2,
					options_pic,
					new ImageLoadingListener_Local(mctx, holder.image2));
			imageLoader.displayImage(images.get(2).getPath(), holder.image3,
					options_pic,
					new ImageLoadingListener_Local(mctx, holder.image3));

			if (images.get(0).getType().equals("6")) {
				Bundle bundle2 = new Bundle(bundle);
				bundle2.putInt(TAG_IMAGE_POSITION, 0);

				Bundle bundle3 = new Bundle(bundle);
				bundle3.putInt(TAG_IMAGE_POSITION, 1);

				Bundle bundle4 = new Bundle(bundle);
				bundle4.putInt(TAG_IMAGE_POSITION, 2);

				holder.image1.setTag(bundle2);
				holder.image2.setTag(bundle3);
				holder.image3.setTag(bundle4);

				holder.image1.setOnClickListener(new PicOnClickListener());
				holder.image2.setOnClickListener(new PicOnClickListener());
				holder.image3.setOnClickListener(new PicOnClickListener());
			} else {
				holder.image1.setTag(bundle);
				holder.image2.setTag(bundle);
				holder.image3.setTag(bundle);
				holder.image1.setOnClickListener(new CoverOnClickListener());
				holder.image2.setOnClickListener(new CoverOnClickListener());
				holder.image3.setOnClickListener(new CoverOnClickListener());
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Inflation happens only when no recycled view is supplied; a recycled view already
		// carries its Holder in its tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.news_item2, null);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.contentFlag = (ImageView) convertView
					.findViewById(R.id.contentflag);
			holder.name = (TextView) convertView.findViewById(R.id.user_name);
			holder.userImg = (ImageView) convertView.findViewById(R.id.user_pic);
			// The listener is attached once, at inflate time; it reads the current post from the
			// avatar tag set below, so a reused row still opens the right user.
			holder.userImg.setOnClickListener(userImgClickListener);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.title = (TextView) convertView.findViewById(R.id.content_title);
			holder.fj_layout = (RelativeLayout) convertView.findViewById(R.id.fujian_layout);
			holder.fj1 = (TextView) convertView.findViewById(R.id.fujian_1);
			holder.fj2 = (TextView) convertView.findViewById(R.id.fujian_2);
			holder.fj3 = (TextView) convertView.findViewById(R.id.fujian_3);
			holder.fj4 = (TextView) convertView.findViewById(R.id.fujian_4);
			holder.fj5 = (TextView) convertView.findViewById(R.id.fujian_5);
			holder.from_one = (TextView) convertView.findViewById(R.id.from_one);
			holder.fromspace = (TextView) convertView.findViewById(R.id.fromspace_tv);
			holder.fromspace_src = (TextView) convertView.findViewById(R.id.fromspace_source_tv);
			holder.content_layout = (RelativeLayout) convertView
					.findViewById(R.id.contents);
			holder.content_one = (TextView) convertView
					.findViewById(R.id.content_one);
			holder.from_layout_one = convertView
					.findViewById(R.id.buttom_down_one);
			holder.plcount_one = (TextView) convertView
					.findViewById(R.id.talk_aboat_count_one);
			holder.refcount_one = (TextView) convertView
					.findViewById(R.id.reforword_count_one);
			holder.lovecount_one = (TextView) convertView
					.findViewById(R.id.love_count_one);
			holder.ivPl = (ImageView) convertView
					.findViewById(R.id.iv_pl_news_item);
			holder.ivZf = (ImageView) convertView
					.findViewById(R.id.iv_zf_news_item);
			holder.ivSc = (ImageView) convertView
					.findViewById(R.id.iv_sc_news_item);

			holder.llImagesContainer = (LinearLayout) convertView
					.findViewById(R.id.ll_images_container);
			holder.image1 = (ImageView) convertView
					.findViewById(R.id.content_image1);
			holder.image2 = (ImageView) convertView
					.findViewById(R.id.content_image2);
			holder.image3 = (ImageView) convertView
					.findViewById(R.id.content_image3);

			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}

		// Nothing later in this method changes the avatar's visibility again, and mfrom stays
		// fixed, so every row of this adapter looks the same.
		if (mfrom == 1) {
			holder.userImg.setVisibility(View.GONE);
		}

		MiniBlog newsMiniBlog = mNewsList.get(position);
		// The tag is refreshed on every bind so that userImgClickListener sees the post now shown
		// in this row.
		holder.userImg.setTag(newsMiniBlog);

		holder.name.setText(newsMiniBlog.getUserName());
		String head = newsMiniBlog.getUserhead();
		holder.time.setText(newsMiniBlog.getCreatetime());
		imageLoader.displayImage(head, holder.userImg, options_head,
				new ImageLoadingListener_Local(mctx, holder.userImg));

		// Each counter and its icon appear only when the count is above zero, and both are hidden
		// at zero; both branches set visibility because recycled rows keep their old state.
		if (newsMiniBlog.getReplynum().intValue() > 0) {
			holder.ivPl.setVisibility(View.VISIBLE);
			holder.ivPl.setBackgroundResource(R.drawable.icon_pinglun_gray);
			holder.plcount_one.setVisibility(View.VISIBLE);
			holder.plcount_one.setText(newsMiniBlog.getReplynum() + "");
			holder.plcount_one.setVisibility(View.VISIBLE);
		} else {
			holder.plcount_one.setVisibility(View.GONE);
			holder.ivPl.setVisibility(View.GONE);
		}
		if (newsMiniBlog.getFowardnum().intValue() > 0) {
			holder.ivZf.setVisibility(View.VISIBLE);
			holder.ivZf.setBackgroundResource(R.drawable.icon_zhuanfa_gray);
			holder.refcount_one.setVisibility(View.VISIBLE);
			holder.refcount_one.setText(newsMiniBlog.getFowardnum() + "");
			holder.refcount_one.setVisibility(View.VISIBLE);
		} else {
			holder.refcount_one.setVisibility(View.GONE);
			holder.ivZf.setVisibility(View.GONE);
		}
		if (newsMiniBlog.getCollectionnum() > 0) {
			holder.ivSc.setVisibility(View.VISIBLE);
			holder.ivSc.setBackgroundResource(R.drawable.icon_shoucang_gray);
			holder.lovecount_one.setVisibility(View.VISIBLE);
			holder.lovecount_one.setText(newsMiniBlog.getCollectionnum() + "");
		} else {
			holder.lovecount_one.setVisibility(View.GONE);
			holder.ivSc.setVisibility(View.GONE);
		}

		holder.from_one.setText(newsMiniBlog.getComefrom()); // 消息来源

		// mbu is the post whose location, text and attachments are shown below: the nested post
		// when getChildAbs is non-null, otherwise the item itself.
		MiniBlog mbu = null;
		if (newsMiniBlog.getChildAbs() != null) {
			holder.content_one.setVisibility(View.VISIBLE);
			String details = newsMiniBlog.getTitle();
			if (details != null) {
				// The outer title has literal "null" text removed and is turned from HTML into
				// plain text, then cut at 140 characters; a 200-character result shows its first
				// 140 characters plus "...", 143 in all.
				details = TextUtil.Html2Text(newsMiniBlog.getTitle().replace(
						"null", ""));
				if (details.length() > 140) {
					details = details.substring(0, 140) + "...";
				}
				holder.content_one.setText(TextUtil.contentFilter(details, mctx));
			} else {
				holder.content_one.setText("");
			}

			// The background marks the nested block, and the empty-title branch below tests for it
			// to decide whether to show the "@name(ids)" line.
			holder.content_layout.setBackgroundResource(R.drawable.contents_bg);

			holder.fromspace.setVisibility(View.VISIBLE);
			String city = newsMiniBlog.getFromspace();
			if (city == null || city.equals("") || city.equals("null")) {
				holder.fromspace.setVisibility(View.GONE);
			} else {
				holder.fromspace.setVisibility(View.VISIBLE);
				holder.fromspace.setText("发布位置： " + city);
			}
			mbu = newsMiniBlog.getChildAbs();
		} else {
			holder.content_one.setVisibility(View.GONE);
			holder.content_layout.setBackgroundDrawable(null);
			holder.fromspace.setVisibility(View.GONE);

			mbu = newsMiniBlog;
		}

		// The location shown under the content belongs to mbu, so for a nested post it is the
		// child's location; fromspace above holds the outer post's.
		String city = mbu.getFromspace();
		if (city == null || city.equals("") || city.equals("null")) {
			holder.fromspace_src.setVisibility(View.GONE);
		} else {
			holder.fromspace_src.setVisibility(View.VISIBLE);
			holder.fromspace_src.setText("发布位置： " + city);
		}

		// A nested post gets left and bottom padding to inset it inside its background; a plain
		// post keeps only the top padding.
		int padLeft = 0, padTop = 0, padRight = 0, padBottom = 0;
		if (mNewsList.get(position).getChildAbs() != null) {
			padLeft = (int) (10 * mdensity);
			padTop = (int) (4.5 * mdensity);
			padBottom = (int) (4.5 * mdensity);
		} else {
			padLeft = 0;
			padTop = (int) (4.5 * mdensity);
			padBottom = 0;
		}

		holder.content_layout.setPadding(padLeft, padTop, padRight, padBottom);

		// Content that is null, empty or the literal "null" counts as missing, and the title alone
		// carries the text.
		if (mbu.getContent() == null || mbu.getContent().equals("")
				|| mbu.getContent().equals("null")) {
			holder.content.setVisibility(View.GONE);
			if (mbu.getTitle() == null || mbu.getTitle().equals("")
					|| mbu.getTitle().equals("null")) {
				holder.title.setVisibility(View.GONE);
				// With no background (no nested post) or no user name, the title stays hidden;
				// otherwise it shows just "@name(ids)" so the nested author is still named.
				if (holder.content_layout.getBackground() == null
						|| mbu.getUserName() == null) {
				} else {
					holder.title.setVisibility(View.VISIBLE);
					holder.title.setText(TextUtil.contentFilter(
							"@" + mbu.getUserName() + "(" + mbu.getIds() + ")",
							mctx));
				}
			} else {
				holder.title.setVisibility(View.VISIBLE);
				String text = null;
				if (mNewsList.get(position).getChildAbs() != null) {
					text = "@" + mbu.getUserName() + "(" + mbu.getIds() + ") "
							+ mbu.getTitle();
				} else {
					text = mbu.getTitle();
				}

				holder.title.setText(TextUtil.contentFilter(text, mctx));
			}
		} else // content
		{
			holder.content.setVisibility(View.VISIBLE);

			String cc = mbu.getContent();
			int len = cc.length();

			// For a nested post, the "@name(ids) " prefix goes onto the title when the child has
			// one and onto the content otherwise, so the author appears once.
			if (mNewsList.get(position).getChildAbs() != null) {
				String title = mNewsList.get(position).getTitle();
				if (title != null && !title.equals("") && !title.equals("null")) {
					holder.content_one.setVisibility(View.VISIBLE);
					holder.content_one.setText(TextUtil.contentFilter(title, mctx));
				}
				if (mbu.getTitle() == null
						|| mbu.getTitle().equals("")
						|| mbu.getTitle().equals("null")) {
					holder.title.setVisibility(View.GONE);
				} else {
					holder.title.setVisibility(View.VISIBLE);
					holder.title.setText(TextUtil.contentFilter("@"
							+ mbu.getUserName() + "(" + mbu.getIds() + ") "
							+ mbu.getTitle(), mctx));
				}

				if (mbu.getTitle() == null
						|| mbu.getTitle().equals("")
						|| mbu.getTitle().equals("null")) {
					holder.content.setText(TextUtil.contentFilter("@"
							+ mbu.getUserName() + "(" + mbu.getIds() + ") "
							+ mbu.getContent().replace("null", ""), mctx));
				} else {
					holder.content.setText(TextUtil.contentFilter(mbu
							.getContent().replace("null", ""), mctx));
				}
			} else {
				holder.content.setText(TextUtil.contentFilter(mbu.getContent()
						.replace("null", ""), mctx));

				if (mbu.getTitle() == null
						|| mbu.getTitle().equals("")
						|| mbu.getTitle().equals("null")) {
					holder.title.setVisibility(View.GONE);
				} else {
					holder.title.setVisibility(View.VISIBLE);
					holder.title.setText(TextUtil.contentFilter(mbu.getTitle(), mctx));
				}
			}

		}

		// Attachments are classified by the type of the first Config only; the later entries are
		// assumed to be of the same kind.
		ArrayList<Config> configlist = (ArrayList<Config>) mbu.getConfiglist();
		if (configlist != null && configlist.size() != 0) {
			String type = configlist.get(0).getType();
			if (type.equals("6")) {
				holder.contentFlag.setVisibility(View.VISIBLE);
				holder.contentFlag.setImageResource(R.drawable.icon_picture);
				setImagesVisibilty(configlist, holder, position);
				holder.fj_layout.setVisibility(View.GONE);
			} else if (type.equals("9")) {
				holder.contentFlag.setVisibility(View.VISIBLE);
				holder.contentFlag.setImageResource(R.drawable.icon_file_flag);
				TextView txs[] = { holder.fj1, holder.fj2, holder.fj3,
						holder.fj4, holder.fj5 };
				holder.fj_layout.setVisibility(View.VISIBLE);
				holder.llImagesContainer.setVisibility(View.GONE);
				// Up to five names are shown, numbered from 1, and each pass hides the slots after
				// the current one. With two entries, pass 0 shows fj1 and hides fj2..fj5, and pass
				// 1 shows fj2 and hides fj3..fj5, leaving fj1 and fj2 visible.
				for (int i = 0; i < configlist.size() && i < 5; i++) {
					txs[i].setVisibility(View.VISIBLE);
					txs[i].setText((i + 1) + "." + configlist.get(i).getName());
					for (int j = 0; j < 5; j++) {
						if (j > i)
							txs[j].setVisibility(View.GONE);
					}
				}
			} else if (type.equals("16") || type.equals("18")
					|| type.equals("17") || type.equals("19")) {

				holder.contentFlag.setVisibility(View.VISIBLE);

				String urlpath = configlist.get(0).getSourcepath();

				// The flag icon is chosen from the file type of the first entry's source path;
				// with no path, the flag is hidden.
				if (urlpath != null) {
					if (MediaFile.isAudioFileType(urlpath))
						holder.contentFlag
								.setImageResource(R.drawable.icon_music);
					else if (MediaFile.isVideoFileType(urlpath)) {
						holder.contentFlag
								.setImageResource(R.drawable.icon_movie);
					}
				} else {
					holder.contentFlag.setVisibility(View.GONE);
				}

				setImagesVisibilty(configlist, holder, position);

				holder.fj_layout.setVisibility(View.GONE);
			} else {
				holder.contentFlag.setVisibility(View.GONE);
				holder.llImagesContainer.setVisibility(View.GONE);
				holder.fj_layout.setVisibility(View.GONE);
			}
		} else {
			holder.contentFlag.setVisibility(View.GONE);
			// configlist is null or empty here, so this call just hides the thumbnail strip.
			setImagesVisibilty(configlist, holder, position);

			holder.fj_layout.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Opens the UserInfo screen for the post stored in the avatar's tag, passing its id, name and
	 * both head image URLs as extras.
	 */
	View.OnClickListener userImgClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MiniBlog m = (MiniBlog) v.getTag();
			Intent it = new Intent(mctx, UserInfo.class);
			it.putExtra("userid", m.getIds());
			it.putExtra("name", m.getUserName());
			it.putExtra("userhead150", m.getUserhead150());
			it.putExtra("userhead", m.getUserhead());
			mctx.startActivity(it);

		}
	};

	/**
	 * Reads the row position from the tag and opens the detail screen with that position as "id",
	 * the fixed value 5 as "from", and the post itself; it starts through getHomeTabIS rather than
	 * mctx.
	 */
	class CoverOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			Bundle bundle = (Bundle) view.getTag();
			int position = (Integer) bundle.get(TAG_ITEM_POSITION);

			Intent intent = new Intent(mctx, NewsDetailActivity.class);
			intent.putExtra("id", position);
			intent.putExtra("from", 5);
			intent.putExtra("miniblog", mNewsList.get(position));
			mctx.getHomeTabIS().startActivity(intent);
		}
	}

	/**
	 * Builds parallel lists of source paths, descriptions and ids in list order, writes them and
	 * "from"="news" into the tag Bundle itself, and passes the clicked index as "position".
	 * Because the tag Bundle is reused, these keys stay on the view and are overwritten on each
	 * click.
	 */
	class PicOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Bundle bundle = (Bundle) v.getTag();
			ArrayList<Config> images = (ArrayList<Config>) bundle
					.get(TAG_IMAGE_LIST);
			int position = (Integer) bundle.get(TAG_IMAGE_POSITION);

			Intent intent = new Intent(mctx, PicShowerActivity.class);

			// The capacity of 3 is only an initial size; the lists grow to hold every entry when
			// more than three images were tagged.
			List<String> pics = new ArrayList<String>(3);
			List<String> descs = new ArrayList<String>(3);
			List<String> picIds = new ArrayList<String>(3);

			for (Config config : images) {
				pics.add(config.getSourcepath());
				descs.add(config.getDesc());
				picIds.add(config.getId());
			}

			bundle.putSerializable("pics", (Serializable) pics);
			bundle.putSerializable("descs", (Serializable) descs);
			bundle.putSerializable("picIds", (Serializable) picIds);
			bundle.putString("from", "news");

			intent.putExtra("position", position);
			intent.putExtras(bundle);

			mctx.startActivity(intent);
		}
	}
}
