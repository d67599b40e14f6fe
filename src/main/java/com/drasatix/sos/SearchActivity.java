/*
 * Lists other signed-in players whose users document has online true, and runs the invitation
 * handshake with them through flags on each player's users document. Once FirebaseAuth reports a
 * user, the listener set in onCreate attaches two snapshot listeners to that user's own document,
 * one for incoming invitations and one for the answer to an invitation this user sent. It then
 * reads the user's timesWon to build the SearchAdapter and load the list. Accepting writes a
 * multiplayer document and sends both players to OnlineMultiPlayer, the invitee with accepted
 * "false" and the inviter with "true". Typing re-queries and filters by name, a swipe reloads, and
 * presence is written on create, restart and resume.
 */
package com.drasatix.sos;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private SearchAdapter adapter;
    /**
     * Handed to SearchAdapter when it is built; both loaders clear and refill this same list and
     * then notify the adapter, rather than assigning a new list.
     */
    private List<PlayerItem> players = new ArrayList<>();
    EditText searchInput;
    /**
     * Latest search text; the query callback reads it when the query returns, so a slow earlier
     * query is filtered by the newest text.
     */
    String searchQuery;
    FirebaseAuth auth;
    /**
     * Both fields hold FirebaseFirestore.getInstance(), the default instance; searchFirestore is
     * used only by the search box.
     */
    FirebaseFirestore searchFirestore;
    FirebaseFirestore firestore;
    SwipeRefreshLayout refreshLayout;
    boolean gameStarted;
    boolean activityStarted = false;
    String opponentName;
    String opponentId;
    /**
     * responseDocument and userDocument both point at users/<own uid>; each listener's
     * registration is kept so it can be removed on sign-out and in onDestroy.
     */
    DocumentReference responseDocument;
    DocumentReference userDocument;
    ListenerRegistration responseListener;
    ListenerRegistration userListener;
    FirebaseAuth.AuthStateListener authStateListener;

    /**
     * Holds the latest incoming-invitation dialog so the No button and an invitationState "false"
     * snapshot can dismiss it.
     */
    AlertDialog invitationDialog;
    RelativeLayout searchBar;
    ImageView backButton;
    TextView noOnlineText;
    ProgressBar progressBar;
    Animation onCreateAnimation;

    /**
     * Watches this user's own users document for an incoming invitation. When invitationState
     * reads "true", it loads the inviter named by invitedBy and, if the screen is started, asks
     * whether to play; when it reads "false", an open invitation dialog is closed. It must run
     * only while signed in, since it reads auth.getUid(); the auth listener calls it on each
     * signed-in report.
     */
    private void listenForInvitation(){
        userDocument = FirebaseFirestore.getInstance().collection("users").document(auth.getUid());
        userListener = userDocument
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(final DocumentSnapshot snapshot, FirebaseFirestoreException e) {
                        // Local means the snapshot includes this client's writes not yet confirmed
                        // by the server, such as the flag updates below; the value is only logged.
                        String source = snapshot != null && snapshot.getMetadata().hasPendingWrites() ? "Local" : "Server";
                        Log.e("Source",source);
                        if (snapshot == null) return;
                        // String.valueOf accepts a Boolean or a String: true and "true" both give
                        // "true", while a missing field gives "null", which matches neither
                        // branch, so nothing happens.
                        if (String.valueOf(snapshot.get("invitationState")).equals("true") && auth.getCurrentUser() != null) {
                            // Stored in a field because the Yes handler reads it later; a newer
                            // invitation that arrives before the answer replaces it.
                            opponentId = snapshot.get("invitedBy").toString();
                            FirebaseFirestore.getInstance().collection("users").document(opponentId).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                @Override
                                public void onSuccess(DocumentSnapshot documentSnapshot) {
                                    // The inviter's name is fetched first so the question can show
                                    // it.
                                    opponentName = documentSnapshot.get("name").toString();
                                    Toast.makeText(getApplicationContext(), "Successfully got invitation", Toast.LENGTH_SHORT).show();
                                    // If the screen is stopped, no dialog appears and nothing is
                                    // written back, so invitationState stays true on the document.
                                    if (activityStarted) {
                                        AlertDialog.Builder invitationDialogBuilder;
                                        // Lollipop and newer use the platform Material alert
                                        // theme; older versions fall back to the default dialog
                                        // theme.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                            invitationDialogBuilder = new AlertDialog.Builder(SearchActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                                        else
                                            invitationDialogBuilder = new AlertDialog.Builder(SearchActivity.this);
                                        invitationDialogBuilder
                                                .setMessage("Do you want to play with " + opponentName + " ?");
                                        invitationDialogBuilder.setTitle("Invitation");
                                        // Not cancelable, so Back and outside taps do not close
                                        // it; only Yes, No or an invitationState "false" snapshot
                                        // do.
                                        invitationDialogBuilder.setCancelable(false);
                                        invitationDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            // AlertDialog closes itself after a button click, so
                                            // the onDismiss reset further below also runs for Yes,
                                            // alongside the writes started here.
                                            public void onClick(DialogInterface dialog, int which) {

                                                // User accepted the invitation from opponent so grid is made for both the players and user is redirected to Multiplayer activity

                                                final Map<String, Object> data = new HashMap<>();
                                                // The inviter is playerOne and gets the first turn;
                                                // this user, who accepted, is playerTwo.
                                                data.put("playerOne", opponentId);
                                                data.put("playerTwo", auth.getUid());

                                                Map<String, Object> location = new HashMap<>();
                                                // Row and column -1 lie outside any grid index; both
                                                // are stored as strings, not numbers.
                                                location.put("rowIndex", "-1");
                                                location.put("columnIndex", "-1");
                                                data.put("location", location);

                                                // Scores are keyed per player id, e.g. uid "ab" gets
                                                // the field "Score For ab"; both start at 0.
                                                String scoreFieldOne = "Score For " + auth.getUid();
                                                String scoreFieldTwo = "Score For " + opponentId;

                                                data.put(scoreFieldOne, 0);
                                                data.put(scoreFieldTwo, 0);
                                                data.put("turn", opponentId);
                                                data.put("won", "");
                                                // The game document id is the inviter id followed by
                                                // the invitee id, e.g. "x" and "y" give "xy"; set
                                                // replaces anything already stored under that id.
                                                final Task<Void> createTask = firestore.collection("multiplayer")
                                                        .document(opponentId + auth.getUid())
                                                        .set(data);
                                                createTask.addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void aVoid) {
                                                        Toast.makeText(getApplicationContext(), "Game Created Successfully\n", Toast.LENGTH_SHORT).show();
                                                        // These updates are not awaited. Setting
                                                        // acceptedState true on the inviter's document is
                                                        // what its listenForInvitationResponse reacts to,
                                                        // and it reads acceptedBy as the opponent id.
                                                        firestore.collection("users").document(opponentId).update("acceptedBy", auth.getCurrentUser().getUid());
                                                        firestore.collection("users").document(opponentId).update("acceptedState", true);
                                                        // Clearing invitationState here also fires this
                                                        // user's own invitation listener with "false".
                                                        firestore.collection("users").document(auth.getCurrentUser().getUid()).update("invitationState", false);
                                                        // The game opens only after left false is confirmed
                                                        // for this user.
                                                        firestore.collection("users").document(auth.getUid()).update("left",false).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                            @Override
                                                            public void onSuccess(Void aVoid) {
                                                                Intent i = new Intent(getApplicationContext(), OnlineMultiPlayer.class);
                                                                // The id comes from the invitation snapshot captured
                                                                // when the dialog was built; this side passes
                                                                // accepted "false", and the inviter's side passes
                                                                // "true".
                                                                i.putExtra("opponentID", snapshot.get("invitedBy").toString());
                                                                i.putExtra("accepted","false");
                                                                startActivity(i);

                                                            }
                                                        });


                                                    }
                                                });
                                                // On failure only a toast appears; the dialog is
                                                // already closed and no flags are written here.
                                                createTask.addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(Exception e) {
                                                        Toast.makeText(getApplicationContext(), "Failed To add multiplayer data due to :" + e.toString(), Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        });
                                        invitationDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                // User declines the invitation so the inviter's response listener gets triggered through notAcceptedState
                                                invitationDialog.dismiss();
                                                // acceptedState is set false alongside, so the
                                                // inviter's listener takes the denial branch rather
                                                // than the acceptance one, which it checks first.
                                                if (snapshot.get("invitedBy") != null) {
                                                    firestore.collection("users").document(snapshot.get("invitedBy").toString()).update("acceptedState", false);
                                                    firestore.collection("users").document(snapshot.get("invitedBy").toString()).update("notAcceptedState", true);
                                                }
                                                Toast.makeText(getApplicationContext(), "sent message of declined invitation", Toast.LENGTH_SHORT).show();
                                                if (auth.getCurrentUser() != null) {
                                                    firestore.collection("users").document(auth.getCurrentUser().getUid()).update("acceptedState", false);
                                                    firestore.collection("users").document(auth.getCurrentUser().getUid()).update("invitationState", false);
                                                }
                                            }
                                        });
                                        invitationDialog = invitationDialogBuilder.create();
                                        invitationDialog.show();
                                        // Runs however the dialog closes, whether after Yes, after
                                        // No or on an invitationState "false" snapshot. It sets
                                        // all three flags false on both this user's and the
                                        // inviter's documents.
                                        invitationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (auth.getCurrentUser() != null) {
                                                    firestore.collection("users").document(auth.getCurrentUser().getUid()).update("invitationState", false);
                                                    firestore.collection("users").document(auth.getCurrentUser().getUid()).update("acceptedState", false);
                                                    firestore.collection("users").document(auth.getCurrentUser().getUid()).update("notAcceptedState", false);
                                                }
                                                if (snapshot.get("invitedBy") != null) {
                                                    firestore.collection("users").document(snapshot.get("invitedBy").toString()).update("invitationState", false);
                                                    firestore.collection("users").document(snapshot.get("invitedBy").toString()).update("acceptedState", false);
                                                    firestore.collection("users").document(snapshot.get("invitedBy").toString()).update("notAcceptedState", false);
                                                }
                                            }
                                        });
                                    }
                                }
                            });

                        } else if(String.valueOf(snapshot.get("invitationState")).equals("false")) {
                            // A false written by another client, such as the reset in
                            // setInvitationDismissListener on the selected player's document,
                            // closes the question still open here.
                            if(invitationDialog != null){
                                invitationDialog.dismiss();
                            }
                        }
                    }
                });
    }

    /**
     * Marks the user online in two stores: the Firestore online flag that both player queries
     * filter on, and the Realtime Database status/<uid> node. It reads FirebaseAuth.getInstance()
     * directly rather than the auth field, so it works in onCreate before that field is set. It
     * does nothing when no user is signed in.
     */
    private void setOnlineStatus(){
        // This local shadows the firestore field, which is still null when onCreate calls this
        // method.
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if(user != null) {
            firestore.collection("users").document(user.getUid()).update("online", true);
            // Status stays true while connected and is reset to false once the connection drops
            database.getReference("status/" + user.getUid()).setValue(true);
            database.getReference("status/" + user.getUid()).onDisconnect().setValue(false);
        }
    }

    /**
     * Re-reads every users document with online true and refills players with each one that has a
     * non-empty name and is not the current user. It then shows the empty-state text if none
     * qualified. It is called right after the adapter is built and on each swipe refresh.
     */
    private void loadOnlinePlayers(){
        players.clear();
        noOnlineText.setVisibility(View.INVISIBLE);
        Query query = firestore.collection("users").whereEqualTo("online",true);
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    for (DocumentSnapshot document : task.getResult()) {
                        // A qualifying document must also hold imageURL, timesPlayed, timesWon,
                        // timesLose and id; counts go through their string form, e.g. a stored 3
                        // becomes "3" and then 3.
                        if (document != null && document.get("name") != null && !document.get("name").equals("") && !document.getId().equals(auth.getCurrentUser().getUid())){
                            players.add(new PlayerItem(document.get("name").toString(),document.get("imageURL").toString(),Integer.parseInt(document.get("timesPlayed").toString()),Integer.parseInt(document.get("timesWon").toString()),Integer.parseInt(document.get("timesLose").toString()),document.get("id").toString()));
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // Zero rows, e.g. when the only online user is this one, shows the empty-state
                    // text.
                    if (players.size() < 1) {
                        noOnlineText.setVisibility(View.VISIBLE);
                    } else {
                        noOnlineText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    Toast.makeText(getApplicationContext(),"An error occured",Toast.LENGTH_SHORT).show();
                }
                // The load is over either way, so both spinners stop.
                progressBar.setVisibility(View.INVISIBLE);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * When the adapter's waiting dialog closes, refreshes the adapter and sets the three
     * invitation flags false on this user's document and on the document of
     * adapter.getSelectedId(). Must run after the adapter is built, which the auth listener
     * ensures by calling it right after construction.
     */
    private void setInvitationDismissListener(){
        adapter.getProgressDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                adapter.refresh();
                firestore.collection("users").document(auth.getCurrentUser().getUid()).update("invitationState", false);
                firestore.collection("users").document(auth.getCurrentUser().getUid()).update("acceptedState", false);
                firestore.collection("users").document(auth.getCurrentUser().getUid()).update("notAcceptedState", false);
                firestore.collection("users").document(adapter.getSelectedId()).update("invitationState", false);
                firestore.collection("users").document(adapter.getSelectedId()).update("acceptedState", false);
                firestore.collection("users").document(adapter.getSelectedId()).update("notAcceptedState", false);
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Presence is written before the layout is set; setOnlineStatus depends on no view and not
        // on the auth field.
        setOnlineStatus();
        setContentView(R.layout.activity_search);

        onCreateAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.on_create_animation);

        auth = FirebaseAuth.getInstance();
        searchFirestore = FirebaseFirestore.getInstance();
        firestore = FirebaseFirestore.getInstance();
        refreshLayout = findViewById(R.id.refresh);
        noOnlineText = findViewById(R.id.noOnline);
        // Hidden until a load or search finds no players.
        noOnlineText.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.loading);
        // Setting layout for Recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        // Setting the edit text view for search  of player by Name
        searchInput = findViewById(R.id.search);
        // The spinner stays until loadOnlinePlayers finishes or a search returns no matches.
        progressBar.setVisibility(View.VISIBLE);

        searchBar = findViewById(R.id.searchBar);
        players.clear();
        searchBar.startAnimation(onCreateAnimation);

        // Setting onClickListener to the back button
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.super.onBackPressed();
            }
        });

        //Adding a TextChangedListener to the Edit text for handling search
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                noOnlineText.setVisibility(View.GONE);
                searchQuery = s.toString();
                searchFirestore.collection("users").whereEqualTo("online",true).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        // A failed query changes nothing: the list, spinner and text stay as they
                        // were.
                        if(task.isSuccessful()){
                            players.clear();
                            for (DocumentSnapshot document : task.getResult()) {
                                if (document != null && document.get("name") != null && !document.get("name").equals("")  && document.get("name").toString().toLowerCase().contains(searchQuery.toLowerCase())&&!document.getId().equals(auth.getCurrentUser().getUid()))  {
                                    players.add(new PlayerItem(document.get("name").toString(),document.get("imageURL").toString(),Integer.parseInt(document.get("timesPlayed").toString()),Integer.parseInt(document.get("timesWon").toString()),Integer.parseInt(document.get("timesLose").toString()),document.get("id").toString()));
                                    if(adapter != null)adapter.notifyDataSetChanged();
                                }
                            }
                            // Only an empty result hides the spinner and shows the text; a
                            // non-empty one leaves the text hidden from the start of this edit and
                            // the spinner as it was.
                            if(players.size()<1){
                                if(adapter != null)adapter.notifyDataSetChanged();
                                progressBar.setVisibility(View.GONE);
                                noOnlineText.setVisibility(View.VISIBLE);

                            }
                        }
                    }
                });
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOnlinePlayers();
            }
        });
        // Firebase calls this once on registration with the current state, and again on each
        // sign-in or sign-out. Sign-out removes both document listeners. A signed-in report
        // attaches both listeners, then reads the user's document and builds the adapter from its
        // timesWon.
        auth.addAuthStateListener(authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                if (firebaseAuth.getCurrentUser() == null) {
                    if (responseListener != null) {
                        responseListener.remove();
                    }
                    if (userListener != null) {
                        userListener.remove();
                    }
                } else {
                    listenForInvitation();
                    listenForInvitationResponse();
                    firestore.collection("users").document(auth.getUid()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {

                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            Log.e("timesWon",documentSnapshot.get("timesWon").toString());
                            // The adapter gets the same players list object; timesWon is passed as
                            // text.
                            adapter = new SearchAdapter(players, getApplicationContext(),SearchActivity.this,documentSnapshot.get("timesWon").toString());
                            loadOnlinePlayers();
                            // Must follow adapter creation, since the dialog it hooks comes from
                            // the adapter.
                            setInvitationDismissListener();
                            recyclerView.setAdapter(adapter);
                        }
                    });
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // activityStarted is true only between onStart and onStop. It gates the invitation dialog
        // and both navigations to the game. The auth and document listeners go with the screen.
        activityStarted = false;
        auth.removeAuthStateListener(authStateListener);
        if (responseListener != null) {
            responseListener.remove();
        }
        if (userListener != null) {
            userListener.remove();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onResume runs after every onRestart, so a restart writes presence twice, both times with
        // the same values.
        setOnlineStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setOnlineStatus();
    }

    @Override
    protected void onStart() {
        activityStarted = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        activityStarted = false;
        super.onStop();
    }

    /**
     * Watches the same users document as listenForInvitation, here for the answer to an invitation
     * this user sent. acceptedState "true" while the screen is started resets this user's flags
     * and opens OnlineMultiPlayer against acceptedBy. notAcceptedState "true" clears the flags on
     * this document and on the acceptedBy document. It is called from the auth listener on each
     * signed-in report.
     */
    public void listenForInvitationResponse(){
        responseDocument = FirebaseFirestore.getInstance().collection("users").document(auth.getUid());
        responseListener = responseDocument
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(final DocumentSnapshot snapshot, FirebaseFirestoreException e) {
                        if (snapshot == null) return;
                        // An acceptance seen while stopped is not handled here; the listener fires
                        // again only when the document changes.
                        if ((String.valueOf(snapshot.get("acceptedState")).equals("true")) && activityStarted) {
                            Toast.makeText(getApplicationContext(), "Invitation accepted", Toast.LENGTH_SHORT).show();
                            if (adapter != null) adapter.refresh();
                            firestore.collection("users").document(auth.getUid()).update("left",false);
                            firestore.collection("users").document(auth.getUid()).update("invitationState", false);
                            // The game opens only once the acceptedState false write succeeds;
                            // that write fires this listener again with "false", so this branch
                            // does not repeat.
                            firestore.collection("users").document(auth.getUid()).update("acceptedState", false).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    gameStarted = true;
                                    // Checked again because the screen may have stopped while the
                                    // write was in flight.
                                    if (activityStarted) {

                                        Intent i = new Intent(getApplicationContext(), OnlineMultiPlayer.class);
                                        // acceptedBy holds the invitee's id, written by its Yes
                                        // handler.
                                        i.putExtra("opponentID", snapshot.get("acceptedBy").toString());
                                        i.putExtra("accepted","true");
                                        startActivity(i);

                                    }
                                }
                            });
                        } else if(String.valueOf(snapshot.get("notAcceptedState")).equals("true")) {
                            // A denial is handled whether or not the screen is started, unlike an
                            // acceptance.
                            Toast.makeText(getApplicationContext(), "Invitation Denied", Toast.LENGTH_SHORT).show();
                            firestore.collection("users").document(auth.getUid()).update("acceptedState", false);
                            firestore.collection("users").document(auth.getUid()).update("invitationState", false);
                            firestore.collection("users").document(auth.getUid()).update("notAcceptedState", false);
                            // Also clears flags on the user named by acceptedBy, when that field
                            // exists.
                            if (snapshot.get("acceptedBy") != null) {
                                firestore.collection("users").document(snapshot.get("acceptedBy").toString()).update("acceptedState", false);
                                firestore.collection("users").document(snapshot.get("acceptedBy").toString()).update("invitationState", false);
                            }
                            if (adapter != null) adapter.refresh();
                        }
                    }
                });
    }
}
