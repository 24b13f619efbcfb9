package com.file.manager.app.android.cleaner;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.file.manager.app.android.DocumentsApplication;
import com.file.manager.app.android.R;
import com.file.manager.app.android.extra.BaseTintActivity;

import java.util.ArrayList;

/**
 * Lists the paths the last storage scan found, by the "contentType" extra: 0 large files, 1 APK
 * files, 2 redundant (cache) files.
 */
public class AnalysisFileListActivity extends BaseTintActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DocumentsApplication app = (DocumentsApplication) getApplication();
        ArrayList<String> files;
        switch (getIntent().getIntExtra("contentType", 0)) {
            case 1:
                setTitle(R.string.disk_clean_apk_files);
                files = app.apkFiles;
                break;
            case 2:
                setTitle(R.string.disk_clean_redundant_files);
                files = app.cacheFiles;
                break;
            default:
                setTitle(R.string.disk_clean_large_files);
                files = app.largeFiles;
                break;
        }
        // No scan has run in this process yet: nothing to list.
        if (files == null) {
            files = new ArrayList<>();
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, files));
        setContentView(listView);
    }
}
