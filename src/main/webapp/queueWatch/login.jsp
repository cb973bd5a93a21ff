<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Queue Watcher</title><link rel="stylesheet" href="./css/blue/admin.css"></head>
<body>
<h1>Queue Watcher</h1>
<p class="error" id="title"></p>
<script>var t = new URLSearchParams(location.search).get("title"); if (t) document.getElementById("title").textContent = t;</script>
<form method="post" action="./queueWatcher">
<p>User ID <input type="text" name="username"></p>
<p>Password <input type="password" name="password"></p>
<p><input type="submit" value="Log in"></p>
</form>
</body></html>
