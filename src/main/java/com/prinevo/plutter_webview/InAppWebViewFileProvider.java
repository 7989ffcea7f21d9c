/*
 * Adds nothing to FileProvider; all behavior is inherited.
 */
package com.prinevo.plutter_webview;

import androidx.core.content.FileProvider;

public class InAppWebViewFileProvider extends FileProvider {
}
