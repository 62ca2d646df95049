/*
 * Reads language and engine resource locations from a content provider through one client,
 * acquired at construction. getLangList lists language codes, and getLangPath queries each code's
 * language file and joins the folders that hold them into one separated string. getEngineList
 * returns an engine path, and getResources lists the resources of a given type for a language.
 * When no client could be acquired, no query is made: getResources returns null and the other
 * methods return an empty result.
 */
package com.samsung.android.strokemanager.vo;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.zensatro.resourcemanager.ResourceManagerContract;

public class RMHelper {

	private final ContentProviderClient client;
	private final ContentResolver cr;
	private static final String PATH_SEPARATOR = System.getProperty("path.separator");

	public RMHelper(Context context){
		cr = context.getContentResolver();
		client = cr.acquireContentProviderClient("com.zensatro.resourcemanager");
	}

	public String[] getLangList(){
		Cursor c = null;
		// Stays empty when there is no client or the query throws RemoteException; otherwise it is
		// sized to the cursor's row count.
		String[] langList = new String[0];
		if (client != null) {
			try {
				c = client.query(ResourceManagerContract.Langs.CONTENT_URI, null, null, null, null);
				langList = new String[c.getCount()];
				int i = 0;
				while (c.moveToNext()) {
					String lang = c.getString(c.getColumnIndex("lang"));
					langList[i] = lang;
					++i;
				}
				c.close();
			} catch (RemoteException e) {
				Log.e("StrokeManager", e.toString());
			}
		}

		return langList;
	}
	
	public String getLangPath(){
		
		String langPath = "";
		// Needs the language list first, so each call makes one list query plus one query per
		// language.
		String[] langList = getLangList();
		Uri uri;
		
		if(client != null){
			try{
				for(int i=0; i<langList.length; ++i){
					// The URI has the shape Langs/<lang>/langfile, and only the "resource" column
					// of the first row is read.
					uri = Uri.withAppendedPath(Uri.withAppendedPath(ResourceManagerContract.Langs.CONTENT_URI, langList[i]), "langfile");
					Cursor c = client.query(uri, null, null, null, null);
					c.moveToNext();
					String temp_path = c.getString(c.getColumnIndex("resource"));
					c.close();
					// Drops the file name, e.g. "/r/en_US/file.res" gives "/r/en_US".
					String temp_path2 = temp_path.substring(0, temp_path.lastIndexOf("/"));
					if(i!=0){
						// Entries are joined with the platform path separator, and
						// EngineConfig.putLanFolderPath splits the result on ':'.
						langPath += PATH_SEPARATOR + temp_path2;
					}else{
						langPath = temp_path2;
					}
				}
			}catch (RemoteException e) {
				Log.e("StrokeManager", e.toString());
			}catch (CursorIndexOutOfBoundsException e){
				Log.e("StrokeManager", e.toString());
			}
		}
		return langPath;
	}

	public String getEngineList(){
		String enginePath = "";
		if (client != null) {
			try {
				Cursor c = client.query(ResourceManagerContract.Engine.CONTENT_URI, null, null, null, null);
				// Each row overwrites enginePath, so the result is the last row's path, or "" when
				// there are no rows.
				while(c.moveToNext())
					enginePath = c.getString(c.getColumnIndex("path"));
					
				c.close();
			} catch (RemoteException e) {
				Log.e("StrokeManager", e.toString());
			}
		}
		
		return enginePath;
	}
	public String[] getResources(String lang, String type){
		Uri uri;
		Cursor c = null;
		int i;
		String[] result = null;
		if(client != null){
			uri = Uri.withAppendedPath(Uri.withAppendedPath(ResourceManagerContract.Langs.CONTENT_URI, lang), type);
			try{
				c = client.query(uri, null, null, null, null);
			}catch (RemoteException e) {
				Log.e("StrokeManager", e.toString());
				return new String[0];
			}
			result = new String[c.getCount()];
			i = 0;
			while(c.moveToNext()){
				result[i++] = c.getString(c.getColumnIndex("resource"));
			}
			
			if(c != null){
				c.close();
			}
		}
		// Returns null when there is no client, an empty array on RemoteException, and otherwise
		// one "resource" value per row.
		return result;
	}
}
