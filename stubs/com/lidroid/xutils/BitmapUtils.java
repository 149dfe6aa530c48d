// Stand-in for xUtils 2's BitmapUtils: loads an image URL into an ImageView in the background.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Runnable> waiting = new ArrayList<Runnable>();
    private BitmapDisplayConfig config = new BitmapDisplayConfig();
    private boolean paused;

    /**
     * The context is ignored here. xUtils 2 keeps a memory and disk cache for its images, while
     * this stub keeps none and downloads every URL again.
     */
    public BitmapUtils(Context context) {
    }

    public BitmapUtils configDefaultDisplayConfig(BitmapDisplayConfig config) {
        this.config = config;
        return this;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            for (Runnable r : waiting) {
                EXECUTOR.execute(r);
            }
            waiting.clear();
        }
    }

    public void display(ImageView view, String url) {
        display(view, url, config);
    }

    public void display(final ImageView view, final String url, final BitmapDisplayConfig cfg) {
        view.setTag(url);
        view.setImageDrawable(cfg.getLoadingDrawable());
        Runnable load = new Runnable() {
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = new URL(url).openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                main.post(new Runnable() {
                    public void run() {
                        if (url == null || !url.equals(view.getTag())) {
                            return; // the view was reused for another url
                        }
                        if (result != null) {
                            view.setImageBitmap(result);
                        } else {
                            view.setImageDrawable(cfg.getLoadFailedDrawable());
                        }
                    }
                });
            }
        };
        if (paused) {
            waiting.add(load);
        } else {
            EXECUTOR.execute(load);
        }
    }
}
