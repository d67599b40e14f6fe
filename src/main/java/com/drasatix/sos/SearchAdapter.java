/*
 * Shows a list of players as animated rows and sends an invitation to the player whose row is
 * tapped. Each bind fills a row from one PlayerItem and colours it by comparing that player's wins
 * with the user's own win count. A tap plays a bounce, and when it ends two Firestore updates mark
 * the player's user document as invited by the signed-in user. Once the invitation update
 * succeeds, the waiting dialog opens and stays open until refresh closes it.
 */
package com.drasatix.sos;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {

    private List<PlayerItem> items;
    private Context context;
    /**
     * Holds the item of the most recent bind only, so it does not identify a row the user later
     * taps; the click handler reads the id from the row's own TextView instead.
     */
    private PlayerItem currentItem;
    private FirebaseFirestore firestore;
    private WaitingProgressDialog waitingDialog;
    /**
     * Set only when a tap's animation ends, so getSelectedId returns null until the first tap
     * completes.
     */
    private String selectedId;
    /**
     * The user's own win count as text, parsed on every bind; it must hold a decimal integer or
     * Integer.parseInt throws NumberFormatException.
     */
    private String myWins;
    public SearchAdapter(List<PlayerItem> items, Context context,AppCompatActivity activity, String myWins) {
        this.items = items;
        this.context = context;
        this.myWins = myWins;
        firestore = FirebaseFirestore.getInstance();
        waitingDialog = new WaitingProgressDialog(activity);
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SearchViewHolder searchViewHolder, int position) {
        currentItem = items.get(position);
       // One animation instance per bind is shared by every view of the row, so they all bounce
       // together.
       Animation bounce = AnimationUtils.loadAnimation(context,R.anim.bounce_zoom_in);
        searchViewHolder.nameText.setText(currentItem.getName());
        searchViewHolder.nameText.startAnimation(bounce);
        searchViewHolder.timesWonText.setText("Times Won : "+currentItem.getTimesWon());
        searchViewHolder.timesWonText.startAnimation(bounce);
        searchViewHolder.timesPlayedText.setText("Times Played : "+currentItem.getTimesPlayed());
        searchViewHolder.timesPlayedText.startAnimation(bounce);
        searchViewHolder.timesLostText.setText("Times Lose : "+currentItem.getTimesLose());
        searchViewHolder.timesLostText.startAnimation(bounce);
        searchViewHolder.idText.setText(currentItem.getId());
        searchViewHolder.itemView.startAnimation(bounce);
        // Constructed only for the side effect of loading the image into the row's ImageView; the
        // instance is not kept.
        new UserImageLoader(currentItem.getImageUrl(),searchViewHolder.imageView);
        // Colour the row by comparing the other player's wins with our own
        int myWin = Integer.parseInt(myWins);
        int theirWin = currentItem.getTimesWon();
        // For example, with myWins "5" a player with 3 wins gets the easy background, one with 8
        // the hard one and one with 5 the medium one.
        if(myWin > theirWin)
            searchViewHolder.backgroundLayout.setBackgroundResource(R.drawable.easy_background);
        else if(myWin < theirWin)
            searchViewHolder.backgroundLayout.setBackgroundResource(R.drawable.hard_background);
        else if(myWin == theirWin)
            searchViewHolder.backgroundLayout.setBackgroundResource(R.drawable.medium_background);
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_layout, parent, false);
        return new SearchViewHolder(view);
    }
    public class SearchViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameText;
        TextView timesWonText;
        TextView timesPlayedText;
        TextView timesLostText;
        TextView idText;
        LinearLayout backgroundLayout;

        public SearchViewHolder(View itemView) {
            super(itemView);
            idText = itemView.findViewById(R.id.id);
            imageView = itemView.findViewById(R.id.image);
            nameText = itemView.findViewById(R.id.name);
            timesLostText = itemView.findViewById(R.id.timesLose);
            timesPlayedText = itemView.findViewById(R.id.timesPlayed);
            timesWonText = itemView.findViewById(R.id.timesWon);
            backgroundLayout = itemView.findViewById(R.id.background);
            // The listener is set once per holder, and holders are reused for other positions, so
            // it reads the id from idText at tap time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Animation bounce = AnimationUtils.loadAnimation(context, R.anim.bounce);
                    itemView.startAnimation(bounce);
                    bounce.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The writes wait for the bounce to end; the id shown in the row is
                            // used as the user document id.
                            selectedId = idText.getText().toString();
                            // This write's result is not observed, and only the second update
                            // drives the toast and dialog; getCurrentUser() must be non-null here.
                            firestore.collection("users").document(selectedId).update("invitedBy", FirebaseAuth.getInstance().getCurrentUser().getUid());
                            firestore.collection("users").document(selectedId).update("invitationState" ,true)
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            Toast.makeText(context, "Successfully sent invitation", Toast.LENGTH_SHORT).show();
                                            waitingDialog.showWaitingDialog();
                                        }

                                    });

                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }        

            });

        }
    }
    /**
     * Dismisses the waiting dialog opened after a successful invitation.
     */
    public void refresh(){
        waitingDialog.dismissDialog();
    }
    public String getSelectedId() {
        return selectedId;
    }
    public ProgressDialog getProgressDialog(){return waitingDialog.getDialog();}
}
