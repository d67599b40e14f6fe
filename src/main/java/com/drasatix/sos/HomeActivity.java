/*
 * Runs the home screen of an SOS game: onCreate binds the views, marks the signed-in user online
 * and runs checkForUpdate, which asks the Play update service, falls back to an appDetails
 * document in Firestore, and then calls observeAuthState. The auth listener switches between the
 * signed-out and signed-in layouts and rewires the online, sign-in and sign-out buttons for that
 * state, while the offline buttons open the board-size dialog or the rules screen. Sign-in and
 * update flows return through onActivityResult, which may write a new users document or rerun the
 * check. The fields updateAvailable, timesWonCount and dialog carry state between these callbacks,
 * and onRestart and onResume repeat the online marking and the update check.
 */
package com.drasatix.sos;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.database.FirebaseDatabase;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends AppCompatActivity {
    /**
     * Each clickable button gets its own Animation instance, so setting an end listener on one
     * cannot redirect another button; onCreateAnimation alone is shared by all the entrance
     * effects.
     */
    Animation onCreateAnimation, twoPlayersAnimation, onlineMultiplayerAnimation, singlePlayerAnimation, howToPlayAnimation, loginAnimation, signInAnimation;
    ImageView beforeUserImage, afterUserImage;
    LinearLayout singlePlayerButton, twoPlayersButton, howToPlayButton, signInButton, loginLayout, beforeLoggedInLayout, afterLoggedInLayout;
    FirebaseFirestore firestore ;
    TextView beforeLoginText, privacyPolicyText, signInText, nameText, timesWonText, timesLoseText, timesPlayedText;
    String timesWonCount, timesLoseCount, timesPlayedCount, userName;
    FirebaseAuth firebaseAuth;
    /**
     * Request codes 200 and 201 separate sign-in results from update-flow results in
     * onActivityResult; installedVersionCode stays 0 until the Firestore fallback reads the
     * package version.
     */
    int signInRequestCode = 200, updateRequestCode = 201, installedVersionCode;
    AppUpdateManager appUpdateManager;
    /**
     * Holds whichever dialog was created last, either the update prompt or the board-size dialog;
     * StartGameClickListener dismisses through this field.
     */
    AlertDialog dialog;
    boolean launchingActivity, signingIn;
    LinearLayout onlineMultiplayerButton;
    /**
     * Set by either update check; while true, the signed-in online multiplayer button shows an
     * update message instead of starting a search.
     */
    boolean updateAvailable = false;
    /**
     * Kept so observeAuthState and onDestroy can unregister the exact listener that was added.
     */
    FirebaseAuth.AuthStateListener authStateListener;



    /**
     * Only OfflineMultiPlayer receives the two names; any other game class gets just boardSize,
     * for example PlayWithComputer started with boardSize 6 and no name extras.
     */
    void startGame(int boardSize, String p1, String p2, Class gameClass) {
        Intent intent = new Intent(getBaseContext(), gameClass);
        intent.putExtra("boardSize", boardSize);

        if (gameClass == OfflineMultiPlayer.class) {
            intent.putExtra("player1", p1);
            intent.putExtra("player2", p2);
        }
        startActivity(intent);
    }

    /**
     * The dialog is stored in the shared field before it is shown so the start button's handler
     * can dismiss it; BoardSizeDialogListener wires that button when the dialog appears.
     */
    private void showBoardSizeDialog(Class gameClass) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_for_size_of_board_and_name_for_players, null);
        builder.setView(dialogView);
        dialog = builder.create();




        dialog.setOnShowListener(new BoardSizeDialogListener(this, gameClass, dialogView));
        dialog.show();
    }
    /**
     * Created when the activity object is constructed, before onCreate, and used only to write the
     * new users document after sign-in.
     */
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Loads the profile if firebaseAuth.getCurrentUser() is non-null, then checks the update service. If that
     * check fails, it reads the app/appDetails document instead. Every non-immediate outcome ends
     * in observeAuthState, which wires the buttons.
     */
    private void checkForUpdate(){
        if(firebaseAuth.getCurrentUser()!=null) {
            loadUserProfile();
        }
        // Assigned synchronously while onCreate runs, so onRestart and onResume can already use
        // it; each later check replaces it with a new manager.
        appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
        Task<AppUpdateInfo> update = appUpdateManager.getAppUpdateInfo();

        update.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                // When an immediate update is allowed, the Play flow takes over the screen and its
                // result arrives in onActivityResult with updateRequestCode; a SendIntentException
                // is only printed.
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, HomeActivity.this, updateRequestCode);
                    } catch ( IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                } else {
                    updateAvailable = true;
                    AlertDialog.Builder builder;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(HomeActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(HomeActivity.this);
                    }
                    builder.setMessage("Please install the update for new features");
                    builder.setTitle("Update Available");
                    // Not cancelable, so back presses and outside touches leave it open and it
                    // closes only through its Update button; observeAuthState still runs right
                    // after show.
                    builder.setCancelable(false);
                    String packageName = getPackageName();
                    builder.setPositiveButton("Update", new UpdateButtonListener(this, packageName));
                    // Overwrites the shared dialog field, so a board-size dialog opened later
                    // replaces this reference.
                    dialog = builder.create();
                    dialog.setOnShowListener(new HomeShowListener(this));
                    dialog.show();
                    observeAuthState();
                }
            } else {
                updateAvailable = false;
                observeAuthState();
                // Reached for every status other than UPDATE_AVAILABLE, including when no update exists.
                Log.d("Update ", "Update Check Failed because user has not allowed\n");
            }
        });
        update.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Runs only when the update service itself fails; it reads through the firestore
                // field, which onCreate assigns before its first call to checkForUpdate.
                Task<DocumentSnapshot> appDetailsTask = firestore.collection("app").document("appDetails").get();


                appDetailsTask.addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        try {
                            PackageInfo pinfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
                            // versionCode is the integer build number of the installed package; if
                            // the lookup throws, installedVersionCode keeps its earlier value,
                            // which is 0 on the first run.
                            installedVersionCode = pinfo.versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        // toString followed by parseInt accepts a number or a numeric string; for
                        // example, currentVersion 12 against installed code 11 shows the dialog,
                        // while 11 against 11 clears updateAvailable.
                        int updateVersion = Integer.parseInt(documentSnapshot.get("currentVersion").toString());

                        if(updateVersion > installedVersionCode) {
                            updateAvailable = true;
                            AlertDialog.Builder builder;
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(HomeActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                            } else {
                                builder = new AlertDialog.Builder(HomeActivity.this);
                            }
                            // The dialog text comes from the updateMessage field of the same
                            // document.
                            builder.setMessage(documentSnapshot.get("updateMessage").toString());
                            builder.setTitle("Update Available");
                            builder.setCancelable(false);
                            String packageName = getPackageName();
                            builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    try {
                                        // The market scheme opens the store app; on a device with
                                        // no handler for it, ActivityNotFoundException leads to
                                        // the same listing as a web page.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                    }

                                }
                            });
                            dialog = builder.create();
                            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialogInterface) {

                                    Log.d("Update", "Update Button Clicked\n");

                                }
                            });
                            dialog.show();
                            observeAuthState();
                        } else {
                            updateAvailable = false;
                            observeAuthState();
                        }}
                });

                appDetailsTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // When both update checks fail, the buttons are still wired, and
                        // updateAvailable keeps its last value.
                        observeAuthState();
                        Toast.makeText(getApplicationContext(), "Failed To check update", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

    }

    /**
     * Registers a listener on firebaseAuth in place of the one registered before. On each callback
     * it rebuilds the click handlers for the current state, so a later state change replaces the
     * earlier handlers. The offline game buttons are wired once, below, independent of auth state.
     */
    private void observeAuthState() {
        // checkForUpdate reaches this method on every create, restart and resume, so without the
        // removal each return to the screen would add another listener whose body runs on every
        // auth change.
        if (authStateListener != null) firebaseAuth.removeAuthStateListener(authStateListener);
        // FirebaseAuth calls a newly added listener once with the current state, so the layout
        // updates at once, and again on each sign-in or sign-out.
        firebaseAuth.addAuthStateListener(authStateListener = auth -> {

            if(auth.getCurrentUser() == null) {
                beforeLoggedInLayout.setVisibility(View.VISIBLE);
                afterLoggedInLayout.setVisibility(View.GONE);
                // The entrance animation replays on each signed-out callback.
                beforeUserImage.startAnimation(onCreateAnimation);
                beforeLoginText.startAnimation(onCreateAnimation);
                // When signed out, online multiplayer only animates and asks the user to sign in.
                onlineMultiplayerButton.setOnClickListener(v -> {
                    onlineMultiplayerButton.startAnimation(onlineMultiplayerAnimation);
                    Toast.makeText(getApplicationContext(), "Please sign in first", Toast.LENGTH_SHORT).show();
                });
                signInButton.setOnClickListener(v -> {
                    signingIn = false;
                    signInButton.startAnimation(signInAnimation);
                    // isNetworkAvailable also calls setUserOnline when connected; that call does
                    // nothing here because no user is signed in.
                    if (!isNetworkAvailable()) {
                        Toast.makeText(getApplicationContext(), "Please connect to the internet" , Toast.LENGTH_SHORT).show();
                    } else {
                        List<com.firebase.ui.auth.b.d_2> providers = Arrays.asList(
                                new com.firebase.ui.auth.b.d_2.d_3().a()
                        );

                        // The sign-in screen's result returns to onActivityResult with
                        // signInRequestCode, 200.
                        startActivityForResult(
                                com.firebase.ui.auth.b.d().a().a(providers).a(false).a(), signInRequestCode);
                    }

                });
                signInText.setText("Sign In/Sign Up");
                // Tapping the whole signed-out layout starts the same sign-in flow as the button
                // but animates the login layout instead.
                beforeLoggedInLayout.setOnClickListener(v -> {
                    signingIn = false;
                    loginLayout.startAnimation(loginAnimation);
                    if (!isNetworkAvailable()) {
                        Toast.makeText(getApplicationContext(), "Please connect to the internet" , Toast.LENGTH_SHORT).show();
                    } else {
                        List<com.firebase.ui.auth.b.d_2> providers = Arrays.asList(
                                new com.firebase.ui.auth.b.d_2.d_3().a()
                        );

                        startActivityForResult(
                                com.firebase.ui.auth.b.d().a().a(providers).a(false).a(), signInRequestCode);
                    }

                });
                // Resets the signed-in views to placeholders so the signed-out screen does not
                // keep the previous user's name, stats or picture.
                afterUserImage.setImageResource(R.drawable.user_image);
                nameText.setText("Name: ");
                timesLoseText.setText("Times Lose: ");
                timesWonText.setText("Times Won: ");
                timesPlayedText.setText("Times Played: ");
            } else {
                // In the signed-in branch the profile is fetched and online is set true in the
                // users document before the signed-in layout is shown.
                loadUserProfile();
                if (firebaseAuth.getCurrentUser() != null)
                    FirebaseFirestore.getInstance().collection("users").document(firebaseAuth.getUid()).update("online", true);

                beforeLoggedInLayout.setVisibility(View.GONE);
                afterLoggedInLayout.setVisibility(View.VISIBLE);
                // The label shows the signed-in display name, and the same button now runs the
                // sign-out path below.
                signInText.setText("Sign out as " + auth.getCurrentUser().getDisplayName());

                onlineMultiplayerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onlineMultiplayerButton.startAnimation(onlineMultiplayerAnimation);
                        // setAnimationListener replaces any earlier listener, so repeated taps do
                        // not stack actions; it is set after startAnimation, and the end callback
                        // comes on a later frame.
                        onlineMultiplayerAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {}

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // A search needs no pending update and a connection; the
                                // connectivity check here also refreshes the user's online flags.
                                if(!updateAvailable && isNetworkAvailable()) {
                                    Task<DocumentSnapshot> appDetailsTask = FirebaseFirestore.getInstance().collection("app").document("appDetails").get();
                                    appDetailsTask.addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                        @Override
                                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                                            // A boolean false and the string "false" both read as
                                            // "false" and block the search; any other value lets
                                            // it continue.
                                            if (!documentSnapshot.get("serverAvailable").toString().equals("false")) {
                                                if (firebaseAuth.getCurrentUser() != null) {
                                                    launchingActivity = true;
                                                    // timesWonCount comes from loadUserProfile and is
                                                    // still null if that read has not finished or the
                                                    // profile lacked a field.
                                                    startActivity(new Intent(HomeActivity.this, SearchActivity.class).putExtra("timesWon", timesWonCount));
                                                } else {
                                                    Toast.makeText(getApplicationContext(), "Please Sign In First", Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(getApplicationContext(), "Servers are under maintainance. Please try again later.", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                    appDetailsTask.addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            Toast.makeText(getApplicationContext(), "Please connect to the internet", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    // Being offline takes precedence: with no connection the toast
                                    // asks for internet whatever updateAvailable holds; only
                                    // online with a pending update shows the update message.
                                    String toast = "Please update the game and then you can use this feature";
                                    if(!isNetworkAvailable()) {
                                        toast = "Please connect to the internet";
                                    }
                                    Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
                                }
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {}
                        });

                    }
                });
                signInButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        signInButton.startAnimation(signInAnimation);
                        // Offline taps only show this toast, because the check below tests the
                        // network again and skips the sign-out work.
                        if(!isNetworkAvailable()) {
                            Toast.makeText(getApplicationContext(), "Please connect to the internet", Toast.LENGTH_LONG).show();
                        }

                        if(firebaseAuth.getCurrentUser() != null) {
                            if (isNetworkAvailable())
                                FirebaseFirestore.getInstance().collection("users").document(firebaseAuth.getUid()).update("online", false).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        com.firebase.ui.auth.b.d().a(HomeActivity.this).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            public void onComplete(Task<Void> task) {
                                                signingIn = false;
                                                Toast.makeText(getApplicationContext(), "You are logged out successfully", Toast.LENGTH_LONG).show();
                                                signInText.setText("Sign In/Sign Up");
                                            }
                                        });
                                    }
                                });
                        }
                    }
                });
                // NotificationReceiver is started each time this branch runs, including after
                // every re-registration of the listener.
                startService(new Intent(this, NotificationReceiver.class));
                loadUserProfile();
            }
        });


        // These offline handlers are set on each call whatever the auth state, replacing the ones
        // from earlier calls, so the buttons do nothing until an update-check callback first
        // reaches this method.
        twoPlayersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                twoPlayersButton.startAnimation(twoPlayersAnimation);
                twoPlayersAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        launchingActivity = true;
                        // Passing OfflineMultiPlayer keeps the name fields visible in the dialog,
                        // and startGame then forwards both names.
                        showBoardSizeDialog(OfflineMultiPlayer.class);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
            }
        });



        singlePlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                singlePlayerButton.startAnimation(singlePlayerAnimation);
                singlePlayerAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        launchingActivity = true;
                        // For PlayWithComputer the dialog hides the name fields, and only the
                        // board size is sent.
                        showBoardSizeDialog(PlayWithComputer.class);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
            }
        });



        howToPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                howToPlayButton.startAnimation(howToPlayAnimation);
                howToPlayAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        launchingActivity = true;
                        // The rules screen opens directly, without the board-size dialog.
                        startActivity(new Intent(HomeActivity.this, HowToPlay.class));
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
            }
        });
    }

    /**
     * Reads the users document for the current uid and fills the profile views and cached count
     * strings only when name, timesLose, timesWon and imageURL are all present; a document missing
     * any of them leaves views and caches as they were.
     */
    private void loadUserProfile() {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        if(firebaseAuth.getCurrentUser()!=null) {
            firestore.collection("users").document(firebaseAuth.getUid()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    if(documentSnapshot.get("name") != null && documentSnapshot.get("timesLose") != null && documentSnapshot.get("timesWon") != null && documentSnapshot.get("imageURL") != null) {
                        // userName and the three count strings cache the shown values; for
                        // example, timesWon 3 gives the text "Times Won: 3" and timesWonCount "3",
                        // which is passed to the search screen.
                        nameText.setText("Name: " + documentSnapshot.get("name").toString());
                        userName = documentSnapshot.get("name").toString();
                        timesLoseText.setText("Times Lose: " + documentSnapshot.get("timesLose").toString());
                        timesLoseCount = documentSnapshot.get("timesLose").toString();
                        timesWonText.setText("Times Won: " + documentSnapshot.get("timesWon").toString());
                        timesWonCount = documentSnapshot.get("timesWon").toString();
                        timesPlayedText.setText("Times Played: " + documentSnapshot.get("timesPlayed").toString());
                        timesPlayedCount = documentSnapshot.get("timesPlayed").toString();
                        // The image URL and target view go to UserImageLoader, whose constructor
                        // is the only thing called.
                        new UserImageLoader(documentSnapshot.get("imageURL").toString(), afterUserImage);
                    }
                }
            });
        }
    }
    /**
     * Returns true only for an active network that reports connected; getActiveNetworkInfo returns
     * null when there is none.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if(activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            // Each check that finds a connection also marks the signed-in user online, so every
            // caller of this method refreshes presence too.
            setUserOnline();
        }

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Does nothing unless firebaseAuth.getCurrentUser() is non-null. It updates both the Firestore users
     * document and the Realtime Database path status/<id>.
     */
    private void setUserOnline() {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        FirebaseDatabase database = FirebaseDatabase.getInstance();

        if(firebaseAuth.getCurrentUser()!=null) {
            firestore.collection("users").document(firebaseAuth.getUid()).update("online", true);
            // status/<uid> is set true now, and onDisconnect registers a write of false that the
            // Realtime Database server performs when this client's connection drops.
            database.getReference("status/" + firebaseAuth.getUid()).setValue(true);
            database.getReference("status/" + firebaseAuth.getUid()).onDisconnect().setValue(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Update-flow results are handled fully here and return early, so the generic toast below
        // never shows for them; a cancelled or failed immediate update reruns checkForUpdate,
        // which can start the flow again.
        if(requestCode == updateRequestCode) {
            if(resultCode != RESULT_OK) {
                Log.d("Update Failed", "Update flow failed! Result code: " + resultCode);
                Toast.makeText(getApplicationContext(), "Please update to continue to play the game", Toast.LENGTH_LONG).show();
                checkForUpdate();
            } else {
                Toast.makeText(getApplicationContext(), "Updated Successfully", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Default message for anything not replaced below: a sign-in result other than RESULT_OK,
        // or an unrecognised request code.
        Toast toast = Toast.makeText(getApplicationContext(), "An error occurred, try again later", Toast.LENGTH_SHORT);
        if(requestCode == signInRequestCode) {
            com.firebase.ui.auth.f_2 response = com.firebase.ui.auth.f_2.a(data);

            if (resultCode == RESULT_OK) {
                // When this branch is taken, a users document is built with zeroed counters and
                // cleared invitation fields and written with set, which replaces any fields
                // already stored for that uid.
                if(response!=null && response.y()) {

                    final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

                    Map<String, Object> map = new HashMap<>();
                    // A null display name or photo URL becomes an empty string, so
                    // loadUserProfile's non-null check still passes for this document.
                    map.put("name", user.getDisplayName()!=null ? user.getDisplayName():"");
                    map.put("id", user.getUid());
                    map.put("timesLose", 0);
                    map.put("timesWon", 0);
                    map.put("timesPlayed", 0);
                    map.put("imageURL", user.getPhotoUrl()!=null ? user.getPhotoUrl().toString():"");
                    map.put("invitationState", false);
                    map.put("invitedBy", "");
                    map.put("acceptedState", false);
                    map.put("acceptedBy", "");
                    map.put("notAcceptedState", false);
                    map.put("left", false);
                    map.put("online", true);
                    Task<Void> setDocumentTask = db.collection("users").document(user.getUid()).set(map);
                    setDocumentTask.addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Toast.makeText(getApplicationContext(), "Created Account Successfully", Toast.LENGTH_SHORT).show();
                            // After the write, the update check rewires the screen and
                            // re-registers the auth listener, and the profile and presence are
                            // refreshed.
                            checkForUpdate();
                            loadUserProfile();
                            setUserOnline();
                        }
                    });
                    setDocumentTask.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Toast.makeText(getApplicationContext(), "Failed to create account", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Returns so the generic toast is skipped; the write's own listeners show
                    // their toasts.
                    return;
                } else {
                    // Other successful results keep the stored document, refresh presence and
                    // profile, and replace the default toast with a success message.
                    setUserOnline();
                    loadUserProfile();
                    toast = Toast.makeText(getApplicationContext(), "Successfully Logged in", Toast.LENGTH_SHORT);
                }
            }
        }
        toast.show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        onCreateAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.on_create_animation);
        twoPlayersAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.on_click_animation);
        onlineMultiplayerAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.on_click_animation);
        singlePlayerAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.on_click_animation);
        howToPlayAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.on_click_animation);
        loginAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.on_click_animation);
        signInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.on_click_animation);

        beforeLoginText = findViewById(R.id.beforeLoginText);
        beforeLoginText.startAnimation(onCreateAnimation);

        // firestore must be set before checkForUpdate runs, because its fallback reads through
        // this field.
        firestore = FirebaseFirestore.getInstance();
        privacyPolicyText = findViewById(R.id.privacyPolicy);
        privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPolicyText.setText(Html.fromHtml(getResources().getString(R.string.privacy_policy)));
        privacyPolicyText.startAnimation(onCreateAnimation);

        loginLayout = findViewById(R.id.login);
        loginLayout.startAnimation(onCreateAnimation);

        singlePlayerButton = findViewById(R.id.single_player);
        singlePlayerButton.startAnimation(onCreateAnimation);
        twoPlayersButton = findViewById(R.id.two_players);
        twoPlayersButton.startAnimation(onCreateAnimation);
        onlineMultiplayerButton = findViewById(R.id.onlineMultiplayer);
        onlineMultiplayerButton.startAnimation(onCreateAnimation);
        howToPlayButton = findViewById(R.id.howToPlay);
        howToPlayButton.startAnimation(onCreateAnimation);
        beforeUserImage = findViewById(R.id.beforeUserImage);
        beforeUserImage.startAnimation(onCreateAnimation);
        signInButton = findViewById(R.id.signIn);
        signInButton.startAnimation(onCreateAnimation);
        signInText = findViewById(R.id.signInText);
        signInText.startAnimation(onCreateAnimation);
        nameText = findViewById(R.id.name);
        nameText.startAnimation(onCreateAnimation);
        timesWonText = findViewById(R.id.timesWon);
        timesWonText.startAnimation(onCreateAnimation);
        timesLoseText = findViewById(R.id.timesLose);
        timesLoseText.startAnimation(onCreateAnimation);
        timesPlayedText = findViewById(R.id.timesPlayed);
        timesPlayedText.startAnimation(onCreateAnimation);
        afterUserImage = findViewById(R.id.afterUserImage);
        afterUserImage.startAnimation(onCreateAnimation);
        beforeLoggedInLayout = findViewById(R.id.beforeLoggedIn);
        beforeLoggedInLayout.startAnimation(onCreateAnimation);
        afterLoggedInLayout = findViewById(R.id.afterLoggedIn);
        afterLoggedInLayout.startAnimation(onCreateAnimation);

        // firebaseAuth must exist before setUserOnline and checkForUpdate below, which both read
        // the current user.
        firebaseAuth = FirebaseAuth.getInstance();

        com.onesignal.n1.p builder = com.onesignal.n1.o(this); // in onCreate of Home Activity
        builder.a(com.onesignal.n1.b0.Notification);
        builder.a(true);
        builder.a();
        com.onesignal.n1.e(true);
        com.onesignal.n1.f(true);
        // This placeholder label stays until the auth listener sets the sign-in or sign-out text.
        signInText.setText("Checking For Update...");
        setUserOnline();
        checkForUpdate();
    }

    @Override
    protected void onRestart() {
        // Returning from the stopped state runs onRestart and then onResume, so on that path both
        // methods' blocks execute and the update check runs twice.
        super.onRestart();

        setUserOnline();

        // An immediate update already in progress is resumed
        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> {
                    // A flow resumed here reports back to onActivityResult with updateRequestCode,
                    // like the first one.
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                        try {
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, updateRequestCode);
                        } catch ( IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                });
        checkForUpdate();

    }

    @Override
    protected void onResume() {
        super.onResume();


        // Marks the user online each time the screen returns to the foreground.
        setUserOnline();

        // An immediate update already in progress is resumed
        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> {
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                        try {
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, updateRequestCode);
                        } catch ( IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                });
        // Runs the full check again, which reloads the profile and registers the auth listener
        // anew.
        checkForUpdate();

    }

    @Override
    protected void onDestroy() {
        // Removing the listener before destruction stops FirebaseAuth from calling back into this
        // activity's views after it is gone.
        if (authStateListener != null) firebaseAuth.removeAuthStateListener(authStateListener);
        super.onDestroy();
    }

}
