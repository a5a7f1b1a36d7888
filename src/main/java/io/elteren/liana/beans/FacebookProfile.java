package io.elteren.liana.beans;

import java.util.List;

/**
 * The Graph API /me answer. Field names follow Facebook's JSON (first_name, last_name).
 */
public class FacebookProfile {

    private String name;
    private String first_name;
    private String last_name;
    private String email;
    private String about;
    private Place hometown;
    private Place location;
    private List<Language> languages;

    public String getName() {
        return name;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getLastName() {
        return last_name;
    }

    public String getEmail() {
        return email;
    }

    public String getAbout() {
        return about;
    }

    public Place getHometown() {
        return hometown;
    }

    public Place getLocation() {
        return location;
    }

    public List<Language> getLanguages() {
        return languages;
    }

    /**
     * Hometown and current location are both {id, name} pages; only the name is read.
     */
    public static class Place {
        private String name;

        public String getName() {
            return name;
        }
    }

    public static class Language {
        private String name;

        public String getName() {
            return name;
        }
    }
}
