<%@ page contentType="text/html; charset=UTF-8" import="java.util.Map" %>
<% Map topic = (Map) request.getAttribute("topic");
   String next = (String) request.getAttribute("topicAction"); %>
<html><body><h1><%= next %> topic <%= topic.get("TOPICNAME") %></h1>
<form method="post" action="Topic.do">
  <input type="hidden" name="submitAction" value="<%= next %>"><input type="hidden" name="topicID" value="<%= topic.get("TOPICID") %>">
<% if ("rename".equals(next)) { %> New name <input name="topicName" value="<%= topic.get("TOPICNAME") %>">
<% } else if ("change".equals(next)) { %> New parent id <input name="parentID" value="<%= topic.get("PARENTID") == null ? "" : topic.get("PARENTID") %>">
<% } else { %> Delete this topic? <% } %>
  <button><%= next %></button></form>
</body></html>
