package com.garvanex.mobitrader.helper;

/** Kept for the ad screen's field of this type; the screen asks it nothing. */
public class ConnectionDetector {
}
