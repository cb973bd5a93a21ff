<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Queue Watcher</title><link rel="stylesheet" href="./css/blue/admin.css"></head>
<body><h1>Queue Watcher</h1><p>Logged out.</p><p><a href="./login.jsp">Log in</a></p></body></html>
