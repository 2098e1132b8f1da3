package com.manageengine.sdpod.v3api.message;

/**
 * Outcome of a request API call.
 */
public enum MessageType {
    SUCCESS, FAILED
}
