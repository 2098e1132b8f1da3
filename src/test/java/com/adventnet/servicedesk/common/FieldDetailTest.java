/*
 * Checks FieldDetail's display values, types, constructors, comparators and cloning against the
 * "fields" database. The setup adds a site and a queue, which the tests expect SITEID and GROUPID
 * values to be looked up in, while PRIORITYID values are matched against a shared list of id/name
 * pairs. One test clears the static typeMap through reflection before it uses the JSON
 * constructor.
 */
package com.adventnet.servicedesk.common;

import static com.adventnet.servicedesk.TestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.adventnet.servicedesk.TestSupport;
import com.adventnet.servicedesk.helpdesk.CommonListForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FieldDetailTest {
    /**
     * Ids are strings, yet the tests pass Long values such as 2L and expect the entry with id "2",
     * so matching goes by the id's text rather than by equal types.
     */
    private static final ArrayList PRIORITIES = new ArrayList(List.of(new CommonListForm("1", "High"), new CommonListForm("2", "Low")));

    @BeforeAll
    static void data() throws Exception {
        TestSupport.useDatabase("fields");
        // Site 7 and queue 8 are the rows the SITEID and GROUPID lookups below expect to find.
        sql("INSERT INTO SiteDefinition VALUES (7, 'Head Office')", "INSERT INTO QueueDefinition (QUEUEID, QUEUENAME, HELPDESKID) VALUES (8, 'Network', 1)");
    }

    @Test
    void pickListDisplayValuesComeFromTheDatabaseOrTheAllowedValues() throws Exception {
        // Site and group names come from the database, priority 2 from the list, and priority 9,
        // missing from the list, falls back to the display value passed in, "Urgent".
        assertEquals("Head Office", new FieldDetail("SITEID", "Site", 7L, null, false, null, PRIORITIES).getDisplayValue());
        assertEquals("Network", new FieldDetail("GROUPID", "Group", 8L, null, false, null, PRIORITIES).getDisplayValue());
        assertEquals("Low", new FieldDetail("PRIORITYID", "Priority", 2L, null, false, null, PRIORITIES).getDisplayValue());
        assertEquals("Urgent", new FieldDetail("PRIORITYID", "Priority", 9L, "Urgent", false, null, PRIORITIES).getDisplayValue());
        // A lookup that fails (a value that is no Long) gives null, not the stored display value.
        assertNull(new FieldDetail("SITEID", "Site", "7", "Site 7", false, null, PRIORITIES).getDisplayValue());
    }

    @Test
    void udfPickListMatchesPlainStrings() throws Exception {
        // The allowed values of a UDF pick list are plain strings, and the stored "?" is replaced
        // by the matching string "red"; setIsUDF(true) is set before the value is read.
        FieldDetail field = new FieldDetail("UDF_CHAR1", "Colour", "red", "?", false, "Pick List", new ArrayList(List.of("blue", "red")));
        field.setIsUDF(true);
        assertEquals("red", field.getDisplayValue());
    }

    @Test
    void typeComesFromTheNameUnlessSetAndProductNeedsALicence() throws Exception {
        // With no type given, the type is derived from the field name: DUEBYTIME gives "Date/Time
        // Field", a given type such as "Single Line" overrides it, and PRODUCT and an unknown name
        // give null.
        assertEquals("Date/Time Field", new FieldDetail("DUEBYTIME").getType());
        assertEquals("Single Line", new FieldDetail("DUEBYTIME", "Due", "Single Line").getType());
        assertNull(new FieldDetail("PRODUCT").getType());
        assertNull(new FieldDetail("UNKNOWN").getType());
        FieldDetail udf = new FieldDetail("UDF_CHAR1", "Colour", "Pick List");
        // A second setType replaces the first, so the last type set is the one returned.
        udf.setType("Pick List");
        udf.setType("Single Line");
        assertEquals("Single Line", udf.getType());
    }

    @Test
    void jsonAndMapConstructorsApplyTheirDefaults() throws Exception {
        java.lang.reflect.Field typeMap = FieldDetail.class.getDeclaredField("typeMap");
        typeMap.setAccessible(true);
        // The static typeMap is set to null, so the JSON constructor below runs with it unset and
        // must still resolve DUEBYTIME's type.
        typeMap.set(null, null);
        assertEquals("Date/Time Field", new FieldDetail(new JSONObject().put("VIEWID", "DUEBYTIME")).getMajorType());
        JSONObject json = new JSONObject().put("VIEWID", "UDF_LONG1").put("INDEX_NO", 3).put("DEFAULTVALUE", 5).put("columnAliasId", 11L);
        FieldDetail fromJson = new FieldDetail(json);
        // DEFAULTVALUE 5 becomes the field's value, while getDefaultValue stays null.
        assertEquals(5, fromJson.getValue());
        assertNull(fromJson.getDefaultValue());
        assertNull(fromJson.getColumnAliasId());
        // json.put changes and returns the same object, so this is the same JSON with isUDF set,
        // and only then is columnAliasId 11 kept.
        assertEquals(11L, new FieldDetail(json.put("isUDF", true)).getColumnAliasId());
        Map<String, Object> properties = new HashMap<>(Map.of("FIELD_ID", "TITLE", "ROWSPAN", 2));
        // A map without a position gives -1, ROWSPAN 2 is read as given, and editable defaults to
        // true.
        FieldDetail fromMap = new FieldDetail(new HashMap(properties));
        assertEquals(-1, fromMap.getPosition());
        assertEquals(2, fromMap.getRowSpan());
        assertEquals(true, fromMap.getEditable());
    }

    @Test
    void comparatorsOrderByPositionAndUdfType() throws Exception {
        // The sort order below expects the last constructor argument to be the position: B at 1
        // sorts before A at 2 ascending, and A first descending.
        List<FieldDetail> fields = new ArrayList<>(List.of(new FieldDetail("A", false, true, true, 2), new FieldDetail("B", false, true, true, 1)));
        fields.sort(FieldDetail.FIELD_POSITION_ASC);
        assertEquals("B", fields.get(0).getName());
        fields.sort(FieldDetail.FIELD_POSITION_DESC);
        assertEquals("A", fields.get(0).getName());
        List<FieldDetail> udfs = new ArrayList<>(List.of(new FieldDetail("X", "X", "Numeric"), new FieldDetail("Y", "Y", "Pick List")));
        udfs.sort(FieldDetail.UDF_FIELD_TYPE_ASC);
        // "Pick List" sorts before "Numeric", and "Numeric" and "Numeric Field" compare as equal,
        // so the two names count as one type.
        assertEquals("Y", udfs.get(0).getName());
        assertEquals(0, FieldDetail.UDF_FIELD_TYPE_ASC.compare(new FieldDetail("X", "X", "Numeric"), new FieldDetail("Z", "Z", "Numeric Field")));
    }

    @Test
    void cloneSharesTheAllowedValues() throws Exception {
        FieldDetail field = new FieldDetail("PRIORITYID", "Priority", 1L, null, true, null, PRIORITIES);
        FieldDetail copy = (FieldDetail) field.clone();
        // assertSame checks that the clone holds the same list object, so a change to one field's
        // allowed values shows in the other.
        assertSame(field.getAllowedValues(), copy.getAllowedValues());
        assertEquals("High", copy.getDisplayValue());
        assertEquals(true, copy.getMandatory());
    }
}
