// Stand-in for the unserved StfalconImageViewer library: the caller's loader that fills an
// ImageView of the viewer with one image.
package com.stfalcon.imageviewer.loader;

import android.widget.ImageView;

public interface ImageLoader<T> {
    void loadImage(ImageView imageView, T image);
}
