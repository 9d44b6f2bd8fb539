<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>管理台</title></head>
<body>
<h1>管理台</h1>
<p><a href="home/index">首页</a> <a href="logout">退出</a></p>
</body>
</html>
