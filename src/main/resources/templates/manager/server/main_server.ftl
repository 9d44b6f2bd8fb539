<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>服务器状态</title></head>
<body>
<h1>服务器状态</h1>
</body>
</html>
