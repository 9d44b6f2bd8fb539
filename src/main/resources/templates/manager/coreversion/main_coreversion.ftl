<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>版本更新</title></head>
<body>
<h1>版本更新</h1>
</body>
</html>
