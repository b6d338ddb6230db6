/*
 * Lists nearby-place categories and, on a tap, opens a geo: URI so a map app searches for that
 * category around one point. The point is the "latitude"/"longitude" pair from the launching
 * intent when it has any extras. Otherwise it is the static coordinates in LocationState, which
 * onLocationReceived fills. onCreate builds the category list and binds it to the RecyclerView
 * with this activity as click listener. While LocationState still holds 0,0, it also creates a
 * LocationTracker with this activity as callback.
 */
package com.obvilor.gpsspeedometer.navigationapp;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.obvilor.gpsspeedometer.navigationapp.adapter.PlaceAdapter;
import com.obvilor.gpsspeedometer.navigationapp.location.LocationTracker;
import com.obvilor.gpsspeedometer.navigationapp.model.LocationState;
import com.obvilor.gpsspeedometer.navigationapp.model.PlaceCategory;

import java.util.ArrayList;
import java.util.List;

public class NearByLocation extends AppCompatActivity implements
        PlaceAdapter.OnItemClickListener,
        LocationTracker.LocationCallback
{

    /**
     * Built by populatePlaces before the adapter is made; list positions equal adapter positions,
     * so onItemClick indexes it directly.
     */
    private List<PlaceCategory> places;
    /**
     * Set once the intent has any extras bundle; clicks then use the latitude and longitude fields
     * below and ignore LocationState.
     */
    private boolean hasIntentLocation = false;
    private double longitude,latitude;

    private void openInMaps(double latitude,double longitude, String name)
    {
        try {
            // For latitude 12.5, longitude 77.25 and name "atm" this builds
            // "geo:12.5,77.25?z=10&q=atm"; the name is appended as it stands.
            String uri = "geo:"+latitude+","+longitude+"?z=10&q="+name;
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            startActivity(i);
        }
        catch (Exception e)
        {
            // Any exception from parsing or starting the activity, such as no app handling geo
            // URIs, ends here with a toast instead of a crash.
            Toast.makeText(this, "Not Found!", Toast.LENGTH_SHORT).show();
        }
    }

    private void populatePlaces()
    {
        // A new list on each call; the order here is the on-screen order, and each name string is
        // the map search query, so icon and query can differ, as with the fastfood icon searching
        // "food".
        places = new ArrayList<PlaceCategory>();
        places.add(new PlaceCategory(R.drawable.airport,"airport"));
        places.add(new PlaceCategory(R.drawable.atm,"atm"));
        places.add(new PlaceCategory(R.drawable.bank,"bank"));
        places.add(new PlaceCategory(R.drawable.gym,"gym"));
        places.add(new PlaceCategory(R.drawable.health,"health"));
        places.add(new PlaceCategory(R.drawable.hospital,"hospital"));
        places.add(new PlaceCategory(R.drawable.lawyer,"lawyer"));
        places.add(new PlaceCategory(R.drawable.museum,"museum"));
        places.add(new PlaceCategory(R.drawable.mosque,"mosque"));
        places.add(new PlaceCategory(R.drawable.parking,"parking"));
        places.add(new PlaceCategory(R.drawable.post_office,"post_office"));
        places.add(new PlaceCategory(R.drawable.restaurant,"restaurant"));
        places.add(new PlaceCategory(R.drawable.fastfood,"food"));
        places.add(new PlaceCategory(R.drawable.bakery,"bakery"));
        places.add(new PlaceCategory(R.drawable.car_rental,"car_rental"));
        places.add(new PlaceCategory(R.drawable.car_repair,"car_repair"));
        places.add(new PlaceCategory(R.drawable.doctor,"doctor"));
        places.add(new PlaceCategory(R.drawable.firestation,"fire_station"));
        places.add(new PlaceCategory(R.drawable.police,"police"));
        places.add(new PlaceCategory(R.drawable.school,"school"));
        places.add(new PlaceCategory(R.drawable.university,"university"));
        places.add(new PlaceCategory(R.drawable.furniture_store,"furniture_store"));
        places.add(new PlaceCategory(R.drawable.beauty_salon,"salon"));
        places.add(new PlaceCategory(R.drawable.book_store,"book_store"));
        places.add(new PlaceCategory(R.drawable.night_club,"night_club"));
        places.add(new PlaceCategory(R.drawable.courthouse,"courthouse"));
        places.add(new PlaceCategory(R.drawable.bus_station,"bus_station"));
        places.add(new PlaceCategory(R.drawable.grocery_or_supermarket,"grocery_or_supermarket"));
    }

    @Override
    public void onLocationReceived(Location location) {
        // LocationState is static, so this fix outlives the activity, and later instances skip
        // creating a tracker.
        LocationState.longitude = location.getLongitude();
        LocationState.latitude = location.getLatitude();
    }

    @Override
    public void onItemClick(View view, int position) {
        double lat,lng;
        if (hasIntentLocation)
        {
            lat = latitude;
            lng = longitude;
        }
        else
        {
            // Both coordinates zero means no fix has been stored yet, so the tap is dropped with a
            // toast instead of searching around 0,0.
            if (LocationState.latitude==0 && LocationState.longitude==0)
            {
                Toast.makeText(NearByLocation.this, "Waiting For Location", Toast.LENGTH_SHORT).show();
                return;
            }
            lat = LocationState.latitude;
            lng = LocationState.longitude;
        }
        openInMaps(lat,lng,places.get(position).getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.near_by_location);
        // Only on API 26 is orientation left unspecified; every other version is locked to
        // portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NearByLocation.this.finish();
            }
        });
        ((Toolbar)findViewById(R.id.toolbar)).setTitle("Nearby");
        Bundle bundle;
        // Any extras bundle switches to the intent location; a missing key reads as 0, so a bundle
        // without coordinates makes clicks search at 0,0.
        if ((bundle = getIntent().getExtras())!=null)
        {
            hasIntentLocation = true;
            latitude = bundle.getDouble("latitude",0);
            longitude = bundle.getDouble("longitude",0);
        }
        // Must run before the adapter is created, since the adapter is handed this list.
        populatePlaces();
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        PlaceAdapter adapter = new PlaceAdapter(places);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        // This test looks only at LocationState, not hasIntentLocation, so a tracker is created
        // even when the intent supplied a location, as long as no fix is stored yet.
        if (!(LocationState.latitude==0 && LocationState.longitude==0))
        {
            return;
        }
        else
        new LocationTracker(this,this);
    }
    AdView adView;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks let these lifecycle methods run while no ad view has been set.
        if(adView!=null)
            adView.destroy();
    }

    @Override
    protected void onPause() {

        super.onPause();
        if(adView!=null)
            adView.pause();
    }

    @Override
    protected void onResume() {

        super.onResume();
        if(adView!=null)
            adView.resume();
    }
}
