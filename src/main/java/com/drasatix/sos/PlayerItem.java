/*
 * Holds one player row: display name, photo URL, id and play, win and loss counts. All are set
 * once in the constructor and only read through getters.
 */
package com.drasatix.sos;

public class PlayerItem {
    private String name;
    private String id;
    private String imageUrl;
    private int timesPlayed,timesWon,timesLose;

    /**
     * The id comes last in the arguments, unlike the field order; SearchActivity passes the user
     * document's id field there.
     */
    public PlayerItem(String name, String imageUrl, int timesPlayed, int timesWon, int timesLose, String id){

        this.name = name;
        this.imageUrl = imageUrl;
        this.timesPlayed = timesPlayed;
        this.timesWon = timesWon;
        this.timesLose = timesLose;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public int getTimesLose() {
        return timesLose;
    }

    public int getTimesPlayed() {
        return timesPlayed;
    }

    public int getTimesWon() {
        return timesWon;
    }
}
