<%@ page contentType="text/html; charset=UTF-8" import="java.util.Map" %>
<% Map solution = (Map) request.getAttribute("solution"); %>
<html><body><h1>Solution <%= solution.get("SOLUTIONID") %>: <%= solution.get("TITLE") %></h1>
<div><%= solution.get("CONTENTS") %></div>
<p>Previous: <%= request.getAttribute("previousID") %> Next: <%= request.getAttribute("nextID") %></p>
</body></html>
