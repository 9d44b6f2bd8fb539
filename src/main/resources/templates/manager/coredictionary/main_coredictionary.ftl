<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>数据字典</title></head>
<body>
<h1>数据字典</h1>
</body>
</html>
