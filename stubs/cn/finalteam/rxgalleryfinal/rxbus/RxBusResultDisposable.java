// Stand-in for RxGalleryFinal's RxBusResultDisposable (plain Java, no RxJava): receives the
// gallery's result on the main thread, onEvent then onComplete, or onError.
package cn.finalteam.rxgalleryfinal.rxbus;

import android.util.Log;

public abstract class RxBusResultDisposable<T> {
    protected abstract void onEvent(T t) throws Exception;

    public void onError(Throwable e) {
        Log.e("RxGalleryFinal", "gallery result failed", e);
    }

    public void onComplete() {
    }

    /** Hands the result on: onEvent, then onComplete; onError instead when onEvent throws. */
    public final void onResult(T t) {
        try {
            onEvent(t);
        } catch (Exception e) {
            onError(e);
            return;
        }
        onComplete();
    }
}
