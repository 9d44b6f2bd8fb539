<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>文件资源</title></head>
<body>
<h1>文件资源</h1>
</body>
</html>
