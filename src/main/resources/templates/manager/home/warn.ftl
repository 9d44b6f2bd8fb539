<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>预警信息</title></head>
<body>
<h1>预警信息</h1>
</body>
</html>
