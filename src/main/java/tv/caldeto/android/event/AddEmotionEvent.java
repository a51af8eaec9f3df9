/*
 * Carries a single Emotion, set only in the constructor and returned unchanged by getEmotion.
 */
package tv.caldeto.android.event;

import tv.caldeto.android.model.Emotion;

/**
 * 添加新表情event
 */

public class AddEmotionEvent  {

    private Emotion emotion;

    public AddEmotionEvent(Emotion emotion) {
        this.emotion = emotion;
    }

    public Emotion getEmotion() {
        return emotion;
    }
}
