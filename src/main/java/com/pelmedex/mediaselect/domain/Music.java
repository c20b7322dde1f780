package com.pelmedex.mediaselect.domain;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A music file on the device, handed back by the picker as a Parcelable. cover may be null.
 */
public class Music implements Parcelable {
	private String name;
	private String path;
	private Bitmap cover;

	public Music() {
	}

	private Music(Parcel in) {
		name = in.readString();
		path = in.readString();
		cover = in.readParcelable(Bitmap.class.getClassLoader());
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public Bitmap getCover() {
		return cover;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(path);
		dest.writeParcelable(cover, flags);
	}

	public static final Parcelable.Creator<Music> CREATOR = new Parcelable.Creator<Music>() {
		@Override
		public Music createFromParcel(Parcel in) {
			return new Music(in);
		}
		@Override
		public Music[] newArray(int size) {
			return new Music[size];
		}
	};
}
