<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>报表</title></head>
<body>
<h1>报表</h1>
<p>${(exceptionInfo!)?html}</p>
</body>
</html>
