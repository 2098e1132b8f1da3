<%@ page contentType="text/html; charset=UTF-8" %>
<% response.setStatus(403); %>
<html><body><h1>AuthError</h1><p>You are not allowed to do this.</p></body></html>
