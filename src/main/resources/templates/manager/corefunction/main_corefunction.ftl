<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>功能资源</title></head>
<body>
<h1>功能资源</h1>
</body>
</html>
