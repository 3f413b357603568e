// Stand-in for RxGalleryFinal's MediaBean: one picked image, by its file path.
package cn.finalteam.rxgalleryfinal.bean;

public class MediaBean {
    private String originalPath;

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    @Override
    public String toString() {
        return originalPath;
    }
}
