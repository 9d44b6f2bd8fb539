<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>表单设计器</title></head>
<body>
<h1>表单设计器</h1>
<p>模型：<span id="modelId">${(modelId!)?html}</span></p>
</body>
</html>
