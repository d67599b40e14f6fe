/*
 * Shows the how-to-play screen, fades in its main text and background with one shared animation,
 * and marks the signed-in user online in both Firestore and the Realtime Database on create,
 * restart and resume. The back button runs the superclass back handling.
 */
package com.drasatix.sos;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;

public class HowToPlay extends AppCompatActivity {

    TextView mainText;
    ImageView backButton;
    LinearLayout background;

    /**
     * Does nothing when no user is signed in; otherwise it sets the user's Firestore online field
     * and the status/<uid> realtime node to true.
     */
    private void setOnlineStatus() {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        FirebaseDatabase realtimeDb = FirebaseDatabase.getInstance();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            firestore.collection("users").document(user.getUid()).update("online", true);
            realtimeDb.getReference("status/" + user.getUid()).setValue(true);
            // Marked offline by the server once the connection drops
            realtimeDb.getReference("status/" + user.getUid()).onDisconnect().setValue(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_play);
        backButton = findViewById(R.id.backButton);
        setOnlineStatus();

        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Calls the superclass onBackPressed directly, skipping any override in this
                // class.
                HowToPlay.super.onBackPressed();
            }
        });

        //Main text animation
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.on_create_animation);
        mainText = findViewById(R.id.mainText);
        mainText.startAnimation(animation);

        background = findViewById(R.id.background);
        // The same Animation object drives both views, so they start together.
        background.startAnimation(animation);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onResume also follows a restart and sets the status again; writing true twice leaves the
        // same values.
        setOnlineStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setOnlineStatus();
    }

}
