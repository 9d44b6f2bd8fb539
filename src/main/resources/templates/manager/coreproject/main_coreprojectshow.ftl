<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>我的项目</title></head>
<body>
<h1>我的项目</h1>
</body>
</html>
