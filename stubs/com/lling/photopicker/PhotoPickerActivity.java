// Stand-in for the photopicker library (com.lling.photopicker), which no registry serves: a plain
// list of the images in the device's DCIM/Camera, DCIM and Pictures folders; tapping one returns its
// path in the "picker_result" list. No camera, one image per pick.
package com.lling.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

public class PhotoPickerActivity extends Activity {
    public static final String KEY_RESULT = "picker_result";

    private final ArrayList<String> paths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File root = Environment.getExternalStorageDirectory();
        String[] folders = {Environment.DIRECTORY_DCIM + "/Camera", Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES};
        ArrayList<String> names = new ArrayList<String>();
        for (String folder : folders) {
            File[] files = new File(root, folder).listFiles();
            if (files == null) continue;
            for (File f : files) {
                String n = f.getName().toLowerCase();
                if (f.isFile() && (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png"))) {
                    paths.add(f.getAbsolutePath());
                    names.add(folder + "/" + f.getName());
                }
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> result = new ArrayList<String>();
                result.add(paths.get(position));
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(KEY_RESULT, result));
                finish();
            }
        });
        setContentView(listView);
    }
}
