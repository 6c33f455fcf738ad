/*
 * Parcelable wrapper around one picture's thumbnail URL. The medium and large URLs are derived
 * from it by text substitution, and only that one string travels through a Parcel.
 */
package me.imid.fuubo.type.weibo;

import android.os.Parcel;
import android.os.Parcelable;

public class StatusPicUrls implements Parcelable {

    public static final Creator<StatusPicUrls> CREATOR = new Creator<StatusPicUrls>() {
        @Override
        public StatusPicUrls createFromParcel(Parcel in) {
            return new StatusPicUrls(in);
        }

        @Override
        public StatusPicUrls[] newArray(int size) {
            return new StatusPicUrls[size];
        }
    };

    public String thumbnail_pic;

    public String getThumbnail_pic() {
        return thumbnail_pic;
    }

    public String getBmiddle_pic() {
        // Every occurrence of "thumbnail" is replaced, e.g. .../thumbnail/a.jpg becomes
        // .../bmiddle/a.jpg; thumbnail_pic must be non-null.
        return thumbnail_pic.replace("thumbnail", "bmiddle");
    }

    public String getOriginal_pic() {
        return thumbnail_pic.replace("thumbnail", "large");
    }

    private StatusPicUrls(Parcel in) {
        // Must read fields in the same order that writeToParcel writes them.
        thumbnail_pic = in.readString();
    }

    public StatusPicUrls(String thumbnailPic) {
        thumbnail_pic = thumbnailPic;
    }

    public StatusPicUrls() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thumbnail_pic);
    }
}
