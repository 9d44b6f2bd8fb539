<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>主管机构报表</title></head>
<body>
<h1>主管机构报表</h1>
</body>
</html>
