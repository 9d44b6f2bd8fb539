<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>大屏设计</title></head>
<body>
<h1>大屏设计</h1>
<p>大屏：<span id="RWID">${(largescreen.RWID!)?html}</span></p>
</body>
</html>
