<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>平台初始化</title></head>
<body>
<h1>平台初始化</h1>
</body>
</html>
