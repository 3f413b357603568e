/*
 * Home screen fragment that inflates home_fragment and sends clicks on five of its views through
 * one shared listener; the location and refresh actions go to openLocation and refreshData.
 */
package com.fennetor.application;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.network.http.OkHttpFragment;

public class HomeFragment extends OkHttpFragment
{

    private TextView loginText;
    private ImageView hotImage;
    private RelativeLayout sendLayout;
    private ImageView locationImage;
    private ImageView refreshImage;

    /**
     * loginTv calls LJApp.ensureLoggedIn with the fragment's context; hotIv and sendLayout are
     * registered but their cases do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.loginTv:
                    LJApp.ensureLoggedIn(getContext());
                    break;
                case R.id.hotIv:
                    break;
                case R.id.sendLayout:
                    break;
                case R.id.locationIv:
                    openLocation();
                    break;
                case R.id.refreshIv:
                    refreshData();
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflated with a null parent, so the root's layout parameters from the XML are not
        // applied against the container.
        View view = inflater.inflate(R.layout.home_fragment, null);
        loginText = (TextView) view.findViewById(R.id.loginTv);
        hotImage = (ImageView) view.findViewById(R.id.hotIv);
        sendLayout = (RelativeLayout) view.findViewById(R.id.sendLayout);
        locationImage = (ImageView) view.findViewById(R.id.locationIv);
        refreshImage = (ImageView) view.findViewById(R.id.refreshIv);

        locationImage.setOnClickListener(clickListener);
        refreshImage.setOnClickListener(clickListener);
        hotImage.setOnClickListener(clickListener);
        sendLayout.setOnClickListener(clickListener);
        loginText.setOnClickListener(clickListener);
        return view;
    }

    public void openLocation()
    {

    }

    public void refreshData()
    {

    }
}
