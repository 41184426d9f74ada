/*
 * Shows a radar view centred on a fixed reference point, with four fixed points built in onCreate,
 * and lets the user change its range. A seek bar sets the radar's maximum distance and a kilometre
 * label. A two-finger pinch on the radar writes a new value to the seek bar, and a one-finger
 * touch lists the names of the touched points in a Snackbar.
 */
package com.tortanor.app.module.search.people;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.geeksters.radar.Radar;
import co.geeksters.radar.RadarPoint;

import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar;
import com.tortanor.app.R;
import com.tortanor.app.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RadarFragment extends BaseFragment {
    private Radar radar;
    private ArrayList<RadarPoint> points;
    private CrystalSeekbar distanceSeekBar;
    private TextView distanceText;

    /**
     * Seek bar steps gained per pixel of change in finger spacing during a pinch.
     */
    private float scale = 0.005F;
    private Random random = new Random();
    /**
     * Finger spacing at the start of the current pinch; null between gestures.
     */
    private Double startDistance = null;
    /** The seek bar's value when the pinch's spacing was captured. */
    private int startValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.search_people_radar_tab_fragment, container, false);

        radar = (Radar) rootView.findViewById(R.id.radar);
        radar.setReferencePoint(new RadarPoint("myLocation", 10.0F, 22.0F, 1));
        // Passes whatever points holds at this moment. The list is filled in onCreate.
        radar.setPoints(points);
        radar.setMaxDistance(1000);
        // A click listener makes the view clickable. It therefore consumes ACTION_DOWN, and the
        // touch listener below keeps receiving that gesture's moves even though it returns false.
        radar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        distanceText = (TextView) rootView.findViewById(R.id.distanceTV);
        distanceSeekBar = (CrystalSeekbar) rootView.findViewById(R.id.radarSeekBar);
        distanceSeekBar.setOnSeekbarChangeListener(new OnSeekbarChangeListener() {
            @Override
            public void valueChanged(Number value) {
                // Values up to 3 keep the 1000 floor; above that each step adds 300, so 5 gives
                // 1500.
                radar.setMaxDistance((value.intValue() > 3 ? value.intValue() * 300 : 1000));

                double displayDistance = (value.intValue() > 3 ? 0.3 * value.intValue() : 1);
                // Rounds to two decimals to drop floating-point noise: 0.3 * 7 is just under 2.1,
                // and rounding the scaled value gives 210, shown as 2.1km.
                float space = Math.round(displayDistance * 100) / 100f;

                distanceText.setText(space+"km");
            }
        });

        radar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && event.getPointerCount() == 1 ) {
                    String s = "";
                    List<RadarPoint> list = radar.getTouchedPoints(event);
                    if(list.size() > 0) {
                        for(int i = 0; i < list.size(); i++) {
                            // Names are joined with commas between them and none at the end.
                            s += list.get(i).getName() + (i < list.size() - 1 ? "," : "");
                        }

                        Snackbar.make(rootView, s, Snackbar.LENGTH_SHORT).show();
                    }
                }

                if (event.getAction() == MotionEvent.ACTION_MOVE && event.getPointerCount() > 1) {
                    // The finger spacing and the value it starts from are captured on the first
                    // two-finger move of a gesture and kept until ACTION_UP clears them.
                    if (startDistance == null) {
                        startDistance = Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2) + Math.pow(event.getY(0) - event.getY(1), 2));
                        startValue = (int) distanceSeekBar.getMinStartValue();
                    }

                    // Calculate the distance between the two pinch points
                    double endDistance = Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2) + Math.pow(event.getY(0) - event.getY(1), 2));
                    // Example: spacing that grows from 200 to 600 pixels adds 400 * 0.005 = 2
                    // steps to a start value of 5, giving 7. Pinching in subtracts the same way.
                    int signRange = (int)((endDistance - startDistance) * scale) + startValue;
                    
                    if (signRange < 0)
                        signRange = 0;
                    else if (signRange > 100)
                        signRange = 100;

                    distanceSeekBar.setMinStartValue(signRange).apply();


                }

                // ACTION_UP arrives only when the last finger lifts, which ends the pinch.
                if (event.getAction() == MotionEvent.ACTION_UP)
                    startDistance = null;

                return false;
            }
        });


        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        points = new ArrayList<RadarPoint>();
        // The fourth argument is drawn from 360 up to just under 720 by (1 + nextFloat()) * 360.
        points.add(new RadarPoint("TEST POINT A", 10.002F, 22.00F, (1 + random.nextFloat()) * 360));
        points.add(new RadarPoint("TEST POINT B", 10.002F, 22.02F, (1 + random.nextFloat()) * 360));
        points.add(new RadarPoint("TEST POINT C", 10.02F, 22.02F, (1 + random.nextFloat()) * 360));
        points.add(new RadarPoint("TEST POINT D", 10.2F, 22.00F, (1 + random.nextFloat()) * 360));
    }
}
