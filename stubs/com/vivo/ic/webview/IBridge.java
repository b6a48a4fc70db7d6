package com.vivo.ic.webview;

/**
 * Stand-in for the vendor web-view SDK's bridge host (not served by any registry): the page host
 * that a {@link HtmlWebViewClient} answers JavaScript bridge calls for.
 */
public interface IBridge {
}
