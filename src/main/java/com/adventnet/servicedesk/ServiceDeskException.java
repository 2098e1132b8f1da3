package com.adventnet.servicedesk;

/**
 * Checked failure of a ServiceDesk operation.
 */
public class ServiceDeskException extends Exception {
    public ServiceDeskException(String message, Throwable cause) {
        super(message, cause);
    }
}
