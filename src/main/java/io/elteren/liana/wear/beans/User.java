package io.elteren.liana.wear.beans;

import android.graphics.Bitmap;

import com.google.android.gms.wearable.Asset;

import org.parceler.Parcel;

/**
 * A user sent from the phone in a data map (keys "id", "name", "avatar_url", "secondsAgo", "image",
 * "flag").
 * image and flag hold the bitmaps loaded from the assets on the watch; flagAsset may be null.
 */
@Parcel
public class User {

    String id;
    String name;
    String avatarUrl;
    double secondsAgo;
    Asset imageAsset;
    Asset flagAsset;
    Bitmap image;
    Bitmap flag;

    public User() {
    }

    public User(String id, String name, String avatarUrl, double secondsAgo, Asset imageAsset, Asset flagAsset) {
        this.id = id;
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.secondsAgo = secondsAgo;
        this.imageAsset = imageAsset;
        this.flagAsset = flagAsset;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public double getSecondsAgo() {
        return secondsAgo;
    }

    public Asset getImageAsset() {
        return imageAsset;
    }

    public Asset getFlagAsset() {
        return flagAsset;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public Bitmap getFlag() {
        return flag;
    }

    public void setFlag(Bitmap flag) {
        this.flag = flag;
    }
}
