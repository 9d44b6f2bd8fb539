<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>表模型</title></head>
<body>
<h1>表模型</h1>
</body>
</html>
