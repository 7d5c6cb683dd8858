/* 页面公用: 调用客户端插件, 把结果显示在 id 为 result 的元素里 */
function show(text) {
	document.getElementById('result').textContent = text;
}

function callPlugin(label, service, action, args, describe) {
	show(label + '：等待客户端……');
	cordova.exec(function (message) {
		show(label + '：' + (describe ? describe(message) : message === null || message === undefined ? '成功' : message));
	}, function (message) {
		show(label + '失败：' + message);
	}, service, action, args);
}

/* 定位插件的结果是一段 JSON 文字: {lon, lat, address, type, imei}; type 为 0 表示用户取消 */
function describeLocation(message) {
	var place = typeof message === 'string' ? JSON.parse(message) : message;
	if (String(place.type) === '0') {
		return '已取消定位';
	}
	return place.address + '（经度 ' + place.lon + '，纬度 ' + place.lat + '）';
}

/* 注销/退出插件的结果: 0 注销, 1 退出 */
function describeLogout(message) {
	return message === 0 ? '已注销' : message === 1 ? '已退出' : String(message);
}
