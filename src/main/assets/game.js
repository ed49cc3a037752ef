// Calls a handler the app registered on its BridgeWebView and shows each answer it sends back.
// WebViewJavascriptBridge is defined by the app once the page has loaded.
function show(text) {
    var line = document.createElement("div");
    line.textContent = text;
    var box = document.getElementById("answers");
    box.insertBefore(line, box.firstChild);
}

function callNative(name) {
    if (!window.WebViewJavascriptBridge) {
        show(name + "：应用尚未就绪，请稍后再试");
        return;
    }
    show(name + "：已发送");
    window.WebViewJavascriptBridge.callHandler(name, "", function (answer) {
        if (name === "showRewardVideoAd") {
            show(answer === "1" ? "视频看完，奖励已发放" : "视频未看完，没有奖励");
        } else {
            show(name + "：" + answer);
        }
    });
}
