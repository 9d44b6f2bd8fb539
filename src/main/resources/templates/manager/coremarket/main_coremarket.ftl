<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>应用市场</title></head>
<body>
<h1>应用市场</h1>
</body>
</html>
