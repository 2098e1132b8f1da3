/*
 * Runs ScheduledTaskReminder through TaskRunner with schedule ids as arguments and checks the
 * reminder mail received by a GreenMail server. The setup adds tasks in two helpdesks, with
 * helpdesk 2 having its own EventReminder_Notify template, and maps schedule ids to tasks in two
 * tables. The mailbox is purged before each test, so each test counts only its own mail.
 */
package com.adventnet.servicedesk.helpdesk.workorder.task;

import static com.adventnet.servicedesk.TestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.servicedesk.TestSupport;
import com.adventnet.taskengine.TaskRunner;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.manageengine.mdh.MDHThreadLocal;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ScheduledTaskReminderTest {
    private static final GreenMail SMTP = new GreenMail(ServerSetupTest.SMTP);

    @BeforeAll
    static void data() throws Exception {
        TestSupport.useDatabase("reminder");
        System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
        SMTP.start();
        // Task 1 is an open reminder in helpdesk 1; task 2 is reachable only through
        // TaskScheduleReminder id 602; tasks 3 to 5 are closed, without REMINDBEFORE, or trashed.
        sql("INSERT INTO HelpDesk VALUES (2, 'Facilities')",
            "INSERT INTO NotificationContent VALUES (2, 'EventReminder_Notify', 'Facilities: $TITLE', 'Do $TITLE now', TRUE)",
            "INSERT INTO TaskTable (TASKID, HELPDESKID, TITLE, DESCRIPTION, TASKSTATUS, REMINDBEFORE, USERID, ISTRASHED) VALUES"
                + " (1, 1, 'Replace toner', 'Third floor', 'Open', 15, 2, FALSE), (2, 2, 'Check heating', NULL, 'Open', 15, 3, FALSE),"
                + " (3, 1, 'Done', '', 'closed', 15, 2, FALSE), (4, 1, 'No reminder', '', 'Open', NULL, 2, FALSE), (5, 1, 'Trashed', '', 'Open', 15, 2, TRUE)",
            "INSERT INTO ReminderToScheduleMapping VALUES (1, 500), (3, 503), (4, 504), (5, 505)", "INSERT INTO TaskScheduleReminder VALUES (2, 602)");
    }

    @AfterAll
    static void stop() {
        SMTP.stop();
    }

    @BeforeEach
    void clear() throws Exception {
        SMTP.purgeEmailFromAllMailboxes();
    }

    @Test
    void theRunnerMailsTheOwnerTheFilledTemplate() throws Exception {
        TaskRunner.main(new String[]{ScheduledTaskReminder.class.getName(), "500"});
        // The helpdesk held in MDHThreadLocal is expected to be cleared once the run ends.
        assertNull(MDHThreadLocal.getHelpdesk());
        MimeMessage[] mails = SMTP.getReceivedMessages();
        assertEquals(1, mails.length);
        assertEquals("administrator@localhost", mails[0].getAllRecipients()[0].toString());
        // No template is inserted here for helpdesk 1, yet the subject and body are filled from
        // task 1's title, status and description.
        assertEquals("Reminder: Replace toner", mails[0].getSubject());
        assertEquals("Your task Replace toner (Open) is due soon. Third floor", GreenMailUtil.getBody(mails[0]).trim());
    }

    @Test
    void anInstanceIdFindsTheTaskAndItsHelpdesksTemplate() throws Exception {
        // The first id, 999, matches no schedule, and 602 finds task 2 through
        // TaskScheduleReminder, whose helpdesk's template fills in $TITLE.
        TaskRunner.main(new String[]{ScheduledTaskReminder.class.getName(), "999", "602"});
        MimeMessage[] mails = SMTP.getReceivedMessages();
        assertEquals(1, mails.length);
        assertEquals("guest@localhost", mails[0].getAllRecipients()[0].toString());
        assertEquals("Facilities: Check heating", mails[0].getSubject());
    }

    @Test
    void closedTasksTasksWithoutReminderTrashedTasksUnknownSchedulesAndDisabledRemindersSendNothing() throws Exception {
        // Schedules 503 to 505 map to the closed, no-reminder and trashed tasks, and 506 maps to
        // none.
        for (String schedule : new String[]{"503", "504", "505", "506"}) {
            TaskRunner.main(new String[]{ScheduledTaskReminder.class.getName(), schedule, "999"});
        }
        // Every NotificationContent row is disabled, so schedule 500, which mails when enabled, is
        // expected to send nothing; the rows are enabled again before the assertion.
        sql("UPDATE NotificationContent SET ISENABLED = FALSE");
        TaskRunner.main(new String[]{ScheduledTaskReminder.class.getName(), "500"});
        sql("UPDATE NotificationContent SET ISENABLED = TRUE");
        assertEquals(0, SMTP.getReceivedMessages().length);
    }
}
