package io.elteren.liana.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.plus.Plus;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.elteren.liana.AppTest;
import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.beans.Item;
import io.elteren.liana.service.ApiClient;
import io.elteren.liana.views.RoundedPicker;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit.Callback;
import retrofit.RetrofitError;
import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for walking the sign-in and onboarding screens as a user would. */
public abstract class SignUpFlowTest extends AppTest {

    @Before
    public void resetStandIns() {
        Plus.signedIn = false;
        ShadowToast.reset();
        ShadowAlertDialog.reset();
        System.clearProperty("liana.linkedin.token");
    }

    /** Clicks the view and lets the main looper run what the click posted. */
    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast and checks that it shows this string. */
    static void assertToast(int id) {
        waitFor(() -> toast() != null);
        assertEquals(string(id), toast());
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Waits until the app starts an activity, checks which one and returns its intent. */
    static Intent started(Class<? extends Activity> expected) {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Opens the screen the app just started, as Android would. */
    static <T extends Activity> T open(Class<T> expected) {
        return Robolectric.buildActivity(expected, started(expected)).setup().get();
    }

    /** Hands the result the finished screen set back to the screen that started it for a result. */
    static void returnTo(Activity caller, Intent request, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Clicks the chip with this label in the screen's RoundedPicker (rows of chips). */
    static void pick(Activity activity, String label) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup picker = (ViewGroup) activity.findViewById(R.id.collection_item_picker);
        for (int r = 0; r < picker.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) picker.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                View chip = row.getChildAt(c);
                if (((TextView) chip.findViewById(R.id.item_name)).getText().toString().equals(label)) {
                    click(chip);
                    return;
                }
            }
        }
        throw new AssertionError("no chip " + label);
    }

    /** The labels of the chips that the screen's RoundedPicker shows selected. */
    static Set<String> picked(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Set<String> labels = new HashSet<>();
        for (Item item : ((RoundedPicker) activity.findViewById(R.id.collection_item_picker)).getItems()) {
            if (item.isSelected) labels.add(item.text);
        }
        return labels;
    }

    /** The app's API with one call failing as it does offline; the other calls reach the local server. */
    static void failing(String method) {
        ApiClient api = LianaApp.apiClient;
        LianaApp.apiClient = (ApiClient) Proxy.newProxyInstance(ApiClient.class.getClassLoader(), new Class<?>[]{ApiClient.class},
                (proxy, m, args) -> {
                    if (!m.getName().equals(method)) return m.invoke(api, args);
                    RetrofitError offline = RetrofitError.networkError("offline", new IOException("offline"));
                    if (m.getReturnType() == Observable.class) return Observable.error(offline);
                    ((Callback<?>) args[args.length - 1]).failure(offline);
                    return null;
                });
    }

    /** The signed-in user as the server holds it (GET /user with the stored token). */
    static JsonObject me() throws Exception {
        return http("GET", "user", null);
    }

    /** Calls the local server directly with the stored token and checks that it answers 200. */
    static JsonObject http(String method, String path, String form) throws Exception {
        HttpURLConnection http = request(method, path, form);
        assertEquals(200, http.getResponseCode());
        try (InputStreamReader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    /** Whether the server answers 200 (for use in waitFor). */
    static boolean answers(String method, String path, String form) {
        try {
            return request(method, path, form).getResponseCode() == 200;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static HttpURLConnection request(String method, String path, String form) throws Exception {
        String token = Profile.getInstance(RuntimeEnvironment.getApplication()).getAccessToken();
        HttpURLConnection http = (HttpURLConnection) new URL(server.getApiUrl() + path).openConnection();
        http.setRequestMethod(method);
        http.setRequestProperty("Authorization", "Bearer " + token);
        if (form != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        return http;
    }

    static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    static Set<String> set(JsonArray array) {
        Set<String> values = new HashSet<>();
        for (JsonElement e : array) values.add(e.getAsString());
        return values;
    }
}
