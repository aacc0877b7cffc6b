/*
 * Runs a background Android service that owns the audio cache map and coordinates three helper
 * services: a loader and a saver that read the map from a file and write it back, and a file
 * downloader. Commands arrive as start intents. Results come back as broadcasts handled by the
 * three receiver classes, which update the fields shared here (cache, the loading and saving flags
 * and names, pendingFilename) and call the broadcast methods. Switching files goes through
 * requestLoad, which saves the current map before the next one is loaded. onDestroy unregisters
 * the receivers and saves the loaded file, and the PendingTask methods pass calls to the map,
 * returning empty defaults once it is gone.
 */
package com.CyleRia.AssalaNasri;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements PendingTask itself, so bound clients can query and update cache entries through the
 * service while the map behind it is swapped by loads.
 */
public class AudioCacheService extends Service implements PendingTask
{
	final static String AUDIO_CACHE_BROADCAST_ERROR = "com.CyleRia.AssalaNasri.AudioCache.broadcast.ERROR";
	final static String AUDIO_CACHE_BROADCAST_DOWNLOADING = "com.CyleRia.AssalaNasri.AudioCache.broadcast.DOWNLOADING";
	final static String AUDIO_CACHE_BROADCAST_CANCELLED = "com.CyleRia.AssalaNasri.AudioCache.broadcast.CANCELLED";
	final static String AUDIO_CACHE_BROADCAST_DELETED = "com.CyleRia.AssalaNasri.AudioCache.broadcast.DELETED";
	final static String AUDIO_CACHE_BROADCAST_DOWNLOADED = "com.CyleRia.AssalaNasri.AudioCache.broadcast.DOWNLOADED";
	final static String AUDIO_CACHE_BROADCAST_ALREADY_IN_CACHE = "com.CyleRia.AssalaNasri.AudioCache.broadcast.ALREADY_IN_CACHE";
	final static String AUDIO_CACHE_BROADCAST_STATUS_CHANGE = "com.CyleRia.AssalaNasri.AudioCache.broadcast.STATUS_CHANGE";
	final static String AUDIO_CACHE_BROADCAST_LOADED = "com.CyleRia.AssalaNasri.AudioCache.broadcast.LOADED";
	final static String AUDIO_CACHE_BROADCAST_SAVED = "com.CyleRia.AssalaNasri.AudioCache.broadcast.SAVED";
	
	
    final static String AUDIO_CACHE_START_ACTION = "com.CyleRia.AssalaNasri.AudioCache.action.START";
    final static String AUDIO_CACHE_SET_ITEM_ACTION = "com.CyleRia.AssalaNasri.AudioCache.action.SET_ITEM";
    final static String AUDIO_CACHE_DOWNLOAD_ACTION = "com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD";
	final static String AUDIO_CACHE_SAVE_ACTION = "com.CyleRia.AssalaNasri.AudioCache.action.SAVE_CACHE";
    final static String AUDIO_CACHE_LOAD_ACTION = "com.CyleRia.AssalaNasri.AudioCache.action.LOAD_CACHE";
	final static String AUDIO_CACHE_DELETE_ACTION = "com.CyleRia.AssalaNasri.AudioCache.action.DELETE";

	
    CacheListener listener; 
    /**
     * Holds an AudioCacheMap or, after onDestroy, null; saveCache casts it to put it in an intent,
     * and the loader receiver replaces it with the map it received.
     */
    PendingTask cache = new AudioCacheMap();
    
    boolean loading;
    boolean saving;
    /**
     * Name of the file being loaded, or empty; loadCache uses it to skip a repeat request, and the
     * loader receiver uses it to match results.
     */
    String  loadingFilename;
    /**
     * Name of the file being saved, or empty; saveCache and the saver receiver use it the same
     * way.
     */
    String  savingFilename;
    /**
     * File the current map came from, empty until a load succeeds; requestLoad compares requests
     * against it and onDestroy saves back to it.
     */
    String 	loadedFilename="";
    /**
     * File that requestLoad wants loaded once the current save ends; the saver receiver starts it.
     */
    String	pendingFilename="";
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;

    private final Handler handler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder that wraps this service.
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();
        if (action.equals(AUDIO_CACHE_START_ACTION)) {
            // Nothing to do
        }
        else if(action.equals(AUDIO_CACHE_SAVE_ACTION )) {
        	String f1 = intent.getStringExtra(EXTRA_FILENAME);
        	// An absent or empty name falls back to the same default cache file that LOAD_CACHE
        	// uses.
        	if (f1==null || f1.length() == 0)
        		f1 = "com.CyleRia.AssalaNasri_cache.dat";
        	saveCache(f1);
        }
        else if(action.equals(AUDIO_CACHE_LOAD_ACTION )) {
        	String f1 = intent.getStringExtra(EXTRA_FILENAME);
        	if (f1 == null || f1.length() == 0)
        		f1 = "com.CyleRia.AssalaNasri_cache.dat";
        	// Loads at once, unlike requestLoad, so the current map is not saved first and is
        	// replaced when the load succeeds.
        	loadCache(f1);
        }
        else if(action.equals(AUDIO_CACHE_SET_ITEM_ACTION )) {
           // nothing to do
        }
        else if(action.equals(AUDIO_CACHE_DOWNLOAD_ACTION )) {
            String uri = intent.getStringExtra(EXTRA_FROM_URI);
            // The overwrite flag only decides whether an existing cached file ends the request
            // early; the downloader itself is always told not to overwrite.
            boolean overwrite = intent.getBooleanExtra("com.CyleRia.AssalaNasri.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
            download(uri, overwrite, autoplay);
        }
        else if(action.equals(AUDIO_CACHE_DELETE_ACTION )) {
            String uri = intent.getStringExtra(EXTRA_FROM_URI);
            deleteItem(uri);
        }

        // With START_NOT_STICKY, a service killed by the system is not restarted until another
        // command arrives.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true has the system call onRebind when clients bind again.
        return true;
    }

    @Override
    public void onCreate() {
        NetworkUtil.init(this);

        if (cache == null || cache == AudioCacheMap.EMPTY)
            cache = new AudioCacheMap();
        cache.setListener(new CacheMapListener(this));

        // Each receiver is created and registered only when its field is null, so a second
        // onCreate does not register it twice; onDestroy nulls the fields after unregistering.
        if (downloaderReceiver == null) {
            IntentFilter downloadfilter = new IntentFilter("com.CyleRia.AssalaNasri.FileDownloader.broadcast.DOWNLOADED");
            downloadfilter.addAction("com.CyleRia.AssalaNasri.FileDownloader.broadcast.DOWNLOADING");
            downloadfilter.addAction("com.CyleRia.AssalaNasri.FileDownloader.broadcast.CANCELLED");
            downloadfilter.addAction("com.CyleRia.AssalaNasri.FileDownloader.broadcast.ERROR");
            downloadfilter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, downloadfilter);
            }
        }

        if (saverReceiver == null) {

            IntentFilter saverFilter = new IntentFilter("com.CyleRia.AssalaNasri.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.CyleRia.AssalaNasri.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.CyleRia.AssalaNasri.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);

            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, saverFilter);
                saving = false;
                savingFilename = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter loaderFilter = new IntentFilter("com.CyleRia.AssalaNasri.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.CyleRia.AssalaNasri.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.CyleRia.AssalaNasri.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);

            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, loaderFilter);
                loading = false;
                loadingFilename = "";
            }
        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED exists from API 33 and keeps broadcasts from other apps out of
        // these receivers; older versions use the overload without flags.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // The receivers are unregistered before saveCache below starts the saver, so this instance
        // never handles that save's result.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFilename = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFilename = "";
        }
        // Writes the map back to the file it came from; with nothing loaded the name is empty and
        // saveCache does nothing. The saving state was just reset, so a save already running for
        // this file does not block this one.
        saveCache(loadedFilename);
        if (cache != null)
            cache.setListener(null);

        // After this every PendingTask method returns its empty default, such as CacheState.NONE,
        // "" or false.
        cache = null;
    }

    final static String EXTRA_FILENAME = "com.CyleRia.AssalaNasri.extra.FILENAME";
    final static String EXTRA_AUDIO_CACHE = "com.CyleRia.AssalaNasri.extra.AUDIO_CACHE";
    final static String EXTRA_ERROR_MESSAGE = "com.CyleRia.AssalaNasri.extra.ERROR_MESSAGE";
    final static String EXTRA_STATUS = "com.CyleRia.AssalaNasri.extra.STATUS";
    final static String EXTRA_FILE = "com.CyleRia.AssalaNasri.extra.FILE";
    final static String EXTRA_FROM_URI = "com.CyleRia.AssalaNasri.extra.FROM_URI";
    final static String EXTRA_TO_PATH = "com.CyleRia.AssalaNasri.extra.TO_PATH";
    final static String EXTRA_AUTOPLAY = "com.CyleRia.AssalaNasri.extra.AUTOPLAY";

    final void broadcastSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(AUDIO_CACHE_BROADCAST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Carries an empty file extra, so listeners cannot tie this error to a file or URI.
     */
    final void broadcastError() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(AUDIO_CACHE_BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILE,"");
        sendBroadcast(broadcastIntent);
    }

    /**
     * Uses the same action as broadcastError but puts the URI in the file extra and adds the
     * message.
     */
    final void broadcastErrorMessage(String filename, String message) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(AUDIO_CACHE_BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_ERROR_MESSAGE,message);
        broadcastIntent.putExtra(EXTRA_FILE,filename);
        sendBroadcast(broadcastIntent);
    }

    final void broadcastFileError(String path) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(AUDIO_CACHE_BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILE,path);
        sendBroadcast(broadcastIntent);
    }

    final void broadcastStatusChange(String nextUri, CacheState mediaState) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(AUDIO_CACHE_BROADCAST_STATUS_CHANGE);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The state is sent as its enum name, for example CacheState.READY goes as the string
        // READY.
        broadcastIntent.putExtra(EXTRA_STATUS,mediaState.name());
        broadcastIntent.putExtra(EXTRA_FILE,nextUri);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Cancelled loads and cancelled saves share this action, and only the filename extra tells
     * them apart.
     */
    final void broadcastCancelled(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(AUDIO_CACHE_BROADCAST_CANCELLED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME,filename);
        sendBroadcast(broadcastIntent);
    }

    final void broadcastDownloading(String nextUri, String path) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(AUDIO_CACHE_BROADCAST_DOWNLOADING);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FROM_URI,nextUri);
        broadcastIntent.putExtra(EXTRA_TO_PATH,path);
        sendBroadcast(broadcastIntent);
    }

    final void broadcastDeleted(String nextUri, String path) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(AUDIO_CACHE_BROADCAST_DELETED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FROM_URI,nextUri);
        broadcastIntent.putExtra(EXTRA_TO_PATH,path);
        sendBroadcast(broadcastIntent);
    }
    final void broadcastDownloaded(String nextUri, String path, boolean autoplay) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(AUDIO_CACHE_BROADCAST_DOWNLOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FROM_URI,nextUri);
        broadcastIntent.putExtra(EXTRA_TO_PATH,path);
        broadcastIntent.putExtra(EXTRA_AUTOPLAY,autoplay);
        sendBroadcast(broadcastIntent);
    }

    final void broadcastLoaded(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(AUDIO_CACHE_BROADCAST_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME,filename);
        sendBroadcast(broadcastIntent);
    }
  /* PendingTask, delegated to the cache map */

    @Override
    public final void setListener(CacheListener l) {
        listener = l;
    }
    @Override
    public final CacheItem getItem(String s) {
        return cache != null ? cache.getItem(s) : CacheItem.empty();
    }
    @Override
    public final void setDownloaded(String uri, boolean downloaded) {
    	if (cache != null)
        	cache.setDownloaded(uri, downloaded);
    }

    @Override
    public final void setStatus(String uri, CacheState s) {

    	if (cache != null)
    		cache.setStatus(uri,s);
    }

    @Override
    public final void setPriority(String uri, int v) { 
    	if (cache != null)
    		cache.setPriority(uri,v);
    }
    @Override
    public final void setPriorityStatus(String uri, int v, CacheState s) { 
    	if (cache != null)
    		cache.setPriorityStatus(uri,v,s);
    }
    @Override
    public final void setFilePath(String uri, String path) { 
    	if (cache != null)
    		cache.setFilePath(uri,path);
    }
    @Override
    public final boolean contains(String uri) { 
    	return (cache != null) ? cache.contains(uri) : false;
    }
    @Override
    public final boolean isCached(String uri) { 
    	return cache != null ? cache.isCached(uri) : false;
    }
    @Override
    public final CacheState getStatus(String uri) { 
    	return cache != null ? cache.getStatus(uri) : CacheState.NONE;
    }
    @Override
    public final String getCachePath(String uri) { 
    	return cache != null ? cache.getCachePath(uri) : "";
    }
    @Override
    public final String getTempPath(String uri) { 
    	return cache != null ? cache.getTempPath(uri) : "";
    }
    @Override
    public final String getCacheFolder() { 
    	return cache != null ? cache.getCacheFolder() : "";
    }
    @Override
    public final String createTempPath(String uri) { 
    	return cache != null ? cache.createTempPath(uri) : "";
    }

    private void saveCache(String filename) 
    {
    	// Returns early for a null or empty name, a missing map, or a save already running for the
    	// same file; a save for a different file still starts while another runs.
    	if (filename != null && filename.length() > 0 && cache != null)
    	{
    		if (!filename.equals(savingFilename))
    		{
		    	Intent saveIntent = new Intent(this, AudioCacheSaver.class);
		    	saveIntent.putExtra(EXTRA_AUDIO_CACHE,(AudioCacheMap)cache);
		    	saveIntent.putExtra(EXTRA_FILENAME,filename);
		    	
		    	// The name is recorded before startService, so the saver's result can be matched
		    	// to this request.
		    	saving = true;
		    	savingFilename = filename;
		    		    	
		    	startService(saveIntent);
    		}
    	}
    }
    
    final void loadCache(String filename) {
    	// Uses the same guards as saveCache; an early return leaves loadingFilename and
    	// pendingFilename as they were.
    	if (filename != null && filename.length() > 0 && cache != null)
    	{
    		if (!filename.equals(loadingFilename))
    		{
		    	Intent loadIntent = new Intent(this, AudioCacheLoader.class);
		    	loadIntent.putExtra(EXTRA_FILENAME,filename);
		    	
		    	loading = true;
		    	loadingFilename = filename;
		    	
		    	// start the loader service
		    	startService(loadIntent);
		    	
		    	// Loading the pending file directly satisfies the queued request, so it is
		    	// cleared.
		    	if (filename.equals(pendingFilename))
		    		pendingFilename="";
    		}
    	}
    }


    /**
     * Example: with a.dat loaded, requestLoad(b.dat) sets pendingFilename to b.dat and saves
     * a.dat; the saver receiver's SAVED, CANCELLED or ERROR for a.dat then calls loadCache(b.dat).
     * With nothing loaded, b.dat loads at once, and requesting a.dat again only clears the pending
     * name.
     */
    public final void requestLoad(String filename)
    {
    	if (filename != null && filename.length() > 0)
    	{
    		if (loadedFilename == null || loadedFilename.length() == 0)
    		{
    			loadCache(filename);
    		}
    		else
    		{
		    	// save the loaded cache first; the pending file is loaded once saving finishes
		    	if (!filename.equals(loadedFilename))
		    	{
		    		pendingFilename = filename;
		    	    // If a save of this file is already running, saveCache starts nothing, and the
		    	    // result of the running save loads the pending file.
		    	    saveCache(loadedFilename);
		    	}
		    	else
		    	{
		    		// the file requested is already loaded
		    		pendingFilename = "";
		    	}
    		}
    	}
    }

    /**
     * Acts only on an entry in DOWNLOADING: the downloader service is sent a CANCEL action for the
     * URI. Entries in any other state, including QUEUED, are left alone, and this method itself
     * never changes a status.
     */
    public final void cancelDownload(String nextUri) {
    	if (cache != null)
    	{
        if (nextUri != null && nextUri.length() > 0) {
		        CacheState status2 = cache.getStatus(nextUri);
		        if (status2 != CacheState.QUEUED) {
		            if (status2 == CacheState.DOWNLOADING) {
		                // cancel the download in progress
		                Intent cancel = new Intent("com.CyleRia.AssalaNasri.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
		                cancel.putExtra(EXTRA_FROM_URI, nextUri);
		                startService(cancel);
		            }
	        	}
	        }
    	}
    }


    /**
     * Returns true when the device is online and the URI has a cached entry, whether or not a file
     * was found; a missing map, an empty URI, being offline or an uncached URI return false. A
     * file that still exists goes to ExistsCheckTask with a CachedFileCallback that holds the
     * service, URI and path, while a file already gone only resets the entry to not downloaded and
     * READY.
     */
    public final boolean deleteItem(String uri)
    {
    	if (cache != null && uri != null && uri.length() > 0)
    	{
            if (NetworkUtil.isOnline()) {
                if (cache.isCached(uri)) {
                    final String path = cache.getCachePath(uri);
                    if (path != null && path.length() > 0) {

                        final File file = new File(path);
                        // an existing file is handled by a background task
                        if (file.exists()) {
							ExistsCheckTask task = new ExistsCheckTask(new CachedFileCallback(this,uri,path));
                        	task.execute(new String[]{path});
						}
						else
                        {
                			cache.setDownloaded(uri, false);
                			cache.setStatus(uri, CacheState.READY);
                        }
                    }
                    // Also reached when the cache path is empty, and in that case nothing changes.
                    return true;
                }             
            }
    	}
    	return false;
    }

    /**
     * Returns true when the file is already cached or a download was started, and false for a
     * missing map, an empty URI, or when offline.
     */
    public final boolean download(String nextUri, boolean overwrite, boolean autoplay)
    {
    	if (cache != null && nextUri != null && nextUri.length() > 0) {
            // Without overwrite, a cached entry whose file exists is answered with
            // ALREADY_IN_CACHE and status READY, and no download starts. A cached entry whose file
            // is missing falls through to a new download.
            if (!overwrite
                   && cache.isCached(nextUri)) {
                // check if file already exists.
                final String dest = cache.getCachePath(nextUri);

                if ((new File(dest)).exists()) {
                    // already cached
                    cache.setStatus(nextUri, CacheState.READY);
                    // notify the caller that the file is already here
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(AUDIO_CACHE_BROADCAST_ALREADY_IN_CACHE);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FROM_URI, nextUri);
                    broadcastIntent.putExtra(EXTRA_TO_PATH, dest);
                    broadcastIntent.putExtra(EXTRA_AUTOPLAY, autoplay);
                    sendBroadcast(broadcastIntent);
                    return true;
                }
            }
           
                // Reached for overwrite requests, uncached entries and cached entries whose file
                // is gone.
                if (NetworkUtil.isOnline()) {

                    // set status to queued
                    cache.setStatus(nextUri, CacheState.QUEUED);

                    String cacheDir = cache.getCacheFolder();
                    File dir = new File(cacheDir);
                    // Creates the cache folder if needed so the downloader can write into it; an
                    // existing folder is left as it is.
                    dir.mkdirs();

                    String tempNextUri = cache.createTempPath(nextUri);
                    // The entry's path is set to a temp path before the download starts, so the
                    // downloader writes to getCachePath(nextUri) and not to the old file.
                    cache.setFilePath(nextUri, tempNextUri);

                    Intent download = new Intent(this, FileDownloader.class);
                    download.putExtra(EXTRA_FROM_URI, nextUri);
                    download.putExtra(EXTRA_TO_PATH, cache.getCachePath(nextUri));
                    download.putExtra("com.CyleRia.AssalaNasri.extra.ACCEPT_HEADER", "audio/*");
                    download.putExtra(EXTRA_AUTOPLAY, autoplay);
                    download.putExtra("com.CyleRia.AssalaNasri.extra.OVERWRITE", false);
                    ArrayList<String> unacceptableMIMETypes = new ArrayList<String>();
                    unacceptableMIMETypes.add("text/html");
                    download.putStringArrayListExtra("com.CyleRia.AssalaNasri.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMIMETypes);
                    startService(download);
                    return true;
                }
            }
    	return false;
    }


}
