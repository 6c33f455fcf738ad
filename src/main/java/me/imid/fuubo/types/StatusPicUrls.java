/*
 * Wraps one picture address, stored as its thumbnail URL, and derives the middle and original
 * sizes by rewriting that URL. Parcelable support writes and reads just that one string.
 */
package me.imid.fuubo.types;

import android.os.Parcel;
import android.os.Parcelable;

public class StatusPicUrls implements Parcelable {
    private String thumbnail_pic;

    public StatusPicUrls() {}

    public StatusPicUrls(String pic) {
        this.thumbnail_pic = pic;
    }

    public String getThumbnail_pic() {
        return thumbnail_pic;
    }

    /** convert thumbnail pics to middle pics */
    public String getBmiddle_pic() {
        // Replaces every occurrence of "thumbnail", so ".../thumbnail/a.jpg" becomes
        // ".../bmiddle/a.jpg"; it throws NullPointerException when thumbnail_pic is null.
        return thumbnail_pic.replace("thumbnail", "bmiddle");
    }

    /** convert thumbnail pics to original pics */
    public String getOriginal_pic() {
        return thumbnail_pic.replace("thumbnail", "large");
    }


    /**
     * Reads the single string written by writeToParcel, so the two must change together if fields
     * are added.
     */
    private StatusPicUrls(Parcel in) {
        thumbnail_pic= in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thumbnail_pic);
    }

    public static final Parcelable.Creator<StatusPicUrls> CREATOR
            = new Parcelable.Creator<StatusPicUrls>() {
        public StatusPicUrls createFromParcel(Parcel in) {
            return new StatusPicUrls(in);
        }

        public StatusPicUrls[] newArray(int size) {
            return new StatusPicUrls[size];
        }
    };


}
