<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>首页</title></head>
<body>
<h1>首页</h1>
<p>首页：<span id="RWID">${(RWID!)?html}</span></p>
</body>
</html>
