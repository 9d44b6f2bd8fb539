<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>项目</title></head>
<body>
<h1>项目</h1>
</body>
</html>
