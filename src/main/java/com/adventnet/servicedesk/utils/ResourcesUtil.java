/*
 * Builds one shared instance on the first getInstance call; its constructor reads
 * servicedesk.properties from the classpath root, and every later call reuses those settings and
 * the same transaction manager.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.persistence.ThreadTransactionManager;

import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.transaction.TransactionManager;

/**
 * The settings file (servicedesk.properties, where a system property of the same name wins), the
 * message texts and the transaction manager.
 */
public class ResourcesUtil {
    private static ResourcesUtil resourcesUtil = null;
    private final Properties settings = new Properties();
    private final TransactionManager transactionManager = new ThreadTransactionManager();

    private ResourcesUtil() {
        // A missing file gives a null stream, which Properties.load rejects with
        // NullPointerException; that and any read error become IllegalStateException, and the
        // instance stays unset, so a later getInstance call tries again.
        try (InputStream in = ResourcesUtil.class.getResourceAsStream("/servicedesk.properties")) {
            settings.load(in);
        } catch (Exception e) {
            throw new IllegalStateException("servicedesk.properties cannot be read", e);
        }
    }

    public static synchronized ResourcesUtil getInstance() {
        if (resourcesUtil == null) {
            resourcesUtil = new ResourcesUtil();
        }
        return resourcesUtil;
    }

    public String getSetting(String key) {
        // The file's value is only the default: with -Dkey=true set and false in the file, true is
        // returned, and null when neither has the key.
        return System.getProperty(key, settings.getProperty(key));
    }

    public TransactionManager getUserTransaction() {
        return transactionManager;
    }

    public ResourceBundle getResourceBundle(HttpServletRequest request) {
        return ResourceBundle.getBundle("ApplicationResources", request == null ? Locale.getDefault() : request.getLocale());
    }
}
