/*
 * Shows a four-item submenu whose title, background, labels, icons and click actions all depend on
 * the static LocationState.currentFeature mode, and launches map, compass, speedometer, nearby and
 * AR screens or external map intents. Clicks pass through onClick, which may show a loaded
 * interstitial first and run handleItemClick only after it closes. LocationTracker fixes are
 * written into the static LocationState coordinates, and the route and around-me actions read
 * them, treating 0.0 in either as no fix yet. Place picker and speech recognizer results come back
 * through onActivityResult keyed by request codes and become map intents. Ads and the remove-ads
 * purchase button are set up only while PurchaseStore reports no purchase.
 */
package com.obvilor.gpsspeedometer.navigationapp.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvilor.gpsspeedometer.navigationapp.NearByLocation;
import com.obvilor.gpsspeedometer.navigationapp.R;
import com.obvilor.gpsspeedometer.navigationapp.arPlaces.PoiBrowserActivity;
import com.obvilor.gpsspeedometer.navigationapp.compass.fragments.CompassMain;
import com.obvilor.gpsspeedometer.navigationapp.location.LocationTracker;
import com.obvilor.gpsspeedometer.navigationapp.model.AppMode;
import com.obvilor.gpsspeedometer.navigationapp.model.LocationState;
import com.obvilor.gpsspeedometer.navigationapp.model.MapMode;
import com.obvilor.gpsspeedometer.navigationapp.model.PurchaseStore;
import com.obvilor.gpsspeedometer.navigationapp.model.SettingsPrefs;
import com.obvilor.gpsspeedometer.navigationapp.model.SpeedometerStyle;
import com.obvilor.gpsspeedometer.navigationapp.speedometers.SpeedoMeter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for all four menu items and as the location callback for its own
 * LocationTracker.
 */
public class SubMenu extends AppCompatActivity implements View.OnClickListener, LocationTracker.LocationCallback {
    /**
     * Created in onCreate, started in onResume and stopped in onPause; its fixes arrive in
     * onLocationReceived.
     */
    private LocationTracker locationTracker;
    /**
     * Written only in compass mode, where the chosen item sets whether the compass is used for the
     * map.
     */
    private SettingsPrefs settings;
    /**
     * Visible and wired to the purchase flow only when nothing has been purchased; otherwise
     * hidden.
     */
    ImageView removeAdsButton;
    /**
     * Created in onCreate, offered every activity result first in onActivityResult, and released
     * in onDestroy.
     */
    BillingProcessor billingProcessor;
    private PurchaseStore purchaseStore;
    public FirebaseAnalytics analytics;
    /**
     * One bundle is shared by every ad click event; keys are added with putString and never
     * removed, so after both a native and an interstitial click it carries both keys.
     */
    Bundle eventBundle;
    /**
     * Stays null once a purchase is stored, and onClick and onBackPressed check for null before
     * using it.
     */
    private InterstitialAd interstitialAd;

    /**
     * Builds a geo URI that searches "nearby" at zoom 10 around the point, e.g. 48.85, 2.35 gives
     * "geo:48.85,2.35?z=10&q=nearby"; any exception from the launch, such as no app handling it,
     * shows a short toast.
     */
    private void openGeoLocation(double latitude, double longitude) {
        try {
            String uri = "geo:" + latitude + "," + longitude + "?z=10&q=nearby";
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (Exception e) {
            Toast.makeText(this, "Not Found!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for free text in a dialog and hands it to a map app as a geo search; Cancel passes a
     * null listener, so it only dismisses.
     */
    private void showNearbySearchDialog(Context context) {

        // Declared final so the anonymous button listener can read the typed text when search is
        // pressed.
        final EditText searchInput = new EditText(context);
        new AlertDialog.Builder(context).setMessage("Search Your Nearby Places")
                .setView(searchInput).setPositiveButton("search", (new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String searchString = String.valueOf(searchInput.getText());
                // A geo URI centred on 0,0 with a q parameter asks the map app for a text search
                // rather than a fixed point; the typed text is encoded, so & or # stay in the search.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(searchString)));  //search by string
                startActivity(intent);
            }
        })).setNegativeButton("Cancel", null).create().show();
    }

    /**
     * Dispatches first on the current mode, then on the clicked item id; the same four ids mean
     * different actions in each mode, matching the labels set in onCreate.
     */
    private void handleItemClick(View view) {
        if (LocationState.currentFeature == AppMode.MAP_AND_NAVIGATION) {
            switch (view.getId()) {
                case R.id.item1:
                    // A coordinate of exactly 0.0 is taken as no fix yet, so the user is told to
                    // wait instead of opening a map.
                    if (LocationState.latitude != 0.0 && LocationState.longitude != 0.0) {
                        try {
                            String uri = "http://maps.google.com/maps?q=" + LocationState.latitude + "," + LocationState.longitude + "&iwloc=A&hl=es";
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    } else {
                        Toast.makeText(this, "Waiting For Location", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.item2:
                    try {
                        PlaceAutocomplete.IntentBuilder builder = new PlaceAutocomplete.IntentBuilder();
                        Intent intent = builder.build(SubMenu.this);
                        // Request code 1 makes onActivityResult route from the current fix to the
                        // picked place.
                        startActivityForResult(intent, 1);
                        Toast.makeText(this, "Search Your Destination", Toast.LENGTH_SHORT).show();

                    } catch (GooglePlayServicesRepairableException e) {
                        Toast.makeText(this, "Failed To Lunch", Toast.LENGTH_SHORT).show();
                    } catch (GooglePlayServicesNotAvailableException e) {
                    }
                    break;
                case R.id.item3:
                    // The recognizer reply returns with request code 2 and is geocoded into a
                    // route.
                    startVoiceSearch();
                    break;
                case R.id.item4:
                    try {
                        PlaceAutocomplete.IntentBuilder builder = new PlaceAutocomplete.IntentBuilder();
                        Intent intent = builder.build(SubMenu.this);
                        // Request code 0 makes onActivityResult open a street view of the picked
                        // place.
                        startActivityForResult(intent, 0);
                        Toast.makeText(this, "Street View Search Here", Toast.LENGTH_SHORT).show();

                    } catch (GooglePlayServicesRepairableException e) {
                        Toast.makeText(this, "Failed To Lunch", Toast.LENGTH_SHORT).show();
                    } catch (GooglePlayServicesNotAvailableException e) {
                    }
                    break;
            }
        } else if (LocationState.currentFeature == AppMode.COMPASS) {
            // SIMPLE is the fallback when the id matches no case; only the map option stores true,
            // so the setting always follows the last compass choice.
            MapMode mapMode = MapMode.SIMPLE;
            switch (view.getId()) {
                case R.id.item1:
                    settings.setCompassForMap(false);
                    mapMode = MapMode.SIMPLE;
                    break;
                case R.id.item2:
                    settings.setCompassForMap(true);
                    mapMode = MapMode.MAP;
                    break;
                case R.id.item3:
                    settings.setCompassForMap(false);
                    mapMode = MapMode.AR;
                    break;
                case R.id.item4:
                    settings.setCompassForMap(false);
                    mapMode = MapMode.QIBLA;
                    break;
            }
            // Launched for every click in compass mode, with the chosen mode passed as the
            // "compassType" extra.
            Intent intent = new Intent(this, CompassMain.class);
            intent.putExtra("compassType", mapMode);
            startActivity(intent);
        } else if (LocationState.currentFeature == AppMode.TRAVEL) {
            switch (view.getId()) {
                case R.id.item1:
                    if (LocationState.latitude != 0.0 && LocationState.longitude != 0.0) {
                        openGeoLocation(LocationState.latitude, LocationState.longitude);
                    } else {
                        Toast.makeText(this, "Waiting For Location", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.item2:
                    Intent intent = new Intent(this, NearByLocation.class);
                    startActivity(intent);
                    break;
                case R.id.item3:
                    // Without camera permission a request is made with code 0, and
                    // onRequestPermissionsResult opens the AR browser once it is granted.
                    int cam = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                    if (cam != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
                    } else {
                        Intent arIntent = new Intent(getApplicationContext(), PoiBrowserActivity.class);
                        startActivity(arIntent);
                    }
                    break;
                case R.id.item4:
                    showNearbySearchDialog(this);
                    break;
            }
        } else if (LocationState.currentFeature == AppMode.SPEED_METER) {
            // ANALOG is the fallback for an unmatched id; the style travels to SpeedoMeter as the
            // "speedMeterType" extra.
            SpeedometerStyle style = SpeedometerStyle.ANALOG;
            switch (view.getId()) {
                case R.id.item1:
                    style = SpeedometerStyle.ANALOG;
                    break;
                case R.id.item2:
                    style = SpeedometerStyle.DIGITAL;
                    break;
                case R.id.item3:
                    style = SpeedometerStyle.MAP;
                    break;
                case R.id.item4:
                    style = SpeedometerStyle.AR;
                    break;
            }
            Intent intent = new Intent(this, SpeedoMeter.class);
            intent.putExtra("speedMeterType", style);
            startActivity(intent);
        }
    }

    /**
     * Puts the drawable above the text at its intrinsic size, leaving the other three sides empty.
     */
    private void setItemIcon(TextView itemText, int resid) {
        itemText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(resid), null, null);
    }


    private void setItemText(TextView item, String text) {
        item.setText(text);
    }

    /**
     * Registers each asset view with the ad view, fills it from the ad, shows or hides optional
     * parts, and calls setNativeAd last, once every asset view is set.
     */
    private void populateAdView(NativeAppInstallAd nativeAd, NativeAppInstallAdView adView) {
        VideoController vc = nativeAd.getVideoController();

        // The end callback only forwards to the default, so nothing happens when a video finishes.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Views are looked up by id in the inflated ad_app_install layout.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        MediaView mediaView = adView.findViewById(R.id.appinstall_media);

        ImageView mainImageView = adView.findViewById(R.id.appinstall_image);

        // With video the MediaView is used and the still image hidden; otherwise the first image
        // is shown and the MediaView hidden.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<NativeAd.Image> images = nativeAd.getImages();
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }

        // Missing optional fields are made INVISIBLE, so they keep their space in the layout
        // rather than collapsing.
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }

    /**
     * Geocodes the text to at most one address and routes to its coordinates; a null or empty
     * result list or an IOException shows a long toast instead.
     */
    private void searchAddress(String locationName) {
        Geocoder geoCoder = new Geocoder(this);
        try {
            List<Address> addresses = geoCoder.getFromLocationName(locationName, 1);

            if (addresses != null && addresses.size() != 0) {
                openRoute(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());

            } else {
                Toast.makeText(this, "Cannot Find Address Or Enter Complete Address", Toast.LENGTH_LONG).show();
            }
        } catch (IOException ex) {
            Toast.makeText(this, "Cannot Find The Address Or Enter Complete Address", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds a directions URL from the current fix to the destination, e.g. fix 51.5, -0.12 and
     * destination 48.85, 2.35 give "saddr=51.5,-0.12&daddr=48.85,2.35", and wraps it in a chooser
     * so the user picks the app.
     */
    private void openRoute(double destLatitude, double destLongitude) {
        if (LocationState.latitude != 0.0 && LocationState.longitude != 0.0) {
            try {
                String uri = "http://maps.google.com/maps?f=d&hl=en&saddr=" + LocationState.latitude + "," + LocationState.longitude + "&daddr=" + destLatitude + "," + destLongitude;
                String chooserTitle = "Select an application";
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                Intent myIntent = Intent.createChooser(sendIntent, chooserTitle);
                startActivity(myIntent);
            } catch (Exception ex) {
            }
        } else {
            // Without a fix no route can start, so only the wait message is shown.
            Toast.makeText(this, "Waiting For Location", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts a free-form speech recognizer in the device's default locale; if no app can handle
     * it, ActivityNotFoundException shows a toast.
     */
    private void startVoiceSearch() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak Complete Destination");
        try {
            // Request code 2 routes the result through searchAddress in onActivityResult.
            startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(),
                    "Voice Search Not Supported!",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads one app-install native ad with its unit id from resources and, once loaded, inflates
     * and fills a fresh ad view into the placeholder; videos start muted, load failures are
     * ignored and clicks are logged.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), getString(R.string.native_advanced));
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                FrameLayout frameLayout =
                        findViewById(R.id.fl_adplaceholder1);
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                        .inflate(R.layout.ad_app_install, null);
                populateAdView(nativeAppInstallAd, adView);
                // Clearing first makes each loaded ad replace the previous one instead of
                // stacking.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdClicked() {
                eventBundle.putString("nativeAdClicked", "SubMenu native AdClicked");
                analytics.logEvent("nativeAdClicked", eventBundle);

            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Writes into static state, so the menu actions here and any other code reading LocationState
     * see the latest fix.
     */
    @Override
    public void onLocationReceived(Location location) {
        LocationState.latitude = location.getLatitude();
        LocationState.longitude = location.getLongitude();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The billing processor is offered the result first; after that, only RESULT_OK results
        // are handled below by request code.
        if (!(billingProcessor.handleActivityResult(requestCode, resultCode,
                data))) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                // Street view is opened at the picked place's coordinates, and setPackage limits
                // the intent to the maps app alone.
                Uri gmmIntentUri = Uri.parse("google.streetview:cbll=" + place.getLatLng().latitude + "," + place.getLatLng().longitude + "&cbp=0,30,0,0,-15");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            } else if (requestCode == 1) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                openRoute(place.getLatLng().latitude, place.getLatLng().longitude);
            } else if (requestCode == 2) {
                if (null != data) {
                    // Text of the prediction with highest confidence
                    ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String selectedPlace = matches.get(0);
                    // The spoken text is geocoded and, if found, routed to from the current fix.
                    searchAddress(selectedPlace);
                }
            } else if (requestCode == 3) {
                // For request code 3 the place name becomes the query of a geo URI at zoom 10
                // centred on the place.
                Place place = PlaceAutocomplete.getPlace(this, data);
                double lat = place.getLatLng().latitude;
                double lon = place.getLatLng().longitude;
                String placeString = place.getName().toString();
                try {
                    String uri = "geo:" + lat + "," + lon + "?z=10&q=" + placeString;
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                } catch (Exception e) {
                    Toast.makeText(this, "Not Found!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * A loaded interstitial is shown and its listener replaced so closing it loads the next one;
     * super.onBackPressed runs right away without waiting for the ad to close.
     */
    @Override
    public void onBackPressed() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdClicked() {
                    eventBundle.putString("InterstitleAdClicked", "SubMenu admob InterstitleAdClicked");
                    analytics.logEvent("InterstitleAdClicked", eventBundle);
                }
            });
        }
        super.onBackPressed();
    }

    /**
     * With a loaded interstitial, the item action is deferred until the ad closes; otherwise it
     * runs at once. The listener is replaced on each click, so the click that showed the ad is the
     * one handled.
     */
    @Override
    public void onClick(View view) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    handleItemClick(view);
                    // Loading again after close lets a later click or back press show another ad.
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdClicked() {
                    eventBundle.putString("InterstitleAdClicked", "SubMenu admob InterstitleAdClicked");
                    analytics.logEvent("InterstitleAdClicked", eventBundle);
                }
            });
        } else {
            handleItemClick(view);
        }
    }

    /**
     * Sets up tracker, settings, analytics and the event bundle before any listener can fire, then
     * ads and billing, then labels the four items for the current mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_menu);
        // Only on exactly Android 8.0 is the orientation left unspecified; every other version is
        // locked to portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        locationTracker = new LocationTracker(this, this);
        settings = new SettingsPrefs(this);
        analytics = FirebaseAnalytics.getInstance(this);
        eventBundle = new Bundle();
        // The toolbar back button just finishes the activity, unlike the system back key, which
        // may show an interstitial.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Toolbar toolbar = findViewById(R.id.toolbar);
        removeAdsButton = findViewById(R.id.removeAds);
        // purchaseListener is a field initializer, so it is already set when the billing processor
        // is built here.
        billingProcessor = new BillingProcessor(getApplicationContext(), getString(R.string.in_app_purchases_key), purchaseListener);
        purchaseStore = new PurchaseStore(this);
        // Ads, the interstitial and the billing button are set up only while nothing is purchased;
        // after a purchase interstitialAd stays null and clicks run their action directly.
        if (!purchaseStore.isPurchased()) {
            removeAdsButton.setVisibility(View.VISIBLE);
            removeAdsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The product id passed here is the one onProductPurchased later stores.
                    billingProcessor.purchase(SubMenu.this, "remove_ads");
                }
            });
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    eventBundle.putString("InterstitleAdClicked", "SubMenu admob InterstitleAdClicked");
                    analytics.logEvent("InterstitleAdClicked", eventBundle);
                }
            });

            // Initiate a generic request to load it with an ad.
            interstitialAd.loadAd(new AdRequest.Builder().build());

            MobileAds.initialize(this, getString(R.string.App_ID));
            loadNativeAd();
        } else {
            removeAdsButton.setVisibility(View.GONE);
        }

        // The same four views serve every mode; this block sets their look and handleItemClick
        // sets their action, both keyed on the same mode and ids.
        TextView item1 = findViewById(R.id.item1);
        TextView item2 = findViewById(R.id.item2);
        TextView item3 = findViewById(R.id.item3);
        TextView item4 = findViewById(R.id.item4);
        RelativeLayout subMenuBackGround = findViewById(R.id.subMenuBg);
        item1.setOnClickListener(this);
        item2.setOnClickListener(this);
        item3.setOnClickListener(this);
        item4.setOnClickListener(this);
        if (LocationState.currentFeature == AppMode.MAP_AND_NAVIGATION) {
            toolbar.setTitle("Map & Navigation");
            subMenuBackGround.setBackgroundResource(R.drawable.map_bg);
            setItemText(item1, "Location");
            setItemText(item2, "Route Finder");
            setItemText(item3, "Voice Navigation");
            setItemText(item4, "Street View");
            setItemIcon(item1, R.drawable.ic_map_location);
            setItemIcon(item2, R.drawable.ic_map_route);
            setItemIcon(item3, R.drawable.ic_map_voice);
            setItemIcon(item4, R.drawable.ic_map_street_view);
        } else if (LocationState.currentFeature == AppMode.COMPASS) {
            toolbar.setTitle("Compass");
            subMenuBackGround.setBackgroundResource(R.drawable.compass_bg);
            setItemText(item1, "Simple");
            setItemText(item2, "Map");
            setItemText(item3, "Ar");
            setItemText(item4, "Qibla");
            setItemIcon(item1, R.drawable.ic_compass_simple);
            setItemIcon(item2, R.drawable.ic_compass_map);
            setItemIcon(item3, R.drawable.ic_compass_ar);
            setItemIcon(item4, R.drawable.ic_compass_gps);
            // The Qibla item is hidden in compass mode, though handleItemClick still maps item4 to
            // QIBLA.
            item4.setVisibility(View.GONE);
        } else if (LocationState.currentFeature == AppMode.SPEED_METER) {
            toolbar.setTitle("Speedo Meter");
            subMenuBackGround.setBackgroundResource(R.drawable.speedometer_bg);
            setItemText(item1, "Analog");
            setItemText(item2, "Digital");
            setItemText(item3, "Map");
            setItemText(item4, "Ar");
            setItemIcon(item1, R.drawable.ic_speedometer_analog);
            setItemIcon(item2, R.drawable.ic_speedometer_digital);
            setItemIcon(item3, R.drawable.ic_speedometer_gps);
            setItemIcon(item4, R.drawable.ic_speedometer_ar);
        } else if (LocationState.currentFeature == AppMode.TRAVEL) {
            toolbar.setTitle("Travel");
            subMenuBackGround.setBackgroundResource(R.drawable.travel_bg);
            setItemText(item1, "Around Me");
            setItemText(item2, "Nearby");
            setItemText(item3, "Ar");
            setItemText(item4, "Specific");
            setItemIcon(item1, R.drawable.ic_travel_aroundme);
            setItemIcon(item2, R.drawable.ic_travel_nearby);
            setItemIcon(item3, R.drawable.ic_travel_ar);
            setItemIcon(item4, R.drawable.ic_travel_specific);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingProcessor != null) {
            // The processor is created in onCreate, so the null check only guards a destroy before
            // that point.
            billingProcessor.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location updates stop when the screen leaves the foreground and restart in onResume.
        locationTracker.stopUpdates();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 matches the camera request made in travel mode; an empty grantResults
        // array falls to the toast branch.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(getApplicationContext(), PoiBrowserActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(this, "Allow Access To Camera!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the updates stopped in onPause, also after a dialog such as a permission request
        // that pauses the screen without stopping it.
        locationTracker.startUpdates();
    }

    /**
     * Saves the product id and purchase token on a purchase and maps billing error codes to
     * toasts; the restore and init callbacks do nothing.
     */
    BillingProcessor.IBillingHandler purchaseListener = new BillingProcessor.IBillingHandler() {
        @Override
        public void onPurchaseHistoryRestored() {

        }

        @Override
        public void onProductPurchased(String productId, TransactionDetails details) {
            // Only stores the purchase; ads and the button already set up on this screen are not
            // removed here.
            purchaseStore.saveProductId(productId);
            purchaseStore.saveTransactionDetails(details.purchaseInfo.purchaseData.purchaseToken);
        }

        @Override
        public void onBillingError(int errorCode, Throwable error) {

            // Codes 1 and 4 share a message, and any code without a case shows nothing.
            switch (errorCode) {
                case 1:
                case 4:
                    showToast("Transaction cancel!");
                    break;
                case 2:
                    showToast("Network connection is down!");
                    break;
                case 7:
                    showToast("This item is already purchase!");
                    break;
                case 3:
                    showToast("This version is not supported for purchase this item!");
                    break;
                case 0:
                    showToast("Successful purchase this item!");
                    break;
            }
        }

        @Override
        public void onBillingInitialized() {

        }

        // Shows a long toast through the application context.
        private void showToast(String message) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    };
}
