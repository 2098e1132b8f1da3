<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.adventnet.persistence.Row,com.adventnet.servicedesk.utils.DataAccessUtil" %>
<%! void tree(List<Row> topics, Object parent, StringBuilder out) {
      out.append("<ul>");
      for (Row topic : topics) {
          if (Objects.equals(topic.get("PARENTID"), parent)) {
              out.append("<li>").append(topic.get("TOPICNAME")).append(" (").append(topic.get("TOPICID")).append(")");
              tree(topics, topic.get("TOPICID"), out);
              out.append("</li>");
          }
      }
      out.append("</ul>");
  } %>
<% List<Row> topics = new ArrayList<Row>();
   for (Iterator it = DataAccessUtil.getInstance().get("Topic", null).getRows("Topic"); it.hasNext();) topics.add((Row) it.next());
   StringBuilder html = new StringBuilder();
   tree(topics, null, html); %>
<html><body><h1>Topics</h1>
<jsp:include page="Messages.jsp"/>
<%= html %>
<form method="post" action="Topic.do"><input type="hidden" name="submitAction" value="addTopic">
  Name <input name="topicName"> Parent id <input name="parentID"> <button>Add topic</button></form>
</body></html>
