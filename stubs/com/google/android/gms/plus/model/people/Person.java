// Stands in for Google+ Person: the signed-in person handed out by the Plus stand-in.
package com.google.android.gms.plus.model.people;

public class Person {
    public static class Image {
        private final String url;

        public Image(String url) { this.url = url; }

        public String getUrl() { return url; }
    }

    private final String id;
    private final String displayName;
    private final Image image;

    public Person(String id, String displayName, String imageUrl) {
        this.id = id;
        this.displayName = displayName;
        this.image = new Image(imageUrl);
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public Image getImage() { return image; }
}
