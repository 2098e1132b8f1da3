/*
 * Created lazily as one shared instance; deleteTechAvailabilityStatus removes, through
 * DataAccessUtil, the TechAvailability rows whose USERID matches the given id.
 */
package com.manageengine.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.servicedesk.utils.DataAccessUtil;

/**
 * The availability status that technicians set (TechAvailability table).
 */
public class TechnicianAvailabilityUtil {
    private static TechnicianAvailabilityUtil technicianAvailabilityUtil = null;

    public static synchronized TechnicianAvailabilityUtil getInstance() {
        if (technicianAvailabilityUtil == null) {
            technicianAvailabilityUtil = new TechnicianAvailabilityUtil();
        }
        return technicianAvailabilityUtil;
    }

    public void deleteTechAvailabilityStatus(Long userId) throws Exception {
        DataAccessUtil.getInstance().delete("TechAvailability", new Criteria(Column.getColumn("TechAvailability", "USERID"), userId, 0));
    }
}
