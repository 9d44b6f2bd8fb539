<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>平台版本</title></head>
<body>
<h1>平台版本：<span id="VER_BANB">${(version.VER_BANB!)?html}</span></h1>
<p id="VER_MIAOS">${(version.VER_MIAOS)!}</p>
</body>
</html>
