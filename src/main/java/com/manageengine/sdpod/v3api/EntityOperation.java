package com.manageengine.sdpod.v3api;

/**
 * Operations of the request API.
 */
public enum EntityOperation {
    UPDATE
}
