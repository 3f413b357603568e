// Stand-in for RxGalleryFinal, the phone's gallery picker. There is no gallery screen: openGallery
// picks the images already chosen (selected) and then the .jpg/.jpeg/.png files of the device's
// pictures folder in name order, up to maxSize, and hands them on the main thread to the subscriber
// as an ImageMultipleResultEvent (onError when there is no image).
package cn.finalteam.rxgalleryfinal;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RxGalleryFinal {
    private int maxSize = 1;
    private List<MediaBean> selected = new ArrayList<MediaBean>();
    private RxBusResultDisposable<ImageMultipleResultEvent> subscriber;

    private RxGalleryFinal() {
    }

    public static RxGalleryFinal with(Context context) {
        return new RxGalleryFinal();
    }

    /** Pick images (the only kind of file this gallery holds). */
    public RxGalleryFinal image() {
        return this;
    }

    /** Pick several images, up to maxSize. */
    public RxGalleryFinal multiple() {
        return this;
    }

    public RxGalleryFinal selected(List<MediaBean> selected) {
        this.selected = new ArrayList<MediaBean>(selected);
        return this;
    }

    public RxGalleryFinal maxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public RxGalleryFinal imageLoader(ImageLoaderType imageLoaderType) {
        return this;
    }

    public RxGalleryFinal subscribe(RxBusResultDisposable<ImageMultipleResultEvent> subscriber) {
        this.subscriber = subscriber;
        return this;
    }

    public void openGallery() {
        final File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        final List<MediaBean> picked = new ArrayList<MediaBean>();
        Set<String> paths = new HashSet<String>();
        for (MediaBean bean : selected) {
            if (picked.size() < maxSize && paths.add(bean.getOriginalPath())) {
                picked.add(bean);
            }
        }
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (picked.size() < maxSize && file.isFile()
                        && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
                        && paths.add(file.getAbsolutePath())) {
                    MediaBean bean = new MediaBean();
                    bean.setOriginalPath(file.getAbsolutePath());
                    picked.add(bean);
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (picked.isEmpty()) {
                    subscriber.onError(new FileNotFoundException("no image in " + folder));
                } else {
                    subscriber.onResult(new ImageMultipleResultEvent(picked));
                }
            }
        });
    }
}
