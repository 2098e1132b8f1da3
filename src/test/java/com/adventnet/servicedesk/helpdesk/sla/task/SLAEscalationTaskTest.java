/*
 * Runs SLAEscalationTask once through TaskRunner against the seeded "sla" database and a GreenMail
 * SMTP server, then checks the state it left behind. The seed data covers on-hold schedules, timer
 * actions, overdue and OLA due times, and an unpicked request in each of two helpdesks. Mails are
 * compared as sorted "recipient subject" strings, so the order of sending does not matter. After
 * request 1 is set back to status 2, a second run must send no further mail and leave request 1
 * alone.
 */
package com.adventnet.servicedesk.helpdesk.sla.task;

import static com.adventnet.servicedesk.TestSupport.sql;
import static com.adventnet.servicedesk.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.servicedesk.TestSupport;
import com.adventnet.taskengine.TaskRunner;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.mail.Message;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SLAEscalationTaskTest {
    /**
     * One server for the class; started in the setup and stopped after all tests.
     */
    private static final GreenMail SMTP = new GreenMail(ServerSetupTest.SMTP);

    @BeforeAll
    static void data() throws Exception {
        TestSupport.useDatabase("sla");
        // Sets mail.smtp.port to GreenMail's SMTP test port before the server starts, which the
        // mail checks below depend on.
        System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
        SMTP.start();
        // past is one minute ago and future one hour ahead; schedules and timers at past should
        // run, and those at future should wait.
        long past = System.currentTimeMillis() - 60000;
        long future = System.currentTimeMillis() + 3600000;
        // Adds helpdesk 2 and two queues, Network in helpdesk 1 and Cleaning in helpdesk 2, each
        // with its own mail address.
        sql("INSERT INTO HelpDesk VALUES (2, 'Facilities')",
            "INSERT INTO QueueDefinition VALUES (1, 'Network', 1, 'network@localhost', 1), (2, 'Cleaning', 2, 'cleaning@localhost', 600)");
        // Ten requests: 3 is trashed, 9 and 10 belong to helpdesk 2, and only 10 has a creation
        // time of one minute ago instead of 0.
        value("INSERT INTO WorkOrder (WORKORDERID, HELPDESKID, TITLE, CREATEDTIME, ISTRASHED) VALUES (1, 1, 'due', 0, FALSE), (2, 1, 'later', 0, FALSE),"
                + " (3, 1, 'trashed', 0, TRUE), (4, 1, 'resolved', 0, FALSE), (5, 1, 'bad status', 0, FALSE), (6, 1, 'overdue', 0, FALSE),"
                + " (7, 1, 'ola', 0, FALSE), (8, 1, 'unpicked', 0, FALSE), (9, 2, 'other desk', 0, FALSE), (10, 2, 'not long', ?1, FALSE)", past);
        // Requests 8 and 10 have no owner but a queue; 4 has both due times in the past but status
        // 3, 6 has only DUEBYTIME due, and 7 has only OLADUEBYTIME due.
        value("INSERT INTO WorkOrderStates (WORKORDERID, STATUSID, OWNERID, QUEUEID, DUEBYTIME, OLADUEBYTIME) VALUES (1, 2, 2, NULL, NULL, NULL),"
                + " (2, 2, 2, NULL, NULL, NULL), (3, 2, 2, NULL, NULL, NULL), (4, 3, 2, NULL, ?1, ?1), (5, 2, 2, NULL, NULL, NULL),"
                + " (6, 1, 2, NULL, ?1, NULL), (7, 1, 2, NULL, NULL, ?1), (8, 1, NULL, 1, NULL, NULL), (9, 2, 3, NULL, ?1,"
                + " NULL), (10, 1, NULL, 2, NULL, NULL)", past);
        // Schedules that are due change status for requests 1, 3, 4, 5 and 9; 5 asks for status
        // 99, which has no row, and 2's schedule is not due yet.
        value("INSERT INTO ONHOLDSCHEDULER VALUES (1, ?1, 1, 'back to open'), (2, ?2, 1, 'later'), (3, ?1, 1, 'x'),"
                + " (4, ?1, 1, 'x'), (5, ?1, 99, 'no such status'), (9, ?1, 3, 'resolved by schedule')", past, future);
        // Request 2 has a due timer to status 3 and a later one to status 4 that must stay
        // untouched.
        value("INSERT INTO TimerAction (WORKORDERID, EXECUTETIME, CHANGESTATUSID, COMMENTS) VALUES (2, ?1, 3, 'timer'), (2, ?2, 4, 'not yet')", past, future);
    }

    @AfterAll
    static void stop() {
        SMTP.stop();
    }

    private static Object state(int workOrderId, String column) throws Exception {
        return value("SELECT " + column + " FROM WorkOrderStates WHERE WORKORDERID = ?", workOrderId);
    }

    /**
     * Checked exceptions from the message API are wrapped, because the lambda cannot throw them.
     */
    private static List<String> mails() throws Exception {
        return Arrays.stream(SMTP.getReceivedMessages()).map(m -> {
            try {
                return m.getRecipients(Message.RecipientType.TO)[0] + " " + m.getSubject();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).sorted().collect(Collectors.toList());
    }

    @Test
    void oneRunHandlesEveryHelpdeskAndASecondRunSendsNothingMore() throws Exception {
        TaskRunner.main(new String[]{SLAEscalationTask.class.getName()});
        // Request 1 went back to status 1 with its schedule's comment, while trashed request 3 and
        // request 5, whose status 99 does not exist, keep status 2.
        assertEquals(1L, state(1, "STATUSID"));
        assertEquals("back to open", state(1, "STATUSCHANGECOMMENTS"));
        assertEquals(2L, state(3, "STATUSID"));
        assertEquals(3L, state(4, "STATUSID"));
        assertEquals(2L, state(5, "STATUSID"));
        // a successful change ends its schedule (the timer's change ends request 2's); a failing one keeps it
        assertEquals("3,4,5", value("SELECT LISTAGG(WORKORDERID, ',') WITHIN GROUP (ORDER BY WORKORDERID) FROM ONHOLDSCHEDULER"));
        assertEquals(3L, state(9, "STATUSID"));
        assertEquals("resolved by schedule", state(9, "STATUSCHANGECOMMENTS"));
        // the due timer changed request 2 and is gone; the other waits
        assertEquals(3L, state(2, "STATUSID"));
        assertEquals("not yet", value("SELECT COMMENTS FROM TimerAction"));
        assertEquals(true, state(6, "ISOVERDUE"));
        // Request 4 had past due times but status 3, and it is expected to be flagged neither
        // overdue nor OLA-violated.
        assertEquals(false, state(4, "ISOVERDUE"));
        assertEquals(true, state(7, "ISOLAVIOLATED"));
        assertEquals(false, state(4, "ISOLAVIOLATED"));
        assertEquals(true, state(8, "ISUNPICKEDESCALATED"));
        // Request 10 is unpicked but was created only a minute ago, so it is expected not to be
        // escalated, unlike request 8.
        assertEquals(false, state(10, "ISUNPICKEDESCALATED"));
        // request 9's status was pending when its helpdesk's overdue check ran
        List<String> expected = List.of("administrator@localhost Request 6 is overdue", "guest@localhost Request 9 is overdue",
            "network@localhost Request 8 is not picked up");
        assertEquals(expected, mails());
        // The schedule for request 1 is gone after the first run, so the second run must leave
        // this status at 2.
        sql("UPDATE WorkOrderStates SET STATUSID = 2 WHERE WORKORDERID = 1");
        TaskRunner.main(new String[]{SLAEscalationTask.class.getName()});
        assertEquals(expected, mails());
        assertEquals(2L, state(1, "STATUSID"));
        // value gives null when SystemLog has no row, so this expects the runs to log nothing.
        assertNull(value("SELECT MESSAGE FROM SystemLog"));
    }
}
