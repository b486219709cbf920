// Page side of WVJBWebViewClient: messages go to Java through WVJBInterface, answers come back
// through WebViewJavascriptBridge._handleMessageFromJava.
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var callbacks = {};
    var uniqueId = 1;

    function doSend(message, responseCallback) {
        if (responseCallback) {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            callbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        WVJBInterface.handleMessageFromJs(JSON.stringify(message));
    }

    window.WebViewJavascriptBridge = {
        send: function (data, responseCallback) {
            doSend({data: data}, responseCallback);
        },
        callHandler: function (handlerName, data, responseCallback) {
            doSend({handlerName: handlerName, data: data}, responseCallback);
        },
        _handleMessageFromJava: function (message) {
            var callback = callbacks[message.responseId];
            if (callback) {
                delete callbacks[message.responseId];
                callback(message.responseData);
            }
        }
    };

    var readyCallbacks = window.WVJBCallbacks || [];
    delete window.WVJBCallbacks;
    for (var i = 0; i < readyCallbacks.length; i++) {
        readyCallbacks[i](window.WebViewJavascriptBridge);
    }
    var event = document.createEvent('Events');
    event.initEvent('WebViewJavascriptBridgeReady');
    event.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(event);
})();
