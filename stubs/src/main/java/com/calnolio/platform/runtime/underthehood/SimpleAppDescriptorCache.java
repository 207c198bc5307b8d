// Stand-in for the maker's library com.calnolio.platform: SimpleAppDescriptorCache, kept in memory.
package com.calnolio.platform.runtime.underthehood;

public class SimpleAppDescriptorCache {
}
