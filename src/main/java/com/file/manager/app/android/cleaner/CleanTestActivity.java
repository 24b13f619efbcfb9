/*
 * Times a native scan of the external storage root and lists the paths it returns in an expandable
 * list. The scan runs on an AsyncTask. onPreExecute records the start time, doInBackground calls
 * the native getFilesMap on a worker thread, and onPostExecute stores the map, shows the elapsed
 * milliseconds, attaches the adapter and logs each group's size. The adapter looks up every group
 * through the parentList keys, so the display order follows that array.
 */
package com.file.manager.app.android.cleaner;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.file.manager.app.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CleanTestActivity extends AppCompatActivity {

    private static final String TAG = "CleanTest";

    private ArrayList<String> apkFiles;
    private ArrayList<String> largeFiles;
    private ArrayList<String> cacheFiles;
    /**
     * Sets both the group order and the map keys that the adapter and onPostExecute read. Each key
     * must be present in the native result, because every lookup calls methods on the list it
     * returns.
     */
    private String[] parentList = {"apkFiles", "largeFiles", "cacheFiles"};
    /**
     * Null until onPostExecute runs; the adapter is only attached after that, so its methods
     * always see a non-null map.
     */
    private HashMap<String, ArrayList<String>> dataSet;

    private TextView tv_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        lv_content = (ExpandableListView) findViewById(R.id.lv_content);
        tv_time = (TextView) findViewById(R.id.tv_time);
        AsyncTask mAsyncTask = new AsyncTask() {
            // Recorded in onPreExecute on the main thread. The elapsed time shown therefore covers
            // the background scan plus the hand-off back to the main thread.
            private long start_time;

            @Override
            protected Object doInBackground(Object[] objects) {
                String path = Environment.getExternalStorageDirectory().getPath();
                return getFilesMap(path);
            }

            @Override
            protected void onPostExecute(Object o) {
                HashMap<String, ArrayList<String>> map = (HashMap<String, ArrayList<String>>) o;
                dataSet = map;
                // Elapsed time is the current time minus the start time, for example 1500 ms when
                // the result arrives 1.5 s after onPreExecute.
                tv_time.setText((new Date().getTime()) - start_time + "ms");
                apkFiles = map.get("apkFiles");
                largeFiles = map.get("largeFiles");
                cacheFiles = map.get("cacheFiles");
                // The adapter is set only here because every one of its methods reads dataSet.
                lv_content.setAdapter(new SearchAdapter());
                Log.d(TAG, "apkFiles:" + apkFiles.size());
                Log.d(TAG, "largeFiles:" + largeFiles.size());
                Log.d(TAG, "cacheFiles:" + cacheFiles.size());
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                start_time = new Date().getTime();
            }
        };
        mAsyncTask.execute();
    }

    private ExpandableListView lv_content;

    // Native scan of the given root, returning file paths grouped by "apkFiles", "largeFiles" and "cacheFiles"
    public native HashMap<String, ArrayList<String>> getFilesMap(String path);

    static {
        // Loads the "scan" library when the class is initialised, before any instance can call
        // getFilesMap; the native method is resolved from it.
        System.loadLibrary("scan");
    }

    /**
     * Groups are the parentList entries and children are the path strings in each group's list.
     */
    final class SearchAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return parentList.length;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return dataSet.get(parentList[groupPosition]).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return dataSet.get(parentList[groupPosition]);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return dataSet.get(parentList[groupPosition]).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions; hasStableIds returns false, so the list does not rely on
            // them across data changes.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            if (view == null) {
                LayoutInflater inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                view = inflate.inflate(R.layout.parent_item, null);
            }
            // Each row records its group and child positions as tags keyed by the layout ids, and
            // group rows store -1 as their child position.
            view.setTag(R.layout.parent_item, groupPosition);
            view.setTag(R.layout.child_item, -1);
            TextView title = (TextView) view.findViewById(R.id.parent_title);
            title.setText(parentList[groupPosition]);
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            if (view == null) {
                LayoutInflater inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                view = inflate.inflate(R.layout.child_item, null);
            }
            view.setTag(R.layout.parent_item, groupPosition);
            view.setTag(R.layout.child_item, childPosition);
            TextView title = (TextView) view.findViewById(R.id.child_title);
            title.setText(dataSet.get(parentList[groupPosition]).get(childPosition));


            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows can't be selected, so tapping a path has no selection effect.
            return false;
        }
    }

}
