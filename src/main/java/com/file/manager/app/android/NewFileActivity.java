/*
 * Shows recent files as cards and lets the user open a file or browse its folder. Each resume
 * restarts NewFileLoader, and each finished load clears the container and rebuilds one card per
 * NewFileInfo. Each card keeps its NewFileInfo as a view tag. The click handlers read that tag
 * back by walking three parents up from the tapped view. Opening builds a view intent with a
 * content or file Uri. Browsing builds a DocumentInfo for the parent folder and hands it to
 * DocumentsActivity. Analytics sessions follow onStart and onStop.
 */
package com.file.manager.app.android;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.file.manager.app.android.extra.BaseTintActivity;
import com.file.manager.app.android.extra.Futils;
import com.file.manager.app.android.loader.NewFileLoader;
import com.file.manager.app.android.misc.FileUtils;
import com.file.manager.app.android.misc.MimePredicate;
import com.file.manager.app.android.misc.Utils;
import com.file.manager.app.android.model.DocumentInfo;
import com.file.manager.app.android.model.DocumentsContract;
import com.file.manager.app.android.model.NewFileInfo;
import com.file.manager.app.android.provider.ExternalStorageProvider;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class NewFileActivity extends BaseTintActivity implements LoaderManager.LoaderCallbacks{
    private String TAG="NewFileActivity";

    @Override
    public void onLoaderReset(Loader loader) {
    }

    LinearLayout cardContainer;
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The cast relies on NewFileLoader delivering an ArrayList of NewFileInfo, since the raw
        // LoaderCallbacks type does not check it.
        ArrayList<NewFileInfo> list=(ArrayList<NewFileInfo>)data;
        Log.d(TAG, "onLoadFinished"+list.size());
        // Clearing first keeps a reload from appending a second copy of every card.
        cardContainer.removeAllViews();
        addToCardContainer(list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_file);

        cardContainer=(LinearLayout)findViewById(R.id.view_container);
    }

    @Override
    public void onResume(){
        super.onResume();
        // restartLoader discards any earlier result, so the list is reloaded each time the
        // activity comes back to the foreground; 32 is the id passed to onCreateLoader.
        getLoaderManager().restartLoader(32, null, NewFileActivity.this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with onEndSession in onStop, so an analytics session spans the time the activity
        // is visible.
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    private void addToCardContainer(ArrayList<NewFileInfo> list){
        for(NewFileInfo info:list) {
          LayoutInflater inflater = LayoutInflater.from(NewFileActivity.this);
          // Inflated without a parent; the card is attached to the container by addView below.
          CardView cardView = (CardView)inflater.inflate(R.layout.new_image_card_view, null);
          ((TextView)cardView.findViewById(R.id.title)).setText(info.displayName);
          info.setImage(NewFileActivity.this, (ImageView)cardView.findViewById(R.id.icon_thumb));

            // The tag is how onFolderClick and onOpenClick find this entry later.
            cardView.setTag(info);
            cardContainer.addView(cardView);
        }
        cardContainer.requestLayout();

    }

    public void onFolderClick(View v){
        // The clicked view must sit exactly three levels below the card; otherwise the tag read
        // here is not a NewFileInfo and the cast fails.
        View root=(View)v.getParent().getParent().getParent();
        NewFileInfo newFileInfo=(NewFileInfo)root.getTag();
        final String authority="com.file.manager.app.android.externalstorage.documents";
        String docId = null;

        // The folder browsed is the parent of the file path, so /sdcard/Download/a.pdf gives
        // /sdcard/Download.
        File file= new File(newFileInfo.data).getParentFile();
        ExternalStorageProvider externalStorageProvider=ExternalStorageProvider.getInstance();

        try {
            // Asks the external storage provider for the folder's document id; if the folder
            // cannot be resolved, nothing is opened.
            docId=externalStorageProvider.getDocIdForFileMaybeCreate(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        String mimeType=FileUtils.getTypeForFile(file);
        String displayName=file.getName();

        // The DocumentInfo is filled by hand with the same authority, id and path, and is passed
        // to DocumentsActivity as the DOC extra.
        final Uri derivedUri = DocumentsContract.buildDocumentUri(authority, docId);
        DocumentInfo documentInfo=new DocumentInfo();
        documentInfo.authority=authority;
        documentInfo.derivedUri=derivedUri;
        documentInfo.displayName=displayName;
        documentInfo.documentId=docId;
        documentInfo.path=file.getAbsolutePath();
        documentInfo.mimeType=mimeType;
        Intent intent = new Intent(this, DocumentsActivity.class);
        intent.putExtra("DOC",documentInfo);

        startActivity(intent);

    }

    public void onOpenClick(View v){
        View root = (View) v.getParent().getParent().getParent();
        NewFileInfo newFileInfo = (NewFileInfo) root.getTag();
        final Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // A content Uri is preferred; when the conversion gives null, the Uri already stored in
        // the entry is used.
        Uri fileUri=Futils.fileToContentUri(NewFileActivity.this,new File(newFileInfo.data));
        if(fileUri==null)
            intent.setDataAndType(newFileInfo.uri, newFileInfo.mimeType);
        else
            intent.setDataAndType(fileUri,newFileInfo.mimeType);

        // Stores the content Uri in the entry when it had none, so the later fallbacks have a Uri
        // to use.
        if (newFileInfo.uri == null) newFileInfo.uri=fileUri;
        // Switches to a file Uri for the mime types listed in SPECIAL_MIMES, or when no app
        // accepts the content Uri.
        if (MimePredicate.mimeMatches(MimePredicate.SPECIAL_MIMES, newFileInfo.mimeType) || !Utils.isIntentAvailable(this, intent)) {
            // Try again with a plain file Uri.
            try {
                File file=new File(newFileInfo.data);
                intent.setDataAndType(Uri.fromFile(file), newFileInfo.mimeType);
            } catch (Exception e) {
                // If building the file Uri throws, the entry's own Uri is used instead.
                intent.setDataAndType(newFileInfo.uri, newFileInfo.mimeType);
            }
        }

        // On Android N and later, APK files always use the entry's Uri, whatever was chosen above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && newFileInfo.data.endsWith(".apk"))
            intent.setDataAndType(newFileInfo.uri, newFileInfo.mimeType);
        // Starts only when some app can handle the intent, otherwise a toast is shown; a failed
        // launch shows the same toast.
        if (Utils.isIntentAvailable(NewFileActivity.this, intent)) {
            try {
                startActivity(intent);
            }catch(Exception e){
                Toast.makeText(this, getResources().getText(
                        R.string.toast_no_application),
                        Toast.LENGTH_LONG).show();
            }
        }else {
            Toast.makeText(this, getResources().getText(
                    R.string.toast_no_application),
                    Toast.LENGTH_LONG).show();

        }


    }

    @Override
    public Loader<ArrayList<NewFileInfo>> onCreateLoader(int id, Bundle args) {
        Log.d(TAG, "onCreateLoader");

        // The id and args are ignored; every request makes a fresh NewFileLoader bound to this
        // activity.
        return new NewFileLoader(this);
    }



}
