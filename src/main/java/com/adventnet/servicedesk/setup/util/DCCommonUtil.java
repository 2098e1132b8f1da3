/*
 * Talks to a remote plug-in server whose base URL comes from the settings. One method reports
 * whether the integration is switched on and configured; the other sends a single HTTP request and
 * returns the response body as UTF-8 text.
 */
package com.adventnet.servicedesk.setup.util;

import com.adventnet.servicedesk.utils.ResourcesUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Calls to the plug-in server named in the settings (dc.server.url, switched on
 * by dc.plugin.enabled).
 */
public class DCCommonUtil {
    private static DCCommonUtil dcCommonUtil = null;

    public static synchronized DCCommonUtil getInstance() {
        if (dcCommonUtil == null) {
            dcCommonUtil = new DCCommonUtil();
        }
        return dcCommonUtil;
    }

    public boolean isDCSeverAndPluginEnabled() {
        String url = ResourcesUtil.getInstance().getSetting("dc.server.url");
        return Boolean.parseBoolean(ResourcesUtil.getInstance().getSetting("dc.plugin.enabled")) && url != null && !url.isEmpty();
    }

    /**
     * Sends the request to the path on the plug-in server and returns the body of its answer.
     */
    public String fetchRemoteResponse(String path, Map<String, String> headers, String body, String method) throws Exception {
        // The path is joined to the configured base URL by plain string concatenation.
        HttpURLConnection con = (HttpURLConnection) new URL(ResourcesUtil.getInstance().getSetting("dc.server.url") + path).openConnection();
        con.setRequestMethod(method);
        // Connect and read each time out after 10 seconds, so an unresponsive server fails the
        // call instead of blocking the thread.
        con.setConnectTimeout(10000);
        con.setReadTimeout(10000);
        // headers must not be null; each entry becomes a request header.
        headers.forEach(con::setRequestProperty);
        if (body != null) {
            con.setDoOutput(true);
            try (OutputStream out = con.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws IOException for an error status of 400 or above, so only
        // successful bodies are returned; disconnect runs in both cases.
        try (InputStream in = con.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            con.disconnect();
        }
    }
}
