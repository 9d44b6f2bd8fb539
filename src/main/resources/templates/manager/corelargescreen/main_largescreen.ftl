<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>大屏展示</title></head>
<body>
<h1>大屏展示</h1>
</body>
</html>
