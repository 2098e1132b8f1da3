/*
 * SDPAPIUtil reports a missing status or request as INVALID_VALUE (4001) and an unexpected
 * exception as INTERNAL_ERROR (4000).
 */
package com.manageengine.servicedesk.v3api.utils;

/**
 * Status codes of the request API.
 */
public class APICodes {
    public enum CodeEnum {
        INVALID_VALUE(4001),
        LIFE_CYCLE_NEGATE(4022),
        INTERNAL_ERROR(4000);

        private final int code;

        CodeEnum(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
