<%@ page contentType="text/html; charset=UTF-8" %>
<html><body><h1>Resolution of request <%= request.getParameter("woID") %></h1>
<div><%= request.getAttribute("resolution") %></div></body></html>
