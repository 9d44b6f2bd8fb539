<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>控制台</title></head>
<body>
<h1>控制台</h1>
</body>
</html>
