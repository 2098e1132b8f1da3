/*
 * Cleans up per-user state when an HTTP session ends. It takes the user id from the "userID" or
 * "LoggedUserId" attribute, clears cached views for technicians and deletes the technician
 * availability status once the user is no longer logged in. It then logs the user out of the SSO
 * integration when it is enabled, and removes the session's ticket mapping, sending a plugin
 * logout request when the DC server and plugin are enabled.
 */
package com.adventnet.servicedesk.mesolutions.sso;

import com.adventnet.servicedesk.setup.util.DCCommonUtil;
import com.adventnet.servicedesk.utils.HdServiceDeskUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.manageengine.externalcache.ExternalCacheUtil;
import com.manageengine.mdh.MDHSettings;
import com.manageengine.servicedesk.common.AESessionListener;
import com.manageengine.servicedesk.utils.AuthenticationUtil;
import com.manageengine.servicedesk.utils.DCUtil;
import com.manageengine.servicedesk.utils.TechnicianAvailabilityUtil;
import com.manageengine.zrmeinteg.config.ConfigurationInterface;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpSessionEvent;

public class SDPSessionListener extends AESessionListener
{
  private static Logger logger = Logger.getLogger(SDPSessionListener.class.getName());  
  
  @Override
  public void sessionDestroyed(HttpSessionEvent se)
  {
	// The parent handler runs first and outside the try, so an exception there skips all cleanup
	// below.
	super.sessionDestroyed(se);
    String sessId = se.getSession().getId();
    try
    {
      // Falls back to the second attribute when the first is absent; with neither set, userID
      // stays null.
      Long userID = (Long)se.getSession().getAttribute("userID");
      if (userID == null) {
        userID = (Long)se.getSession().getAttribute("LoggedUserId");
      }
      if (userID != null && "Technician".equals(ServiceDeskUtil.getInstance().getUserType(userID)))
      {
       ExternalCacheUtil.removeUserSpecificViewsFromExternalCache(userID.toString());   
      } 
      String userType=HdServiceDeskUtil.getInstance().getUserType(userID);
      // Portal technicians in any helpdesk also count, not just users of type Technician.
      if(userID!=null && (userType!=null && ("Technician".equals(userType)||(MDHSettings.getInstance().isPortalTechnicianInAnyHelpdesk(userID)))))
      {
    	  // The status is deleted only when isUserLoggedin reports no remaining login for this
    	  // user.
    	  if(!AuthenticationUtil.isUserLoggedin(userID))
    	  {
    		  TechnicianAvailabilityUtil.getInstance().deleteTechAvailabilityStatus(userID);
    	  }  
      }
      
      logger.log(Level.FINE, "userID inside sdpsessionlistener : {0}", userID);
	  try{
		  // Boolean.valueOf gives false for null or any text other than "true" in any case, so a
		  // missing setting skips the logout.
		  Boolean isSSOEnabledFromDB = Boolean.valueOf(ConfigurationInterface.getConfigDetails("isSSOEnabled"));
			if(isSSOEnabledFromDB)
			{
			    ConfigurationInterface.getInstance().logoutZROPUser(userID);
			}
		  }
		  catch(Exception exception)
		  {
			logger.log(Level.SEVERE,"Exception in Analytics Plus SSO logout of SDPSessionListener",exception);
		  }
      // A non-null result means this session had a registered ticket.
      String ticketId = SDPAuthenticationUtil.getInstance().removeSession(sessId);
      if (ticketId != null)
      {
        StringBuffer urlString = new StringBuffer("/logout.do");
        // Builds e.g. /logout.do?action=dcpluginlogout&integrationMode=true&ticket=<ticketId>.
        urlString.append("?").append("action=dcpluginlogout").append("&").append("integrationMode=true").append("&").append("ticket=").append(ticketId);
        boolean isDCSeverAndPluginEnabled = DCCommonUtil.getInstance().isDCSeverAndPluginEnabled();
        if (isDCSeverAndPluginEnabled)
        {
          DCUtil.resetDCMenuMap();
          HashMap<String, String> headers = new HashMap<>();
          headers.put("Content-Type", "UTF-8");
          DCCommonUtil.getInstance().fetchRemoteResponse(urlString.toString(), headers, null, "GET");
        }
      }
    }
    catch (Exception e)
    {
      // Exceptions are logged and not rethrown, so one failed step stops the remaining steps but
      // not the container.
      logger.log(Level.SEVERE, "Exception in sessionDestroyed() of SDPSessionListener : ", e);
    }
  }
}
