// Stand-in for RxGalleryFinal's ImageLoaderType: the library the gallery screen draws its
// thumbnails with. The stand-in gallery has no screen, so the choice is only taken.
package cn.finalteam.rxgalleryfinal.imageloader;

public enum ImageLoaderType {
    FRESCO
}
