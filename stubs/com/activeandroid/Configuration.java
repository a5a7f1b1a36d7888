// Stand-in for ActiveAndroid (not served at a usable version).
package com.activeandroid;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Configuration {
    final Context mContext;
    final List<Class<? extends Model>> mModels;

    private Configuration(Context context, List<Class<? extends Model>> models) {
        mContext = context;
        mModels = models;
    }

    public static class Builder {
        private final Context mContext;
        private final List<Class<? extends Model>> mModels = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        @SafeVarargs
        public final Builder addModelClasses(Class<? extends Model>... models) {
            mModels.addAll(Arrays.asList(models));
            return this;
        }

        /**
         * Only the classes passed to addModelClasses get tables here, whereas ActiveAndroid scans
         * the app for Model subclasses when none are listed.
         */
        public Configuration create() {
            return new Configuration(mContext, new ArrayList<>(mModels));
        }
    }
}
