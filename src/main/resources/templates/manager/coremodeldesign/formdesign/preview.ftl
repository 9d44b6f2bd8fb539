<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>表单预览</title></head>
<body>
<h1>表单预览</h1>
<p>模型：<span id="modelId">${(modelId!)?html}</span></p>
<pre id="coreModelDesign">${(coreModelDesign!)?html}</pre>
</body>
</html>
