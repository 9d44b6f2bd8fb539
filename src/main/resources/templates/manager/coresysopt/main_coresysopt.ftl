<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>平台设置</title></head>
<body>
<h1>平台设置</h1>
</body>
</html>
