// Stand-in for the Answers analytics kit, which no registry serves: each event is logged, nothing more.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }

    public void logContentView(ContentViewEvent event) {
        Log.i("Answers", event.toString());
    }
}
