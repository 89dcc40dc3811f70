/*
 * Robolectric tests of MyContractActivity against a fake contacts provider, with one contact
 * already in the saved list. setUp registers the provider under the contacts authority and caches
 * Bob as saved. Each test builds the activity through start with a "listsize" extra, then drives
 * it through onQueryTextChange for searching, row clicks for picking and the title's right text
 * for saving. The result is read back from the shadow activity's result code and intent. row and
 * names are only for reading the list: row lets layout run first, and names binds fresh holders so
 * it does not rely on what is on screen.
 */
package com.cymelio.freshtime.ui.me.mysetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.daltetor.fitdata.cache.CacheManager;

import com.cymelio.freshtime.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;

/** The call-alert contact picker over the phone's contacts, with the app started as on a phone. */
@RunWith(RobolectricTestRunner.class)
public class MyContractActivityTest {

    /** The phone's contacts: display name and number rows of the Phone table. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores selection and sort and builds the cursor over the caller's own projection. Each
         * row fills four values (the name twice, the row index, then the number), so
         * MatrixCursor.addRow throws unless the projection has exactly four columns. Rows come
         * unsorted so the activity's own ordering is what gets checked, and Zoe's number carries a
         * dash and a space that the pick test expects to come back as plain digits.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            String[][] rows = {{"Zoe", "139-0000 0001"}, {"王小明", "13900000002"}, {"Anna", "13900000003"},
                    {"李雷", "13900000004"}, {"123", "13900000005"}, {"Bob", "555"}, {"Andy", "13900000006"}};
            for (int i = 0; i < rows.length; i++) {
                c.addRow(new Object[]{rows[i][0], rows[i][0], i, rows[i][1]});
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // Registering under ContactsContract.AUTHORITY is what routes the activity's resolver
        // query to the Contacts class above.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        // Bob is saved already, so the picker leaves him out.
        new CacheManager(RuntimeEnvironment.getApplication())
                .setStringToCache("[{\"name\":\"Bob\",\"number\":\"555\"}]", "contactlist");
    }

    /**
     * The "listsize" extra is the count of contacts the caller already holds. setup() runs create,
     * start and resume, so the list is loaded before the test touches it. With start(9), two picks
     * are saved; with start(10), two picks are refused. So the extra plus the picks may reach
     * eleven and no more.
     */
    private MyContractActivity start(int listSize) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyContractActivity.class).putExtra("listsize", listSize);
        ActivityController<MyContractActivity> c = Robolectric.buildActivity(MyContractActivity.class, intent).setup();
        return c.get();
    }

    /**
     * Idling the main looper first lets queued layout run after a search. Without it,
     * findViewHolderForAdapterPosition can return null for a row that is not laid out yet.
     */
    private static View row(RecyclerView rv, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Each entry is the header id cast to a char, then the bound name, for example "#:123". A
     * holder is created and bound per position outside the RecyclerView's layout, so rows that are
     * off screen still count.
     */
    private static String names(MyContractActivity.ContactsAdapter adapter, RecyclerView rv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            sb.append((char) adapter.getHeaderId(i)).append(':');
            MyContractActivity.ContactsAdapter.MyHolder holder = adapter.createViewHolder(rv, 0);
            adapter.bindViewHolder(holder, i);
            sb.append(((TextView) holder.itemView.findViewById(R.id.phone_name)).getText()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void listsSortedWithLetterHeadersAndSearches() {
        MyContractActivity activity = start(0);
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_contract);
        MyContractActivity.ContactsAdapter adapter = (MyContractActivity.ContactsAdapter) rv.getAdapter();
        // Bob is missing because he is cached as saved. "123" sits under '#' ahead of the letters,
        // and the two Chinese names fall under L and W among the Latin ones.
        assertEquals("#:123 A:Andy A:Anna L:李雷 W:王小明 Z:Zoe", names(adapter, rv));

        // A search for "王" leaves only 王小明, and it keeps its W header.
        activity.onQueryTextChange("王");
        assertEquals(1, adapter.getItemCount());
        assertEquals('W', adapter.getHeaderId(0));

        // Headers stay right after searching back: the id comes from the contact alone.
        activity.onQueryTextChange("");
        assertEquals("#:123 A:Andy A:Anna L:李雷 W:王小明 Z:Zoe", names(adapter, rv));
        // Section 'A' starts at position 1, because "123" under '#' takes position 0.
        assertEquals(1, adapter.getPositionForSection('A'));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void picksContactsAndReturnsThem() {
        // With listsize 9, two picks bring the total to eleven, which is still allowed.
        MyContractActivity activity = start(9);
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_contract);
        // A pick made while searching stays with the contact, not the row.
        activity.onQueryTextChange("Z");
        row(rv, 0).performClick();
        activity.onQueryTextChange("");
        row(rv, 2).performClick();
        activity.findViewById(R.id.title_right_text).performClick();

        assertTrue(activity.isFinishing());
        // Result code 2 is the code MySettingActivityTest feeds back into the settings screen.
        assertEquals(2, shadowOf(activity).getResultCode());
        ArrayList<ContactsInfo> picked = (ArrayList<ContactsInfo>) shadowOf(activity).getResultIntent()
                .getSerializableExtra("contact");
        assertEquals(2, picked.size());
        // Anna comes before Zoe although Zoe was clicked first, so the result follows list order,
        // not click order.
        assertEquals("Anna", picked.get(0).getName());
        assertEquals("Zoe", picked.get(1).getName());
        assertEquals("13900000001", picked.get(1).getNumber());
    }

    /** No contacts to read (the query fails): a search finds nothing, and save returns none. */
    @Test
    @SuppressWarnings("unchecked")
    public void searchesAndSavesWhenTheContactsQueryFails() {
        // Clearing the provider for the authority leaves the activity's contacts query with
        // nothing to read.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, null);
        MyContractActivity activity = start(0);
        activity.onQueryTextChange("A");
        activity.findViewById(R.id.title_right_text).performClick();
        // Even with no contacts, save still finishes with a result intent whose "contact" list is
        // empty rather than absent.
        assertTrue(((ArrayList<ContactsInfo>) shadowOf(activity).getResultIntent().getSerializableExtra("contact")).isEmpty());
    }

    @Test
    public void refusesMoreThanElevenContacts() {
        // Ten held plus two picks makes twelve, one over the limit, so saving is refused and the
        // activity stays open.
        MyContractActivity activity = start(10);
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_contract);
        row(rv, 0).performClick();
        row(rv, 1).performClick();
        activity.findViewById(R.id.title_right_text).performClick();
        assertFalse(activity.isFinishing());
    }
}
