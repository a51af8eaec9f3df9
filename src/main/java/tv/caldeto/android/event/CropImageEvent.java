/*
 * Pairs an image path with an int crop mode, both set in the constructor and returned by getters;
 * no constants are defined here, so any int is accepted as the mode.
 */
package tv.caldeto.android.event;

public class CropImageEvent {

    private String cropImagePath;
    private int cropMode;

    public CropImageEvent(String cropImagePath,int cropMode){
        this.cropImagePath = cropImagePath;
        this.cropMode = cropMode;
    }

    public String getCropImagePath() {
        return cropImagePath;
    }

    public int getCropMode() {
        return cropMode;
    }
}
