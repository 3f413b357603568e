/*
 * Full-screen view of the logged-in user's avatar, loaded from the user model's logo address
 * through Fresco, and closed by tapping anywhere on the layout.
 */
package com.fennetor.application;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fennetor.application.base.HttpAppActivity;

public class TestLayout extends HttpAppActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_layout);
        Fresco.initialize(this);
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) findViewById(R.id.headerPhotoBigger);
        // The logo value is used directly as the image URI.
        simpleDraweeView.setImageURI(LJApp.currentUser.userModel.nLogo);

        ConstraintLayout cl = (ConstraintLayout) findViewById(R.id.testLayout);
        cl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
