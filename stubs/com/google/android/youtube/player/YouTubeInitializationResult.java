// Stand-in for the YouTube Android Player API (not served): initialisation outcomes.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult { SUCCESS, INVALID_APPLICATION_SIGNATURE, SERVICE_MISSING, INTERNAL_ERROR }
