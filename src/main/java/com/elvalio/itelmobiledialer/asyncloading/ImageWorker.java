package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;
import android.widget.ImageView;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

/**
 * This class wraps up completing some arbitrary long running work when loading a
 * bitmap to an ImageView. It handles things like using a memory cache.
 */
public abstract class ImageWorker {
    private ImageCacheParams cacheParams;
    Drawable defaultBackground;
    Bitmap loadingBitmap;
    ImageCache imageCache;

	/**
     * Initializes the image cache and starts the background cache task.
     *
     * @param fragmentManager The fragment manager to use when initializing the cache
     * @param cacheParams The cache parameters to use for the cache
     */
    public final void initImageCache(android.support.v4.app.FragmentManager fragmentManager, ImageCacheParams cacheParams) {
        // Stored before the cache lookup so the same params object backs this worker and the cache
        // it gets.
        this.cacheParams = cacheParams;
        imageCache = ImageCache.findOrCreateCache(fragmentManager, this.cacheParams);
        // Cache setup runs in a LoadImageTask with code 1; clearCacheTask and flushCacheTask use
        // codes 2 and 3 on the same task class.
        new LoadImageTask(this).execute(new Object[]{Integer.valueOf(1)});
    }


    /**
     * Produces the bitmap for the given data.
     *
     * @param data The data identifying the image to load
     * @return The bitmap to show
     */
    protected abstract Bitmap processBitmap(Object data);

    /**
     * Initializes the disk cache of the image cache, if there is one.
     */
    protected final void initDiskCache() {
        // Set up disk cache
        if (imageCache != null) {
            imageCache.initDiskCache();
        }
    }

    /**
     * Stores the pause setting and releases any paused work.
     */
    public final void setPauseWork(boolean pauseWork) {
        this.pauseWork = pauseWork;
        setPauseWorkLocked(false);
    }

    /**
     * Sets the exit-early flag; while it is set, the alternate background is used
     * behind faded-in images.
     */
    public final void setExitTasksEarly()
    {
    	exitTasksEarly = true;
    }
    
    boolean exitTasksEarly = false;

  /**
     * @param imageView Any ImageView whose bitmap we want to decode
     * @return Retrieve the currently active work task (if any) associated with this imageView.
     * null if there is no such task.
     */
    static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        // Null view, or a drawable that is not an AsyncDrawable, both mean no task is attached.
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    boolean fadeIn = true;
    
    public final void setLoadingImage(Bitmap bitmap)
    {
    	loadingBitmap = bitmap;
    }

    public final void setDefaultBackground() {
		defaultBackground = resources.getDrawable(R.drawable.phonebook_contact_image_back);
		
	}
    
    /**
     * Sets the pause flag and wakes waiting workers when it is cleared.
     * @param pauseWork
     */
    public final void setPauseWorkLocked(boolean pauseWork) {

        // notifyAll needs this monitor held; threads waiting on pauseWorkLock wake only when the
        // flag is cleared, not when it is set.
        synchronized (pauseWorkLock) {
            pauseWorkFlag = pauseWork;
            if (!pauseWorkFlag) {
                pauseWorkLock.notifyAll();
            }
        }
    }

    /**
     * Loads the image for the given data into the ImageView, from the cache or
     * with a new worker task.
     * @param data
     * @param imageView
     * @param clear whether to remove the data's entry from the cache first
     */
    public final void loadImage(Object data, ImageView imageView, boolean clear) {
    	if(clear && imageCache != null)
    		imageCache.removeBitmapFromCache(String.valueOf(data));
        // Null data leaves the ImageView showing whatever drawable it already had.
        if (data == null) {
            return;
        }

        BitmapDrawable value = null;

        if (imageCache != null) {
        	// The key is String.valueOf(data), so two data objects with the same string form share
        	// one cache entry.
        	value = imageCache.getBitmapFromMemCache(String.valueOf(data));
        }

        if (value != null) {
            // Bitmap found in cache
            imageView.setImageDrawable(value);
        } else {
        	boolean cancelPotentialWork = true;
            // A reused ImageView may still carry a task for earlier data.
            final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

            if (bitmapWorkerTask != null) {
                final Object taskData = bitmapWorkerTask.data;
                // Equal data means the running task already targets this image, so no second task
                // is started.
                if (taskData != null && taskData.equals(data)) {
                    // The same work is already in progress.
                    cancelPotentialWork = false;
                } else {
                    // Cancel previous task
                	bitmapWorkerTask.cancelTask();
                }
            }

            if (cancelPotentialWork) {
                final BitmapWorkerTask task = new BitmapWorkerTask(this, imageView);
                // The AsyncDrawable is set before the task runs so getBitmapWorkerTask can find
                // the task from the view; it shows loadingBitmap meanwhile.
                final AsyncDrawable asyncDrawable =
                        new AsyncDrawable(resources, loadingBitmap, task);
                imageView.setImageDrawable(asyncDrawable);

                // The data is the task's single argument; image loads go to the thread pool
                // executor, while cache tasks use execute.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[]{data});
            }
        }
    }
    /**
     * Fade length in milliseconds: 200 by default, 400 after setSlowFadeIn.
     */
    protected int fadeInDuration = 200;

    /**
     * Sets the final drawable on the ImageView, fading it in over a background
     * when fading is enabled.
     *
     * @param imageView
     * @param drawable
     */
    void setImageDrawable(ImageView imageView, Drawable drawable) {
        if (fadeIn) {
            // The new drawable fades in over a first layer; the view background shows through
            // during the fade.
            final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                    new ColorDrawable(android.R.color.transparent), drawable});
            Log.d("ImageWorker", " use alternate ? " + exitTasksEarly + " alternate null ? " + defaultBackground);
            // defaultBackground is used only after setExitTasksEarly and once setDefaultBackground
            // has loaded it; otherwise loadingBitmap is wrapped as the background.
            if (exitTasksEarly && defaultBackground != null) {
                Log.d("ImageWorker", "alternate used as background");
                imageView.setBackgroundDrawable(defaultBackground);
            } else {
                Log.d("ImageWorker", "placeholder used as background");
                imageView.setBackgroundDrawable(new BitmapDrawable(resources, loadingBitmap));
            }
            imageView.setImageDrawable(transitionDrawable);
            // Started after the drawable is set on the view.
            transitionDrawable.startTransition(fadeInDuration);
        } else {
            imageView.setImageDrawable(drawable);
        }
    }

    protected Resources resources;

    /**
     * Turns fading in of loaded images on.
     */
    public final void enableFadeIn() {
    	fadeIn = true;
    }

	public final void setSlowFadeIn() {
		fadeInDuration = 400;
		
	}
	
	
	/**
	 * resources is read by setDefaultBackground, loadImage and setImageDrawable, so it must be set
	 * at construction.
	 */
	protected ImageWorker( Context context)
	{
		resources = context.getResources();
	}

    boolean pauseWork = false;
    protected boolean pauseWorkFlag = false;
    final Object pauseWorkLock = new Object();
    
   

	protected final ImageCache getImageCache() {
		return imageCache;
	}
	
	protected final void flushCache() {
        if (imageCache != null) {
            imageCache.flush();
        }
    }

    /**
     * Closes the image cache, if there is one.
     */
    protected final void closeCache() {
        if (imageCache != null) {
            imageCache.close();
        }
    }
    
    protected final void clearCache() {
        if (imageCache != null) {
            imageCache.clearCache();
            // Once nulled, loadImage skips memory lookups and the flush and close helpers do
            // nothing until initImageCache runs again.
            imageCache = null;
        }
    }
    public final void clearCacheTask()
    {
    	new LoadImageTask(this).execute(new Object[]{Integer.valueOf(2)});
    	
    }
    public final void flushCacheTask()
    {
    	new LoadImageTask(this).execute(new Object[]{Integer.valueOf(3)});
    	
    }
   
}
