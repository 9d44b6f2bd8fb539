<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>报表基准日</title></head>
<body>
<h1>报表基准日</h1>
</body>
</html>
