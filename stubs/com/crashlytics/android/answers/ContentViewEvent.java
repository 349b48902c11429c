// Stand-in for the Answers analytics kit, which no registry serves: an event that Answers logs.
package com.crashlytics.android.answers;

public class ContentViewEvent {

    private String contentName;

    public ContentViewEvent putContentName(String contentName) {
        this.contentName = contentName;
        return this;
    }

    @Override
    public String toString() {
        return "content view " + contentName;
    }
}
