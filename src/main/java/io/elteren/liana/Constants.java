/*
 * Fixed strings shared by the app: client credentials, the base address for API requests, a
 * profile picture folder path and the privacy policy address.
 */
package io.elteren.liana;

public class Constants {

    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    public static final String BASE_URL = "https://service.chatapp.example/api/v1/";
    public static final String PROFILE_PICTURE_PATH = "/Liana/ProfilePictures/";
    public static final String PRIVACY_POLICY_URL = "http://chatapp.example/pp.html";
}
