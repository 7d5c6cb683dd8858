/* 替身: cordova.js (stand-in for Cordova 3.x's cordova.js), served by the stand-in company server.
 * exec 经客户端加到网页上的 _cordovaNative 对象调用插件; 插件的结果由客户端用
 * cordova.callbackFromNative(id, 成功与否, 消息) 送回. */
window.cordova = (function () {
	var callbacks = {};
	var nextId = 1;
	return {
		exec: function (success, fail, service, action, args) {
			var id = service + nextId++;
			callbacks[id] = { success: success, fail: fail };
			if (window._cordovaNative) {
				window._cordovaNative.exec(service, action, id, JSON.stringify(args || []));
			} else if (fail) {
				fail('请在移动办公客户端里打开本页面');
			}
		},
		callbackFromNative: function (id, ok, message) {
			var callback = callbacks[id];
			var handler = callback && (ok ? callback.success : callback.fail);
			if (handler) {
				handler(message);
			}
		},
		fireDocumentEvent: function (name) {
			var event = document.createEvent('Events');
			event.initEvent(name, false, false);
			document.dispatchEvent(event);
		}
	};
})();
