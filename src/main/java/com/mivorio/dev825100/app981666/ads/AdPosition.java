package com.mivorio.dev825100.app981666.ads;

/**
 * Where on a screen an ad goes.
 */
public enum AdPosition {
    CONTENT
}
