<%@ page import="java.util.List" %>
<% List<String> failures = (List<String>) request.getAttribute("failureMessages");
   if (failures != null) for (String message : failures) { %><p class="failure"><%= message %></p><% } %>
