/*
 * Checks that MailInterpreter.getProcessedHeaders turns ticket-prefixed header pairs into request
 * column values looked up in a seeded mail database. The one-time fixture seeds categories,
 * subcategories, items, a priority, a workstation address, two groups and a Site column alias.
 * Each test builds headers through the headers helper, then compares the returned Properties with
 * an expected map or checks for a missing key or a thrown exception.
 */
package com.adventnet.servicedesk.mailutils;

import static com.adventnet.servicedesk.TestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.servicedesk.TestSupport;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MailInterpreterTest {
    @BeforeAll
    static void data() throws Exception {
        TestSupport.useDatabase("mail");
        // Technician 2 is placed only in queue 20 (Network). Subcategory 12 reuses the name
        // Printer under category 2, which carries the TRUE flag.
        sql("INSERT INTO CategoryDefinition VALUES (1, 'Hardware', FALSE), (2, 'Retired', TRUE)",
            "INSERT INTO SubCategoryDefinition VALUES (10, 'Printer', 1, FALSE), (11, 'Monitor', 1, FALSE), (12, 'Printer', 2, FALSE)",
            "INSERT INTO ItemDefinition VALUES (100, 'Toner', 10, FALSE), (101, 'Cable', 11, FALSE)",
            "INSERT INTO PriorityDefinition VALUES (3, 'High')", "INSERT INTO NetworkInfo VALUES (50, '192.0.2.15')",
            "INSERT INTO QueueDefinition (QUEUEID, QUEUENAME, HELPDESKID) VALUES (20, 'Network', 1), (21, 'Facilities', 1)",
            "INSERT INTO Queue_Technician VALUES (20, 2)", "INSERT INTO ColumnAliases VALUES ('WorkOrder_Fields', 'Site', 'UDF_CHAR1')");
    }

    private static Properties headers(String... pairs) {
        Map<String, String> map = new HashMap<>();
        // Pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException at
        // pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return MailInterpreter.getProcessedHeaders(new HashMap(map));
    }

    @Test
    void ticketHeadersBecomeRequestFields() {
        Properties props = headers("ticketCategory", "Hardware", "ticketSubcategory", "Printer", "ticketItem", "Toner", "ticketPriority", "high",
            "ticketTechnician", "administrator", "ticketGroup", "Network", "ticketWorkStationID", "2.15", "ticketSite", " Head Office ");
        assertEquals(Map.of("CATEGORYID", 1L, "SUBCATEGORYID", 10L, "ITEMID", 100L, "PRIORITYID", 3L, "TECHNICIANID", 2L, "QUEUEID", 20L,
            "WORKSTATIONID", 50L, "UDF_CHAR1", "Head Office"), props);
    }

    @Test
    void groupIsDroppedForATechnicianOutsideItButKeptWithoutTechnician() {
        // Technician 2 is not in Facilities (queue 21), so the group is dropped once a technician
        // is named.
        assertFalse(headers("ticketTechnician", "administrator", "ticketGroup", "Facilities").containsKey("QUEUEID"));
        assertEquals(21L, headers("ticketGroup", "Facilities").get("QUEUEID"));
    }

    @Test
    void unmatchedValuesAndHeadersAreLeftOut() {
        // Cable belongs to subcategory 11, not 10, so only the item is dropped.
        assertEquals(Map.of("CATEGORYID", 1L, "SUBCATEGORYID", 10L), headers("ticketCategory", "Hardware", "ticketSubcategory", "Printer", "ticketItem", "Cable"));
        // Dropped headers: the flagged category with its Printer subcategory, a name without the
        // ticket prefix, an unaliased name, a bare ticket and an unknown technician.
        assertEquals(Map.of(), headers("ticketPriority", "Whenever", "ticketCategory", "Retired", "ticketSubcategory", "Printer", "Category", "Hardware",
            "ticketUnknownAlias", "x", "ticket", "y", "ticketTechnician", "nobody"));
    }

    @Test
    void aFailedLookupReachesTheCallerAsRuntimeException() {
        // An unusable JDBC URL makes the lookup fail. The finally block re-selects the mail
        // database so later tests still see the seeded rows.
        System.setProperty("db.url", "jdbc:none:mail");
        try {
            assertThrows(RuntimeException.class, () -> headers("ticketPriority", "High"));
        } finally {
            TestSupport.useDatabase("mail");
        }
    }
}
