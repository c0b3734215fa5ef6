package android.support.v7.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.lang.ref.WeakReference;

/**
 * Holds the context only weakly, so these resources never keep it alive; once it is collected,
 * getDrawable falls back to the plain lookup.
 */
public class l1 extends Resources {
    private final WeakReference<Context> a;

    public l1(Context context, Resources resources) {
        super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
        this.a = new WeakReference<>(context);
    }

    public static boolean a() {
        return android.support.v7.app.g.o() && Build.VERSION.SDK_INT <= 20;
    }

    /**
     * Loads through the base Resources lookup, skipping the override below.
     */
    final Drawable b(int id) {
        return super.getDrawable(id);
    }

    @Override
    public Drawable getDrawable(int id) {
        Context context = this.a.get();
        return context != null ? l.n().z(context, this, id) : super.getDrawable(id);
    }
}
