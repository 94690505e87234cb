// 页面端桥接脚本：BridgeWebView 在页面加载完成时注入。
// 页面：WebViewJavascriptBridge.callHandler(name, data, callback)、registerHandler(name, function (data, respond) {})
(function () {
	if (window.WebViewJavascriptBridge) {
		return;
	}
	var queue = [], handlers = {}, callbacks = {}, uniqueId = 0;
	var frame = document.createElement('iframe');
	frame.style.display = 'none';
	document.documentElement.appendChild(frame);

	// 同一轮事件中的消息合并为一次 nlmbridge:// 跳转
	function send(message) {
		queue.push(message);
		if (queue.length === 1) {
			setTimeout(function () {
				var messages = JSON.stringify(queue);
				queue = [];
				frame.src = 'nlmbridge://' + encodeURIComponent(messages);
			}, 0);
		}
	}

	window.WebViewJavascriptBridge = {
		registerHandler: function (name, handler) {
			handlers[name] = handler;
		},
		callHandler: function (name, data, callback) {
			var message = { handlerName: name, data: data };
			if (callback) {
				message.callbackId = 'js_' + (++uniqueId);
				callbacks[message.callbackId] = callback;
			}
			send(message);
		},
		_handleMessageFromNative: function (message) {
			if (message.responseId) {
				var callback = callbacks[message.responseId];
				delete callbacks[message.responseId];
				if (callback) {
					callback(message.responseData);
				}
				return;
			}
			var handler = handlers[message.handlerName];
			if (handler) {
				handler(message.data, function (responseData) {
					if (message.callbackId) {
						send({ responseId: message.callbackId, responseData: responseData });
					}
				});
			}
		}
	};
	document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));
})();
