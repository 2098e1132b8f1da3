package com.manageengine.servicedesk.common.util;

import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers shared by the modules' pages.
 */
public class CommonUtil {
    private static CommonUtil commonUtil = null;

    public static synchronized CommonUtil getInstance() {
        if (commonUtil == null) {
            commonUtil = new CommonUtil();
        }
        return commonUtil;
    }

    /**
     * Sets previousID and nextID: the neighbouring ids of the module's table (solution: Solution,
     * SOLUTIONID) around the given one, or null at either end.
     */
    public void setNavigationDetailsInRequest(HttpServletRequest request, String module, Long id) throws Exception {
        String table = Character.toUpperCase(module.charAt(0)) + module.substring(1);
        String idColumn = module.toUpperCase() + "ID";
        Long previous = null;
        Long next = null;
        for (Iterator it = DataAccessUtil.getInstance().get(table, null).getRows(table); it.hasNext();) {
            Long other = ((Row) it.next()).getLong(idColumn);
            if (other < id && (previous == null || other > previous)) {
                previous = other;
            } else if (other > id && (next == null || other < next)) {
                next = other;
            }
        }
        request.setAttribute("previousID", previous);
        request.setAttribute("nextID", next);
    }
}
