<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>错误</title></head>
<body>
<h1>错误</h1>
<p>${exceptionInfo!}</p>
</body>
</html>
