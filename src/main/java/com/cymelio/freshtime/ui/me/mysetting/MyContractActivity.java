/*
 * Lets the user tick phone contacts to add and hands the ticked ones back to the calling screen,
 * leaving out any contact already cached under "contactlist". initView reads the cache and queries
 * the system phone contacts sorted by sort key. It then drops the cached contacts, sorts the rest,
 * stamps each with its index and copies the result into contactsInfosInit, which then stays fixed.
 * The adapter shares the contactsInfos list object with the activity, so the search callback
 * refills that list in place to filter rows. Checked state lives in map, keyed by the stamped
 * index rather than the row shown, and the save button walks map against contactsInfosInit,
 * enforces a total of 11 and returns the picks with result code 2.
 */
package com.cymelio.freshtime.ui.me.mysetting;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltetor.fitdata.cache.CacheManager;

import com.cymelio.freshtime.R;
import com.cymelio.freshtime.baseactivity.BaseTitileActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;

/**
 * 我的联系人
 */
public class MyContractActivity extends BaseTitileActivity implements SearchView.OnQueryTextListener {
    public final static String TAG = "MyContractActivity";
    private RecyclerView mRecyclerView;
    private QuickIndexBar mQIBar;
    private ContactsAdapter contactsAdapter;
    /**
     * Rows the adapter shows; the adapter holds this same list object, so search filtering clears
     * and refills it rather than replacing it.
     */
    private ArrayList<ContactsInfo> contactsInfos;
    /**
     * Full sorted list, copied once after indexing; its indices match the keys of map and do not
     * change while filtering.
     */
    private ArrayList<ContactsInfo> contactsInfosInit;
    /**
     * Contacts read from the cache; phone entries equal to any of these are removed so they are
     * not offered again.
     */
    private ArrayList<ContactsInfo> contactsTemp;
    /**
     * Rebuilt on every save press from the ticked entries of map.
     */
    private ArrayList<ContactsInfo> contactsInfosSelect;
    private LinearLayoutManager manager;
    /**
     * Checked flag per contact, keyed by the index stamped with setPosition, which is the
     * contact's index in contactsInfosInit, so a tick stays with its contact when filtering moves
     * the row.
     */
    private Map<Integer, Boolean> map = new HashMap<>();
    /**
     * Number of contacts the caller already holds, from the "listsize" extra; 0 when the extra is
     * absent.
     */
    private int listSize = 0;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResID = R.layout.activity_mycontract;
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setTitileBarColor(R.color.colorWithe);
        setRightText(getString(R.string.alarm_save_text));
        setRightTextColor(getResources().getColor(R.color.colorBlack));
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initMap fills keys 0..size-1, so map.get(i) is the checked flag of
                // contactsInfosInit.get(i) whatever the current filter shows.
                contactsInfosSelect = new ArrayList<>();
                for (int i = 0; i < map.size(); i++) {
                    Log.d(TAG, "select:" + map.get(i) + " " + i);
                    if (map.get(i)) {
                        contactsInfosSelect.add(contactsInfosInit.get(i));
                    }
                }

                for (int i = 0; i < contactsInfosSelect.size(); i++) {
                    Log.d(TAG, "contactName:" + contactsInfosSelect.get(i).getName()
                            + " contactNumber:" + contactsInfosSelect.get(i).getNumber());
                }

                // The cap includes contacts the caller already has: with listsize 9, picking 3
                // gives 12, so only the toast shows and nothing is returned; picking 2 gives 11
                // and the result is sent.
                if (listSize + contactsInfosSelect.size() > 11) {
                    Toast.makeText(MyContractActivity.this, "对不起，最多只能添加11个联系人", Toast.LENGTH_LONG).show();
                } else {
                    Bundle bundle = new Bundle();
                    // The picked list travels under the "contact" key with result code 2, and the
                    // screen then closes.
                    bundle.putSerializable("contact", contactsInfosSelect);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(2, intent);
                    finish();
                }
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            listSize = intent.getIntExtra("listsize",0);
        }

        CacheManager cacheManager = new CacheManager(this);
        String contactJson = cacheManager.getStringFromCache("contactlist");
        contactsTemp = new ArrayList<>();

        // The cache holds a JSON array of objects with "name" and "number"; when it is not empty,
        // each object becomes a ContactsInfo in contactsTemp.
        if (!contactJson.equals("")) {
            JSONArray jsonArray = JSONArray.fromObject(contactJson);
            for (int i = 0; i < jsonArray.size(); i++) {
                String name = jsonArray.getJSONObject(i).getString("name");
                String number = jsonArray.getJSONObject(i).getString("number");
                ContactsInfo info = new ContactsInfo(name, number);
                contactsTemp.add(info);
            }
            Log.d(TAG, contactJson);
        }
        Log.d(TAG, "contactsTemp:" + contactsTemp.size());

        mQIBar = (QuickIndexBar) findViewById(R.id.quickbar);
        searchView = (SearchView) findViewById(R.id.contract_searchView);
        searchView.setOnQueryTextListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_contract);
        manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, 60));
        contactsInfos = new ArrayList<>();

        // Everything from the query to the listeners sits in one try, so a failure is only printed
        // and leaves contactsAdapter null, which the search callback checks for.
        try {
            String phoneName;
            String phoneNumber;
            int contactId;
            Uri contactUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            // The phone URI yields one row per phone number rather than per contact, so a contact
            // with two numbers gives two entries; rows arrive ordered by sort_key.
            Cursor cursor = getContentResolver().query(contactUri, new String[]{
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.Contacts.SORT_KEY_PRIMARY,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, "sort_key");
            while (cursor.moveToNext()) {
                phoneName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                // Dashes and spaces are stripped, so "12-34 56" is stored as "123456".
                phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                        .replace("-", "").replace(" ","");
                contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                try {
                    ContactsInfo contactsInfo = new ContactsInfo(phoneName, phoneNumber);
                    contactsInfos.add(contactsInfo);
                    Log.d(TAG, "contactName:" + phoneName + " contactNumber:" + phoneNumber + " contactId:" + contactId);
                } catch (Exception e) {
                }
            }
            cursor.close();
            Log.d(TAG, "contactsInfos:" + contactsInfos.size());
            // removeAll decides duplicates with ContactsInfo.equals, so that method defines what
            // counts as already cached.
            contactsInfos.removeAll(contactsTemp);
            Log.d(TAG, "contactsInfos2:" + contactsInfos.size());
            //对集合中的元素进行自然排序
            Collections.sort(contactsInfos);


            //添加索引值,用于判断选中联系人时,添加到map中的key值,因为排序过后的contactsInfos有变化
            for (int i = 0; i < contactsInfos.size(); i++) {
                // Stamping after the sort ties each contact to its index in the sorted full list;
                // these indices become the keys of map, and the adapter constructor below fills
                // map with one false per index.
                contactsInfos.get(i).setPosition(i);
            }
            contactsAdapter = new ContactsAdapter(contactsInfos, this);

            //拷贝一份排序完成后的contactsInfos
            contactsInfosInit = new ArrayList<>();
            contactsInfosInit.addAll(contactsInfos);

            StickyHeaderDecoration decor = new StickyHeaderDecoration(contactsAdapter);

            contactsAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // position is the row in the possibly filtered list; getPosition turns it into
                    // the stable map key, and the row index is passed only so that one row is
                    // redrawn.
                    Log.d(TAG, "onItemClick:" + position + " " + contactsInfos.get(position).getName());
                    contactsAdapter.setSelectItem(contactsInfos.get(position).getPosition(), position);
                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            });
            mRecyclerView.setAdapter(contactsAdapter);
            // Inserted at index 1, after the divider decoration added earlier.
            mRecyclerView.addItemDecoration(decor, 1);

            //根据快速索引的返回值找到所对应的索引值在集合中的位置,然后跳转到这个位置
            mQIBar.setOnLetterChangeListener(new QuickIndexBar.OnLetterChangeListener() {
                @Override
                public void onLetterChange(String letter) {
                    // The first contact whose pinyin starts with the touched letter shows the
                    // letter exists; getPositionForSection then finds the first such row in the
                    // adapter's list, which is this same list, and the loop stops. If no contact
                    // starts with the letter, the list does not move.
                    for (int i = 0; i < contactsInfos.size(); i++) {
                        if (letter.equals(contactsInfos.get(i).pinyin.charAt(0) + "")) {
                            int position = contactsAdapter.getPositionForSection(contactsInfos.get(i).pinyin.charAt(0));
                            if (position != -1) {
                                //把符合条件的item位置移动到recyclerview顶部
                                manager.scrollToPositionWithOffset(position, 0);
                            }
                            break;
                        }
                    }
                }

                @Override
                public void onReset() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Log.d(TAG, "onQueryTextChange:" + newText);
        // A failed contacts query leaves no list to filter.
        if (contactsAdapter == null) {
            return false;
        }

        //可以视为每次都重新生成一个联系人索引表进行更新
        contactsInfos.clear();
        for (int i = 0; i < contactsInfosInit.size(); i++) {
            if (contactsInfosInit.get(i).getName().contains(newText)) {
                Log.d(TAG, contactsInfosInit.get(i).getName() + " pos:" + i);
                contactsInfos.add(contactsInfosInit.get(i));
            }
        }
        // A full refresh is needed because rows may be added or removed anywhere; ticks are read
        // from map by stamped index, so they survive the refresh.
        contactsAdapter.notifyDataSetChanged();
        return false;
    }


    /**
     * Inner, non-static class, so it reads and writes the activity's map directly; rows whose
     * pinyin initials match are grouped under one sticky header through getHeaderId.
     */
    public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.MyHolder>
            implements StickyHeaderAdapter<ContactsAdapter.HeaderHolder> {
        private ArrayList<ContactsInfo> contactsInfos;
        private LayoutInflater mInflater;
        private Context context;
        private OnItemClickListener mOnItemClickListener;

        public ContactsAdapter(ArrayList<ContactsInfo> contactsInfos, Context context) {
            // Held by reference, so changes the activity makes to its list appear here after a
            // notify call.
            this.contactsInfos = contactsInfos;
            this.mInflater = LayoutInflater.from(context);
            this.context = context;
            // Fills map with false for indices 0..size-1; this runs once, while the list is still
            // the full sorted list.
            initMap();
        }

        /**
         * position is the map key (the stamped index) and currentpos is the row on screen; the
         * flag is toggled and only that row is redrawn.
         */
        public void setSelectItem(int position, int currentpos) {
            if (map.get(position)) {
                map.put(position, false);
            } else {
                map.put(position, true);
            }
            notifyItemChanged(currentpos);
            //只会刷新这个条目,所以不要求setHasStableIds(true);
            Log.d(TAG, "setSelectItem:" + map.get(position) + " " + position);
        }

        //初始化map
        private void initMap() {
            for (int i = 0; i < contactsInfos.size(); i++) {
                map.put(i, false);
            }
        }

        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_contact, parent, false);
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyHolder holder, final int position) {
            Log.d(TAG, "onBindViewHolder pos:" + position);
            String phoneName = contactsInfos.get(position).getName();
            holder.textPhoneName.setText(phoneName);
            holder.textFirstName.setText("" + phoneName.charAt(0));
            holder.textPhoneNumber.setText(contactsInfos.get(position).getNumber());

            if (map.get(position) == null) {
                map.put(position, false);
            }
            ///不让勾选框接受点击,否则要设置一个监听器
            holder.checkBox.setClickable(false);
            //设置勾选框状态需要使用到contactsInfos的position
            Log.d(TAG, "setChecked:" + map.get(contactsInfos.get(position).getPosition()) + " " + contactsInfos.get(position).getPosition());
            // The tick is looked up by the contact's stamped index, not by the row, so a filtered
            // row shows the state of the contact it holds.
            holder.checkBox.setChecked(map.get(contactsInfos.get(position).getPosition()));

            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition is read at click time rather than using the bound
                        // position, so the index matches the row shown now even after changes
                        // since binding.
                        int pos = holder.getLayoutPosition();
                        mOnItemClickListener.onItemClick(holder.itemView, pos);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickListener.onItemLongClick(holder.itemView, pos);
                        // Returning true consumes the long press, so no plain click follows it.
                        return true;
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return contactsInfos.size();
        }

        /**
         * 同一首字母的条目头部取值相同
         */
        @Override
        public long getHeaderId(int position) {
            // The header id is the char code of the pinyin initial, e.g. 'Z' gives 90; adjacent
            // rows with equal ids share one header, which depends on the sort keeping them
            // together.
            return contactsInfos.get(position).pinyin.charAt(0);
        }

        @Override
        public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view = mInflater.inflate(R.layout.item_contacts_head, parent, false);
            return new HeaderHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(HeaderHolder viewholder, final int position) {
            viewholder.header.setText("" + contactsInfos.get(position).pinyin.charAt(0));
        }

        /**
         * 根据首字母获取到对应条目在集合中的位置,方便当quickindexbar被触摸或滑动时,列表可以移动到此位置去
         *
         * @param indexChar 首字母
         * @return 该首字母对应的条目在集合中的下标,没有则为-1
         */
        public int getPositionForSection(char indexChar) {
            // Scans from the top and returns the first row whose pinyin initial equals indexChar,
            // or -1; during a search it scans the filtered list.
            for (int i = 0; i < getItemCount(); i++) {
                String sortStr = contactsInfos.get(i).pinyin;
                char firstChar = sortStr.charAt(0);
                if (firstChar == indexChar)
                    return i;
            }
            return -1;
        }

        class MyHolder extends RecyclerView.ViewHolder {
            TextView textPhoneName;
            TextView textFirstName;
            TextView textPhoneNumber;
            CheckBox checkBox;

            public MyHolder(View view) {
                super(view);
                textPhoneName = (TextView) view.findViewById(R.id.phone_name);
                textFirstName = (TextView) view.findViewById(R.id.text_head);
                textPhoneNumber = (TextView) view.findViewById(R.id.phone_nubmer);
                checkBox = (CheckBox) view.findViewById(R.id.check_tag);
            }
        }

        public class HeaderHolder extends RecyclerView.ViewHolder {
            public TextView header;

            public HeaderHolder(View itemView) {
                super(itemView);
                // The header layout's root view must itself be a TextView for this cast to hold.
                header = (TextView) itemView;

            }
        }
    }

    /**
     * Implemented by the activity to receive row taps; position is the row in the adapter's
     * current list.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

}
