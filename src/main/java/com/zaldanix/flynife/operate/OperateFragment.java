package com.zaldanix.flynife.operate;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldanix.flynife.R;
import com.zaldanix.flynife.common.appserver.AppConfig;
import com.zaldanix.flynife.common.appserver.AppServerApi;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the page at the first operate URL in a WebView. When loading cannot happen, a fail
 * image takes the page's place.
 */
public class OperateFragment extends Fragment {
    private WebView webView;
    private TextView titleView;
    private ImageView failView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_operate, container, false);

        webView = (WebView) view.findViewById(R.id.webview);
        titleView = (TextView) view.findViewById(R.id.title);
        failView = (ImageView) view.findViewById(R.id.network_fail);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only URLs beginning with "http" are loaded in this view, and that includes
                // "https". Other schemes fall back to the default handling.
                if (!url.startsWith("http")) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                view.loadUrl(url);
                // Returning true after loadUrl keeps the navigation inside this WebView.
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

                // The page title can change while resources arrive, so it is reread on every
                // resource load. A title over 10 characters is cut: a 15-character title shows as
                // its first 10 characters plus "...", 13 characters in all.
                String text = webView.getTitle();
                if (text == null) return;
                if (text.length() > 10) {
                    text = text.substring(0, 10) + "...";
                }
                titleView.setText(text);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failed page, not one of its resources, hides the web view. It is hidden
                // rather than removed, so reload and goBack can show it again.
                if (request.isForMainFrame()) {
                    webView.setVisibility(View.INVISIBLE);
                    failView.setVisibility(View.VISIBLE);
                }
                super.onReceivedError(view, request, error);
            }
        });

        view.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        view.findViewById(R.id.refresh_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });

        // The page URL is always entry 0 of the operate URL list. When the list is empty, the
        // server preference request is made and the list is checked again once a response arrives.
        // If it is still empty then, the fail image is shown.
        if (AppConfig.getOperateUrls().size() > 0) {
            webView.loadUrl(AppConfig.getOperateUrls().get(0));
        } else {
            AppServerApi.getInstance().getPreference(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    // Network callbacks may arrive off the main thread, so view changes are posted
                    // to it. A fragment that has left its activity does nothing.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.setVisibility(View.INVISIBLE);
                            failView.setVisibility(View.VISIBLE);
                        }
                    });
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (AppConfig.getOperateUrls().size() > 0) {
                                webView.loadUrl(AppConfig.getOperateUrls().get(0));
                            } else {
                                webView.setVisibility(View.INVISIBLE);
                                failView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            });
        }

        return view;
    }

    private void reload() {
        // The URL is read from entry 0, so with an empty operate URL list the fail image stays.
        if (AppConfig.getOperateUrls().size() == 0) {
            return;
        }
        webView.loadUrl(AppConfig.getOperateUrls().get(0));
        webView.setVisibility(View.VISIBLE);
        failView.setVisibility(View.INVISIBLE);
    }

    public void goBack() {
        // May be called before onCreateView has run, while webView is still null.
        if (webView != null) {
            webView.goBack();
            webView.setVisibility(View.VISIBLE);
            failView.setVisibility(View.INVISIBLE);
        }
    }

    public boolean canGoBack() {
        // Stays false until the view has been created.
        if (webView != null) {
            return webView.canGoBack();
        }
        return false;
    }

}
