/*
 * Each call gets a new EntityResponse that starts as SUCCESS, with code 0 and a null message;
 * setFailure is the only method that changes it, and it sets FAILED, the code and the text
 * together.
 */
package com.manageengine.sdpod.v3api;

import com.manageengine.sdpod.v3api.message.MessageType;

/**
 * One call of the request API and, in er, its outcome.
 */
public class APIRequest {
    public final EntityResponse er = new EntityResponse();

    public static class EntityResponse {
        private MessageType finalStatus = MessageType.SUCCESS;
        private int statusCode;
        private String message;

        public MessageType getFinalStatus() {
            return finalStatus;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getMessage() {
            return message;
        }

        public void setFailure(int statusCode, String message) {
            this.finalStatus = MessageType.FAILED;
            this.statusCode = statusCode;
            this.message = message;
        }
    }
}
