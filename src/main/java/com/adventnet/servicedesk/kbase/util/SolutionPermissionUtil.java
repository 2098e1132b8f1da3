/*
 * Decides whether a solution may be forwarded without login by reading its ISPUBLIC column through
 * a single-value lookup. One shared instance is created lazily.
 */
package com.adventnet.servicedesk.kbase.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.servicedesk.utils.DBUtilities;

/**
 * Who may see a solution.
 */
public class SolutionPermissionUtil {
    private static SolutionPermissionUtil solutionPermissionUtil = null;

    public static synchronized SolutionPermissionUtil getInstance() {
        if (solutionPermissionUtil == null) {
            solutionPermissionUtil = new SolutionPermissionUtil();
        }
        return solutionPermissionUtil;
    }

    /**
     * True for a solution that may be shown without login (ISPUBLIC).
     */
    public boolean isUserPermittedForSolutionForward(Long solutionId) throws Exception {
        // Boolean.TRUE.equals turns a missing row, a null column or a stored false into false, so
        // only a stored true permits the forward.
        return Boolean.TRUE.equals(DBUtilities.getInstance().getResultObject("Solution", new Criteria(Column.getColumn("Solution", "SOLUTIONID"), solutionId, 0), "ISPUBLIC"));
    }
}
