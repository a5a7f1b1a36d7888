/*
 * Declares the backend's HTTP endpoints as a Retrofit interface; Retrofit generates the
 * implementation at runtime. Most methods return void and deliver the parsed response, or a
 * RetrofitError, to their trailing Callback on Retrofit's callback executor. The second
 * getNearbyUsersList overload and refreshToken instead block the calling thread and return the
 * result directly. One loginWithUsername overload returns an rx Observable. @FormUrlEncoded
 * methods send their @Field values as a form body, @Query values go into the URL, and @Path values
 * replace the braced segment. Several methods share PUT /user, and each sends only its own field.
 */
package io.elteren.liana.service;

import io.elteren.liana.beans.General;
import io.elteren.liana.beans.LinkedInProfile;
import io.elteren.liana.beans.UsersList;
import io.elteren.liana.beans.requests.EditUser;
import io.elteren.liana.beans.response.Interest;
import io.elteren.liana.beans.response.Login;
import io.elteren.liana.beans.response.Longpoll;
import io.elteren.liana.beans.response.Message;
import io.elteren.liana.beans.response.MessageWithLocation;
import io.elteren.liana.beans.response.PostImage;
import io.elteren.liana.beans.response.User;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface ApiClient {

    //server's interface implementation declaration

    @GET("/user")
    void getUser(Callback<User> callback);

    /**
     * Same User response type as getUser, but read from a fixed users path.
     */
    @GET("/users/supportuser")
    void getSupportUser(Callback<User> callback);

    @POST("/user/logout")
    void logoutUser(Callback<General> callback);

    /**
     * Like the other PUT /user form calls, this changes only the one field it sends, given as a
     * string.
     */
    @FormUrlEncoded
    @PUT("/user")
    void filterUserByLanguage(@Field("usingLanguageFilter") String filterValue, Callback<General> callback);

    @FormUrlEncoded
    @POST("/user/contacts")
    void sendContactsNumbers(@Field("contactNumbers") String[] contactNumbers, Callback<General> callback);

    @PUT("/user")
    void storeMyProperties(@Body EditUser body, Callback<User> callback);

    @FormUrlEncoded
    @PUT("/user")
    void showMeOnMap(@Field("shownOnMap") String value, Callback<General> callback);

    @FormUrlEncoded
    @PUT("/user")
    void setEmailAddress(@Field("email") String email, Callback<General> callback);


    /**
     * The whole image travels as a Base64 string inside a single form field, so the body is about
     * a third larger than the raw bytes.
     */
    @FormUrlEncoded
    @POST("/user/avatar")
    void postAvatarBase64(@Field("image") String base64Image, Callback<PostImage> callback);


    /**
     * The fixed type=region query is kept and the box corners are appended: lat/lng are the
     * top-left corner and latL/lngL the bottom-right, e.g. topLeft[lat]=52.1.
     */
    @GET("/users/list?type=region")
    void getUsersInRange(@Query("topLeft[lat]") double lat, @Query("topLeft[lng]") double lng,
                         @Query("bottomRight[lat]") double latL, @Query("bottomRight[lng]") double lngL, Callback<UsersList[]> callback);

    @GET("/users/list?type=nearby")
    void getFilteredUsersList(@Query("interests[]") String[] intestsIds, Callback<UsersList[]> callback);

    @GET("/users/list?type=nearby")
    void getNearbyUsersList(@Query("page") int pageNumber, Callback<UsersList[]> callback);

    /**
     * No paging or filter queries, so the server's defaults apply.
     */
    @GET("/users/list?type=nearby")
    void getRadarUsers(Callback<UsersList[]> callback);

    /**
     * Combines a free-text query with the same repeated interests[] filter.
     */
    @GET("/users/list?type=nearby")
    void searchNearbyUsersList(@Query("text") String text, @Query("interests[]") String[] intestsIds, Callback<UsersList[]> callback);

    /**
     * Synchronous overload: it returns the list on the calling thread and throws RetrofitError on
     * failure, so it must not run on the main thread.
     */
    @GET("/users/list?type=nearby")
    List<UsersList> getNearbyUsersList(@Query("page") int pageNumber);


    /**
     * Adding and removing share one path and differ only in the HTTP method, POST versus DELETE.
     */
    @POST("/users/{userId}/favorites")
    void addToFavorite(@Path("userId") String userId, Callback<General> callback);

    @DELETE("/users/{userId}/favorites")
    void removeUserFromFavorites(@Path("userId") String userId, Callback<General> callback);


    //Favorites


    @GET("/users/favorites")
    void getFavoritesList(Callback<UsersList[]> callback);

    //LINKEDIN
    @FormUrlEncoded
    @POST("/oauth/token")
    void loginWithLinkedIn(@Field("grant_type") String grantType, @Field("linkedInId") String linkedInId, @Field("username") String username, @Field("firstname") String firstName, @Field("lastname") String lastname, @Field("avatarUrl") String avatarUrl, @Field("email") String email, @Field("client_id") String clientId, @Field("client_secret") String clientSecret, Callback<Login> callback);

    /**
     * Field selection and format=json are fixed in the path, so the callback receives exactly
     * those profile fields.
     */
    @GET("/people/~:(id,first-name,last-name,picture-url,email-address)?format=json")
    void getLinkedInData(Callback<LinkedInProfile> profile);


    //FACEBOOK
    @FormUrlEncoded
    @POST("/oauth/token")
    void loginWithFacebook(@Field("grant_type") String grantType, @Field("facebookId") String facebookId, @Field("username") String username, @Field("firstname") String firstname, @Field("lastname") String lastname, @Field("avatarUrl") String avatarUrl, @Field("email") String email, @Field("client_id") String clientId, @Field("client_secret") String clientSecret, Callback<Login> callback);

    //GOOGLE

    @FormUrlEncoded
    @POST("/oauth/token")
    void loginWithGoogle(@Field("grant_type") String grantType, @Field("googlePlusId") String googlePlusId, @Field("username") String username, @Field("firstname") String firstname, @Field("lastname") String lastname, @Field("avatarUrl") String avatarUrl, @Field("email") String email, @Field("client_id") String clientId, @Field("client_secret") String clientSecret, Callback<Login> callback);

    /**
     * Synchronous, unlike the social logins: it returns the Login directly and reports failure by
     * throwing RetrofitError. The grant type comes from the caller.
     */
    @FormUrlEncoded
    @POST("/oauth/token")
    Login refreshToken(@Field("grant_type") String grantType, @Field("refresh_token") String refreshToken, @Field("client_id") String clientId, @Field("client_secret") String clientSecret);

    @FormUrlEncoded
    @POST("/user/initiatePasswordReset")
    void initiatePasswordReset(@Field("email") String email, Callback<General> callback);

    /**
     * Callback form of the password login; both overloads send identical form fields.
     */
    @FormUrlEncoded
    @POST("/oauth/token")
    void loginWithUsername(@Field("grant_type") String grantType, @Field("username") String username, @Field("password") String password, @Field("client_id") String clientId, @Field("client_secret") String cleintSecret, Callback<Login> callback);

    /**
     * Observable form: Retrofit performs the request only once the Observable is subscribed to.
     */
    @FormUrlEncoded
    @POST("/oauth/token")
    Observable<Login> loginWithUsername(@Field("grant_type") String grantType, @Field("username") String username, @Field("password") String password, @Field("client_id") String clientId, @Field("client_secret") String cleintSecret);


    /**
     * The raw ArrayList is sent as a repeated languages field, one entry per element, with each
     * value's string form.
     */
    @FormUrlEncoded
    @POST("/user")
    void registerWithEmailAndPassword(@Field("email") String email, @Field("password") String password, @Field("firstName") String firstName, @Field("lastName") String lastName, @Field("aboutMe") String aboutMe, @Field("country") String country, @Field("languages") ArrayList languages, Callback<User> callback);


    /**
     * Shares the Longpoll response type with longpoll(); GCMIntentService reads
     * getUndeliveredCount from it to set the launcher badge.
     */
    @GET("/messages/undeliveredCount")
    void getUndeliveredCount(Callback<Longpoll> callback);

    @GET("/messages")
    void getMessages(Callback<Message[]> callback);

    /**
     * A null lastMessageId is left out of the query string by Retrofit, so the call then asks for
     * the conversation without that bound.
     */
    @GET("/messages/with/{userId}")
    void getMessagesWithUser(@Path("userId") String userId, @Query("lastMessageId") String lastMeessageId, Callback<Message[]> callback);

    @DELETE("/messages/with/{userId}")
    void deleteConversation(@Path("userId") String userId, Callback<General> callback);

    /**
     * Longitude comes before latitude here; BackgroundLocationService passes its values in this
     * order.
     */
    @FormUrlEncoded
    @POST("/locations")
    void sendUserLocation(@Field("lng") String longitude, @Field("lat") String latitude, Callback<General> callback);

    @FormUrlEncoded
    @POST("/messages")
    void sendMessage(@Field("to") String to, @Field("text") String text, Callback<Message> callback);

    /**
     * Same endpoint as sendMessage, with two extra form fields carrying the position as strings.
     */
    @FormUrlEncoded
    @POST("/messages")
    void sendMessageWithLocation(@Field("to") String to, @Field("text") String text, @Field("lat") String lat, @Field("lng") String lng, Callback<MessageWithLocation> callback);

    @GET("/messages/longpoll")
    void longpoll(Callback<Longpoll> callback);

    @FormUrlEncoded
    @PUT("/user")
    void updatePushToken(@Field("gcmPushToken") String pushToken, Callback<General> callback);

    /**
     * A PUT that carries no body; the message is named only by the path.
     */
    @PUT("/messages/deliveryStatus/{messageId}")
    void updateMessageAsRead(@Path("messageId") String messageId, Callback<General> callback);

    /**
     * Flag, block and unblock are body-less POSTs that name the user only in the path.
     */
    @POST("/user/flag/{userId}")
    void flagUser(@Path("userId") String userId, Callback<General> callback);

    @POST("/user/block/{userId}")
    void blockUser(@Path("userId") String userId, Callback<General> callback);

    @POST("/user/unblock/{userId}")
    void unblockUser(@Path("userId") String userId, Callback<General> callback);

    @DELETE("/message/{messageId}")
    void deleteMessage(@Path("messageId") String messageId, Callback<General> callback);

    @DELETE("/user")
    void deleteAccount(Callback<General> callback);

    @FormUrlEncoded
    @PUT("/user")
    void setVirgin(@Field("virgin") String virgin, Callback<General> callback);

    @GET("/interests/all")
    void getInterests(Callback<Interest[]> callback);

}
