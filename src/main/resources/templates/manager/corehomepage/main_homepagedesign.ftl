<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>首页设计</title></head>
<body>
<h1>首页设计</h1>
</body>
</html>
