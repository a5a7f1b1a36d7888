package io.elteren.liana.beans.requests;

/**
 * JSON body of PUT /user. Null fields are sent as null and leave that value unchanged.
 * shownOnMap is sent as "1" or "0".
 */
public class EditUser {

    private String firstName;
    private String lastName;
    private String aboutMe;
    private String country;
    private String shownOnMap;
    private String[] languages;
    private String[] interests;
    private String avatarUrl;

    public EditUser(String firstName, String lastName, String aboutMe, String country, String shownOnMap,
                    String[] languages, String[] interests, String avatarUrl) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.aboutMe = aboutMe;
        this.country = country;
        this.shownOnMap = shownOnMap;
        this.languages = languages;
        this.interests = interests;
        this.avatarUrl = avatarUrl;
    }
}
