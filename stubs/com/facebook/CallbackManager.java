// Stands in for the Facebook SDK's CallbackManager: the stand-in login and share dialogs answer
// without an activity round trip, so no result is ever waiting here.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() { return new CallbackManager(); }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
