/*
 * No setter or constructor sets these fields, so each stays null until filled by field-level
 * mapping such as JSON parsing; expect null for any value the answer lacks.
 */
package io.elteren.liana.beans;

/**
 * The LinkedIn profile fields read after a LinkedIn sign-in.
 */
public class LinkedInProfile {

    private String id;
    private String firstName;
    private String lastName;
    private String pictureUrl;
    private String emailAddress;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getEmailAddress() {
        return emailAddress;
    }
}
