package io.elteren.liana.beans.response;

/**
 * Answer of the avatar upload: the URL the new avatar is served at.
 */
public class PostImage {

    private String avatarUrl;

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
