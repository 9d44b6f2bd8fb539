<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>菜单</title></head>
<body>
<h1>菜单</h1>
</body>
</html>
