package com.manageengine.mdh;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DBUtilities;
import com.adventnet.servicedesk.utils.DataAccessUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The helpdesks of this installation and their settings.
 */
public class MDHSettings {
    private static MDHSettings mdhSettings = null;

    public static synchronized MDHSettings getInstance() {
        if (mdhSettings == null) {
            mdhSettings = new MDHSettings();
        }
        return mdhSettings;
    }

    /**
     * Helpdesk id to name, for every helpdesk.
     */
    public Map getHelpdeskDetails() throws Exception {
        Map helpdesks = new LinkedHashMap();
        for (Iterator it = DataAccessUtil.getInstance().get("HelpDesk", null).getRows("HelpDesk"); it.hasNext();) {
            Row row = (Row) it.next();
            helpdesks.put(row.get("HELPDESKID"), row.get("NAME"));
        }
        return helpdesks;
    }

    /**
     * The table that holds the given table's data; all helpdesks share one set of tables here.
     */
    public String getDynamicTableName(String tableName) {
        return tableName;
    }

    public boolean isPortalTechnicianInAnyHelpdesk(Long userId) throws Exception {
        return DBUtilities.getInstance().getResultObject("PortalTechnician", new Criteria(Column.getColumn("PortalTechnician", "USERID"), userId, 0), "USERID") != null;
    }
}
