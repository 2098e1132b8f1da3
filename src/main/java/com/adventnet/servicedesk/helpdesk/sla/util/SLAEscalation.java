package com.adventnet.servicedesk.helpdesk.sla.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.notification.util.NotificationFactory;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.HdServiceDeskUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SLA and OLA checks on the pending requests of the helpdesk loaded in MDHThreadLocal. Each
 * request is flagged once, so a later run does not act on it again.
 */
public class SLAEscalation {
    private static Logger logger = Logger.getLogger(SLAEscalation.class.getName());
    private static SLAEscalation slaEscalation = null;
    private static final String[] WORKORDERID = {"WORKORDERID"};

    public static synchronized SLAEscalation getInstance() {
        if (slaEscalation == null) {
            slaEscalation = new SLAEscalation();
        }
        return slaEscalation;
    }

    /**
     * Marks pending requests past their due-by time overdue and mails their technician.
     */
    public void checkOverDueAndEscalations() throws Exception {
        for (Row[] request : getPendingRequests(column("WorkOrderStates", "DUEBYTIME", System.currentTimeMillis(), 6), "ISOVERDUE", null)) {
            mail(NotificationFactory.getInstance().getNotifyToAddress(request[1].getLong("OWNERID"), "E-Mail"), "Request " + request[0].get("WORKORDERID")
                + " is overdue", "The request \"" + request[0].get("TITLE") + "\" has passed its due-by time.");
        }
    }

    /**
     * Marks pending requests past their group's OLA due time as violated.
     */
    public void markOLAViolation() throws Exception {
        getPendingRequests(column("WorkOrderStates", "OLADUEBYTIME", System.currentTimeMillis(), 6), "ISOLAVIOLATED", null);
    }

    /**
     * Mails the group's escalation address once for each pending request of the group that no
     * technician has picked within the group's limit.
     */
    public void checkForUnpickedQueueRequest() throws Exception {
        long now = System.currentTimeMillis();
        for (Row[] request : getPendingRequests(column("WorkOrderStates", "OWNERID", null, 0), "ISUNPICKEDESCALATED", "QueueDefinition")) {
            Row queue = request[2];
            Long limit = queue.getLong("UNPICKEDMINUTES");
            Long created = request[0].getLong("CREATEDTIME");
            if (limit == null || created == null || created + limit * 60000 > now) {
                continue;
            }
            flag(request[1], "ISUNPICKEDESCALATED");
            mail((String) queue.get("ESCALATIONEMAIL"), "Request " + request[0].get("WORKORDERID") + " is not picked up",
                "The request \"" + request[0].get("TITLE") + "\" in group " + queue.get("QUEUENAME") + " has no technician yet.");
        }
    }

    /**
     * The WorkOrder, WorkOrderStates (and queue) rows of the pending requests that match the
     * criteria and do not carry the flag yet. Without a queue table, the flag is set on each.
     */
    private List<Row[]> getPendingRequests(Criteria criteria, String flag, String queueTable) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("WorkOrder"));
        query.addJoin(new Join("WorkOrder", "WorkOrderStates", WORKORDERID, WORKORDERID, 1));
        query.addSelectColumn(Column.getColumn("WorkOrder", "*"));
        query.addSelectColumn(Column.getColumn("WorkOrderStates", "*"));
        if (queueTable != null) {
            query.addJoin(new Join("WorkOrderStates", queueTable, new String[]{"QUEUEID"}, new String[]{"QUEUEID"}, 1));
            query.addSelectColumn(Column.getColumn(queueTable, "*"));
        }
        query.setCriteria(criteria.and(column("WorkOrderStates", flag, Boolean.FALSE, 0)).and(column("WorkOrder", "ISTRASHED", Boolean.FALSE, 0)));
        DataObject data = DataAccessUtil.getInstance().get(query);
        List<Row[]> requests = new ArrayList<>();
        Iterator workOrders = data.getRows("WorkOrder");
        Iterator states = data.getRows("WorkOrderStates");
        Iterator queues = data.getRows(String.valueOf(queueTable));
        while (workOrders.hasNext()) {
            Row[] request = {(Row) workOrders.next(), (Row) states.next(), queueTable == null ? null : (Row) queues.next()};
            if (HdServiceDeskUtil.getInstance().getIsPending(request[1].getLong("STATUSID"))) {
                if (queueTable == null) {
                    flag(request[1], flag);
                }
                requests.add(request);
            }
        }
        return requests;
    }

    /**
     * A mail that cannot be sent is logged, so the other requests are still handled.
     */
    private void mail(String to, String subject, String content) {
        try {
            if (to != null) {
                NotificationFactory.getInstance().sendMailNotification(to, subject, content, null);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Mail to " + to + " failed", e);
        }
    }

    private void flag(Row states, String flag) throws Exception {
        DataAccessUtil.getInstance().update("WorkOrderStates", Map.of(flag, Boolean.TRUE), column("WorkOrderStates", "WORKORDERID", states.get("WORKORDERID"), 0));
        logger.log(Level.INFO, "Request {0}: {1} set", new Object[]{states.get("WORKORDERID"), flag});
    }

    private static Criteria column(String table, String column, Object value, int comparator) {
        return new Criteria(Column.getColumn(table, column), value, comparator);
    }
}
