/*
 * Builds the home screen: a chart of used primary storage, a grid of storage roots and tool
 * shortcuts, and a list of recently added files with up to two ad slots. GridAdapter draws the
 * shared rootInfos list, and loadMenuInfo refills that list from the roots cache when the view is
 * created or a roots-change broadcast arrives, retrying through handler until the cache is ready.
 * The recent-files list is filled once per retained view by a background MediaStore query
 * (queryNewFiles), whose results are grouped by age and then by folder on the main thread.
 * onCreateView must run before onViewCreated, which measures the first grid cell to size the
 * collapsible grid.
 */
package com.file.manager.app.android.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.file.manager.app.android.DocumentsActivity;
import com.file.manager.app.android.DocumentsApplication;
import com.file.manager.app.android.NewFileActivity;
import com.file.manager.app.android.R;
import com.file.manager.app.android.cleaner.AnalysisScanningActivity;
import com.file.manager.app.android.cleaner.CleanActivity;
import com.file.manager.app.android.cleaner.CpuCDActivity;
import com.file.manager.app.android.cleaner.SpeedUpActivity;
import com.file.manager.app.android.extra.AdmobLoader;
import com.file.manager.app.android.extra.AppUtils;
import com.file.manager.app.android.extra.CounterUtils;
import com.file.manager.app.android.extra.FtpActivity;
import com.file.manager.app.android.misc.AsyncTask;
import com.file.manager.app.android.misc.FileUtils;
import com.file.manager.app.android.misc.IconUtils;
import com.file.manager.app.android.misc.RootsCache;
import com.file.manager.app.android.misc.Utils;
import com.file.manager.app.android.model.DocumentInfo;
import com.file.manager.app.android.model.DocumentsContract;
import com.file.manager.app.android.model.NewFileInfo;
import com.file.manager.app.android.model.RootInfo;
import com.file.manager.app.android.provider.ExternalStorageProvider;
import com.file.manager.app.android.setting.SettingUtils;
import com.file.manager.app.android.view.MyGridView;
import com.file.manager.app.android.view.MyPieChartView;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for clicks on two fronts: grid cells through onItemClick, by position, and the storage,
 * clean and expand views through onClick, by view id.
 */
public final class HomeFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	private MyGridView gv_menu;
	LinearLayout ll_grid;
	ImageView iv_expand;
	/**
	 * Height in pixels of one grid cell, measured in onViewCreated; the collapsed and expanded
	 * grid heights are both multiples of it.
	 */
	private int itemHeight;

	Context mContext;
	LinearLayout ll_new_files;
	private GridAdapter gridAdapter;
	private RelativeLayout ll_internal_root;
	private RelativeLayout ll_clean;
	private MyPieChartView my_pie_chart;
	private View rootView;

	/**
	 * Backing list for GridAdapter and onItemClick, so grid position n is always index n here; it
	 * changes only on the main thread and each change is followed by notifyDataSetChanged.
	 */
	private List<RootInfo> rootInfos = new ArrayList<RootInfo>();
	/**
	 * Gates the tip dot on the last grid cell in GridAdapter.getView.
	 */
	private boolean isShowDot = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();

		// The receiver is registered here and unregistered in onDestroy, so it follows the
		// fragment's whole life, not the life of its view.
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("com.file.manager.app.androidaction.rootsChange");
		mContext.registerReceiver(mRootsChangeReceiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated hierarchy is kept across onCreateView calls, so returning to the fragment
		// reuses it, including any rows already added to ll_new_files.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_home, container,
					false);
		}

		gv_menu = (MyGridView) rootView.findViewById(R.id.gv_menu);
		gridAdapter = new GridAdapter();
		gv_menu.setAdapter(gridAdapter);
		gv_menu.setOnItemClickListener(this);
		gv_menu.setNextFocusDownId(R.id.bt_storage_view);
		ll_grid = (LinearLayout) rootView.findViewById(R.id.ll_grid);

		ll_internal_root = (RelativeLayout) rootView
				.findViewById(R.id.ll_internal_root);
		ll_internal_root.setOnClickListener(this);
		ll_clean = (RelativeLayout) rootView.findViewById(R.id.ll_clean);
		ll_clean.setOnClickListener(this);
		iv_expand = (ImageView) rootView.findViewById(R.id.iv_expand);
		iv_expand.setOnClickListener(this);
		ll_new_files = (LinearLayout) rootView.findViewById(R.id.ll_new_files);

		my_pie_chart = (MyPieChartView) rootView
				.findViewById(R.id.my_pie_chart);

		// The chart gets the used share of primary external storage: with 16 GB free out of 64 GB,
		// free/total is 0.25 and the chart receives 0.75.
		File sdcard = Environment.getExternalStorageDirectory();
		long total = sdcard.getTotalSpace();
		long free = sdcard.getFreeSpace();

		double x = (double) free / (double) total;
		x = 1 - x;

		my_pie_chart.setChartData((float) x);

		((TextView) rootView.findViewById(R.id.tv_size)).setText(FileUtils
				.convertToHumanReadableSize(mContext, free)
				+ "/"
				+ FileUtils.convertToHumanReadableSize(mContext, total));

		// These entries carry only a title and an icon, no authority, so the grid has something to
		// draw at once; loadMenuInfo replaces the whole list once the roots cache is usable.
		RootInfo root_images = new RootInfo();
		root_images.title = getString(R.string.root_images);
		root_images.derivedIcon = R.drawable.ic_menu_image;

		RootInfo root_audio = new RootInfo();
		root_audio.title = getString(R.string.root_audio);
		root_audio.derivedIcon = R.drawable.ic_menu_music;

		RootInfo root_videos = new RootInfo();
		root_videos.title = getString(R.string.root_videos);
		root_videos.derivedIcon = R.drawable.ic_menu_video;

		RootInfo root_downloads = new RootInfo();
		root_downloads.title = getString(R.string.root_downloads);
		root_downloads.derivedIcon = R.drawable.ic_menu_download;
		
		RootInfo root_analysis = new RootInfo();
		root_analysis.title = getString(R.string.root_analysis);
		root_analysis.derivedIcon = R.drawable.ic_menu_analysis;
		
		RootInfo root_speed_up = new RootInfo();
		root_speed_up.title = getString(R.string.root_speed_up);
		root_speed_up.derivedIcon = R.drawable.ic_menu_speed_up;

		RootInfo root_cpu_cool_down = new RootInfo();
		root_cpu_cool_down.title = getString(R.string.root_cpu_cool_down);
		root_cpu_cool_down.derivedIcon = R.drawable.ic_menu_cpu;

		RootInfo root_ftp = new RootInfo();
		root_ftp.title = getString(R.string.root_ftp);
		root_ftp.derivedIcon = R.drawable.ic_menu_ftp;

		rootInfos.add(root_downloads);
		rootInfos.add(root_images);
		rootInfos.add(root_audio);
		rootInfos.add(root_videos);
		rootInfos.add(root_analysis);
		rootInfos.add(root_speed_up);
		rootInfos.add(root_cpu_cool_down);
		rootInfos.add(root_ftp);

		// Notifying before loadMenuInfo lets the grid show these entries even when loadMenuInfo
		// has to wait and retry.
		gridAdapter.notifyDataSetChanged();
		loadMenuInfo();

		// A reused rootView can still be attached to the previous container; detaching it avoids
		// the IllegalStateException the framework throws when it adds a view that already has a
		// parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	/**
	 * The reload is posted 100 ms later on handler instead of running inside onReceive, so the
	 * menu rebuild happens as its own main-thread message.
	 */
	private BroadcastReceiver mRootsChangeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					loadMenuInfo();
				}
			}, 100);

		}
	};

	/**
	 * Keeps default message handling; it only serves as the queue for delayed loadMenuInfo
	 * runnables, which onDestroy clears.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A spare cell for position 0 is built and measured with unspecified width and height (a
		// spec of 0 is MeasureSpec.UNSPECIFIED), so rootInfos must not be empty here; onCreateView
		// has already filled it.
		View firstItem = gridAdapter.getView(0, null, gv_menu);
		firstItem.measure(0, 0);
		itemHeight = firstItem.getMeasuredHeight();
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_grid.getLayoutParams();
		// Rows needed at four columns, rounded up: 8 entries give (7 / 4) + 1 = 2 rows and 13 give
		// 4. Collapsed, the grid always shows two rows.
		int row = ((rootInfos.size() - 1) / 4) + 1;
		// The expanded flag is held on DocumentsApplication, so a recreated view opens in the
		// state the user left it in.
		if (DocumentsApplication.isHomeGridExpanded) {
			layoutParams.height = itemHeight * row;
		} else {
			layoutParams.height = itemHeight * 2;
		}
		ll_grid.setLayoutParams(layoutParams);

		// load ads
		if (Utils.isTablet(getActivity()))
			return;

		// Each ad is requested at the screen width converted to dp minus 55, with 320 passed as
		// the other size argument.
		int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();

		AdmobLoader.load(getActivity(),
				getString(R.string.admob_uid_home_fragment),
				AppUtils.px2dip(getActivity(), width) - 55,
				320, new AdmobLoader.OnAdLoadListener() {

					@Override
					public void onAdLoad() {
						// The callback can arrive after the fragment is detached, so it does
						// nothing when there is no activity.
						if (getActivity() != null) {
							// The flag stops a repeated callback from inserting this slot a second
							// time.
							if (!isAdAdded) {
								View adView = getActivity().getLayoutInflater()
										.inflate(R.layout.log_item, null);
								LinearLayout lin_content = (LinearLayout) adView
										.findViewById(R.id.lin_content);
								TextView txt_title = (TextView) adView
										.findViewById(R.id.txt_title);
								txt_title.setVisibility(View.GONE);
								ImageView img_more = (ImageView) adView
										.findViewById(R.id.img_more);
								img_more.setVisibility(View.GONE);
								if (AdmobLoader
										.isAdLoad(getString(R.string.admob_uid_home_fragment))) {
									lin_content.addView(AdmobLoader
											.getAdView(getString(R.string.admob_uid_home_fragment)));
									// This slot goes in at index 0, above the recent-file rows;
									// the second slot is appended at the end instead.
									ll_new_files.addView(adView, 0);
									isAdAdded = true;
								}
							}
						}
					}
				});
		
		AdmobLoader.load(getActivity(),
				getString(R.string.admob_uid_home_fragment_0),
				AppUtils.px2dip(getActivity(), width) - 55,
				320, new AdmobLoader.OnAdLoadListener() {

					@Override
					public void onAdLoad() {
						if (getActivity() != null) {
							if (!isAdAdded0) {
								View adView = getActivity().getLayoutInflater()
										.inflate(R.layout.log_item, null);
								LinearLayout lin_content = (LinearLayout) adView
										.findViewById(R.id.lin_content);
								TextView txt_title = (TextView) adView
										.findViewById(R.id.txt_title);
								txt_title.setVisibility(View.GONE);
								ImageView img_more = (ImageView) adView
										.findViewById(R.id.img_more);
								img_more.setVisibility(View.GONE);
								if (AdmobLoader
										.isAdLoad(getString(R.string.admob_uid_home_fragment_0))) {
									lin_content.addView(AdmobLoader
											.getAdView(getString(R.string.admob_uid_home_fragment_0)));
									isAdAdded0 = true;
									// Appended after whatever rows ll_new_files holds at that
									// moment, so its place depends on whether the recent-files
									// task has finished.
									ll_new_files.addView(adView);
								}
							}
						}
					}
				});
		
	}

	/**
	 * One flag per ad slot; each is set only once its view has actually been added.
	 */
	private boolean isAdAdded = false;
	private boolean isAdAdded0 = false;

	@Override
	public void onResume() {
		super.onResume();
		SettingUtils.getActionBarColor();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		// The list is built once per retained rootView: any child, whether rows from an earlier
		// pass or an ad view, skips the query.
		if (ll_new_files.getChildCount() != 0) {
			return;
		}

		new AsyncTask() {

			@Override
			protected Object doInBackground() {
				List<NewFileInfo> queryNewFiles = new ArrayList<NewFileInfo>();
				// MediaStore date_added is in seconds, so the window covers the last 864000
				// seconds (ten days) up to now.
				long currentTimeMillis = System.currentTimeMillis() / 1000;
				queryNewFiles = queryNewFiles(MediaStore.Files.getContentUri("external"),
						currentTimeMillis - 864000, currentTimeMillis);
				// LinkedHashMap keeps groups in first-seen order, and because queryNewFiles
				// returns newest first, the newest age label comes first. Files whose ages format
				// to the same label share one list.
				LinkedHashMap<String, List<NewFileInfo>> resultMap = new LinkedHashMap<String, List<NewFileInfo>>();
				for (NewFileInfo info : queryNewFiles) {
					String formatSecond = AppUtils.formatSecond(mContext,
							currentTimeMillis - info.date);
					List<NewFileInfo> originList = resultMap.get(formatSecond);
					if (originList == null) {
						originList = new ArrayList<NewFileInfo>();
					}
					originList.add(info);
					resultMap.put(formatSecond, originList);
				}
				return resultMap;
			}

			@Override
			protected void onPostExecute(Object param) {
				LinkedHashMap<String, List<NewFileInfo>> resultMap = (LinkedHashMap<String, List<NewFileInfo>>) param;
				Map<String, String> appInfoMap = new HashMap<String, String>();
				// Map from package name to app label, used below to name folders whose path
				// contains a package name.
				PackageManager pm = mContext.getPackageManager();
				List<PackageInfo> packages = pm
						.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
				for (PackageInfo packageInfo : packages) {
					String name = packageInfo.applicationInfo.packageName;
					String label = (String) pm
							.getApplicationLabel(packageInfo.applicationInfo);
					// Empty names are skipped because an empty string is contained in every path
					// and would match any directory in the test below.
					if (TextUtils.isEmpty(name)) {
						continue;
					} else {
						appInfoMap.put(name, label);
					}
				}
				for (Map.Entry<String, List<NewFileInfo>> entry : resultMap
						.entrySet()) {
					// Within one age label, files are regrouped by parent directory, again in
					// first-seen order.
					Map<String, List<NewFileInfo>> map = new LinkedHashMap<String, List<NewFileInfo>>();
					String top = entry.getKey();
					List<NewFileInfo> fileMap = entry.getValue();
					for (NewFileInfo info : fileMap) {
						String data = info.data;
						String dir = FileUtils.getPathFromFilepath(data);
						List<NewFileInfo> orivList = map.get(dir);
						if (orivList == null) {
							orivList = new ArrayList<NewFileInfo>();
						}
						orivList.add(info);
						map.put(dir, orivList);
					}
					// Checked once per group because the activity can go away while rows are being
					// added; rows added before that stay in place.
					if (getActivity() == null) {
						return;
					}
					View view_top = getActivity().getLayoutInflater().inflate(
							R.layout.lin_top, null);
					((TextView) view_top.findViewById(R.id.txt_time))
							.setText(top);
					ll_new_files.addView(view_top);
					for (Map.Entry<String, List<NewFileInfo>> entry1 : map
							.entrySet()) {
						final String key1 = entry1.getKey();
						List<NewFileInfo> values1 = entry1.getValue();
						View adLayout = getActivity().getLayoutInflater()
								.inflate(R.layout.log_item, null);
						LinearLayout lin_content = (LinearLayout) adLayout
								.findViewById(R.id.lin_content);
						TextView txt_title = (TextView) adLayout
								.findViewById(R.id.txt_title);
						// Tapping a folder title opens that directory in DocumentsActivity, passed
						// as a DocumentInfo extra under the key DOC.
						txt_title.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View clickedView) {
								File file = new File(key1);
								// The document is built against the external-storage authority. If
								// no id can be found for the directory, nothing is opened.
								String authority = "com.file.manager.app.android.externalstorage.documents";
								String mDocumentId = null;
								try {
									mDocumentId = ExternalStorageProvider
											.getInstance()
											.getDocIdForFileMaybeCreate(
													file);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
									return;
								}
								String mMimeType = FileUtils
										.getTypeForFile(file);
								String mDisplayName = file.getName();
								Uri mUri = DocumentsContract.buildDocumentUri(
										authority, mDocumentId);
								DocumentInfo doc = new DocumentInfo();
								doc.authority = authority;
								doc.derivedUri = mUri;
								doc.displayName = mDisplayName;
								doc.documentId = mDocumentId;
								doc.path = file.getAbsolutePath();
								doc.mimeType = mMimeType;
								Intent intent = new Intent(getActivity(),
										DocumentsActivity.class);
								intent.putExtra("DOC", doc);
								startActivity(intent);
							}
						});
						// The title is the label of the first installed package whose name occurs
						// in the directory path, and HashMap order decides the winner when several
						// match. If nothing matches, the directory's own name is used.
						String dir_name = null;
						for (Map.Entry<String, String> entry2 : appInfoMap
								.entrySet()) {
							String key = entry2.getKey();
							String value = entry2.getValue();
							if (key1.contains(key)) {
								dir_name = value;
								break;
							}
						}
						if (TextUtils.isEmpty(dir_name)) {
							dir_name = FileUtils.getDirNameFromFilepath(key1);
						}
						txt_title.setText(dir_name);
						// Only the first four files of each directory get a row; the loop still
						// visits the rest but adds nothing for them.
						final int max = 4;
						for (int i = 0; i < values1.size(); i++) {
							if (i < max) {
								final NewFileInfo newFileInfo = values1.get(i);
								View view = getActivity()
										.getLayoutInflater()
										.inflate(
												R.layout.log_item_list_child,
												null);
								TextView txt_name = (TextView) view
										.findViewById(R.id.txt_name);
								TextView txt_size = (TextView) view
										.findViewById(R.id.txt_size);
								ImageView img = (ImageView) view
										.findViewById(R.id.img);
								// The icon background follows the current action bar color from
								// settings.
								img.setBackgroundColor(SettingUtils
										.getActionBarColor(mContext));
								newFileInfo.setImage(mContext, img);
								txt_name.setText(newFileInfo.displayName);
								txt_size.setText(FileUtils
										.convertToHumanReadableSize(mContext,
												newFileInfo.size));
								lin_content.addView(view);
							}
						}
						ll_new_files.addView(adLayout);
					}
				}

				if (getActivity() == null) {
					return;
				}
				// The footer opens NewFileActivity for the full list, and it is added even when no
				// files were found.
				View more_view = getActivity().getLayoutInflater().inflate(
						R.layout.title_more, null);
				more_view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								NewFileActivity.class);
						startActivity(intent);
					}
				});
				// 底部
				ll_new_files.addView(more_view);
			}
		}.execute();
	}

	/**
	 * 查询最近x天的新文件，最多20个
	 */
	@SuppressWarnings("deprecation")
	List<NewFileInfo> queryNewFiles(Uri query_uri, long start, long end) {
		// Start is inclusive and end exclusive. Rows come newest first and the loop stops at 20
		// kept files, so the filters below can make it read many more than 20 rows.
		List<NewFileInfo> value = new ArrayList<NewFileInfo>();
		Cursor cursor = null;
		try {
			String selection = "date_added >= ? AND date_added < ? ";
			String[] selectionArgs = new String[] { String.valueOf(start),
					String.valueOf(end) };
			cursor = getActivity().getContentResolver().query(query_uri, null,
					selection, selectionArgs, "date_added desc");
			// A null cursor yields an empty list.
			if (cursor == null) {
				return value;
			}
			while (cursor.moveToNext()) {
				int pathIndex = cursor.getColumnIndex("_data");
				int dateIndex = cursor.getColumnIndex("date_added");
				int titleIndex = cursor.getColumnIndex("_display_name");
				int idIndex = cursor.getColumnIndex("_id");
				int typeIndex = cursor.getColumnIndex("mime_type");
				int sizeIndex = cursor.getColumnIndex("_size");
				String filepath = cursor.getString(pathIndex);
				long date = cursor.getLong(dateIndex);
				cursor.getString(titleIndex);
				String docType = cursor.getString(typeIndex);
				long size = cursor.getLong(sizeIndex);

				// 无效性检查
				if (size == 0 || filepath.contains("/.")) {
					// Drops entries of size zero and any path with a segment that starts with a
					// dot, such as /storage/x/.cache/a.apk.
					continue;
				}

				// 类型检查
				if (!(filepath.endsWith(".apk") || filepath.endsWith(".txt")
						|| filepath.endsWith(".pdf") || IconUtils
						.isMimeSpecial(docType))) {
					// Kept only when the path ends in .apk, .txt or .pdf, or when
					// IconUtils.isMimeSpecial accepts the MIME type.
					continue;
				}
				long id = cursor.getLong(idIndex);
				NewFileInfo newFileInfo = new NewFileInfo();
				newFileInfo.id = id;
				newFileInfo.data = filepath;
				newFileInfo.date = date;
				// When MediaStore gives no MIME type, it is derived from the file name.
				newFileInfo.mimeType = docType == null ? FileUtils
						.getTypeForName(filepath) : docType;
				newFileInfo.displayName = FileUtils.getName(filepath);
				newFileInfo.size = size;
				value.add(newFileInfo);
				if (value.size() == 20) {
					return value;
				}
			}
		} catch (Exception e) {
			// Any failure, including a null path reaching contains above, ends the scan and
			// returns the files kept so far.
			e.printStackTrace();
		} finally {
			// Closing in finally covers the early return at 20 items and the exception path as
			// well as the normal end of the loop.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return value;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		getActivity().unregisterReceiver(mRootsChangeReceiver);
		// Drops pending menu reloads, which would otherwise repost forever once detached.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tool entries are recognised by the authority tags that loadMenuInfo gives them. Any
		// other entry is a real root passed to the hosting DocumentsActivity, which mContext has
		// to be.
		RootInfo rootInfo = rootInfos.get(position);
		if ("root_ftp".equals(rootInfo.authority)) {
			Intent intent = new Intent(mContext, FtpActivity.class);
			startActivity(intent);
		} else if ("root_analysis".equals(rootInfo.authority)) {
			Intent intent = new Intent(mContext,
					AnalysisScanningActivity.class);
			startActivity(intent);
		} else if ("root_cpu".equals(rootInfo.authority)) {
			Intent intent = new Intent(mContext, CpuCDActivity.class);
			startActivity(intent);
		} else if ("root_speed".equals(rootInfo.authority)) {
			Intent intent = new Intent(mContext, SpeedUpActivity.class);
			startActivity(intent);
		} else {
			((DocumentsActivity) mContext).onRootPicked(rootInfo, false);
			FlurryAgent.logEvent("RootID:" + rootInfo.rootId);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_internal_root:
			// Opens the first root registered under the external storage provider that reports
			// isExternalStorage.
			RootsCache roots = DocumentsApplication
					.getRootsCache(getActivity());
			List<RootInfo> internalRoot = new ArrayList<RootInfo>();
			for (RootInfo rootInfo : roots.mRoots
					.get("com.file.manager.app.android.externalstorage.documents")) {
				if (rootInfo.isExternalStorage()) {
					internalRoot.add(rootInfo);
				}
			}
			((DocumentsActivity) mContext).onRootPicked(internalRoot.get(0),
					false);
			FlurryAgent.logEvent("RootID:" + "InternalStorageRoot");

			break;
		case R.id.ll_clean:
			Intent intent = new Intent(mContext, CleanActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_expand:
			// Same row count as in onViewCreated: entries divided by four, rounded up.
			int row = ((rootInfos.size() - 1) / 4) + 1;
			ValueAnimator heightAnimation;
			// Animates ll_grid between two rows and all rows over 250 ms, taking the direction
			// from the current flag.
			if (DocumentsApplication.isHomeGridExpanded) {
				heightAnimation = ValueAnimator.ofInt(itemHeight * row,
						itemHeight * 2);
			} else {
				heightAnimation = ValueAnimator.ofInt(itemHeight * 2, itemHeight
						* row);
			}
			heightAnimation
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animator) {
							// The animated value comes back as a boxed Integer typed as Object and
							// is parsed back through its string form.
							int h = Integer.valueOf(animator.getAnimatedValue()
									+ "");
							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_grid
									.getLayoutParams();
							layoutParams.height = h;
							ll_grid.setLayoutParams(layoutParams);
						}
					});
			heightAnimation.setTarget(ll_grid);
			heightAnimation.setDuration(250);
			heightAnimation.start();
			// The flag and icon change only once the 250 ms animation should be over, so until
			// then the flag still reflects the state before the tap.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (DocumentsApplication.isHomeGridExpanded) {
						DocumentsApplication.isHomeGridExpanded = false;
						iv_expand.setImageResource(R.drawable.ic_expand_more);
					} else {
						DocumentsApplication.isHomeGridExpanded = true;
						iv_expand.setImageResource(R.drawable.ic_expand_less);
					}
				}
			}, 250);

			break;
		}
	}

	/**
	 * Rebuilds the menu list from the roots cache. While there is no activity, or the images root
	 * is not ready yet, it retries every 100 ms until onDestroy.
	 */
	private void loadMenuInfo() {

		RootsCache roots = null;
		Activity activity = getActivity();
		if (activity != null) {
			roots = DocumentsApplication.getRootsCache(activity);
		} else {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					loadMenuInfo();
				}
			}, 100);
			return;
		}

		// Missing roots fall back to the recents root. Every entry below except root_recent is
		// skipped when it is a recents root, so each fallback drops out of the menu.
		RootInfo root_recent = roots.mRecentsRoot;
		// 未找到时使用最近root
		RootInfo root_images = root_recent, root_audio = root_recent, root_videos = root_recent, root_apps = root_recent;

		// 图片
		for (RootInfo item : roots.mRoots
				.get("com.file.manager.app.android.media.documents")) {
			if (item.isImages()) {
				root_images = item;
				break;
			}
		}

		// 图片root尚未就绪，稍后重试
		if (root_images != null && !root_images.isImages()) {
			// With no images root found, root_images is the recents fallback and a retry is
			// posted; if the cache has no recents root either, root_images is null and loading
			// goes on without images.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					loadMenuInfo();
				}
			}, 100);
			return;
		}

		RootInfo root_downloads = roots.getDownloadRoot();
		
		// 音频
		for (RootInfo item : roots.mRoots
				.get("com.file.manager.app.android.media.documents")) {
			if (item.isAudio()) {
				root_audio = item;
				break;
			}
		}

		// 视频
		for (RootInfo item : roots.mRoots
				.get("com.file.manager.app.android.media.documents")) {
			if (item.isVideos()) {
				root_videos = item;
				break;
			}
		}

		// app
		for (RootInfo item : roots.mRoots
				.get("com.file.manager.app.android.apps.documents")) {
			if (item.isAppPackage()) {
				root_apps = item;
				break;
			}
		}

		// 多个内置SD卡
		List<RootInfo> secondaryRoot = new ArrayList<RootInfo>();
		// Every secondary storage root is listed, not only the first.
		for (RootInfo item : roots.mRoots
				.get("com.file.manager.app.android.externalstorage.documents")) {
			if (item.isSecondaryStorage()) {
				secondaryRoot.add(item);
			}
		}

		RootInfo process = roots.getProcessRoot();
		
		RootInfo bluetooth = roots.getBluetoothRoot();
		
		RootInfo backupfile = roots.getAppBackUpRoot();
		
		// 替换数据
		rootInfos.clear();
		// Menu order is downloads, images, audio, videos, the four tool entries, apps, recents,
		// secondary storages, then the process, Bluetooth and app-backup roots, each only when
		// present and not a recents root.
		if (root_downloads != null && !root_downloads.isRecents()) {
			rootInfos.add(root_downloads);
		}
		if (root_images != null && !root_images.isRecents()) {
			rootInfos.add(root_images);
		}
		if (root_audio != null && !root_audio.isRecents()) {
			rootInfos.add(root_audio);
		}
		if (root_videos != null && !root_videos.isRecents()) {
			rootInfos.add(root_videos);
		}
		// The tool entries are rebuilt on every reload with fixed authority tags that onItemClick
		// matches to choose the activity to start.
		RootInfo root_analysis = new RootInfo();
		root_analysis.authority = "root_analysis";
		root_analysis.title = getString(R.string.root_analysis);
		root_analysis.derivedIcon = R.drawable.ic_menu_analysis;

		RootInfo root_speed_up = new RootInfo();
		root_speed_up.authority = "root_speed";
		root_speed_up.title = getString(R.string.root_speed_up);
		root_speed_up.derivedIcon = R.drawable.ic_menu_speed_up;

		RootInfo root_cpu_cool_down = new RootInfo();
		root_cpu_cool_down.authority = "root_cpu";
		root_cpu_cool_down.title = getString(R.string.root_cpu_cool_down);
		root_cpu_cool_down.derivedIcon = R.drawable.ic_menu_cpu;

		RootInfo root_ftp = new RootInfo();
		root_ftp.authority = "root_ftp";
		root_ftp.title = getString(R.string.root_ftp);
		root_ftp.derivedIcon = R.drawable.ic_menu_ftp;

		rootInfos.add(root_analysis);
		rootInfos.add(root_speed_up);
		rootInfos.add(root_cpu_cool_down);
		rootInfos.add(root_ftp);

		if (root_apps != null && !root_apps.isRecents()) {
			rootInfos.add(root_apps);
		}
		// The recents root itself is kept whenever the cache has one.
		if (root_recent != null) {
			rootInfos.add(root_recent);
		}

		if (!secondaryRoot.isEmpty()) {
			rootInfos.addAll(secondaryRoot);
		}

		if ((process != null) && !process.isRecents()) {
			rootInfos.add(process);
		}
		
		if ((bluetooth != null) && !bluetooth.isRecents()) {
			rootInfos.add(bluetooth);
		}
		
		if ((backupfile != null) && !backupfile.isRecents()) {
			rootInfos.add(backupfile);
		}
		
		gridAdapter.notifyDataSetChanged();
	}

	/**
	 * Draws each rootInfos entry as an icon, a title and a short status line, reading the list
	 * live, so any change to the list needs notifyDataSetChanged.
	 */
	final class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rootInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return rootInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled cells reuse their ViewHolder, so every field below is set on each call,
			// including clearing nub and hiding the dot.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_homt_menu, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RootInfo rootInfo = rootInfos.get(position);
			holder.image.setImageResource(rootInfo.derivedIcon);
			holder.text.setText(rootInfo.title);
			// Storage roots show used bytes: totalBytes of 64 GB with 16 GB available shows 48 GB.
			if (rootInfo.isInternalStorage() || rootInfo.isExternalStorage()
					|| rootInfo.isSecondaryStorage()) {
				long usedStorage = rootInfo.totalBytes - rootInfo.availableBytes;
				holder.nub.setText(FileUtils.convertToHumanReadableSize(
						mContext, usedStorage));
			} else if (rootInfo.isDownloads() || rootInfo.isDownloadsFolder()) {
				
				// Download roots show the file count of the public Download directory in
				// parentheses, counted on the main thread each time the cell is bound.
				holder.nub.setText("( "+ CounterUtils.getFileCount(Environment
						.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DOWNLOADS)
						.getAbsolutePath()) + " )");
			} else if (rootInfo.isBluetoothFolder()) {
				File dir = Environment
						.getExternalStoragePublicDirectory("Bluetooth");
				// If the top-level Bluetooth directory does not exist, a path under Download is
				// tried instead.
				if (!dir.exists()) {
					dir = Environment
							.getExternalStoragePublicDirectory("Download/Bluetooth");
				}
				holder.nub.setText("( "+ CounterUtils.getFileCount(dir.getAbsolutePath()) + " )");
			}else if (rootInfo.isAppBackupFolder()) {
				File dir = new File(Environment
						.getExternalStorageDirectory(),"AppBackup");
				holder.nub.setText("( "+ CounterUtils.getFileCount(dir.getAbsolutePath()) + " )");
			} else if (!TextUtils.isEmpty(rootInfo.summary)) {
				holder.nub.setText(rootInfo.summary);
			} else {
				holder.nub.setText("");
			}
			// The dot appears only on the last cell, and only while isShowDot is true.
			if (position == rootInfos.size() - 1 && isShowDot) {
				holder.tip_dot.setVisibility(View.VISIBLE);
			} else {
				if (holder.tip_dot.getVisibility() != View.GONE) {
					holder.tip_dot.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		/**
		 * Holds the four child views of a cell, so findViewById runs once per inflated cell rather
		 * than on every bind.
		 */
		final class ViewHolder {
			ImageView image;
			TextView text, nub;
			ImageView tip_dot;

			public ViewHolder(View view) {
				image = (ImageView) view.findViewById(R.id.image);
				text = (TextView) view.findViewById(R.id.text);
				nub = (TextView) view.findViewById(R.id.nub);
				tip_dot =  (ImageView) view.findViewById(R.id.tip_dot);
			}
		}
	}
}
