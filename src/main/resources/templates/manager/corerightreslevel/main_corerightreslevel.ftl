<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>权限级别</title></head>
<body>
<h1>权限级别</h1>
</body>
</html>
