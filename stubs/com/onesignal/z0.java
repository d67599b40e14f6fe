// Stand-in for the OneSignal SDK (com.onesignal, not available here): a received push notification,
// its title and message.
package com.onesignal;

public final class z0 {
    public final String title;
    public final String message;

    public z0(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
