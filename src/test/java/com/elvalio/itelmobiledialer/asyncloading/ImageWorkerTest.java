/*
 * Checks the image worker's two paths using a subclass whose processBitmap counts its calls and
 * always returns one 4x4 bitmap. A key already in the memory cache is drawn at once with no load.
 * A missing key first puts a placeholder AsyncDrawable on the view. A background task then loads
 * the picture, fades it in as a TransitionDrawable and stores it in the cache.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ImageWorkerTest {

    @Test
    public void aCachedPictureShowsAtOnceAndAMissingOneIsLoadedByATask() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Call counter that tells a cache hit (0 loads) from a real load (1 load).
        AtomicInteger loads = new AtomicInteger();
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ImageWorker worker = new ImageWorker(activity) {
            @Override
            protected Bitmap processBitmap(Object data) {
                loads.incrementAndGet();
                return picture;
            }
        };
        // The cache has to exist before getImageCache is used on the next lines to seed the first
        // key.
        worker.initImageCache(activity.getSupportFragmentManager(), new ImageCacheParams());
        BitmapDrawable cached = new BitmapDrawable(activity.getResources(), picture);
        worker.getImageCache().addBitmapToCache("111", cached);

        ImageView view = new ImageView(activity);
        worker.loadImage("111", view, false);
        assertSame(cached, view.getDrawable());
        assertEquals(0, loads.get());

        worker.loadImage("222", view, false);
        assertTrue(view.getDrawable() instanceof AsyncDrawable);
        // The load runs on another thread and posts its result to the main looper, so the loop
        // idles that looper until the fade-in drawable appears, giving up after 5 s.
        long deadline = System.currentTimeMillis() + 5000;
        while (!(view.getDrawable() instanceof TransitionDrawable) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(view.getDrawable() instanceof TransitionDrawable);
        assertEquals(1, loads.get());
        // Proves the loaded bitmap was stored in the memory cache under the key it was loaded for.
        assertSame(picture, worker.getImageCache().getBitmapFromMemCache("222").getBitmap());

        worker.clearCache(); // with no cache left, a reload that clears its entry starts a task
        worker.loadImage("222", view, true);
        // A placeholder again, instead of the earlier TransitionDrawable, shows that a new task
        // was started rather than the old result reused.
        assertTrue(view.getDrawable() instanceof AsyncDrawable);
    }
}
