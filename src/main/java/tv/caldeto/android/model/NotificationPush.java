/*
 * Holds one push notification's fields and packs them two ways: as a Parcel through writeToParcel
 * and the Parcel constructor, or as string-valued Bundle extras. There are two Bundle builders,
 * recall and native, and each writes fixed "0"/"1" strings for the sound, lights, vibration,
 * visibility, heads-up, recall and native flags instead of copying the boolean fields.
 * writeToParcel and the Parcel constructor must handle fields in the same order, because Parcel
 * values are read back by position.
 */
package tv.caldeto.android.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Push Notification model
 */
public class NotificationPush implements Parcelable {
    /**
     * Bundle keys used by both extras builders.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_THUMBNAIL = "thumbnail";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_BODY = "body";
    public static final String EXTRA_BOARD_NAME = "board_name";
    public static final String EXTRA_CARD_TYPE = "card_type";
    public static final String EXTRA_VISIBILITY = "visibility";
    public static final String EXTRA_ENABLE_LIGHTS = "enable_lights";
    public static final String EXTRA_ENABLE_SOUND = "enable_sound";
    public static final String EXTRA_ENABLE_VIBRATION = "enable_vibration";
    public static final String EXTRA_FORCE_HEADS_UP = "force_heads_up";
    public static final String EXTRA_IS_RECALL = "is_recall";
    public static final String EXTRA_IS_NATIVE_PUSH = "is_native_push";

    /**
     * Card type codes are kept as strings; cardType itself is copied through unchanged.
     */
    public static final String CARD_SYSTEM_PUSH = "0";
    public static final String CARD_SMALL_PUSH = "1";
    public static final String CARD_BIG_PUSH = "2";

    private String url;
    private String type;
    private String id;
    private String title;
    private String body;
    private String boardName;
    private String cardType;
    private String thumbnail;
    /**
     * Defaults for a newly built object: visibility 1, with sound, vibration and lights on, and
     * forceHeadsUp, recall and nativePush off.
     */
    private int visibility = 1;
    private boolean sound = true;
    private boolean vibration = true;
    private boolean lights = true;
    private boolean forceHeadsUp;
    private boolean recall;
    private boolean nativePush;

    public NotificationPush() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        // Falls back to a fixed title when title is null or empty. The extras builders and
        // writeToParcel use the raw field, so they can still carry a null or empty title.
        return TextUtils.isEmpty(title) ? "Opera 6chan" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public boolean isSound() {
        return sound;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public boolean isVibration() {
        return vibration;
    }

    public void setVibration(boolean vibration) {
        this.vibration = vibration;
    }

    public boolean isLights() {
        return lights;
    }

    public void setLights(boolean lights) {
        this.lights = lights;
    }

    public boolean isForceHeadsUp() {
        return forceHeadsUp;
    }

    public void setForceHeadsUp(boolean forceHeadsUp) {
        this.forceHeadsUp = forceHeadsUp;
    }

    public boolean isRecall() {
        return recall;
    }

    public void setRecall(boolean recall) {
        this.recall = recall;
    }

    public boolean isNativePush() {
        return nativePush;
    }

    public void setNativePush(boolean nativePush) {
        this.nativePush = nativePush;
    }

    public String getBoardName() {
        return boardName;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    /**
     * Recall extras: every flag except is_recall is "0", and is_recall is "1". All values are
     * strings, and none of them depend on the boolean fields of this object.
     */
    public Bundle getRecallPushExtras() {
        Bundle extras = new Bundle();

        extras.putString(EXTRA_URL, url);
        extras.putString(EXTRA_TYPE, type);
        extras.putString(EXTRA_ID, id);
        extras.putString(EXTRA_THUMBNAIL, thumbnail);
        extras.putString(EXTRA_TITLE, title);
        extras.putString(EXTRA_BODY, body);
        extras.putString(EXTRA_BOARD_NAME, boardName); // Can be null
        extras.putString(EXTRA_CARD_TYPE, cardType);
        extras.putString(EXTRA_ENABLE_SOUND, "0");
        extras.putString(EXTRA_VISIBILITY, "0");
        extras.putString(EXTRA_ENABLE_LIGHTS, "0");
        extras.putString(EXTRA_FORCE_HEADS_UP, "0");
        extras.putString(EXTRA_ENABLE_VIBRATION, "0");
        extras.putString(EXTRA_IS_RECALL, "1");
        extras.putString(EXTRA_IS_NATIVE_PUSH, "0");

        return extras;
    }

    /**
     * Native extras: sound, visibility, lights and vibration are "1", heads-up is "0", recall is
     * "0" and native is "1". Bundle entries are looked up by key, so the put order, which differs
     * from the recall builder, has no effect.
     */
    public Bundle getNativePushExtras() {
        Bundle extras = new Bundle();

        extras.putString(EXTRA_URL, url);
        extras.putString(EXTRA_TYPE, type);
        extras.putString(EXTRA_ID, id);
        extras.putString(EXTRA_THUMBNAIL, thumbnail);
        extras.putString(EXTRA_TITLE, title);
        extras.putString(EXTRA_BODY, body);
        extras.putString(EXTRA_BOARD_NAME, boardName); // Can be null
        extras.putString(EXTRA_ENABLE_SOUND, "1");
        extras.putString(EXTRA_VISIBILITY, "1");
        extras.putString(EXTRA_ENABLE_LIGHTS, "1");
        extras.putString(EXTRA_FORCE_HEADS_UP, "0");
        extras.putString(EXTRA_ENABLE_VIBRATION, "1");
        extras.putString(EXTRA_IS_RECALL, "0");
        extras.putString(EXTRA_IS_NATIVE_PUSH, "1");
        extras.putString(EXTRA_CARD_TYPE, cardType);

        return extras;
    }


    @Override
    public int describeContents() {
        // Zero, because the object holds only strings, ints and bytes and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.body);
        dest.writeString(this.url);
        dest.writeString(this.type);
        dest.writeString(this.thumbnail);
        dest.writeInt(this.visibility);
        // Each boolean becomes a 1 or 0 byte, and the constructor reads any nonzero byte back as
        // true.
        dest.writeByte(this.sound ? (byte) 1 : (byte) 0);
        dest.writeByte(this.vibration ? (byte) 1 : (byte) 0);
        dest.writeByte(this.lights ? (byte) 1 : (byte) 0);
        dest.writeByte(this.forceHeadsUp ? (byte) 1 : (byte) 0);
        dest.writeByte(this.recall ? (byte) 1 : (byte) 0);
        dest.writeByte(this.nativePush ? (byte) 1 : (byte) 0);
        dest.writeString(this.boardName);
        dest.writeString(this.cardType);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. A mismatch would silently assign
     * values to the wrong fields.
     */
    protected NotificationPush(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.body = in.readString();
        this.url = in.readString();
        this.type = in.readString();
        this.thumbnail = in.readString();
        this.visibility = in.readInt();
        this.sound = in.readByte() != 0;
        this.vibration = in.readByte() != 0;
        this.lights = in.readByte() != 0;
        this.forceHeadsUp = in.readByte() != 0;
        this.recall = in.readByte() != 0;
        this.nativePush = in.readByte() != 0;
        this.boardName = in.readString();
        this.cardType = in.readString();
    }

    /**
     * The Parcelable framework uses this to rebuild instances from a Parcel and to allocate typed
     * arrays of them.
     */
    public static final Parcelable.Creator<NotificationPush> CREATOR = new Parcelable.Creator<NotificationPush>() {
        @Override
        public NotificationPush createFromParcel(Parcel source) {
            return new NotificationPush(source);
        }

        @Override
        public NotificationPush[] newArray(int size) {
            return new NotificationPush[size];
        }
    };
}
