/*
 * Reads the place's coordinates and address from the launching intent in onCreate, shows the
 * address in the header and asks the map fragment for its map asynchronously. When the map is
 * ready, onMapReady drops a marker titled with the address, centres on it and zooms in.
 */
package checkin;

import android.os.Bundle;
import android.widget.TextView;

import com.evvario.ihp.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import utils.BaseActivity;

/**
 * Shows a place on the map: extras latitude and longitude (doubles) and area, the address shown
 * with it.
 */
public class MapActivity extends BaseActivity implements OnMapReadyCallback {
    /**
     * Set in onCreate before getMapAsync is called, so onMapReady always reads the values from the
     * intent.
     */
    public double latitude, longitude;
    public String area;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // A missing extra gives 0.0, so the marker lands at latitude 0, longitude 0.
        latitude = getIntent().getDoubleExtra("latitude", 0.0);
        longitude = getIntent().getDoubleExtra("longitude", 0.0);
        area = getIntent().getStringExtra("area");
        ((TextView) findViewById(R.id.tv_area)).setText(area);
        findViewById(R.id.back_arrow).setOnClickListener(v -> finish());
        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng place = new LatLng(latitude, longitude);
        MarkerOptions options = new MarkerOptions();
        options.position(place);
        options.title(area);
        googleMap.addMarker(options);
        // moveCamera centres at once without animation; the following zoomTo(15) then animates
        // only the zoom and keeps that centre.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(place));
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
    }
}
