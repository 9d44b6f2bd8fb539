<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>表单设计</title></head>
<body>
<h1>表单设计</h1>
</body>
</html>
