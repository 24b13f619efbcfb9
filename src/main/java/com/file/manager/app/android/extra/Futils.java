/*
 * Maps a file on disk to a MediaStore content URI by looking up its path in the DATA column, first
 * on the "external" volume and then on "internal". The path is first rewritten from
 * emulated-storage source to target using environment variables. The file's MIME type, found from
 * its extension, picks whether the image, video or audio table or the generic Files table is
 * searched. Null is returned when no acceptable row matches.
 */
package com.file.manager.app.android.extra;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.file.manager.app.android.misc.MimeTypes;

import java.io.File;

public final class Futils {
	
	
	  /**
	   * Read once at class load; any may be null, which normalizeMediaPath treats as unset.
	   */
	  private static final String EMULATED_STORAGE_SOURCE = System.getenv("EMULATED_STORAGE_SOURCE");
	  private static final String EMULATED_STORAGE_TARGET = System.getenv("EMULATED_STORAGE_TARGET");
	  private static final String EXTERNAL_STORAGE = System.getenv("EXTERNAL_STORAGE");
	 
	  public static Uri fileToContentUri(Context context, File file) {
	    // Normalize the path to ensure media search
	    final String normalizedPath = normalizeMediaPath(file.getAbsolutePath());
	 
	    // Check in external and internal storages
	    
	    	Uri uri = fileToContentUri(context, normalizedPath, "external");

			if (uri != null) {
				return uri;
			} else {
				// Reached only when the external lookup returned null; the same normalized path is
				// reused.
				return fileToContentUri(context, normalizedPath, "internal");
			}
	  }

	  /**
	   * Example: with source "/a/b" and target "/c", "/a/b/x.jpg" becomes "/c/x.jpg"; a path not
	   * starting with "/a/b" is returned unchanged.
	   */
	  private static String normalizeMediaPath(final String path) {
	    // Only rewrite when all emulated storage variables are set
	    if(TextUtils.isEmpty(EMULATED_STORAGE_SOURCE) || TextUtils.isEmpty(EMULATED_STORAGE_TARGET) || TextUtils.isEmpty(EXTERNAL_STORAGE)) return(path);
 
	    // Map the emulated storage source onto its target path
	     return(path.startsWith(EMULATED_STORAGE_SOURCE) ? path.replace(EMULATED_STORAGE_SOURCE, EMULATED_STORAGE_TARGET) : path);
	  }
	 



	    private static Uri fileToContentUri(Context context,
	                                        String filePath,
	                                        String volumeName) {
	    	
	    	boolean isMimeTypeImage = false, isMimeTypeVideo = false,isMimeTypeAudio = false;

	        String mimeType = Futils.getTypeForName(filePath);
	        if (mimeType != null && mimeType.contains("/")) {
	            String topLevelType = mimeType.split("/")[0];
	            isMimeTypeImage = "image".equals(topLevelType);
	        }

	        // Checks run in order image, video, audio, each only if the previous one failed, so at
	        // most one flag ends up true.
	        if (!isMimeTypeImage) {
	        	isMimeTypeVideo = isVideo(filePath);
	        	if(!isMimeTypeVideo){
	        		isMimeTypeAudio = getTypeForName(filePath).startsWith("audio/");
	        	}
	        }
	        // Generic Files table for the requested volume; it is kept only for non-media files.
	        Uri targetUris = MediaStore.Files.getContentUri(volumeName);
	        String selections;
	        String[] selectionArgs;
	        String[] projection;
	        
	        // Only non-media lookups fetch MEDIA_TYPE, because only they read it below.
	        if (!isMimeTypeImage && !isMimeTypeVideo && !isMimeTypeAudio) {
	        	projection = new String[] {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE};
	        } else {
	        	projection = new String[] {MediaStore.Files.FileColumns._ID};
	            if (isMimeTypeImage) {
	                // Media lookups use the external-volume table whatever volumeName was passed.
	                targetUris = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	            } else if (isMimeTypeVideo){
	                targetUris =  MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	            } else if (isMimeTypeAudio){
		            	targetUris = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		    	 }
	            
	        }
	       
	        // Exact match on the stored path, so the path must already be normalized.
	        selections =  MediaStore.Files.FileColumns.DATA + " = ?";
	        selectionArgs = new String[] {filePath};

	        Cursor cursor = context.getContentResolver()
	                .query(targetUris,
	                       projection,
	                       selections,
	                       selectionArgs,
	                       null);
	        try {
	            if (cursor != null && cursor.moveToNext()) {
	            	 // isMedia short-circuits the condition below, so MEDIA_TYPE (absent from
	            	 // media projections) is read only for non-media rows, where a value of 0
	            	 // rejects the match.
	            	 boolean isMedia = (isMimeTypeVideo || isMimeTypeImage || isMimeTypeAudio);
	
	            	    // Files without a known media type must be indexed as media
	            	    if (isMedia ||
	            	        cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE)) != 0) {
	            	      int id_path = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
	            	      long id = cursor.getLong(id_path);
	            	      // Example: row id 42 gives targetUris with "/42" appended.
	            	      return Uri.withAppendedPath(targetUris, String.valueOf(id));
	            	    }
	               
	            }
	        } finally {
	            // Closed on every path, including the early return.
	            if (cursor != null)
	                cursor.close();
	        }
	        return null;
	    }
	    
	    
	    /**
	     * Lowercases the text after the last dot and asks MimeTypes; "clip.MP4" is looked up as
	     * "mp4". No dot, or an unmapped extension, gives "application/octet-stream", so the result
	     * is never null.
	     */
	    public static String getTypeForName(String path) {
	        final int lastDot = path.lastIndexOf('.');
	        if (lastDot >= 0) {
	            final String extension = path.substring(lastDot + 1).toLowerCase();
	            final String mime = MimeTypes.getMimeTypeFromExtension(extension);
	            if (mime != null) {
	                return mime;
	            }
	        }

	        return "application/octet-stream";
	    }
	    
	    /**
	     * Same top-level test as the image check in fileToContentUri, but for "video".
	     */
	    private static boolean isVideo(String filePath) {
	        boolean isMimeTypeVideo = false;
	        String mimeType = getTypeForName(filePath);
	        if (mimeType != null && mimeType.contains("/")) {
	            String topLevelType = mimeType.split("/")[0];
	            isMimeTypeVideo = "video".equals(topLevelType);
	        }

	        return isMimeTypeVideo;
	    }
	  
}
