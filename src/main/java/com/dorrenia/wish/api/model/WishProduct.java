/*
 * Parcelable product with a main image URL and one list of extra photos; the rating and non-rating
 * getters each filter that list by isRatingImage() into a new list. The parcel constructor must
 * read the fields in the order writeToParcel writes them, the string and then the typed list, with
 * each extra photo handled by WishProductExtraImage's own parcel code.
 */
package com.dorrenia.wish.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A product's photos: its main image and its extra photos, which split into the store's and those
 * from customers' ratings.
 */
public class WishProduct implements Parcelable {

    private String mImage;
    private ArrayList<WishProductExtraImage> mExtraPhotos;

    public WishProduct(String image, ArrayList<WishProductExtraImage> extraPhotos) {
        mImage = image;
        mExtraPhotos = extraPhotos;
    }

    protected WishProduct(Parcel in) {
        mImage = in.readString();
        mExtraPhotos = in.createTypedArrayList(WishProductExtraImage.CREATOR);
    }

    public String getImage() {
        return mImage;
    }

    public ArrayList<WishProductExtraImage> getExtraPhotos() {
        return mExtraPhotos;
    }

    public ArrayList<WishProductExtraImage> getNonRatingExtraPhotos() {
        return getExtraPhotos(false);
    }

    public ArrayList<WishProductExtraImage> getRatingExtraPhotos() {
        return getExtraPhotos(true);
    }

    /**
     * A null list stays null, while a list with no match gives an empty list. For example, extra
     * photos [store, rating, store] give two non-rating photos and one rating photo; mExtraPhotos
     * itself is never changed.
     */
    private ArrayList<WishProductExtraImage> getExtraPhotos(boolean ratingImages) {
        if (mExtraPhotos == null) {
            return null;
        }
        ArrayList<WishProductExtraImage> photos = new ArrayList<WishProductExtraImage>();
        for (WishProductExtraImage photo : mExtraPhotos) {
            if (photo.isRatingImage() == ratingImages) {
                photos.add(photo);
            }
        }
        return photos;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mImage);
        dest.writeTypedList(mExtraPhotos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WishProduct> CREATOR = new Creator<WishProduct>() {
        @Override
        public WishProduct createFromParcel(Parcel in) {
            return new WishProduct(in);
        }

        @Override
        public WishProduct[] newArray(int size) {
            return new WishProduct[size];
        }
    };
}
