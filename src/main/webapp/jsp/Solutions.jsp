<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator,com.adventnet.ds.query.*,com.adventnet.persistence.Row,com.adventnet.servicedesk.utils.DataAccessUtil" %>
<% Object topicId = request.getAttribute("TopicId");
   Object searchText = request.getAttribute("SearchText");
   Criteria criteria = topicId != null ? new Criteria(Column.getColumn("Solution", "TOPICID"), topicId, 0) : (Criteria) request.getAttribute("SearchCriteria"); %>
<html><body><h1>Solutions</h1>
<jsp:include page="Messages.jsp"/>
<% if (searchText != null) { %><p>Search: <%= searchText %></p><% } %>
<ul>
<% if (searchText == null || criteria != null) {
     for (Iterator it = DataAccessUtil.getInstance().get("Solution", criteria).getRows("Solution"); it.hasNext();) { Row row = (Row) it.next(); %>
  <li><a href="AddSolution.do?solID=<%= row.get("SOLUTIONID") %>"><%= row.get("TITLE") %></a></li>
<% } } %>
</ul></body></html>
