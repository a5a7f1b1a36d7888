// Stand-in for the parallax pager library (com.prolificinteractive:parallaxpager), not served at a usable version.
package com.prolificinteractive.parallaxpager;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Hands out a layout inflater that remembers the x_in/x_out/y_in/y_out/a_in/a_out attributes of
 * each inflated view in its R.id.parallax_view_tag tag.
 */
public class ParallaxContextWrapper extends ContextWrapper {

    private static final int[] ATTRS = {R.attr.a_in, R.attr.a_out, R.attr.x_in, R.attr.x_out, R.attr.y_in, R.attr.y_out};
    private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.view."};

    private LayoutInflater inflater;

    public ParallaxContextWrapper(Context base) {
        super(base);
    }

    @Override
    public Object getSystemService(String name) {
        if (!LAYOUT_INFLATER_SERVICE.equals(name)) {
            return super.getSystemService(name);
        }
        if (inflater == null) {
            inflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
            inflater.setFactory2(new Factory(inflater));
        }
        return inflater;
    }

    private static class Factory implements LayoutInflater.Factory2 {
        private final LayoutInflater inflater;

        Factory(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            ParallaxViewTag tag = new ParallaxViewTag(a.getFloat(0, 0), a.getFloat(1, 0), a.getFloat(2, 0),
                    a.getFloat(3, 0), a.getFloat(4, 0), a.getFloat(5, 0));
            a.recycle();
            if (tag.isEmpty()) {
                return null;
            }
            View view = create(name, attrs);
            if (view != null) {
                view.setTag(R.id.parallax_view_tag, tag);
            }
            return view;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return onCreateView(null, name, context, attrs);
        }

        private View create(String name, AttributeSet attrs) {
            if (name.indexOf('.') >= 0) {
                try {
                    return inflater.createView(name, null, attrs);
                } catch (ClassNotFoundException e) {
                    return null;
                }
            }
            for (String prefix : PREFIXES) {
                try {
                    return inflater.createView(name, prefix, attrs);
                } catch (ClassNotFoundException ignored) {
                }
            }
            return null;
        }
    }
}
