<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Login</title>
</head>
<body>
<form method="post" action="${contextPath}/StandaloneAction/loginCheck.do">
<p>${message}</p>
<p><select name="accountId">${accountList}</select></p>
<p><input type="text" name="user" id="user"></p>
<input type="hidden" name="redirect" value="${redirect}">
<p><input type="submit" value="Login"></p>
</form>
<script>
var username = ${username};
document.getElementById("user").value = username;
</script>
</body>
</html>
