// Stand-in for FirebaseUI's AuthUI, under the short names HomeActivity calls: d() gives the
// instance, a() a builder of the Intent for the stand-in's sign-in screen (SignInActivity),
// a(Context) signs out of the FirebaseAuth stand-in. d_2 is a provider config, built by d_2.d_3
// (e-mail); the providers and the credential flag given to the builder are only kept.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public final class b {
    /** The app whose manifest declares SignInActivity. */
    private static final String APP_PACKAGE = "com.drasatix.sos";
    private static final b INSTANCE = new b();

    private b() {
    }

    public static b d() {
        return INSTANCE;
    }

    public IntentBuilder a() {
        return new IntentBuilder();
    }

    /** Signs out; the auth state listeners run. */
    public Task<Void> a(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    /** A sign-in provider config. */
    public static final class d_2 {
        private d_2() {
        }

        /** Builds the e-mail provider config. */
        public static final class d_3 {
            public d_2 a() {
                return new d_2();
            }
        }
    }

    public static final class IntentBuilder {
        private List<d_2> providers;
        private boolean credentials = true;

        private IntentBuilder() {
        }

        public IntentBuilder a(List<d_2> providers) {
            this.providers = providers;
            return this;
        }

        public IntentBuilder a(boolean credentials) {
            this.credentials = credentials;
            return this;
        }

        public Intent a() {
            return new Intent().setClassName(APP_PACKAGE, SignInActivity.class.getName());
        }
    }
}
