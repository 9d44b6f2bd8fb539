<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>${(OBJNAME!)?html}</title></head>
<body>
<h1>${(OBJNAME!)?html}</h1>
<p>大屏：<span id="RWID">${(RWID!)?html}</span></p>
<pre id="LS_CONTENT">${(LS_CONTENT!)?html}</pre>
</body>
</html>
