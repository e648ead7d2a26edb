/*
 * Parcelable extra photo: a URL and a flag for whether it came with a rating. The flag travels as
 * one byte after the URL, and the parcel constructor must read both in that same order.
 */
package com.dorrenia.wish.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One of a product's extra photos: its URL, and whether a customer's rating brought it.
 */
public class WishProductExtraImage implements Parcelable {

    private String mImage;
    private boolean mIsRatingImage;

    /**
     * Photos made from a URL alone count as non-rating photos.
     */
    public WishProductExtraImage(String image) {
        this(image, false);
    }

    public WishProductExtraImage(String image, boolean isRatingImage) {
        mImage = image;
        mIsRatingImage = isRatingImage;
    }

    protected WishProductExtraImage(Parcel in) {
        mImage = in.readString();
        // Written as 1 or 0; any non-zero byte reads back as true.
        mIsRatingImage = in.readByte() != 0;
    }

    public String getImage() {
        return mImage;
    }

    public boolean isRatingImage() {
        return mIsRatingImage;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mImage);
        dest.writeByte((byte) (mIsRatingImage ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WishProductExtraImage> CREATOR = new Creator<WishProductExtraImage>() {
        @Override
        public WishProductExtraImage createFromParcel(Parcel in) {
            return new WishProductExtraImage(in);
        }

        @Override
        public WishProductExtraImage[] newArray(int size) {
            return new WishProductExtraImage[size];
        }
    };
}
