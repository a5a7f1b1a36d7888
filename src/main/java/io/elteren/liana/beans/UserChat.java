package io.elteren.liana.beans;

/**
 * The user a chat is opened with, as sent by the watch in JSON.
 */
public class UserChat {

    private String id;
    private String displayName;
    private String avatarUrl;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
