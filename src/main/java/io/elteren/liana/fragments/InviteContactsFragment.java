/*
 * Lists the device's phone contacts in a multi-choice list and sends the checked numbers to the
 * server. loadContacts fills numbers and rows together, so index i in both lists and list position
 * i refer to the same entry; sendInvitations uses that alignment to turn checked positions into
 * numbers. Contacts load at once if READ_CONTACTS is already granted, and otherwise after the
 * permission answer reaches onRequestPermissionsResult.
 */
package io.elteren.liana.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import io.elteren.liana.LianaApp;
import io.elteren.liana.R;
import io.elteren.liana.beans.General;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Lists the phone numbers of the device contacts with a check box each. sendInvitations sends the
 * checked numbers to the server, which invites them.
 */
public class InviteContactsFragment extends Fragment {

    /**
     * Request code that links the permission answer to this request; answers with any other code
     * are ignored.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS_CONTACTS = 3;

    private ListView mList;
    /**
     * Parallel lists: numbers keeps only the phone number and rows the shown label. The adapter is
     * built on rows itself, so refilling rows changes the list once notifyDataSetChanged runs.
     */
    private ArrayList<String> numbers = new ArrayList<String>();
    private ArrayList<String> rows = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_invite_contacts, container, false);
        ((TextView) v.findViewById(R.id.inviteText)).setTypeface(LianaApp.fontLight);

        mList = (ListView) v.findViewById(R.id.contactsList);
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mList.setEmptyView(v.findViewById(R.id.contactsEmpty));
        mList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, rows));

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            // Fragment.requestPermissions sends the answer to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_ASK_PERMISSIONS_CONTACTS);
        }
        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults means the request was cancelled; mList is checked so loading never
        // runs before the view exists.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS_CONTACTS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && mList != null) {
            loadContacts();
        }
    }

    /**
     * One row per stored number, "name\nnumber", sorted by name.
     */
    void loadContacts() {
        // Both lists are cleared first, so a second load does not duplicate rows.
        numbers.clear();
        rows.clear();
        Cursor cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 1 is NUMBER and column 0 is DISPLAY_NAME, in the projection's order. A
                // contact with two numbers gives two rows, for example "Ann\n555" and "Ann\n556".
                numbers.add(cursor.getString(1));
                rows.add(cursor.getString(0) + "\n" + cursor.getString(1));
            }
            cursor.close();
        }
        // Choices are cleared because the checked positions index the old rows.
        mList.clearChoices();
        ((ArrayAdapter) mList.getAdapter()).notifyDataSetChanged();
    }

    public void sendInvitations() {
        ArrayList<String> chosen = new ArrayList<String>();
        // SparseBooleanArray.get returns false for positions never touched, so unchecked rows are
        // skipped. For example, checking rows 0 and 2 of three sends numbers.get(0) and
        // numbers.get(2).
        SparseBooleanArray checked = mList.getCheckedItemPositions();
        for (int i = 0; i < numbers.size(); i++) {
            if (checked.get(i)) {
                chosen.add(numbers.get(i));
            }
        }
        // With nothing checked, no request is made and the user is asked to pick a contact.
        if (chosen.isEmpty()) {
            Toast.makeText(getActivity(), R.string.invite_contacts_pick, Toast.LENGTH_SHORT).show();
            return;
        }

        LianaApp.apiClient.sendContactsNumbers(chosen.toArray(new String[chosen.size()]), new Callback<General>() {
            @Override
            public void success(General general, Response response) {
                // The answer may arrive after the fragment is detached; getActivity is then null
                // and there is no context for the Toast, so the answer is dropped.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), R.string.invite_contacts_sent, Toast.LENGTH_SHORT).show();
                // After a successful send, the checks are cleared so the list starts with no
                // selection.
                mList.clearChoices();
                ((ArrayAdapter) mList.getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {
                if (getActivity() == null) return;
                // A failure only shows a message; the checks stay, so the same numbers can be sent
                // again.
                Toast.makeText(getActivity(), R.string.invite_contacts_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
