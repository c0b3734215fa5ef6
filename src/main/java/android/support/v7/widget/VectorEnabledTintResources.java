/*
 * Wraps an existing Resources object so that getDrawable goes through AppCompatDrawableManager
 * while the owning Context is still reachable, and falls back to the plain lookup once that
 * Context has been collected. shouldBeUsed limits the wrapper to API level 20 and below, and only
 * when compat vectors from resources are enabled.
 */
package android.support.v7.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.AppCompatDelegate;

import java.lang.ref.WeakReference;

public class VectorEnabledTintResources extends Resources {
    private final WeakReference<Context> contextRef;

    public VectorEnabledTintResources(Context context, Resources resources) {
        super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
        this.contextRef = new WeakReference<>(context);
    }

    public static boolean shouldBeUsed() {
        return AppCompatDelegate.isCompatVectorFromResourcesEnabled() && Build.VERSION.SDK_INT <= 20;
    }

    /**
     * Exposes the inherited lookup directly, bypassing the override below.
     */
    final Drawable superGetDrawable(int id) {
        return super.getDrawable(id);
    }

    @Override
    public Drawable getDrawable(int id) {
        Context context = this.contextRef.get();
        return context != null ? AppCompatDrawableManager.get().onDrawableLoadedFromResources(context, this, id) : super.getDrawable(id);
    }
}
