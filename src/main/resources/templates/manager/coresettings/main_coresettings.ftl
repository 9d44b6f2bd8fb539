<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>系统设置</title></head>
<body>
<h1>系统设置</h1>
</body>
</html>
