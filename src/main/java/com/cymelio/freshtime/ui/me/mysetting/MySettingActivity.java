/*
 * onCreate wires each row: two rows open other screens, four switches mirror booleans in the
 * "user" preferences, a dialog picks the delay, and two rows edit JSON lists held in CacheManager.
 * Picked contacts come back from MyContractActivity through onActivityResult, with request and
 * result code 2. They are appended to the stored list and the rows are rebuilt. Each change is
 * written with commit as soon as it happens, so the screen has no save step. onResume re-reads
 * stepsTarget from FitUser each time the screen returns to the front.
 */
package com.cymelio.freshtime.ui.me.mysetting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daltetor.fitdata.cache.CacheManager;
import cn.daltetor.fitdata.fituser.FitUser;

import com.cymelio.freshtime.R;
import com.cymelio.freshtime.baseactivity.BaseTitileActivity;
import com.kyleduo.switchbutton.SwitchButton;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings hub of the Me tab. It opens the step goal, calendar events and call-alert contacts
 * screens and writes the alert settings that WatchService, NofiticationPushService and
 * PhoneReceiver read: the "user" preferences checkEvent, checkIncall, isNeedOtherCall, delaytime
 * (seconds), checkApp, FitUser SmartFitKeyEnableCallAlarm (1 on, 0 off), and the cache keys
 * contactlist ([{name, number}]) and pushlist ([{packageName, check}], its order gives each app's
 * message number on the watch, so entries keep their place).
 */
public class MySettingActivity extends BaseTitileActivity {
    /**
     * The choices in the delay dialog; the tapped index picks the seconds saved, e.g. the third
     * item stores 10.
     */
    private static final int[] DELAY_SECONDS = {0, 5, 10, 15, 20, 30};
    private SharedPreferences sp;
    private CacheManager cacheManager;
    private TextView delayText;
    private TextView stepsTargetText;
    private LinearLayout contactsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResID = R.layout.activity_mysetting;
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.setting_title));
        setTitileBarColor(R.color.colorWithe);
        sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        cacheManager = new CacheManager(this);

        open(R.id.button_steps_target, StepsTargetNewActivity.class);
        open(R.id.button_my_event, MyEventActivity.class);
        bindSwitch(R.id.switch_event, "checkEvent");
        bindSwitch(R.id.switch_other_call, "isNeedOtherCall");
        bindSwitch(R.id.switch_app, "checkApp");
        SwitchButton incall = bindSwitch(R.id.switch_incall, "checkIncall");
        // bindSwitch already attached a listener that writes checkIncall, and this call replaces
        // it, since a CompoundButton holds one listener. The new listener therefore writes the
        // preference itself and also mirrors the value into FitUser as 1 or 0 and saves it.
        incall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sp.edit().putBoolean("checkIncall", isChecked).commit();
                FitUser.currentFitUser.setIntProperty("SmartFitKeyEnableCallAlarm", isChecked ? 1 : 0);
                FitUser.currentFitUser.save();
            }
        });

        delayText = (TextView) findViewById(R.id.text_delay);
        showDelay();
        findViewById(R.id.button_delay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The labels are built on each click from the string resource, with the seconds as
                // its argument.
                String[] items = new String[DELAY_SECONDS.length];
                for (int i = 0; i < items.length; i++) {
                    items[i] = getString(R.string.setting_seconds, DELAY_SECONDS[i]);
                }
                new AlertDialog.Builder(MySettingActivity.this)
                        .setTitle(R.string.setting_call_delay)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped row's index into DELAY_SECONDS, in the same
                                // order as the labels.
                                sp.edit().putInt("delaytime", DELAY_SECONDS[which]).commit();
                                showDelay();
                            }
                        }).show();
            }
        });

        contactsList = (LinearLayout) findViewById(R.id.list_contacts);
        showContacts();
        findViewById(R.id.button_contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MySettingActivity.this, MyContractActivity.class);
                // Passes the number of contacts already stored.
                intent.putExtra("listsize", contacts().size());
                // Request code 2 is the one onActivityResult checks.
                startActivityForResult(intent, 2);
            }
        });

        findViewById(R.id.button_push_apps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePushApps();
            }
        });
        // Filled only in onResume, which always follows onCreate.
        stepsTargetText = (TextView) findViewById(R.id.text_steps_target);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Concatenating with "" turns the int into text; an int passed straight to setText would
        // be read as a resource id.
        stepsTargetText.setText("" + FitUser.currentFitUser.getIntPerperty("stepsTarget"));
    }

    private void open(int rowId, final Class<?> screen) {
        findViewById(rowId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MySettingActivity.this, screen));
            }
        });
    }

    private SwitchButton bindSwitch(int id, final String key) {
        SwitchButton switchButton = (SwitchButton) findViewById(id);
        // setCheckedNoEvent restores the saved state before the listener is attached and does not
        // fire it, so opening the screen writes nothing. A key that was never saved reads as
        // false.
        switchButton.setCheckedNoEvent(sp.getBoolean(key, false));
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sp.edit().putBoolean(key, isChecked).commit();
            }
        });
        return switchButton;
    }

    private void showDelay() {
        // -1 marks a delay that was never chosen, and it is shown as 0 seconds.
        int delay = sp.getInt("delaytime", -1);
        delayText.setText(getString(R.string.setting_seconds, delay < 0 ? 0 : delay));
    }

    private JSONArray contacts() {
        String json = cacheManager.getStringFromCache("contactlist");
        // An empty stored string is read as an empty list; any other value must parse as a JSON
        // array.
        return json.equals("") ? new JSONArray() : JSONArray.fromObject(json);
    }

    /** One row per saved contact; a long press removes it. */
    private void showContacts() {
        contactsList.removeAllViews();
        // contacts is read once per rebuild and shared by every row's long-press handler, so each
        // handler removes its own index from the same array.
        final JSONArray contacts = contacts();
        for (int i = 0; i < contacts.size(); i++) {
            final int index = i;
            TextView row = new TextView(this);
            row.setPadding(0, 16, 0, 16);
            row.setText(contacts.getJSONObject(i).getString("name") + "  " + contacts.getJSONObject(i).getString("number"));
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Rebuilding straight after the removal keeps the indexes valid. Removing B
                    // from [A, B, C] shifts C to index 1, and the rebuilt rows capture the new
                    // indexes.
                    contacts.remove(index);
                    cacheManager.setStringToCache(contacts.toString(), "contactlist");
                    showContacts();
                    return true;
                }
            });
            contactsList.addView(row);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 2; any other result, such as a cancel, changes nothing.
        if (requestCode == 2 && resultCode == 2) {
            ArrayList<ContactsInfo> picked = (ArrayList<ContactsInfo>) data.getSerializableExtra("contact");
            JSONArray contacts = contacts();
            // Each picked contact is appended without a check against those already stored, so
            // picking a saved contact again adds a second entry.
            for (ContactsInfo info : picked) {
                JSONObject contact = new JSONObject();
                contact.put("name", info.getName());
                contact.put("number", info.getNumber());
                contacts.add(contact);
            }
            cacheManager.setStringToCache(contacts.toString(), "contactlist");
            showContacts();
        }
    }

    /**
     * Ticks the apps whose notifications go to the watch: those already in pushlist, in their
     * order, then the other launchable apps.
     */
    private void choosePushApps() {
        String json = cacheManager.getStringFromCache("pushlist");
        // apps is the stored list with new apps appended after it, so each entry's index, not the
        // launcher's order, decides its place.
        final JSONArray apps = json.equals("") ? new JSONArray() : JSONArray.fromObject(json);
        List<String> packages = new ArrayList<>();
        for (int i = 0; i < apps.size(); i++) {
            // packages mirrors apps index by index, so packages.get(i) names apps entry i.
            packages.add(apps.getJSONObject(i).getString("packageName"));
        }
        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Each launchable app not yet listed is appended unticked, and this app is left out. An
        // app with several launcher activities is added once, because packages is checked before
        // each add.
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String packageName = info.activityInfo.packageName;
            if (!packages.contains(packageName) && !packageName.equals(getPackageName())) {
                packages.add(packageName);
                JSONObject app = new JSONObject();
                app.put("packageName", packageName);
                app.put("check", false);
                apps.add(app);
            }
        }
        String[] labels = new String[apps.size()];
        final boolean[] checked = new boolean[apps.size()];
        for (int i = 0; i < apps.size(); i++) {
            String packageName = packages.get(i);
            try {
                // A stored package that is no longer installed throws NameNotFoundException, so
                // its package name is shown instead of a label.
                labels[i] = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
            } catch (PackageManager.NameNotFoundException e) {
                labels[i] = packageName;
            }
            checked[i] = apps.getJSONObject(i).getBoolean("check");
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.setting_push_apps)
                .setMultiChoiceItems(labels, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Ticks change only the local array; nothing is stored unless the positive
                        // button is pressed, so cancel also drops the newly appended apps.
                        checked[which] = isChecked;
                    }
                })
                .setNegativeButton(R.string.cancle_button, null)
                .setPositiveButton(R.string.confrim_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < apps.size(); i++) {
                            // Every entry is written back in place, new ones included, so the
                            // stored order is kept and new apps are saved unticked unless they
                            // were chosen.
                            apps.getJSONObject(i).put("check", checked[i]);
                        }
                        cacheManager.setStringToCache(apps.toString(), "pushlist");
                    }
                }).show();
    }
}
