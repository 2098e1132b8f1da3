// Stand-in for the reporting tool's SSO integration: reads its switch from the settings file and
// only logs the logout, since the reporting tool itself is not here.
package com.manageengine.zrmeinteg.config;

import com.adventnet.servicedesk.utils.ResourcesUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigurationInterface {
    private static Logger logger = Logger.getLogger(ConfigurationInterface.class.getName());
    private static ConfigurationInterface instance = new ConfigurationInterface();

    public static ConfigurationInterface getInstance() {
        return instance;
    }

    public static String getConfigDetails(String key) {
        return ResourcesUtil.getInstance().getSetting(key);
    }

    public void logoutZROPUser(Long userId) {
        logger.log(Level.INFO, "Reporting tool SSO logout for user {0}", userId);
    }
}
