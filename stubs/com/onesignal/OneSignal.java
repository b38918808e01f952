// Stand-in for the OneSignal push SDK, which is not served here: there is no push server, so init()
// starts nothing.
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        /**
         * init does nothing here; the SDK registers the device for push.
         */
        public void init() {
        }
    }
}
