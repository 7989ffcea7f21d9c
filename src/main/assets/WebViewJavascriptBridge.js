// The page side of the JS bridge: calls go to WVJBInterface.notice as {callbackId, handlerName, data}
// and are answered with {responseId, data, errcode, errmsg}; native calls arrive as
// {callbackId, handlerName, data} and the page answers {responseId, responseData}.
(function () {
  if (window.WebViewJavascriptBridge) return;
  var handlers = {};
  var callbacks = {};
  var uniqueId = 1;

  function send(message) {
    window.WVJBInterface.notice(JSON.stringify(message));
  }

  window.WebViewJavascriptBridge = {
    registerHandler: function (handlerName, handler) {
      handlers[handlerName] = handler;
    },
    callHandler: function (handlerName, data, responseCallback) {
      var message = { handlerName: handlerName, data: data };
      if (responseCallback) {
        message.callbackId = 'js_cb_' + (uniqueId++);
        callbacks[message.callbackId] = responseCallback;
      }
      send(message);
    },
    _handleMessageFromJava: function (messageJSON) {
      var message = JSON.parse(messageJSON);
      if (message.responseId) {
        var callback = callbacks[message.responseId];
        delete callbacks[message.responseId];
        if (callback) callback({ data: message.data, errcode: message.errcode, errmsg: message.errmsg });
        return;
      }
      var handler = handlers[message.handlerName] || handlers['*'];
      var respond = function (responseData) {
        if (message.callbackId) send({ responseId: message.callbackId, responseData: responseData });
      };
      if (handler) handler(message.data, respond);
      else respond(null);
    }
  };
  document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));
})();
