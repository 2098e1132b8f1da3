/*
 * FieldDetail holds the metadata of one form field: its identifier, label, value and display
 * value, layout (position, row and column index, spans) and mandatory, editable, viewable and
 * enabled flags. The constructors fill it from a JSON object, a property map or plain arguments,
 * and every constructor calls initTypeMap, which builds a single static map from field identifiers
 * to type classes such as "Pick List" the first time it runs. getType and getMajorType fall back
 * on that map, and getDisplayValue uses the resulting class to turn a pick-list value into a
 * readable name. The comparators sort field lists by position or by UDF type rank, and clone gives
 * a shallow copy.
 */
package com.adventnet.servicedesk.common;

import com.adventnet.servicedesk.helpdesk.CommonListForm;
import com.adventnet.servicedesk.util.QueueUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are mutable beans; unless a constructor says otherwise, mandatory starts false,
 * editable, viewable and enabled start true, and both spans start at 1.
 */
public class FieldDetail implements Cloneable {
    /**
     * Used only by clone when the copy fails.
     */
    private static Logger logger = Logger.getLogger(FieldDetail.class.getName());
    private String type;
	
	/**
	 * Only setType reads or writes this field; getMajorType does not read it and works out the
	 * class from typeMap or type instead.
	 */
	private String majorType;
	
    private String name;
	
    private String displayName;

	private String formName;
	
	/**
	 * getDisplayValue compares this value's toString with pick-list ids, and casts it to Long for
	 * site and queue lookups.
	 */
	private Object value;
	
	private String displayValue;
	
    private Object defaultValue;

    private Long columnAliasId;

	private Boolean mandatory = false;
    private Boolean editable = true;
    private Boolean viewable = true;
	private Boolean enabled = true;
	
    /**
     * The map constructor sets -1 when no POSITION is given; the JSON, name-only and id/name/type
     * constructors leave it unset.
     */
    private Integer position;
	
	private Integer reqIndex;
	
	private Integer techIndex;

    private int rowSpan = 1;

    private int colspan = 1;
	
	private int tabindex ;
	
	/**
	 * The map constructor uses -1 for a missing index; the other constructors leave 0 unless JSON
	 * supplies ROWINDEX.
	 */
	private int rowIndex;
	
	private int columnIndex;


    private Boolean isUDF = false;
	
	private Boolean removable = true;

	private Boolean isServiceUDF = false; // UDF flag for service specific UDF fields
    /**
     * getDisplayValue casts entries by field kind: Strings when isUDF is true, CommonListForm
     * objects otherwise, so the list's contents must match the isUDF flag.
     */
    private ArrayList allowedValues;
    
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private HashMap listValues;
    
    /**
     * Can only turn true through setIs_common_udf, which ignores the call for fields that are not
     * UDFs.
     */
    private Boolean is_common_udf = false;
    
    private Boolean is_pii = false;
	
    /**
     * Shared by all instances and built once by initTypeMap; it maps case-sensitive field
     * identifiers to type-class strings and is never rebuilt or cleared.
     */
    private static HashMap typeMap = null;
	
	/**
	 * Every key is optional, and a missing key leaves the field default. DEFAULTVALUE goes into
	 * value, not defaultValue. isUDF is read before columnAliasId, so the alias id is taken only
	 * when the same JSON sets isUDF true. A key whose value has the wrong type makes the getter
	 * throw JSONException.
	 */
	public FieldDetail(JSONObject json) throws JSONException{
		if(json.has("VIEWID")) name = json.getString("VIEWID");
		if(json.has("TITLE")) displayName = json.getString("TITLE");
		if(json.has("TYPE")) type = json.getString("TYPE");
		if(json.has("DEFAULTVALUE")) value = json.get("DEFAULTVALUE");
		if(json.has("INDEX_NO")) position = json.getInt("INDEX_NO");
		if(json.has("ROWINDEX")) rowIndex = json.getInt("ROWINDEX");
		if(json.has("COLUMNINDEX")) columnIndex = json.getInt("COLUMNINDEX");
		if(json.has("COLSPAN")) colspan = json.getInt("COLSPAN");
		if(json.has("ROWSPAN")) rowSpan = json.getInt("ROWSPAN");
		if(json.has("MANDATORY")) mandatory = json.getBoolean("MANDATORY");
		if(json.has("EDITABLE")) editable = json.getBoolean("EDITABLE");
		if(json.has("VIEWABLE")) viewable = json.getBoolean("VIEWABLE");
		if(json.has("isUDF")) isUDF = json.getBoolean("isUDF");
		if(json.has("isServiceUDF")) isServiceUDF = json.getBoolean("isServiceUDF");
		if(json.has("columnAliasId") && isUDF) columnAliasId = json.getLong("columnAliasId");
		initTypeMap();
	}

    /**
     * A null displayName falls back to name, and a null displayValue falls back to
     * value.toString(). A null value together with a null displayValue therefore throws
     * NullPointerException.
     */
    public FieldDetail(String name,String displayName,Object value,String displayValue,boolean mandatory) throws Exception {
		this.name = name;
	    this.value = value; 
        this.mandatory = mandatory;
        this.displayName = displayName == null ? name : displayName;
        this.displayValue = displayValue == null ? value.toString() : displayValue;
    
		initTypeMap();
    }
	
	/**
	 * The type is assigned directly, not through setType, so majorType stays null. allowedValues
	 * is kept as the caller's list.
	 */
	public FieldDetail(String name,String displayName,Object value,String displayValue, boolean mandatory, String type,ArrayList allowedValues) throws Exception{
		this.name = name;
		this.type = type;
	    this.value = value; 
        this.mandatory = mandatory;
        this.displayName = displayName == null ? name : displayName;
        this.displayValue = displayValue == null ? value.toString() : displayValue;
		this.allowedValues = allowedValues;
		
		initTypeMap();
	}
	
	/**
	 * Sets only the name, the permission flags and the layout position; type, value and labels
	 * stay null.
	 */
	public FieldDetail(String name,boolean mandatory,boolean edit, boolean view, int position) throws Exception {
		this.name = name;
         
        this.mandatory = mandatory;
		this.editable = edit;
		this.viewable = view;
        this.position = position;
        
		initTypeMap();        
    }
	
    public FieldDetail(String fieldID, String fieldName, String fieldType) {
        this.name = fieldID;
        this.displayName = fieldName;
        this.type = fieldType;
        initTypeMap();
    }
    
    public FieldDetail(String fieldID) {
        this.name = fieldID;
        initTypeMap();
    }

	/**
	 * Keys are upper-case. Missing flags default to mandatory false and editable, viewable and
	 * enabled true; a missing position, row index or column index becomes -1, and a missing span
	 * becomes 1. A value of the wrong class throws ClassCastException at the cast. The locals
	 * share names with fields, hence the explicit this.
	 */
	public FieldDetail(HashMap fieldProperties) {

		this.type = (String)fieldProperties.get("FIELD_TYPE");
		this.name = (String)fieldProperties.get("FIELD_ID");
		this.displayName = (String)fieldProperties.get("FIELD_NAME");
		this.value = fieldProperties.get("KEYVALUE");		
		this.displayValue = (String)fieldProperties.get("VALUENAME");
		Boolean mand = (Boolean)fieldProperties.get("MANDATORY");
		Boolean edit = (Boolean)fieldProperties.get("EDITABLE" );
		Boolean view = (Boolean)fieldProperties.get("VIEWABLE" );
		Boolean enable = (Boolean)fieldProperties.get("ENABLED" );
		Integer pos = (Integer)fieldProperties.get("POSITION" );
		Integer rowSpan = (Integer)fieldProperties.get("ROWSPAN" );
		Integer colspan = (Integer)fieldProperties.get("COLSPAN");
		Integer rowIndex = (Integer)fieldProperties.get("ROWINDEX" );
		Integer columnIndex = (Integer)fieldProperties.get("COLUMNINDEX" );
		Boolean isUDF = (Boolean)fieldProperties.get("ISUDF" );
		this.mandatory = mand==null?false:mand.booleanValue();
        this.editable = edit==null?true:edit.booleanValue();
        this.viewable = view==null?true:view.booleanValue();
        this.enabled = enable==null?true:enable.booleanValue();
        this.position = pos==null?-1:pos.intValue();
        this.rowSpan = rowSpan ==null?1:rowSpan.intValue();
        this.colspan = colspan ==null?1:colspan.intValue();
		this.rowIndex = rowIndex ==null?-1:rowIndex.intValue();
		this.columnIndex = columnIndex ==null?-1:columnIndex.intValue();
		this.isUDF = isUDF==null? false : isUDF.booleanValue();
        
		initTypeMap();
    }
	
	/**
	 * Static synchronized with a null check, so concurrent first constructions build the map only
	 * once. Keys are case-sensitive: "group" and "GROUPID" are separate entries.
	 * SCHEDULEDSTARTTIME and SCHEDULEDENDTIME are put twice with the same value, which leaves one
	 * entry each.
	 */
	private static synchronized void initTypeMap() {
		
		if(typeMap == null) {
			typeMap = new HashMap();
			
			typeMap.put("STAGEID","Pick List");
			typeMap.put("STATUSID","Pick List");
			typeMap.put("PRIORITYID","Pick List");
			typeMap.put("group","Pick List");
			typeMap.put("GROUPID","Pick List");
			typeMap.put("technician","Pick List");
			typeMap.put("CATEGORYID","Pick List");
			typeMap.put("SUBCATEGORYID","Pick List");
			typeMap.put("ITEMID","Pick List");
			typeMap.put("OWNERID","Pick List");
			typeMap.put("TECHNICIANID","Pick List");
			// Checked only on the first build, so the license state at that moment decides for as
			// long as the class stays loaded whether PRODUCT counts as a pick list.
			if(ServiceDeskUtil.isSCPLicense()) {
				typeMap.put("PRODUCT","Pick List");
			}
			typeMap.put("SCHEDULEDSTARTTIME","Date/Time Field");
			typeMap.put("SCHEDULEDENDTIME","Date/Time Field");
			typeMap.put("DUEBYTIME","Date/Time Field");
			typeMap.put("FR_DUETIME","Date/Time Field");
			typeMap.put("DUEBYDATE","Date/Time Field");
			typeMap.put("LAST_TECH_UPDATE","Not Editable");
			typeMap.put("REPORTEDTIME","Date/Time Field");
			typeMap.put("CLOSEDTIME","Date/Time Field");
			typeMap.put("ASSETID","Multiple");
			typeMap.put("SERVICEID","Multiple");
			typeMap.put("SPACEID","Multiple");
			typeMap.put("URGENCYID","Pick List");
			typeMap.put("CHANGETYPEID","Pick List");
			typeMap.put("REQUESTTYPEID","Pick List");
			typeMap.put("IMPACTID","Pick List");
			typeMap.put("IMPACTDETAILS","Multi Line");
			typeMap.put("APPRSTATUS","Not Editable"); 	
			typeMap.put("ORIGINATORID","Chooser"); 	
			typeMap.put("INITIATORID","Not Editable"); 	
			typeMap.put("UDF_LONG1","Numeric Field"); 
			typeMap.put("UDF_LONG2","Numeric Field"); 
			typeMap.put("UDF_LONG3","Numeric Field"); 
			typeMap.put("UDF_LONG4","Numeric Field"); 
			typeMap.put("UDF_DOUBLE1","Decimal Field"); 
			typeMap.put("UDF_DOUBLE2","Decimal Field"); 
			typeMap.put("UDF_DOUBLE3","Decimal Field"); 
			typeMap.put("UDF_DOUBLE4","Decimal Field"); 
			typeMap.put("UDF_DATE1","Date/Time Field"); 
			typeMap.put("UDF_DATE2","Date/Time Field"); 
			typeMap.put("UDF_DATE3","Date/Time Field"); 
			typeMap.put("UDF_DATE4","Date/Time Field"); 						
			typeMap.put("MODEID","Pick List");
			typeMap.put("SITEID","Pick List");
			typeMap.put("LEVELID","Pick List");
			typeMap.put("QUEUEID","Pick List");
			typeMap.put("CREATEDTIME","Date/Time Field");
			typeMap.put("CREATEDDATE","Date/Time Field");
			typeMap.put("COMPLETEDTIME","Not Editable");
			typeMap.put("RESOLVEDTIME","Not Editable");
			typeMap.put("TIMESPENTONREQ","Not Editable");
			typeMap.put("RESPONDEDTIME","Not Editable");
			typeMap.put("CLOSURECODEID","Pick List");
			typeMap.put("CLOSURECOMMENTS","Multi Line"); 
			typeMap.put("CREATEDBYID","Not Editable");
			typeMap.put("EMAILCC","Not Editable");
			typeMap.put("APPROVERS","Not Editable");
			typeMap.put("SLAID","Not Editable");
			typeMap.put("DEPTID","Not Editable");
			typeMap.put("TEMPLATEID","Not Editable");
			typeMap.put("CREATEDBY","Not Editable");
			typeMap.put("KNOWNERROR", "CheckBox");
			typeMap.put("REQUESTERID", "Single Line");
			typeMap.put("EMAILID", "Single Line");
			typeMap.put("CONTACTNUMBER", "Single Line");
			typeMap.put("MOBILENO", "Single Line");
			typeMap.put("DEPARTMENTID", "Pick List");
			
			typeMap.put("CIID", "Pick List");
			typeMap.put("SERVICE","Pick List");
			typeMap.put("EDITORID","Not Editable");	
			typeMap.put("WFSTATUSID","Pick List");	
			typeMap.put("WFSTAGEID","Pick List");	
			typeMap.put("REASONFORCHANGEID","Pick List");
			typeMap.put("RISKID","Pick List");
			typeMap.put("CHANGEMANAGERID","Pick List");	
			typeMap.put("SCHEDULEDSTARTTIME", "Date/Time Field");
			typeMap.put("SCHEDULEDENDTIME", "Date/Time Field");
			typeMap.put("TITLE", "Single Line");
			typeMap.put("WORKFLOWID", "Pick List");
			typeMap.put("ISRETROSPECTIVE", "Boolean");
			
			typeMap.put("ISEMERGENCY", "Single Line");
			typeMap.put("OLDSTATUS", "Single Line");
			typeMap.put("DUMMY", "Single Line");
			typeMap.put("ISOVERDUE", "Not Editable");
			typeMap.put("DESCRIPTION", "Rich Text Area");
			typeMap.put("RESOLUTION", "Rich Text Area");
		}
	}
	
    /**
     * An explicit type wins; otherwise the name is looked up in typeMap, giving null for names not
     * listed there. For example, name "STATUSID" with no type gives "Pick List".
     */
    public String getType() {
        if(type == null){
            return (String)typeMap.get(name);            
        }
        else{
            return type;
        }
    }
	
    /**
     * While majorType is empty, it becomes "Pick List" only when type is one of the listed
     * pick-list words. For example, setType("status") on a new field gives majorType "Pick List",
     * while setType("Single Line") leaves it null.
     */
    public void setType(String type) {
		this.type = type;		
		if(this.majorType == null || "".equals(this.majorType)) {
			 if("priority".equals(type) || "status".equals(type) || "mode".equals(type) || "level".equals(type) || "technician".equals(type) || "group".equals(type) || "category".equals(type) || "subCategory".equals(type) || "item".equals(type) || "requestType".equals(type) || "impact".equals(type) || "urgency".equals(type) || "Pick List".equals(type) || "site".equals(type) || "service".equals(type)) {
				 this.majorType = "Pick List";
			 }
		}
		else {
			// Reached whenever majorType is already set. A name listed in typeMap takes its class
			// from there; any other name, such as a UDF's, takes the passed type.
			majorType = typeMap.containsKey(name) ? typeMap.get(name).toString() : type;// No i18n
		}
    }
	
	/**
	 * The class comes from getMajorType, or from getType when that is null. Only a "Pick List"
	 * field with allowedValues is resolved; every other case returns the stored displayValue.
	 */
	public String getDisplayValue(){
		String type = getMajorType();
		if(type == null){
			type = getType();
		}

		if("Pick List".equals(type)){						
			if(allowedValues != null){
				// SITEID, GROUPID and QUEUEID skip the list and look the name up from the value
				// cast to Long. Any failure, including a value that is not a Long, returns null
				// rather than the stored displayValue.
				if(getName().equals("SITEID")){
					try{
						return ServiceDeskUtil.getInstance().getSiteName((Long)value);
					}catch(Exception e){
						return null;
					}
				}
				else if("GROUPID".equals(getName()) || "QUEUEID".equals(getName())){
					try{
						return QueueUtil.getInstance().getQueueName((Long)value);
					}catch(Exception ex){
						return null;
					}
				}
				// Linear scan that returns the first entry whose id equals value.toString(). For
				// example, value 3L matches a CommonListForm with id "3" and returns its name; no
				// match falls through to displayValue.
				Iterator fdIter = allowedValues.iterator();
				while(fdIter.hasNext()){
					String val = null;
					CommonListForm cf = null;
					if(isUDF){
						val = (String)fdIter.next();
					}else{
						cf = (CommonListForm)fdIter.next();
						val = cf.getId();
					}
					// value must be non-null here, since its toString is taken on every loop pass.
					if(val.equals(value.toString())){
						if(isUDF){
							// UDF lists hold the option strings themselves, so the matched string
							// is also the name shown.
							return val;
						}
						return cf.getName();
					}
				}
			}
		}
		return this.displayValue;
	}

    public Long getColumnAliasId() {
        return this.columnAliasId;
    }

    public void setColumnAliasId( Long columnAliasId ) {
        this.columnAliasId = columnAliasId;
    }
	
    public String getName() {
        return this.name;
    }
	
    public void setName(String name) {
        this.name = name;
    }
	
    public String getDisplayName() {
        return this.displayName;
    }
	
    public void setDisplayName( String displayName ) {
        this.displayName = displayName;
    }
	
    public Object getValue() {
        return this.value;
    }
	
    public void setValue( Object value ) {
        this.value = value;
    }
    
    public void setDisplayValue( String displayValue ) {    	
        this.displayValue = displayValue;
    }

    /**
     * Returns the primitive, unboxing position; the comparators rely on this.
     */
    public int getPosition() {
        return this.position;
    }
	
	public void setPosition( Integer position ) {
        this.position = position;
    }
	
	public boolean getEnabled() {
        return this.enabled;
    }

	public void setEnabled( boolean enabled ) {
        this.enabled = enabled;
    }
	

    public boolean getMandatory() {
        return this.mandatory;
    }
	
	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}
	
    public boolean getEditable() {
        return this.editable;
    }

	public void setEditable( boolean editable ){
		this.editable = editable;
	}
	
	public boolean getViewable() {
        return this.viewable;
    }

	public void setViewable( boolean viewable ){
		this.viewable = viewable;
	}

	public ArrayList getAllowedValues() {
        return this.allowedValues;
    }

	public void setAllowedValues(ArrayList allowedValues) {
        this.allowedValues = allowedValues;
    }
	
	public HashMap getListValues() {
		return this.listValues;
	}
		
	public void setListValues(HashMap listValues) {
        this.listValues = listValues;
    }

	public int getRowSpan(){
		return rowSpan;
	}

	public void setRowSpan(int rowSpan){
		this.rowSpan = rowSpan;
	}

	public int getColspan(){
		return colspan;
	}

	public void setColspan(int colspan){
		this.colspan = colspan;
	}
	
	
	public int getRowIndex() {
			return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
			this.rowIndex = rowIndex;
	}
	
	public int getColumnIndex() {
			return columnIndex;
	}
	
	public void setColumnIndex(int columnIndex) {
			this.columnIndex = columnIndex;
	}
	
	public int getTabIndex() {
			return tabindex;
	}
	
	public void setTabIndex(int tabindex) {
			this.tabindex = tabindex ;
	}


	
	public Boolean getIsUDF() {
			return isUDF;
	}

	public void setIsUDF(Boolean isUDF) {
			this.isUDF = isUDF;
	}	

	  public Object getDefaultValue() {
        return this.defaultValue;
    }
	
    public void setDefaultValue( Object defaultValue ) {
        this.defaultValue = defaultValue;
    }
	
	public String getFormName() {
		return formName;
	} 
	
	public void setFormName(String formName) {
		this.formName = formName;
	}

	public Boolean getRemovable() {
		return removable;
	}

	public void setRemovable(Boolean removable) {
		this.removable = removable;
	}
	public Boolean getIsServiceUDF(){
		return isServiceUDF;
	}

	public void setIsServiceUDF(Boolean isServiceUDF) {
			this.isServiceUDF = isServiceUDF;
	}

	/**
	 * UDF fields use getType, which is their explicit type or the typeMap entry for their name.
	 * Built-in fields use only the typeMap entry for their name, ignoring both type and majorType.
	 * For example, "DESCRIPTION" gives "Rich Text Area", and an unlisted built-in name gives null.
	 */
	public String getMajorType() {
		if(getIsUDF()){
			return getType();
		}
		return (String)typeMap.get(name);
	}
	public boolean getIs_common_udf(){
		return this.is_common_udf;
	}

	/**
	 * Ignored unless isUDF or isServiceUDF is already true, so set those flags first.
	 */
	public void setIs_common_udf(Boolean is_common_udf) {
		if(this.isUDF || this.isServiceUDF) {
			this.is_common_udf = is_common_udf;
		}
	}
	
	public boolean getIsPIIField(){
		return this.is_pii;
	}

	public void setIsPIIField(Boolean is_pii) {
		this.is_pii = is_pii;
	}
	/**
	 * Multi-line debug text; the type class is computed through getMajorType, so it reflects
	 * typeMap rather than the majorType field.
	 */
	@Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append("\n (FieldDetail: ");//No i18n
        buff.append(" [Field Name := "+name+"] ");//No i18n
        buff.append("\n");//No i18n
        buff.append("[Display Name := "+displayName+"] ");//No i18n
        buff.append("[Field Type := "+type+"] ");//No i18n
		buff.append("[Field Type Class := "+getMajorType()+"] ");//No i18n
        buff.append("[Value := "+value+"] ");//No i18n
        buff.append("[DisplayValue := "+displayValue+"] ");//No i18n
        buff.append("[Default Value := "+defaultValue+"] ");//No i18n
        buff.append("[ColSpan := "+colspan+"] ");//No i18n
        buff.append("[IsUDF := "+isUDF+"] ");//No i18n
		buff.append("[IsPII := "+is_pii+"] ");//No i18n
		buff.append("[ServiceUDF := "+isServiceUDF+"] ");//No i18n
		buff.append("[columnAliasId := "+this.columnAliasId+"] ");//No i18n
        buff.append("\n");//No i18n
        buff.append("[Mandatory := "+mandatory+"] ");//No i18n
        buff.append("[Editable := "+editable+"] ");//No i18n
        buff.append("[Viewable := "+viewable+"] ");//No i18n
        buff.append("[Position := "+position+"] ");//No i18n
        buff.append("[RowIndex := "+rowIndex+"] ");//No i18n
        buff.append("[ColIndex := "+columnIndex+"] ");//No i18n
        buff.append("\n");//No i18n
		buff.append("[AllowedValue := "+allowedValues+" ] ");//No i18n
		buff.append("\n");//No i18n
        buff.append(" :FieldDetail)");//No i18n
        
        return buff.toString();
    }
	
	/**
	 * Compares the int positions and returns 0 for ties, so a stable sort such as Collections.sort
	 * keeps tied fields in their current order. For example, positions 2 and 5 give -1, putting 2
	 * first.
	 */
	public static final Comparator<FieldDetail> FIELD_POSITION_ASC = new Comparator<FieldDetail> () {

        /* Orders fields by ascending position.
         * 
         * @param fd1 FieldDetail1 object to be compared
         * @param fd2 FieldDetail2 object to be compared
         * @return result as int of the comparison 
         */

    	@Override
    	public int compare(FieldDetail fd1, FieldDetail fd2) {

    		int p1 = fd1.getPosition();
    		int p2 = fd2.getPosition();
  
    		if (p1 > p2) {
    			return 1;
    		}
    		else if (p1 < p2) {
    			return -1;
    		}
    		else {
    			return 0;
    		}		
        }

	};
	
	/**
	 * The same comparison reversed: positions 5 and 2 give -1, so 5 sorts first.
	 */
	public static final Comparator<FieldDetail> FIELD_POSITION_DESC = new Comparator<FieldDetail> () {

        /* Orders fields by descending position.
         * 
         * @param fd1 FieldDetail1 object to be compared
         * @param fd2 FieldDetail2 object to be compared
         * @return result as int of the comparison 
         */

    	@Override
    	public int compare(FieldDetail fd1, FieldDetail fd2) {

    		int p1 = fd1.getPosition();
    		int p2 = fd2.getPosition();
  
    		if (p1 > p2) {
    			return -1;
    		}
    		else if (p1 < p2) {
    			return 1;
    		}
    		else {
    			return 0;
    		}		
        }

	};

    /**
     * Builds the rank table on each call, with the short and long spellings sharing ranks (both
     * "Numeric" and "Numeric Field" are 4). Both fields' getType values must be in the table for
     * the comparison to work. For example, "Pick List" (1) against "Date/Time" (5) gives -1.
     */
    public static final Comparator<FieldDetail> UDF_FIELD_TYPE_ASC = new Comparator<FieldDetail> () {
         // Orders UDF fields by a fixed ranking of their types

    	@Override
    	public int compare(FieldDetail fd1, FieldDetail fd2) {
    		String type1 = fd1.getType();
    		String type2 = fd2.getType() ;		
			Hashtable tempHash = new Hashtable();
			tempHash.put("Pick List",new Integer(1));
			tempHash.put("Single Line",new Integer(2));
			tempHash.put("Multi Line",new Integer(3));
			tempHash.put("Numeric Field",new Integer(4));
			tempHash.put("Date/Time Field",new Integer(5));
			tempHash.put("Decimal Field",new Integer(6));

			tempHash.put("Numeric",new Integer(4));
			tempHash.put("Date/Time",new Integer(5));
			tempHash.put("Decimal",new Integer(6));

			tempHash.put("MultiSelect",new Integer(7));
			tempHash.put("CheckBox",new Integer(8));
			tempHash.put("Radio",new Integer(9));

			if( ((Integer)tempHash.get(type1)).intValue() < ((Integer)tempHash.get(type2)).intValue()) 
    			return -1; 
    		else if(((Integer)tempHash.get(type1)).intValue() > ((Integer)tempHash.get(type2)).intValue())	
    			return 1;
    		else 
    			return 0;
       }
	};
    /**
     * super.clone already copies every field shallowly, and the setter calls reassign the same
     * references. So the copy shares value, defaultValue and the allowedValues list with the
     * original, and changing that list through one object shows in the other.
     */
    @Override
	public Object clone(){
		try{
			FieldDetail fd = null;
			
			fd=(FieldDetail)super.clone();
			fd.setValue(this.value);
			fd.setDefaultValue(this.defaultValue);
            fd.setMandatory(this.mandatory);
            fd.setEditable(this.editable);
            fd.setViewable(this.viewable);
            fd.setPosition(this.position);
            fd.setIsUDF(this.isUDF);
			fd.setIsServiceUDF(this.isServiceUDF);
            fd.setColumnAliasId(this.columnAliasId);
			fd.setIsPIIField(this.is_pii);
            if(this.allowedValues!=null){
	            fd.setAllowedValues(this.allowedValues);
            }
			return fd;
		}catch(CloneNotSupportedException e){
            logger.log(Level.SEVERE,"cloning failed for FieldDetail with name"+getName(), e);//No I18N
			throw new InternalError("Cloning failed for FieldDetail");//No I18N 
		}
	}	
}
