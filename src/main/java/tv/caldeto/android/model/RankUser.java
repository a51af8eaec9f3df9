/*
 * User with ranking data: rank position, point change and rank type, added to the fields it
 * inherits from User.
 */
package tv.caldeto.android.model;

import com.google.gson.annotations.SerializedName;

public class RankUser extends User {
    @SerializedName("rank")
    private int rank;

    @SerializedName("delta_point")
    private int deltaPoint;

    /**
     * Unlike the snake_case keys elsewhere, this JSON key is camelCase "rankType", so the JSON
     * must use that exact spelling.
     */
    @SerializedName("rankType")
    private String rankType;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getDeltaPoint() {
        return deltaPoint;
    }

    public void setDeltaPoint(int deltaPoint) {
        this.deltaPoint = deltaPoint;
    }

    public String getRankType() {
        return rankType;
    }

    public void setRankType(String rankType) {
        this.rankType = rankType;
    }
}
