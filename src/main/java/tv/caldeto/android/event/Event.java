/*
 * Gson-mapped model whose only field is filled from the JSON "type" key.
 */
package tv.caldeto.android.event;

import com.google.gson.annotations.SerializedName;

public class Event {

    @SerializedName("type")
    private String type;

    public String getType() {
        return type;
    }
}
