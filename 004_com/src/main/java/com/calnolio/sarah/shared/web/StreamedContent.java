/*
 * Content whose body is streamed through a handler, not buffered as bytes.
 */
package com.calnolio.sarah.shared.web;

import com.calnolio.lisa.web.shared.HTTPMessageContentHandler;

public interface StreamedContent {
    HTTPMessageContentHandler createContentHandler();
}
