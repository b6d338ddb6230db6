package com.obvilor.gpsspeedometer.navigationapp.model;

/**
 * The look of SpeedoMeter, passed as its "speedMeterType" extra.
 */
public enum SpeedometerStyle {
    /**
     * SubMenu's four speedometer items map to these by position, so order matters.
     */
    ANALOG, DIGITAL, MAP, AR
}
