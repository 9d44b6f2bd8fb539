<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>机构报表</title></head>
<body>
<h1>机构报表</h1>
</body>
</html>
