/*
 * Checks inviting friends from all three tabs of the invite screen, which is reached from
 * settings. A fake contacts provider registered under the contacts authority serves the address
 * book. The first tab lists those people and sends the chosen numbers to the test server, the
 * second starts a mailto intent carrying the invite text, and the third starts a plain-text share.
 */
package io.elteren.liana.settings;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import io.elteren.liana.R;
import io.elteren.liana.activities.InviteFriendsActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class InviteFriendsTest extends SettingsBase {

    /** The device's address book: two people with a phone number each. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Returns the same two rows for any query and ignores selection and sort. The projection
         * becomes the column names, so it must have two columns, name then number, or addRow
         * throws.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Bob", "+31 6 1111 1111"});
            cursor.addRow(new Object[]{"Carla", "+31 6 2222 2222"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void inviteFromEachOfTheThreeTabs() {
        // The permission is granted and the provider registered before settings open, so the
        // invite screen can read contacts on its first load.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Activity settings = openSettings();
        InviteFriendsActivity invite = next(settings, settings.findViewById(R.id.btnInvite), InviteFriendsActivity.class);
        ViewGroup tabs = (ViewGroup) invite.findViewById(R.id.pagerIndicator);
        assertEquals(3, tabs.getChildCount());

        ListView contacts = (ListView) invite.findViewById(R.id.contactsList);
        assertEquals(2, contacts.getCount());
        // Position 1 is Carla, the second row, so only her number should reach the server.
        contacts.performItemClick(null, 1, 1);
        click(invite.findViewById(R.id.btnInvite));
        // The toast marks the upload as finished, so the server check follows it.
        waitFor(() -> invite.getString(R.string.invite_contacts_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("+31 6 2222 2222"), server.getContacts(userId));

        click(tabs.getChildAt(1));
        ((EditText) invite.findViewById(R.id.inviteEmail)).setText("bob@example.org");
        click(invite.findViewById(R.id.btnInvite));
        // The mail tab hands off to a mail app through an intent rather than going through the
        // server.
        Intent mail = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:bob@example.org", mail.getDataString());
        // The invite text carries the signed-in user's full name.
        assertEquals(invite.getString(R.string.invite_text, "Ann Smith"), mail.getStringExtra(Intent.EXTRA_TEXT));

        click(tabs.getChildAt(2));
        // The share tab needs no input; the button alone starts a plain-text send.
        click(invite.findViewById(R.id.btnInvite));
        Intent share = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
    }
}
