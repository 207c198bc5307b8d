package com.calnolio.sarah.client.viewconfig;

import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;

/**
 * Interface to the <code>App Frame View Configuration</code> for a Sarah application.
 */
public interface SarahAppFrameViewConfig extends AppFrameViewConfig
{

}
