/*
 * Callback that receives a ready view together with its saved instance state.
 */
package com.fennetor.application.base;

import android.os.Bundle;
import android.view.View;

public interface ViewReadyListener {
    void onViewReady(View view, Bundle savedInstanceState);
}
