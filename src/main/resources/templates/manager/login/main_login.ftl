<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>登录</title></head>
<body>
<h1>登录</h1>
<form method="post">
<#if orgid??><input type="hidden" name="orgid" value="${orgid}"></#if>
<#if sm2_publickey??><input type="hidden" id="sm2_publickey" value="${sm2_publickey}"></#if>
<label>账号 <input name="username"></label>
<label>密码 <input type="password" name="password"></label>
<button type="submit">登录</button>
</form>
</body>
</html>
