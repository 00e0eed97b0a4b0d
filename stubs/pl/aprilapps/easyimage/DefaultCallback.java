package pl.aprilapps.easyimage;

import java.io.File;
import java.util.List;

/**
 * Stand-in for the EasyImage picker library, which no registry serves: what a pick hands back to
 * the screen that asked for it.
 */
public abstract class DefaultCallback {
    public abstract void onImagePickerError(Exception e, EasyImage.ImageSource source, int type);

    public abstract void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type);

    public abstract void onCanceled(EasyImage.ImageSource source, int type);
}
