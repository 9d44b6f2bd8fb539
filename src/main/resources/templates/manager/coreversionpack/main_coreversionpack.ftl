<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>版本打包</title></head>
<body>
<h1>版本打包</h1>
</body>
</html>
