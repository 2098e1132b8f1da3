/*
 * Looks up a request group's display name by its id in QueueDefinition through a single-value
 * query. The result is null when no group has that id.
 */
package com.adventnet.servicedesk.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.servicedesk.utils.DBUtilities;

/**
 * Lookups on the groups (queues) of requests.
 */
public class QueueUtil {
    private static QueueUtil queueUtil = null;

    public static synchronized QueueUtil getInstance() {
        if (queueUtil == null) {
            queueUtil = new QueueUtil();
        }
        return queueUtil;
    }

    public String getQueueName(Long queueId) throws Exception {
        return (String) DBUtilities.getInstance().getResultObject("QueueDefinition", new Criteria(Column.getColumn("QueueDefinition", "QUEUEID"), queueId, 0), "QUEUENAME");
    }
}
