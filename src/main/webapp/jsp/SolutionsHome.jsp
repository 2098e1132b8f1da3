<%@ page contentType="text/html; charset=UTF-8" import="java.util.Map" %>
<html><body><h1><%= request.getAttribute("tabName") %></h1>
<ul>
<% for (Map.Entry view : ((Map<?, ?>) request.getAttribute("defaultViews")).entrySet()) { %>
  <li id="<%= view.getKey() %>"><%= view.getValue() %></li>
<% } %>
</ul></body></html>
