/*
 * Runs as a sticky background service that watches the signed-in user's Firestore document and
 * posts a notification when an invitation arrives. onStartCommand registers one auth state
 * listener. On sign-in, that listener marks the user online and calls listenForInvitation; on
 * sign-out, it removes the snapshot listener. listenForInvitation reads the document once, then
 * attaches a snapshot listener. Each snapshot whose invitationState reads "true" triggers a lookup
 * of the inviter's document, and the inviter's name goes into a notification that opens
 * SearchActivity.
 */
package com.drasatix.sos;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;

public class NotificationReceiver extends Service {

    FirebaseAuth auth;
    String inviterName;
    FirebaseFirestore firestore;
    /**
     * Reassigned on each listenForInvitation call while a user is signed in; the snapshot listener
     * is attached to this reference.
     */
    DocumentReference userDocRef;
    /**
     * Holds only the latest snapshot listener registration, which the auth listener removes on
     * sign-out.
     */
    ListenerRegistration invitationListener;
    /**
     * Kept so a repeated onStartCommand, which runs on every start request, can see a listener is
     * already registered.
     */
    FirebaseAuth.AuthStateListener authStateListener;

    private void listenForInvitation(Context context) {
        if (auth.getCurrentUser()!=null) {
            userDocRef = firestore.collection("users").document(auth.getUid());
            userDocRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    // A missing document or field makes the method call itself and read again;
                    // this ends once the field appears or no user is signed in, since the check
                    // above then fails.
                    if (documentSnapshot.get("invitationState") == null) {
                        listenForInvitation(context);
                    } else {
                        // The listener is attached only after a first read found invitationState.
                        invitationListener = userDocRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
                            @Override
                            public void onEvent(DocumentSnapshot documentSnapshot, FirebaseFirestoreException error) {
                                // Skips snapshots that have no document or no invitationState, and
                                // skips when auth.getCurrentUser() is null.
                                if (documentSnapshot != null && documentSnapshot.get("invitationState") != null && auth.getCurrentUser()!=null) {
                                    // Compares the field's string form, so both a boolean true and
                                    // the string "true" match; any other value posts nothing.
                                    if (documentSnapshot.get("invitationState").toString().equals("true")) {
                                        // invitedBy is used as the inviter's document id under
                                        // users; this read runs for every matching snapshot, so
                                        // any change while invitationState stays true posts again.
                                        FirebaseFirestore.getInstance().collection("users").document(documentSnapshot.get("invitedBy").toString()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                            @Override
                                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                                // Requires a name field on the inviter document,
                                                // since toString is called on it directly.
                                                inviterName = documentSnapshot.get("name").toString();
                                                Intent intent = new Intent(context, SearchActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.putExtra("fromNotification", "0");
                                                // FLAG_CANCEL_CURRENT with request code 0 cancels
                                                // any earlier pending intent for the same intent, so
                                                // only the newest stays valid.
                                                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                                                NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
                                                        .setSmallIcon(R.mipmap.ic_launcher)
                                                        .setContentTitle("Invitation")
                                                        .setContentText(inviterName + " has invited you to play")
                                                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

                                                // The tap action is left out only when the
                                                // application context is an OnlineMultiPlayer
                                                // instance; in every other case, tapping opens
                                                // SearchActivity.
                                                if (context.getApplicationContext() instanceof OnlineMultiPlayer)
                                                    Log.e("online multiplayer", "User in online multiplayer");
                                                else {
                                                    Log.e("Other activity", "User is in another activity");
                                                    notification.setContentIntent(pendingIntent);
                                                }

                                                notification.setAutoCancel(true);

                                                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                                                // From Android O a notification needs a channel, so
                                                // channel "10001" is created and set on the builder
                                                // before build(); creating it again with the same id
                                                // adds no second channel.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    NotificationChannel notificationChannel = new NotificationChannel("10001", "Invitation", NotificationManager.IMPORTANCE_HIGH);
                                                    notificationChannel.enableLights(true);
                                                    notificationChannel.setLightColor(Color.GREEN);
                                                    notificationChannel.enableVibration(true);
                                                    notification.setChannelId("10001");
                                                    notificationManager.createNotificationChannel(notificationChannel);
                                                }

                                                // The fixed id 0 makes a new invitation replace any
                                                // shown one instead of stacking.
                                                notificationManager.notify(0, notification.build());
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // Both calls return the default instances, so repeated starts reassign the same objects.
        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();

        Log.e("Service", "Started");

        // Only the first start registers the auth state listener; later starts keep it.
        if (authStateListener == null) auth.addAuthStateListener(authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth auth) {
                if (auth.getCurrentUser() != null) {
                    // Uses the field auth rather than the parameter; both are the default
                    // instance, so the uid is the current user's.
                    firestore.collection("users").document(NotificationReceiver.this.auth.getUid()).update("online", true);
                    // The listener also fires right after registration, so an already signed-in
                    // user starts listening as soon as the service starts.
                    listenForInvitation(getApplicationContext());
                } else {
                    if (invitationListener != null)
                        invitationListener.remove();
                }
            }
        });

        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }
}
