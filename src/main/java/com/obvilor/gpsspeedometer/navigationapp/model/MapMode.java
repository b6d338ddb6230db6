package com.obvilor.gpsspeedometer.navigationapp.model;

/**
 * What CompassMain shows behind the compass, passed as its "compassType" extra.
 */
public enum MapMode {
    SIMPLE, MAP, AR, QIBLA
}
