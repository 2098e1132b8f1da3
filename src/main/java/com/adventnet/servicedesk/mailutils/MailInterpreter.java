/*
 * Turns a map of incoming mail header names and values into a Properties object keyed by
 * ServiceDesk column names, with looked-up ids or plain values. Only headers whose name contains
 * "ticket" are read. Technician, priority and workstation values are resolved to ids as they are
 * met, and custom-field aliases are mapped to their column and keep their raw value. Category,
 * subcategory, item and group names are held back and resolved after the loop, each child scoped
 * by its parent's id and the group checked against the technician. Any failure is logged and
 * rethrown as a RuntimeException.
 */
package com.adventnet.servicedesk.mailutils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.servicedesk.utils.DBUtilities;
import com.adventnet.servicedesk.utils.HdServiceDeskUtil;
import com.manageengine.mdh.MDHSettings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MailInterpreter
{
	 /**
	  * Created lazily by getHandle; none of the static methods below read it.
	  */
	 private static MailInterpreter mi;
	 private static Logger logger = Logger.getLogger(MailInterpreter.class.getName());

	 private MailInterpreter()
	 {
	 }
	 
	 //Get the handle of the single ton instance of MailInterpreter
	 public static synchronized MailInterpreter getHandle()
	 {
		  if(mi == null)
		  {
			   mi = new MailInterpreter();
		  }	
		  return mi;
	 }
	 
	 //This method interprets the headers of the incoming mail and its values and converts them properly to their servicedesk specfic sequences.
	 public static Properties getProcessedHeaders(HashMap allHeaders)
	 {
		  // The result is built in two passes: the loop maps and resolves single headers, then the
		  // parked hierarchy and queue names are resolved against the database.
		  try
		  {
			   // These hold raw names until the loop ends, because a subcategory needs the
			   // category's id, an item needs the subcategory's id and a group needs the
			   // technician id.
			   String subCategory = null,item = null,category = null,group = null;
			   Properties headerProps = new Properties();
			   Set keySet = allHeaders.keySet();
			   Iterator keyItr = keySet.iterator();
			   while(keyItr.hasNext())
			   {
					String headerName = (String)keyItr.next();
					String headerValue = (String)allHeaders.get(headerName);
					
					if(headerName != null)
					{
					     headerName = headerName.trim();
					}
					if(headerValue != null)
					{
						 headerValue = headerValue.trim();
					}
					logger.log(Level.FINE,"HeaderName : {0}, headerValue : {1}", new Object [] {headerName , headerValue});
					
					// The match is case-sensitive, so "TicketPriority" is skipped even though the
					// later name checks ignore case.
					if( headerName.indexOf( "ticket" ) != -1)
					{
						 // The technician is handled before the general mapping and resolved
						 // through getUserID; if no user is found, TECHNICIANID is left out.
						 if(headerName.equalsIgnoreCase("ticketTechnician"))
						 {//Separate if to check if the field is Technician
												
							  headerName = getServiceDeskNotation(headerName);
							  Object userId =HdServiceDeskUtil.getInstance().getUserID(headerValue);
							  if(userId != null)
							  {
								   headerProps.put(headerName,userId);
							  }
						 }
						 else
						 {//Normal headers
							  logger.log(Level.INFO,"THE HEADER NAME 111 IS :::::: {0}",headerName);
							  headerName = getServiceDeskNotation(headerName);
							  // Parked names skip the rest of the loop body, so they never reach
							  // getServiceDeskID here.
							  if(headerName.equalsIgnoreCase("CATEGORYID"))
							  {
								   category = headerValue;
								   continue;
							  }
							  else if(headerName.equalsIgnoreCase("SUBCATEGORYID"))
							  {
								   subCategory = headerValue;
								   continue;
							  }
							  else if(headerName.equalsIgnoreCase("ITEMID"))
							  {
								   item = headerValue;
								   continue;
							  }
							  else if(headerName.equalsIgnoreCase("QUEUEID"))
							  {
								   group = headerValue;
								   continue;
							  }
							  // An empty mapping comes from a bare "ticket" header or an unknown
							  // alias, and the header is dropped.
							  if(!headerName.equals(""))
							  {
							  logger.log(Level.INFO,"The modified header is :::::: {0}",headerName);
								   // Only CATEGORYID, PRIORITYID and WORKSTATIONID have a table;
								   // CATEGORYID was already parked, so only priority and
								   // workstation are looked up, while custom-field columns store
								   // the trimmed raw value.
								   if(!getTableName(headerName).equals(""))
								   {
										if(headerName.equalsIgnoreCase("WORKSTATIONID"))
										{
											 headerValue = "*"+headerValue+"*";
										}
										// A value with no matching row leaves the key out rather
										// than storing the raw name.
										Object obj = getServiceDeskID(headerName,headerValue);
										if(obj != null)
										{
											 headerProps.put(headerName,obj);
										}
								   }
								   else
								   {
										headerProps.put(headerName,headerValue);
								   }
							  }
						 }
					}
			   }
			   Object categoryId = null;
			   Object subcategoryId = null,itemId = null,groupId = null;
			   DBUtilities dbUtils = DBUtilities.getInstance();
			   // The chain stops at the first name that does not resolve, e.g. an unknown category
			   // means neither subcategory nor item is looked up.
			   if((category != null) && (!category.equals("")))
			   {
					Criteria cc = new Criteria(new Column("CategoryDefinition","CATEGORYNAME"),category,2);
					Criteria cc1 =new Criteria(new Column("CategoryDefinition","ISDELETED"),new Boolean(false),0);
					cc = cc.and(cc1);
					categoryId = dbUtils.getResultObject("CategoryDefinition",cc,"CATEGORYID");
					if(categoryId != null)
					{
						 headerProps.put("CATEGORYID",categoryId);
						 if((subCategory != null) && (!subCategory.equals("")))
						 {
							  // The subcategory is scoped by the resolved category id, so the same
							  // name under another category is not matched.
							  cc = new Criteria(new Column("SubCategoryDefinition","NAME"),subCategory,2);
							  cc1 = new Criteria(new Column("SubCategoryDefinition","CATEGORYID"),categoryId,0);
							  cc = cc.and(cc1);
							  Criteria cc2 = new Criteria(new Column("SubCategoryDefinition","ISDELETED"),new Boolean(false),0);
							  cc = cc.and(cc2);
							  subcategoryId = dbUtils.getResultObject("SubCategoryDefinition",cc,"SUBCATEGORYID");
							  if(subcategoryId != null)
							  {
								   headerProps.put("SUBCATEGORYID",subcategoryId);
								   if((item != null) && (!item.equals("")))
								   {
										// The item is scoped by the subcategory id and excludes
										// deleted rows, the same as the levels above.
										cc = new Criteria(new Column("ItemDefinition","NAME"),item,2);
										cc1 = new Criteria(new Column("ItemDefinition","SUBCATEGORYID"),subcategoryId,0);
										cc = cc.and(cc1);
										cc2 = new Criteria(new Column("ItemDefinition","ISDELETED"),new Boolean(false),0);
										cc = cc.and(cc2);
										itemId = dbUtils.getResultObject("ItemDefinition",cc,"ITEMID");
										if(itemId != null)
										{
											 headerProps.put("ITEMID",itemId);
										}
								   }
								   
							  }
						 }
					}
			   }
			   if((group != null) && (!group.equals("")))
			   {
					Criteria cc = new Criteria(new Column("QueueDefinition","QUEUENAME"),group,2);
					groupId = dbUtils.getResultObject("QueueDefinition",cc,"QUEUEID");
					if(groupId != null)
					{
					     // The technician id was stored during the loop, so the order of headers
					     // in the map does not matter.
					     Object techId = headerProps.get("TECHNICIANID");
						 if(techId != null)
						 {
							  cc = new Criteria(new Column("Queue_Technician","QUEUEID"),groupId,0);
							  // The cast expects getUserID to have returned a Long; anything else
							  // fails here and is rethrown below.
							  Criteria cc1 = new Criteria(new Column("Queue_Technician","TECHNICIANID"),(Long)techId,0);
							  cc = cc.and(cc1);
							  // The lookup reuses groupId, so QUEUEID is stored only when a
							  // Queue_Technician row links this queue to this technician;
							  // otherwise the group is dropped.
							  groupId = dbUtils.getResultObject("Queue_Technician",cc,"QUEUEID");
							  if(groupId != null)
							  {
								   headerProps.put("QUEUEID",groupId);
							  }
						 }
						 else
						 {
							  // With no technician, the queue id is stored without a membership
							  // check.
							  headerProps.put("QUEUEID",groupId);
						 }						 
					}
			   }
			   logger.log(Level.FINE,"Header properties : {0}",headerProps);
			   return headerProps;
		  }
		  catch(Exception e)
		  {
			   logger.log(Level.SEVERE,"Exception occured while trying to parse mail headers in MailInterpreter");
			   // Any failure, including a database lookup, discards the partial Properties, and
			   // the caller gets only the wrapped exception.
			   throw new RuntimeException(e.getMessage(),e);
		  }
	 }
	
	 /*get the corresponding ServiceDesk specific notation of the incoming mail header. It returns the custom field name(if any) or 
	 servicedesk column name for the header*/
	 private static String getServiceDeskNotation(String headerName)
	 {
		  try
		  {
			  
			  // Fixed header names are compared ignoring case; any other name is treated as a
			  // custom-field alias.
			  if(headerName.equalsIgnoreCase("ticketCategory"))
			  {
				   return "CATEGORYID";
			  }
			  if(headerName.equalsIgnoreCase("ticketPriority"))
			  {
				   return "PRIORITYID";
			  }
			  if(headerName.equalsIgnoreCase("ticketTechnician"))
			  {
				   // The technician header maps to TECHNICIANID, the key that the group check reads.
				   return "TECHNICIANID"; 
			  }
			  if(headerName.equalsIgnoreCase("ticketWorkStationID"))
			  {
				   return "WORKSTATIONID";
			  }
			  if(headerName.equalsIgnoreCase("ticketSubcategory"))
			  {
				   return "SUBCATEGORYID";
			  }
			  if(headerName.equalsIgnoreCase("ticketItem"))
			  {
				   return "ITEMID";
			  }
			  if(headerName.equalsIgnoreCase("ticketGroup"))
			  {
				   return "QUEUEID";
			  }
			  // Drops the first six characters, the length of "ticket", e.g. "ticketLocation"
			  // becomes the alias "Location".
			  headerName = headerName.substring("ticket".length(),headerName.length());
			  if(headerName.equals(""))
			  {
				   return "";
			  }
			  String columnName = getCustomFieldColumnName(headerName);
			  // A null and an empty result both mean no alias matched, and the caller drops the
			  // header.
			  if((columnName == null) || (columnName.equals("")))
			  {
				   return "";
			  }
			  return columnName;
		  }
		  catch(Exception e)
		  {
			   logger.log(Level.SEVERE,"Exception occured while trying to get the ServiceDesk Notation for the incoming ticket header in MailInterpreter");
			   throw new RuntimeException(e.getMessage(),e);
		  }
	 }
	 
	 //Get the column name mapped to the alias of a custom field
	 private static String getCustomFieldColumnName(String headerName)
	 {
		  try
		  {
			   logger.log(Level.FINE,"WITHIN GET CUSTOMFIELDCOLUMNNAME :::::: {0}",headerName);
			   String tableName = "ColumnAliases";
			   String columnName = "ALIASNAME";
			   String mappedColumnName = "";
			   Column column = Column.getColumn(tableName,columnName);
			   // Matches the alias name, and the next criterion limits it to aliases of the
			   // request fields table.
			   Criteria criteria =new Criteria(column,headerName,2,false);
			   columnName = "TABLENAME";
			   // The table name comes from MDHSettings at each call, so aliases that belong to
			   // other tables never match.
			   Criteria criteria1 = new Criteria(Column.getColumn(tableName,columnName),MDHSettings.getInstance().getDynamicTableName("WorkOrder_Fields"),2,false);
			   criteria = criteria.and(criteria1);
			   logger.log(Level.FINE,"RETURNING CRITERIA ::: {0}",criteria);
			   DBUtilities dbUtils = DBUtilities.getInstance();
			   // Returns the mapped COLUMNNAME, or null when no alias row matches.
			   mappedColumnName = (String)dbUtils.getResultObject(tableName,criteria,"COLUMNNAME");
			   logger.log(Level.FINE,"RETURNING COLUMNNAME ::: {0} ",mappedColumnName);
			   return mappedColumnName;
		  }
		  catch(Exception ex)
		  {
			   logger.log(Level.SEVERE,"Exception occured while trying to parse mail headers");
			   throw new RuntimeException("Exception in MailInterpreter",ex);
		  }		  
	 }
	 
	 //Get the servicedesk specific id for the mail header value(Category,Priority and WorkstationID)
	 private static Object getServiceDeskID(String headerName,String headerValue)
	 {
		  try
		  {
			   // For example, PRIORITYID reads PriorityDefinition where PRIORITYNAME matches the
			   // value and returns that row's PRIORITYID.
			   String tableName = getTableName(headerName);
			   String columnName = getColumnName(headerName);
			   Column column = Column.getColumn(tableName,columnName);
			   Criteria criteria = new Criteria(column,headerValue,2,false);
			   logger.log(Level.FINE,"RETURNING CRITERIA ::: {0}",criteria);
			   DBUtilities dbUtils = DBUtilities.getInstance();
			   // headerName serves as both the output key and the id column read, so getTableName,
			   // getColumnName and the key names must stay in step.
			   Object serviceDeskId = dbUtils.getResultObject(tableName,criteria,headerName);
			   logger.log(Level.FINE,"RETURNING SERVICEDESKID ::: {0}",serviceDeskId);
			   return serviceDeskId;
		  }
		  catch(Exception ex)
		  {
			   logger.log(Level.SEVERE,"Exception occured while trying to parse mail headers");
			   throw new RuntimeException("Exception in MailInterpreter",ex);
		  }
	 }
	 
	 
     //Get the tablename of the server specific field for ServiceDesk specific fields(category,priority and workstation)
	 private static String getTableName(String headerName)
	 {
		  // An empty string tells the caller the header keeps its plain value instead of needing a
		  // lookup.
		  if(headerName.equalsIgnoreCase("CATEGORYID"))
		  {
			   return "CategoryDefinition";
		  } 
		  else if(headerName.equalsIgnoreCase("PRIORITYID"))
		  {
			   return "PriorityDefinition";
		  }
		  else if(headerName.equalsIgnoreCase("WORKSTATIONID"))
		  {
			   return "NetworkInfo";
		  }
		  return "";
	 }
	 
	 //Get the column name of the server specific field for ServiceDesk specific fields(category,priority and workstation)
	 private static String getColumnName(String headerName)
	 {
		  // Each key here must pair with the table getTableName gives for it.
		  if(headerName.equalsIgnoreCase("CATEGORYID"))
		  {
			   return "CATEGORYNAME";
		  } 
		  else if(headerName.equalsIgnoreCase("PRIORITYID"))
		  {
			   return "PRIORITYNAME";
		  }
		  else if(headerName.equalsIgnoreCase("WORKSTATIONID"))
		  {
			   return "IPADDRESS";
		  }
		  return "";
	 }
}
