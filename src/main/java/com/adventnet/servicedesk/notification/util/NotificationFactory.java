/*
 * Resolves a user's mail address from the SDUser table and sends plain-text mail over SMTP with
 * JavaMail. The server host, port and sender address are read from the settings on each send.
 * SLAEscalation calls both methods: first the address lookup, then the send when an address was
 * found.
 */
package com.adventnet.servicedesk.notification.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.servicedesk.utils.DBUtilities;
import com.adventnet.servicedesk.utils.ResourcesUtil;

import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Finds where a user is notified and sends the mail through the SMTP server in the settings.
 */
public class NotificationFactory {
    private static Logger logger = Logger.getLogger(NotificationFactory.class.getName());
    private static NotificationFactory notificationFactory = null;

    public static synchronized NotificationFactory getInstance() {
        if (notificationFactory == null) {
            notificationFactory = new NotificationFactory();
        }
        return notificationFactory;
    }

    /**
     * The user's address for the given mode; only "E-Mail" has one.
     */
    public String getNotifyToAddress(Long userId, String mode) throws Exception {
        // Any other mode, including null, returns null, and SLAEscalation's mail helper then sends
        // nothing.
        if (!"E-Mail".equals(mode)) {
            return null;
        }
        // Null when no user has this id or the user has no EMAIL value.
        return (String) DBUtilities.getInstance().getResultObject("SDUser", new Criteria(Column.getColumn("SDUser", "USERID"), userId, 0), "EMAIL");
    }

    public void sendMailNotification(String toAddress, String subject, String content, ArrayList attachments) throws Exception {
        ResourcesUtil settings = ResourcesUtil.getInstance();
        Properties props = new Properties();
        props.put("mail.smtp.host", settings.getSetting("mail.smtp.host"));
        props.put("mail.smtp.port", settings.getSetting("mail.smtp.port"));
        // A new Session is built on each call, and no Authenticator is given to it.
        MimeMessage message = new MimeMessage(Session.getInstance(props));
        message.setFrom(new InternetAddress(settings.getSetting("mail.from")));
        // InternetAddress.parse accepts a comma-separated list, so one string can name several
        // recipients; a malformed address throws AddressException before anything is sent.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toAddress));
        message.setSubject(subject, "UTF-8");
        message.setText(content, "UTF-8");
        // Transport.send opens the connection, sends and closes it; any MessagingException reaches
        // the caller.
        Transport.send(message);
        logger.log(Level.INFO, "Mail \"{0}\" sent to {1}", new Object[]{subject, toAddress});
    }
}
